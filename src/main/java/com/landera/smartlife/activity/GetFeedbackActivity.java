/*
 * Shows a pull-to-refresh list of the user's submitted records, fetched from the server by phone
 * number and by an event type taken from the launching intent. onCreate reads the type, sets the
 * title, builds the RecyclerView over a list field, sets up the XRefreshView and then calls
 * getFeedback once. The no-argument refresh callback calls getFeedback again. getFeedback posts a
 * JSON body off the main thread and, on success, refills that same list on the main thread.
 * Tapping an image in a row opens ImagePreviewActivity with that row's image paths.
 */
package com.landera.smartlife.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.landera.smartlife.R;
import com.landera.smartlife.adapter.FeedbackAdapter;
import com.landera.smartlife.app.MyApplication;
import com.landera.smartlife.bean.FeedbackBean;
import com.landera.smartlife.network.RetrofitApi;
import com.landera.smartlife.network.RetrofitNetwork;
import com.landera.smartlife.utils.NetworkUtil;
import com.landera.smartlife.view.HeaderView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GetFeedbackActivity extends AppCompatActivity implements FeedbackAdapter.OnImageItemClickListener {
    private static final String TAG = "GetFeedbackActivity";
    private TextView tvTitle;
    /**
     * Read from the "event_type" intent extra, defaulting to 0 when absent; it picks the title and
     * is sent unchanged in the request body.
     */
    private int event_type = 0;
    private RecyclerView recyclerView;
    private FeedbackAdapter adapter;
    private List<FeedbackBean.ResBean> resBeanList;
    private XRefreshView xRefreshView;
    /**
     * Set only in onRefresh(boolean) and never cleared in this class, so after the first pull
     * every later non-empty load shows the refresh-complete toast.
     */
    private boolean isFresh = false;
    /**
     * Request code passed to startActivityForResult when opening the image preview.
     */
    private  static  final  int  PREVIEW_IMAGE =100;

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_feedback);
        tvTitle = findViewById(R.id.tv_title);
        event_type = getIntent().getIntExtra("event_type", 0);
        String title;
        // Only 0 gets the first title; any other value, negative ones included, gets the second.
        if (event_type == 0) {
            title = "房屋报修列表";
        } else {
            title = "意见反馈列表";
        }
        tvTitle.setText(title);
        initRecyclerView();
        initXRefreshView();
        // The initial load runs last because getFeedback uses both xRefreshView and the list that
        // the adapter was built with.
        getFeedback();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initXRefreshView() {
        xRefreshView = findViewById(R.id.xRefreshView);
        //设置刷新完成以后，headerview固定的时间
        HeaderView headerView = new HeaderView(this);
        xRefreshView.setPinnedTime(1000);
        xRefreshView.setCustomHeaderView(headerView);
        xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                super.onRefresh(isPullDown);
                // This overload only records that a pull happened; the no-argument onRefresh below
                // is the one that reloads the data.
                isFresh = true;
                Log.e(TAG, "onRefresh: isPullDown:" + isPullDown);
            }

            @Override
            public void onRefresh() {
                super.onRefresh();
                getFeedback();
            }

            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {
                super.onHeaderMove(headerMovePercent, offsetY);
                // Cancels the refresh whenever the header is pulled less than 55% of the way; for
                // example, 0.4 stops it while 0.6 leaves it running.
                if (headerMovePercent < 0.55)
                    xRefreshView.stopRefresh();
            }
        });
    }


    private void initRecyclerView() {
        recyclerView = findViewById(R.id.getFeedbackRecyclerView);
        // The adapter is given this instance, and getFeedback clears and refills it in place
        // rather than assigning a new list to the field.
        resBeanList = new ArrayList<>();
        adapter = new FeedbackAdapter(resBeanList);
        adapter.setOnImageItemClickListener(this);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Only the back image finishes the activity; views with any other id are ignored.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            default:
                return;

        }
    }

    private void getFeedback() {
        // With no connection only a toast is shown, the current list is kept and a pull-down
        // refresh is stopped.
        if (!NetworkUtil.isConnected(MyApplication.getmInstance())) {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
            if (xRefreshView != null)
                xRefreshView.stopRefresh();
            return;
        }
        // The body is {"mobile": stored phone number, "event_type": type}, sent with a UTF-8 JSON
        // media type.
        JSONObject post_json = new JSONObject();
        RetrofitNetwork retrofitNetwork = RetrofitApi.getRetrofitNetwork();
        try {
            post_json.put("mobile", MyApplication.getmInstance().getPublicBean().getPhone_num());
            post_json.put("event_type", event_type);

            String json = post_json.toString();
            Log.e(TAG, "getFeedback post_json: " + json);
            // The request runs on the io scheduler, and results come back on the main thread so
            // the callbacks can touch the adapter and show toasts.
            retrofitNetwork.getFeedback(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<FeedbackBean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure the current list is left as it was, and only a toast and
                            // a log line are produced.
                            Log.e(TAG, "onError e: " + e.getMessage());
                            Toast.makeText(GetFeedbackActivity.this, R.string.get_data_failed, Toast.LENGTH_SHORT).show();

                        }

                        @Override
                        public void onNext(FeedbackBean feedbackBean) {
                            // Any non-zero code leaves the list and adapter untouched; the
                            // response is only logged.
                            if (feedbackBean.getCode() == 0) {
                                resBeanList.clear();
                                resBeanList.addAll(feedbackBean.getRes());
                                adapter.notifyDataSetChanged();
                                // An empty result shows the no-data toast even during a pull
                                // refresh, taking priority over the refresh-complete toast.
                                if (feedbackBean.getRes().size() == 0) {
                                    Toast.makeText(GetFeedbackActivity.this, "当前无数据", Toast.LENGTH_SHORT).show();
                                } else if (isFresh) {
                                    Toast.makeText(GetFeedbackActivity.this, R.string.refresh_complete, Toast.LENGTH_SHORT).show();
                                }
                            }

                            Log.e(TAG, "onNext feedbackBean: " + feedbackBean);
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }finally {
            // Runs after the JSON error too, so a pull-down refresh never stays spinning. It also
            // runs right after the async request is subscribed, not when the response arrives.
            if (xRefreshView != null)
                xRefreshView.stopRefresh();
        }
    }

    @Override
    public void onImageItemClickListener(int imagePosition, int ImageItemPosition) {
        // imagePosition indexes the row in resBeanList. ImageItemPosition is the image within that
        // row, and it is the value sent under the "imagePosition" extra.
        Log.i(TAG, "onImageItemClickListener itemPosition: " + imagePosition + ",data:" + resBeanList.get(imagePosition));
        Intent intent = new Intent(GetFeedbackActivity.this, ImagePreviewActivity.class);
        intent.putStringArrayListExtra("imagePath", resBeanList.get(imagePosition).getEvent_img());
        intent.putExtra("imagePosition", ImageItemPosition);
        startActivityForResult(intent, PREVIEW_IMAGE);
    }

}
