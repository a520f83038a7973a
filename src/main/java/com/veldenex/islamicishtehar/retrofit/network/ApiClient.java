package com.veldenex.islamicishtehar.retrofit.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.veldenex.islamicishtehar.R;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiClient {

    private static final int TIMEOUT_SECONDS = 60;

    private static Context mCtx;
    private static ApiClient mInstance;

    private Retrofit retrofit;
    private String retrofitBaseUrl;

    private ApiClient(Context context) {
        mCtx = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ApiClient getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ApiClient(context);
        }
        // keep the newest context: the application may have been recreated since
        if (context != null) {
            mCtx = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        return mInstance;
    }

    //this method returns the Retrofit client for the app's server (base URL from the base_url setting)
    public synchronized Retrofit getClient() {
        String baseUrl = mCtx.getString(R.string.base_url);
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        if (retrofit == null || !baseUrl.equals(retrofitBaseUrl)) {
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .build();

            Gson gson = new GsonBuilder()
                    .setLenient()
                    .create();

            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okHttpClient)
                    // callbacks on the main thread (the screens update views from them)
                    .callbackExecutor(new MainThreadExecutor())
                    // Scalars first: Call<String> (SMS gateway) must not go through Gson
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
            retrofitBaseUrl = baseUrl;
        }
        return retrofit;
    }

    private static class MainThreadExecutor implements Executor {
        @Override
        public void execute(Runnable runnable) {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
