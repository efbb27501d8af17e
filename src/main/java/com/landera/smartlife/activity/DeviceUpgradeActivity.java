/*
 * Drives a firmware upgrade over a Bluetooth link through EventBus. On creation it posts a
 * firmware-info request; a byte[] reply with command 0x36 fills the current-version panel and
 * starts a server check for a newer bin file. The single upgrade button steps through flags
 * (isShowVersionInfo, isNewest, isDownloadComplete, binUpateUrl): connect, query, download, then
 * upgrade. The download runs on a worker thread into app-private storage. Starting the upgrade
 * posts a start byte and shows a non-cancelable progress dialog, which 0x37 replies update, while
 * a main-thread Handler polls the connection flag and resets state after a reboot.
 */
package com.landera.smartlife.activity;

import android.Manifest;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.landera.smartlife.R;
import com.landera.smartlife.app.MyApplication;
import com.landera.smartlife.network.RetrofitApi;
import com.landera.smartlife.network.RetrofitNetwork;
import com.landera.smartlife.utils.BlueToothByteUtil;
import com.landera.smartlife.utils.ByteUtil;
import com.landera.smartlife.utils.NetworkUtil;
import com.landera.smartlife.utils.ShowPermissionDialogUtils;
import com.landera.smartlife.view.MyDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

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
 * Stays registered on EventBus from onCreate to onDestroy. It both posts byte[] commands and
 * subscribes to byte[], so its own posts are delivered back to onMessageEvent and must be filtered
 * there.
 */
public class DeviceUpgradeActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "DeviceUpgradeActivity";
    /**
     * Handler message codes: CHECK_BT_STATE re-posts itself to poll the connection, and
     * DEVICE_REBOOT returns the screen to its state before version info arrived.
     */
    public static final int CHECK_BT_STATE = 100;
    public static final int DEVICE_REBOOT = 200;
    private MyDialog btnConnectDialog;
    private TextView tvBtnConnectState;
    private View current;
    private TextView tvCurrentdeviceId;
    private TextView tvCurrentDeviceType;
    private TextView tvCurrentFirmMa;
    private TextView tvCurrentFirmVersion;
    private View last;
    private TextView tvNewdeviceId;
    private TextView tvNewDeviceType;
    private TextView tvNewFirmMa;
    private TextView tvNewFirmVersion;
    private TextView tvUpgrade;
    /**
     * Set only when a 0x36 reply arrives and cleared by DEVICE_REBOOT; while false, the upgrade
     * button re-requests firmware info instead of downloading.
     */
    private boolean isShowVersionInfo = false;
    private ShowPermissionDialogUtils showPermissionDialogUtils;
    private AlertDialog showPermissionDialog;
    private View view;
    /**
     * Filled by setInfo from the 0x36 reply. deviceVersionMa holds the numeric firmware code as
     * decimal text and is sent as version_code in checkBinUpdate.
     */
    private String deviceVersion;
    private String deviceVersionMa;
    /**
     * Built without a Looper argument, so it is bound to the thread creating the activity (the
     * main thread), which lets handleMessage touch views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CHECK_BT_STATE:
                    if (DeviceDetailActivity.isConnectSuccess) {
                        if (btnConnectDialog != null && btnConnectDialog.isVisible()) {
                            btnConnectDialog.dismiss();
                        }
                        tvBtnConnectState.setText("蓝牙已连接");
                    } else {
                        tvBtnConnectState.setText("蓝牙未连接");
                    }
                    // Re-arms unconditionally, so the label refreshes every 500 ms. Only onStop,
                    // by removing pending CHECK_BT_STATE messages, ends the loop, and onResume
                    // restarts it.
                    handler.sendEmptyMessageDelayed(CHECK_BT_STATE, 500);
                    break;
                // Arrives 50 s after a result-4 reply or at once on a 0x39 reply. Clearing
                // binUpateUrl and isDownloadComplete makes the next button press start again from
                // a version query.
                case DEVICE_REBOOT:
                    if (upgradeDialog != null && upgradeDialog.isShowing()) {
                        upgradeDialog.dismiss();
                    }
                    isShowVersionInfo = false;
                    tvUpgrade.setText("检测更新");
                    binUpateUrl = "";
                    isDownloadComplete = false;
                    // Restores the full window alpha set by showUpgradeDialog through
                    // setScreenBgDarken.
                    setScreenBgLight();
                    if (tvState != null) {
                        tvState.setText("正在加载中...");
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_upgrade);
        // Registration comes before the post on the next line so that a reply to that request can
        // reach this subscriber.
        EventBus.getDefault().register(this);
        initView();
        // Requests firmware info right away, so a 0x36 reply can fill both panels without a button
        // press.
        EventBus.getDefault().post(BlueToothByteUtil.getBlueToothByteUtil(true).getFirmVersionInfo());
        initUpgradeDialog();
        btnConnectDialog = MyDialog.newInstance("蓝牙配对中...");
    }

    private void initView() {
        tvBtnConnectState = findViewById(R.id.btn_connect_state);
        tvUpgrade = findViewById(R.id.tv_upgrade);
        current = findViewById(R.id.current);
        tvCurrentdeviceId = current.findViewById(R.id.device_id);
        tvCurrentDeviceType = current.findViewById(R.id.device_number);
        tvCurrentFirmMa = current.findViewById(R.id.firmware_ma);
        tvCurrentFirmVersion = current.findViewById(R.id.firmware_version);
        last = findViewById(R.id.new_version);
        TextView title = last.findViewById(R.id.tv_title);
        title.setText("最新版本");
        tvNewdeviceId = last.findViewById(R.id.device_id);
        tvNewDeviceType = last.findViewById(R.id.device_number);
        tvNewFirmMa = last.findViewById(R.id.firmware_ma);
        tvNewFirmVersion = last.findViewById(R.id.firmware_version);
        view = findViewById(R.id.view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isStop = false;
        handler.sendEmptyMessage(CHECK_BT_STATE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_upgrade:
                // Each press takes one step depending on state: connect if unlinked, query if no
                // info, re-query if already newest, upgrade if downloaded, otherwise download if
                // the server supplied a URL.
                if (!DeviceDetailActivity.isConnectSuccess) {//当前没有连接蓝牙
                    Log.i(TAG, "onClick: 点击连接蓝牙");
                    btnConnectDialog.show(getFragmentManager(), "loading");
                    // A single zero byte is posted on the bus; the same array also comes back to
                    // onMessageEvent, which drops it through its data[0] == 0 check.
                    byte[] bytes = new byte[1];
                    EventBus.getDefault().post(bytes);
                } else {//已经连接上蓝牙
                    if (!isShowVersionInfo) {//还未拿到固件版本信息
                        EventBus.getDefault().post(BlueToothByteUtil.getBlueToothByteUtil(true).getFirmVersionInfo());
                    } else {
                        if (isNewest) {//不更新
                            // When the server said the firmware is current, pressing again only
                            // refreshes the device info, which also re-runs checkBinUpdate.
                            EventBus.getDefault().post(BlueToothByteUtil.getBlueToothByteUtil(true).getFirmVersionInfo());
                        } else {

                            if (isDownloadComplete) {//已经下载完成
                                upgrade();
                            } else {
                                // An empty URL means the check failed, was skipped for lack of
                                // network, or found nothing to download, so the press has no
                                // effect.
                                if (!"".equals(binUpateUrl)) {
                                    downloadBin();
                                }
                            }
                        }
                    }
                }
                break;
            case R.id.tv_sure:
                if (showPermissionDialog != null) {
                    showPermissionDialog.dismiss();
                }
                // An instance is created if needed before the static toSetPermission call.
                if (showPermissionDialogUtils == null) {
                    showPermissionDialogUtils = new ShowPermissionDialogUtils(DeviceUpgradeActivity.this);
                }
                ShowPermissionDialogUtils.toSetPermission();
                break;
            case R.id.tv_canner:
                if (showPermissionDialog != null) {
                    showPermissionDialog.dismiss();
                }
                break;
        }
    }

    private void showPermissionDialog() {
        // Reached only after a denial. A false result here means the system will not show the
        // request again, so the user is offered the settings dialog, built once and reused;
        // otherwise only a toast is shown.
        boolean rationale = ActivityCompat.shouldShowRequestPermissionRationale(DeviceUpgradeActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!rationale) {
            if (showPermissionDialog == null) {
                if (showPermissionDialogUtils == null) {
                    showPermissionDialogUtils = new ShowPermissionDialogUtils(DeviceUpgradeActivity.this);
                }
                showPermissionDialog = showPermissionDialogUtils.initDialog("此功能需要开启文件写入权限,否则无法进行该功能，" +
                        "请在权限设置页面打开");
            }
            showPermissionDialog.show();
        } else {
            Toast.makeText(DeviceUpgradeActivity.this, "权限拒绝无法使用该功能", Toast.LENGTH_LONG).show();
        }
    }

    private void downloadBin() {
        // When the permission is granted the download runs on a new plain thread, because Android
        // forbids network I/O on the main thread. Otherwise the permission dialog path runs.
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    downBinFile(binUpateUrl);
                                }
                            }).start();
                        } else {
                            //权限被拒绝了
                            showPermissionDialog();
                        }
                    }
                });
    }

    /**
     * Runs on the worker thread from downloadBin, so every UI change goes through runOnUiThread.
     * It streams the URL into RC3QGY.bin under getFilesDir and returns that File whether or not
     * the download succeeded.
     */
    public File downBinFile(String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showUpgradeDialog();
            }
        });
        Log.e(TAG, "downApkFile: url:" + url);
        // Deleting the previous bin first keeps a stale file from being reused; upgrade() checks
        // only that this path exists.
        File file = new File(getFilesDir(), "RC3QGY.bin");
        if (file.exists()) {
            file.delete();
        }
        // a failed download closes the dialog on the main thread, after the show posted above
        Runnable closeUpgradeDialog = new Runnable() {
            @Override
            public void run() {
                if (upgradeDialog != null && upgradeDialog.isShowing()) {
                    upgradeDialog.dismiss();
                    setScreenBgLight();
                }
            }
        };
        try {
            URL u = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) u.openConnection();
            // The 5000 ms limit covers only establishing the connection; no read timeout is set
            // here.
            conn.setConnectTimeout(5 * 1000);
            InputStream is = conn.getInputStream();
            FileOutputStream fos = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024];
            int len;
            // Copies in 1 KB chunks until read returns -1 at end of stream; each write uses len,
            // so a short final chunk writes only the bytes actually read.
            while ((len = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.close();
            bis.close();
            is.close();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (upgradeDialog != null && upgradeDialog.isShowing()) {
                        upgradeDialog.dismiss();
                    }
                    Toast.makeText(DeviceUpgradeActivity.this, "下载完成", Toast.LENGTH_SHORT).show();
                    setScreenBgLight();
                    tvUpgrade.setText("固件升级");
                }
            });
            // Set on the worker thread after the UI update is queued; from then on the upgrade
            // button routes to upgrade() instead of downloadBin().
            isDownloadComplete = true;
        } catch (MalformedURLException e) {
            runOnUiThread(closeUpgradeDialog);
            e.printStackTrace();
            Log.e(TAG, "downApkFile: MalformedURLException " + e.getMessage());
        } catch (IOException e) {
            runOnUiThread(closeUpgradeDialog);
            e.printStackTrace();
            Log.e(TAG, "downApkFile: IOException " + e.getMessage());
        }
        return file;
    }

    /**
     * Requests the same storage permission and checks that the downloaded file exists before
     * posting the one-byte 'G' command and showing the progress dialog. The 'G' array also comes
     * back here and is ignored by the filter in onMessageEvent.
     */
    private void upgrade() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            //获取权限了
                            File file = new File(getFilesDir(), "RC3QGY.bin");
                            if (!file.exists()) {
                                Toast.makeText(DeviceUpgradeActivity.this, file.getPath() + "(No such file or directory)", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            byte[] data = {'G'};
                            EventBus.getDefault().post(data);
                            showUpgradeDialog();
                        } else {
                            //权限被拒绝了
                            showPermissionDialog();
                        }
                    }
                });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        isReadyToReboot = false;
        handler.removeMessages(DEVICE_REBOOT);
        // Pending DEVICE_REBOOT messages are removed first, so the Handler cannot touch the dialog
        // or views after the activity is gone.
        upgradeDialog.dismiss();
        EventBus.getDefault().unregister(this);
        showPermissionDialogUtils = null;
        showPermissionDialog = null;
    }

    /**
     * True between onStop and onResume; both EventBus handlers return early while it is set, so
     * replies that arrive in the background leave the views unchanged.
     */
    private boolean isStop;

    @Override
    protected void onStop() {
        super.onStop();
        isStop = true;
        // Stops the 500 ms polling loop; a pending DEVICE_REBOOT message is left queued.
        handler.removeMessages(CHECK_BT_STATE);
    }

    /**
     * Delivered on the main thread. data[2] selects the command, and 0x36, 0x37 and 0x39 are
     * handled. Any reply that passes the filters also dismisses the connect dialog and marks the
     * link as connected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(byte[] data) {
        Log.i(TAG, "onMessageEvent: data: " + Arrays.toString(data));
        if (isStop) {
            return;
        }
        // Drops this activity's own outgoing posts: the zero byte from the connect path, the 'G'
        // start command and 'F'.
        if (data[0] == 0) return;
        if (data[0] == 'G' || data[0] == 'F') return;
        if (btnConnectDialog != null && btnConnectDialog.isVisible()) {
            btnConnectDialog.dismiss();
        }
        int rcvCmd = data[2];
        switch (rcvCmd) {
            case 0x36:
                isShowVersionInfo = true;
                current.setVisibility(View.VISIBLE);
                view.setVisibility(View.VISIBLE);
                last.setVisibility(View.VISIBLE);
                // setInfo reads fixed offsets up to data[55], so a 0x36 reply must be at least 56
                // bytes long.
                setInfo(data);
                // The server check runs only after setInfo has stored deviceVersionMa, which it
                // sends as version_code.
                checkBinUpdate();
                break;
            case 0x37:
                byte result = data[3];
                switch (result) {
                    case 0:
                        isReadyToReboot = false;
                        if (upgradeDialog != null && upgradeDialog.isShowing()) {
                            upgradeDialog.dismiss();
                        }
                        setScreenBgLight();
                        Toast.makeText(DeviceUpgradeActivity.this, "升级失败", Toast.LENGTH_SHORT).show();
                        break;
                    // Case 1 has no break, so it also runs the case 2 progress code; both make
                    // sure the dialog is showing.
                    case 1:
                        if (upgradeDialog != null && !upgradeDialog.isShowing()) {
                            upgradeDialog.show();
                        }
                    case 2:
                        if (upgradeDialog != null && !upgradeDialog.isShowing()) {
                            upgradeDialog.show();
                        }
                        byte[] fileLengthBytes = new byte[4];
                        // Bytes 4 to 7 hold the transferred length. Because totalFileLength is a
                        // double, the division is floating point: 51200 of 204800 gives 0.25 × 100
                        // = 25, shown as 25%.
                        System.arraycopy(data, 4, fileLengthBytes, 0, 4);

                        int currentFileLength = ByteUtil.byteArrayToInt(fileLengthBytes);
                        double totalFileLength = DeviceDetailActivity.RC3QGYFileLength;
                        double percent = currentFileLength / totalFileLength * 100;

                        tvState.setText("正在升级中,请勿做其他操作!\n" + (int) percent + "%");
                        Log.i(TAG, "onMessageEvent: 当前文件的长度为: " + currentFileLength + "，总长度为: " +
                                DeviceDetailActivity.RC3QGYFileLength);
                        break;
                    case 3:

                        break;
                    case 4:
                        // After a reboot notice, DEVICE_REBOOT is scheduled 50 s later to reset
                        // the screen, unless a 0x39 reply triggers it sooner.
                        handler.sendEmptyMessageDelayed(DEVICE_REBOOT, 50 * 1000);
                        tvState.setText("设备正在重启,该操作将在一分钟内完成");
                        isReadyToReboot = true;
                        break;
                }
                //设置升级进度
                break;
            case 0x39:
                isReadyToReboot = false;
                //重新加载界面
                byte res = data[BlueToothByteUtil.DATA_START];
                handler.sendEmptyMessage(DEVICE_REBOOT);
                Toast.makeText(DeviceUpgradeActivity.this, res == 0x01 ? "升级成功" : "升级失败",
                        Toast.LENGTH_SHORT).show();
                break;
        }
        tvBtnConnectState.setText("蓝牙已连接");

    }

    //设置固件信息
    private void setInfo(byte[] data) {
        byte[] firmVersion = new byte[2];
        // The firmware code comes from the two bytes at DATA_START, converted by
        // ByteUtil.byteArrayToInt.
        System.arraycopy(data, BlueToothByteUtil.DATA_START, firmVersion, 0, 2);
        int version = ByteUtil.byteArrayToInt(firmVersion);

        // getInfo takes (length, begin, data), so this copies data[15..17] as the version name,
        // then data[25..31] as the product type and data[36..55] as the device ID.
        String version_name = getInfo(3, 15, data);
        String product_type = getInfo(7, 25, data);
        String device_id = getInfo(20, 36, data);
        deviceVersion = "" + version_name;
        deviceVersionMa = "" + version;
        tvCurrentdeviceId.setText("设备号:  " + device_id);
        tvCurrentFirmMa.setText("固件码:  " + deviceVersionMa);
        tvCurrentFirmVersion.setText("固件版本:  " + deviceVersion);
        tvCurrentDeviceType.setText("设备型号:  " + product_type);
        Log.i(TAG, "onMessageEvent: 版本号： " + version + ",版本名称: " + version_name + ",设备ID： " + device_id + ",产品型号："
                + product_type);
    }

    /**
     * Copies length bytes starting at begin and decodes them with the platform default charset;
     * any padding bytes in the field remain in the returned string.
     */
    private String getInfo(int length, int begin, byte[] data) {
        byte[] bytes = new byte[length];
        System.arraycopy(data, begin, bytes, 0, length);
        return new String(bytes);
    }

    /**
     * EventBus delivers by parameter type, so any String posted on the bus lands here and marks
     * the link as not connected, unless the activity is stopped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConncetError(String error) {
        if (isStop) {
            return;
        }
        if (btnConnectDialog != null && btnConnectDialog.isVisible()) {
            btnConnectDialog.dismiss();
        }
        tvBtnConnectState.setText("蓝牙未连接");
        //连接异常
    }

    //***************************此处为升级时请稍后的显示*********************************
    private Dialog upgradeDialog;
    /**
     * Belongs to the dialog layout. It shows loading text, upgrade progress and reboot notices,
     * and DEVICE_REBOOT resets its text.
     */
    private TextView tvState;

    /**
     * Built once in onCreate and reused by every show and dismiss. It cannot be cancelled, so the
     * user cannot close it by touching outside it or pressing back during a download or upgrade.
     */
    private void initUpgradeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = LayoutInflater.from(this).inflate(R.layout.network_loading, null);
        ImageView imgLoading = v.findViewById(R.id.img_loading);
        Glide.with(this).load(R.mipmap.timg_loading).into(imgLoading);
        builder.setView(v);
        tvState = v.findViewById(R.id.tv_network_state);
        upgradeDialog = builder.create();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = upgradeDialog.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        int width = getWindowManager().getDefaultDisplay().getWidth();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The dialog width is 70% of the display width, for example 1080 px × 0.7 = 756 px; the
        // height wraps its content.
        layoutParams.width = (int) (width * 0.7);
        upgradeDialog.setCancelable(false);
        window.setAttributes(layoutParams);
    }

    private void showUpgradeDialog() {
        // Only a show that actually opens the dialog darkens the window, so repeated calls do not
        // stack the effect.
        if (upgradeDialog != null && !upgradeDialog.isShowing()) {
            upgradeDialog.show();
            setScreenBgDarken();
        }
    }

    private boolean isReadyToReboot;

    /**
     * 设置屏幕昏暗
     */
    private void setScreenBgDarken() {
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // The activity window's alpha and dimAmount are both set to 0.5 while the dialog is up.
        lp.alpha = 0.5f;
        lp.dimAmount = 0.5f;
        this.getWindow().setAttributes(lp);
    }

    /**
     * 设置屏幕正常
     */
    private void setScreenBgLight() {
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // Returns both values to 1, undoing setScreenBgDarken.
        lp.alpha = 1f;
        lp.dimAmount = 1f;
        this.getWindow().setAttributes(lp);
    }
//**************************************************************************************

    private String binUpateUrl = "";

    private boolean isDownloadComplete = false;
    /**
     * Starts true, so until a server reply says otherwise the button never goes down the download
     * path.
     */
    private boolean isNewest = true;

    /**
     * 检查bin版本检查
     */
    private void checkBinUpdate() {
        // Without a network the check returns early, leaving the previous URL and flags untouched.
        if (!NetworkUtil.isConnected(MyApplication.getmInstance())) {
            Toast.makeText(this, "当前无网络无法获取最新版本信息", Toast.LENGTH_SHORT).show();
            return;
        }
        // Clears earlier results before the request, so a failed call leaves the button with
        // nothing to download.
        binUpateUrl = "";
        isNewest = true;
        isDownloadComplete = false;
        RetrofitNetwork retrofitNetwork = RetrofitApi.getRetrofitNetwork();
        JSONObject json = new JSONObject();
        try {
            json.put("app_name", "RC3QGY.bin");
            json.put("version_code", deviceVersionMa);
            // dev_id is filled from getPublicBean().getPhone_num() of the application instance.
            json.put("dev_id", MyApplication.getmInstance().getPublicBean().getPhone_num());
            json.put("os_type", "mcu");
            String result = json.toString();
            Log.i(TAG, "binUpdate: json: " + result);
            // The request is made on the io scheduler and its callbacks run on the main thread,
            // which lets onNext update views directly.
            retrofitNetwork.binUpdate(
                    RequestBody.create(MediaType.parse("application/json;charset=utf-8"), result)).
                    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ResponseBody>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    // A network failure only clears the URL and logs; no toast is shown, and the
                    // button keeps its last text.
                    binUpateUrl = "";
                    Log.e(TAG, "binUpdate onError: " + e.getMessage());
                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    try {
                        String result = responseBody.string();
                        Log.i(TAG, "onNext: result " + result);
                        JSONObject json = new JSONObject(result);
                        int code = json.getInt("code");
                        // msg is re-encoded with the platform default charset and then decoded as
                        // UTF-8 before the exact comparison below.
                        String msg = new String(json.getString("msg").getBytes(), "UTF-8");
                        Log.i(TAG, "onNext: msg:  " + msg);
                        String version = deviceVersionMa;
                        // Code 0 supplies a download URL and the newest version. Code 101 counts
                        // as up to date only with that exact message. Anything else shows a toast
                        // and returns before the new-version panel is filled.
                        if (code == 0) {
                            binUpateUrl = json.getString("apk_url");
                            version = "" + json.getInt("latest_version");
                            Log.i(TAG, "onNext binUpdate: " + result);
                            isNewest = false;
                            tvUpgrade.setText("下载固件");
                        } else if (code == 101 && "当前已经是最新版本！".equals(msg)) {
                            isNewest = true;
                            tvUpgrade.setText("最新版本无需更新");
                            Toast.makeText(DeviceUpgradeActivity.this, "当前为最新固件版本", Toast.LENGTH_SHORT).
                                    show();
                        } else {
                            Toast.makeText(DeviceUpgradeActivity.this, "获取最新版本失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // the current views already carry their label prefix
                        tvNewdeviceId.setText(tvCurrentdeviceId.getText().toString());
                        tvNewFirmMa.setText("固件码:  " + version);
                        // A leading 0 is added to the version name, so latest_version 12 is shown
                        // as 012.
                        tvNewFirmVersion.setText("固件版本:  " + "0" + version);
                        tvNewDeviceType.setText(tvCurrentDeviceType.getText().toString());
                    } catch (IOException e) {
                        Toast.makeText(DeviceUpgradeActivity.this, "获取最新版本失败", Toast.LENGTH_SHORT).
                                show();
                        Log.e(TAG, "onNext IOException: " + e.getMessage());
                    } catch (JSONException e) {
                        Toast.makeText(DeviceUpgradeActivity.this, "获取最新版本失败", Toast.LENGTH_SHORT).
                                show();
                        Log.e(TAG, "onNext JSONException: " + e.getMessage());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
