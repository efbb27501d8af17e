/*
 * Shows a swipeable pager of the images whose paths arrive in the "imagePath" extra, opening at
 * the index given in "imagePosition", or at the first image when that extra is absent.
 */
package com.landera.smartlife.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.landera.smartlife.R;
import com.landera.smartlife.adapter.ImagePreviewAdapter;

/**
 * 图片预览：左右翻看imagePath里的图片，从第imagePosition张开始
 */
public class ImagePreviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new ImagePreviewAdapter(getIntent().getStringArrayListExtra("imagePath"), this));
        // Called after setAdapter so the pager already has pages to move to.
        viewPager.setCurrentItem(getIntent().getIntExtra("imagePosition", 0));
    }
}
