/*
 * Picks the launch route from two private preference files. On first use it shows a paged
 * introduction with a row of dot indicators. Otherwise it forwards straight to MainActivity when
 * the saved login flag is true, or to LoginActivity when it is not, and finishes itself. initView
 * wires the pager, its adapter, the dots and the page listener before the preferences are read, so
 * the views exist even on the redirect path. Page changes recolour the dots and, on the fourth
 * page, swap the dot row for an enter button that opens LoginActivity.
 */
package com.landera.smartlife.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.landera.smartlife.R;
import com.landera.smartlife.adapter.WelcomeViewpagerAdapter;

public class WelcomeActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{
    private ViewPager welcomeViewPager;
    private LinearLayout indicatorContainer;
    private ImageView imgEnterApp;
    private SharedPreferences loginStateShaPre,isFirstUseShaPre;
    private boolean login = false;
    /**
     * Number of indicator dots built by setIndicator; each dot is tagged 0 to count-1, and
     * onPageSelected matches those indexes against pager positions.
     */
    private  int count=4;
    private static final String TAG = "WelcomeActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= 19) {
            //透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_welcome);
        initView();
        loginStateShaPre=getSharedPreferences("login_state",Context.MODE_PRIVATE);
        isFirstUseShaPre=getSharedPreferences("isFirstUse",Context.MODE_PRIVATE);
        // The defaults make a fresh install count as first use and as not logged in.
        boolean isFirstUse=isFirstUseShaPre.getBoolean("isFirstUse",true);
        login=loginStateShaPre.getBoolean("login_state",false);
        // The pager starts hidden and is made visible only on the first-use branch, so a
        // redirecting launch never shows it.
        welcomeViewPager.setVisibility(View.GONE);
        if(isFirstUse){
            indicatorContainer.setVisibility(View.VISIBLE);
            welcomeViewPager.setVisibility(View.VISIBLE);

        }else{
            if (login){
                Intent intent=new Intent(this, MainActivity.class);
                startActivity(intent);
                this.finish();
            }else {
                Intent intent=new Intent(this, LoginActivity.class);
                startActivity(intent);
                this.finish();
            }
        }
    }

    private void initView() {
        welcomeViewPager = findViewById(R.id.welcome_viewpager);
        indicatorContainer= findViewById(R.id.indicator_container);
        imgEnterApp = findViewById(R.id.img_enter_app);
        imgEnterApp.setOnClickListener(this);
        welcomeViewPager.setAdapter(new WelcomeViewpagerAdapter());
        welcomeViewPager.setCurrentItem(0);
        setIndicator(indicatorContainer);
        welcomeViewPager.addOnPageChangeListener(this);
    }


    private void setIndicator(LinearLayout indicatorContainer) {
        // Returns early when the container already holds exactly count children, so a repeat call
        // does not rebuild the dots.
        if (indicatorContainer.getChildCount() == count) {
            return;
        }
        indicatorContainer.removeAllViews();
        if (indicatorContainer.getChildCount() == count) {
            return;
        }
        for (int i = 0; i < count; i++) {
            View indicatorImg = new View(this);
            indicatorImg.setBackgroundResource(R.drawable.dot_unselected);
            // Each dot is a 25 by 25 view with 10 margins on every side; LayoutParams takes these
            // as raw pixels, not density-scaled units.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(25, 25);
            lp.leftMargin = 10;
            lp.rightMargin = 10;
            lp.topMargin = 10;
            lp.bottomMargin = 10;
            indicatorImg.setTag(i);
            indicatorContainer.addView(indicatorImg, lp);
        }

        // The first dot starts highlighted to match setCurrentItem(0) in initView.
        if (indicatorContainer.getChildCount() > 0) {
            indicatorContainer.getChildAt(0).setBackgroundResource(R.drawable.dot_selected);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        // Only the dot whose index equals the selected position gets the selected drawable. For
        // example, position 2 highlights the third dot and resets the other three.
        for (int i = 0; i < indicatorContainer.getChildCount(); i++){
            if(position==i){
                indicatorContainer.getChildAt(i).setBackgroundResource(R.drawable.dot_selected);
            }else{
                indicatorContainer.getChildAt(i).setBackgroundResource(R.drawable.dot_unselected);
            }
        }
        // Position 3 is the last of the four dots. On that page the enter button replaces the dot
        // row, and leaving it restores the row and hides the button.
        if(position==3){
            imgEnterApp.setVisibility(View.VISIBLE);
            indicatorContainer.setVisibility(View.GONE);
        }else{
            indicatorContainer.setVisibility(View.VISIBLE);
            imgEnterApp.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onClick(View v) {
        // Only the enter button is registered with this listener, in initView.
        switch (v.getId()){
            case R.id.img_enter_app:
                Intent intent=new Intent(this, LoginActivity.class);
                startActivity(intent);
                WelcomeActivity.this.finish();
                break;
        }
    }
}
