/*
 * Fetches the current community's details once when the screen opens and fills in the community
 * name, property company, address and phone. The request carries only the community id from the
 * shared PublicBean. A reply whose code is not 0 shows its msg and leaves the fields untouched.
 * Tapping the phone number opens the dialer with it prefilled, but only after the reply has put a
 * number there.
 */
package com.landera.smartlife.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.landera.smartlife.R;
import com.landera.smartlife.app.MyApplication;
import com.landera.smartlife.bean.CommunityInfoBean;
import com.landera.smartlife.network.RetrofitApi;
import com.landera.smartlife.utils.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 联系物业：本小区物业的名称、地址和电话，点电话拨号
 */
public class ContactWuYeActivity extends AppCompatActivity {

    /**
     * Kept as a field because the reply handler fills it and the click handler reads it back to
     * build the tel: URI.
     */
    private TextView tvContactTel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_wuye);
        tvContactTel = findViewById(R.id.tv_contact_tel);
        getCommunityInfo();
    }

    private void getCommunityInfo() {
        if (!NetworkUtil.isConnected(MyApplication.getmInstance())) {
            // Without a network the request is never sent, so the phone view is never filled by
            // this screen.
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject json = new JSONObject();
        try {
            // Wrapping the id in a Double makes it a JSON number in the body rather than a quoted
            // string.
            json.put("community_id", Double.valueOf(MyApplication.getmInstance().getPublicBean().getCommunity_id()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        RetrofitApi.getRetrofitNetwork().getCommunityInfo(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CommunityInfoBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(ContactWuYeActivity.this, R.string.get_data_failed, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(CommunityInfoBean communityInfoBean) {
                        // Code 0 marks success; any other code shows the server's message and
                        // fills nothing.
                        if (communityInfoBean.getCode() != 0) {
                            Toast.makeText(ContactWuYeActivity.this, communityInfoBean.getMsg(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        CommunityInfoBean.CommunityInfo info = communityInfoBean.getCommunity_info();
                        ((TextView) findViewById(R.id.tv_community_name)).setText("小区: " + info.getCommunity_name());
                        ((TextView) findViewById(R.id.tv_property_manage)).setText("物业: " + info.getProperty_manage());
                        ((TextView) findViewById(R.id.tv_contact_addr)).setText("地址: " + info.getContact_addr());
                        tvContactTel.setText(info.getContact_tel());
                    }
                });
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.tv_contact_tel:
                // Dials only once the view holds some text, so tapping an empty number does
                // nothing.
                if (tvContactTel.length() > 0) {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tvContactTel.getText())));
                }
                break;
        }
    }
}
