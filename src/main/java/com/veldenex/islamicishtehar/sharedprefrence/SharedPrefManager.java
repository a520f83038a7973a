/*
 * Stores the signed-in user's profile, the push token and two flags in one private preferences
 * file, and reads them back for the rest of the app. One instance is made on the first getInstance
 * call, and every accessor opens the same file through the Context held in the static mCtx.
 * createLoginSession writes all profile fields and sets the remember flag. getUserDetails rebuilds
 * those fields into a LoginUserData, and logoutUser clears them, then opens LoginActivity in a new
 * task. Every write uses apply.
 */
package com.veldenex.islamicishtehar.sharedprefrence;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.veldenex.islamicishtehar.activity.LoginActivity;
import com.veldenex.islamicishtehar.retrofit.model.LoginUserData;

public class SharedPrefManager {
    //the constants
    private static final String SHARED_PREF_NAME = "islamicishtehar";
    /**
     * These are keys inside the one preferences file. Renaming a key leaves values already saved
     * under the old name unreadable through this class.
     */
    private static final String TAG_TOKEN = "firebaseToken";
    private static final String KEY_USERID = "userId";
    private static final String KEY_PASS = "password";
    private static final String KEY_NAME = "name";
    private static final String KEY_EMAIL_ADDRESS = "emailAddress";
    private static final String KEY_MOBILE_NO = "mobileNo";
    private static final String KEY_STATE = "state";
    private static final String KEY_CITY = "city";
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_USER_TYPE = "userType";
    private static final String KEY_STATUS = "status";
    private static final String IS_REMEMBER = "IsRemember";
    private static final String IS_FCM_SUBSCRIBED = "IsFcmSubscribed";

    /**
     * Static, so every caller of the single instance reads and writes through this one Context.
     */
    private static Context mCtx;
    private static SharedPrefManager mInstance;

    private SharedPrefManager(Context context) {
        mCtx = context;
    }

    /**
     * mCtx is set only when the instance is first created. Later calls with another Context get
     * the existing instance back and keep the first Context.
     */
    public static synchronized SharedPrefManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SharedPrefManager(context);
            mCtx = context;
        }
        return mInstance;
    }

    //this method will save the device token to shared preferences
    public boolean saveDeviceToken(String token) {

        // apply updates the in-memory values at once and writes to disk in the background. The
        // true result only means the write was queued.
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(TAG_TOKEN, token);
        editor.apply();
        return true;
    }

    //this method will fetch the device token from shared preferences
    public String getDeviceToken() {

        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // Gives an empty string, not null, when no token has been saved yet.
        return sharedPreferences.getString(TAG_TOKEN, "");
    }

    public String getUserId() {

        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // Null before any login, and again after logout removes the key.
        return sharedPreferences.getString(KEY_USERID, null);
    }

    public void createLoginSession(String userId, String name, String password, String emailAddress, String mobileNo, String state, String city, String address, String userType, String status) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The remember flag goes in the same edit as the profile fields, so all of them are
        // applied together.
        editor.putBoolean(IS_REMEMBER, true);
        editor.putString(KEY_USERID, userId);
        editor.putString(KEY_NAME, name);
        editor.putString(KEY_PASS, password);
        editor.putString(KEY_EMAIL_ADDRESS, emailAddress);
        editor.putString(KEY_MOBILE_NO, mobileNo);
        editor.putString(KEY_STATE, state);
        editor.putString(KEY_CITY,city);
        editor.putString(KEY_ADDRESS,address);
        editor.putString(KEY_USER_TYPE,userType);
        editor.putString(KEY_STATUS,status);
        editor.apply();
    }
    /**
     * For SharedPreferences, putString with null removes the key, so afterwards every getter here
     * returns its default, which is null for profile fields.
     */
    private void clearLoginSession() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_REMEMBER, false);
        editor.putString(KEY_USERID, null);
        editor.putString(KEY_NAME, null);
        editor.putString(KEY_PASS, null);
        editor.putString(KEY_EMAIL_ADDRESS, null);
        editor.putString(KEY_MOBILE_NO, null);
        editor.putString(KEY_STATE, null);
        editor.putString(KEY_CITY,null);
        editor.putString(KEY_ADDRESS,null);
        editor.putString(KEY_USER_TYPE,null);
        editor.putString(KEY_STATUS,null);
        editor.apply();
    }
    public boolean isRemember(){
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // False when the flag has never been written, so a fresh install counts as not remembered.
        return sharedPreferences.getBoolean(IS_REMEMBER,false);
    }
    public void setRemember(boolean isRemember){
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_REMEMBER, isRemember);
        editor.apply();
    }
    public boolean isFcmSubscribed(){
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // False by default, so a fresh install or a logged-out user is seen as not subscribed.
        return sharedPreferences.getBoolean(IS_FCM_SUBSCRIBED,false);
    }
    public void setFcmSubscribed(boolean isFcmSubscribed){
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(IS_FCM_SUBSCRIBED, isFcmSubscribed);
        editor.apply();
    }
    /**
     * Changes only the stored password and leaves the rest of the profile as it was.
     */
    public void setPassword(String newPassword){
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_PASS, newPassword);
        editor.apply();
    }

    /**
     * Any field missing from the file comes back as null in the returned object.
     */
    public LoginUserData getUserDetails() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        LoginUserData userData = new LoginUserData();
        userData.setUserId(sharedPreferences.getString(KEY_USERID, null));
        userData.setUserName(sharedPreferences.getString(KEY_NAME, null));
        userData.setPassword(sharedPreferences.getString(KEY_PASS, null));
        userData.setUserEmailId(sharedPreferences.getString(KEY_EMAIL_ADDRESS, null));
        userData.setUserMobile(sharedPreferences.getString(KEY_MOBILE_NO, null));
        userData.setUserState(sharedPreferences.getString(KEY_STATE, null));
        userData.setUserCity(sharedPreferences.getString(KEY_CITY, null));
        userData.setUserAddress(sharedPreferences.getString(KEY_ADDRESS, null));
        userData.setUserType(sharedPreferences.getString(KEY_USER_TYPE, null));
        userData.setUserStatus(sharedPreferences.getString(KEY_STATUS, null));

        return userData;
    }
    public void logoutUser() {
        // The flags and profile are cleared before the login screen starts, so code that runs
        // afterwards finds no stored user.
        setRemember(false);
        setFcmSubscribed(false);
        clearLoginSession();
        // setFlags further down replaces the CLEAR_TOP flag added just before it, so the intent
        // ends up with NEW_TASK, NO_HISTORY and CLEAR_TASK. NEW_TASK is required when a
        // non-Activity Context starts an activity. CLEAR_TASK clears the existing task so that
        // LoginActivity is left alone in it.
        Intent intent = new Intent(mCtx, LoginActivity.class);
        // Closing all the Activities
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Add new Flag to start new Activity

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NO_HISTORY keeps LoginActivity off the back stack once the user moves on from it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mCtx.startActivity(intent);
    }
}
