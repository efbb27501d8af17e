package io.agora;

/**
 * Stand-in for the Agora signalling SDK's native API: only its callback class, whose methods
 * do nothing until overridden.
 */
public class NativeAgoraAPI {

    public static class CallBack {
        public void onError(String name, int ecode, String desc) {
        }

        public void onLoginSuccess(int uid, int fd) {
        }

        public void onLoginFailed(int ecode) {
        }

        public void onLogout(int ecode) {
        }

        public void onInviteReceived(String channelID, String account, int uid, String extra) {
        }

        public void onInviteEndByPeer(String channelID, String account, int uid, String extra) {
        }

        public void onInviteEndByMyself(String channelID, String account, int uid) {
        }

        public void onQueryUserStatusResult(String name, String status) {
        }
    }
}
