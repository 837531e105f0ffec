/*
 * Holds a list reply that JsonUtils.fromJsonHaveList fills through Gson; with no setters, only
 * deserialization sets these fields, and a reply without rows leaves getRows() null.
 */
package com.sc.arguide.base.bean;

import java.util.List;

/**
 * 服务器列表应答：{"code":1,"msg":"...","rows":[...]}，code 为 1 表示成功。
 */
public class HttpRespListPo<T> {
    private int code;
    private String msg;
    private List<T> rows;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<T> getRows() {
        return rows;
    }
}
