/*
 * Lists the accounts a user can switch between, with an optional administrator row placed first.
 * getItemCount and onBindViewHolder apply the same admin test: admin present, nonzero admin id and
 * non-null area name. When that test passes, row 0 is the admin and the account rows shift down by
 * one. Each row stores "id,role" as its view tag, and onClick splits that tag and passes both
 * parts to the registered listener. The tick mark shows on the row whose id, as a string, equals
 * the user id in the application's public bean.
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
import com.landera.smartlife.app.MyApplication;
import com.landera.smartlife.bean.AccountBean;

public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.ViewHolder> implements View.OnClickListener {
    private AccountBean accountsBean;
    private OnAccountItemClickListener onAccountItemClickListener;

    public void setOnAccountItemClickListener(OnAccountItemClickListener onAccountItemClickListener) {
        this.onAccountItemClickListener = onAccountItemClickListener;
    }

    public AccountAdapter(AccountBean accountsBean) {
        this.accountsBean = accountsBean;
    }

    @NonNull
    @Override
    public AccountAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemLayout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.account_item_list, viewGroup, false);
        return new AccountAdapter.ViewHolder(itemLayout);
    }

    @Override
    public void onBindViewHolder(@NonNull AccountAdapter.ViewHolder viewHolder, int position) {
        //添加管理员
        if (accountsBean.getAdmin() != null && accountsBean.getAdmin().getAdmins_id() != 0 && accountsBean.getAdmin().getArea_name() != null) {
            // With the admin row present, position 0 is the admin and position p reads accounts
            // entry p-1. For example, with three accounts the count is 4, and position 2 reads
            // entry 1.
            if (position == 0) {
                viewHolder.itemView.setOnClickListener(this);
                //设置tag
                viewHolder.itemView.setTag("" + accountsBean.getAdmin().getAdmins_id() + "," + accountsBean.getAdmin().getUser_role());
                viewHolder.building_name.setText("管理员");
                viewHolder.imgAccountSelected.setVisibility(("" + accountsBean.getAdmin().getAdmins_id()).equals(MyApplication.getmInstance().getPublicBean().getUser_id()) ? View.VISIBLE : View.GONE);
                viewHolder.community_name.setText(accountsBean.getAdmin().getArea_name());
                viewHolder.imgAddress.setImageResource(R.mipmap.admin);
            } else {
                AccountBean.AccountsBean accountsBean1 = accountsBean.getAccounts().get(position - 1);
                viewHolder.itemView.setOnClickListener(this);
                viewHolder.itemView.setTag("" + accountsBean1.getUser_id() + "," + accountsBean1.getUser_role());
                viewHolder.imgAccountSelected.setVisibility(("" + accountsBean1.getUser_id()).equals(MyApplication.getmInstance().getPublicBean().getUser_id()) ? View.VISIBLE : View.GONE);
                // The row text joins the building name, the floor with its floor suffix and the
                // room with its room suffix; building A, floor 5 and room 502 give "A,5层,502房".
                viewHolder.building_name.setText(accountsBean1.getBuilding_name() + "," + accountsBean1.getUser_floor() + "层," + accountsBean1.getUser_room() + "房");
                viewHolder.community_name.setText(accountsBean1.getCommunity_name());
                viewHolder.imgAddress.setImageResource(R.mipmap.address);
            }
        } else {
            AccountBean.AccountsBean accountsBean1 = accountsBean.getAccounts().get(position);
            viewHolder.itemView.setOnClickListener(this);
            viewHolder.itemView.setTag("" + accountsBean1.getUser_id() + "," + accountsBean1.getUser_role());
            viewHolder.imgAccountSelected.setVisibility(("" + accountsBean1.getUser_id()).equals(MyApplication.getmInstance().getPublicBean().getUser_id()) ? View.VISIBLE : View.GONE);
            viewHolder.building_name.setText(accountsBean1.getBuilding_name() + "," + accountsBean1.getUser_floor() + "层," + accountsBean1.getUser_room() + "房");
            viewHolder.community_name.setText(accountsBean1.getCommunity_name());
            viewHolder.imgAddress.setImageResource(R.mipmap.address);
        }
    }

    @Override
    public int getItemCount() {
        // A null bean yields zero rows, so onBindViewHolder is never reached without data.
        if (accountsBean == null) return 0;
        int count = 0;
        if (accountsBean.getAdmin() != null && accountsBean.getAdmin().getAdmins_id() != 0 && accountsBean.getAdmin().getArea_name() != null) {
            count++;
        }
        if (accountsBean.getAccounts() != null) {
            count += accountsBean.getAccounts().size();
        }
        return count;

    }

    @Override
    public void onClick(View v) {
        if (onAccountItemClickListener != null) {
            String tag = (String) v.getTag();
            // Index 0 of the split is the user id and index 1 is the role, in the order the tags
            // were written.
            onAccountItemClickListener.onAccountItemClickListener(tag.split(",")[0], tag.split(",")[1]);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView community_name;
        private TextView building_name;
        private ImageView imgAccountSelected;
        private ImageView imgAddress;


        public ViewHolder(View itemView) {
            super(itemView);
            community_name = itemView.findViewById(R.id.tv_community_name);
            building_name = itemView.findViewById(R.id.tv_building_name);
            imgAccountSelected = itemView.findViewById(R.id.img_account_selected);
            imgAddress = itemView.findViewById(R.id.img_address);
            // The holder starts with the address icon, and onBindViewHolder sets the icon again on
            // every bind, so a recycled admin row does not keep the admin icon.
            imgAddress.setImageResource(R.mipmap.address);

        }
    }

    /**
     * Replaces the whole data set and redraws every row, because a change in admin presence shifts
     * every position.
     */
    public void setAccountsBean(AccountBean accountsBean) {
        this.accountsBean = accountsBean;
        notifyDataSetChanged();
    }


    public interface OnAccountItemClickListener {
        void onAccountItemClickListener(String user_id, String user_role);

    }
}
