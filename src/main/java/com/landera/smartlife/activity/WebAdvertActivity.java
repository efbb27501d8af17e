/*
 * Shows a web page whose address arrives as the "link" string extra of the launching intent. The
 * WebView has JavaScript, DOM storage and script-opened windows enabled. onCreate calls initView
 * before loading, so the WebView client is already in place when the first page starts. That
 * client shows a progress bar while each load runs, hides it when the load finishes, and also
 * hides it with a short toast when a load fails.
 */
package com.landera.smartlife.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.landera.smartlife.R;

public class WebAdvertActivity extends AppCompatActivity {
    private WebView webView;
    private ProgressBar progressBar;
    private static final String TAG = "WebAdvertActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_advert);
        initView();
        // No default value is given, so the extra goes to loadUrl exactly as read.
        String link = getIntent().getStringExtra("link");
        Log.e(TAG, "onCreate link: "+link );
        webView.loadUrl(link);

    }

    private void initView() {
        progressBar = findViewById(R.id.progress);
        webView = findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The progress bar is shown in onPageStarted and hidden again in either onPageFinished or
        // onReceivedError, so a failed load does not leave it visible.
        webView.setWebViewClient(new WebViewClient() {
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
                // The toast names the activity as its context because `this` inside this block is
                // the anonymous WebViewClient.
                Toast.makeText(WebAdvertActivity.this, "加载出错", Toast.LENGTH_SHORT).show();
            }
        });
    }


}
