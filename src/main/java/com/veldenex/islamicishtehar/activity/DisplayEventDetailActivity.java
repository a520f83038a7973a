/*
 * Shows one event's details, which arrive as string extras on the starting intent, and lets the
 * user zoom into the poster image or share the event as text. onCreate copies each extra into a
 * field, fills the views and hides the image and optional rows whose value WebClientService.isNull
 * reports as empty; the two share builders later read those same fields. The WhatsApp path also
 * writes the displayed image into the device image store under a fixed title and starts the
 * chooser for a result, so onActivityResult and onDestroy can find rows with that title and delete
 * them. Failures in setup, zooming and sharing are caught and only printed.
 */
package com.veldenex.islamicishtehar.activity;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.veldenex.islamicishtehar.R;
import com.veldenex.islamicishtehar.webutils.WebClientService;

import uk.co.senab.photoview.PhotoViewAttacher;

public class DisplayEventDetailActivity extends AppCompatActivity {
    /**
     * Request code for the WhatsApp chooser; onActivityResult matches it to decide when to delete
     * the images written for sharing.
     */
    private static final int WHATSAPP_SHARE_CODE = 101;
    /**
     * This field and the string fields below are filled from intent extras in onCreate and read
     * again by both share builders. Each stays null if its extra was not sent.
     */
    private String fromDate;
    private String toDate;
    private String startTime;
    private String endTime;
    private ImageView iv_event;
    private TextView tv_title;
    private TextView tv_tag;
    private TextView tv_state;
    private TextView tv_city;
    private TextView tv_eventDate;
    private TextView tv_eventTime;
    private TextView tv_message;
    private TextView tv_sarparasti;
    private TextView tv_orgName;
    private TextView tv_aalimName;
    private String title;
    private String orgName;
    private String sarparasti;
    private String jamat;
    private String state;
    private String city;
    private String message;
    private String imageUrl;
    private String createdOn;
    private String aalimName;


    /**
     * Order matters: the layout must be set before the toolbar and the view lookups, and the views
     * must be looked up before the extras are written into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_event_detail);
        setToolbar();
        initializeViews();
        try {
            // With no extras the views keep their layout defaults and no field is set, so any
            // later share builds its text from null fields.
            if (getIntent().getExtras() != null) {

                title = getIntent().getStringExtra("title");
                orgName = getIntent().getStringExtra("orgName");
                aalimName = getIntent().getStringExtra("aalimName");
                sarparasti = getIntent().getStringExtra("sarparasti");
                jamat = getIntent().getStringExtra("jamat");
                state = getIntent().getStringExtra("state");
                city = getIntent().getStringExtra("city");
                fromDate = getIntent().getStringExtra("fromDate");
                toDate = getIntent().getStringExtra("toDate");
                startTime = getIntent().getStringExtra("startTime");
                endTime = getIntent().getStringExtra("endTime");
                message = getIntent().getStringExtra("message");
                createdOn = getIntent().getStringExtra("createdOn");
                imageUrl = getIntent().getStringExtra("imageUrl");

                if (!WebClientService.isNull(imageUrl)) {
                    iv_event.setVisibility(View.VISIBLE);
                    // thumbnail(0.5f) makes Glide show a half-resolution version first while the
                    // full image loads into the same view.
                    Glide.with(this).load(imageUrl).thumbnail(0.5f).into(iv_event);
                } else {
                    iv_event.setVisibility(View.GONE);
                }

                tv_title.setText(title);
                if (!WebClientService.isNull(aalimName)) {
                    tv_aalimName.setText(aalimName);
                } else {
                    tv_aalimName.setVisibility(View.GONE);
                }
                if (!WebClientService.isNull(sarparasti)) {
                    tv_sarparasti.setText(sarparasti);
                } else {
                    tv_sarparasti.setVisibility(View.GONE);
                }
                if (!WebClientService.isNull(orgName)) {
                    // The organisation name goes through a format string resource, so this row
                    // shows a label around the value rather than the raw text.
                    tv_orgName.setText(getResources().getString(R.string.lblOrgName, orgName));
                } else {
                    tv_orgName.setVisibility(View.GONE);
                }
                tv_tag.setText(jamat);
                tv_state.setText(state);
                tv_city.setText(city);

                StringBuilder dateBuilder = new StringBuilder();
                // The range is built as "<fromDate> to <toDate>". For example "01-05" and "03-05"
                // give "01-05 to 03-05".
                dateBuilder.append(fromDate).append(" to ").append(toDate);

                StringBuilder timeBuilder = new StringBuilder();
                // Both times go through the same helper before joining. The helper's output format
                // is set inside WebClientService.
                timeBuilder.append(WebClientService.format24hrTo12hr(startTime)).append(" to ").append(WebClientService.format24hrTo12hr(endTime));

                tv_eventDate.setText(dateBuilder);
                tv_eventTime.setText(timeBuilder);
                tv_message.setText(message);

            }
        } catch (Exception e) {
            // An exception here skips the rest of the filling, but the click listener below is
            // still attached because it sits outside the try.
            e.printStackTrace();
        }

        // The zoom dialog takes a Bitmap, so a tap does nothing unless the image view currently
        // holds a BitmapDrawable. That covers, for example, a load that has not finished or a view
        // with no image.
        iv_event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Drawable d = iv_event.getDrawable();
                if (!(d instanceof BitmapDrawable)) return;
                Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
                zoomingDialog(bitmap);
            }
        });
    }

    /**
     * Uses a custom toolbar with its own title TextView: the built-in title is switched off and
     * the text goes into that view instead.
     */
    private void setToolbar() {
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            TextView tv_toolbar_title = toolbar.findViewById(R.id.toolbar_title);
            setSupportActionBar(toolbar);

            // getSupportActionBar() is called only after setSupportActionBar, which is what makes
            // it return this toolbar.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            tv_toolbar_title.setText(getString(R.string.app_eventDetail));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each id must exist in activity_display_event_detail. A missing one leaves its field null,
     * and the first use of that field in onCreate throws into the catch there.
     */
    private void initializeViews() {
        iv_event = findViewById(R.id.iv_event);
        tv_title = findViewById(R.id.tv_title);
        tv_aalimName = findViewById(R.id.tv_aalimName);
        tv_sarparasti = findViewById(R.id.tv_sarparasti);
        tv_orgName = findViewById(R.id.tv_orgName);
        tv_tag = findViewById(R.id.tv_tag);
        tv_state = findViewById(R.id.tv_state);
        tv_city = findViewById(R.id.tv_city);
        tv_eventDate = findViewById(R.id.tv_eventDate);
        tv_eventTime = findViewById(R.id.tv_eventTime);
        tv_message = findViewById(R.id.tv_message);
    }

    /**
     * Opens a borderless dialog that shows the tapped bitmap full screen with pinch zoom.
     */
    private void zoomingDialog(Bitmap bitmap) {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_zoomimage_events);
            // A transparent window background means only the image is drawn, not the dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            ImageView imageView = dialog.findViewById(R.id.imageview);
            imageView.setImageBitmap(bitmap);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            // Starts from the dialog window's current attributes so that only width and height
            // change to match-parent.
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.show();
            // The resized attributes are applied after show(), once the dialog window is on
            // screen.
            dialog.getWindow().setAttributes(layoutParams);
            // PhotoViewAttacher adds zoom and pan gestures to the image view. update() makes it
            // recompute its matrix for the bitmap that was just set.
            PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(imageView);
            photoViewAttacher.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handles the up arrow and the two share entries from menu_eventdetails. The super result
        // is returned in every case.
        if (item.getItemId() == (android.R.id.home)) {
            finish();
        } else if (item.getItemId() == (R.id.action_socialshare)) {
            socialShareBuilder();
        } else if (item.getItemId() == R.id.action_whatsshare) {
            // WhatsApp sharing runs only when WebClientService.checkPermission returns true.
            // Otherwise this tap does nothing here.
            if (WebClientService.checkPermission(this)) {
                whatsShareBuilder();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a WhatsApp-formatted message. Titles and labels are wrapped with "*" and values with
     * "```" by addWhatsAppFormating. If an image URL is set, the current bitmap is attached as a
     * stream.
     */
    private void whatsShareBuilder() {

        try {
            StringBuilder shareText = new StringBuilder();
            shareText.append(WebClientService.addWhatsAppFormating(title, "*"));
            shareText.append("\n").append("\n");

            // A name or organisation line is included only if it holds at least one ASCII letter.
            // "123" is left out. Because "." does not match line breaks, a value spanning several
            // lines fails the match and is left out too.
            if (!WebClientService.isNull(aalimName) && aalimName.matches(".*[a-zA-Z]+.*")) {
                shareText.append(WebClientService.addWhatsAppFormating(getResources().getString(R.string.lblMuqarrireKhususi), "*"));
                shareText.append("\n");
                shareText.append(WebClientService.addWhatsAppFormating(aalimName, "```"));
                shareText.append("\n").append("\n");
            }
            if (!WebClientService.isNull(sarparasti) && sarparasti.matches(".*[a-zA-Z]+.*")) {
                shareText.append(WebClientService.addWhatsAppFormating(getResources().getString(R.string.lblZereSarparasti), "*"));
                shareText.append("\n");
                shareText.append(WebClientService.addWhatsAppFormating(sarparasti, "```"));
                shareText.append("\n").append("\n");
            }

            if (!WebClientService.isNull(orgName) && orgName.matches(".*[a-zA-Z]+.*")) {
                shareText.append(getResources().getString(R.string.lblOrgName, WebClientService.addWhatsAppFormating(orgName, "```")));
                shareText.append("\n").append("\n");
            }

            // Only the start date and start time are shared. The end date and end time are shown
            // on screen but not sent.
            shareText.append(WebClientService.addWhatsAppFormating(fromDate, "```"));
            shareText.append(" ");
            shareText.append(WebClientService.addWhatsAppFormating(WebClientService.format24hrTo12hr(startTime), "```"));
            shareText.append("\n");

            if (WebClientService.isNull(city)) {
                // The city/state resource takes two arguments. With no city, the first is "".
                // Otherwise it is city plus ", ", so "Pune" and "MH" are passed as "Pune, " and
                // "MH".
                shareText.append(getResources().getString(R.string.lblCityStateName, "", WebClientService.addWhatsAppFormating(state, "```")));
            } else {
                shareText.append(getResources().getString(R.string.lblCityStateName, WebClientService.addWhatsAppFormating(city + ", ", "```"), WebClientService.addWhatsAppFormating(state, "```")));
            }
            shareText.append("\n").append("\n");

            if (!WebClientService.isNull(message)) {
                shareText.append(WebClientService.addWhatsAppFormating(message, "```"));
                shareText.append("\n");
            }

            shareText.append("\n").append(getResources().getString(R.string.shareText)).append("\n")
                    .append("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en")
                    .append("\n");

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // Grants read access for the content URI of the attached image.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText.toString());
            if (!WebClientService.isNull(imageUrl)) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, getUriFromImage(iv_event));
                shareIntent.setType("image/*");
            }

            // Pinning the package limits the chooser to that app. resolveActivity returns null
            // when it is not installed, which leads to the toast.
            shareIntent.setPackage("com.whatsapp");
            if (shareIntent.resolveActivity(getPackageManager()) != null) {
                // Started for a result so that onActivityResult can delete the image that
                // getUriFromImage wrote to the store.
                startActivityForResult(Intent.createChooser(shareIntent, getResources().getString(R.string.share_using)), WHATSAPP_SHARE_CODE);
            } else {
                Toast.makeText(this, getString(R.string.titleWhatsNotFound), Toast.LENGTH_LONG).show();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same layout as the WhatsApp message but without formatting marks, sent through a general
     * chooser with no image. Here the organisation line only needs to be non-empty: it has no
     * letter check.
     */
    private void socialShareBuilder() {
        try {
            StringBuilder shareText = new StringBuilder();
            shareText.append(title);
            shareText.append("\n").append("\n");

            if (!WebClientService.isNull(aalimName) && aalimName.matches(".*[a-zA-Z]+.*")) {
                shareText.append(getResources().getString(R.string.lblMuqarrireKhususi));
                shareText.append("\n");
                shareText.append(aalimName);
                shareText.append("\n").append("\n");
            }
            if (!WebClientService.isNull(sarparasti) && sarparasti.matches(".*[a-zA-Z]+.*")) {
                shareText.append(getResources().getString(R.string.lblZereSarparasti));
                shareText.append("\n");
                shareText.append(sarparasti);
                shareText.append("\n").append("\n");
            }

            if (!WebClientService.isNull(orgName)) {
                shareText.append(getResources().getString(R.string.lblOrgName, orgName));
                shareText.append("\n").append("\n");
            }

            shareText.append(fromDate);
            shareText.append(" ");
            shareText.append(WebClientService.format24hrTo12hr(startTime));
            shareText.append("\n");

            if (WebClientService.isNull(city)) {
                shareText.append(getResources().getString(R.string.lblCityStateName, "", state));
            } else {
                shareText.append(getResources().getString(R.string.lblCityStateName, city + ", ", state));
            }
            shareText.append("\n").append("\n");

            if (!WebClientService.isNull(message)) {
                shareText.append(message);
                shareText.append("\n");
            }

            shareText.append("\n");
            shareText.append(getResources().getString(R.string.shareText));
            shareText.append("\n");
            shareText.append("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en");
            shareText.append("\n");
            // Prints the full share text to standard output before sending.
            System.out.println("shareText.toString() = " + shareText.toString());

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, shareText.toString());
            // startActivity is used here rather than startActivityForResult, because this path
            // writes no image that would need deleting.
            startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_using)));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap now held by the image view into the shared image store under a fixed title
     * and returns the URI it gets back. Any failure returns null, for example a drawable that is
     * not a BitmapDrawable. clearSharedImages finds rows by this title, so the two strings must
     * stay identical.
     */
    private Uri getUriFromImage(ImageView imageView) {
        Uri newUri = null;
        try {
            BitmapDrawable bitmapDrawable = ((BitmapDrawable) imageView.getDrawable());
            Bitmap bitmap = bitmapDrawable.getBitmap();
            String path = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "IslamicIshtehar Shared images", null);
            newUri = Uri.parse(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newUri;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Other request codes are passed to the superclass untouched.
        if (requestCode == WHATSAPP_SHARE_CODE) {
            clearSharedImages();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // Removes the temporary images that were inserted into the gallery for sharing
    private void clearSharedImages() {
        String[] projection = new String[]{MediaStore.Images.Media._ID};
        // The title is matched exactly, so every row with that title is removed, including rows
        // written by earlier shares.
        String selection = MediaStore.Images.Media.TITLE + "='" + "IslamicIshtehar Shared images" + "'";
        // The query runs outside the try block, so only the cursor walk below is guarded. The
        // finally block always closes the cursor.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, null, null);
        try {
            if (cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    while (true) {
                        // Reads each row's id, builds its content URI and deletes that row, then
                        // moves on until moveToNext reports no more rows.
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                        getContentResolver().delete(uri, null, null);
                        if (!cursor.moveToNext()) {
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated menu visible. It supplies the action_socialshare and
        // action_whatsshare items handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_eventdetails, menu);
        return true;
    }

    private void showInterstitial() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Deletes any shared images still in the store when the activity goes away, for example
        // when no result came back from the chooser.
        clearSharedImages();
        super.onDestroy();
    }
}
