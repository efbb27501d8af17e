package com.yzxtcp.data;

/**
 * Stand-in for the UCS cloud-call SDK's result of a login: a code and a message.
 */
public class UcsReason {
    private final int reason;
    private final String msg;

    public UcsReason(int reason, String msg) {
        this.reason = reason;
        this.msg = msg;
    }

    public int getReason() {
        return reason;
    }

    public String getMsg() {
        return msg;
    }
}
