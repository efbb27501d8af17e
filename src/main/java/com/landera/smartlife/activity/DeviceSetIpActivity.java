/*
 * Lets the user enter an IP address and port, checks both, packs them into a 24-byte command that
 * starts with 0x27, and posts it on the default EventBus for the Bluetooth side to send. Replies
 * come back as byte arrays on the same bus. A reply whose third byte is 0x17 re-enables the set
 * button and either closes the screen or reports failure. String events mean pairing failed.
 */
package com.landera.smartlife.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.landera.smartlife.R;
import com.landera.smartlife.app.MyApplication;
import com.landera.smartlife.utils.BlueToothByteUtil;
import com.landera.smartlife.utils.ByteUtil;
import com.landera.smartlife.utils.StringUtils;
import com.landera.smartlife.view.MyDialog;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceSetIpActivity extends AppCompatActivity {

  private static final String TAG = "DeviceSetIpActivity";
  private EditText edInputIp;
  private EditText edInputPort;
  /**
   * Set in onStop and cleared in onResume; while it is true, both EventBus handlers return at
   * once.
   */
  private boolean isStop;
  private MyDialog myDialog;
  private TextView tvSetIp;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_device_set_ip);
    edInputIp = findViewById(R.id.ed_input_ip);
    edInputPort = findViewById(R.id.ed_input_port);
    // Pairs with the unregister call in onDestroy.
    EventBus.getDefault().register(this);
    myDialog = MyDialog.newInstance("正在连接蓝牙...");
    tvSetIp = findViewById(R.id.tv_set_ip);
  }

  @Override protected void onResume() {
    super.onResume();
    isStop = false;
  }

  @Override protected void onStop() {
    super.onStop();
    isStop = true;
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(byte[] bytes) {
    if (isStop) return;
    if (bytes == null || bytes.length == 0) return;
    if (bytes[0] == (byte) 0x27) {//忽略自己发出的设置IP指令
      return;
    }
    // Any reply other than the echoed command closes the loading dialog, even one that turns out
    // not to be the IP result.
    if (myDialog != null && myDialog.isVisible()) {
      myDialog.dismiss();
    }

    // The length check guards the index read; only a message with 0x17 at index 2 is handled as
    // the IP-setting reply.
    if (bytes.length > 2 && bytes[2] == (byte) 0x17) {
      tvSetIp.setBackgroundResource(R.color.colorPrimary);
      tvSetIp.setClickable(true);
      Log.i(TAG, "onMessageEvent: 收到设置IP回调消息: " + Arrays.toString(bytes));
      if (bytes.length > BlueToothByteUtil.DATA_START && bytes[BlueToothByteUtil.DATA_START] == 0x01) {//成功
        Toast.makeText(this, "设置IP成功", Toast.LENGTH_SHORT).show();
        finish();
      } else {
        Toast.makeText(this, "设置IP失败", Toast.LENGTH_SHORT).show();
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onConncetError(String s) { //蓝牙配对未成功
    if (isStop) return;
    tvSetIp.setBackgroundResource(R.color.colorPrimary);
    tvSetIp.setClickable(true);
    Toast.makeText(this, "蓝牙配对未成功", Toast.LENGTH_SHORT).show();
    if (myDialog != null && myDialog.isVisible()) {
      myDialog.dismiss();
    }
  }

  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.img_back:
        finish();
        break;
      case R.id.tv_set_ip:
        String strIp = edInputIp.getText().toString();
        if (!StringUtils.isIP(strIp)) { //判断IP是否合法
          Toast.makeText(this, "请输入合法的ip地址(0.0.0.0~255.255.255.255)", Toast.LENGTH_SHORT).show();
          return;
        }

        String strPort = edInputPort.getText().toString();
        if (!isValidePort(strPort)) { //判断端口是否合法
          Toast.makeText(this, "请输入合法端口(0~65535)", Toast.LENGTH_SHORT).show();
          return;
        }
        byte[] bytes = sendIpInfo(strIp, strPort);
        Log.i(TAG, "onClick: 点击设置Ip: " + Arrays.toString(bytes));
        // The loading dialog is shown only when the detail screen's static flag says no link is up
        // yet; the next reply or error event closes it.
        if (!DeviceDetailActivity.isConnectSuccess) {
          myDialog.show(getFragmentManager(), "loading");
        }
        // The button stays disabled until onMessageEvent sees the 0x17 reply or onConncetError
        // runs.
        tvSetIp.setBackgroundResource(R.color.gray);
        tvSetIp.setClickable(false);
        // This activity's own onMessageEvent receives the posted array too, which is why the 0x27
        // echo is filtered there.
        EventBus.getDefault().post(bytes);
        break;
    }
  }

  private boolean isValidePort(String strPort) {
    boolean flag = false;
    try {
      // Integer.valueOf throws NumberFormatException for empty or non-numeric text, and the catch
      // turns that into false.
      int port = Integer.valueOf(strPort);
      Log.i(TAG, "isValidePort port: " + port);
      // Accepts 1 through 65535.
      if (port > 0 && port < 65536) {
        flag = true;
      }
    } catch (Exception e) {
      Log.e(TAG, "isValidePort Exception: " + e.getMessage());
    }
    return flag;
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  private byte[] sendIpInfo(String strIp, String strPort) {
    Log.i(TAG, "sendIpInfo: ip: " + strIp + ",port: " + strPort);
    byte[] bytes = new byte[24];
    bytes[0] = 0x27;
    // Exactly 11 bytes are copied, so the phone number's byte form must be at least 11 long or
    // arraycopy throws.
    System.arraycopy(MyApplication.getmInstance().getPublicBean().getPhone_num().getBytes(), 0,
        bytes, 1, 11);
    System.arraycopy("123456".getBytes(), 0, bytes, 12, 6);
    int i = 18;
    String[] split = strIp.split("\\.");
    Log.i(TAG, "sendIpInfo: split: " + Arrays.toString(split));
    // Octets are written in order from index 18, so four parts fill indexes 18 to 21.
    for (String string : split) {
      bytes[i++] = (byte) Integer.parseInt(string);
    }
    //端口按无符号16位处理,允许32767以上的端口
    bytes[22] = ByteUtil.shortToByteArrayBigEndian((short) Integer.parseInt(strPort))[0];
    bytes[23] = ByteUtil.shortToByteArrayBigEndian((short) Integer.parseInt(strPort))[1];
    Log.i(TAG, "sendIpInfo: " + Arrays.toString(bytes));
    return bytes;
  }
}
