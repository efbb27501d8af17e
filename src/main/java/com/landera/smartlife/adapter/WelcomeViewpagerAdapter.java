/*
 * Supplies four full-screen welcome images to a ViewPager and recycles the ImageViews of destroyed
 * pages through a small pool, so instantiateItem builds a new view only when the pool is empty.
 */
package com.landera.smartlife.adapter;

import android.support.annotation.NonNull;
import android.support.v4.util.Pools;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.landera.smartlife.R;

public class WelcomeViewpagerAdapter extends PagerAdapter {

    private int[] imgsIds = new int[]{
            R.mipmap.one1, R.mipmap.two2, R.mipmap.three3,
            R.mipmap.four
    };
    //对象复用池
    private Pools.Pool<ImageView> pool = new Pools.SimplePool<>(5);

    public WelcomeViewpagerAdapter() {
    }

    @Override
    public int getCount() {
        return imgsIds.length;
    }


    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {

        ImageView imageView = pool.acquire();
        if (imageView==null) {
            imageView = new ImageView(container.getContext());
            imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Pooled views keep the layout params and scale type set when they were first built, so
        // only the image changes on reuse.
        imageView.setImageResource(imgsIds[position]);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The view is removed first so it has no parent when instantiateItem adds it to the
        // container again.
        container.removeView((View) object);
        pool.release((ImageView) object);
    }


    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page object is the ImageView itself, so identity is enough to match a page to its
        // view.
        return view == object;
    }
}
