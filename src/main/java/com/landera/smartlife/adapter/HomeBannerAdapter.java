/*
 * Feeds a ViewPager of banner images, loading each picture with Glide and opening a banner's link
 * in WebAdvertActivity when it is tapped. The constructor copies the banners and, when there are
 * two or more, pads the copy with wrap-around pages. instantiateItem and destroyItem then recycle
 * page views through a small pool. Positions used in clicks index this padded list.
 */
package com.landera.smartlife.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.util.Pools;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.landera.smartlife.R;
import com.landera.smartlife.activity.WebAdvertActivity;
import com.landera.smartlife.bean.AppHomeInfoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * File descripition:   HomeBannerAdapter的适配器
 */
public class HomeBannerAdapter extends PagerAdapter implements View.OnClickListener {

    private List<AppHomeInfoBean.Banner> pathList;
    /**
     * Holds up to five detached page views released by destroyItem, for reuse by instantiateItem.
     */
    private Pools.Pool<View> pool = new Pools.SimplePool<>(5);
    private Context context;

    public HomeBannerAdapter(Context context, List<AppHomeInfoBean.Banner> pathList) {
        // Example: banners [A, B, C] become [C, A, B, C, A], so getCount returns 5. A single
        // banner or an empty list stays unpadded.
        this.pathList = new ArrayList<>(pathList);
        this.context = context;
        if (pathList.size() <= 1)
            return;
        // wrap-around pages: last banner in front, first banner at the end
        this.pathList.add(pathList.get(0));
        this.pathList.add(0, pathList.get(pathList.size() - 1));
    }

    @Override
    public int getCount() {
        return null == pathList ? 0 : pathList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // A pooled view keeps its old image until Glide loads the new one into it.
        View view = pool.acquire();
        if (null == view) {
            view = LayoutInflater.from(container.getContext()).inflate(R.layout.home_banner_item, null);
        }

        ImageView ivImage = view.findViewById(R.id.iv_image);
        // Stores the page position under a view-id key so onClick can find the banner that was
        // tapped.
        ivImage.setTag(R.id.imagePositon, position);
        ivImage.setOnClickListener(this);

        Glide.with(context).load(pathList.get(position).getPic()).into(ivImage);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        container.removeView(view);
        pool.release(view);
    }

    @Override
    public void onClick(View view) {
        int position = (int) view.getTag(R.id.imagePositon);
        if ("".equals(pathList.get(position).getLink()) || "http://".equals(pathList.get(position).getLink())) {
            Toast.makeText(context, "访问广告链接为空", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(context, WebAdvertActivity.class);
            // The link is passed to WebAdvertActivity as the "link" extra.
            intent.putExtra("link", pathList.get(position).getLink());
            context.startActivity(intent);
        }
    }
}
