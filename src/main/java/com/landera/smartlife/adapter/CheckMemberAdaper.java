/*
 * Shows visitor members with a checkbox and a delete control on each row, and keeps deleteIdList
 * in step with the checked rows. Each bean's clicked flag decides its row's check state. A
 * checkbox click toggles that flag and then adds or removes the bean's user id in deleteIdList,
 * and setResBeanList rebuilds the list from the flags when new data arrives. A delete click
 * reports the row's user id to a separate listener, and deleteItemDeleteList lets the caller drop
 * that id from the checked set afterwards.
 */
package com.landera.smartlife.adapter;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.landera.smartlife.R;
import com.landera.smartlife.bean.MemberBean;

import java.util.ArrayList;
import java.util.List;

public class CheckMemberAdaper extends RecyclerView.Adapter<CheckMemberAdaper.MemberViewHolder> implements View.OnClickListener {

    private List<MemberBean.ResBean> resBeanList;
    private Context context;
    private OnItemClickListener mListener;
    private static final String TAG = "CheckMemberAdaper";
    private OnDeleteItemClickListener onDeleteItemClickListener;
    /**
     * User ids of the checked rows, kept without duplicates in the order they were checked;
     * getDeleteIdList hands out this same list object.
     */
    private List<Integer> deleteIdList;

    public CheckMemberAdaper(List<MemberBean.ResBean> resBeanList, Context context) {
        this.resBeanList = resBeanList;
        this.context = context;
        deleteIdList = new ArrayList<>();
    }

    @NonNull
    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public MemberViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemLayout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_member, viewGroup, false);
        return new MemberViewHolder(itemLayout);
    }

    @Override
    public void onBindViewHolder(@NonNull MemberViewHolder memberViewHolder, int position) {
        MemberBean.ResBean resBean = resBeanList.get(position);
        memberViewHolder.tvDelete.setOnClickListener(this);
        // The delete control's tag is the row position and the checkbox's tag is the bean. onClick
        // tells the two apart by view type, so each tag must keep the type set here.
        memberViewHolder.tvDelete.setTag(position);
        memberViewHolder.tvUserName.setText(resBean.getUser_truename());
        memberViewHolder.checkBox.setTag(resBean);
        // The checked state is taken from the bean on every bind, so recycled rows show the
        // correct state.
        memberViewHolder.checkBox.setChecked(resBean.isClicked());
        memberViewHolder.checkBox.setOnClickListener(this);
        String status = "";
        // Status codes 0 to 3 map to disabled, normal, rejected and awaiting review. Any other
        // code leaves the label with an empty status.
        switch (resBean.getUser_status()) {
            case 0:
                status = "已禁用";
                break;
            case 1:
                status = "正常";
                break;
            case 2:
                status = "审核未通过";
                break;
            case 3:
                status = "未审核";
                break;
        }
        memberViewHolder.tvUserStatus.setText("访客状态: " + status);
        Glide.with(context).load(resBean.getUser_face_img()).error(R.mipmap.error_img).into(memberViewHolder.image);
        // The visit period is shown as the start and end values joined by a hyphen.
        memberViewHolder.tvUserTime.setText("访问期限: " + resBean.getUser_time_start() + "-" + resBean.getUser_time_out());
    }

    @Override
    public int getItemCount() {
        if (resBeanList == null) return 0;
        return resBeanList.size();
    }

    @Override
    public void onClick(View v) {
        if (!(v instanceof CheckBox)) {
            // This position was stored at bind time and indexes resBeanList to read the user id.
            int position = (int) v.getTag();
            if (onDeleteItemClickListener != null) {
                onDeleteItemClickListener.onDeleteItemClick(resBeanList.get(position).getUser_id());
            }
        } else {
            MemberBean.ResBean resBean = (MemberBean.ResBean) v.getTag();
            resBean.setClicked(!resBean.isClicked());
            // Rebinding every row pushes the toggled flag into the checkbox through setChecked in
            // onBindViewHolder.
            notifyDataSetChanged();
            if (resBean.isClicked()) {
                if (!deleteIdList.contains(resBean.getUser_id())) {
                    deleteIdList.add(resBean.getUser_id());
                }
            } else {
                // The code looks up the index and then calls remove(int), which removes by
                // position. Passing the int id straight to remove would choose that same overload
                // and treat the id as a position.
                int index = deleteIdList.indexOf(resBean.getUser_id());
                Log.e(TAG, "onCheckedChanged index " + index);
                if (index != -1) {
                    deleteIdList.remove(index);
                }
            }

            // The item listener is called only after the list is updated, so it sees the new state
            // through getDeleteIdList.
            if (mListener != null) {
                mListener.onItemClick();
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick();
    }


    public class MemberViewHolder extends RecyclerView.ViewHolder {
        private TextView tvUserTime;
        private TextView tvUserStatus;
        private CheckBox checkBox;
        private ImageView image;
        private TextView tvUserName;
        private TextView tvDelete;

        @RequiresApi(api = Build.VERSION_CODES.N)
        public MemberViewHolder(View itemView) {
            super(itemView);
            tvUserTime = itemView.findViewById(R.id.tv_user_time);
            tvUserStatus = itemView.findViewById(R.id.tv_user_status);
            checkBox = itemView.findViewById(R.id.check);
            image = itemView.findViewById(R.id.image);
            tvUserName = itemView.findViewById(R.id.tv_user_name);
            tvDelete = itemView.findViewById(R.id.tv_delete);

        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public interface OnDeleteItemClickListener {
        void onDeleteItemClick(int user_id);
    }

    public void setOnDeleteItemClickListener(OnDeleteItemClickListener onDeleteItemClickListener) {
        this.onDeleteItemClickListener = onDeleteItemClickListener;
    }

    /**
     * Looks up the index first for the same overload reason as in onClick. The bean's clicked flag
     * is left unchanged here.
     */
    public void deleteItemDeleteList(int user_id) {
        if (deleteIdList.contains(user_id)) {
            deleteIdList.remove(deleteIdList.indexOf(user_id));
        }
    }

    public void setResBeanList(List<MemberBean.ResBean> resBeanList) {
        this.resBeanList = resBeanList;
        // The ids are rebuilt from scratch. For example, beans with ids 5 and 9 that are flagged
        // clicked give [5, 9], in list order.
        deleteIdList.clear();
        for (MemberBean.ResBean resBean : this.resBeanList) {
            if (resBean.isClicked() && !deleteIdList.contains(resBean.getUser_id())) {
                deleteIdList.add(resBean.getUser_id());
            }
        }
        Log.e(TAG, "setResBeanList: deleteIdList: " + deleteIdList);
        notifyDataSetChanged();
    }

    public List<Integer> getDeleteIdList() {
        return deleteIdList;
    }
}
