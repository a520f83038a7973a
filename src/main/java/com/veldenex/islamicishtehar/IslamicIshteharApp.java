package com.veldenex.islamicishtehar;

import android.app.Application;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import net.time4j.android.ApplicationStarter;

public class IslamicIshteharApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Time4J's calendar data (the Hijri date on Home), loaded in the background
        ApplicationStarter.initialize(this, false);

        // Firebase from the string settings: no google-services plugin or init provider sets it up
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this, new FirebaseOptions.Builder()
                    .setApplicationId(getString(R.string.google_app_id))
                    .setApiKey(getString(R.string.google_api_key))
                    .setGcmSenderId(getString(R.string.gcm_defaultSenderId))
                    .setProjectId(getString(R.string.project_id))
                    .build());
        }
    }
}
