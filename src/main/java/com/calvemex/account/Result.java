package com.calvemex.account;

/**
 * Function: 账号服务器的统一返回
 */
public class Result<T> {
    public int code;
    public String msg;
    public T data;
}
