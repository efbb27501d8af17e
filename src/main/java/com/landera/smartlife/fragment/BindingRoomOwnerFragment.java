/*
 * Checks an owner's phone number with the server and hands the owner's buildings to the host.
 * Pressing the button checks connectivity, validates the typed number, disables the button and
 * sends the number as JSON through Retrofit. RxJava runs the request on an IO thread and delivers
 * the result on the main thread. A code-0 response stores the community id and phone in the
 * application-wide bean and calls onSuccess. A non-zero code only shows the server's message, and
 * an error reports failure. onDestroy cancels a pending request.
 */
package com.landera.smartlife.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.landera.smartlife.R;
import com.landera.smartlife.app.MyApplication;
import com.landera.smartlife.bean.RoomOwerInfo;
import com.landera.smartlife.network.RetrofitApi;
import com.landera.smartlife.network.RetrofitNetwork;
import com.landera.smartlife.utils.NetworkUtil;
import com.landera.smartlife.utils.StringUtils;
import com.landera.smartlife.view.MyDialog;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 根据业主账号，获取业主明细权限
 */
public class BindingRoomOwnerFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "BindingRoomOwnerFragmen";
    private Button btnSure;
    private EditText edInputOwerPhone;
    private MyDialog myDialog;
    private TextView tvOwerInfo;
    /**
     * getPhoneNum sets this to the raw typed text, even when that text is invalid. onNext reads it
     * through BindingRoomOwnerFragment.this because the local phoneNum in getRoomOwner hides this
     * field.
     */
    private String phoneNum;
    private OnStateListener onStateListener;
    /**
     * Kept so that onDestroy can unsubscribe a request that is still running.
     */
    private Subscription roomOwnerSubscription;
    public void setOnStateListener(OnStateListener onStateListener) {
        this.onStateListener = onStateListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_binding_room_owner, container, false);
        initView(view);
        // Shown when a request starts and dismissed in both onNext and onError.
        myDialog = MyDialog.newInstance("正在加载中...");
        return view;
    }

    private void initView(View view) {
        edInputOwerPhone = view.findViewById(R.id.ed_input_roomower_phone);
        btnSure = view.findViewById(R.id.btn_sure);
        tvOwerInfo = view.findViewById(R.id.tv_ower_info);
        btnSure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure:
                if (!NetworkUtil.isConnected(MyApplication.getmInstance())){
                    Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Failure is reported before every attempt. Until a code-0 response arrives, the
                // listener's latest signal is onFailed, including when validation stops the
                // request.
                if (onStateListener != null){
                    onStateListener.onFailed();
                }
                getRoomOwner();
                break;
            default:
                break;
        }
    }

    /**
     * Shows a toast and returns "" when the text is empty or fails StringUtils.isPhoneNumber.
     * getRoomOwner treats "" as a signal to stop.
     */
    private String getPhoneNum() {
        phoneNum = edInputOwerPhone.getText().toString();
        if (StringUtils.isEmpty(phoneNum)) {
            Toast.makeText(getActivity(), R.string.empty_phoneNum, Toast.LENGTH_SHORT).show();
            return "";
        }
        if (!StringUtils.isPhoneNumber(phoneNum)) {
            Toast.makeText(getActivity(), R.string.input_right_phoneNum, Toast.LENGTH_SHORT).show();
            return "";
        }
        return phoneNum;
    }

    private void getRoomOwner() {
        if (!NetworkUtil.isConnected(MyApplication.getmInstance())){
            Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        String phoneNum = getPhoneNum();
        if ("".equals(phoneNum)) {
            return;
        }
        // The button stays disabled and grey until onNext or onError restores it, so this button
        // starts only one request at a time.
        btnSure.setClickable(false);
        btnSure.setBackgroundResource(R.color.gray);
        RetrofitNetwork retrofitNetwork = RetrofitApi.getRetrofitNetwork();
        JSONObject j = new JSONObject();
        try {
            // The request body is a JSON object with the single key owner_phone_num, set to the
            // validated number.
            j.put("owner_phone_num", phoneNum);
            String json = j.toString();
            Log.e(TAG, "getRoomOwner: owner_phone_num json: " + json);
            myDialog.show(getFragmentManager(), "");
            // The call runs on an IO thread, while the callbacks, which update views, arrive on
            // the main thread.
            roomOwnerSubscription = retrofitNetwork.getRoomOwner(
                    RequestBody.create(MediaType.parse(
                            "application/json; charset=utf-8"), json))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<RoomOwerInfo>() {

                        @Override
                        public void onCompleted() {
                            // Only logs. The UI is already reset in onNext and onError.
                            Log.e(TAG, "onCompleted: " );
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, "onError: e: " + e.getMessage());
                            myDialog.dismiss();
                            btnSure.setClickable(true);
                            btnSure.setBackgroundResource(R.color.colorPrimary);
                            if (onStateListener != null){
                                onStateListener.onFailed();
                            }
                            tvOwerInfo.setText("验证失败");
                        }
                        @Override
                        public void onNext(RoomOwerInfo roomOwer) {
                            myDialog.dismiss();
                            btnSure.setClickable(true);
                            btnSure.setBackgroundResource(R.color.colorPrimary);
                            Log.e(TAG, "onNext: " + roomOwer);
                            // Any non-zero code shows the server's msg text and does not call the
                            // listener.
                            if (roomOwer.getCode() != 0){
                                tvOwerInfo.setText(roomOwer.getMsg());
                            }else {
                                // With no listener set, a code-0 response stores nothing and shows
                                // no success text. Otherwise the community id and owner phone go
                                // into the shared bean before onSuccess runs, so the listener can
                                // read them.
                                if (onStateListener != null){
                                    //解析数据,传递给主界面Activity
                                    MyApplication.getmInstance().getPublicBean().setCommunity_id(roomOwer.getOwer_info().getCommunity_id());
                                    MyApplication.getmInstance().getPublicBean().setOwner_phone_num(BindingRoomOwnerFragment.this.phoneNum);
                                    onStateListener.onSuccess(roomOwer.getOwer_info().getBuildings());
                                    tvOwerInfo.setText("管理员号码验证成功，点击右上角下一步进行个人信息绑定!");
                                }
                            }
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops callbacks from reaching this fragment's views after it is destroyed.
        // A null value means no request was ever sent.
        if (roomOwnerSubscription != null) {
            roomOwnerSubscription.unsubscribe();
        }
    }

    /**
     * Implemented by the host. onSuccess receives the owner's buildings from a code-0 response.
     * onFailed is called before each attempt and on request errors.
     */
    public interface OnStateListener{
        void onSuccess(List<RoomOwerInfo.OwerInfoBean.BuildingsBean> roomOwer);

        void onFailed();
    }
}
