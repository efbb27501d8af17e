/*
 * Guides adding an NFC card over a Bluetooth link whose state is read from
 * DeviceDetailActivity.isConnectSuccess. A Handler polls that flag every 500 ms and sets the
 * button and status text either to connect or to start. Bytes travel both ways on the default
 * EventBus: the button posts a one-byte array to ask for a connection, or the 27-byte frame from
 * sendReadyIntoNFC to start the card pre-read. onMessageEvent reacts to incoming frames by their
 * option byte at index 2 and their second-to-last byte. Events are ignored between onStop and
 * onResume, and onDestroy stops polling and unregisters.
 */
package com.landera.smartlife.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.landera.smartlife.R;
import com.landera.smartlife.utils.BlueToothByteUtil;
import com.landera.smartlife.view.MyDialog;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceAddNFCActivity extends AppCompatActivity {

    private static final String TAG = "DeviceAddNFCActivity";
    private MyDialog myDialog;
    /**
     * True from onStop until onResume; both event handlers return early while it is set, so frames
     * that arrive while the screen is hidden are dropped.
     */
    private boolean isStop;
    private TextView tvConnectBt;
    /**
     * Taken from the "dev_id" extra; sendReadyIntoNFC copies its first 20 bytes into every
     * pre-read frame.
     */
    private String dev_id;
    private TextView btConnect;
    private TextView btConnectState;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_add_nfc);
        initView();
        // Registration lasts until onDestroy, which unregisters.
        EventBus.getDefault().register(this);
        dev_id = getIntent().getStringExtra("dev_id");
        // Starts the polling loop at once so the labels match the link state from the first frame.
        handler.sendEmptyMessage(CHECK_BT_STATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isStop = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStop = true;
        isStartToConncetNFC = false;
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(byte[] bytes) {
        if (isStop) {
            return;
        }
        if (bytes.length == 1) {//发送
            return;
        } else if (bytes[0] == 41) {
            return;
        }
        // Any other frame means the device answered, so a still-open connecting dialog is closed.
        if(myDialog!=null&&myDialog.isVisible()){
            myDialog.dismiss();
        }
        // Needs at least three bytes; tail is the second-to-last byte, e.g. bytes[4] in a 6-byte
        // frame.
        byte option = bytes[2];
        byte tail = bytes[bytes.length - 2];
        // Tail 3 marks reading as started: the button is hidden so it cannot be tapped again, and
        // the poll stops rewriting the labels.
        if (option == 0x19 && tail == 3) {
            isStartToConncetNFC = true;
            btConnect.setVisibility(View.GONE);
            btConnectState.setText("请将卡片放在读卡器\n确保网络通畅");
        } else if (option == 0x19 && tail == 1) {

            //预读卡成功
            Log.i(TAG, "onMessageEvent: -------------aaaaaaa------------");
        } else if (option == 0x19 && tail == 0) {
            //预读卡失败
            btConnect.setVisibility(View.VISIBLE);
            // With the link up, tapping this retry button sends the pre-read frame again.
            btConnect.setText("重试");
            btConnectState.setText("读卡失败，请重试");
        }else if(option==0x19&&tail==2){
            //不需要做任何处理
        } else if (option == 0x33) {
            //判断读取卡号是否成功
            byte state = bytes[BlueToothByteUtil.DATA_START];
            if (state == 1) {
                Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                btConnect.setVisibility(View.VISIBLE);
                btConnect.setText("重试");
                btConnectState.setText("读卡失败，请重试");
                Toast.makeText(this, "添加失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConncetError(String errorInfo){
        if (isStop) {
            return;
        }
        Toast.makeText(this, "蓝牙配对未成功", Toast.LENGTH_SHORT).show();
        if(myDialog!=null&&myDialog.isVisible()){
            myDialog.dismiss();
        }
    }

    //初始化控件
    private void initView() {
        tvConnectBt = findViewById(R.id.tv_connect_bt);
        // Created once here and shown from onClick while a connection is being attempted.
        myDialog = MyDialog.newInstance("正在尝试连接蓝牙");
        // Looks up the same id as tvConnectBt, so both fields refer to one TextView.
        btConnect = findViewById(R.id.tv_connect_bt);
        btConnectState = findViewById(R.id.bt_connect_state);
    }

    public static final int CHECK_BT_STATE = 100;
    /**
     * Set when the device reports that reading has started; while true the poll leaves the labels
     * alone, and it is cleared on disconnect and in onStop.
     */
    private boolean isStartToConncetNFC = false;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CHECK_BT_STATE) {
                //检查蓝牙连接是否成功，成功则对控件进行提示
                if (DeviceDetailActivity.isConnectSuccess) {
                    if(myDialog!=null&&myDialog.isVisible()){
                        myDialog.dismiss();
                    }
                    if(!isStartToConncetNFC) {
                        // Inside this branch isConnectSuccess is true, so the first label is the
                        // one shown.
                        btConnectState.setText(DeviceDetailActivity.isConnectSuccess ? "请点击开始" : "蓝牙已连接");
                        tvConnectBt.setText("开    始");
                        tvConnectBt.setVisibility(View.VISIBLE);
                    }
                }else{
                    //蓝牙设备已经断开
                    tvConnectBt.setVisibility(View.VISIBLE);
                    isStartToConncetNFC = false;
                    tvConnectBt.setText("连接蓝牙");
                    btConnectState.setText("请连接蓝牙设备");
                    // Clears any queued poll before the re-post below, so only one poll stays
                    // pending and polling continues while disconnected.
                    handler.removeMessages(CHECK_BT_STATE);
                }
                // Every branch re-posts, so the poll runs every 500 ms until onDestroy removes it.
                handler.sendEmptyMessageDelayed(CHECK_BT_STATE, 500);
            }
        }
    };

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_connect_bt:
                if (!DeviceDetailActivity.isConnectSuccess) {
                    //尝试连接蓝牙
                    Log.i(TAG, "onClick: 点击连接蓝牙");
                    myDialog.show(getFragmentManager(), "loading");
                    // A one-byte zero array is the connect request, and onMessageEvent here
                    // ignores it by its length.
                    byte[] bytesToBt = new byte[1];
                    EventBus.getDefault().post(bytesToBt);
                } else {
                    //开始发送预读卡
                    byte[] bytesToBt = sendReadyIntoNFC();
                    Log.i(TAG, "onClick: 点击开始并且发送第一条数据bytes: " + Arrays.toString(bytesToBt));
                    EventBus.getDefault().post(bytesToBt);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the poll so the handler does not touch views after destruction, then leaves the
        // bus.
        handler.removeMessages(CHECK_BT_STATE);
        EventBus.getDefault().unregister(this);
    }

    /**
     * 27 bytes: a 0x29 header, 20 bytes of dev_id and six fixed bytes. dev_id must be non-null and
     * encode to at least 20 bytes in the default charset, or arraycopy throws; anything past 20
     * bytes is dropped.
     */
    private byte[] sendReadyIntoNFC() {
        //0x29 dev_id(20byte) 0x00 0x36 0x00 0x08 0x03 0x02
        byte[] sendByte = new byte[27];
        sendByte[0] = 0x29;
        System.arraycopy(dev_id.getBytes(), 0, sendByte, 1, 20);
        sendByte[21] = 0x00;
        sendByte[22] = (byte) 54;
        sendByte[23] = 0x00;
        sendByte[24] = 8;
        sendByte[25] = 3;
        sendByte[26] = 2;
        return sendByte;
    }

}
