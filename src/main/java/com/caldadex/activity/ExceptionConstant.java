/*
 * Integer status codes for request outcomes: success, failure, expired or missing login, network
 * and server errors, missing data, and verification requests sent too fast. NO_RSP and
 * NO_RSP_UNLOCK share the value -1.
 */
package com.caldadex.activity;

public class ExceptionConstant {
	
	/**
	 * 成功
	 */
	public static final int SUCCESS = 0;

	/**
	 * 不成功
	 */
	public static final int UNSUCCESS = 1;
	
	/**
	 * 登录过期(在其他地方登录)
	 */
	public static final int LOGIN_TIMEOUT = 401;
	
	/**
	 * 未登录
	 */
	public static final int NO_LOGIN = 101;
	
	
	/**
	 * 网络未连到
	 */
	public static final int NETWORK_ERROR = -2;
	

	/**
	 * 系统异常
	 */
	public static final int SYSTEM_ERROR = 500;
	
	/**
	 * 要请求的数据 在服务端没有(或和自己服务器连接正常，但其他请求不到)
	 */
	public static final int NO_RSP = -1;
	
	/**
	 * 请求不到 解锁用
	 */
	public static final int NO_RSP_UNLOCK = -1;

	/**
	 * 拿验证码请求太快
	 */
	public static final int TOO_FAST = -3;
}
