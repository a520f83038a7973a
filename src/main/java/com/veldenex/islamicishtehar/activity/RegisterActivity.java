/*
 * Registration screen that checks the entered name, email, mobile number, password, confirmation
 * and terms box, then hands the values to OtpActivity with flag "R". The register button checks
 * connectivity first, then runs isValid, whose checks stop at the first failure and show a dialog
 * for it. Tapping the profile image opens a camera-or-gallery chooser. Each choice sets static
 * fields on ImageCompressionAsyncTask before launching its intent, and onActivityResult passes the
 * resulting file path to that task. The static fields context and profile_image expose this
 * instance to other code until onDestroy clears them.
 */
package com.veldenex.islamicishtehar.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.veldenex.islamicishtehar.R;
import com.veldenex.islamicishtehar.searchablespinner.SearchableSpinner;
import com.veldenex.islamicishtehar.sweetalert.SweetAlertDialog;
import com.veldenex.islamicishtehar.utils.AppUtil;
import com.veldenex.islamicishtehar.utils.ClickGuard;
import com.veldenex.islamicishtehar.utils.ImageCompressionAsyncTask;
import com.veldenex.islamicishtehar.utils.PathUtil;
import com.veldenex.islamicishtehar.view.CircularImageView;
import com.veldenex.islamicishtehar.webutils.WebClientService;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RegisterActivity extends AppCompatActivity {

    private EditText et_name, et_email, et_password, et_confpassword, et_mobile, et_city, et_address;
    private Button bt_register;
    private ImageButton ib_camera;
    private CheckBox cb_termsCondition;
    private TextView tv_termsCondition;

    /**
     * Static so it can be reached without an instance; assigned in initializeViews and set back to
     * null in onDestroy.
     */
    public static CircularImageView profile_image;
    /**
     * The two request codes are how onActivityResult tells a camera capture from a gallery pick.
     */
    private static final int CAMERA_CAPTURE_REQUEST_CODE = 1;
    private static final int PICK_FILE_REQUEST = 2;
    /**
     * Path handed to ImageCompressionAsyncTask.execute; starts empty and is overwritten on each
     * successful camera or gallery result.
     */
    private String selectedImagePath = "";
    /**
     * Name prefix set to "profileimg" by the chooser before either intent starts; setImageUri
     * calls equals on it, so calling setImageUri while it is still null throws inside the try and
     * yields a null Uri.
     */
    private String addRegisterImageFileName;
    /**
     * Holds "Camera" or "Gallery", depending on which chooser item was picked last.
     */
    public static String fileTakenSource;
    /**
     * Prefix plus "_" plus timestamp, without extension, built in setImageUri.
     */
    public static String addRegisterImageName;

    /**
     * imageSelf is the ".jpg" file name for a camera shot; imgPath is that file's absolute path,
     * returned by getImagePath after the camera result.
     */
    private String imageSelf, imgPath;
    /**
     * fileName and fileBase64 are reset to null in initializeViews, so each onCreate starts
     * without values left from an earlier instance; docsImgPath is only logged here.
     */
    public static String fileName, docsImgPath, fileBase64;

    /**
     * Static reference used by getContentResolver(ImageCompressionAsyncTask); valid only between
     * initializeViews and onDestroy.
     */
    private static Context context;

    // Searchable Spinner
    private SearchableSpinner spinState;

    /**
     * Order matters: the layout must be set before setToolbar and initializeViews look up views,
     * and listeners are attached only after the views are found.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        setToolbar();

        initializeViews();

        // on register button click
        bt_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Offline taps show an error dialog and skip validation; online, RegisterUser runs
                // only when every check in isValid passes.
                if (WebClientService.isInternetOn(RegisterActivity.this)) {
                    if (isValid()) {
                        RegisterUser();
                    }
                }else {
                    new SweetAlertDialog(RegisterActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.titleInternet))
                            .setContentText(getString(R.string.contentInternet)).show();
                }
            }
        });

        // Prevent multiclick
        ClickGuard.guard(bt_register);


        // The "profileimg" tag is passed through the chooser into
        // ImageCompressionAsyncTask.callingImageView.
        profile_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String imageviewName = "profileimg";
                onAttachDocClick(imageviewName);
            }
        });


    }

    // set toolbar title
    private void setToolbar() {

        // Any failure, such as a missing toolbar or title view, is printed and the screen
        // continues without the custom title.
        try {
            // Setting toolbar title
            Toolbar toolbar = findViewById(R.id.toolbar);
            TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
            setSupportActionBar(toolbar);
            // The built-in title is hidden because the custom TextView shows it; the up arrow
            // delivers android.R.id.home to onOptionsItemSelected.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            toolbarTitle.setText(getString(R.string.app_register));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // initialize views
    private void initializeViews() {

        spinState = findViewById(R.id.spinState);
        et_name = findViewById(R.id.et_name);
        et_email = findViewById(R.id.et_email);
        et_mobile = findViewById(R.id.et_mobile);
        et_password = findViewById(R.id.et_password);
        et_confpassword = findViewById(R.id.et_confpassword);
        et_city = findViewById(R.id.et_city);
        et_address = findViewById(R.id.et_address);
        bt_register = findViewById(R.id.bt_register);
        ib_camera = findViewById(R.id.ib_camera);
        cb_termsCondition = findViewById(R.id.cb_termsCondition);
        tv_termsCondition = findViewById(R.id.tv_termsCondition);
        profile_image = findViewById(R.id.profile_image);
        // Set here, so the static getContentResolver works only after onCreate has run.
        context = this;
        fileBase64 = null;
        fileName = null;

        customTextView(tv_termsCondition);

    }

    // for terms and condition
    private void customTextView(TextView textView) {
        SpannableStringBuilder spanTxt = new SpannableStringBuilder(
                "I agree to the ");
        spanTxt.append("Terms & Condition");
        // The span covers the last 17 characters, "Terms & Condition", from index 15 to 32.
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                onTermsClick();
            }
        }, spanTxt.length() - "Terms & Condition".length(), spanTxt.length(), 0);
        spanTxt.append(" and");
        // Index 32 is 15 + 17, the end of "Terms & Condition", so the black colour covers only "
        // and" (32 to 36).
        spanTxt.setSpan(new ForegroundColorSpan(Color.BLACK), 32, spanTxt.length(), 0);
        spanTxt.append(" Privacy Policy");
        // Covers the last 15 characters, " Privacy Policy" including its leading space, from index
        // 36 to 51.
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {

                onPrivacyClick();

            }
        }, spanTxt.length() - " Privacy Policy".length(), spanTxt.length(), 0);
        // Without LinkMovementMethod, the TextView does not deliver taps to the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spanTxt, TextView.BufferType.SPANNABLE);
    }

    /**
     * Inflates the shared consent popup, loads the bundled terms HTML into its WebView, shows it
     * centred, and lets OK dismiss it; any exception is only printed.
     */
    private void onTermsClick() {

        try {
        // Show terms and condition using popup
        LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root, so the size comes from the PopupWindow's WRAP_CONTENT
        // parameters.
        View popupView = layoutInflater.inflate(R.layout.popup_termscondition, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView lblConsentTitle = popupView.findViewById(R.id.lblConsentTitle);
        WebView termsCondWebview = popupView.findViewById(R.id.webviewCondition);
        Button btnOk = popupView.findViewById(R.id.btnOk);

        lblConsentTitle.setText(getResources().getString(R.string.lblTermsCondition));

        termsCondWebview.getSettings().setJavaScriptEnabled(true);
        termsCondWebview.setBackgroundColor(Color.TRANSPARENT);

        termsCondWebview.loadUrl("file:///android_asset/terms_condition.html");

        // A focusable popup receives key events, including back, instead of the activity
        // underneath.
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.WindowPopupAnimation);
        // The anchor view only supplies the window token; Gravity.CENTER with zero offsets centres
        // the popup on screen.
        popupWindow.showAtLocation(tv_termsCondition, Gravity.CENTER, 0, 0);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });


    } catch (Exception e) {
        e.printStackTrace();
    }
}

    /**
     * Same flow as onTermsClick and the same layout, but with the privacy title and
     * privacy_policy.html.
     */
    private void onPrivacyClick() {

        try {

        // Show privacy policy using popup
        LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_termscondition, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView lblConsentTitle = popupView.findViewById(R.id.lblConsentTitle);
        WebView termsCondWebview = popupView.findViewById(R.id.webviewCondition);
        Button btnOk = popupView.findViewById(R.id.btnOk);

        lblConsentTitle.setText(getResources().getString(R.string.lblPrivacyPolicy));

        termsCondWebview.getSettings().setJavaScriptEnabled(true);
        termsCondWebview.setBackgroundColor(Color.TRANSPARENT);

        termsCondWebview.loadUrl("file:///android_asset/privacy_policy.html");

        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.WindowPopupAnimation);
        popupWindow.showAtLocation(tv_termsCondition, Gravity.CENTER, 0, 0);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // on attach doc open to select option
    private void onAttachDocClick(final String imageviewName) {
        try {

            // Index 0 is the camera and index 1 the gallery; the click handler tests item == 0 and
            // treats every other index as the gallery.
            final CharSequence[] items = {getString(R.string.contentCamera), getString(R.string.contentGallery)};
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.titleSelect));
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    // The static fields must be set before captureImage, because setImageUri reads
                    // addRegisterImageFileName.
                    if (item == 0) {
                        ImageCompressionAsyncTask.callingClass = RegisterActivity.class.getSimpleName();
                        ImageCompressionAsyncTask.callingImageView = imageviewName;
                        addRegisterImageFileName = "profileimg";
                        fileTakenSource = "Camera";
                        captureImage();
                        // The chooser closes here even if captureImage's own permission check
                        // fails and no camera starts.
                        dialog.cancel();
                    } else {
                        // If the permission check fails, nothing is set and the chooser stays
                        // open.
                        if (WebClientService.checkPermission(RegisterActivity.this)) {
                            ImageCompressionAsyncTask.callingClass = RegisterActivity.class.getSimpleName();
                            ImageCompressionAsyncTask.callingImageView = imageviewName;
                            addRegisterImageFileName = "profileimg";
                            fileTakenSource = "Gallery";
                            browseDocuments();
                            dialog.cancel();
                        }
                    }
                }
            });

            android.app.AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Capture Image
    private void captureImage() {
        try {
            // Without permission, no intent is started and no result will arrive.
            if (WebClientService.checkPermission(this)) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // EXTRA_OUTPUT makes the camera write the full image to this Uri, so the result
                // Intent's data is not needed later.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, setImageUri());
                startActivityForResult(cameraIntent, CAMERA_CAPTURE_REQUEST_CODE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //set Image Uri
    public Uri setImageUri() {
        // Builds the target file name and directory, then records imgPath and
        // ImageCompressionAsyncTask.imageName for the camera result; on any exception it logs and
        // returns null.
        Uri imgUri = null;
        try {
            // The pattern gives year, day, month, hour and minute, then S, which SimpleDateFormat
            // treats as milliseconds; Locale.ENGLISH keeps the digits ASCII whatever the device
            // locale.
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyddMMHHmmSS", Locale.ENGLISH);
            String strDate = simpleDate.format(new Date());
            addRegisterImageName = addRegisterImageFileName + "_" + strDate;
            // Only the "profileimg" prefix updates imageSelf; any other prefix keeps the previous
            // name.
            if (addRegisterImageFileName.equals("profileimg")) {
                imageSelf = addRegisterImageName + ".jpg";
            }

            // The folder sits under the external storage root; the result of mkdirs is not
            // checked.
            File file = new File(Environment.getExternalStorageDirectory().getPath(), "islamicIshtehar/TempImages");
            if (!file.exists()) {
                file.mkdirs();
                Log.e("TAG", "Directory Created");
            }
            File newfile = new File(file.getAbsolutePath(), imageSelf);
            // The authority string has to match a FileProvider declared in the manifest, or
            // getUriForFile throws and null is returned.
            imgUri = FileProvider.getUriForFile(this, "com.veldenex.islamicishtehar.provider", newfile);
            imgPath = newfile.getAbsolutePath();
            ImageCompressionAsyncTask.imageName = imageSelf;

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TAG", "Exception " + e.getMessage());
        }
        return imgUri;
    }

    //for browse document from gallery
    public void browseDocuments() {
        try {
            String[] mimeTypes = {"image/*"};
            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.setType("image/*");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                galleryIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            } else {
                String mimeTypesStr = "";
                for (String mimeType : mimeTypes) {
                    mimeTypesStr += mimeType + "|";
                }
                galleryIntent.setType(mimeTypesStr);
            }
            // CATEGORY_OPENABLE limits results to content that can be opened as a stream.
            galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(galleryIntent, "Select image to upload"), PICK_FILE_REQUEST);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // on activity result
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; cancelled or failed results do nothing, not even the call to
        // super.
        if (resultCode == RESULT_OK) {
            if (requestCode == CAMERA_CAPTURE_REQUEST_CODE) {
                // The camera branch ignores data and uses imgPath, recorded by setImageUri before
                // the capture.
                selectedImagePath = getImagePath();
                ImageCompressionAsyncTask imageCompressionAsyncTask = new ImageCompressionAsyncTask(RegisterActivity.this);
                imageCompressionAsyncTask.execute(selectedImagePath);
                Log.e("Main TAG", selectedImagePath + " " + docsImgPath);
            } else if (requestCode == PICK_FILE_REQUEST) {
                // The file name is the text after the last "/", so ".../DCIM/a.png" gives "a.png"
                // and the type "png"; a null path makes substring throw, which ends in the
                // file-not-found dialog.
                if (!WebClientService.isNull(data.getData())) {
                    Uri selectedImageUri = data.getData();
                    try {
                        String path = PathUtil.getPath(this, selectedImageUri);
                        String filename = path.substring(path.lastIndexOf("/") + 1);
                        String fileType = WebClientService.getExtension(filename);
                        System.out.println("-------------------");
                        System.out.println("filePath = " + path);
                        System.out.println("filename = " + filename);
                        System.out.println("fileType = " + fileType);
                        Log.e("TAG", "Gallery");

                        // Compression starts only for a file that passes isValidFile, with
                        // imageName set to the picked file's own name.
                        if (isValidFile(fileType, path)) {
                            ImageCompressionAsyncTask.imageName = filename;
                            selectedImagePath = path;
                            ImageCompressionAsyncTask imageCompressionAsyncTask = new ImageCompressionAsyncTask(RegisterActivity.this);
                            imageCompressionAsyncTask.execute(selectedImagePath);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        new SweetAlertDialog(RegisterActivity.this, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getString(R.string.titleFile))
                                .setContentText(getString(R.string.contentFileNotFound)).show();
                    }
                }
            } else {
                // Codes other than the two above are passed on to the superclass.
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    // check valid file or not
    private boolean isValidFile(String fileType, String filePath) {
        try {
            if (!"jpeg".equalsIgnoreCase(fileType) && !"png".equalsIgnoreCase(fileType) && !"jpg".equalsIgnoreCase(fileType)) {
                new SweetAlertDialog(RegisterActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.titleFile))
                        .setContentText(getString(R.string.contentFileFormat)).show();
                return false;
            }

            File file = new File(filePath);
            if (!file.exists()) {
                new SweetAlertDialog(RegisterActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.titleFile))
                        .setContentText(getString(R.string.contentFileNotFound)).show();
                return false;
            }
            // Max size == 5 MB
            BigDecimal maxFileSize = new BigDecimal(5);
            // compareTo < 0 means 5 is less than the size, so a 5.2 MB file is rejected and a file
            // of exactly 5 MB passes.
            if (maxFileSize.compareTo(WebClientService.getFileSizeInMb(filePath)) < 0) {
                new SweetAlertDialog(RegisterActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.titleFile))
                        .setContentText(getString(R.string.contentFileSize)).show();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    //get Image Path
    public String getImagePath() {
        // Null until setImageUri has succeeded at least once.
        return imgPath;
    }

    // for validation
    private boolean isValid() {
        // Only the first failing check is reported: with name and email both empty, only the name
        // dialog appears.
        if (WebClientService.isNull(et_name.getText().toString())) {
            new SweetAlertDialog(RegisterActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleName))
                    .setContentText(getString(R.string.contentName)).show();
            return false;
        } else if (WebClientService.isNull(et_email.getText().toString())) {
            new SweetAlertDialog(RegisterActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleEmail))
                    .setContentText(getString(R.string.contentEmail)).show();
            return false;
        } else if (!AppUtil.isValidEmailId(et_email.getText().toString())) {
            new SweetAlertDialog(RegisterActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleEmail))
                    .setContentText(getString(R.string.contentValidEmailAddress)).show();
            return false;
        } else if (WebClientService.isNull(et_mobile.getText().toString())) {
            new SweetAlertDialog(RegisterActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleMobileNumber))
                    .setContentText(getString(R.string.contentMobileNumber)).show();
            return false;
        } else if (!AppUtil.isValidMobileNumber(et_mobile.getText().toString())) {
            new SweetAlertDialog(RegisterActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleMobileNumber))
                    .setContentText(getString(R.string.contentValidMobileNumber)).show();
            return false;
        } else if (WebClientService.isNull(et_password.getText().toString())) {
            new SweetAlertDialog(RegisterActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titlePassword))
                    .setContentText(getString(R.string.contentPassword)).show();
            return false;
        } else if (et_password.getText().toString().length() < 6) {
            new SweetAlertDialog(RegisterActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titlePassword))
                    .setContentText(getString(R.string.contentValidPassword)).show();
            return false;
        } else if (WebClientService.isNull(et_confpassword.getText().toString())) {
            new SweetAlertDialog(RegisterActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titlePassword))
                    .setContentText(getString(R.string.contentConfPassword)).show();
            return false;
        } else if (!et_password.getText().toString().equals(et_confpassword.getText().toString())) {
            new SweetAlertDialog(RegisterActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titlePassword))
                    .setContentText(getString(R.string.contentPassEqConfPass)).show();
            return false;
        } else if (!cb_termsCondition.isChecked()) {
            new SweetAlertDialog(RegisterActivity.this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleTerms))
                    .setContentText(getString(R.string.contentTerms)).show();
            return false;
        }

        return true;
    }


    // move to otp activity
    private void RegisterUser() {

        // Passes name, email, password and mobile number with flag "R"; this activity is not
        // finished, so back from OtpActivity returns here.
        Intent intent = new Intent(RegisterActivity.this, OtpActivity.class);
        intent.putExtra("name", et_name.getText().toString());
        intent.putExtra("email", et_email.getText().toString());
        intent.putExtra("password", et_password.getText().toString());
        intent.putExtra("mobileno", et_mobile.getText().toString());
        intent.putExtra("flag", "R");
        startActivity(intent);

    }

    /**
     * Returns the resolver of the stored static context; the argument is not read, and a call
     * before onCreate or after onDestroy meets a null context.
     */
    public static ContentResolver getContentResolver(ImageCompressionAsyncTask asyncTask) {
        return context.getContentResolver();
    }

    // for back button
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow finishes the activity, and the event is still passed to super.
            case android.R.id.home:
                finish();
                break;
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
        // Clears the statics only if they still point to this instance, so destroying an older
        // instance does not wipe those set by a newer one.
        if (context == this) {
            context = null;
            profile_image = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
}
