/*
 * Runs a password reset for the user whose mobile number arrives in the "mobileno" extra. A
 * one-time code from WebClientService.generateRandom(6) is made once when the views are set up. It
 * is sent by an SMS HTTP GET on a background thread and later compared on the device with what the
 * user types. Only after isValid passes every check does onSubmitClick post the new password and
 * mobile number through ApiInterface.resetPassword; on success the user is sent to LoginActivity.
 * The shared buttonTimer keeps the resend link disabled for 15 seconds after each send and is
 * cancelled in onDestroy.
 */
package com.veldenex.islamicishtehar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.veldenex.islamicishtehar.R;
import com.veldenex.islamicishtehar.retrofit.model.CommonResponse;
import com.veldenex.islamicishtehar.retrofit.network.ApiClient;
import com.veldenex.islamicishtehar.retrofit.network.ApiInterface;
import com.veldenex.islamicishtehar.sweetalert.SweetAlertDialog;
import com.veldenex.islamicishtehar.utils.ClickGuard;
import com.veldenex.islamicishtehar.webutils.WebClientService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class ForgetPasswordActivity extends AppCompatActivity {

    private EditText et_otp, et_newpassword, et_confirmPassword;
    private Button bt_resetPassword;
    private TextView tv_resend;
    /**
     * mobileNo stays null when the intent has no extras, and then sendOtp sends nothing. otp is
     * set once per activity instance, so a resend delivers the same code again.
     */
    private String mobileNo, otp;
    /**
     * Holds the Timer whose single task re-enables the resend link; it is replaced on every
     * toggleResendText call.
     */
    private Timer buttonTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        initializeViews();

        if (getIntent().getExtras() != null) {
            mobileNo = getIntent().getStringExtra("mobileno");
        }

        // The first code is sent as soon as the screen opens. Without a connection no code can
        // arrive, so confirming the dialog closes the screen.
        if (WebClientService.isInternetOn(ForgetPasswordActivity.this)) {
            sendOtp();
        } else {
            new SweetAlertDialog(ForgetPasswordActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Internet Connection")
                    .setContentText("Please check your internet connection")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            ForgetPasswordActivity.this.finish();
                        }
                    })
                    .show();
        }


        tv_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (WebClientService.isInternetOn(ForgetPasswordActivity.this)) {
                    // Resending reuses the existing otp value, and toggleResendText restarts the
                    // 15 second lockout.
                    sendOtp();
                    toggleResendText();
                } else {
                    new SweetAlertDialog(ForgetPasswordActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Internet Connection")
                            .setContentText("Please check your internet connection")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    ForgetPasswordActivity.this.finish();
                                }
                            })
                            .show();
                }
            }
        });

        bt_resetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Input is validated before connectivity is checked, so input errors show even
                // offline. The offline dialog here has no confirm listener, so the screen stays
                // open for a retry.
                if (isValid()) {
                    if (WebClientService.isInternetOn(ForgetPasswordActivity.this)) {
                        onSubmitClick();
                    } else {
                        new SweetAlertDialog(ForgetPasswordActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Internet Connection")
                                .setContentText("Please check your internet connection")
                                .show();
                    }
                }
            }
        });

        ClickGuard.guard(bt_resetPassword);
    }

    private void initializeViews() {
        et_otp = findViewById(R.id.et_otp);
        et_newpassword = findViewById(R.id.et_newpassword);
        et_confirmPassword = findViewById(R.id.et_confirmPassword);
        tv_resend = findViewById(R.id.tv_resend);
        bt_resetPassword = findViewById(R.id.bt_resetPassword);
        // The code is generated here, before onCreate calls sendOtp, so it is already set when the
        // SMS thread reads it.
        otp = WebClientService.generateRandom(6);

        // Locks the resend link for the first 15 seconds, which covers the send started in
        // onCreate.
        toggleResendText();
    }

    // Disables the resend link for 15 seconds
    private void toggleResendText() {
        tv_resend.setEnabled(false);
        tv_resend.setTextColor(getResources().getColor(R.color.colorGrey));
        // Cancelling the old Timer drops its pending task, so only the newest 15 second countdown
        // can re-enable the link.
        if (buttonTimer != null) {
            buttonTimer.cancel();
        }
        buttonTimer = new Timer();
        buttonTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // TimerTask.run executes on the Timer's own thread, and Android views may only be
                // changed on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_resend.setEnabled(true);
                        tv_resend.setTextColor(getResources().getColor(R.color.colorPrimary));
                    }
                });
            }
        }, 15000);
    }

    private void sendOtp() {
        // If the number is empty by WebClientService.isNull, no request is made and the user gets
        // no feedback.
        if (!WebClientService.isNull(mobileNo)) {

            // Network I/O must run off the main thread; Android throws
            // NetworkOnMainThreadException for it there.
            new Thread(new Runnable() {
                public void run() {
                    try {

                        final String mobileNo = ForgetPasswordActivity.this.mobileNo;
                        final String message = otp + " is the One-Time Password(OTP) to activate Islamic Ishtehar App. This OTP is usable only once";

                        // The one-argument URLEncoder.encode uses the platform default charset and
                        // turns spaces into '+', so the message is safe to put in a query string.
                        String sendingMessage = URLEncoder.encode(message);
                        String smsURL = "http://sms.webtechsolution.co/vendorsms/pushsms.aspx";
                        smsURL = smsURL + "?";
                        smsURL = smsURL + "user=" + "" + "YOUR_SMS_USER" + "&password=" + "YOUR_SMS_PASSWORD" + "&sid=" + "ISLAMI" + "&fl=0&gwid=2";
                        // The recipient and message go last, giving a query ending like
                        // "&msisdn=<encoded number>&msg=<encoded text>".
                        smsURL += "&msisdn=" + URLEncoder.encode(mobileNo) + "&msg=" + sendingMessage;
                        try {
                            // Send data
                            URL url = new URL(smsURL);
                            URLConnection conn = url.openConnection();
                            // Response lines are only logged. The reply is never checked for
                            // success, and failures are only printed, so the user sees no
                            // difference between a sent and an unsent SMS.
                            conn.connect();
                            // Get the response
                            try (BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                                String line;
                                while ((line = rd.readLine()) != null) {
                                    Log.d("RESPONSE", "" + line);
                                }
                            }
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }
    }

    /**
     * Checks run in a fixed order, and the first failure shows its dialog and returns false. For
     * example, an OTP of "12345" passes the empty check and stops at the length check.
     */
    private boolean isValid() {
        if (WebClientService.isNull(et_otp.getText().toString())) {
            new SweetAlertDialog(ForgetPasswordActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleOtp))
                    .setContentText(getString(R.string.contentOtp))
                    .show();
            return false;
        }
        // Only shorter input is rejected here. "1234567" passes this check and fails the equality
        // check below.
        if (et_otp.getText().toString().length() < 6) {
            new SweetAlertDialog(ForgetPasswordActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleOtp))
                    .setContentText(getString(R.string.contentOtpLength))
                    .show();
            return false;
        }
        // The entered code is compared against the locally held otp; the server is not asked to
        // verify it.
        if (!otp.equals(et_otp.getText().toString())) {
            new SweetAlertDialog(ForgetPasswordActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleOtp))
                    .setContentText(getString(R.string.contentOtpCorrect))
                    .show();
            return false;
        }
        if (WebClientService.isNull(et_newpassword.getText().toString())) {
            new SweetAlertDialog(ForgetPasswordActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titlePassword))
                    .setContentText(getString(R.string.contentPassword))
                    .show();
            return false;
        }
        if (et_newpassword.getText().toString().length() < 6){
            new SweetAlertDialog(ForgetPasswordActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titlePassword))
                    .setContentText(getString(R.string.contentValidPassword))
                    .show();
            return false;
        }
        if (WebClientService.isNull(et_confirmPassword.getText().toString())){
            new SweetAlertDialog(ForgetPasswordActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titlePassword))
                    .setContentText(getString(R.string.contentConfPassword))
                    .show();
            return false;
        }
        // Because this check forces equality, it does not matter that onSubmitClick sends the
        // confirm field as the new password.
        if (!et_newpassword.getText().toString().equals(et_confirmPassword.getText().toString())){
            new SweetAlertDialog(ForgetPasswordActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titlePassword))
                    .setContentText(getString(R.string.contentPassEqConfPass))
                    .show();
            return false;
        }
        return true;
    }

    private void onSubmitClick() {
        ApiInterface apiService = ApiClient.getInstance(ForgetPasswordActivity.this).getClient().create(ApiInterface.class);
        Call<CommonResponse> call;
        try {
            // The progress dialog is shown before the call. The response path, the failure path
            // and a synchronous exception each dismiss it.
            WebClientService.showProgressDialog(ForgetPasswordActivity.this, "Please wait..");
            Map<String, String> params = new HashMap<>();
            // Equal to et_newpassword's text, as guaranteed by isValid.
            params.put("newPassword", et_confirmPassword.getText().toString());
            params.put("mobile", mobileNo);
            params.put("userId", "");

            call = apiService.resetPassword(params);

            call.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                    WebClientService.dismissProgressDialog();
                    // isSuccessful is true only for HTTP 2xx codes. The body's error flag then
                    // chooses between the success dialog and the server's message.
                    if (response.isSuccessful()) {
                        if (!response.body().getError()) {
                            new SweetAlertDialog(ForgetPasswordActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                    .setTitleText(getString(R.string.titleForgetPassword))
                                    .setContentText(getString(R.string.contentResetSuccess))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismissWithAnimation();
                                            final Intent intent = new Intent(ForgetPasswordActivity.this, LoginActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            // setFlags replaces the flags added before it, so the
                                            // intent ends with NEW_TASK, NO_HISTORY and
                                            // CLEAR_TASK. CLEAR_TASK with NEW_TASK empties the
                                            // task, so back cannot return to this screen.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                        }
                                    })
                                    .show();
                        } else if (response.body().getError()) {
                            new SweetAlertDialog(ForgetPasswordActivity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(getString(R.string.titleForgetPassword))
                                    .setContentText(response.body().getMessage())
                                    .show();
                        }
                    } else {
                        // Non-2xx responses go through onFailure, so they dismiss the progress
                        // dialog and show the same generic error as network failures.
                        onFailure(call, new HttpException(response));
                    }
                }

                @Override
                public void onFailure(Call<CommonResponse> call, Throwable t) {
                    WebClientService.dismissProgressDialog();
                    new SweetAlertDialog(ForgetPasswordActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.titleError))
                            .setContentText(getString(R.string.contentSomeError))
                            .show();
                }
            });
        } catch (Exception e) {
            WebClientService.dismissProgressDialog();
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home/up item closes this screen; super still receives the event.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any pending re-enable task so it does not touch views after destruction.
        // buttonTimer is non-null here because initializeViews always creates one.
        buttonTimer.cancel();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
