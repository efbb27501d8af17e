/*
 * Android application object that, on startup, records itself in a static field, tracks every live
 * activity through lifecycle callbacks, sets up the Universal Image Loader singleton with memory
 * and disk caches and default display options, and starts Bugly crash reporting. Other code
 * reaches it through getmInstance and uses it as shared state: a lazily created PublicBean, the
 * activity list and the videoMode flag. reset ties these together for logout: it clears the stored
 * login flag, disconnects the UCSManager link when videoMode is 0 and finishes every tracked
 * activity. showResult and canUseApp turn a server reply or the user's state into a toast and a
 * result.
 */
package com.landera.smartlife.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.landera.smartlife.utils.PublicBean;
import com.tencent.bugly.crashreport.CrashReport;
import com.yzxIM.IMApplication;
import com.yzxtcp.UCSManager;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends IMApplication {
    /**
     * The platform constructs the application before any other component, so assigning mInstance
     * here makes getmInstance return this object from then on; before that it returns null.
     */
    public MyApplication() {
        mInstance = this;
    }

    /**
     * Created on the first getPublicBean call; every later call returns the same instance.
     */
    private PublicBean publicBean = null;
    /**
     * Read by reset: only the value 0 makes it call UCSManager.disconnect().
     */
    public int videoMode = 0;

    private static MyApplication mInstance;
    private static final String TAG = "MyApplication";
    // 保存进栈的Activity
    private List<Activity> activityList = new ArrayList<>();
    /**
     * Keeps activityList in creation order: an activity is added when created and removed when
     * destroyed, and the other callbacks do nothing. It only takes effect once onCreate has
     * registered it.
     */
    Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activityList.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // List.remove(Object) drops the first matching entry and does nothing if the activity
            // was never added.
            activityList.remove(activity);
        }
    };

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onCreate() {
        super.onCreate();
        // Registered before the image loader setup, so every activity created after startup is
        // recorded in activityList.
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);

        // The disk cache keeps at most 50MB and 100 files in its folder; if the folder can't be
        // opened, the builder's default cache takes the same limits.
        DiskCache diskCache = null;
        try {
            // The folder is imgCache under myApp at the external storage root, and 50 * 1024 *
            // 1024 = 52,428,800 bytes. Files are named by the MD5 of the image URI, and the null
            // second argument means there is no reserve folder. On IOException, diskCache stays
            // null.
            diskCache = new LruDiskCache(new File(Environment.getExternalStorageDirectory() + "/myApp/imgCache"), null,
                    new Md5FileNameGenerator(), 50 * 1024 * 1024, 100);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Each builder setter stores its value, so a repeated call keeps only the last one: files
        // are named by Md5FileNameGenerator, not HashCodeFileNameGenerator. Thread priority is
        // Thread.NORM_PRIORITY (5) - 2 = 3 on a pool of 3 threads, and LIFO makes the most
        // recently queued image load first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration
                .Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .threadPoolSize(3)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCache(new WeakMemoryCache()) //使用弱引用缓存
                .memoryCacheExtraOptions(480, 800) //即保存的每个缓存文件的最大长宽
                .memoryCacheSizePercentage(60) //内存缓存为可用内存的60%
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator()) //保存到磁盘缓存的硬编码文件名
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()) //保存到磁盘缓存的加密文件名
                .diskCacheSize(50 * 1024 * 1024) //磁盘缓存50MB
                .diskCache(diskCache) //设置磁盘缓存文件路径
                .diskCacheFileCount(100)
                .denyCacheImageMultipleSizesInMemory()
                .imageDownloader(new BaseImageDownloader(this, 5000, 30000)) // connectTimeout (5s), readTimeout (30s)超时时间
                .memoryCacheExtraOptions(480, 800) //内存缓存文件的最大长宽
                .defaultDisplayImageOptions(getDisplayOptions())
                .writeDebugLogs()
                .build();
        // The singleton must be initialised here before any display or load call is made on it.
        ImageLoader.getInstance().init(config);

        // 初始化Bugly崩溃日志收集
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);  //参数二为appId

    }

    /**
     * Builds the options every image load uses by default. As in the configuration, only the last
     * displayer (SimpleBitmapDisplayer) and the last scale type (IN_SAMPLE_INT) are kept. RGB_565
     * stores 2 bytes per pixel, half of what ARGB_8888 needs.
     */
    private DisplayImageOptions getDisplayOptions() {

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(20))
                .displayer(new FadeInBitmapDisplayer(100))
                .displayer(new SimpleBitmapDisplayer())    //普通显示器
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true) // 考虑JPEG图像EXIF参数（旋转，翻转）
                .imageScaleType(ImageScaleType.EXACTLY)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)    //内嵌采样类型
                .build();
        return options;
    }

    /**
     * Returns the same list the lifecycle callbacks add to and remove from, not a copy.
     */
    public List<Activity> getActivityList() {
        return activityList;
    }

    public PublicBean getPublicBean() {
        if (publicBean == null)
            publicBean = new PublicBean();
        return publicBean;
    }

    public static MyApplication getmInstance() {
        return mInstance;
    }

    /**
     * Writes false under key login_state in the private preferences file of the same name, and
     * apply() saves it asynchronously. Then it disconnects only when videoMode is 0, and finally
     * asks each tracked activity to finish.
     */
    public void reset() {
        SharedPreferences.Editor editor = getSharedPreferences("login_state", Context.MODE_PRIVATE).edit();
        editor.putBoolean("login_state", false);
        editor.apply();
        //断开连接
        if (MyApplication.getmInstance().videoMode == 0) {
            UCSManager.disconnect();
        }
        for (Activity activity : MyApplication.getmInstance().getActivityList()) {
            activity.finish();
        }
    }

    /**
     * Parses s as a JSON object with an int code and a string msg, and returns the code. Code 0
     * shows the caller's own text string; any other code shows msg. Examples:
     * {"code":0,"msg":"ok"} shows string and returns 0; {"code":3,"msg":"busy"} shows busy and
     * returns 3; text that is not JSON shows nothing and returns -1. If code parses but msg is
     * missing, the code is returned with no toast.
     */
    public int showResult(Activity activity, String s, String string) {
        Log.i(TAG, "onNext addUser: " + s);
        int code = -1;
        try {
            JSONObject jsonObj;
            jsonObj = new JSONObject(s);
            code = jsonObj.getInt("code");
            String msg = jsonObj.getString("msg");
            // getBytes() encodes with the platform default charset, so decoding as UTF-8 gives
            // back the same text when that default is UTF-8, as it is on Android.
            String s1 = new String(msg.getBytes(), "UTF-8");
            if (code == 0) {
                Toast.makeText(activity, string, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, s1, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Shows a toast and returns false only for state 3 (not yet reviewed) or for 0 and 2 (disabled
     * or missing); 1 and every other value return true. getUser_state() must not return null,
     * because switching on a null String throws NullPointerException.
     */
    public boolean canUseApp(Activity activity) {
        String user_state = getPublicBean().getUser_state();
        boolean use = false;
        switch (user_state) {
            case "3":
                Toast.makeText(activity, "用户未审核不能使用该功能,请在'我的'页面下拉刷新后查看最新审核状态", Toast.LENGTH_LONG).show();
                break;
            case "0":
            case "2":
                Toast.makeText(activity, "该用户已被禁用或不存在,无法使用该功能,请在'我的'页面下拉刷新后查看最新审核状态", Toast.LENGTH_LONG).show();
                break;
            case "1":
                use = true;
                break;
            default:
                use = true;
                break;
        }
        return use;
    }

}
