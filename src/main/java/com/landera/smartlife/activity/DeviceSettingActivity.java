/*
 * Shows the settings menu for one lock, which arrives as a DeviceInfo extra, and sends each tapped
 * label to a sub-screen, a Bluetooth command or a confirmation dialog. One reusable dialog serves
 * three purposes. The flag field records which purpose is open, so the confirm button knows
 * whether to send a remote-unlock request, delete the lock on the server, or do nothing. The
 * card-number request is posted as bytes on the EventBus, and its reply returns on the same bus to
 * onMessageEvent, which fills the dialog. Server calls go through Retrofit with RxJava, run on the
 * IO scheduler and deliver results on the main thread.
 */
package com.landera.smartlife.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.landera.smartlife.R;
import com.landera.smartlife.adapter.RecyclerAdapterGrid;
import com.landera.smartlife.app.MyApplication;
import com.landera.smartlife.database.DeviceInfo;
import com.landera.smartlife.database.DeviceInfoDao;
import com.landera.smartlife.network.RetrofitApi;
import com.landera.smartlife.network.RetrofitNetwork;
import com.landera.smartlife.utils.BlueToothByteUtil;
import com.landera.smartlife.utils.NetworkUtil;
import com.landera.smartlife.view.ItemDeviceSettingDecoration;
import com.landera.smartlife.view.MyDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Listens both for menu item taps and for clicks on the dialog's two buttons.
 */
public class DeviceSettingActivity extends AppCompatActivity
    implements RecyclerAdapterGrid.OnItemOnClickListener, View.OnClickListener {

  private static final String TAG = "DeviceSettingActivity";
  private AlertDialog unBindDialog;
  private TextView tvAlertDialogWarn;
  private TextView tvDeviceName;
  private RecyclerView recyclerView;
  /**
   * Icons and labels are parallel arrays of ten entries each; index i of one goes with index i of
   * the other.
   */
  private Integer[] imgIds = new Integer[] {
      R.mipmap.edit_icon, R.mipmap.banquan, R.mipmap.remote_icon, R.mipmap.menka,
      R.mipmap.shuzimima, R.mipmap.suo, R.mipmap.ip_icon, R.mipmap.sim_icon,
      R.mipmap.upgrade_icon, R.mipmap.ic_reset
  };
  /**
   * The labels are also the keys that onItemOnClick switches on, so a label changed here must be
   * changed in its case there too.
   */
  private String[] strings = new String[] {
      "修改备注", "人员管理", "远程开门", "添加NFC卡", "添加数字密码", "密码管理", "设置IP", "获取NB卡号",
      "远程升级", "解绑设备"
  };
  private RecyclerAdapterGrid adapterGrid;
  private int flag = 0; //1:开锁;2:卡号;3:删除锁;
  private DeviceInfo deviceInfo;
  private TextView tvAlertDialogTitle;
  private String delDeviceWorn =
      "此操作会解绑管理员以及所有用户，确认是否需要恢复出厂设置?";
  private String openDoorWorn =
      "此功能有一定延迟,需要在门锁上触摸键盘,唤醒门锁。确认需要远程开门吗?";
  /**
   * True between onStop and onResume; the EventBus handlers drop events while it is set.
   */
  private boolean isStop;
  private MyDialog myDialog;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_device_setting);
    // Must run before initRecyclerView, which reads the user role from the deviceInfo loaded here.
    initView();
    initRecyclerView();
    EventBus.getDefault().register(this);
    myDialog = MyDialog.newInstance("正在连接蓝牙...");
    // Creates the dialog views that the click and event handlers write into.
    initAlertDialog();
  }

  @Subscribe(threadMode = ThreadMode.MAIN) public void onMessageEvent(byte[] bytes) {
    if (isStop) return;
    if (bytes == null || bytes.length == 0) return;
    // A message whose first byte is 0x44 returns here without closing the loading dialog or being
    // parsed.
    if (bytes[0] == (byte) 0x44) {
      return;
    }
    if (myDialog != null && myDialog.isVisible()) {
      myDialog.dismiss();
    }
    // The 33-byte minimum is checked before index 2 is read and before the copy. The 20 bytes from
    // DATA_START are shown as text in the shared dialog under flag 2, so confirming that dialog
    // sends nothing.
    if (bytes.length >= 33 && bytes[2] == (byte) 0x34) {//获取NB卡号回调
      byte[] bytes1 = new byte[20];
      System.arraycopy(bytes, BlueToothByteUtil.DATA_START, bytes1, 0, 20);
      Log.i(TAG, "onMessageEvent: 收到NB卡号信息: " + Arrays.toString(bytes1));
      flag = 2;
      tvAlertDialogTitle.setText("卡号");
      tvAlertDialogWarn.setText(new String(bytes1));
      unBindDialog.show();
    }
  }

  /**
   * Any String event is handled as a pairing failure.
   */
  @Subscribe(threadMode = ThreadMode.MAIN) public void onConncetError(String s) {
    if (isStop) return;
    Toast.makeText(this, "蓝牙配对未成功", Toast.LENGTH_SHORT).show();
    if (myDialog != null && myDialog.isVisible()) {
      myDialog.dismiss();
    }
  }

  private void initView() {
    tvDeviceName = findViewById(R.id.tv_device_name);
    // The caller must put a Serializable DeviceInfo under the key deviceInfo; if it is missing,
    // the next line throws on null.
    deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("deviceInfo");
    tvDeviceName.setText(deviceInfo.getKey_remark());
  }

  private void initRecyclerView() {
    recyclerView = findViewById(R.id.recyclerView);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);

    List<String> list = Arrays.asList(strings);
    List<Integer> integers = Arrays.asList(imgIds);
    // Copied into ArrayLists because the fixed-size lists from Arrays.asList cannot shrink. This
    // local shadows the strings field.
    List<String> strings = new ArrayList<>(list);
    List<Integer> integerList = new ArrayList<>(integers);
    // For role 1, index 1 (the member-management item) is removed from both lists together, so
    // labels and icons stay aligned and the other nine items keep their order.
    if (deviceInfo.getUser_role() == 1) {
      strings.remove(1);
      integerList.remove(1);
    }

    adapterGrid = new RecyclerAdapterGrid(this, strings, integerList);
    adapterGrid.setFlag(3);
    recyclerView.setAdapter(adapterGrid);
    adapterGrid.setOnItemOnClickListener(this);
    recyclerView.addItemDecoration(new ItemDeviceSettingDecoration(this));
  }

  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.img_back:
        finish();
        break;
      case R.id.tv_canner:
        unBindDialog.dismiss();
        break;
      // Connectivity is checked before any action, so with no network even a confirmed unlock or
      // unbind is dropped with a toast.
      case R.id.tv_sure:
        unBindDialog.dismiss();
        if (!NetworkUtil.isConnected(MyApplication.getmInstance())) {
          Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
          return;
        }
        // Flag 0 is the initial value, and 2 means the dialog only showed a card number, so
        // neither sends a request.
        switch (flag) {
          case 0:
            break;
          case 1: //远程开门
            unLock();
            break;
          case 2: //NB卡号
            break;
          case 3://解绑设备
            delLock();
            break;
        }
        break;
    }
  }

  /**
   * Dispatch uses the displayed label, not the position, so removing an item for role 1 does not
   * shift which action each tap runs.
   */
  @Override public void onItemOnClick(RecyclerView recyclerView, String text, int position) {
    switch (text) {
      case "修改备注":
        Intent intent = new Intent(this, DeviceModifyRemarkActivity.class);
        intent.putExtra("deviceInfo", deviceInfo);
        intent.putExtra("isModify", true);
        startActivity(intent);
        break;
      case "人员管理":
        Intent intent1 = new Intent(this, DeviceMemberMangerActivity.class);
        intent1.putExtra("deviceInfo", deviceInfo);
        startActivity(intent1);
        break;
      // Tapping here only sets flag 1; the unlock request goes out when the user confirms through
      // tv_sure.
      case "远程开门":
        flag = 1;
        tvAlertDialogTitle.setText("提示");
        tvAlertDialogWarn.setText(openDoorWorn);
        unBindDialog.show();
        break;
      case "添加NFC卡":
        // The NFC and IP screens open only once isOpenBlueTooth reports the adapter enabled.
        if (!isOpenBlueTooth()) return;
        Intent intent2 = new Intent(this, DeviceAddNFCActivity.class);
        intent2.putExtra("dev_id", deviceInfo.getDev_id());
        startActivity(intent2);
        break;
      case "添加数字密码":
        Intent intent3 = new Intent(this, DeviceAddPasswordActivity.class);
        intent3.putExtra("dev_id", deviceInfo.getDev_id());
        startActivity(intent3);
        break;
      case "密码管理":
        Intent intent4 = new Intent(this, DevicePasswordManagerActivity.class);
        intent4.putExtra("dev_id", deviceInfo.getDev_id());
        startActivity(intent4);
        break;
      case "设置IP":
        if (!isOpenBlueTooth()) return;
        Intent intent5 = new Intent(this, DeviceSetIpActivity.class);
        intent5.putExtra("dev_id", deviceInfo.getDev_id());
        startActivity(intent5);
        break;
      case "获取NB卡号":
        // Unlike isOpenBlueTooth, a null adapter here shows nothing. After a turn-on request, no
        // command is sent until the user taps again with the adapter enabled.
        BluetoothAdapter defalutAdapter = BluetoothAdapter.getDefaultAdapter();
        if (defalutAdapter != null) {
          if (!defalutAdapter.isEnabled()) {
            boolean enable = defalutAdapter.enable();
            if (!enable) {
              Toast.makeText(this, "未开启蓝牙,请手动开启蓝牙", Toast.LENGTH_SHORT).show();
            }
          } else {
            //发送获取NB卡号报文
            if (!DeviceDetailActivity.isConnectSuccess) {
              // Shown only while the detail screen's static flag says the link is down; the reply
              // or an error event closes it.
              myDialog.show(getFragmentManager(), "loading");
            }
            byte[] nbCardNo = BlueToothByteUtil.getBlueToothByteUtil(true).getNBCardNo();
            Log.i(TAG, "onItemOnClick: 发送获取NB卡号指令: " + Arrays.toString(nbCardNo));
            // The posted command also reaches this activity's onMessageEvent, which handles only
            // arrays that pass its reply checks.
            EventBus.getDefault().post(nbCardNo);
          }
        }

        break;
      case "远程升级":
        Intent intent6 = new Intent(this, DeviceUpgradeActivity.class);
        startActivity(intent6);
        break;
      case "解绑设备":
        flag = 3;
        tvAlertDialogTitle.setText("提示");
        tvAlertDialogWarn.setText(delDeviceWorn);
        unBindDialog.show();
        break;
    }
  }

  /**
   * Returns true only when an adapter exists and is enabled at the final check. Because enable()
   * only starts turning the radio on, isEnabled() right after it is often still false and the
   * caller returns; a later tap then goes through.
   */
  private boolean isOpenBlueTooth() {
    BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
    if (defaultAdapter == null) {
      Toast.makeText(MyApplication.getmInstance(), "设备不支持蓝牙", Toast.LENGTH_LONG).show();
      return false;
    } else {
      if (!defaultAdapter.isEnabled()) {
        boolean enable = defaultAdapter.enable();
        if (!enable) {
          Toast.makeText(this, "未开启蓝牙,请手动开启蓝牙", Toast.LENGTH_SHORT).show();
        }
      }
      return defaultAdapter.isEnabled();
    }
  }

  private void delLock() {
    //解绑设备,向服务器发送删除该锁的请求
    RetrofitNetwork retrofitNetwork = RetrofitApi.getRetrofitNetwork();
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("dev_id", deviceInfo.getDev_id());
      String json = jsonObject.toString();
      RequestBody requestBody = RequestBody.create(
          MediaType.parse("application/json;charset=utf-8"), json);
      // The request runs on the IO scheduler and its callbacks on the main thread, so the toasts,
      // database delete and finish calls below run on the UI thread.
      retrofitNetwork.delLock(requestBody)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Subscriber<ResponseBody>() {
            @Override public void onCompleted() {
            }

            @Override public void onError(Throwable e) {
              Log.e(TAG, "onError delLock e: " + e.getMessage());
              Toast.makeText(DeviceSettingActivity.this, R.string.dellock_failed,
                  Toast.LENGTH_SHORT).show();
            }

            @Override public void onNext(ResponseBody responseBody) {
              try {
                String strResult = responseBody.string();
                JSONObject result = new JSONObject(strResult);
                // getInt and getString throw JSONException when a key is missing; that is only
                // printed, so the user sees no message.
                int code = result.getInt("code");
                String strMsg = result.getString("msg");
                strMsg = new String(strMsg.getBytes(), "UTF-8");
                Log.i(TAG, "onNext editRemark result code: " + code + ",msg: " + strMsg);
                // Code 0 means the server accepted the unbind; any other code shows the server's
                // msg text.
                if (code == 0) {
                  DeviceInfoDao deviceInfoDao = DeviceInfoDao.getDeviceInfoDao();
                  deviceInfoDao.deleteByDevId(deviceInfo.getDev_id());
                  //解绑后删除本地数据库中的该锁,然后销毁除首页外的所有界面
                  Toast.makeText(DeviceSettingActivity.this, R.string.dellock_success,
                      Toast.LENGTH_SHORT).show();
                  for (Activity context : MyApplication.getmInstance().getActivityList()) {
                    if (!(context instanceof MainActivity)) {
                      context.finish();
                    }
                  }
                } else {
                  Toast.makeText(DeviceSettingActivity.this, strMsg, Toast.LENGTH_SHORT).show();
                }
              } catch (IOException e) {
                e.printStackTrace();
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
          });
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * The toast fires before the request completes; the response is only logged, and a failed
   * request says so.
   */
  private void unLock() {
    if (!NetworkUtil.isConnected(MyApplication.getmInstance())) {
      Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
      return;
    }
    //向服务器发送开锁请求
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("dev_id", deviceInfo.getDev_id());
      // The body carries dev_id and the logged-in phone number from the application's shared bean.
      jsonObject.put("phone_num",
          MyApplication.getmInstance().getPublicBean().getPhone_num());
      String json = jsonObject.toString();
      Log.i(TAG, "unLock: json: " + json);
      RequestBody requestBody = RequestBody.create(
          MediaType.parse("application/json;charset=utf-8"), json);
      RetrofitNetwork retrofitNetwork = RetrofitApi.getRetrofitNetwork();
      Toast.makeText(this, "命令已发送，等待智能门锁执行", Toast.LENGTH_SHORT).show();
      retrofitNetwork.unlock(requestBody)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Subscriber<ResponseBody>() {
            @Override public void onCompleted() {

            }

            @Override public void onError(Throwable e) {
              Toast.makeText(DeviceSettingActivity.this, R.string.open_door_failed, Toast.LENGTH_SHORT).show();
            }

            @Override public void onNext(ResponseBody responseBody) {
              try {
                Log.i(TAG, "onNext: unLock: " + responseBody.string());
              } catch (IOException e) {
                e.printStackTrace();
              }
            }
          });
    } catch (JSONException e) {

    }
  }

  /**
   * Inflates the shared confirmation layout once; its cancel and confirm views report to this
   * activity's onClick under the ids tv_canner and tv_sure.
   */
  private void initAlertDialog() {
    View inflate = LayoutInflater.from(this).inflate(R.layout.unbind_bt, null);
    tvAlertDialogWarn = inflate.findViewById(R.id.tv_dialog_warn);
    tvAlertDialogTitle = inflate.findViewById(R.id.tv_alert_title);
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setView(inflate);
    inflate.findViewById(R.id.tv_canner).setOnClickListener(this);
    inflate.findViewById(R.id.tv_sure).setOnClickListener(this);
    unBindDialog = builder.create();
  }

  @Override protected void onResume() {
    super.onResume();
    isStop = false;
  }

  @Override protected void onStop() {
    super.onStop();
    isStop = true;
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Pairs with the register call in onCreate, so the bus stops delivering events to this
    // activity once it is destroyed.
    EventBus.getDefault().unregister(this);
  }
}
