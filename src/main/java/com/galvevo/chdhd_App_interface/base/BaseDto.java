/*
 * Keeps an answer's data as a raw Gson JSON tree.
 */
package com.galvevo.chdhd_App_interface.base;

import com.google.gson.JsonElement;

/**
 * 接口返回信息: data保留原始JSON, toString()即为其JSON文本
 */
public class BaseDto {

	private JsonElement data;

	public JsonElement getData() {
		return data;
	}
}
