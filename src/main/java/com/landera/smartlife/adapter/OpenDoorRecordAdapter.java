/*
 * Adapts unlock log entries to the refresh library's BaseRecyclerAdapter, which asks for the data
 * count through getAdapterItemCount and passes an isItem flag to create and bind. Each row shows
 * the door name, unlock type and time, taken straight from its entry.
 */
package com.landera.smartlife.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.landera.smartlife.R;
import com.landera.smartlife.bean.OpenDoorRecordBean;

import java.util.List;

/**
 * 开门记录列表：门禁名称、开门方式、时间，最后一行是加载更多
 */
public class OpenDoorRecordAdapter extends BaseRecyclerAdapter<OpenDoorRecordAdapter.ViewHolder> {

    /**
     * Used only to inflate row layouts.
     */
    private final Context context;
    private final List<OpenDoorRecordBean.UnlockLogBean> unlockLogBeanList;

    public OpenDoorRecordAdapter(Context context, List<OpenDoorRecordBean.UnlockLogBean> unlockLogBeanList) {
        this.context = context;
        this.unlockLogBeanList = unlockLogBeanList;
    }

    @Override
    public int getAdapterItemCount() {
        // Counts only the log entries, not the load-more row.
        return unlockLogBeanList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.open_door_record_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position, boolean isItem) {
        // The list is the caller's own reference, so entries the caller adds show up once the
        // adapter is notified.
        OpenDoorRecordBean.UnlockLogBean bean = unlockLogBeanList.get(position);
        holder.tvDoorName.setText(bean.getDoor_name());
        holder.tvUnlockType.setText(bean.getUnlock_type());
        holder.tvUnlockTime.setText(bean.getUnlock_time());
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDoorName;
        TextView tvUnlockType;
        TextView tvUnlockTime;

        ViewHolder(View itemView) {
            super(itemView);
            tvDoorName = itemView.findViewById(R.id.tv_door_name);
            tvUnlockType = itemView.findViewById(R.id.tv_unlock_type);
            tvUnlockTime = itemView.findViewById(R.id.tv_unlock_time);
        }
    }
}
