/*
 * Logs the signaling session in again when a connectivity broadcast arrives while the device is
 * online and AgoraService is running.
 */
package com.landera.smartlife.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.landera.smartlife.server.AgoraService;
import com.landera.smartlife.utils.NetworkUtil;

/**
 * 网络恢复时，让视频信令重新登录
 */
public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AgoraService service = AgoraService.getAppService();
        // getAppService is null once the service is destroyed. While the device is online, each
        // broadcast triggers a new login.
        if (service != null && NetworkUtil.isConnected(context)) {
            service.login();
        }
    }
}
