/*
 * Shows lock unlock records in a RecyclerView, followed by one extra footer row whose spinner or
 * end text is driven by the flag field. getItemCount adds one to the list size, and
 * getItemViewType marks the position equal to the size as the footer, so onBindViewHolder either
 * toggles the footer views or fills a record row. Record rows show the time part of the unlock
 * timestamp, an HTML line of remark, phone number and access mode, and an icon chosen from the
 * access mode. generateTag then compares each record's date part with its neighbours and stores
 * group start and end flags as a SectionBean on the row's tag.
 */
package com.landera.smartlife.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.landera.smartlife.R;
import com.landera.smartlife.bean.LockLogs;

import java.util.List;

/**
 * 智能锁日志Adapter
 */
public class ShowLockLogsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Grouping compares only adjacent entries, so records of one day form a single group only when
     * they sit next to each other in this list.
     */
    private List<LockLogs.OpenDoorInfo> lockLogs;
    //默认代表的是页脚显示的内容，1代表正在加载更多，2代表已经没有更多可加载的数据了
    private int flag = 0;

    public ShowLockLogsAdapter(List<LockLogs.OpenDoorInfo> lockLogs) {
        this.lockLogs = lockLogs;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // View types are layout resource ids, and the footer type appears only at position
        // lockLogs.size().
        if (viewType == R.layout.no_more_data) {        //底部页脚布局
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.no_more_data, parent, false);
            holder = new ViewHolderFooter(inflate);
        } else {                                        //智能锁日志item
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.locklogs_item, parent, false);
            holder = new ViewHolderView(inflate);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        //这个位置是加载更多布局显示的位置
        if (position == lockLogs.size()) {
            // A flag value outside 0 to 2 leaves the footer views as they were last set.
            if (flag == 1) {            //加载更多显示动画
                ViewHolderFooter viewHolderAddMore = (ViewHolderFooter) holder;
                viewHolderAddMore.progressBar.setVisibility(View.VISIBLE);
                viewHolderAddMore.tvNoMoreData.setVisibility(View.GONE);
            } else if (flag == 2) {     //加载完后显示加载完所有
                ViewHolderFooter viewHolderAddMore = (ViewHolderFooter) holder;
                viewHolderAddMore.progressBar.setVisibility(View.GONE);
                viewHolderAddMore.tvNoMoreData.setVisibility(View.VISIBLE);
            } else if (flag == 0) {
                ViewHolderFooter viewHolderAddMore = (ViewHolderFooter) holder;
                viewHolderAddMore.progressBar.setVisibility(View.GONE);
                viewHolderAddMore.tvNoMoreData.setVisibility(View.GONE);
            }
        } else {            //正常显示内容
            // A null list gives a count of 0, so this branch never runs with lockLogs null.
            LockLogs.OpenDoorInfo openDoorInfo = lockLogs.get(position);
            ViewHolderView viewHolder = (ViewHolderView) holder;
            // The timestamp must contain a space; the second space-separated part is shown as the
            // time, and a value without a space throws ArrayIndexOutOfBoundsException.
            viewHolder.tvTime.setText(openDoorInfo.getUnlock_time().split(" ")[1]);
            String format = "<font color='#ffa700'>" + openDoorInfo.getKey_remark() + "</font>" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; "+ openDoorInfo.getPhone_num() + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; " + openDoorInfo.getAccess_model();
            // Html.fromHtml renders the coloured remark and turns each &nbsp; entity into a
            // non-breaking space that keeps the three fields apart.
            viewHolder.tvOpenDoorInfo.setText(Html.fromHtml(format));
            // This local flag shadows the footer state field and holds the access mode text.
            String flag = openDoorInfo.getAccess_model();
            int icon_code = -1;
            // Switching on a null String throws NullPointerException. An unknown mode leaves
            // icon_code at -1, so the row shows no icon.
            switch (flag) {  //根据开锁方式显示不同的图标
                case "蓝牙开锁": // 蓝牙开锁
                    icon_code = 1;
                    break;
                case "远程开门": // 远程开锁
                    icon_code = 3;
                    break;
                case "NB开锁": // NB开锁
                    icon_code = 4;
                    break;
                case "数字键盘开锁": // 密码开锁
                    icon_code = 0;
                    break;
                case "NFC开锁":     //刷卡
                    icon_code = 2;
                    break;
            }
            // Codes 3 and 4 show the same remote icon; the default clears the drawable so a
            // recycled row does not keep the previous record's icon.
            switch (icon_code) {        //图标显示
                case 0:
                    viewHolder.imgOpenDoorFlag.setImageResource(R.mipmap.shuzimima);
                    break;
                case 1:
                    viewHolder.imgOpenDoorFlag.setImageResource(R.mipmap.shoujihao);
                    break;
                case 2:
                    viewHolder.imgOpenDoorFlag.setImageResource(R.mipmap.menka);
                    break;
                case 3:
                    viewHolder.imgOpenDoorFlag.setImageResource(R.mipmap.remote_icon);
                    break;
                case 4:
                    viewHolder.imgOpenDoorFlag.setImageResource(R.mipmap.remote_icon);
                    break;
                default:
                    viewHolder.imgOpenDoorFlag.setImageDrawable(null);
            }
            /**
             * 生成tag,item和item上方的组布局
             */
            generateTag(viewHolder, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The position one past the last record is the footer, matching the extra row counted in
        // getItemCount.
        if (position == lockLogs.size()) {
            return R.layout.no_more_data;
        } else {
            return R.layout.locklogs_item;
        }
    }

    @Override
    public int getItemCount() {
        //这里多+1， 代表着我们最后一项要显示页脚加载更多
        return lockLogs == null ? 0 : lockLogs.size() + 1;
    }

    /**
     * 刷新数据源
     *
     * @param lockLogs
     */
    public void setLockLogs(List<LockLogs.OpenDoorInfo> lockLogs) {
        // Replaces the list and refreshes every row, including the footer.
        this.lockLogs = lockLogs;
        notifyDataSetChanged();
    }

    public void setFlag(int flag) {
        // Calls no notify method, so the footer shows the new state only when it is next bound,
        // for example after setLockLogs.
        this.flag = flag;
    }


    @Override
    public long getItemId(int position) {
        // Ids equal adapter positions, so a row's id changes whenever rows shift.
        return position;
    }

    public class ViewHolderView extends RecyclerView.ViewHolder {

        private TextView tvOpenDoorInfo;
        private TextView tvTime;
        private ImageView imgOpenDoorFlag;

        public ViewHolderView(View itemView) {
            super(itemView);
            tvOpenDoorInfo = itemView.findViewById(R.id.tv_open_door_info);
            tvTime = itemView.findViewById(R.id.tv_time);
            imgOpenDoorFlag = itemView.findViewById(R.id.img_open_door_flag);
        }
    }

    public class ViewHolderFooter extends RecyclerView.ViewHolder {

        private ProgressBar progressBar;
        private TextView tvNoMoreData;

        public ViewHolderFooter(View itemView) {
            super(itemView);
            tvNoMoreData = itemView.findViewById(R.id.tv_no_more_data);
            progressBar = itemView.findViewById(R.id.progress);
        }
    }

    /**
     * Example with record days A, A, B: position 0 starts a group and does not end it; position 1
     * does not start one and ends it because B differs; position 2 is last, so it starts a group
     * because A differs and also ends it.
     */
    private void generateTag(ViewHolderView viewHolder, int position) {
        SectionBean sectionBean;
        // The SectionBean is reused from the recycled view. Every branch below assigns
        // isGroupStart and isGroupEnd.
        if (viewHolder.itemView.getTag() == null) {
            sectionBean = new SectionBean();
        } else {
            sectionBean = (SectionBean) viewHolder.itemView.getTag();
        }

        //每日智能锁信息分割布局  这里用getTag和setTag,每次条目展示都要判断
        if (position == 0) {        //第一个分割布局要特殊处理
            sectionBean.isGroupStart = true;

            // With a single log, position 0 is also the last position, which closes its group.
            if (lockLogs.size() > 1) {//如果不止一条，判断是不是不同日，如果不同日，那么需要显示底线，如果同日，不需要显示底线
                sectionBean.isGroupEnd = !lockLogs.get(position).getUnlock_time().split(" ")[0]
                        .equals(lockLogs.get(position + 1).getUnlock_time().split(" ")[0]);
            } else {
                sectionBean.isGroupEnd = true;
            }
        } else if (position == lockLogs.size() - 1) {//如果到了最后一个item
            /**
             * 如果最后一个item跟它前一个item是同日，那么它不需要显示日期，如果不同日，则和上面显示规则相同
             */
            sectionBean.isGroupStart = !lockLogs.get(position).getUnlock_time().split(" ")[0]
                    .equals(lockLogs.get(position - 1).getUnlock_time().split(" ")[0]);
            sectionBean.isGroupEnd = true;
        } else {
            //和自己的前一个item对比，如果是同日，就不显示，其他显示
            sectionBean.isGroupStart = !lockLogs.get(position).getUnlock_time().split(" ")[0]
                    .equals(lockLogs.get(position - 1).getUnlock_time().split(" ")[0]);
            // Middle rows compare with both neighbours, so a row alone on its day gets both flags
            // true.
            sectionBean.isGroupEnd = !lockLogs.get(position).getUnlock_time().split(" ")[0]
                    .equals(lockLogs.get(position + 1).getUnlock_time().split(" ")[0]);
        }
        //绑定到ViewHolder中的ItemView的Tag中
        viewHolder.itemView.setTag(sectionBean);
    }

    /**
     * 该类对象封装是分割item开始占用一个整个line或者item结束做一个底线
     */
    public static class SectionBean {
        /**
         * True for the first record and for any record whose day differs from the one before it.
         */
        public boolean isGroupStart;
        /**
         * True for the last record and for any record whose day differs from the one after it.
         */
        public boolean isGroupEnd;
    }
}
