package com.veldenex.islamicishtehar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.veldenex.islamicishtehar.R;

/*
 * Launcher (also opened by notifications): shows the app's icon and name for a moment, then Home.
 * Home chooses the guest, user or admin menu itself.
 * */
public class SplashActivity extends AppCompatActivity {

    private static final long SPLASH_DELAY_MILLIS = 1500;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable openHome = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(SplashActivity.this, HomeActivity.class));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        handler.postDelayed(openHome, SPLASH_DELAY_MILLIS);
    }

    @Override
    protected void onDestroy() {
        // left before the delay ended (back pressed): Home is not opened
        handler.removeCallbacks(openHome);
        super.onDestroy();
    }
}
