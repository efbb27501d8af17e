/*
 * Each start command opens a UCS connection, and onLogin stores the outcome as text in PublicBean
 * for other code to read. The connection is dropped only in onDestroy.
 */
package com.landera.smartlife.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.landera.smartlife.app.MyApplication;
import com.landera.smartlife.utils.PublicBean;
import com.yzxtcp.UCSManager;
import com.yzxtcp.data.UcsReason;
import com.yzxtcp.listener.ILoginListener;

/**
 * 云对讲（videoMode为0）的后台服务：启动时用保存的token连接UCS，把结果记到loginYZXState
 */
public class ConnectionService extends Service implements ILoginListener {

    private static final String TAG = "ConnectionService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        UCSManager.connect(MyApplication.getmInstance().getPublicBean().getToken(), this);
        // START_STICKY makes the system restart the service after it is killed. The restart calls
        // onStartCommand again, which connects with whatever token is saved at that time.
        return START_STICKY;
    }

    @Override
    public void onLogin(UcsReason ucsReason) {
        PublicBean publicBean = MyApplication.getmInstance().getPublicBean();
        // Only reason 300107 is stored as success. Any other reason is stored as failed followed
        // by the SDK's message, as in failed,<message>.
        if (ucsReason.getReason() == 300107) {
            publicBean.setLoginYZXState("success");
        } else {
            publicBean.setLoginYZXState("failed," + ucsReason.getMsg());
        }
        Log.i(TAG, "onLogin " + ucsReason.getMsg() + "," + ucsReason.getReason());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UCSManager.disconnect();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
