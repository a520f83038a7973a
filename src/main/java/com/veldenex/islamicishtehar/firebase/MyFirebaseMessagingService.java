/*
 * Receives Firebase Cloud Messaging events and turns incoming messages into local notifications
 * through MyNotificationManager. New registration tokens are saved through SharedPrefManager. A
 * message is shown only while SharedPrefManager's isRemember flag is true. A message with a data
 * payload is parsed from a JSON string held under its "data" key, while a message without one uses
 * its notification title and body. Both paths build the notification with an Intent for
 * SplashActivity.
 */
package com.veldenex.islamicishtehar.firebase;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.veldenex.islamicishtehar.activity.SplashActivity;
import com.veldenex.islamicishtehar.sharedprefrence.SharedPrefManager;
import com.veldenex.islamicishtehar.utils.MyNotificationManager;
import com.veldenex.islamicishtehar.webutils.WebClientService;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when Firebase issues a new registration token; the token is logged and saved through
     * SharedPrefManager, and this class does not send it anywhere.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "new token: " + token);
        storeToken(token);
    }

    /**
     * Messages are dropped unless isRemember is true, and every exception, including converting
     * the data map to JSON, is caught and printed so one bad message cannot end the service.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        System.out.println("MyFirebaseMessagingService.onMessageReceived");
        try {
            Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());

            JSONObject json = new JSONObject(remoteMessage.getData());
            boolean isOnline = SharedPrefManager.getInstance(MyFirebaseMessagingService.this).isRemember();
            if(isOnline) {
                // A non-empty data map takes the data path even if the message also has a
                // notification block; only data-free messages use the notification title and body.
                if (!remoteMessage.getData().isEmpty()) {
                    sendDataNotification(json);
                }else{
                    sendOtherNotification(remoteMessage.getNotification().getTitle(),remoteMessage.getNotification().getBody());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Saves the FCM token locally.
     *
     * @param token The new token.
     */
    private void storeToken(String token) {

        SharedPrefManager.getInstance(getApplicationContext()).saveDeviceToken(token);
    }

    /**
     * Expects the data map to hold a "data" key whose value is itself a JSON object string, such
     * as {"data":"{\"title\":\"Eid\",\"message\":\"Prayer at 8\"}"}. optString gives an empty
     * string for a missing title or message, while a missing "data" key throws and is only logged.
     */
    private void sendDataNotification(JSONObject json) {
        Log.e(TAG, "sendDataNotification JSON " + json.toString());
        try {
            JSONObject data = new JSONObject(json.getString("data"));
            String title = data.optString("title");
            String message = data.optString("message");
            String imageUrl = "";
            MyNotificationManager notificationManager = new MyNotificationManager(getApplicationContext());
            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
           if (WebClientService.isNull(imageUrl)) {
                notificationManager.showSmallNotification(title, message, intent);
            } else {
                notificationManager.showBigNotification(title, message, imageUrl, intent);
            }
        } catch (Exception e) {
            Log.e(TAG, "sendDataNotification Exception: " + e.getMessage());
        }
    }
    /**
     * Used for messages whose data map is empty, with the title and body taken from the message's
     * notification block.
     */
    private void sendOtherNotification(String title, String body) {
        Log.e(TAG, "sendOtherNotification");
        try {
            String imageUrl = null;
            MyNotificationManager notificationManager = new MyNotificationManager(getApplicationContext());
            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
            if (WebClientService.isNull(imageUrl)) {
                notificationManager.showSmallNotification(title, body, intent);
            } else {
                notificationManager.showBigNotification(title, body, imageUrl, intent);
            }
        } catch (Exception e) {
            Log.e(TAG, "sendOtherNotification Exception: " + e.getMessage());
        }
    }
}
