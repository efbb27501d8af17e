/*
 * Builds the permission-denied dialog from the permission_dialog layout for one activity, with the
 * given message, and opens this app's system details page so the user can grant permissions there.
 */
package com.landera.smartlife.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.landera.smartlife.R;
import com.landera.smartlife.app.MyApplication;

/**
 * 权限被拒绝时的提示框：tv_sure（去设置）和tv_canner（取消）在布局里设置了onClick，
 * 点击交给宿主Activity的onClick(View)处理
 */
public class ShowPermissionDialogUtils {

    private final Activity activity;

    public ShowPermissionDialogUtils(Activity activity) {
        this.activity = activity;
    }

    public AlertDialog initDialog(String msg) {
        View view = LayoutInflater.from(activity).inflate(R.layout.permission_dialog, null);
        ((TextView) view.findViewById(R.id.tv_permission_msg)).setText(msg);
        // The dialog is not cancelable, so back presses and taps outside it leave it open.
        return new AlertDialog.Builder(activity).setView(view).setCancelable(false).create();
    }

    /**
     * 打开本应用的系统设置页，让用户手动开启权限
     */
    public static void toSetPermission() {
        MyApplication application = MyApplication.getmInstance();
        // The URI has the form package:<this app's package name>, which selects this app's own
        // details page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", application.getPackageName(), null));
        // The intent is started from the application context rather than from an activity, so
        // NEW_TASK is needed for startActivity to accept it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
    }
}
