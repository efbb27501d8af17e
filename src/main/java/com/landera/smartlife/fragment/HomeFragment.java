/*
 * Builds a home screen with a looping banner pager filled from a home-info request, a four-column
 * grid of shortcut tiles, and a dialog that shows an encrypted QR code. onCreateView finds the
 * views, wires the pager and grid, starts the request and then builds the QR dialog. The request
 * callback fills bannerPath, resets the pager to page 1 and rebuilds the indicator dots.
 * currentItem, count and isAutoPlay are shared by the auto-scroll task, the page listeners and
 * that callback, which treat pages 1..count as real banners and pages 0 and count+1 as edges that
 * jump back. Tile taps are dispatched on their label text, and the camera permission result
 * continues the lock-binding flow.
 */
package com.landera.smartlife.fragment;

import android.Manifest;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.landera.smartlife.R;
import com.landera.smartlife.activity.ContactWuYeActivity;
import com.landera.smartlife.activity.DevicesAddActivity;
import com.landera.smartlife.activity.DevicesListActivity;
import com.landera.smartlife.activity.KeysListActivity;
import com.landera.smartlife.activity.LoginActivity;
import com.landera.smartlife.activity.MainActivity;
import com.landera.smartlife.activity.NoticeListActivity;
import com.landera.smartlife.activity.OpenDoorRecordActivity;
import com.landera.smartlife.activity.OrderManagerActivity;
import com.landera.smartlife.adapter.HomeBannerAdapter;
import com.landera.smartlife.adapter.RecyclerAdapterGrid;
import com.landera.smartlife.app.MyApplication;
import com.landera.smartlife.bean.AppHomeInfoBean;
import com.landera.smartlife.network.RetrofitApi;
import com.landera.smartlife.network.RetrofitNetwork;
import com.landera.smartlife.utils.AESUtil;
import com.landera.smartlife.utils.NetworkUtil;
import com.landera.smartlife.utils.QRCodeUtil;
import com.landera.smartlife.utils.ShowPermissionDialogUtils;
import com.landera.smartlife.view.HeaderView;
import com.landera.smartlife.view.ViewPagerScroller;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The fragment itself is the pager listener, the grid's item listener and a click listener, so all
 * those events arrive at the methods below.
 */
public class HomeFragment extends android.app.Fragment implements ViewPager.OnPageChangeListener, RecyclerAdapterGrid.OnItemOnClickListener, View.OnClickListener {
    private static final int PERMISSION_REQUEST_CAMERA = 100;
    private static final String TAG = "HomeFragment";
    /**
     * Filled only by the home-info callback, which clears it first so a refresh replaces the
     * banners instead of appending to them.
     */
    private List<AppHomeInfoBean.Banner> bannerPath = new ArrayList<>();
    private ViewPager viewPager;
    private RecyclerView recyclerView;
    private LinearLayout llContainer;
    /**
     * Number of real banners, copied from bannerPath.size() after each response; it sets the dot
     * count and the wrap bounds used by the scroll task and onPageScrollStateChanged.
     */
    private int count;
    /**
     * Pager position of the shown banner; real banners sit at 1..count, so dot index is
     * currentItem - 1.
     */
    private int currentItem;
    private HomeBannerAdapter adaper;
    private XRefreshView xRefreshView;
    /**
     * Read by the scroll task to pick between advancing (3000 ms) and idling (5000 ms); drags turn
     * it off, and idle or settling states turn it back on.
     */
    private boolean isAutoPlay = false;
    private RecyclerAdapterGrid recyclerAdapterGrid;
    /**
     * Labels and icons are paired by index, so the two arrays must keep the same length and order;
     * the labels are also the keys matched in onItemOnClick.
     */
    private String[] strings = {"临时密码", "开门记录", "小区公告", "联系物业"};
    private Integer[] ids = {R.mipmap.password_temp, R.mipmap.open_door_decord, R.mipmap.local_notices, R.mipmap.phone};
    private AlertDialog QRCodeDialog;
    private ImageView QRCode;
    private TextView tvDoorName;
    private ShowPermissionDialogUtils showPermissionDialogUtils;
    private AlertDialog showPermissionDialog;
    private final SecureRandom secureRandom = new SecureRandom();
    /**
     * Kept so onDestroy can unsubscribe; only the latest request is held, because each refresh
     * overwrites it.
     */
    private Subscription homeInfoSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run first, because every later init step uses the views it looks up.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        initView(view);
        initBanner();
        initRecyclerView();
        initXRefreshView(view);
        getAppHomeInfo();
        initQRCode();
        return view;
    }



    /**
     * Builds the QR dialog once and reuses it; each showing only swaps the bitmap in QRCode.
     */
    private void initQRCode() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.qrcode_open_door_layout, null);
        QRCode = view.findViewById(R.id.img_qrcode);
        // The dialog cannot be dismissed by back or an outside tap; tv_close is the only way out.
        builder.setCancelable(false);
        view.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QRCodeDialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refresh builds a new payload with a new random number and the current time, so
                // the image changes on every tap.
                showQRCode(getRandom());
            }
        });
        builder.setView(view);
        QRCodeDialog = builder.create();
    }

    private int getRandom() {
        // nextInt(5556) returns 0..5555, so the result is always a four-digit number from 1234 to
        // 6789.
        return secureRandom.nextInt(5556) + 1234;
    }

    private void showQRCode(int random) {
        // The payload is phone number, current time in milliseconds and the random number, joined
        // by "@", for example phone@1700000000000@4321 with placeholder values.
        String s = MyApplication.getmInstance().getPublicBean().getPhone_num() + "@" + System.currentTimeMillis() + "@" + random;
        String result = AESUtil.aesEncrypt(s,"AES_KEY_16_BYTES");
        byte[] bytes = result.getBytes();
        Log.i(TAG, "showQRCode result length:" + bytes.length);
        // The encrypted text is encoded as a 500 by 500 bitmap; the dialog must show after this
        // call so that the current image is visible.
        Bitmap bitmap = QRCodeUtil.createQRImage(result, 500, 500);
        QRCode.setImageBitmap(bitmap);
    }

    private void initBanner() {
        // Registers the fragment for selection and scroll-state events, which keep the dots and
        // the wrap-around jumps in sync.
        viewPager.addOnPageChangeListener(this);
        ViewPagerScroller scroller = new ViewPagerScroller(getActivity());
        // A 1000 ms scroll duration makes each automatic page change a visible slide rather than a
        // snap.
        scroller.setScrollDuration(1000);
        scroller.initViewPagerScroll(viewPager);
    }

    private void initRecyclerView() {
        recyclerAdapterGrid = new RecyclerAdapterGrid(getActivity(), Arrays.asList(strings), Arrays.asList(ids));
        // Four columns matches the four labels, so all tiles fit on one row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerAdapterGrid.setFlag(1);
        recyclerView.setAdapter(recyclerAdapterGrid);
        recyclerAdapterGrid.setOnItemOnClickListener(this);
    }

    /**
     * Rebuilds one dot per banner, so it must run after count is updated; with count 0 the
     * container is left empty and no dot is selected.
     */
    private void setIndicator(LinearLayout llContainer) {
        // 移除加过的指示灯
        llContainer.removeAllViews();
        // 添加指示灯
        for (int i = 0; i < count; i++) {
            View view = new View(getActivity());
            view.setBackgroundResource(R.drawable.dot_unselected);
            // 布局参数
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
            params.leftMargin = 6;
            params.rightMargin = 6;
            params.topMargin = 6;
            params.bottomMargin = 6;
            // The tag holds the dot's index, which matches position minus 1 in the pager.
            view.setTag(i);
            llContainer.addView(view, params);
        }
        // 默认选中第一个点
        if (llContainer.getChildCount() > 0) {
            // Selects the first dot to match the pager, which the callback has just moved to
            // position 1.
            llContainer.getChildAt(0).setBackgroundResource(R.drawable.dot_selected);
        }
    }

    private void initView(View view) {
        xRefreshView = view.findViewById(R.id.xRefreshView);
        viewPager = view.findViewById(R.id.viewpager);
        llContainer = view.findViewById(R.id.ll_container);
        recyclerView = view.findViewById(R.id.home_recyclerView);
    }

    /**
     * Replaces the default header and reloads home info on pull-down; stopRefresh in every result
     * path of getAppHomeInfo closes the header again.
     */
    private void initXRefreshView(View v) {
        xRefreshView = v.findViewById(R.id.xRefreshView);
        HeaderView headerView = new HeaderView(getActivity());
        xRefreshView.setCustomHeaderView(headerView);
        // 当调用 stopRefresh 方法时，会显示 pinnedTime 毫秒的header，再隐藏
        xRefreshView.setPinnedTime(1000);
        // 设置刷新相关事件监听
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                super.onRefresh(isPullDown);
            }

            @RequiresApi(api = Build.VERSION_CODES.O)
            @Override
            public void onRefresh() {
                super.onRefresh();
                getAppHomeInfo();
            }

            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {
                super.onHeaderMove(headerMovePercent, offsetY);

                // A pull that reaches less than 55 percent of the header height is closed at once
                // instead of being left open.
                if (headerMovePercent < 0.55) {
                    xRefreshView.stopRefresh();// 触发头部提示后立即关闭。
                }

            }

        });
    }

    /**
     * Sends the user's community id and, on success, rebuilds the banner area; without a
     * connection it shows a toast and closes the refresh header so the pull does not hang.
     */
    private void getAppHomeInfo() {
        if (NetworkUtil.isConnected(MyApplication.getmInstance())) {
            RetrofitNetwork retrofitNetwork = RetrofitApi.getRetrofitNetwork();
            JSONObject json = new JSONObject();
            // The stored id is parsed with Double.valueOf, so a non-numeric value throws
            // NumberFormatException before any request is built; the JSON then carries it as a
            // number, not a string.
            double communityId = Double.valueOf(MyApplication.getmInstance().getPublicBean().getCommunity_id());
            try {
                json.put("community_id", communityId);
                String jsonString = json.toString();
                Log.e(TAG, "getAppHomeInfo: json: " + jsonString);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);
                // The request runs on the IO scheduler while every callback runs on the main
                // thread, because the callbacks touch views.
                homeInfoSubscription = retrofitNetwork.getHomeInfo(body)
                        .subscribeOn(Schedulers.io())//请求网络 在调度者的IO线程
                        .observeOn(AndroidSchedulers.mainThread())//指定Subscriber的回调发生在主线程
                        .subscribe(new Subscriber<AppHomeInfoBean>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.e(TAG, "onError: " + e.getMessage());
                                // Closing the header on failure keeps the refresh spinner from
                                // staying open.
                                xRefreshView.stopRefresh();
                            }

                            @Override
                            public void onNext(AppHomeInfoBean appHomeInfoBean) {
                                Log.e(TAG, "onNext: appHomeInfoBean " + appHomeInfoBean);
                                Toast.makeText(MyApplication.getmInstance(), "刷新完成", Toast.LENGTH_SHORT).show();
                                xRefreshView.stopRefresh();
                                // Code 103 clears app state, shows the not-registered message,
                                // opens LoginActivity and finishes the host activity.
                                if (appHomeInfoBean.getCode() == 103) {
                                    MyApplication.getmInstance().reset();
                                    Toast.makeText(getActivity(), R.string.no_register, Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                                bannerPath.clear();
                                bannerPath.addAll(appHomeInfoBean.getBanner());
                                // Auto-play is switched on only when there are at least two
                                // banners; a single banner does not turn it on.
                                if (bannerPath.size()>1) {
                                    isAutoPlay = true;
                                }
                                adaper = new HomeBannerAdapter(getActivity(), bannerPath);
                                viewPager.setAdapter(adaper);
                                // Position 1 is the first real banner, because position 0 serves
                                // as the left wrap edge.
                                currentItem = 1;
                                viewPager.setCurrentItem(currentItem);
                                count = bannerPath.size();
                                setIndicator(llContainer);
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
            xRefreshView.stopRefresh();
        }

    }


    // 在主线程里面处理消息并更新UI界面
    private Handler handler = new Handler();

    /**
     * Re-posts itself on every run, so the loop runs until callbacks are removed; while auto-play
     * is off it checks again every 5000 ms.
     */
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            if (isAutoPlay) {
                // 使用模运算实现无限循环,1~count循环
                currentItem = ((currentItem % (count + 1)) + 1);
                viewPager.setCurrentItem(currentItem);
                handler.postDelayed(task, 3000);
            } else {
                handler.postDelayed(task, 5000);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        //开始轮播
        handler.removeCallbacks(task);
        handler.postDelayed(task, 3000);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the loop while the fragment is not visible; onResume starts it again.
        handler.removeCallbacks(task);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        // Edge positions are swapped without animation: position 0 goes to getCount() - 2 and the
        // last position goes to 1, so scrolling past either end appears continuous.
        HomeBannerAdapter adapter = (HomeBannerAdapter) viewPager.getAdapter();
        if (position == 0) {
            viewPager.setCurrentItem(adapter.getCount() - 2, false);
        } else if (position == adapter.getCount() - 1) {
            viewPager.setCurrentItem(1, false);
        }
        // Read back after any jump, so the dots and the scroll task both use the resolved
        // position.
        currentItem = viewPager.getCurrentItem();
        // 设置当前页指示灯对应
        for (int j = 0; j < llContainer.getChildCount(); j++) {
            // Dot j is lit for pager position j + 1, for example position 3 lights the third dot.
            if (j == viewPager.getCurrentItem() - 1) {
                llContainer.getChildAt(j).setBackgroundResource(R.drawable.dot_selected);
            } else {
                llContainer.getChildAt(j).setBackgroundResource(R.drawable.dot_unselected);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                // Repeats the edge check against count once scrolling stops, mapping 0 to count
                // and count + 1 to 1 without animation.
                if (viewPager.getCurrentItem() == 0) {
                    viewPager.setCurrentItem(count, false);
                } else if (viewPager.getCurrentItem() == count + 1) {
                    viewPager.setCurrentItem(1, false);
                }
                currentItem = viewPager.getCurrentItem();
                isAutoPlay = true;
                break;
            case ViewPager.SCROLL_STATE_DRAGGING:
                // A finger drag pauses auto-play so the timer does not move the page under the
                // user.
                isAutoPlay = false;
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                isAutoPlay = true;
                break;
        }
    }

    // 处理条目的点击事件
    @Override
    public void onItemOnClick(RecyclerView recyclerView, String text, int position) {
        // Every tile except the notice list first requires canUseApp to pass; if it fails, nothing
        // else runs.
        if(!text.equals("小区公告")) {
            if (!MyApplication.getmInstance().canUseApp(getActivity())) {
                return;
            }
        }
        // Matches on the tile's label text, so a renamed label in strings must be renamed here
        // too, or the tap does nothing.
        switch (text) {
            case "二维码开门":
                showQRCode(getRandom());
                QRCodeDialog.show();
                break;
            case "绑定门锁":
                // 二维码扫描绑定门锁
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    Log.e(TAG, "onCheckCameraPermission: 111");
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    // Binding needs Bluetooth: no adapter gives a toast, a disabled adapter is
                    // turned on, and only an enabled adapter opens DevicesAddActivity.
                    if (bluetoothAdapter == null) {
                        Toast.makeText(getActivity(), "设备不支持蓝牙,不支持该功能", Toast.LENGTH_SHORT).show();
                    } else if (!bluetoothAdapter.isEnabled()) {
                        // If enable returns true, this tap only switches Bluetooth on and opens no
                        // screen.
                        boolean result = bluetoothAdapter.enable();
                        if (!result) {
                            Toast.makeText(getActivity(), "未开启蓝牙,请手动开启蓝牙", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), DevicesAddActivity.class);
                        startActivity(intent);
                    }

                } else {
                    //调用该方法将弹出对话框; a refusal for good is sent to the settings by onRequestPermissionsResult
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA);
                }
                break;
            case "一键开门":
                Intent intent = new Intent(getActivity(), KeysListActivity.class);
                // KeysListActivity is shared by two tiles; the info extra tells it which mode to
                // open in.
                intent.putExtra("info", "open_door");
                startActivity(intent);
                break;
            case "智能门锁":
                Intent intent2 = new Intent(getActivity(), DevicesListActivity.class);
                startActivity(intent2);
                break;
            case "联系物业":
                Intent intent3 = new Intent(getActivity(), ContactWuYeActivity.class);
                getActivity().startActivity(intent3);
                break;
            case "小区公告":
                Intent intent4 = new Intent(getActivity(), NoticeListActivity.class);
                startActivity(intent4);
                break;
            case "临时密码":
                Intent intent5 = new Intent(getActivity(), KeysListActivity.class);
                intent5.putExtra("info", "reduce_resident_password");
                getActivity().startActivity(intent5);
                break;
            case "开门记录":
                Intent intent6 = new Intent(getActivity(), OpenDoorRecordActivity.class);
                getActivity().startActivity(intent6);
                break;
            case "物业账单":
                Intent intent7 = new Intent(getActivity(), OrderManagerActivity.class);
                // The tile label is passed on as the screen title.
                intent7.putExtra("title", text);
                getActivity().startActivity(intent7);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CAMERA) {
            // Only the first entry is checked, which is enough because a single permission was
            // requested.
            if (permissions[0].equals(Manifest.permission.CAMERA) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter == null) {
                    Toast.makeText(getActivity(), "设备不支持蓝牙,不支持该功能", Toast.LENGTH_SHORT).show();
                } else if (!bluetoothAdapter.isEnabled()) {
                    bluetoothAdapter.enable();
                } else {
                    Intent intent = new Intent(getActivity(), DevicesAddActivity.class);
                    startActivity(intent);
                }
            } else if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                if (MainActivity.showPermissionDialogUtils == null) {
                    MainActivity.showPermissionDialogUtils = new ShowPermissionDialogUtils(getActivity());
                }
                MainActivity.showPermissionDialog = MainActivity.showPermissionDialogUtils.initDialog("二维码扫描需要开启照相机权限,请在应用权限设置页面开启相关权限，否则无法进行该功能");
                MainActivity.showPermissionDialog.show();
            } else {
                Toast.makeText(getActivity(), "绑定设备需要开启摄像头权限，否则无法进行二维码扫描", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_canner:
                if (showPermissionDialog!=null) {
                    showPermissionDialog.dismiss();
                }
                break;
            case R.id.tv_sure:
                if (showPermissionDialog!=null) {
                    showPermissionDialog.dismiss();
                }
                // The helper is created before use, while toSetPermission itself is called
                // statically.
                if (showPermissionDialogUtils == null){
                    showPermissionDialogUtils = new ShowPermissionDialogUtils(getActivity());
                }
                ShowPermissionDialogUtils.toSetPermission();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (homeInfoSubscription != null) {
            // Unsubscribing stops onNext and onError from touching destroyed views or a finished
            // activity after the fragment is gone.
            homeInfoSubscription.unsubscribe();
        }
        if (showPermissionDialogUtils!=null) {
            showPermissionDialogUtils = null;
        }
        if (showPermissionDialog!=null) {
            showPermissionDialog = null;
        }
    }
}
