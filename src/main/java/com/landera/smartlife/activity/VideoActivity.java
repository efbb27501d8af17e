/*
 * Shows an incoming video call's caller and closes when the call ends. It registers itself as
 * AgoraService's static call listener in onCreate and clears that in onDestroy. Hang-up asks the
 * service's signalling API to end the invite, and the resulting onInviteEndByMyself2 callback is
 * what closes the screen. A peer hang-up or a logout also closes it.
 */
package com.landera.smartlife.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.landera.smartlife.R;
import com.landera.smartlife.server.AgoraService;

/**
 * 视频来电：显示呼叫方，对方挂断或信令登出时关闭，挂断按钮结束通话。视频画面需要通话引擎，这里不做
 */
public class VideoActivity extends AppCompatActivity implements AgoraService.CallListener {

    private static final String TAG = "VideoActivity";
    private String channelName;
    private String subscriber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        channelName = getIntent().getStringExtra("channelName");
        subscriber = getIntent().getStringExtra("subscriber");
        ((TextView) findViewById(R.id.tv_caller)).setText(subscriber + " 来电");
        AgoraService.setListener(this);
    }

    public void onClick(View view) {
        if (view.getId() == R.id.btn_hang_up) {
            AgoraService service = AgoraService.getAppService();
            if (service != null) {
                // The screen stays open until the service reports the ended invite. With no
                // running service there is no invite to end, so it closes at once.
                service.getmAgoraAPI().channelInviteEnd(channelName, subscriber, 0);
            } else {
                finish();
            }
        }
    }

    private void close() {
        // finish is posted to the UI thread so the callbacks below can close the screen from
        // whichever thread delivers them.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    public void onInviteEndByMyself2(String channelID, String account, int uid) {
        close();
    }

    @Override
    public void onInviteReceived2(String channelID, String account, int uid, String extra) {
        // A second invite during this call is only logged, not answered.
        Log.i(TAG, "onInviteReceived2: busy, " + account);
    }

    @Override
    public void onInviteEndByPeer2(String channelID, String account, int uid, String extra) {
        close();
    }

    @Override
    public void onLogout2(int reason) {
        close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AgoraService.setListener(null);
    }
}
