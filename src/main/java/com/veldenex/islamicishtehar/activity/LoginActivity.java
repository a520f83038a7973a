/*
 * Drives the phone-and-password sign-in screen and the entry to password recovery. onCreate wires
 * the views that initializeViews finds to click handlers. The sign-in button runs a connectivity
 * check, then isValid, then onLoginclick. onLoginclick posts the mobile number, the password and
 * the stored device token. On a reply without an error flag it writes the first returned user into
 * SharedPrefManager as a login session and replaces the task with HomeActivity. The
 * forgot-password link opens a dialog that checks a number and passes it to
 * onForgetPasswordSubmit, whose server check decides whether ForgetPasswordActivity starts.
 */
package com.veldenex.islamicishtehar.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.veldenex.islamicishtehar.R;
import com.veldenex.islamicishtehar.retrofit.model.CommonResponse;
import com.veldenex.islamicishtehar.retrofit.model.LoginResult;
import com.veldenex.islamicishtehar.retrofit.model.LoginUserData;
import com.veldenex.islamicishtehar.retrofit.network.ApiClient;
import com.veldenex.islamicishtehar.retrofit.network.ApiInterface;
import com.veldenex.islamicishtehar.sharedprefrence.SharedPrefManager;
import com.veldenex.islamicishtehar.sweetalert.SweetAlertDialog;
import com.veldenex.islamicishtehar.utils.AppUtil;
import com.veldenex.islamicishtehar.utils.ClickGuard;
import com.veldenex.islamicishtehar.webutils.WebClientService;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {

    /**
     * View references are filled once by initializeViews and stay null until onCreate has called
     * it, so no listener can be attached before that call.
     */
    private EditText et_mobile, et_pass;
    private ImageView iv_arrowback;
    private Button bt_signIn;
    private TextView tv_forgetpass, tv_register;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // This must run before any setOnClickListener below, because every view field is still
        // null until it is found here.
        initializeViews();

        bt_signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked before validation, so with no network the user sees the
                // internet alert even when both fields are empty.
                if (WebClientService.isInternetOn(LoginActivity.this)) {
                    if (isValid())
                        onLoginclick();
                } else {
                    new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.titleInternet))
                            .setContentText(getString(R.string.contentInternet))
                            .show();
                }
            }
        });
        ClickGuard.guard(bt_signIn);

        iv_arrowback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This closes only this screen, so whatever launched it becomes visible again.
                finish();
            }
        });

        tv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Registration is pushed on top of this screen rather than replacing it.
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });
        ClickGuard.guard(tv_register);

        tv_forgetpass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No network check happens here; it waits until the dialog's submit button is
                // pressed.
                onForgetPasswordClick();
            }
        });
        ClickGuard.guard(tv_forgetpass);
    }

    private void initializeViews() {
        iv_arrowback=findViewById(R.id.iv_arrowback);

        et_mobile=findViewById(R.id.et_mobile);
        et_pass=findViewById(R.id.et_pass);
        bt_signIn=findViewById(R.id.bt_signIn);

        tv_forgetpass=findViewById(R.id.tv_forgetpass);
        tv_register=findViewById(R.id.tv_register);
    }

    /**
     * Fields are checked in a fixed order and the method stops at the first failure, showing
     * exactly one error dialog: empty mobile, then mobile format per AppUtil.isValidMobileNumber,
     * then empty password. For example, a blank mobile with a blank password yields only the
     * mobile dialog and returns false. The password is tested only by whatever
     * WebClientService.isNull treats as empty, with no length or format rule.
     */
    private boolean isValid() {
        if (WebClientService.isNull(et_mobile.getText().toString())) {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleMobile))
                    .setContentText(getString(R.string.contentMobile))
                    .show();
            return false;
        } else if(!AppUtil.isValidMobileNumber(et_mobile.getText().toString())){
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleMobile))
                    .setContentText(getString(R.string.contentValidMobileNumber))
                    .show();
            return false;
        }
        if (WebClientService.isNull(et_pass.getText().toString())) {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titlePassword))
                    .setContentText(getString(R.string.contentPassword))
                    .show();
            return false;
        }
        return true;
    }

    /**
     * The login request is enqueued asynchronously, so the method returns right after enqueue and
     * the outcome is handled later in the callback.
     */
    private void onLoginclick() {
        ApiInterface apiService = ApiClient.getInstance(this).getClient().create(ApiInterface.class);
        try {
            // The dialog is shown before the request is built, so the catch block and both
            // callbacks each have a dialog to dismiss.
            WebClientService.showProgressDialog(this, "Please wait..");
                Map<String, String> params = new HashMap<>();
                params.put("mobile", et_mobile.getText().toString());
                params.put("password", et_pass.getText().toString());
                // The device token saved in SharedPrefManager travels with the credentials; it is
                // sent as whatever value was stored earlier.
                params.put("token", SharedPrefManager.getInstance(LoginActivity.this).getDeviceToken());
                apiService.loginUser(params).enqueue(new Callback<LoginResult>() {
                    @Override
                    public void onResponse(Call<LoginResult> call, Response<LoginResult> response) {
                        // Dismissing first means every branch below starts with the dialog gone,
                        // including the hand-off to onFailure, which dismisses again.
                        WebClientService.dismissProgressDialog();
                        if (response.isSuccessful()) {
                            // The HTTP call succeeded, but the body's result carries its own error
                            // flag; false means the server accepted the credentials.
                            if (!response.body().getResult().getError()) {
                                // Only the first entry of the user list is used, so the list must
                                // hold at least one user whenever the error flag is false.
                                LoginUserData userData = response.body().getResult().getUser().get(0);
                                // The subscribed flag is cleared before the session is written, so
                                // the subscription state starts over for the user who just signed
                                // in.
                                SharedPrefManager.getInstance(LoginActivity.this).setFcmSubscribed(false);
                                // The session stores the password typed into et_pass rather than
                                // any server value, together with the returned user's profile
                                // fields.
                                SharedPrefManager.getInstance(LoginActivity.this).createLoginSession(userData.getUserId(),
                                        userData.getUserName(),
                                        et_pass.getText().toString(),
                                        userData.getUserEmailId(),
                                        userData.getUserMobile(),
                                        userData.getUserState(),
                                        userData.getUserCity(),
                                        userData.getUserAddress(),
                                        userData.getUserType(),
                                        userData.getUserStatus());
                                // NEW_TASK combined with CLEAR_TASK clears the existing task, so
                                // HomeActivity becomes its root and Back from home does not return
                                // here.
                                Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else if (response.body().getResult().getError()) {
                                // The server rejected the login, and its own message text is shown
                                // as is.
                                new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.lblSignIn))
                                        .setContentText(response.body().getResult().getMessage())
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                sweetAlertDialog.dismissWithAnimation();
                                            }
                                        }).show();
                            }
                        } else {
                            // A non-2xx status is wrapped in HttpException and routed to
                            // onFailure, so HTTP errors and transport errors share one generic
                            // dialog.
                            onFailure(call, new HttpException(response));
                        }
                    }
                    @Override
                    public void onFailure(Call<LoginResult> call, Throwable t) {
                        WebClientService.dismissProgressDialog();
                        // The throwable is not inspected, so every failure shows the same generic
                        // error text.
                        new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleError))
                                .setContentText(getString(R.string.contentSomeError))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismissWithAnimation();
                                    }
                                }).show();
                    }
                });

        } catch (Exception e) {
            // This covers exceptions thrown while building or enqueuing the request, before any
            // callback could dismiss the progress dialog.
            WebClientService.dismissProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Builds a non-cancelable dialog from dialog_forget_password whose builder adds only a Cancel
     * button. Submission is driven by the layout's own bt_submit. Its listener keeps the dialog
     * open while the input is invalid or the device is offline, and closes it only when both
     * checks pass.
     */
    private void onForgetPasswordClick() {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            View dialoglayout = inflater.inflate(R.layout.dialog_forget_password, null);

            // This local et_mobile shadows the field of the same name, so the validation below
            // reads the dialog's input, not the login form.
            final EditText et_mobile = dialoglayout.findViewById(R.id.et_mobile);
            Button button = dialoglayout.findViewById(R.id.bt_submit);

            // With setCancelable(false), Back or a tap outside does not close the dialog; only
            // Cancel or a successful submit does.
            AlertDialog.Builder alert = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.lblForgotPassword))
                    .setView(dialoglayout)
                    .setCancelable(false)
                    .setNegativeButton(getString(R.string.btnCancel), null);

            // The dialog is created before the submit listener is attached so that the listener
            // can capture it and dismiss it.
            final AlertDialog alertDialog = alert.create();

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Errors are set on the input itself instead of in a separate dialog, leaving
                    // the dialog open for correction.
                    if (WebClientService.isNull(et_mobile.getText().toString())) {
                        et_mobile.setError(getString(R.string.contentMobileNumber));
                    } else if (!AppUtil.isValidMobileNumber(et_mobile.getText().toString())) {
                        et_mobile.setError(getString(R.string.contentValidMobileNumber));
                    }else {
                        if (WebClientService.isInternetOn(LoginActivity.this)) {
                            // The dialog closes before the request is sent, so a failed server
                            // check appears as a separate alert and the user must reopen this
                            // dialog to retry.
                            alertDialog.dismiss();
                            onForgetPasswordSubmit(et_mobile.getText().toString());
                        } else {
                            // With no network the dialog stays open, so the typed number is kept.
                            new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(getString(R.string.titleInternet))
                                    .setContentText(getString(R.string.contentInternet))
                                    .show();
                        }
                    }
                }
            });

            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Asks the server through checkUser whether the number can start a password reset. A reply
     * with no error flag opens ForgetPasswordActivity carrying the number. An error reply shows
     * the server's message instead.
     */
    private void onForgetPasswordSubmit(final String mobileno) {
        WebClientService.showProgressDialog(this, "Please wait...");
        ApiInterface apiService = ApiClient.getInstance(LoginActivity.this).getClient().create(ApiInterface.class);
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobileno);
        apiService.checkUser(params).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                WebClientService.dismissProgressDialog();
                if (response.isSuccessful()) {
                    // A body with no error flag is the only path that continues the reset flow.
                    if (!response.body().getError()) {
                        Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
                        // The number is passed as an extra named mobileno, and the receiving
                        // screen must read that same key.
                        intent.putExtra("mobileno", mobileno);
                        startActivity(intent);
                    } else {
                        new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getString(R.string.titleForgetPassword))
                                .setContentText(response.body().getMessage())
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismissWithAnimation();
                                    }
                                }).show();
                    }
                } else {
                    // A non-2xx status is handled exactly like a transport failure.
                    onFailure(call, new HttpException(response));
                }
            }
            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                WebClientService.dismissProgressDialog();
                System.out.println("inFailure = ");
                // The message here is a fixed literal rather than a string resource, unlike the
                // login failure path.
                new SweetAlertDialog(LoginActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.titleForgetPassword))
                        .setContentText("Some error occured, Please try again")
                        .show();
            }
        });
    }
    /**
     * This only defers to the default behaviour, which finishes this activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
