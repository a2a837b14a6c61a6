/*
 * Holds a server reply as Gson maps it: a status code, a message and a free-form data map.
 */
package com.galvevo.chdhd.ckdhd.bean;

import java.util.Map;

/**
 * 接口返回信息: code为"1"时成功, 列表以JSON字符串放在data.list中
 */
public class BaseAppDto {

	private String code;

	private String message;

	private Map<String, Object> data;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public Map<String, Object> getData() {
		return data;
	}
}
