/*
 * Binds community notices from the home info reply to rows showing title, content and date. The
 * list can be given at construction and replaced later with setNoticeBeanList, which redraws every
 * row. A null list shows as empty.
 */
package com.landera.smartlife.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landera.smartlife.R;
import com.landera.smartlife.bean.AppHomeInfoBean;

import java.util.List;

/**
 * 小区公告列表：标题、内容、日期
 */
public class NoticeListAdapter extends RecyclerView.Adapter<NoticeListAdapter.ViewHolder> {

    /**
     * Not final because setNoticeBeanList swaps it; the adapter holds the caller's list reference,
     * not a copy.
     */
    private List<AppHomeInfoBean.Notice> noticeBeanList;

    public NoticeListAdapter(List<AppHomeInfoBean.Notice> noticeBeanList) {
        this.noticeBeanList = noticeBeanList;
    }

    public void setNoticeBeanList(List<AppHomeInfoBean.Notice> noticeBeanList) {
        this.noticeBeanList = noticeBeanList;
        // Uses a full refresh because the new list may differ from the old one in both length and
        // content.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.notice_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AppHomeInfoBean.Notice notice = noticeBeanList.get(position);
        holder.tvTitle.setText(notice.getTitle());
        holder.tvContent.setText(notice.getContent());
        holder.tvTime.setText(notice.getDate_time());
    }

    @Override
    public int getItemCount() {
        // Null counts as zero rows, so the adapter can be attached before any list is supplied.
        return noticeBeanList == null ? 0 : noticeBeanList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvContent;
        TextView tvTime;

        ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_notice_title);
            tvContent = itemView.findViewById(R.id.tv_notice_content);
            tvTime = itemView.findViewById(R.id.tv_notice_time);
        }
    }
}
