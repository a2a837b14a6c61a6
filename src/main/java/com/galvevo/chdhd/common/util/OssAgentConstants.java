package com.galvevo.chdhd.common.util;

/**
 * 对OSS常量进行定义
 */
public class OssAgentConstants {

    /**
     * 是否需要打开调试模式
     */
    public static boolean DebugMode = true;

    /**
     * 30秒
     */
    public static long kContinueSessionMillis = 30 * 1000;
}
