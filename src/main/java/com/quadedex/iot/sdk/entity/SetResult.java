/*
 * Result of a setting command with an execution count and an error text, written only through
 * setters.
 */
package com.quadedex.iot.sdk.entity;

/**
 * 设置类指令的执行结果: count 执行数量, err 错误信息
 */
public class SetResult {

    private int count;

    private String err;

    public void setCount(int count) {
        this.count = count;
    }

    public void setErr(String err) {
        this.err = err;
    }
}
