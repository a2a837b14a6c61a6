package com.galvevo.chdhd.common.util;

/**
 * 常量定义
 */
public class ConstantValue {

	/**
	 * 服务器地址(调试界面可更改, 启动时读取保存的地址)
	 */
	public static String SERVER_ADDRESS_SYS = "http://203.0.113.10:18070/ckdhd/";
}
