/*
 * Confirms a phone number with a code before registering an account. initializeViews creates the
 * code with WebClientService.generateRandom(6) and starts the resend cooldown. onCreate then reads
 * name, email, password, flag and mobile number from the launching intent and, when online, has
 * sendRetroOtp send the code by SMS through ApiInterface.sendOTP. The user types the code, isValid
 * compares it with the value held locally, and onSubmitClick registers the account with the
 * intent's details before opening LoginActivity in a fresh task. The resend link repeats the send
 * and restarts the cooldown, while otpResendCounter counts gateway replies lacking SUCCESS and
 * offers to close the screen at the third.
 */
package com.veldenex.islamicishtehar.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.veldenex.islamicishtehar.R;
import com.veldenex.islamicishtehar.retrofit.model.CommonResponse;
import com.veldenex.islamicishtehar.retrofit.network.ApiClient;
import com.veldenex.islamicishtehar.retrofit.network.ApiInterface;
import com.veldenex.islamicishtehar.sweetalert.SweetAlertDialog;
import com.veldenex.islamicishtehar.utils.AppUtil;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class OtpActivity extends AppCompatActivity {

    /**
     * This request code is compared in onRequestPermissionsResult to recognise the matching
     * permission reply.
     */
    private static final int PERMISSION_REQUEST = 101;
    private EditText et_otp;
    private Button bt_verify;
    /**
     * otp holds the locally generated code that isValid compares against. The other fields are
     * copied from intent extras in onCreate and stay null if the activity was launched without
     * extras.
     */
    private String otp, name, email, password, flag, mobileNo;
    private TextView tv_timer, tv_resend;
    /**
     * counter supplies the seconds shown during the cooldown. otpResendCounter adds up, across all
     * sends, the gateway replies that lacked SUCCESS, and nothing in this class resets it.
     */
    private int counter, otpResendCounter = 0;
    private RelativeLayout rellayHome;
    /**
     * This holds only the latest cooldown timer; each toggleResendText call replaces the
     * reference, and onDestroy cancels just the timer it still holds.
     */
    private CountDownTimer countDownTimer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        // This runs before the extras are read, so the code is generated and the cooldown started
        // even if the screen is about to close for lack of network.
        initializeViews();

        // Without extras these fields stay null, and the null check on mobileNo in sendRetroOtp
        // decides what happens next.
        if (getIntent().getExtras() != null) {
            flag = getIntent().getStringExtra("flag");
            name = getIntent().getStringExtra("name");
            email = getIntent().getStringExtra("email");
            password = getIntent().getStringExtra("password");
            mobileNo = getIntent().getStringExtra("mobileno");
        }

        // The first code is sent as soon as the screen opens; when offline, confirming the alert
        // closes the screen because there is nothing to verify.
        if (WebClientService.isInternetOn(OtpActivity.this)) {
            sendRetroOtp();
        } else {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Internet Connection")
                    .setContentText("Please check your internet connection")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            finish();
                        }
                    }).show();
        }
        bt_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Validation runs before the connectivity check, so a wrong code is reported even
                // offline, and registration needs both checks to pass.
                if (isValid()) {
                    if (WebClientService.isInternetOn(OtpActivity.this)) {
                        onSubmitClick();
                    } else {
                        new SweetAlertDialog(OtpActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText("Internet Connection")
                                .setContentText("Please check your internet connection")
                                .show();
                    }
                }
            }
        });
        ClickGuard.guard(bt_verify);

        tv_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When online, a new send is issued and the cooldown restarts; the same otp is
                // sent again, because it is generated only once in initializeViews.
                if (WebClientService.isInternetOn(OtpActivity.this)) {
                    sendRetroOtp();
                    toggleResendText();
                }
                else
                {
                    // An offline resend closes the whole screen on confirm, while the verify
                    // button only shows an alert.
                    new SweetAlertDialog(OtpActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText("Internet Connection")
                            .setContentText("Please check your internet connection")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    finish();
                                }
                            }).show();
                }
            }
        });
    }

    private void initializeViews() {
        et_otp = findViewById(R.id.et_otp);
        bt_verify = findViewById(R.id.bt_verify);

        tv_timer = findViewById(R.id.tv_timer);
        tv_resend = findViewById(R.id.tv_resend);
        rellayHome = findViewById(R.id.rellayHome);
        // The code is generated once per activity instance, and every send, first or repeated,
        // carries this value.
        otp = WebClientService.generateRandom(6);
        // The first cooldown starts here, so the resend link is disabled from the moment the views
        // exist.
        toggleResendText();
    }

    /**
     * Disables the resend link for a countdown and enables it again when the timer finishes. If
     * setting up the timer throws, both catch branches enable the link at once, so a setup error
     * leaves resend usable.
     */
    private void toggleResendText() {
        try {
            counter = 15;
            tv_resend.setEnabled(false);
            tv_resend.setTextColor(getResources().getColor(R.color.colorGrey));
            // The timer lasts 16000 ms with a tick every 1000 ms while counter starts at 15, so
            // the label counts down from 15 toward 0 before onFinish clears it; how many ticks
            // actually fire depends on CountDownTimer's scheduling.
            countDownTimer = new CountDownTimer(16000, 1000) {
                public void onTick(long millisUntilFinished) {
                    // The label shows counter before it is decremented, so the first tick displays
                    // 15.
                    tv_timer.setText(getString(R.string.lblResendOtp, String.valueOf(counter)));
                    counter--;
                }

                public void onFinish() {
                    // Clearing the label and restoring the primary colour show that resend is
                    // available again.
                    tv_timer.setText(null);
                    tv_resend.setEnabled(true);
                    tv_resend.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            }.start();
        } catch (Resources.NotFoundException e) {
            // The link is enabled again here, so a failure while building the timer does not lock
            // the user out of resending.
            e.printStackTrace();
            tv_resend.setEnabled(true);
            tv_resend.setTextColor(getResources().getColor(R.color.colorPrimary));
        } catch (Exception e) {
            e.printStackTrace();
            tv_resend.setEnabled(true);
            tv_resend.setTextColor(getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * Sends the same message through a plain URL connection on a background thread. The gateway's
     * reply is only logged line by line and never shown to the user. When mobileNo is empty, the
     * else branch shows the format alert only if AppUtil.isValidMobileNumber rejects that value.
     */
    private void sendOtp() {

        if (!WebClientService.isNull(mobileNo)) {
           Snackbar.make(rellayHome,getString(R.string.lblSendingOtpMessage),Snackbar.LENGTH_LONG).show();

            // The network call runs off the main thread because Android does not allow network I/O
            // on the UI thread.
            new Thread(new Runnable() {
                public void run() {
                    try {

                        final String mobile = mobileNo;
                        // The message is URL-encoded as UTF-8 because it goes into the query
                        // string; the mobile number is appended without encoding.
                        final String message = URLEncoder.encode(otp + " is the One-Time Password(OTP) to activate Islamic Ishtehar App. This OTP is usable only once", "UTF-8");
                        String url = "http://sms.webtechsolution.co/vendorsms/pushsms.aspx?" +
                                "user=YOUR_SMS_USER" +
                                "&password=YOUR_SMS_PASSWORD" +
                                "&sid=ISLAMI" +
                                "&fl=0"+
                                "&gwid=2"+
                                "&msisdn=" + mobile +
                                "&msg=" + message;

                        URL smsUrl = new URL(url);
                        try {
                            URLConnection conn = smsUrl.openConnection();
                            conn.connect();

                            // try-with-resources closes the reader, and the underlying stream with
                            // it, once the whole response has been read.
                            try (BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {

                                String inputLine;
                                while ((inputLine = br.readLine()) != null) {
                                    Log.d("RESPONSE", "" + inputLine);
                                }
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else if (!AppUtil.isValidMobileNumber(mobileNo)) {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleMobileNumber))
                    .setContentText(getString(R.string.contentValidMobileNumber))
                    .show();
        }
    }

//-------------------------------------------------------//
      /* This method will send OTP to user through mobile Number */
//-------------------------------------------------------//

    private void sendRetroOtp() {
        // The same gateway fields are sent as parameters of the Retrofit sendOTP call, and the
        // reply arrives asynchronously in the callback below.
        if (!WebClientService.isNull(mobileNo)) {
            Snackbar.make(rellayHome, getString(R.string.lblSendingOtpMessage), Snackbar.LENGTH_LONG).show();
            ApiInterface apiService = ApiClient.getInstance(this).getClient().create(ApiInterface.class);
            String message = otp + " is the One-Time Password(OTP) to activate Islamic Ishtehar App. This OTP is usable only once";
            Map<String, String> params = new HashMap<>();
            params.put("user", "YOUR_SMS_USER");
            params.put("password", "YOUR_SMS_PASSWORD");
            params.put("sid", "ISLAMI");
            params.put("fl", "0");
            params.put("gwid", "2");
            params.put("msisdn", mobileNo);
            params.put("msg", message);
            apiService.sendOTP(params).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.isSuccessful()) {
                        // The body is treated as text and searched for SUCCESS, and any other
                        // content counts as a failed send.
                        if (response.body().contains("SUCCESS")) {
                            Log.d("TAG", "Response body " + response.body());
                        } else {
                            // Failures add up across resends. For example, two failed sends leave
                            // the counter at 2 with no dialog, and a third makes it 3 and shows
                            // the dialog, whose confirm ends the screen. A fourth failure does not
                            // show it again, because the test is equality.
                            otpResendCounter++;
                            if (otpResendCounter == 3) {
                                new SweetAlertDialog(OtpActivity.this, SweetAlertDialog.INFO_TYPE).setTitleText(getString(R.string.titleOtp))
                                        .setContentText(getString(R.string.contentOtpInfo))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                sweetAlertDialog.dismiss();
                                                finish();
                                            }
                                        }).show();
                            }
                        }
                    } else {
                        // A non-2xx status shows a failure alert but does not count toward
                        // otpResendCounter.
                        new SweetAlertDialog(OtpActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleOtp))
                                .setContentText(getString(R.string.contentOtpFailed))
                                .show();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // Transport failures also leave otpResendCounter unchanged.
                    t.printStackTrace();
                    new SweetAlertDialog(OtpActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleOtp))
                            .setContentText(getString(R.string.contentOtpFailed))
                            .show();
                }
            });
        } else if (!AppUtil.isValidMobileNumber(mobileNo)) {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleMobileNumber))
                    .setContentText(getString(R.string.contentValidMobileNumber))
                    .show();
        }
    }

//-------------------------------------------------------//
        /* This method will check whether the OTP is valid or not */
//-------------------------------------------------------//

    private boolean isValid() {
        // The checks run in order: empty, shorter than 6 characters, then an exact match with otp,
        // and only the first failing check shows its alert. For example, entering 12345 triggers
        // the length alert without comparing codes, while a longer entry passes the length test
        // and must then equal otp exactly.
        if (WebClientService.isNull(et_otp.getText().toString())) {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleOtp))
                    .setContentText(getString(R.string.contentOtp))
                    .show();
            return false;
        } else if (et_otp.getText().toString().length() < 6) {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleOtp))
                    .setContentText(getString(R.string.contentOtpLength))
                    .show();
            return false;
        } else if (!otp.equals(et_otp.getText().toString())) {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleOtp))
                    .setContentText(getString(R.string.contentOtpCorrect))
                    .show();
            return false;
        }
        return true;
    }

    /**
     * Registers the account with the details from the intent. The entered code is not sent, since
     * isValid has already checked it against the local value.
     */
    private void onSubmitClick() {
        ApiInterface apiService = ApiClient.getInstance(OtpActivity.this).getClient().create(ApiInterface.class);
        try {
            WebClientService.showProgressDialog(OtpActivity.this, "Please wait..");
            Map<String, String> params = new HashMap<>();
            params.put("name", name);
            params.put("email", email);
            params.put("password", password);
            params.put("mobileno", mobileNo);

            apiService.registerUser(params).enqueue(new Callback<CommonResponse>() {
                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                    // The progress dialog is dismissed before branching, so every outcome,
                    // including the hand-off to onFailure, starts with it gone.
                    WebClientService.dismissProgressDialog();
                    if (response.isSuccessful()) {
                        if (!response.body().getError()) {
                            // Navigation to LoginActivity happens only when this success dialog is
                            // confirmed.
                            new SweetAlertDialog(OtpActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                    .setTitleText(getString(R.string.titleRegSuccess))
                                    .setContentText(getString(R.string.contentRegSuccess))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismissWithAnimation();
                                            // NEW_TASK with CLEAR_TASK rebuilds the task with
                                            // LoginActivity as its root, removing everything
                                            // previously in it, this screen included.
                                            Intent intent = new Intent(OtpActivity.this, LoginActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                        }
                                    }).show();
                        } else if (response.body().getError()) {
                            // A server-side rejection shows the server's own message under the
                            // same title as a success.
                            new SweetAlertDialog(OtpActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleRegSuccess))
                                    .setContentText(response.body().getMessage())
                                    .show();
                        }
                    } else {
                        // A non-2xx status is routed to onFailure, so it produces the same generic
                        // alert as a transport error.
                        onFailure(call, new HttpException(response));
                    }
                }

                @Override
                public void onFailure(Call<CommonResponse> call, Throwable t) {
                    WebClientService.dismissProgressDialog();
                    new SweetAlertDialog(OtpActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.titleError))
                            .setContentText(getString(R.string.contentSomeError))
                            .show();
                }
            });
        } catch (Exception e) {
            // This covers exceptions thrown before enqueue completes, when no callback would
            // dismiss the dialog.
            WebClientService.dismissProgressDialog();
            e.printStackTrace();
        }
    }

    private void initSmsListener() {

    }

//-------------------------------------------------------//
        /* Handles the result of the permission request */
//-------------------------------------------------------//

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only replies tagged with PERMISSION_REQUEST are looked at, and only the first grant
        // result is read.
        if (requestCode == PERMISSION_REQUEST) {
            if (grantResults.length > 0) {
                int result = grantResults[0];
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks that would otherwise update the views of a destroyed activity. It
        // relies on toggleResendText having assigned countDownTimer, which initializeViews does
        // during onCreate.
        countDownTimer.cancel();
    }
}
