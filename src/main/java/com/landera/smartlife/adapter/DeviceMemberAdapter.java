/*
 * Lists the users attached to a device, each with a validity period and a delete control. Deletion
 * is only reported here: onClick reads the row position from the delete control's tag and passes
 * it to the listener. The caller looks the user up through getUsersBeanList and pushes new data
 * back with setUsersBeanList, which redraws every row.
 */
package com.landera.smartlife.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landera.smartlife.R;
import com.landera.smartlife.bean.DevicesUserlist;

import java.util.List;

public class DeviceMemberAdapter extends RecyclerView.Adapter<DeviceMemberAdapter.ViewHolder> implements View.OnClickListener{

    private List<DevicesUserlist.UsersBean> usersBeanList;
    private OnItemDeleteClickListener onItemDeleteClickListener;

    public DeviceMemberAdapter(List<DevicesUserlist.UsersBean> usersBeanList) {
        this.usersBeanList = usersBeanList;
    }

    public List<DevicesUserlist.UsersBean> getUsersBeanList() {
        return usersBeanList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemLayout= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.member_manager_item,viewGroup,false);
        return new ViewHolder(itemLayout);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        DevicesUserlist.UsersBean usersBean = usersBeanList.get(i);
        // A forever value of 1 shows the permanent label in place of dates. Any other value shows
        // the start and end times on two lines.
        if (usersBean.getForever() == 1) {
            viewHolder.tvCustomTime.setText("永久有效");
        }else {
           viewHolder.tvCustomTime.setText(usersBean.getStarttime() + "\n" + usersBean.getEndtime());
        }
        // The remark and the mobile number share one text view, on separate lines.
        viewHolder.tvUserName.setText(usersBean.getUser_remark()+"\n" +usersBean.getUser_mobile());
        // The position is fixed at bind time. After the list changes, setUsersBeanList rebinds
        // every row so the tags match the new positions.
        viewHolder.tvDelete.setTag(i);
        viewHolder.tvDelete.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        // A null list reads as empty, so no row is bound.
        if (usersBeanList == null) return 0;
        return usersBeanList.size();
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        if (onItemDeleteClickListener != null) {
            onItemDeleteClickListener.onItemDeleteClickListener(position);
        }
    }


    /**
     * Declared static because it uses nothing from the adapter instance.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvCustomTime;
        private TextView tvUserName;
        private TextView tvDelete;

        public ViewHolder(View itemView) {
            super(itemView);
            tvCustomTime=itemView.findViewById(R.id.tv_time);
            tvUserName=itemView.findViewById(R.id.tv_user_name);
            tvDelete=itemView.findViewById(R.id.tv_delete);
        }
    }

    public interface OnItemDeleteClickListener{
        void onItemDeleteClickListener(int position);
    }

    public void setOnItemDeleteClickListener(OnItemDeleteClickListener onItemDeleteClickListener) {
        this.onItemDeleteClickListener = onItemDeleteClickListener;
    }

    public void setUsersBeanList(List<DevicesUserlist.UsersBean> usersBeanList) {
        this.usersBeanList = usersBeanList;
        notifyDataSetChanged();
    }
}
