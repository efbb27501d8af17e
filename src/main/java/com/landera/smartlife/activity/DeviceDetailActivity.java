/*
 * Shows one lock's detail screen: its name and battery level from the DeviceInfo extra, a paged,
 * date-grouped list of unlock records from the server, and controls that talk to the lock through
 * a bound BluetoothService. Commands from other screens arrive in onMessageEvent as byte[]
 * EventBus events. Each one is wrapped with combinaSendMg and is either written at once or queued
 * with setData while a connection starts. Replies come back through read(), which handles
 * door-open results, NFC card enrolment and firmware-upgrade packets itself and re-posts frames on
 * EventBus. A Handler retries the connection every 1.5 seconds between onResume and onStop, and
 * closeClient resets the public static isConnectSuccess and result on every disconnect and on
 * destroy.
 */
package com.landera.smartlife.activity;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landera.smartlife.R;
import com.landera.smartlife.adapter.ShowLockLogsAdapter;
import com.landera.smartlife.app.MyApplication;
import com.landera.smartlife.bean.LockLogs;
import com.landera.smartlife.database.DeviceInfo;
import com.landera.smartlife.network.RetrofitApi;
import com.landera.smartlife.network.RetrofitNetwork;
import com.landera.smartlife.server.BluetoothService;
import com.landera.smartlife.utils.BlueToothByteUtil;
import com.landera.smartlife.utils.NetworkUtil;
import com.landera.smartlife.view.MyDialog;
import com.landera.smartlife.view.MyLockLogsDecoration;
import com.landera.smartlife.view.StickyHeaderDecoraton;

import java.io.File;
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
 * The activity is the swipe layout's refresh listener, the sticky-header decoration's date source
 * through getDate, and the state listener the service calls back once onServiceConnected registers
 * it.
 */
public class DeviceDetailActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, MyLockLogsDecoration.DecorationCallBack,BluetoothService.BlueToothStateListener {
    private RecyclerView recyclerView;
    private TextView tvLockPower;
    private LinearLayout llShowNoData;
    private ImageView imgOpenDoor, imgBtConnect;
    AnimationDrawable animationDrawable;

    private BluetoothAdapter mBluetoothAdapter;//蓝牙适配器
    private BluetoothService bluetoothService;

    private ShowLockLogsAdapter adapter;
    private List<LockLogs.OpenDoorInfo> openDoorInfoList = new ArrayList<>();

    private StickyHeaderDecoraton stickyHeaderDecoraton;

    private DeviceInfo deviceInfo;//设备信息

    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tvDeviceName;
    private TextView tvTitle;

    private MyDialog myDialog;
    private MyDialog netWorkDialog;
    /**
     * True from an open-door tap on a disconnected lock until a door reply, a disconnect or
     * onPause; while it is true the CHECK_CONNECT_STATE loop does not start its own connect.
     */
    private boolean isClickOpenDoor = false;
    private BlueToothByteUtil blueToothByteUtil;
    /**
     * Last frame built by onMessageEvent; being static it outlives this instance, and it is
     * cleared on a connect request and in closeClient.
     */
    public static byte[] result;
    /**
     * Set only in successConnect and cleared only in closeClient; as a static it is shared by
     * every instance of this activity.
     */
    public static boolean isConnectSuccess;
    /**
     * Ten-byte card number copied from an NFC reply with state 0x02, later written back to the
     * lock on state 0x01 and sent to the server by addPassword, which nulls it after either
     * outcome.
     */
    private byte[] NFCCardNo;
    /**
     * Copied from the device in initOther; a value of 1 keeps initOther from starting a
     * connection.
     */
    private int connectMode;
    private static final String TAG = "DeviceDetailActivity";
    public static final String PASSWORDHEX = "AB CD EF FF FF FF FF FF FF FF FF";//默认密码
    public static final String USERPASSWORD = "123456";
    public static final int OPEN_DOOR = 100;//开门


    private boolean isPullDown;//是否是上拉操作

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_detail);
        // Binding is asynchronous, so bluetoothService stays null until
        // sconnection.onServiceConnected runs; later uses either check for null or depend on that
        // callback having run.
        bindService(new Intent(this, BluetoothService.class), sconnection, Context.BIND_AUTO_CREATE);
        EventBus.getDefault().register(this);//注册eventbus
        initView();
        initRecyclerView();
        // Must follow initView, which sets the mBluetoothAdapter tested here, and precede
        // getOpenDoorDecord, which needs deviceInfo and netWorkDialog.
        initOther();
        getOpenDoorDecord();

    }

    private void initOther() {
        // The starting intent must carry this extra; every later lock command and record request
        // reads its MAC or dev_id.
        deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("deviceInfo");
        tvTitle.setText(deviceInfo.getKey_remark());
        tvLockPower.setText("电量: "+deviceInfo.getLock_power()+"%");
        tvDeviceName.setText(deviceInfo.getKey_remark());
        myDialog = MyDialog.newInstance("正在连接蓝牙，请稍等...");
        netWorkDialog = MyDialog.newInstance("加载中,请稍等");
        // The dialog stays up until getOpenDoorDecord gets a reply or an error, or finds no
        // network.
        netWorkDialog.show(getFragmentManager(), "loading");
        isClickOpenDoor = false;
        connectMode = deviceInfo.getConnect_mode();
        blueToothByteUtil = BlueToothByteUtil.getBlueToothByteUtil(true);
        //不支持蓝牙
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "该设备不支持蓝牙", Toast.LENGTH_SHORT).show();
        } else {
            if (mBluetoothAdapter.isEnabled() && connectMode != 1) {
                // Straight after bindService this is normally still null, so the first connect
                // usually comes from the CHECK_CONNECT_STATE loop instead.
                if (bluetoothService != null) {
                    bluetoothService.connect(deviceInfo.getLock_mac());
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the reconnect loop one second after the screen comes back; handleMessage keeps
        // reposting it and onStop removes every pending copy.
        handler.sendEmptyMessageDelayed(CHECK_CONNECT_STATE,1000);

    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initView() {
        tvLockPower = findViewById(R.id.tv_lock_power);
        llShowNoData = findViewById(R.id.ll_show);
        imgOpenDoor = findViewById(R.id.img_open_door);

        // The same frame animation is reused for every opening; openDoorAnimator restarts it and
        // closeDoor replaces it with the static image.
        animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.cloose_door_anim);

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        imgBtConnect = findViewById(R.id.img_bt_disconnect);
        imgBtConnect.setImageResource(R.mipmap.bt_disconnect);

        swipeRefreshLayout = findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(this);

        tvDeviceName = findViewById(R.id.tv_device_name);
        tvTitle = findViewById(R.id.tv_title);


    }

    /**
     * Disables the door button while the animation plays from its start, and schedules CLOSE_DOOR
     * five seconds later to restore the button.
     */
    private void openDoorAnimator() {
        imgOpenDoor.setClickable(false);
        animationDrawable.stop();
        imgOpenDoor.clearAnimation();
        imgOpenDoor.setImageDrawable(animationDrawable);
        animationDrawable.start();
        handler.sendEmptyMessageDelayed(CLOSE_DOOR, 5000);

    }

    public static final int CLOSE_DOOR = 200;//关门
    public static final int CHECK_CONNECT_STATE = 400;//检测是否连接蓝牙

    /**
     * Created on the main thread with its Looper, so the animation steps and reconnect checks run
     * where views may be touched.
     */
    private Handler handler = new Handler() {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case OPEN_DOOR:
                    openDoorAnimator();

                    break;
                case CLOSE_DOOR:
                    closeDoor();


                    break;
                case CHECK_CONNECT_STATE:

                    /**
                     * 蓝牙连接处于断开状态，且不在尝试开门状态
                     */
                    if (!isClickOpenDoor &&
                            bluetoothService!=null
                            && bluetoothService.isClientThreadStop()
                            &&!isConnectSuccess && mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {

                        bluetoothService.connect(deviceInfo.getLock_mac());
                        Log.i(TAG, "handleMessage: handler 请求开启蓝牙");
                    }
                    handler.sendEmptyMessageDelayed(CHECK_CONNECT_STATE,1500);
                    break;
            }

        }
    };

    /**
     * Re-enables the door button and restores the closed-door image once the delay set in
     * openDoorAnimator has passed.
     */
    private void closeDoor() {
        imgOpenDoor.setClickable(true);
        animationDrawable.stop();
        imgOpenDoor.clearAnimation();
        imgOpenDoor.setImageResource(R.drawable.dk_01);

    }


    /**
     * 显示连接蓝牙Dialog
     */
    void showDialog() {
        // An earlier dialog with the same tag is removed in the same transaction, so repeated taps
        // replace the connecting dialog instead of stacking it.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment fragment = getFragmentManager().findFragmentByTag("connectBlu");
        if (fragment != null) {
            transaction.remove(fragment);
        }
        transaction.addToBackStack(null);
        myDialog = MyDialog.newInstance("正在连接蓝牙...");
        myDialog.show(transaction, "connectBlu");
    }

    /**
     * Byte length of the upgrade file in the app files directory; together with currentLength it
     * decides when the last packet goes out.
     */
    public static int RC3QGYFileLength;
    private byte[] RC3QGYFileAllByte;

    private int currentLength;//当前文件写到第几字节了

    /**
     * @param msg 蓝牙锁协议最里层有用内容，不包含帧头等，封包后发送给锁
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(byte[] msg) {
        Log.i(TAG, "onMessageEvent: 收到EventBus消息： " + Arrays.toString(msg));
        // Precondition: msg has at least one byte. A lone 0x00 asks for a connection rather than
        // carrying a frame, so nothing is written.
        if (msg[0] == (byte) 0x00 && msg.length == 1) {
            Log.i(TAG, "要求开启蓝牙");
            bluetoothService.connect(deviceInfo.getLock_mac());
            result = null;
            return;
        }
        // read() posts lock frames as byte[] on this same bus, so they arrive here too; those
        // starting with HEAD_FROM_LOCK stop here instead of being wrapped and written back.
        if (msg[0] == BlueToothByteUtil.HEAD_FROM_LOCK) {
            return;
        }

        // A first byte of 71 starts a firmware upgrade. The offset is reset, the whole file is
        // loaded, and the first packet is built with state 1 from offset 0; read() sends the later
        // packets when 0x37 replies come in.
        if (msg[0] == (byte) 71) {
            currentLength = 0;
            File file = new File(getFilesDir(), "RC3QGY.bin");
            RC3QGYFileLength = (int) file.length();
            RC3QGYFileAllByte = blueToothByteUtil.getRC3QGYFileByte(file);
            byte[] combainRC3QGYMsgFirst = blueToothByteUtil.combainRC3QGYMsg(((byte) 1), RC3QGYFileAllByte, currentLength);
            result = blueToothByteUtil.combinaSendMg(combainRC3QGYMsgFirst);
            Log.d(TAG, "onMessageEvent: 发送升级第一包: " + Arrays.toString(result));
        } else {
            result = blueToothByteUtil.combinaSendMg(msg);
        }


        // The frame stays in result even when the service is not yet bound.
        if (bluetoothService == null)
            return;

        if (isConnectSuccess) {
            bluetoothService.write(result);
        } else {
            // clickOpenDoorImg uses the same order for a disconnected lock: queue the frame with
            // setData, then connect.
            bluetoothService.setData(result);
            bluetoothService.connect(deviceInfo.getLock_mac());
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initRecyclerView() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // Starts empty; setLockLogs fills it when the first page arrives.
        adapter = new ShowLockLogsAdapter(null);
        recyclerView.setAdapter(adapter);


        // Passing this makes getDate supply each header's text, so setDatas in getOpenDoorDecord
        // must get the same list that getDate indexes.
        stickyHeaderDecoraton = new StickyHeaderDecoraton(35, this);
        recyclerView.addItemDecoration(stickyHeaderDecoraton);


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {


                // More rows load only when the list settles after a downward scroll, the last
                // visible row is within three of the end, and there are more rows than fit on
                // screen. Example: 20 rows, 8 on screen and last visible index 17 gives 17 >= 20 -
                // 3, so page goes up by one and the next page is requested.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && isPullDown) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    int lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    if (layoutManager.getChildCount() > 0
                            && lastVisibleItem >= layoutManager.getItemCount() - 3
                            && layoutManager.getItemCount() > layoutManager.getChildCount()) {
                        //滑动到接近最后一条数据时加载下一页
                        adapter.setFlag(1);
                        adapter.notifyDataSetChanged();//通知adapter数据改变
                        // If the request fails or there is no network, getOpenDoorDecord steps
                        // page back so the next scroll asks for the same page.
                        page++;
                        Log.i(TAG, "onScrollStateChanged: ---上拉加载更多---");
                        getOpenDoorDecord();
                    }
                }


            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Positive dy means the content moved toward its end; a scroll that last moved
                // back up never triggers a load.
                isPullDown = (dy > 0);
                Log.e(TAG, "onScrolled: dy: " + dy);
            }
        });

    }

    @Override
    public void onRefresh() {
        // Page 1 makes onNext clear the list, so a refresh replaces rows instead of appending
        // them.
        adapter.setFlag(0);
        page = 1;
        Log.i(TAG, "onRefresh: 下拉刷新--");
        getOpenDoorDecord();

    }

    @Override
    public String getDate(int position) {
        // Returns the part of unlock_time before its first space, so rows with the same date share
        // one header; position must be within the list and the time non-null.
        return openDoorInfoList.get(position).getUnlock_time().split(" ")[0];
    }

    /**
     * 连接成功
     */
    @Override
    public void successConnect() {
        // Listener callbacks may arrive off the main thread, so the flag and the icon change are
        // posted to the UI thread and the flag is set shortly after this method returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isConnectSuccess = true;
                if (myDialog != null && myDialog.isVisible())
                    myDialog.dismiss();
                imgBtConnect.setImageResource(R.mipmap.bt_connect);
            }
        });

    }

    /**
     * 接收到数据
     *
     * @param msg
     */
    @Override
    public void read(byte[] msg) {
        Log.i(TAG, "read read read: " + Arrays.toString(msg));
        if (msg == null || msg.length < 3) {
            return;
        }
        // The third byte selects the command; frames shorter than three bytes were dropped above.
        int command = msg[2];
        if (command == 0x31) {
            // Clearing this lets the reconnect loop run again now that the open attempt has an
            // answer.
            isClickOpenDoor = false;
            // A reply with no data byte counts as result 0, which is shown as a failure.
            final int openDoorResult = msg.length > BlueToothByteUtil.DATA_START ? msg[BlueToothByteUtil.DATA_START] : 0;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (openDoorResult == 1) {
                        handler.sendEmptyMessage(OPEN_DOOR);
                        Toast.makeText(DeviceDetailActivity.this, R.string.open_door_success, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(DeviceDetailActivity.this, R.string.open_door_failed, Toast.LENGTH_LONG).show();

                    }
                }
            });


        } else if (command == 0x19) {
            EventBus.getDefault().post(msg);
            // The state is the second-to-last byte; the whole frame is posted first so subscribers
            // see every state.
            byte resultState = msg[msg.length - 2];
            Log.i(TAG, "run: resultState: " + resultState);
            switch (resultState) {
                case 0x00:

                    break;
                case 0x01:
                    Log.i(TAG, "run: 发送NFC卡号的绑定：" + Arrays.toString(NFCCardNo));
                    // State 0x01 writes the card number kept from an earlier 0x02 reply to the
                    // lock, together with the user password.
                    bluetoothService.write(blueToothByteUtil.combinaSendMg(blueToothByteUtil.addNFCCardNo(USERPASSWORD, NFCCardNo)));

                    break;
                case 0x02:
                    Log.i(TAG, "read: NFC卡数据： " + Arrays.toString(msg));
                    if (msg.length < 12) {
                        break;
                    }
                    //提取锁返回的NFC卡号
                    NFCCardNo = new byte[10];
                    // The ten card bytes sit just before the last two. Example: a 20-byte frame
                    // copies indices 8 to 17, leaving the state byte at 18 and the final byte at
                    // 19.
                    System.arraycopy(msg, msg.length - 12, NFCCardNo, 0, 10);
                    //确定使用该卡
                    byte[] confirmNfc = blueToothByteUtil.sendNFCState(deviceInfo.getDev_id(), ((byte) 0x01));
                    bluetoothService.write(blueToothByteUtil.combinaSendMg(confirmNfc));
                    Log.i(TAG, "read: 还未发送NFC卡号之前： " + Arrays.toString(NFCCardNo));

                    break;
                case 0x03:
                    byte[] stopApplyNfc = blueToothByteUtil.sendNFCState(deviceInfo.getDev_id(), ((byte) 0x02));
                    bluetoothService.write(blueToothByteUtil.combinaSendMg(stopApplyNfc));
            }
        } else if (command == 0x33) {
            // A data byte of 1 registers the card on the server through addPassword before the
            // frame is posted onward.
            if (msg.length > BlueToothByteUtil.DATA_START && msg[BlueToothByteUtil.DATA_START] == (byte) 0x01) {
                addPassword();
            }
            EventBus.getDefault().post(msg);//EventBus发送读取设置信息，控制页面显示
        } else if (command == 0x37) {
            if (msg.length <= BlueToothByteUtil.DATA_START) {
                return;
            }
            // The file is reloaded because closeClient nulls it on disconnect, so an upgrade reply
            // after a reconnect still has bytes to send.
            if (RC3QGYFileAllByte == null) {
                File file = new File(getFilesDir(), "RC3QGY.bin");
                RC3QGYFileLength = (int) file.length();
                RC3QGYFileAllByte = blueToothByteUtil.getRC3QGYFileByte(file);
            }
            byte reciveType = msg[BlueToothByteUtil.DATA_START];
            switch (reciveType) {
                case (byte) 0x00:

                    break;
                case (byte) 0x01:
                    currentLength += BlueToothByteUtil.PACKET_SIZE;
                    byte senntState = (byte) 2;
                    // Once the offset is within one packet of the end, state 3 marks the last
                    // packet. Example: with PACKET_SIZE 100 and a 350-byte file, offsets 100 and
                    // 200 go with state 2, and 300 goes with state 3 because 300 >= 250.
                    if (currentLength >= RC3QGYFileLength - BlueToothByteUtil.PACKET_SIZE) {
                        senntState = (byte) 3;
                    }
                    bluetoothService.write(blueToothByteUtil.combinaSendMg(blueToothByteUtil.combainRC3QGYMsg(senntState, RC3QGYFileAllByte, currentLength)));
                    break;
                case (byte) 0x02:
                    // Reply 0x02 moves the offset back one packet and sends from there, using the
                    // same last-packet rule.
                    currentLength -= BlueToothByteUtil.PACKET_SIZE;
                    byte senntState2 = (byte) 2;
                    if (currentLength >= RC3QGYFileLength - BlueToothByteUtil.PACKET_SIZE) {
                        //剩余不足一包时，以3发送最后一包
                        senntState2 = (byte) 3;
                    }
                    bluetoothService.write(blueToothByteUtil.combinaSendMg(blueToothByteUtil.combainRC3QGYMsg(senntState2, RC3QGYFileAllByte, currentLength)));
                    break;
                case (byte) 0x03:
                    // Reply 0x03 ends the upgrade, and the offset is set to the full file length
                    // so the progress event below carries that length.
                    currentLength = RC3QGYFileLength;
                    break;
            }
            Log.i(TAG, "read: currentLength: " + currentLength);
            // Every 0x37 reply, including 0x00, posts an event built from the current offset and
            // the reply type.
            EventBus.getDefault().post(blueToothByteUtil.sendUpgradeResult(currentLength, reciveType));
        } else {
            EventBus.getDefault().post(msg);//EventBus发送读取设置信息，控制页面显示
        }
    }

    /**
     * 断开连接
     */
    @Override
    public void disconnect() {
        Log.i(TAG, "disconnect: ");
        // The same cleanup runs for a lost link and for onDestroy.
        closeClient();

    }


    ServiceConnection sconnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "onServiceConnected: ");
            // Until this runs, bluetoothService is null and this activity is not the service's
            // listener, so read, successConnect and disconnect cannot reach it.
            bluetoothService = ((BluetoothService.MyBinder) service).getService();
            bluetoothService.setBlueToothStateListener(DeviceDetailActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceDisconnected: ");

        }
    };

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onClick(View view) {
        // Dispatches taps by view id; the settings screen gets the same deviceInfo extra this
        // screen received.
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.img_open_door:
                clickOpenDoorImg();
                break;
            case R.id.img_bt_disconnect:
                openBlueTooth();
                break;
            case R.id.img_device_setting:
                Intent intent=new Intent(this, DeviceSettingActivity.class);
                intent.putExtra("deviceInfo",deviceInfo);
                startActivity(intent);
                break;
        }
    }
    //防止暴力点击开门
    private boolean isFastClick(long delayMillis) {
        // Returns true when less than delayMillis has passed since the last accepted click, and
        // only an accepted click moves lastClickTime. Example: with a click accepted at 1000 ms
        // and a delay of 500, a tap at 1300 returns true, and a tap at 1600 returns false and
        // becomes the new mark.
        boolean flag=true;
        long current=System.currentTimeMillis();

        Log.e("click","isFastClick lastClickTime: "+lastClickTime+",ClickingTime: "+current+","+(current-lastClickTime));
        if ((current - lastClickTime) < delayMillis) {
         flag=true;
        }else {
            lastClickTime = current;
            flag= false;
        }
        return flag;
    }
    private  long lastClickTime=0L;

    private void clickOpenDoorImg() {
        // Nothing is sent unless Bluetooth reports enabled at this moment; a radio that was only
        // just asked to turn on may still be off, and the tap does nothing.
        boolean isOpened = openBlueTooth();
        if (!isOpened)
            return;

        if (!isConnectSuccess) {
            Log.i(TAG, "onClick: 重新尝试配对门锁蓝牙");

            // myDialog is assigned in initOther, so this only dismisses it when it is already
            // attached, before showDialog replaces it.
            if (myDialog.isAdded())
                myDialog.dismiss();
            showDialog();
            // Set before connecting so the reconnect loop stays out of the way during this
            // attempt.
            isClickOpenDoor = true;
            if (bluetoothService != null) {
                // The open-door frame is queued first, and a connect starts only when the client
                // thread is stopped, so a running attempt is not doubled.
                bluetoothService.setData(blueToothByteUtil.combinaSendMg(blueToothByteUtil.getOpenDoorOriginData(USERPASSWORD, PASSWORDHEX)));
                if (bluetoothService.isClientThreadStop())
                    bluetoothService.connect(deviceInfo.getLock_mac());
            }

        } else {
            bluetoothService.write(blueToothByteUtil.combinaSendMg(blueToothByteUtil.getOpenDoorOriginData(USERPASSWORD, PASSWORDHEX)));
        }

    }


    /**
     * 开启蓝牙
     *
     * @return 是否开启成功
     */
    private boolean openBlueTooth() {
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "设备不支持蓝牙", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            //开启蓝牙
            if (!mBluetoothAdapter.enable()) {
                Toast.makeText(this, "未开启蓝牙,请手动开启蓝牙", Toast.LENGTH_SHORT).show();
            }
        }

        return mBluetoothAdapter.isEnabled();
    }


    /**
     * 关闭通道
     */
    private void closeClient() {
        // Posts the String "error" for String subscribers elsewhere; this activity subscribes only
        // to byte[].
        EventBus.getDefault().post("error");
        // Upgrade state is cleared so the next upgrade starts from a freshly loaded file at offset
        // 0.
        RC3QGYFileAllByte=null;
        RC3QGYFileLength=0;
        currentLength=0;
        result=null;
        isClickOpenDoor = false;
        isConnectSuccess = false;
        // disconnect can be called from the service, so the dialog and icon change on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (myDialog != null && myDialog.getDialog()!=null && myDialog.getDialog().isShowing())
                    myDialog.getDialog().dismiss();
                imgBtConnect.setImageResource(R.mipmap.bt_disconnect);
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // An unfinished open attempt is dropped so it does not block the reconnect loop when the
        // screen returns.
        isClickOpenDoor=false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Resets the fast-click mark and stops the reconnect loop while hidden; onResume restarts
        // it.
        lastClickTime=0L;
        handler.removeMessages(CHECK_CONNECT_STATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering first stops byte[] events from reaching a destroyed activity; closeClient
        // then clears the shared static state before the service is unbound.
        EventBus.getDefault().unregister(this);
        closeClient();
        unbindService(sconnection);

    }

    /**
     * 注册该NFC卡
     */
    private void addPassword() {
        // With no network the card number stays set and nothing is sent.
        if (!NetworkUtil.isConnected(MyApplication.getmInstance())) {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }

        RetrofitNetwork retrofitNetwork = RetrofitApi.getRetrofitNetwork();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("dev_id", deviceInfo.getDev_id());
            // The card goes as Arrays.toString text, so bytes 1 and 2 become "[1, 2]".
            jsonObject.put("password", Arrays.toString(NFCCardNo));
            jsonObject.put("forever",1);
            jsonObject.put("starttime", "");
            jsonObject.put("endtime", "");
            jsonObject.put("times", "无限次");
            jsonObject.put("phone_num", MyApplication.getmInstance().getPublicBean().getPhone_num());
            jsonObject.put("remark", "添加NFC");
            jsonObject.put("type", 1);

            String json = jsonObject.toString();
            Log.i(TAG, "addPassword: json: " + json);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json);
            // The request runs on an IO thread and its result is handled on the main thread; the
            // card number is cleared on both success and error, so each number is sent only once.
            retrofitNetwork.addPassword(requestBody)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, "onError addPassword: e " + e.getMessage());
                            NFCCardNo = null;
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            NFCCardNo = null;
                            try {
                                Log.i(TAG, "onNext: addPassword result: " + responseBody.string());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Next page of records to request. A value of 1 means a refresh that clears the list on
     * success, and the number is stepped back on failure.
     */
    private int page = 1;

    /**
     * 获取开门记录
     */
    private void getOpenDoorDecord() {
        if (!NetworkUtil.isConnected(MyApplication.getmInstance())) {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
            netWorkDialog.dismiss();
            if (swipeRefreshLayout != null)
                swipeRefreshLayout.setRefreshing(false);
            // the page that was not loaded is asked for again by the next scroll
            if (page > 1)
                page--;
            return;
        }
        RetrofitNetwork retrofitNetwork = RetrofitApi.getRetrofitNetwork();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("dev_id", deviceInfo.getDev_id());
            jsonObject.put("page", page);
            jsonObject.put("phone_num", MyApplication.getmInstance().getPublicBean().getPhone_num());
            String jsonStr = jsonObject.toString();
            Log.i(TAG, "getOpenDoorDecord json: " + jsonStr);
            retrofitNetwork.lockLogs(RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonStr))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<LockLogs>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, "onError getOpenDoorDecord:  " + e.getMessage());
                            // A failed later page is stepped back so the next scroll retries it;
                            // page never drops below 1.
                            if (page > 1)
                                page--;
                            Toast.makeText(DeviceDetailActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                            if (swipeRefreshLayout != null)
                                swipeRefreshLayout.setRefreshing(false);
                            netWorkDialog.dismiss();
                            if (openDoorInfoList == null || openDoorInfoList.size() == 0) {
                                llShowNoData.setVisibility(View.VISIBLE);
                                Toast.makeText(DeviceDetailActivity.this, "当前无数据", Toast.LENGTH_SHORT).show();
                            } else {
                                llShowNoData.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onNext(LockLogs lockLogs) {
                            if (swipeRefreshLayout != null)
                                swipeRefreshLayout.setRefreshing(false);
                            netWorkDialog.dismiss();
                            // A first-page reply replaces the list, and later pages append to it.
                            if (page == 1) {
                                openDoorInfoList.clear();
                            }
                            // An empty later page means the server has no more records, so the
                            // adapter gets flag 2.
                            if (page > 1 && lockLogs.getLockLogs().size() == 0) {
                                //服务器数据全部加载完成
                                adapter.setFlag(2);

                            }
                            Log.i(TAG, "onNext: getOpenDoorDecor lockLogs: " + lockLogs);

                            openDoorInfoList.addAll(lockLogs.getLockLogs());

                            // The adapter and the sticky header both hold openDoorInfoList itself,
                            // the same list getDate indexes.
                            adapter.setLockLogs(openDoorInfoList);
                            stickyHeaderDecoraton.setDatas(openDoorInfoList);
                            if (openDoorInfoList == null || openDoorInfoList.size() == 0) {
                                llShowNoData.setVisibility(View.VISIBLE);
                                Toast.makeText(DeviceDetailActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
                            } else {
                                llShowNoData.setVisibility(View.GONE);
                            }

                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();

        }


    }

}
