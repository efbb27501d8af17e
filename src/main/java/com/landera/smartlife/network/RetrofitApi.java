/*
 * Builds the RetrofitNetwork proxy once and then reuses it. Gson turns replies into the bean
 * types, and the RxJava adapter returns each call as an Observable.
 */
package com.landera.smartlife.network;

import com.landera.smartlife.R;
import com.landera.smartlife.app.MyApplication;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Gives the one RetrofitNetwork, bound to the server address of the setting R.string.server_url.
 */
public class RetrofitApi {

    private static RetrofitNetwork retrofitNetwork;

    /**
     * synchronized so that two first callers cannot build two proxies. server_url is read only at
     * that point, and Retrofit rejects a base URL that does not end in a slash.
     */
    public static synchronized RetrofitNetwork getRetrofitNetwork() {
        if (retrofitNetwork == null) {
            retrofitNetwork = new Retrofit.Builder()
                    .baseUrl(MyApplication.getmInstance().getString(R.string.server_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(RetrofitNetwork.class);
        }
        return retrofitNetwork;
    }
}
