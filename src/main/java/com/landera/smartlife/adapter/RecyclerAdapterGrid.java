/*
 * Binds parallel lists of labels and icon resource ids into RecyclerView rows, choosing one of two
 * row layouts from the flag field. getItemViewType returns a layout resource id as the view type,
 * and onCreateViewHolder inflates the matching layout. onBindViewHolder fills either a
 * ViewHolderGrid or a DeviceSettingViewHolder and registers the adapter itself as each row's click
 * listener. Each row stores its adapter position in the clicked view's tag, and onClick reads that
 * tag back to report the position, label and attached RecyclerView to whichever listener is set.
 */
package com.landera.smartlife.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landera.smartlife.R;

import java.util.List;

public class RecyclerAdapterGrid extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private static final String TAG = "MyRecyclerAdapterGrid";

    private LayoutInflater layoutInflater;
    private Context context;
    private List<String> strInfors;
    private List<Integer> imgIds;
    /**
     * Set while the adapter is attached and cleared to null on detach; onClick passes it to
     * OnItemOnClickListener, so the listener receives null if no RecyclerView is attached.
     */
    private RecyclerView recyclerView;
    //代表显示不同布局的标志,默认是显示主页主页面，1代表着开锁界面的智能锁，2代表显示主页界面上的最上方的智能锁，3代表设备设置列表
    private int flag = 0;

    /**
     * Only affects rows typed and bound afterwards; it calls no notify method, so rows already on
     * screen keep their old layout until they are rebound.
     */
    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Both lists are read at the same position: when imgIds is non-empty it must be at least as
     * long as strInfors, while a null or empty imgIds leaves every icon id at 0.
     */
    public RecyclerAdapterGrid(Context context, List<String> strInfors, List<Integer> imgIds) {
        this.strInfors = strInfors;
        this.context = context;
        this.imgIds = imgIds;
        layoutInflater = LayoutInflater.from(context);

    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type is the layout resource id from getItemViewType, so any value other than
        // R.layout.item, which only flag 3 produces, gets the device setting layout.
        if (viewType == R.layout.item) {
            View inflate = layoutInflater.inflate(R.layout.item, null);
            return new ViewHolderGrid(inflate);
        } else {
            View inflate = layoutInflater.inflate(R.layout.device_setting_item, null);
            return new DeviceSettingViewHolder(inflate);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final String t = strInfors.get(position);
        // Stays 0 when no icon list was supplied; otherwise the icon is looked up at the same
        // position as the label.
        int iconId = 0;
        if (imgIds != null && imgIds.size() > 0) {
            iconId = imgIds.get(position);
        }
        if (holder instanceof ViewHolderGrid) {
            ViewHolderGrid viewHolder = (ViewHolderGrid) holder;
            viewHolder.item_text.setText(t);
            viewHolder.item_image.setImageResource(iconId);
            // onClick casts this tag back to int, so the listener must stay on the same view that
            // carries the tag.
            viewHolder.item_ll.setTag(position);
            viewHolder.item_ll.setOnClickListener(this);
            // Flag 1 enlarges the vertical padding and makes the icon a square of home_image_wh
            // pixels; other flags leave the padding and icon size untouched.
            if (flag == 1) {   //开锁界面
                int padding = context.getResources().getDimensionPixelSize(R.dimen.home_item_ll_paddingBottom);
                viewHolder.item_ll.setPadding(0, padding, 0, padding);
                ViewGroup.LayoutParams params = viewHolder.item_image.getLayoutParams();
                int wh = context.getResources().getDimensionPixelSize(R.dimen.home_image_wh);
                params.height = wh;
                params.width = wh;
                viewHolder.item_image.setLayoutParams(params);
            } else if (flag == 2) { //显示智能锁
                int padding = context.getResources().getDimensionPixelSize(R.dimen.bottom_navigation);
                viewHolder.item_ll.setPadding(padding, padding, padding, padding);
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params1.setMargins(0, context.getResources().getDimensionPixelOffset(R.dimen.tv_margin), 0, 0);
                viewHolder.item_text.setLayoutParams(params1);
                ViewGroup.LayoutParams params = viewHolder.item_image.getLayoutParams();
                int wh = context.getResources().getDimensionPixelSize(R.dimen.device_list_item_wh);
                params.height = wh;
                params.width = wh;
                viewHolder.item_image.setLayoutParams(params);
                // Flag 2 overwrites the per-position icon set above with the fixed lock icon for
                // every row.
                viewHolder.item_image.setImageResource(R.mipmap.lockicon);
            }

        } else if (flag == 3) {      //设备设置列表的条目
            final DeviceSettingViewHolder deviceSettingViewHolder = (DeviceSettingViewHolder) holder;
            deviceSettingViewHolder.llItemDeviceSetting.setTag(position);
            deviceSettingViewHolder.llItemDeviceSetting.setOnClickListener(this);
            deviceSettingViewHolder.img.setImageResource(iconId);
            deviceSettingViewHolder.tvContent.setText(t);
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows strInfors alone, and a null list gives an empty grid.
        return strInfors == null ? 0 : strInfors.size();
    }

    @Override
    public void onClick(View view) {
        // The views this adapter registers as listener are LinearLayouts, so their clicks take the
        // else branch; the TextView branch reports the view's own text instead of the list entry.
        if (view instanceof TextView) {
            String s = ((TextView) view).getText().toString();
            int position = (int) view.getTag();
            if (onTextViewItemClickListener != null) {
                onTextViewItemClickListener.onTextViewItemClickListener(position, s);
            }
        } else {
            // The label sent is read from strInfors at the tagged position when the click happens,
            // so it reflects the list current at that moment.
            if (onItemOnClickListener != null) {
                int position = (int) view.getTag();
                onItemOnClickListener.onItemOnClick(recyclerView, strInfors.get(position), position);
            }
        }
    }

    public static class ViewHolderGrid extends RecyclerView.ViewHolder {

        private ImageView item_image;
        private TextView item_text;
        private LinearLayout item_ll;

        public ViewHolderGrid(View itemView) {
            super(itemView);
            item_image = itemView.findViewById(R.id.item_image);
            item_text = itemView.findViewById(R.id.item_text);
            item_ll = itemView.findViewById(R.id.item_ll);
        }
    }

    public static class DeviceSettingViewHolder extends RecyclerView.ViewHolder {

        private ImageView img;
        private TextView tvContent;
        private LinearLayout llItemDeviceSetting;

        public DeviceSettingViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img);
            tvContent = itemView.findViewById(R.id.tv_content);
            llItemDeviceSetting = itemView.findViewById(R.id.ll_item_device_setting);
        }
    }
    //设置item数据源
    public void setStrInfors(List<String> strInfors) {
        // Replaces the labels and redraws every row; imgIds is kept, so when icons are used a new
        // list must still fit within its length.
        this.strInfors = strInfors;
        notifyDataSetChanged();
    }

    public interface OnItemOnClickListener {
        void onItemOnClick(RecyclerView recyclerView, String text, int position);
    }

    private OnItemOnClickListener onItemOnClickListener;

    public void setOnItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
        this.onItemOnClickListener = onItemOnClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Flag 3 gives every row the device setting layout and any other value gives the grid item
        // layout, so the type never varies within one list.
        if (flag == 3) {
            return R.layout.device_setting_item;
        } else {
            return R.layout.item;
        }
    }

    public interface OnTextViewItemClickListener {
        void onTextViewItemClickListener(int position, String msg);
    }

    private OnTextViewItemClickListener onTextViewItemClickListener;

    public void setOnTextViewItemClickListener(OnTextViewItemClickListener onTextViewItemClickListener) {
        this.onTextViewItemClickListener = onTextViewItemClickListener;
    }
}
