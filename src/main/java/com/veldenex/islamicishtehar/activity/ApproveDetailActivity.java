/*
 * Shows one submitted event, passed in through Intent extras, and lets the reviewer approve it,
 * reject or delete it, or block the user who uploaded it. onCreate copies the extras into fields,
 * fills the views and wires each button to a confirmation dialog. Confirming runs onClickBlockUser
 * or onClickApproveNotapprove, which post a form map through Retrofit. Both keep the request in
 * the shared call field, which onDestroy cancels. When the server answers with status "S", the
 * success dialog sets RESULT_OK and finishes the activity, so the caller can refresh its list.
 * Tapping the event image opens a full-screen zoomable copy.
 */
package com.veldenex.islamicishtehar.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.veldenex.islamicishtehar.R;
import com.veldenex.islamicishtehar.retrofit.model.CommonResponse;
import com.veldenex.islamicishtehar.retrofit.model.LoginUserData;
import com.veldenex.islamicishtehar.retrofit.network.ApiClient;
import com.veldenex.islamicishtehar.retrofit.network.ApiInterface;
import com.veldenex.islamicishtehar.sharedprefrence.SharedPrefManager;
import com.veldenex.islamicishtehar.sweetalert.SweetAlertDialog;
import com.veldenex.islamicishtehar.webutils.WebClientService;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ApproveDetailActivity extends AppCompatActivity {

    /**
     * Mode flag sent by the launching screen, defaulting to 2 when the extra is absent. A value of
     * 0 relabels the not-approve button as delete. A value of 1 makes block and not-approve send
     * "C". Any other value makes them send "D".
     */
    private int calledFromApprovedFragment;
    private TextView tv_uploadedBy,tv_userMobileNo,tv_title,tv_orgName,tv_jamat,tv_aalim,tv_zereSarparasti,tv_message,tv_state,tv_city,tv_eventFrom,tv_eventTo;
    private EditText et_serial;
    private Button bt_blockuser,bt_notApprove,bt_approve;
    private LoginUserData userData;
    private ImageView iv_event;
    /**
     * Copied from the Intent extras and left null when there are none. eventId and userId go into
     * the requests, and orderBy pre-fills the serial field.
     */
    private String eventId,userId,uploadedBy,userMobileNo,title,orgName,jamat,aalimName,zereSarparasti,message,state,city,fromDate,toDate,startTime,endTime,imageUrl,orderBy;
    /**
     * Holds only the most recently started request, since each new request overwrites it.
     * onDestroy can therefore cancel just that one.
     */
    private Call<CommonResponse> call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approve_detail);
        setToolbar();
        initializeViews();
        // Without extras, every field stays null and the views keep their layout text. The buttons
        // are still wired below, so a request would put a null eventId into its map.
        if(getIntent().getExtras()!=null){
            calledFromApprovedFragment = getIntent().getIntExtra("calledFromApprovedFragment", 2);
            eventId = getIntent().getStringExtra("eventId");
            userId = getIntent().getStringExtra("userId");
            uploadedBy = getIntent().getStringExtra("uploadedBy");
            userMobileNo = getIntent().getStringExtra("userMobileNo");
            title = getIntent().getStringExtra("title");
            orgName = getIntent().getStringExtra("orgName");
            jamat = getIntent().getStringExtra("jamat");
            aalimName = getIntent().getStringExtra("aalimName");
            zereSarparasti = getIntent().getStringExtra("zereSarparasti");
            message = getIntent().getStringExtra("message");
            state = getIntent().getStringExtra("state");
            city = getIntent().getStringExtra("city");
            fromDate = getIntent().getStringExtra("fromDate");
            toDate = getIntent().getStringExtra("toDate");
            startTime = getIntent().getStringExtra("startTime");
            endTime = getIntent().getStringExtra("endTime");
            imageUrl = getIntent().getStringExtra("imageUrl");
            orderBy = getIntent().getStringExtra("orderBy");
            // Only mode 0 renames the button. For other non-1 modes the button keeps its layout
            // label, though its dialog still asks about deleting.
            if (calledFromApprovedFragment == 0) {
                bt_notApprove.setText(getString(R.string.btnDelete));
            }
            tv_uploadedBy.setText(uploadedBy);
            tv_userMobileNo.setText(userMobileNo);
            tv_title.setText(title);
            tv_jamat.setText(jamat);
            tv_aalim.setText(aalimName);
            tv_zereSarparasti.setText(zereSarparasti);
            tv_orgName.setText(orgName);
            tv_message.setText(message);
            tv_state.setText(state);
            tv_city.setText(city);
            et_serial.setText(orderBy);
            // Joins the localized label, the date from parseSqliteDate and the 12-hour time from
            // format24hrTo12hr, with single spaces between them.
            tv_eventFrom.setText(getResources().getString(R.string.lblFromcolon) + " " + WebClientService.parseSqliteDate(fromDate) + " " + WebClientService.format24hrTo12hr(startTime));
            tv_eventTo.setText(getResources().getString(R.string.lblTocolon) + " " + WebClientService.parseSqliteDate(toDate) + " " + WebClientService.format24hrTo12hr(endTime));
            // Glide's thumbnail(0.5f) first shows a copy at half the target size while the full
            // image loads. Without a URL the image view is removed from the layout entirely rather
            // than left blank.
            if (!WebClientService.isNull(imageUrl)) {
                Glide.with(ApproveDetailActivity.this)
                        .load(imageUrl)
                        .thumbnail(0.5f)
                        .into(iv_event);
            } else {
                iv_event.setVisibility(View.GONE);
            }
        }
        // Every action button follows the same pattern: check connectivity, then ask for
        // confirmation, and only then send the request. With no connection, an error dialog is
        // shown and nothing is sent.
        bt_blockuser.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (WebClientService.isInternetOn(ApproveDetailActivity.this)) {
                    new SweetAlertDialog(ApproveDetailActivity.this, SweetAlertDialog.WARNING_TYPE)
                            .showCancelButton(true)
                            .setTitleText("Are you sure to block this user?")
                            .setConfirmText("Yes")
                            .setCancelText("No")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    // Dismissing before the request starts keeps the confirmation
                                    // dialog from sitting under the progress dialog.
                                    sDialog.dismiss();

                                    // Example: opened with calledFromApprovedFragment = 1, the
                                    // block request carries eventStatus "C". Opened with 0 or the
                                    // default 2, it carries "D".
                                    if (calledFromApprovedFragment == 1){
                                        onClickBlockUser("C");
                                    }else {
                                        onClickBlockUser("D");
                                    }
                                }
                            })
                            .show();
                } else {
                    new SweetAlertDialog(ApproveDetailActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Internet Connection")
                            .setContentText("Please check your internet connection")
                            .show();
                }
            }
        });

        bt_notApprove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (WebClientService.isInternetOn(ApproveDetailActivity.this)) {
                    // Mode 1 is treated as not-approve and sends "C". Every other mode is treated
                    // as delete and sends "D". Both go through the same endpoint as approval.
                    if (calledFromApprovedFragment == 1) {
                        new SweetAlertDialog(ApproveDetailActivity.this, SweetAlertDialog.WARNING_TYPE)
                                .showCancelButton(true)
                                .setTitleText("Are you sure to not approve this event?")
                                .setConfirmText("Yes")
                                .setCancelText("No")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismiss();
                                        onClickApproveNotapprove("C");
                                    }
                                })
                                .show();
                    } else {
                        new SweetAlertDialog(ApproveDetailActivity.this, SweetAlertDialog.WARNING_TYPE)
                                .showCancelButton(true)
                                .setTitleText("Are you sure to delete this event?")
                                .setConfirmText("Yes")
                                .setCancelText("No")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismiss();
                                        onClickApproveNotapprove("D");
                                    }
                                })
                                .show();
                    }
                } else {
                    new SweetAlertDialog(ApproveDetailActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Internet Connection")
                            .setContentText("Please check your internet connection")
                            .show();
                }

            }
        });
        bt_approve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (WebClientService.isInternetOn(ApproveDetailActivity.this)) {
                    new SweetAlertDialog(ApproveDetailActivity.this, SweetAlertDialog.WARNING_TYPE)
                            .showCancelButton(true)
                            .setTitleText("Are you sure to approve this event?")
                            .setConfirmText("Yes")
                            .setCancelText("No")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                    // "Y" also decides the title of the result dialog: approve for
                                    // "Y", not-approve for "C" and "D".
                                    onClickApproveNotapprove("Y");
                                }
                            })
                            .show();
                } else {
                    new SweetAlertDialog(ApproveDetailActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Internet Connection")
                            .setContentText("Please check your internet connection")
                            .show();
                }

            }
        });

        iv_event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a BitmapDrawable can hand back a Bitmap. While the image is still loading,
                // or when it holds another drawable type, the tap is ignored.
                if (!(iv_event.getDrawable() instanceof BitmapDrawable)) return;
                zoomingDialog(((BitmapDrawable) iv_event.getDrawable()).getBitmap());
            }
        });
    }

    /**
     * Replaces the default title with the custom TextView inside the toolbar and shows the up
     * arrow. Any exception is only printed, and the screen continues without the custom title.
     */
    private void setToolbar() {
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            toolbar_title.setText(getString(R.string.app_approve));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before the extras are read in onCreate, because the views filled there are looked
     * up here.
     */
    private void initializeViews(){
        tv_uploadedBy = findViewById(R.id.tv_uploadedBy);
        tv_userMobileNo = findViewById(R.id.tv_userMobileNo);
        tv_title = findViewById(R.id.tv_title);
        tv_orgName = findViewById(R.id.tv_orgName);
        tv_jamat = findViewById(R.id.tv_jamat);
        tv_aalim = findViewById(R.id.tv_aalim);
        tv_zereSarparasti = findViewById(R.id.tv_zereSarparasti);
        tv_message = findViewById(R.id.tv_message);
        tv_state = findViewById(R.id.tv_state);
        tv_city = findViewById(R.id.tv_city);
        tv_eventFrom = findViewById(R.id.tv_eventFrom);
        tv_eventTo = findViewById(R.id.tv_eventTo);
        et_serial = findViewById(R.id.et_serial);

        iv_event = findViewById(R.id.iv_event);
        bt_blockuser = findViewById(R.id.bt_blockuser);
        bt_notApprove = findViewById(R.id.bt_notApprove);
        bt_approve = findViewById(R.id.bt_approve);
        // The logged-in reviewer's data. Its userId is sent as the acting user with every request.
        userData = SharedPrefManager.getInstance(this).getUserDetails();
    }

    /**
     * Posts the event id, the reviewer's id, the uploader's id (as blockUserId) and the status
     * flag. The response is read in three cases. An HTTP success with error false and statusMsg
     * "S" gives the success dialog, which returns RESULT_OK. An HTTP success with error true gives
     * an info dialog. A non-2xx reply is routed to onFailure.
     */
    private void onClickBlockUser(String formFlag) {
        ApiInterface apiService = ApiClient.getInstance(this).getClient().create(ApiInterface.class);
        try {
            WebClientService.showProgressDialog(this, "Please wait..");
            Map<String, String> blockUserMap = new HashMap<>();
            blockUserMap.put("eventId", eventId);
            blockUserMap.put("userId", userData.getUserId());
            blockUserMap.put("blockUserId", userId);
            blockUserMap.put("eventStatus", formFlag);

            call = apiService.blockUser(blockUserMap);
            call.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                    // The progress dialog is closed first on every answer, so it never outlives
                    // the request.
                    WebClientService.dismissProgressDialog();
                    if (response.isSuccessful()) {
                        if (!response.body().getError()) {
                            // With error false but a statusMsg other than "S", only the progress
                            // dialog closes. No message appears and the activity stays open.
                            if ("S".equals(response.body().getStatusMsg())) {
                                new SweetAlertDialog(ApproveDetailActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText(ApproveDetailActivity.this.getString(R.string.titleUserBlocked))
                                        .setContentText(ApproveDetailActivity.this.getString(R.string.contentUserBlocked))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismiss();
                                                // The empty Intent only carries RESULT_OK back to
                                                // the caller; it holds no extras.
                                                Intent data = new Intent();
                                                setResult(Activity.RESULT_OK, data);
                                                finish();
                                            }
                                        })
                                        .show();
                            }
                        } else {
                            new SweetAlertDialog(ApproveDetailActivity.this, SweetAlertDialog.INFO_TYPE)
                                    .setTitleText(ApproveDetailActivity.this.getString(R.string.titleUserBlocked))
                                    .setContentText(ApproveDetailActivity.this.getString(R.string.contentSomeError))
                                    .show();
                        }
                    } else {
                        // Wrapping the failed response in an HttpException lets HTTP errors share
                        // the network-failure dialog below.
                        onFailure(call, new HttpException(response));
                    }
                }

                @Override
                public void onFailure(Call<CommonResponse> call, Throwable t) {
                    // A call cancelled by onDestroy still reaches here. Returning early avoids
                    // touching the progress dialog or showing an alert for an activity that is
                    // closing.
                    if (call.isCanceled()) return;
                    WebClientService.dismissProgressDialog();
                    new SweetAlertDialog(ApproveDetailActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(ApproveDetailActivity.this.getString(R.string.titleError))
                            .setContentText(ApproveDetailActivity.this.getString(R.string.contentSomeError))
                            .show();
                }
            });
        } catch (Exception e) {
            WebClientService.dismissProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Sends the event id, the action flag ("Y", "C" or "D"), the reviewer's id and the serial from
     * the edit field. Response handling mirrors onClickBlockUser; only the dialog titles depend on
     * the flag.
     */
    private void onClickApproveNotapprove(String formFlag) {
        ApiInterface apiService = ApiClient.getInstance(this).getClient().create(ApiInterface.class);
        try {
            WebClientService.showProgressDialog(this, "Please wait..");
            Map<String, String> approveNotapproveMap = new HashMap<>();
            approveNotapproveMap.put("eventId", eventId);
            approveNotapproveMap.put("eventFlag", formFlag);
            approveNotapproveMap.put("userId", userData.getUserId());
            // The serial is read at send time, so edits made on this screen are included. Example:
            // typing 5 sends "5". When WebClientService.isNull rejects the text, "0" is sent
            // instead.
            approveNotapproveMap.put("orderBy",
                    WebClientService.isNull(et_serial.getText().toString()) ? "0" : et_serial.getText().toString());
            call = apiService.approveNotApprove(approveNotapproveMap);
            call.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                    WebClientService.dismissProgressDialog();
                    if (response.isSuccessful()) {
                        if (!response.body().getError()) {
                            // As in the block flow, an error-free answer whose statusMsg is not
                            // "S" only closes the progress dialog.
                            if ("S".equals(response.body().getStatusMsg())) {
                                new SweetAlertDialog(ApproveDetailActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText(
                                                "Y".equals(formFlag) ?
                                                        ApproveDetailActivity.this.getString(R.string.titleApprove) :
                                                        ApproveDetailActivity.this.getString(R.string.titleNotApprove))
                                        .setContentText(ApproveDetailActivity.this.getString(R.string.contentSuccessfullyUpdated))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismiss();
                                                Intent data = new Intent();
                                                setResult(RESULT_OK, data);
                                                finish();
                                            }
                                        })
                                        .show();
                            }
                        } else {
                            // The server reported an error. The title still names the attempted
                            // action, and the body shows the generic error text.
                            new SweetAlertDialog(ApproveDetailActivity.this, SweetAlertDialog.INFO_TYPE)
                                    .setTitleText(
                                            "Y".equals(formFlag) ?
                                                    ApproveDetailActivity.this.getString(R.string.titleApprove) :
                                                    ApproveDetailActivity.this.getString(R.string.titleNotApprove))
                                    .setContentText(ApproveDetailActivity.this.getString(R.string.contentSomeError))
                                    .show();
                        }
                    } else {
                        // Non-2xx replies reuse the same failure dialog as network errors.
                        onFailure(call, new HttpException(response));
                    }
                }

                @Override
                public void onFailure(Call<CommonResponse> call, Throwable t) {
                    // Returns silently for requests cancelled in onDestroy.
                    if (call.isCanceled()) return;
                    WebClientService.dismissProgressDialog();
                    new SweetAlertDialog(ApproveDetailActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(ApproveDetailActivity.this.getString(R.string.titleError))
                            .setContentText(ApproveDetailActivity.this.getString(R.string.contentSomeError))
                            .show();
                }
            });
        } catch (Exception e) {
            WebClientService.dismissProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Builds a dialog that shows the already-loaded bitmap, so nothing is fetched again. The
     * transparent background leaves only the image visible.
     */
    private void zoomingDialog(Bitmap bitmap) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_zoomimage_events);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView imageView = dialog.findViewById(R.id.imageview);
        imageView.setImageBitmap(bitmap);
        // The current window attributes are copied first, so only the size changes. The new size
        // is applied after show(), where it fills the screen in both directions.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
        // Adds pinch-zoom and panning to the dialog's ImageView. update() makes it pick up the
        // bitmap set above.
        PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(imageView);
        photoViewAttacher.update();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen without setting a result, so the caller receives
        // RESULT_CANCELED and can skip refreshing.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only calls through to the superclass and adds no behaviour of its own.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Back behaves the same as the up arrow: the activity finishes with no result set.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the pending request makes Retrofit call onFailure with isCanceled true, and
        // both callbacks return early on that. No dialog is then shown on a destroyed activity.
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }
}
