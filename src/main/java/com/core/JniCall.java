/*
 * Static native hooks that tell the native layer about login and logout.
 */
package com.core;

public class JniCall {

    // 通知原生层登录成功
    public native static void loginSuccess(int code,String account);

    // 通知原生层已登出
    public native static void loginOut();

}
