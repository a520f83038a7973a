package com.veldenex.islamicishtehar.retrofit.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.veldenex.islamicishtehar.R;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiClient {

    private static ApiClient mInstance;
    private final Context mCtx;
    private Retrofit retrofit;

    private ApiClient(Context context) {
        mCtx = context.getApplicationContext();
    }

    public static synchronized ApiClient getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ApiClient(context);
        }
        return mInstance;
    }

    //this method returns the Retrofit client for the app's server (base URL from the base_url setting)
    public synchronized Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(mCtx.getString(R.string.base_url))
                    // callbacks on the main thread (the screens update views from them)
                    .callbackExecutor(new MainThreadExecutor())
                    // Scalars first: Call<String> (SMS gateway) must not go through Gson
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    private static class MainThreadExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable runnable) {
            handler.post(runnable);
        }
    }
}
