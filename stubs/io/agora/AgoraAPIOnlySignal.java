package io.agora;

import android.content.Context;

/**
 * Stand-in for the Agora signalling SDK (a call service that is not rebuilt): one instance per
 * app id; login2 and logout answer through the callback at once, and a call that either side
 * ends is reported the same way. receiveInvite and peerEnd are what the other side's calls
 * would deliver.
 */
public class AgoraAPIOnlySignal {

    private static AgoraAPIOnlySignal instance;
    private NativeAgoraAPI.CallBack callBack = new NativeAgoraAPI.CallBack();
    private String account;

    public static synchronized AgoraAPIOnlySignal getInstance(Context context, String appId) {
        if (instance == null) {
            instance = new AgoraAPIOnlySignal();
        }
        return instance;
    }

    public void callbackSet(NativeAgoraAPI.CallBack callBack) {
        this.callBack = callBack;
    }

    public void login2(String appId, String account, String token, int uid, String deviceId, int retryTimeSec, int retryCount) {
        if (appId == null || appId.isEmpty() || account == null || account.isEmpty()) {
            callBack.onLoginFailed(101);
            return;
        }
        this.account = account;
        // Answers at once on the calling thread, unlike the Agora SDK, which reports a login later
        // from its own thread.
        callBack.onLoginSuccess(uid, 0);
    }

    public void logout() {
        if (account != null) {
            account = null;
            callBack.onLogout(0);
        }
    }

    public void channelInviteEnd(String channelID, String account, int uid) {
        callBack.onInviteEndByMyself(channelID, account, uid);
    }

    public void receiveInvite(String channelID, String peer, int uid, String extra) {
        callBack.onInviteReceived(channelID, peer, uid, extra);
    }

    public void peerEnd(String channelID, String peer, int uid) {
        callBack.onInviteEndByPeer(channelID, peer, uid, "");
    }
}
