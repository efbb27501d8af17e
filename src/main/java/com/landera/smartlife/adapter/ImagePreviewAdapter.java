/*
 * Pages through a list of image paths in a ViewPager, each page a zoomable PhotoView filled by
 * Universal Image Loader. Views removed in destroyItem go into a pool of three. instantiateItem
 * takes views back from that pool before it inflates any new layout.
 */
package com.landera.smartlife.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.util.Pools;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.landera.smartlife.R;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * File descripition:   预览图片的Adapter
 */
public class ImagePreviewAdapter extends PagerAdapter {

    /**
     * Path list indexed directly by page position. A null list yields zero pages.
     */
    private ArrayList<String> imagePath;
    private Context context;
    private Pools.Pool<View> pool = new Pools.SimplePool<>(3);
    private ImageLoader loader;

    public ImagePreviewAdapter(ArrayList<String> imagePath, Context context) {
        this.imagePath = imagePath;
        this.context = context;
        // The shared ImageLoader singleton is initialised with a default configuration, built from
        // the given context, each time an adapter is created.
        loader = ImageLoader.getInstance();
        loader.init(ImageLoaderConfiguration.createDefault(context));
    }

    @Override
    public int getCount() {
        return null == imagePath ? 0 : imagePath.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = pool.acquire();
        if (null == view) {
            view = LayoutInflater.from(container.getContext()).inflate(R.layout.preview_image_item, null);
        }
        PhotoView photoView = view.findViewById(R.id.img_preview);
        // A reused view is loaded with the path at the new position, replacing whatever image it
        // held.
        loader.displayImage(imagePath.get(position), photoView);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        container.removeView(view);
        pool.release(view);
    }
}
