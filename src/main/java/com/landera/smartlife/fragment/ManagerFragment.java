/*
 * Shows one of three resident-management web pages in a WebView, chosen by the "flag" argument,
 * and answers the page's file-upload requests with a chooser that offers the camera or an image
 * picker. newInstance stores the flag in the arguments. onCreateView turns it and the signed-in
 * phone number into url, then initWebView loads that page and hooks up the progress bar and the
 * file-chooser callbacks. On a chooser request the page's callback is kept in a field, and missing
 * camera or storage permissions are requested first. takePhoto then records a target file in
 * imageUri and starts the chooser for a result. onActivityResult hands the picked Uri, or
 * imageUri, back to the kept callback and clears it.
 */
package com.landera.smartlife.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.landera.smartlife.R;
import com.landera.smartlife.app.MyApplication;
import com.landera.smartlife.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ManagerFragment extends Fragment {

    private static final String TAG = "ManagerFragment";
    private WebView webView;
    private View view;
    private ProgressBar progressBar;
    /**
     * file Uri the camera is told to write into; handed back to the page whenever a successful
     * result carries no Uri of its own.
     */
    private Uri imageUri;
    /**
     * Request code shared by the startActivityForResult call in takePhoto and both result
     * handlers.
     */
    private static final int FILECHOOSER_RESULTCODE = 200;
    /**
     * Pending single-Uri callback from the older chooser hook; cleared once answered so the same
     * result is not delivered twice.
     */
    public ValueCallback<Uri> mUploadMessage;
    /**
     * Pending Uri[] callback from onShowFileChooser; it takes priority over mUploadMessage in
     * onActivityResult and is cleared after each answer.
     */
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;
    private int CAMERA_PERMISSIONS_REQUEST_CODE = 4;
    /**
     * Permissions found missing at the latest file request; rebuilt on every request.
     */
    private List<String> permissionList;
    /**
     * Stays empty when the flag matches none of the three values below.
     */
    String url = "";
    private String flag = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_manager, container, false);
        progressBar = view.findViewById(R.id.progressBar);

        String flag = getArguments().getString("flag");
        if (flag != null){
            // Each known flag (add, view, review residents) picks a different page path, and all
            // three end with the phone number held in the application-wide bean.
            if (flag.equals("添加住户")){
                url = "https://app.residence.example/api/building/adduser/phone/"+
                        MyApplication.getmInstance().getPublicBean().getPhone_num();
            }else if (flag.equals("查看住户")){
                url = "https://app.residence.example/api/building/lookUser/phone/"+
                        MyApplication.getmInstance().getPublicBean().getPhone_num();
            }else if (flag.equals("审核住户")){
                url = "https://app.residence.example/api/building/verityuser/phone/"+
                        MyApplication.getmInstance().getPublicBean().getPhone_num();
            }
        }

        Log.e(TAG, "onCreate: flag "+flag );
        // Must run after url is set, because initWebView loads url straight away.
        initWebView(view);
        return view;
    }

    /**
     * 通过flag来区分展示的界面
     * @param flag
     * @return
     */
    public static ManagerFragment newInstance(String flag){
        // The flag travels in the arguments bundle, so it is still there when the system
        // re-creates the fragment.
        ManagerFragment managerFragment = new ManagerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("flag",flag);
        managerFragment.setArguments(bundle);
        return managerFragment;
    }

    /**
     * 初始化WebView
     *
     * @param view
     */
    private void initWebView(View view) {
        webView = view.findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.loadUrl(url);
        // The progress bar is shown at each page start and hidden again on finish or on error; an
        // error also shows a "load error" toast.
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.e(TAG, "onPageStarted: " );
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.e(TAG, "onPageFinished: " );
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.e(TAG, "onReceivedError: " );
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "加载出错", Toast.LENGTH_SHORT).show();
            }
        });

        webView.setWebChromeClient(new WebChromeClient(){
            // Not an override: the older WebView looks this method up by name and passes a
            // single-Uri callback.
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                openFileChooserImpl(valueCallback);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                onenFileChooseImpleForAndroid(valueCallback);
                // Returning true means the fragment now owns valueCallback and must answer it
                // later, in onActivityResultAboveL.
                return true;
            }
        });
    }

    /**
     * Only stores the callback; its answer is given in the else branch of onActivityResult.
     */
    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        mUploadMessage = uploadMsg;
    }

    /**
     * If CAMERA or WRITE_EXTERNAL_STORAGE is missing, the permission dialog is shown and takePhoto
     * waits for onRequestPermissionsResult; otherwise the chooser opens at once.
     */
    private void onenFileChooseImpleForAndroid(ValueCallback<Uri[]> uploadMsg) {
        Log.e(TAG, "onenFileChooseImpleForAndroid: ");
        mUploadMessageForAndroid5 = uploadMsg;
        permissionList = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.CAMERA);
        }

        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (permissionList.size() > 0) {
            // The array is sized to the list, e.g. two missing permissions give an array of length
            // 2.
            String[] permission = new String[permissionList.size()];
            requestPermissions(permissionList.toArray(permission), CAMERA_PERMISSIONS_REQUEST_CODE);
        } else {
            takePhoto();
        }
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // With no callback waiting there is nothing to answer.
            if (null == mUploadMessage && null == mUploadMessageForAndroid5) {
                return;
            }
            Uri result=null;
            // data.getData() is read only on RESULT_OK with an intent; the imageUri fallback below
            // covers a successful result without a data Uri.
            if (data != null && resultCode == Activity.RESULT_OK) {
                result = data.getData();
            }

            // The Uri[] path has its own parsing for several picked items, so it is used whenever
            // that callback is pending.
            if (mUploadMessageForAndroid5 != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (mUploadMessage != null) {
                Log.e("Mr.Wu", "onActivityResult: "+result );
                if (result==null){
                    // A successful result with no Uri is treated as a camera shot and returns
                    // imageUri; a cancel returns null.
                    mUploadMessage.onReceiveValue(resultCode == Activity.RESULT_OK ? imageUri : null);
                    mUploadMessage = null;
                    Log.e("Mr.Wu", "onActivityResult: "+imageUri );
                }else {
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILECHOOSER_RESULTCODE || mUploadMessageForAndroid5 == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            // A successful result with no intent at all is taken to be a camera capture.
            if (intent == null) {
                results = new Uri[]{imageUri};
            } else {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    // One slot per clip item, e.g. three picked images give an array of length 3.
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // When a data string is also present, it replaces the clip array with a
                // single-element array.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // results stays null on a cancel, or when an OK intent had neither clip data nor a data
        // string.
        if (results != null) {
            mUploadMessageForAndroid5.onReceiveValue(results);
            mUploadMessageForAndroid5 = null;
        } else {
            // OK falls back to imageUri and a cancel sends null. Calling onReceiveValue even with
            // null ends the request, so the page can open the chooser again.
            Uri[] result = resultCode == Activity.RESULT_OK ? new Uri[]{imageUri} : null;
            mUploadMessageForAndroid5.onReceiveValue(result);
            mUploadMessageForAndroid5 = null;
        }
    }

    private void takePhoto() {
        // The file name is the current time in milliseconds plus ".jpg", inside the directory from
        // FileUtil.initPath().
        String camera_path = FileUtil.initPath() + "/" + System.currentTimeMillis() + ".jpg";
        // Kept in the field so both result handlers can return this file when the camera gives
        // back no Uri.
        imageUri = Uri.fromFile(new File(camera_path));
        List<Intent> listCam = new ArrayList<>();

        Intent intentCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The number of matching camera apps is only logged; the capture intent is added whatever
        // that number is.
        List<ResolveInfo> listCams = getActivity().getPackageManager().queryIntentActivities(intentCapture, 0);
        Log.e(TAG, "takePhoto: listCam: "+listCams.size() );
            intentCapture.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            listCam.add(intentCapture);
        // The picker is limited to openable image content.
        Intent intentContent = new Intent(Intent.ACTION_GET_CONTENT);
        intentContent.addCategory(Intent.CATEGORY_OPENABLE);
        intentContent.setType("image/*");

        Intent intentChooser = Intent.createChooser(intentContent, "获取图片");

        // EXTRA_INITIAL_INTENTS adds the camera intent as an extra entry in the picker's chooser.
        intentChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, listCam.toArray(new Parcelable[listCam.size()]));

        // Started from the fragment, so the result comes back to this fragment's onActivityResult.
        startActivityForResult(intentChooser, FILECHOOSER_RESULTCODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // i starts at the number of results and drops by one per grant, reaching 0 only when all
        // are granted. Example: two asked and one granted leaves i = 1, so a toast is shown and no
        // chooser opens. An empty grantResults leaves i = 0, and takePhoto runs.
        int i = grantResults.length;
        for (int index = 0; index < grantResults.length; index++) {
            if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                i--;
            } else {
                // The toast names the denied permission: camera, or writing files.
                if (permissions[index].equals(Manifest.permission.CAMERA)) {
                    Toast.makeText(getActivity(), "请开启app拍照权限", Toast.LENGTH_SHORT).show();
                } else if (permissions[index].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(getActivity(), "请开启app写入文件权限", Toast.LENGTH_SHORT).show();
                }
            }
        }
        if (i <= 0) {
            takePhoto();
        }
    }
}
