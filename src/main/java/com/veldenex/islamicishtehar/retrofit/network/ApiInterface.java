/*
 * Declares the Retrofit endpoints the app calls. Each method returns a Call that the caller must
 * execute or enqueue. Most are form-encoded POSTs to script paths resolved against the base URL of
 * the Retrofit instance that builds this interface, with the form fields passed in as a string
 * map. Two endpoints give absolute URLs, which Retrofit uses as-is instead of the base URL: an SMS
 * push endpoint used for OTP delivery, and the YouTube Data API playlist-items listing.
 */
package com.veldenex.islamicishtehar.retrofit.network;

import com.veldenex.islamicishtehar.retrofit.model.City;
import com.veldenex.islamicishtehar.retrofit.model.CommonResponse;
import com.veldenex.islamicishtehar.retrofit.model.Event;
import com.veldenex.islamicishtehar.retrofit.model.Feeds;
import com.veldenex.islamicishtehar.retrofit.model.LoginResult;
import com.veldenex.islamicishtehar.retrofit.model.State;
import com.veldenex.islamicishtehar.retrofit.model.YoutubeApi;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiInterface {

    @POST("state.php")
    Call<State> getState();

    @FormUrlEncoded
    @POST("cityasperstate.php")
    Call<City> getCity(@FieldMap Map<String,String> map);

    @FormUrlEncoded
    @POST("checkuser.php")
    Call<CommonResponse> checkUser(@FieldMap Map<String,String> map);

    @FormUrlEncoded
    @POST("loginuser.php")
    Call<LoginResult> loginUser(@FieldMap Map<String,String> map);

    @FormUrlEncoded
    @POST("Register.php")
    Call<CommonResponse> registerUser(@FieldMap Map<String,String> map);

    /**
     * The response type is a plain String, so the Retrofit instance needs a converter that can
     * turn the raw body into a String.
     */
    @FormUrlEncoded
    @POST("http://sms.webtechsolution.co/vendorsms/pushsms.aspx")
    Call<String> sendOTP(@FieldMap Map<String,String> map);

    @FormUrlEncoded
    @POST("resetPassword.php")
    Call<CommonResponse> resetPassword(@FieldMap Map<String,String> map);

    @FormUrlEncoded
    @POST("getFeedsPage.php")
    Call<Feeds> getFeeds(@FieldMap Map<String,String> map);

    @FormUrlEncoded
    @POST("addFeeds.php")
    Call<CommonResponse> addFeed(@FieldMap Map<String,String> map);

    @FormUrlEncoded
    @POST("getEventsPage.php")
    Call<Event> getEvents(@FieldMap Map<String,String> map);

    @FormUrlEncoded
    @POST("blockUser.php")
    Call<CommonResponse> blockUser(@FieldMap Map<String,String> map);

    @FormUrlEncoded
    @POST("addProgram.php")
    Call<CommonResponse> addProgram(@FieldMap Map<String,String> map);

    @FormUrlEncoded
    @POST("getUnapprovedEvents.php")
    Call<Event> getUnapprovedEvents(@FieldMap Map<String,String> map);

    @FormUrlEncoded
    @POST("approveNotApprove.php")
    Call<CommonResponse> approveNotApprove(@FieldMap Map<String,String> map);

    @FormUrlEncoded
    @POST("submitOrderOfEvents.php")
    Call<CommonResponse> submitOrderOfEvents(@FieldMap Map<String,String> map);

    /**
     * A GET with only query parameters: the four arguments become part, maxResults, playlistId and
     * key. Retrofit leaves out any query parameter whose argument is null.
     */
    @GET("https://www.googleapis.com/youtube/v3/playlistItems")
    Call<YoutubeApi> getYoutubeThumbnail(@Query("part") String type, @Query("maxResults") Integer maxResult, @Query("playlistId") String playListId, @Query("key") String apiKey);

}
