/*
 * Keeps an Agora signaling session logged in under the user's phone number for as long as the
 * service lives. It logs in from onCreate and again from NetworkReceiver whenever the network
 * comes back. The service publishes itself through a static instance that is set in the
 * constructor and cleared in onDestroy. SDK call events go to one static CallListener, and when
 * none is set, an incoming invite opens VideoActivity in a new task instead.
 */
package com.landera.smartlife.server;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.landera.smartlife.R;
import com.landera.smartlife.activity.VideoActivity;
import com.landera.smartlife.app.MyApplication;
import com.landera.smartlife.constant.CallType;
import com.landera.smartlife.receiver.NetworkReceiver;

import io.agora.AgoraAPIOnlySignal;
import io.agora.NativeAgoraAPI;

public class AgoraService extends Service {

    private NetworkReceiver networkReceiver;
    /**
     * Set by the constructor, so it exists before onCreate runs; it is null before the service
     * starts and after it is destroyed.
     */
    private static AgoraService instance = null;
    private AgoraAPIOnlySignal mAgoraAPI;
    /**
     * Only one listener is held: setting a new one replaces the old, and passing null makes
     * incoming invites open VideoActivity again.
     */
    private static CallListener listener;

    public interface CallListener{
        void onInviteEndByMyself2(String channelID, String account, int uid);
        void onInviteReceived2(String channelID, String account, int uid, String extra);
        void onInviteEndByPeer2(String channelID, String account, int uid, String extra);
        void onLogout2(int reason);
    }

    public static AgoraService getAppService(){
        return instance;
    }

    public AgoraAPIOnlySignal getmAgoraAPI() {
        // Created lazily from the agora_app_id resource with this service as the context, then
        // kept for the service's life.
        if (mAgoraAPI == null) {
            mAgoraAPI = AgoraAPIOnlySignal.getInstance(this, getString(R.string.agora_app_id));
        }
        return mAgoraAPI;
    }

    public static void setListener(CallListener _listener){
        listener = _listener;
    }

    public AgoraService() {
        instance = this;
    }

    private void setupCallbacks() {
        AgoraAPIOnlySignal mSignal = getmAgoraAPI();
        // If the SDK returns no instance, no callbacks are set and no events are handled.
        if (mSignal == null) {
            return;
        }
        mSignal.callbackSet(new NativeAgoraAPI.CallBack() {
            public void onError(String s, int i, String s1) {
                Log.e("AppService", "onError s = " + s + " i = " + i + " s1 = " + s1);
            }

            public void onInviteEndByMyself(String channelID, String s1, int i) {
                if (listener != null)
                    listener.onInviteEndByMyself2(channelID, s1, i);
            }

            public void onInviteEndByPeer(String channelID, String account, int i, String s2) {
                if (listener != null)
                    listener.onInviteEndByPeer2(channelID, account, i, s2);
            }

            /**
             * 收到音视频呼叫邀请的回调
             *
             * @param channelID 呼叫邀请的频道名称，如果需要接听请使用这个agora频道名称
             * @param account 对方的userId，对应着agora中使用的uid
             * @param uid 对方的agora uid
             * @param extra 携带的额外数据
             */
            public void onInviteReceived(String channelID, String account, int uid, String extra) {
                Log.i("AppService", "onInviteReceived  channelID = " + channelID + " account = " + account);
                // A screen that has set a listener handles the invite itself. Otherwise the call
                // screen opens with the user's own phone as account, the caller as subscriber and
                // the channel to join.
                if (listener != null)
                    listener.onInviteReceived2(channelID, account, uid, extra);
                else {
                    Intent startActIntent = new Intent(MyApplication.getmInstance(), VideoActivity.class);
                    startActIntent.putExtra("account", MyApplication.getmInstance().getPublicBean().getPhone_num());
                    startActIntent.putExtra("channelName", channelID);
                    startActIntent.putExtra("subscriber", account);
                    startActIntent.putExtra("type", CallType.INCOMING);
                    // NEW_TASK is needed because the activity is started from a service context,
                    // not from an activity.
                    startActIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(startActIntent);
                }
            }

            // A failed login is only logged. Nothing retries here, so the next attempt comes from
            // the network receiver.
            public void onLoginFailed(int i) {
                Log.i("AppService", "onLoginFailed  i = " + i);
            }

            @Override
            public void onLoginSuccess(int uid, int fd) {
                super.onLoginSuccess(uid, fd);
                Log.i("AppService", "onLoginSuccess: ");
            }

            @Override
            public void onLogout(int i) {
                Log.i("AppService", "onLogout  i = " + i);
                if (listener != null)
                    listener.onLogout2(i);
            }

            @Override
            public void onQueryUserStatusResult(String name, String status) {
                Log.i("AppService", "onQueryUserStatusResult name = " + name + " status = " + status);
            }
        });
    }

    public void login(){
        String appID = getString(R.string.agora_app_id);
        getmAgoraAPI().login2(
                appID, // App ID
                MyApplication.getmInstance().getPublicBean().getPhone_num(),// 账号（手机号）
                "_no_need_token", //不需要填写token
                0, //通用的 uid
                "",
                5,//设置消息传递的超时时间
                1//设置消息传递的重试次数
        );
        // Callbacks are set on every login, so each call, including those from the receiver,
        // installs a fresh callback object.
        setupCallbacks();
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("AppService", "onCreate: ");
        login();
        networkReceiver = new NetworkReceiver();
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Logging out stops further invites from reaching a destroyed service, and unregistering
        // matches the registration made in onCreate.
        getmAgoraAPI().logout();
        instance = null;
        unregisterReceiver(networkReceiver);
    }
}
