/*
 * Shows a device's password entries in a RecyclerView, one row per PasswordListBean, and reports
 * delete taps back to its owner. onBindViewHolder fills each row from the bean at its position and
 * stores that position as the delete button's tag. onClick reads the tag and hands it to the
 * OnItemDeleteClickListener given in the constructor. Calling setPasswordListBeanList swaps in a
 * new list and redraws every row.
 */
package com.landera.smartlife.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.landera.smartlife.R;
import com.landera.smartlife.bean.PasswordList;

import java.util.List;

/**
 * File descripition:   设备密码的Adapter
 */
public class DevicePasswordManagerAdapter extends RecyclerView.Adapter<DevicePasswordManagerAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Backing list read by position in onBindViewHolder. It may be null, in which case
     * getItemCount reports zero rows.
     */
    private List<PasswordList.PasswordListBean> passwordListBeanList;

    public DevicePasswordManagerAdapter(List<PasswordList.PasswordListBean> list, OnItemDeleteClickListener listener) {
        this.passwordListBeanList = list;
        this.onItemDeleteClickListener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvInvaliteTime, tvTimes, tvPassword, tvDelete, tvPasswordTitle, tvPasswordInfo;
        private ImageView imgPassword;

        public ViewHolder(View view) {
            super(view);
            tvInvaliteTime = view.findViewById(R.id.tv_invalite_time);
            imgPassword = view.findViewById(R.id.img_password);
            tvTimes = view.findViewById(R.id.tv_times);
            tvPassword = view.findViewById(R.id.tv_password);
            tvDelete = view.findViewById(R.id.tv_delete);
            tvPasswordTitle = view.findViewById(R.id.tv_password_title);
            tvPasswordInfo = view.findViewById(R.id.tv_password_info);

        }
    }

    /**
     * Returning the position makes each row its own view type, so a holder created for one
     * position is only rebound at that same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.device_password_mamager_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PasswordList.PasswordListBean passwordListBean = passwordListBeanList.get(position);
        // The position is stored on the view so the shared onClick handler can tell which row's
        // delete button was tapped.
        holder.tvDelete.setTag(position);
        holder.tvDelete.setOnClickListener(this);
        // Type 1 is labelled as the user's own card; every other type is labelled as a numeric
        // password.
        holder.tvPassword.setText(passwordListBean.getType() == 1 ? "本人卡片" : "数字密码");
        String invalideTime = "";
        // Forever equal to 1 shows a permanent-validity label. Otherwise the start time and end
        // time are joined by a newline, so they appear on two lines.
        if (passwordListBean.getForever() == 1) {
            invalideTime = "永久有效";
        } else {
            invalideTime = passwordListBean.getStarttime() + "\n" + passwordListBean.getEndtime();
        }

        holder.tvTimes.setText(passwordListBean.getTimes());
        holder.tvInvaliteTime.setText(invalideTime);

        // Card entries hide the password title and value and show the card icon. Other entries
        // make both visible and show the numeric-password icon. Visibility is set in both
        // branches, so a row never keeps a state from an earlier bind.
        if (passwordListBean.getType() == 1) {
            holder.tvPasswordInfo.setVisibility(View.GONE);
            holder.tvPasswordTitle.setVisibility(View.GONE);
            holder.imgPassword.setImageResource(R.mipmap.menka);

        } else {
            holder.tvPasswordInfo.setVisibility(View.VISIBLE);
            holder.tvPasswordTitle.setVisibility(View.VISIBLE);
            holder.tvPasswordTitle.setText("密码: ");
            holder.imgPassword.setImageResource(R.mipmap.shuzimima);
        }
        // The password text is set for every type, even when it is hidden for cards.
        holder.tvPasswordInfo.setText(passwordListBean.getPassword());
    }

    @Override
    public int getItemCount() {
        return null == passwordListBeanList ? 0 : passwordListBeanList.size();
    }

    private OnItemDeleteClickListener onItemDeleteClickListener;

    public interface OnItemDeleteClickListener {
        public void onItemDeleteClickListener(int position);
    }

    /**
     * 删除密码时候的监听
     */

    @Override
    public void onClick(View view) {
        // The tag is the adapter position written in onBindViewHolder. With no listener
        // registered, the tap is ignored.
        int position = (int) view.getTag();
        if (onItemDeleteClickListener != null) {
            onItemDeleteClickListener.onItemDeleteClickListener(position);
        }
    }

    /**
     * Replaces the list reference and notifies the RecyclerView so that all rows rebind.
     */
    public void setPasswordListBeanList(List<PasswordList.PasswordListBean> passwordListBeanList) {
        this.passwordListBeanList = passwordListBeanList;
        notifyDataSetChanged();
    }
}
