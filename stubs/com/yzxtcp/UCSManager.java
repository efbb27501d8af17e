package com.yzxtcp;

import com.yzxtcp.data.UcsReason;
import com.yzxtcp.listener.ILoginListener;

/**
 * Stand-in for the UCS cloud-call SDK's connection manager (a sign-in service that can't be
 * had): connect answers at once, success (300107) for a token and a failure for none.
 */
public class UCSManager {

    public static final int LOGIN_SUCCESS = 300107;
    public static final int LOGIN_FAILED = 300108;
    private static boolean connected;

    public static void connect(String token, ILoginListener listener) {
        connected = token != null && !token.isEmpty() && !"0".equals(token);
        listener.onLogin(connected ? new UcsReason(LOGIN_SUCCESS, "login success")
                : new UcsReason(LOGIN_FAILED, "token is empty"));
    }

    public static void disconnect() {
        connected = false;
    }

    public static boolean isConnect() {
        return connected;
    }
}
