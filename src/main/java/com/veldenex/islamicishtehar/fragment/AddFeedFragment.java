/*
 * Lets a signed-in user compose a feed post with a title, description and optional image, and
 * submits it through Retrofit's addFeed call. An image comes either from the camera, which writes
 * into a FileProvider file under external storage, or from a gallery pick resolved to a file path
 * and checked for type, existence and size. Either image is passed to ImageCompressionAsyncTask
 * after static fields on that task are set. The encoded image and its name are read from this
 * class's public static fileBase64 and fileName, which are reset when views are created and when
 * the fragment is destroyed. Submission needs a connection and at least one non-empty field.
 */
package com.veldenex.islamicishtehar.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.veldenex.islamicishtehar.R;
import com.veldenex.islamicishtehar.retrofit.model.CommonResponse;
import com.veldenex.islamicishtehar.retrofit.model.LoginUserData;
import com.veldenex.islamicishtehar.retrofit.network.ApiClient;
import com.veldenex.islamicishtehar.retrofit.network.ApiInterface;
import com.veldenex.islamicishtehar.sharedprefrence.SharedPrefManager;
import com.veldenex.islamicishtehar.sweetalert.SweetAlertDialog;
import com.veldenex.islamicishtehar.utils.ClickGuard;
import com.veldenex.islamicishtehar.utils.ImageCompressionAsyncTask;
import com.veldenex.islamicishtehar.utils.PathUtil;
import com.veldenex.islamicishtehar.webutils.WebClientService;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddFeedFragment extends Fragment {
    private EditText et_title, et_description;
    private Button bt_attachFeedFile, bt_feedSubmit;
    /**
     * Absolute path of the file the camera is asked to write; it is set in setImageUri and read
     * back through getImagePath when the capture result arrives, instead of being taken from the
     * result intent.
     */
    private String imgPath;
    /**
     * Static copy of the fragment's context, set in initializeViews and cleared in onDestroy;
     * getContentResolver depends on it being set.
     */
    private static Context context;
    private LoginUserData userData;
    /**
     * addfeedsImageFileName is the name prefix, which onAttachDocClick always sets to "feedimg";
     * imageSelf is the generated camera file name ending in ".jpg".
     */
    private String imageSelf, addfeedsImageFileName;
    /**
     * Public and static, so these values are shared across instances and reachable from other
     * classes. Inside this class, fileBase64 and fileName are only cleared (initializeViews,
     * onDestroy) and read (isValid, onSubmitClick), fileTakenSource records "Camera" or "Gallery",
     * and addFeedImageName holds the timestamped base name.
     */
    public static String fileBase64, fileName, addFeedImageName, docsImgPath, fileTakenSource;
    /**
     * Path handed to ImageCompressionAsyncTask: either the camera file path or the resolved
     * gallery path.
     */
    private String selectedImagePath = "";
    /**
     * Static handle to the preview image view, cleared in onDestroy so the static field does not
     * keep the destroyed view reachable.
     */
    public static ImageView iv_feeds;
    /**
     * Request codes that let onActivityResult tell a gallery pick (2) from a camera capture (1).
     */
    private static final int PICK_FILE_REQUEST = 2;
    private static final int CAMERA_CAPTURE_REQUEST_CODE = 1;

    /**
     * The framework recreates fragments through a public no-argument constructor, so one must
     * exist even though it does nothing.
     */
    public AddFeedFragment() {
        // Required empty public constructor
    }

    /**
     * Static accessor for the stored context's content resolver; it works only between
     * initializeViews and onDestroy, since context is null outside that window.
     */
    public static ContentResolver getContentResolver(ImageCompressionAsyncTask imageCompressionAsyncTask) {
        return context.getContentResolver();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_add_feed, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before the listeners below are attached, because it assigns the button fields
        // they are set on.
        initializeViews(view);

        //Attach image file button onclick
        bt_attachFeedFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAttachDocClick("feedImage");
            }
        });
        ClickGuard.guard(bt_attachFeedFile);
        //Submit feed button onclick
        bt_feedSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked first and isValid second, so validation dialogs appear
                // only when online and the request is sent only when both checks pass.
                if (WebClientService.isInternetOn(getContext())) {
                    if (isValid()) {
                        onSubmitClick();
                    }
                } else {
                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE);
                    sweetAlertDialog.setTitleText("Internet Connection");
                    sweetAlertDialog.setContentText("Please check your internet connection");
                    sweetAlertDialog.show();
                }
            }
        });
    }

    /**
     * Passes when any one of title, description or encoded image is non-empty by isNull; for
     * example, an empty title, the description "Jummah talk" and no image give true. Only when all
     * three are empty does it show the at-least-one error dialog and return false.
     */
    private boolean isValid() {
        boolean result = false;

        if (!(WebClientService.isNull(et_title.getText().toString()))) {
            result = true;
        }
        if (!(WebClientService.isNull(et_description.getText().toString()))) {
            result = true;
        }
        if (!(WebClientService.isNull(fileBase64))) {
            result = true;
        }
        if (!result) {
            new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getContext().getString(R.string.titleAddFeed))
                    .setContentText(getContext().getString(R.string.contentAtleastOne))
                    .show();
            return result;
        }
        return result;
    }

    /**
     * Resets fileBase64 and fileName so an image from an earlier instance is not sent with a new
     * post, and loads the stored user whose id becomes createdBy on submit.
     */
    private void initializeViews(View view) {
        et_title = view.findViewById(R.id.et_title);
        et_description = view.findViewById(R.id.et_description);
        bt_attachFeedFile = view.findViewById(R.id.bt_attachFeedFile);
        bt_feedSubmit = view.findViewById(R.id.bt_feedSubmit);
        iv_feeds = view.findViewById(R.id.iv_feeds);
        context = getContext();
        fileBase64 = null;
        fileName = null;

        userData = SharedPrefManager.getInstance(getContext()).getUserDetails();
    }

    // for uploading new document files
    private void onAttachDocClick(final String imageviewName) {
        // Index 0 of the items list is the camera and any other index is the gallery, which the
        // click handler relies on.
        try {

            final CharSequence[] items = {getString(R.string.contentCamera), getString(R.string.contentGallery)};
            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(getString(R.string.titleSelect));
            builder.setItems(items, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int item) {

                    // Both branches set the static fields on ImageCompressionAsyncTask before
                    // launching, so they are in place when the result later starts the task. The
                    // camera branch leaves its permission check to captureImage, while the gallery
                    // branch checks here and cancels the dialog only when permission is granted.
                    if (item == 0) {
                        ImageCompressionAsyncTask.callingClass = AddFeedFragment.class.getSimpleName();
                        ImageCompressionAsyncTask.callingImageView = imageviewName;
                        addfeedsImageFileName = "feedimg";
                        fileTakenSource = "Camera";
                        captureImage();
                        dialog.cancel();
                    } else {
                        if (WebClientService.checkPermission(getContext())) {
                            ImageCompressionAsyncTask.callingClass = AddFeedFragment.class.getSimpleName();
                            ImageCompressionAsyncTask.callingImageView = imageviewName;
                            addfeedsImageFileName = "feedimg";
                            fileTakenSource = "Gallery";
                            browseDocuments();
                            dialog.cancel();
                        }
                    }

                }
            });

            final AlertDialog alert = builder.create();
            alert.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Invoke camera to capture feed image
    private void captureImage() {
        // Nothing happens when checkPermission fails; EXTRA_OUTPUT asks the camera to write the
        // full image into the Uri from setImageUri instead of returning a thumbnail.
        try {
            if (WebClientService.checkPermission(getContext())) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, setImageUri());
                startActivityForResult(cameraIntent, CAMERA_CAPTURE_REQUEST_CODE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the camera output file and its content Uri, and records the file path and name for
     * the result handler and the compression task; it returns null if any step throws.
     */
    public Uri setImageUri() {
        Uri imgUri = null;
        try {
            // In SimpleDateFormat, SS is milliseconds padded to at least two digits, so the suffix
            // is year, day, month, hour, minute and then milliseconds, not seconds.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyddMMHHmmSS", Locale.ENGLISH);
            addFeedImageName = addfeedsImageFileName + "_" + simpleDateFormat.format(new Date());

            // imageSelf is assigned only for the "feedimg" prefix, which onAttachDocClick always
            // sets before captureImage runs.
            if (addfeedsImageFileName.equals("feedimg")) {
                imageSelf = addFeedImageName + ".jpg";
            }

            // Store image in the app's temp images folder
            File file = new File(Environment.getExternalStorageDirectory().getPath(), "islamicIshtehar/TempImages");
            // mkdirs also creates missing parent folders, so both islamicIshtehar and TempImages
            // are made on first use.
            if (!file.exists()) {
                file.mkdirs();
                Log.e("TAG", "Directory Created");
            }

            File newfile = new File(file.getAbsolutePath(), imageSelf);
            // The authority must match a FileProvider declared for the app, and the file must lie
            // in one of its configured paths; otherwise getUriForFile throws
            // IllegalArgumentException and this method returns null.
            imgUri = FileProvider.getUriForFile(getContext(),
                    "com.veldenex.islamicishtehar.provider", newfile);
            // Stored so onActivityResult can find the captured file, while the file name goes to
            // the task's static imageName.
            imgPath = newfile.getAbsolutePath();
            ImageCompressionAsyncTask.imageName = imageSelf;

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TAG", "Exception " + e.getMessage());
        }
        return imgUri;
    }

    //File Manager
    public void browseDocuments() {
        // Only images are offered, through ACTION_GET_CONTENT wrapped in a chooser whose result
        // arrives under PICK_FILE_REQUEST.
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

    /**
     * Returns the path set by the last setImageUri call, or null if it has not run.
     */
    public String getImagePath() {
        return imgPath;
    }

    /**
     * Results other than RESULT_OK, such as a cancelled camera or picker, are ignored; super is
     * reached only for an OK result with an unknown request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // The path comes from setImageUri rather than the result intent, and unlike the
            // gallery branch no isValidFile check runs before compression.
            if (requestCode == CAMERA_CAPTURE_REQUEST_CODE) {
                    selectedImagePath = getImagePath();
                    ImageCompressionAsyncTask imageCompressionAsyncTask = new ImageCompressionAsyncTask(getContext());
                    imageCompressionAsyncTask.execute(selectedImagePath);
                Log.e("Main TAG", selectedImagePath+" "+docsImgPath);

            } else if (requestCode==PICK_FILE_REQUEST){
                // The content Uri is turned into a filesystem path by PathUtil, and the name is
                // the text after the last "/". For example, "/storage/emulated/0/DCIM/eid.png"
                // gives "eid.png", from which getExtension derives the type checked in
                // isValidFile. Any exception here, such as a Uri PathUtil cannot resolve, shows
                // the file-not-found dialog.
                if(!WebClientService.isNull(data.getData())) {
                    Uri selectedFileUri = data.getData();
                    try {
                        String filePath = PathUtil.getPath(getContext(), selectedFileUri);
                        String imageName = filePath.substring(filePath.lastIndexOf("/") + 1);
                            String fileType = WebClientService.getExtension(imageName);

                        System.out.println("-------------------");
                        System.out.println("filePath = " + filePath);
                        System.out.println("filename = " + imageName);
                        System.out.println("fileType = " + fileType);

                        Log.e("TAG","Gallery");
                        // Only a file that passes the type, existence and size checks becomes
                        // selectedImagePath and is compressed; the static imageName is set first
                        // so the task sees it.
                        if (isValidFile(fileType, filePath)) {
                            ImageCompressionAsyncTask.imageName = imageName;
                            selectedImagePath = filePath;
                            ImageCompressionAsyncTask imageCompressionAsyncTask = new ImageCompressionAsyncTask(getContext());
                            imageCompressionAsyncTask.execute(selectedImagePath);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleFile))
                                .setContentText(getString(R.string.contentFileNotFound)).show();
                    }
                }
            }else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    //file validations
    private boolean isValidFile(String fileType, String filePath) {
        // The checks run in order (extension, existence, then size), and the first failure shows
        // its own dialog and returns false.
        try {
            // The comparison is case-insensitive, so "JPG" and "Png" pass while "gif" or "webp"
            // fail.
            if (!("jpeg".equalsIgnoreCase(fileType) || "png".equalsIgnoreCase(fileType) || "jpg".equalsIgnoreCase(fileType))) {
                new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleFile))
                        .setContentText(getString(R.string.contentFileFormat)).show();
                return false;
            }
            if (!(new File(filePath).exists())) {
                new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleFile))
                        .setContentText(getString(R.string.contentFileNotFound)).show();
                return false;
            }
            // Rejects only sizes strictly above 5 MB: for 5.2, 5 compareTo 5.2 is -1 and the file
            // fails, while exactly 5 gives 0 and passes.
            if ((new BigDecimal(5)).compareTo(WebClientService.getFileSizeInMb(filePath)) < 0) {
                new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleFile))
                        .setContentText(getString(R.string.contentFileSize)).show();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    //Submit feed
    private void onSubmitClick() {
        // The progress dialog shown here is dismissed first in both callbacks, before the isAdded
        // check, so it closes even if the fragment has been detached.
        ApiInterface apiInterface = ApiClient.getInstance(getContext()).getClient().create(ApiInterface.class);
        WebClientService.showProgressDialog(getContext(), "Please wait..");

        // createdFrom is the fixed "M"; image and imageName fall back to empty strings when no
        // image was encoded, so every key is always sent.
        Map<String, String> params = new HashMap<>();
        params.put("title", et_title.getText().toString());
        params.put("description", et_description.getText().toString());
        params.put("createdBy", userData.getUserId());
        params.put("createdFrom", "M");
        params.put("image", WebClientService.isNull(fileBase64) ? "" : fileBase64);
        params.put("imageName", !WebClientService.isNull(fileName) ? fileName : "");

        Call<CommonResponse> call = apiInterface.addFeed(params);
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                WebClientService.dismissProgressDialog();
                // getString and getContext need an attached fragment, so nothing is shown once the
                // fragment has been removed.
                if (!isAdded()) return;
                if (response.isSuccessful()) {
                    // A successful HTTP status can still carry error true, in which case the
                    // server's message is shown; only error false shows the success dialog, and
                    // confirming it leaves the screen through onBackPressed.
                    if (!response.body().getError()) {
                        new SweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText(getString(R.string.titleAddFeed))
                                .setContentText(getString(R.string.contentAddFeed))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                        getActivity().onBackPressed();
                                    }
                                }).show();
                    } else {
                        new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getString(R.string.titleAddFeed))
                                .setContentText(response.body().getMessage())
                                .show();
                    }
                } else {
                    // Non-2xx statuses and transport failures both show the same generic error
                    // dialog.
                    new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.titleError))
                            .setContentText(getString(R.string.contentSomeError))
                            .show();
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                WebClientService.dismissProgressDialog();
                if (!isAdded()) return;
                new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.titleError))
                        .setContentText(getString(R.string.contentSomeError))
                        .show();
            }
        });
    }

    /**
     * Clears every static field so the next instance starts empty and the static view and context
     * are not kept after this fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        addFeedImageName = null;
        docsImgPath = null;
        fileTakenSource = null;
        fileBase64 = null;
        fileName = null;
        iv_feeds = null;
        context = null;
    }
}
