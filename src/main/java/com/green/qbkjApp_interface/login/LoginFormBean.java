package com.green.qbkjApp_interface.login;

/**
 * 登录请求信息
 */
public class LoginFormBean {
}
