/*
 * Hosts the two main tabs and starts the background calling service chosen by MyApplication's
 * videoMode. Both fragments go into the same container up front with the second one hidden, so tab
 * clicks only swap visibility and neither fragment is rebuilt. The same click handler also serves
 * the cancel and confirm buttons of the static permission dialog. checkUpdate asks the server for
 * the latest app version and, on code 0, offers to open the returned download URL.
 */
package com.landera.smartlife.activity;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.landera.smartlife.R;
import com.landera.smartlife.app.MyApplication;
import com.landera.smartlife.fragment.HomeFragment;
import com.landera.smartlife.fragment.MyFragment;
import com.landera.smartlife.network.RetrofitApi;
import com.landera.smartlife.server.AgoraService;
import com.landera.smartlife.server.ConnectionService;
import com.landera.smartlife.utils.NetworkUtil;
import com.landera.smartlife.utils.ShowPermissionDialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 主页面：底部切换“首页”和“我的”两个Fragment，按videoMode启动视频对讲的服务
 */
public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";
    /**
     * These static fields are reachable from other classes; this activity only reads
     * showPermissionDialog, to dismiss it.
     */
    public static ShowPermissionDialogUtils showPermissionDialogUtils;
    public static AlertDialog showPermissionDialog;
    /**
     * Framework Fragment type, which is why getFragmentManager() is used rather than the support
     * manager.
     */
    private Fragment homeFragment;
    private Fragment myFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        homeFragment = new HomeFragment();
        myFragment = new MyFragment();
        // Adding both fragments at once and hiding one means tab switches only toggle visibility,
        // and the home tab is the one shown at start.
        getFragmentManager().beginTransaction()
                .add(R.id.main_container, homeFragment)
                .add(R.id.main_container, myFragment)
                .hide(myFragment)
                .commit();
        // videoMode为0用云对讲，其他值用声网
        startService(new Intent(this, MyApplication.getmInstance().videoMode == 0 ? ConnectionService.class : AgoraService.class));
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_tab_home:
                // Show and hide happen in one transaction, so the two tabs never appear together.
                getFragmentManager().beginTransaction().show(homeFragment).hide(myFragment).commit();
                break;
            case R.id.tv_tab_my:
                getFragmentManager().beginTransaction().show(myFragment).hide(homeFragment).commit();
                break;
            case R.id.tv_canner:
                if (showPermissionDialog != null) {
                    showPermissionDialog.dismiss();
                }
                break;
            case R.id.tv_sure:
                if (showPermissionDialog != null) {
                    showPermissionDialog.dismiss();
                }
                // The dialog is closed before the static toSetPermission() call runs.
                ShowPermissionDialogUtils.toSetPermission();
                break;
        }
    }

    /**
     * 检查新版本：向服务器查询App（os_type为android）的最新版本
     */
    public void checkUpdate() {
        if (!NetworkUtil.isConnected(MyApplication.getmInstance())) {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("app_name", getPackageName());
            // versionCode is sent as text; for example, a build with versionCode 12 sends "12".
            json.put("version_code", String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode));
            // The user's phone number goes into the dev_id field of this request.
            json.put("dev_id", MyApplication.getmInstance().getPublicBean().getPhone_num());
            json.put("os_type", "android");
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the request body cannot be built, no request is sent and the user sees nothing.
            return;
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json.toString());
        RetrofitApi.getRetrofitNetwork().binUpdate(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBody>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(MainActivity.this, "检查更新失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            JSONObject result = new JSONObject(responseBody.string());
                            Log.i(TAG, "checkUpdate: " + result);
                            // Code 0 means a newer build exists and the reply carries apk_url and
                            // latest_version. Code 101 means this build is current. Any other code
                            // shows the server's msg.
                            if (result.getInt("code") == 0) {
                                final String url = result.getString("apk_url");
                                new AlertDialog.Builder(MainActivity.this)
                                        .setTitle("发现新版本")
                                        .setMessage("最新版本: " + result.getInt("latest_version") + "\n" + url)
                                        .setNegativeButton("取消", null)
                                        .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Hands the APK link to whatever app handles the URL
                                                // rather than downloading inside this app.
                                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                                            }
                                        })
                                        .show();
                            } else if (result.getInt("code") == 101) {
                                Toast.makeText(MainActivity.this, "当前已经是最新版本", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(MainActivity.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (IOException | JSONException e) {
                            // A body that is not JSON, or that lacks one of the keys read above,
                            // ends here with no message to the user.
                            e.printStackTrace();
                        }
                    }
                });
    }
}
