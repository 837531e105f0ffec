/*
 * Holds a single-row reply that JsonUtils.fromJsonNotList fills through Gson; a reply without row
 * leaves getRow() returning null.
 */
package com.sc.arguide.base.bean;

/**
 * 服务器应答：{"code":1,"msg":"...","row":{...}}，code 为 1 表示成功。
 */
public class HttpRespPo<T> {
    private int code;
    private String msg;
    private T row;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getRow() {
        return row;
    }
}
