/*
 * Gson envelope for update server replies; code and data have getters.
 */
package com.calvemex.libupdate.entity;

public class HttpResult<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
