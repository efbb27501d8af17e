/*
 * Shows an about screen with an optional title passed in the launching Intent and the app's own
 * versionName read from the package manager; the back button closes it.
 */
package com.landera.smartlife.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.landera.smartlife.R;

/**
 * 关于App：名称和版本
 */
public class AppDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_detail);
        String title = getIntent().getStringExtra("title");
        // Without a "title" extra, the title text defined in the layout stays.
        if (title != null) {
            ((TextView) findViewById(R.id.tv_title)).setText(title);
        }
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.tv_version)).setText("版本: " + version);
        } catch (PackageManager.NameNotFoundException e) {
            // The app looks up its own package here; if that lookup fails, the version line keeps
            // its layout text.
            e.printStackTrace();
        }
    }

    public void onClick(View view) {
        if (view.getId() == R.id.img_back) {
            finish();
        }
    }
}
