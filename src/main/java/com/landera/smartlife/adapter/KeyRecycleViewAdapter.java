/*
 * Lists the user's doors in a RecyclerView, showing each door's name, online state and
 * face-extraction state. Row text and background are derived from the DoorsBean at each position.
 * Taps on a whole row and on its open-door area both go to onClick. onClick passes only the row
 * position to the OnRoomItemClickListener set through setOnRoomItemClickListener.
 */
package com.landera.smartlife.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landera.smartlife.R;
import com.landera.smartlife.app.MyApplication;
import com.landera.smartlife.bean.DoorInfoBean;

import java.util.List;

/**
 * File descripition:   钥匙圈的Adapter
 */
public class KeyRecycleViewAdapter extends RecyclerView.Adapter<KeyRecycleViewAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Door list indexed by adapter position. A null list gives zero rows.
     */
    private List<DoorInfoBean.DoorsBean> devicesBeanList;

    public KeyRecycleViewAdapter(List<DoorInfoBean.DoorsBean> list) {
        this.devicesBeanList = list;
    }

    @NonNull
    @Override
    public KeyRecycleViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.room_list_item, parent, false);
        KeyRecycleViewAdapter.ViewHolder viewHolder = new KeyRecycleViewAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull KeyRecycleViewAdapter.ViewHolder holder, int position) {
        DoorInfoBean.DoorsBean devicesBean = devicesBeanList.get(position);
        String doorName = devicesBean.getDoor_name();
        holder.doorName.setText(doorName);
        String doorOnLine = "";
        // An online value of 0 means offline; any other value is treated as online.
        if (devicesBean.getOnline() == 0) {
            doorOnLine = "设备离线";
        } else {
            doorOnLine = "设备在线";
        }

        /**
         * -1=提取中，0=成功，1~4=失败
         */
        String faceText = "";
        // A face state outside -1 to 4 leaves the text empty.
        switch (devicesBean.getFace_state()) {
            case 0:
                faceText = "人脸提取成功";
                break;
            case -1:
                faceText = "人脸提取中...";
                break;
            case 1:
                faceText = "人脸提取失败";
                break;
            case 2:
                faceText = "人脸提取失败";
                break;
            case 3:
                faceText = "人脸提取失败";
                break;
            case 4:
                faceText = "人脸提取失败";
                break;
            default:
                break;
        }
        // When the application's public bean reports user role "0", the face-state line is hidden.
        // Its text is still set below.
        if ("0".equals(MyApplication.getmInstance().getPublicBean().getUser_role())) {
            holder.tvFaceCheckState.setVisibility(View.GONE);
        }
        holder.tvFaceCheckState.setText(faceText);

        // The position tag is read back in onClick to identify the door.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);

        holder.tvDoorState.setText(doorOnLine);
        // Offline doors get a gray background and online doors a white one. The colour is set in
        // both branches, so a recycled row never keeps the other colour.
        if (devicesBean.getOnline() == 0) {
            holder.itemView.setBackgroundResource(R.color.gray);

        } else {
            holder.itemView.setBackgroundResource(R.color.white);
        }

        // The open-door area reports the same position as the row, so the listener cannot tell
        // which of the two was tapped.
        holder.llOpenDoor.setOnClickListener(this);
        holder.llOpenDoor.setTag(position);

    }

    @Override
    public int getItemCount() {
        return null == devicesBeanList ? 0 : devicesBeanList.size();
    }

    @Override
    public void onClick(View v) {
        // With no listener set, the tap does nothing.
        int position = (int) v.getTag();
        if (onRoomItemClickListener != null) {
            onRoomItemClickListener.onRoomItemClickListener(position);
        }
    }

    private OnRoomItemClickListener onRoomItemClickListener;

    public interface OnRoomItemClickListener {
        void onRoomItemClickListener(int postion);
    }

    public void setOnRoomItemClickListener(OnRoomItemClickListener onKeyItemClickListener) {
        this.onRoomItemClickListener = onKeyItemClickListener;
    }

    /**
     * Caches the row's views so that binding doesn't search the layout each time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView doorName, tvDoorState, tvFaceCheckState;
        private LinearLayout llOpenDoor;

        public ViewHolder(View view) {
            super(view);
            doorName = view.findViewById(R.id.tv_door_name);
            tvDoorState = view.findViewById(R.id.tv_door_state);
            tvFaceCheckState = view.findViewById(R.id.tv_face_check_state);
            llOpenDoor = view.findViewById(R.id.ll_open_door);
        }
    }
}
