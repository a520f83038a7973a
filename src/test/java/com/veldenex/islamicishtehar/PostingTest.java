/*
 * Robolectric tests that post a feed, send a program for approval and set a registration profile
 * picture by driving the real screens through drawer items, attach dialogs and submit buttons. The
 * helpers are meant to be called in this order: open selects a drawer item, choose taps an attach
 * button, picks Camera or Gallery and peeks at the intent started for result, answer then consumes
 * that intent and replies with a picture uri, and submit returns the text of the next
 * SweetAlertDialog. Pictures are solid red JPEGs under external storage, which shownBitmap and
 * isRed recognise once a view displays them.
 */
package com.veldenex.islamicishtehar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.veldenex.islamicishtehar.activity.HomeActivity;
import com.veldenex.islamicishtehar.activity.LoginActivity;
import com.veldenex.islamicishtehar.activity.RegisterActivity;
import com.veldenex.islamicishtehar.fragment.HomeFragment;
import com.veldenex.islamicishtehar.sweetalert.SweetAlertDialog;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;


/** Issue 5, posting with pictures: job 11 (add feed), job 12 (add program) and the picture of job 7 (register). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostingTest extends StandInCase {

    @Test
    public void adminAddsFeedWithGalleryPictureAndFeedsListsIt() throws Exception {
        // Granted first, because without these permissions the Gallery item starts a permission
        // request instead of the gallery, as the next test shows.
        grantCameraAndPictures();
        HomeActivity home = TestScreens.signIn("9000000001", "admin123");
        open(home, R.id.nav_addFeeds);
        // An empty form is refused first, with the at-least-one-content message.
        assertEquals(home.getString(R.string.contentAtleastOne), submit(home, R.id.bt_feedSubmit));

        // The Gallery item starts a chooser; the gallery request itself is the intent wrapped in
        // the chooser's EXTRA_INTENT.
        Intent chooser = choose(home, R.id.bt_attachFeedFile, 1);
        Intent gallery = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", gallery.getAction() + " " + gallery.getType());
        // The file has to exist before answer runs, because the screen reads and resizes it when
        // the result arrives.
        answer(home, Uri.fromFile(redJpeg("DCIM/feed.jpg", 2000, 1500)));
        Bitmap shown = shownBitmap(home.findViewById(R.id.iv_feeds));
        // The 2000x1500 picture must be previewed at 816x612, the same 4:3 ratio (2000/1500 =
        // 816/612 ≈ 1.333) with the longer side at 816.
        assertEquals("816x612", shown.getWidth() + "x" + shown.getHeight());

        ((EditText) home.findViewById(R.id.et_title)).setText("Jumma notice");
        ((EditText) home.findViewById(R.id.et_description)).setText("Khutba at 1:30 pm");
        assertEquals(home.getString(R.string.contentAddFeed), submit(home, R.id.bt_feedSubmit));
        // Confirming the success alert is what returns the screen to HomeFragment.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        TestScreens.settle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof HomeFragment);

        open(home, R.id.nav_feeds);
        RecyclerView feeds = home.findViewById(R.id.recy_feeds);
        // The list fills from the server asynchronously, so the wait comes before any row is read.
        TestScreens.waitUntil(() -> feeds.getChildCount() > 0);
        assertEquals(1, feeds.getAdapter().getItemCount());
        assertEquals("Jumma notice", TestScreens.text(feeds.getChildAt(0).findViewById(R.id.tv_feedTitle)));
        ImageView picture = feeds.getChildAt(0).findViewById(R.id.iv_feedImage);
        // The row's picture loads later still; only a red bitmap at its centre shows the uploaded
        // file came back.
        TestScreens.waitUntil(() -> isRed(picture.getDrawable()));
        // the picture went with the gallery file's name
        assertTrue(TestScreens.post("getFeedsPage.php", "postId", "0").contains("/images/feed.jpg\""));
    }

    @Test
    public void addFeedRefusesPicturesItCannotUse() throws Exception {
        // No permissions are granted in this test until the first check is done.
        HomeActivity home = TestScreens.signIn("9000000001", "admin123");
        open(home, R.id.nav_addFeeds);

        // without the camera and picture permissions, Gallery asks for them instead of opening the gallery
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", choose(home, R.id.bt_attachFeedFile, 1).getAction());
        assertTrue(Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
        // Consumes the permission request, so the next peek in choose finds the gallery intent and
        // not this older one.
        shadowOf(home).getNextStartedActivityForResult();

        grantCameraAndPictures();
        File notes = new File(Environment.getExternalStorageDirectory(), "Download/notes.txt");
        notes.getParentFile().mkdirs();
        // An empty text file, to be refused for its format.
        assertTrue(notes.createNewFile());
        File big = redJpeg("DCIM/big.jpg", 100, 100);
        try (RandomAccessFile grow = new RandomAccessFile(big, "rw")) {
            // Pads the 100x100 JPEG to 6 MiB (6 × 1024 × 1024 = 6,291,456 bytes) while keeping its
            // JPEG start, so size is what the screen must refuse it for.
            grow.setLength(6L * 1024 * 1024);
        }
        // Each row pairs a path with the expected message: wrong format, missing file (gone.jpg is
        // never created) and too large.
        String[][] refusals = {
                {notes.getPath(), home.getString(R.string.contentFileFormat)},
                {new File(Environment.getExternalStorageDirectory(), "DCIM/gone.jpg").getPath(), home.getString(R.string.contentFileNotFound)},
                {big.getPath(), home.getString(R.string.contentFileSize)}};
        for (String[] refusal : refusals) {
            choose(home, R.id.bt_attachFeedFile, 1);
            answer(home, Uri.fromFile(new File(refusal[0])));
            // The path is the assertion message, so a failure names which refusal went wrong.
            assertEquals(refusal[0], refusal[1], TestScreens.lastDialogText());
        }
        TestScreens.settle();
        // None of the refused files may reach the preview.
        assertNull(((ImageView) home.findViewById(R.id.iv_feeds)).getDrawable());
    }

    @Test
    public void guestOpeningAddProgramIsAskedToSignIn() {
        // Launched without signing in, so the drawer is used as a guest.
        HomeActivity home = TestScreens.launchHome();
        open(home, R.id.nav_addProgram);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.contentLogin), TestScreens.lastDialogText());
        // The alert icon's content description identifies the info style of the alert.
        assertEquals(home.getString(R.string.lblSweetInfo), ask.findViewById(R.id.alert_icon).getContentDescription());
        ask.findViewById(R.id.confirm_button).performClick();
        TestScreens.next(home, LoginActivity.class);

        // Opening the item again asks again; this time the cancel button is taken, which must
        // close the alert and leave HomeFragment in place.
        open(home, R.id.nav_addProgram);
        ask = ShadowDialog.getLatestDialog();
        View maybeLater = ask.findViewById(R.id.cancel_button);
        assertEquals(home.getString(R.string.btnMaybeLater), TestScreens.text(maybeLater));
        maybeLater.performClick();
        TestScreens.settle();
        assertFalse(ask.isShowing());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame_layout) instanceof HomeFragment);
    }

    @Test
    public void userSendsProgramWithCameraPictureAndAdminSeesItForApproval() throws Exception {
        grantCameraAndPictures();
        // Registers a second, non-admin user through the server so the program comes from an
        // ordinary account.
        TestScreens.post("Register.php", "name", "Imran Shaikh", "email", "imran@example.com", "password", "secret1", "mobileno", "9000000002");
        LoginActivity login = TestScreens.signInScreen("9000000002", "secret1");
        TestScreens.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        // Login starts Home by intent once the server answers; building Home from that intent and
        // keeping its controller lets the test drive Home's lifecycle later.
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        HomeActivity home = screen.get();
        open(home, R.id.nav_addProgram);
        Spinner states = home.findViewById(R.id.sp_state);
        TestScreens.waitUntil(() -> states.getAdapter() != null);
        // The state list comes from the server; five entries are expected.
        assertEquals(5, states.getAdapter().getCount());

        // the form refuses what is missing, in its order, as the user fills it in
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 7);
        // A date seven days ahead, formatted as the date fields show it, so both fields can be
        // compared with one string.
        String date = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(day.getTime());
        // Each submit below expects the message for the first field still missing: from-date,
        // from-time, to-date, state, city, title, then organisation.
        assertEquals(home.getString(R.string.contentFromDate), submit(home, R.id.bt_submit));
        pickDate(home, R.id.et_fromDate, day);
        assertEquals(home.getString(R.string.contentFromTime), submit(home, R.id.bt_submit));
        home.findViewById(R.id.et_starttime).performClick();
        idle(Duration.ofMillis(500));
        // The time picker is reached through its fragment tag and its listener called directly,
        // since the dialog's own views are not tapped.
        TimePickerDialog time = (TimePickerDialog) home.getSupportFragmentManager().findFragmentByTag("Timepickerdialog");
        time.getOnTimeSetListener().onTimeSet(time, 18, 30, 0);
        time.dismiss();
        // 18:30 has to come back in twelve-hour form with a leading zero, 06:30 PM.
        assertEquals("06:30 PM", TestScreens.text(home.findViewById(R.id.et_starttime)));
        assertEquals(home.getString(R.string.contentToDate), submit(home, R.id.bt_submit));
        pickDate(home, R.id.et_toDate, day);
        assertEquals(date + " " + date, TestScreens.text(home.findViewById(R.id.et_fromDate)) + " " + TestScreens.text(home.findViewById(R.id.et_toDate)));
        assertEquals(home.getString(R.string.contentEnterState), submit(home, R.id.bt_submit));

        states.performClick();
        idle(Duration.ofMillis(500));
        ListView stateItems = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_items);
        // Clicks position 1, the second state, in the spinner's dialog list; that choice is what
        // loads the city list checked next.
        stateItems.performItemClick(null, 1, 1);
        AutoCompleteTextView city = home.findViewById(R.id.ac_city);
        TestScreens.waitUntil(() -> city.getAdapter() != null);
        assertEquals("Mumbai Pune Aurangabad", city.getAdapter().getItem(0) + " " + city.getAdapter().getItem(1) + " " + city.getAdapter().getItem(2));
        assertEquals(home.getString(R.string.contentCity), submit(home, R.id.bt_submit));
        city.setText("Pune");
        assertEquals(home.getString(R.string.contentTitle), submit(home, R.id.bt_submit));
        ((EditText) home.findViewById(R.id.et_title)).setText("Seerat un Nabi Conference");
        assertEquals(home.getString(R.string.contentOrgName), submit(home, R.id.bt_submit));
        ((EditText) home.findViewById(R.id.et_orgName)).setText("Raza Academy");

        // Item 0 is Camera; it must start an image-capture request.
        Intent camera = choose(home, R.id.bt_attachFile, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera is told to write through the app's FileProvider authority.
        assertEquals("com.veldenex.islamicishtehar.provider", output.getAuthority());
        // Stripping the /external_files/ prefix leaves a path relative to external storage,
        // starting islamicIshtehar/TempImages/eventimg_, which is where redJpeg writes the
        // captured picture before the result is delivered.
        String relative = output.getPath().substring("/external_files/".length());
        assertTrue(relative, relative.startsWith("islamicIshtehar/TempImages/eventimg_"));
        redJpeg(relative, 1200, 1600);
        // A camera result carries no data intent, so the screen has to read the file it named in
        // EXTRA_OUTPUT.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        Bitmap shown = shownBitmap(home.findViewById(R.id.iv_event));
        // The 1200x1600 capture must be previewed at 612x816, the 3:4 ratio kept and the longer
        // side at 816, as in the feed test.
        assertEquals("612x816", shown.getWidth() + "x" + shown.getHeight());
        // Home was stopped while the camera was in front: the form keeps its state
        screen.pause().stop().start().resume();
        TestScreens.settle();

        assertEquals(home.getString(R.string.contentAddEvent), submit(home, R.id.bt_submit));
        // The stored event, id "1", is expected to have status "N" until an admin acts on it.
        assertEquals("N", server.eventStatus("1"));

        // The admin signs in on a separate Home screen to see the pending list.
        HomeActivity admin = TestScreens.signIn("9000000001", "admin123");
        open(admin, R.id.nav_approveEvent);
        RecyclerView pending = admin.findViewById(R.id.recy_eventsListApproval);
        // The approval list also loads asynchronously.
        TestScreens.waitUntil(() -> pending.getChildCount() > 0);
        View item = pending.getChildAt(0);
        assertEquals("Seerat un Nabi Conference", TestScreens.text(item.findViewById(R.id.tv_title)));
        assertEquals("Imran Shaikh", TestScreens.text(item.findViewById(R.id.tv_uploadedBy)));
        ImageView picture = item.findViewById(R.id.iv_event);
        TestScreens.waitUntil(() -> isRed(picture.getDrawable()));
    }

    @Test
    public void registerShowsGalleryProfilePictureInTheRoundView() throws Exception {
        grantCameraAndPictures();
        HomeActivity home = TestScreens.launchHome();
        open(home, R.id.nav_loginRegister);
        LoginActivity login = TestScreens.next(home, LoginActivity.class);
        login.findViewById(R.id.tv_register).performClick();
        RegisterActivity register = TestScreens.next(login, RegisterActivity.class);

        // the gallery hands back a content uri
        Uri picked = Uri.parse("content://com.example.gallery/pictures/IMG_0001.jpg");
        File picture = redJpeg("DCIM/IMG_0001.jpg", 640, 480);
        // Ties the content uri to the file's bytes, so reading that uri through the resolver
        // returns the red JPEG.
        shadowOf(register.getContentResolver()).registerInputStream(picked, new FileInputStream(picture));
        choose(register, R.id.profile_image, 1);
        answer(register, picked);
        ImageView profile = register.findViewById(R.id.profile_image);
        // Only waits for the picture; the returned bitmap is not needed here.
        shownBitmap(profile);

        // Drawing the view itself, not its bitmap, shows the round clipping: the centre must be
        // red and pixel (1,1) in the corner fully transparent, alpha 0.
        Bitmap drawn = Bitmap.createBitmap(profile.getWidth(), profile.getHeight(), Bitmap.Config.ARGB_8888);
        profile.draw(new Canvas(drawn));
        assertTrue(isRed(drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2)));
        assertEquals(0, Color.alpha(drawn.getPixel(1, 1)));
    }

    // ----- the user's steps

    private static void grantCameraAndPictures() {
        // Granted on the application, so every screen's permission checks pass; the media
        // permission is given by its string name.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, "android.permission.READ_MEDIA_IMAGES");
    }

    private static void open(HomeActivity home, int drawerItem) {
        // Calls the activity's drawer listener directly with the menu item, then settles so the
        // fragment change has run before the caller looks at it.
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(drawerItem));
        TestScreens.settle();
    }

    /** Taps the button (past its click guard) and returns the message of the alert it leads to. */
    private static String submit(Activity screen, int button) {
        // Two seconds of looper time let the click guard lapse since the previous tap.
        idle(Duration.ofSeconds(2));
        // Remembering the latest dialog keeps an alert that was already showing from ending the
        // wait.
        Dialog before = ShadowDialog.getLatestDialog();
        screen.findViewById(button).performClick();
        TestScreens.waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        return TestScreens.lastDialogText();
    }

    /** Taps the attach button, picks Camera (0) or Gallery (1), and returns what that started, if anything. */
    private static Intent choose(Activity screen, int attach, int item) {
        // As in submit, two seconds clear the click guard; the 200 ms pauses let the list dialog
        // show and the chosen item start its request.
        idle(Duration.ofSeconds(2));
        screen.findViewById(attach).performClick();
        idle(Duration.ofMillis(200));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle(Duration.ofMillis(200));
        // peek leaves the request queued so answer can still take it; null means the choice
        // started nothing for result.
        ShadowActivity.IntentForResult started = shadowOf(screen).peekNextStartedActivityForResult();
        return started == null ? null : started.intent;
    }

    /** The gallery's answer: the picked picture's uri. */
    private static void answer(Activity screen, Uri picked) {
        // Takes the oldest queued request; called right after choose it is that request, and the
        // reply carries the picked uri as its data.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
    }

    private static void pickDate(HomeActivity home, int field, Calendar day) {
        home.findViewById(field).performClick();
        idle(Duration.ofMillis(500));
        // The picker is found by its fragment tag and answered through its listener.
        DatePickerDialog picker = (DatePickerDialog) home.getSupportFragmentManager().findFragmentByTag("Datepicker");
        // Calendar.MONTH is zero-based and is passed unchanged, as this picker's listener takes
        // months.
        picker.getOnDateSetListener().onDateSet(picker, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.dismiss();
        idle(Duration.ofMillis(500));
    }

    // ----- pictures

    /** A red JPEG at this place under external storage. */
    private static File redJpeg(String relativePath, int width, int height) throws Exception {
        // Paths are relative to external storage; mkdirs creates folders such as DCIM when
        // missing.
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Solid red, so any sampled pixel identifies the picture.
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Waits for the compressed picture to show in the view and returns it. */
    private static Bitmap shownBitmap(ImageView view) {
        // Remembering the current drawable stops a placeholder or an earlier red picture from
        // ending the wait.
        Drawable initial = view.getDrawable();
        TestScreens.waitUntil(() -> view.getDrawable() != initial && isRed(view.getDrawable()));
        // The cast holds because isRed returns true only for a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static boolean isRed(Drawable drawable) {
        // Null or any drawable that is not a bitmap counts as not loaded yet.
        if (!(drawable instanceof BitmapDrawable)) return false;
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return isRed(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }

    private static boolean isRed(int pixel) {
        // The margins absorb JPEG rounding: a pixel such as 254, 0, 1 still counts as red, while
        // grey 128, 128, 128 does not.
        return Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60;
    }

    private static void idle(Duration duration) {
        // Advances the paused main looper's clock, running every task that falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
