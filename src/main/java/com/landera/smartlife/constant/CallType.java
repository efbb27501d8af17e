package com.landera.smartlife.constant;

/**
 * 视频通话的类型
 */
public class CallType {
    /**
     * 来电
     */
    public static final int INCOMING = 1;
}
