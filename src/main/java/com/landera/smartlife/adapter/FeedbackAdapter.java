/*
 * Binds each repair or feedback entry to a card showing its title, content, time and reply. At
 * bind time it also builds a row of 64dp thumbnails from the entry's image URLs, loading each with
 * Glide and an error placeholder. Tapping a thumbnail reports the entry's position and the image's
 * index to the listener set through setOnImageItemClickListener.
 */
package com.landera.smartlife.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.landera.smartlife.R;
import com.landera.smartlife.bean.FeedbackBean;

import java.util.List;

/**
 * 报修和意见反馈列表：标题、内容、时间、回复，以及一排图片，点图片回调它在第几条的第几张
 */
public class FeedbackAdapter extends RecyclerView.Adapter<FeedbackAdapter.ViewHolder> {

    private final List<FeedbackBean.ResBean> resBeanList;
    /**
     * May stay null, in which case thumbnail taps do nothing.
     */
    private OnImageItemClickListener onImageItemClickListener;

    public interface OnImageItemClickListener {
        /**
         * The first argument is the entry's adapter position; the second is the image's index
         * within that entry.
         */
        void onImageItemClickListener(int imagePosition, int ImageItemPosition);
    }

    public FeedbackAdapter(List<FeedbackBean.ResBean> resBeanList) {
        this.resBeanList = resBeanList;
    }

    public void setOnImageItemClickListener(OnImageItemClickListener onImageItemClickListener) {
        this.onImageItemClickListener = onImageItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.feedback_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        FeedbackBean.ResBean bean = resBeanList.get(position);
        holder.tvTitle.setText(bean.getEvent_title());
        holder.tvContent.setText(bean.getEvent_content());
        holder.tvTime.setText(bean.getEvent_time());
        holder.tvReply.setText(bean.getEvent_reply());
        // Holders are recycled, so thumbnails left from the previously bound entry must be cleared
        // before this entry's are added.
        holder.llImages.removeAllViews();
        // 64dp converted to pixels; for example, density 2.0 gives 128px.
        int size = (int) (64 * holder.itemView.getResources().getDisplayMetrics().density);
        // A null image list is treated as empty, which leaves the row with no thumbnails.
        for (int i = 0; bean.getEvent_img() != null && i < bean.getEvent_img().size(); i++) {
            final int imageItemPosition = i;
            ImageView image = new ImageView(holder.itemView.getContext());
            image.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            Glide.with(holder.itemView.getContext()).load(bean.getEvent_img().get(i)).error(R.mipmap.error_img).into(image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onImageItemClickListener != null) {
                        // Both indexes are captured per thumbnail at bind time; for example, the
                        // third image of the second entry reports (1, 2).
                        onImageItemClickListener.onImageItemClickListener(position, imageItemPosition);
                    }
                }
            });
            holder.llImages.addView(image);
        }
    }

    @Override
    public int getItemCount() {
        return resBeanList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvContent;
        TextView tvTime;
        TextView tvReply;
        LinearLayout llImages;

        ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_event_title);
            tvContent = itemView.findViewById(R.id.tv_event_content);
            tvTime = itemView.findViewById(R.id.tv_event_time);
            tvReply = itemView.findViewById(R.id.tv_event_reply);
            llImages = itemView.findViewById(R.id.ll_images);
        }
    }
}
