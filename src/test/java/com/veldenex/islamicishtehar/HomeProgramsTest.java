/*
 * Fills the server with approved programs plus one that is not approved, then drives Home. The
 * tests cover paging on scroll, the search box, and the state filter dialog. They also open one
 * program's detail screen and check its fields, the zoomed picture, and the share and WhatsApp
 * intents. One more test checks that a picture which failed to load opens no zoom dialog.
 * addApprovedProgram counts posts in a field, so event ids are expected in posting order.
 */
package com.veldenex.islamicishtehar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.veldenex.islamicishtehar.activity.DisplayEventDetailActivity;
import com.veldenex.islamicishtehar.activity.HomeActivity;
import com.veldenex.islamicishtehar.searchablespinner.SearchableSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;


/** Jobs 3 and 4: the approved programs on Home (pages, search, filter) and a program's details (picture, sharing). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeProgramsTest extends StandInCase {

    /**
     * Programs posted so far by addApprovedProgram, used as the event id to approve. Ids are
     * therefore taken to run 1, 2, 3 in posting order.
     */
    private int programs;

    @Test
    public void homeListsPagesSearchesAndFiltersApprovedPrograms() {
        // Thirteen approved programs: eleven in state "1" and two in state "2".
        for (int i = 1; i <= 11; i++) addApprovedProgram("1", "Jalsa " + i, "");
        addApprovedProgram("2", "Ijtema Lucknow", "");
        addApprovedProgram("2", "Urs Bareilly", "");
        // Never approved, so it must never be listed. It is posted after the approved ones, so it
        // does not shift the ids that programs counts.
        TestScreens.post("addProgram.php", "userId", "1", "fromDate", "01/06/2031", "toDate", "01/06/2031",
                "startTime", "10:00", "stateId", "2", "title", "Waiting for approval", "orgName", "Org");

        HomeActivity home = TestScreens.launchHome();
        RecyclerView list = home.findViewById(R.id.recy_eventsList);
        // The first page holds ten of the thirteen approved programs.
        TestScreens.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        // Newest first: Urs Bareilly was approved last.
        assertEquals("Urs Bareilly", titles(list).get(0));

        // scrolled to its end, the next (last) page comes
        NestedScrollView scroll = home.findViewById(R.id.nestedScroll);
        // end is the content height minus the viewport height, the largest scroll offset. It must
        // be positive, or scrolling could not reach the bottom and ask for the next page.
        int end = scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight();
        assertTrue(end > 0);
        scroll.scrollTo(0, end);
        // 10 + 3 = 13; the unapproved program stays out.
        TestScreens.waitUntil(() -> list.getAdapter().getItemCount() == 13);
        assertTrue(titles(list).containsAll(List.of("Jalsa 1", "Jalsa 11", "Ijtema Lucknow")));

        // the search box filters what is listed
        EditText search = home.findViewById(R.id.et_searchEvent);
        // Upper-case "IJTEMA" still matches "Ijtema Lucknow", so the search ignores case.
        search.setText("IJTEMA");
        TestScreens.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Ijtema Lucknow"), titles(list));
        search.setText("");
        TestScreens.waitUntil(() -> list.getAdapter().getItemCount() == 13);

        // the filter dialog refuses an empty filter, then reloads one state's programs
        SearchableSpinner state = openFilter(home);
        AlertDialog filter = ShadowAlertDialog.getLatestAlertDialog();
        // Applying with no state chosen shows the contentFilter message and leaves the dialog
        // open.
        filter.findViewById(R.id.bt_apply).performClick();
        assertEquals(home.getString(R.string.contentFilter), TestScreens.lastDialogText());
        assertTrue(filter.isShowing());
        // Position 2 must map to state id "2", the state of the last two programs.
        state.setSelection(2); // Uttar Pradesh
        TestScreens.settle();
        filter.findViewById(R.id.bt_apply).performClick();
        TestScreens.waitUntil(() -> titles(list).size() == 2);
        // Filtered results keep the newest-first order.
        assertEquals(List.of("Urs Bareilly", "Ijtema Lucknow"), titles(list));

        // a state with no programs: an empty list, no error
        openFilter(home).setSelection(4); // West Bengal
        TestScreens.settle();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bt_apply).performClick();
        TestScreens.waitUntil(() -> list.getAdapter().getItemCount() == 0);
        // Settling again after the count reaches zero gives any late error dialog time to appear
        // before the check below.
        TestScreens.settle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tappedProgramShowsDetailsZoomsPictureAndShares() throws Exception {
        // An 80×60 green PNG is sent Base64-encoded. NO_WRAP keeps line breaks out of the form
        // field.
        Bitmap picture = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        addApprovedProgram("1", "Seerat Conference", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));

        HomeActivity home = TestScreens.launchHome();
        RecyclerView list = home.findViewById(R.id.recy_eventsList);
        TestScreens.waitUntil(() -> titles(list).size() == 1);
        // The only row is the single program posted above.
        list.getChildAt(0).performClick();
        DisplayEventDetailActivity detail = TestScreens.next(home, DisplayEventDetailActivity.class);

        assertEquals("Seerat Conference", TestScreens.text(detail.findViewById(R.id.tv_title)));
        // The detail screen prefixes orgName with "Organised by: ".
        assertEquals("Organised by: Anjuman Falah", TestScreens.text(detail.findViewById(R.id.tv_orgName)));
        assertEquals("Maulana Abdul Kareem", TestScreens.text(detail.findViewById(R.id.tv_aalimName)));
        assertEquals("Hazrat Sayyed Ahmed", TestScreens.text(detail.findViewById(R.id.tv_sarparasti)));
        assertEquals("Ahle Sunnat", TestScreens.text(detail.findViewById(R.id.tv_tag)));
        // State "1" is sent with city id "2" and city name Pune (see addApprovedProgram). The
        // state's name comes back from the server.
        assertEquals("Maharashtra", TestScreens.text(detail.findViewById(R.id.tv_state)));
        assertEquals("Pune", TestScreens.text(detail.findViewById(R.id.tv_city)));
        // The posted dates 12/03/2031 and 13/03/2031, joined by " to ".
        assertEquals("12/03/2031 to 13/03/2031", TestScreens.text(detail.findViewById(R.id.tv_eventDate)));
        // 24-hour times are shown in 12-hour form: 18:30 becomes 06:30 PM and 21:00 becomes 09:00
        // PM.
        assertEquals("06:30 PM to 09:00 PM", TestScreens.text(detail.findViewById(R.id.tv_eventTime)));
        assertEquals("All are welcome", TestScreens.text(detail.findViewById(R.id.tv_message)));

        // the picture comes from the server and is zoomed on tap
        ImageView image = detail.findViewById(R.id.iv_event);
        // The picture arrives asynchronously from the server, so wait until a bitmap drawable is
        // set.
        TestScreens.waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);
        image.performClick();
        ImageView zoomed = ShadowDialog.getLatestDialog().findViewById(R.id.imageview);
        assertNotNull(zoomed);
        // The zoom dialog shows the very bitmap already on screen, not a new load.
        assertEquals(((BitmapDrawable) image.getDrawable()).getBitmap(), ((BitmapDrawable) zoomed.getDrawable()).getBitmap());

        // shared with other apps
        shadowOf(detail).clickMenuItem(R.id.action_socialshare);
        // The chooser wraps the send intent, whose text starts with the title on its own line.
        Intent shared = sharedIntent(detail);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("Seerat Conference\n"));

        // WhatsApp: its message while it is not installed, then the formatted text to it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, "android.permission.READ_MEDIA_IMAGES");
        shadowOf(detail).clickMenuItem(R.id.action_whatsshare);
        assertEquals(detail.getString(R.string.titleWhatsNotFound), ShadowToast.getTextOfLatestToast());
        installWhatsApp();
        // Once a package that accepts ACTION_SEND is installed, the same menu item sends to it
        // instead of showing the toast.
        shadowOf(detail).clickMenuItem(R.id.action_whatsshare);
        shared = sharedIntent(detail);
        assertEquals("com.whatsapp", shared.getPackage());
        assertEquals("image/*", shared.getType());
        // WhatsApp text marks the title bold with asterisks and the aalim name monospace with
        // triple backticks.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT), shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("*Seerat Conference*\n"));
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("```Maulana Abdul Kareem```"));
    }

    @Test
    public void pictureThatDidNotLoadIsNotZoomed() {
        // Built directly, not from Home, with an image URL that points at a file the server does
        // not have.
        DisplayEventDetailActivity detail = Robolectric.buildActivity(DisplayEventDetailActivity.class, new Intent().putExtra("title", "Seerat Conference")
                .putExtra("imageUrl", RuntimeEnvironment.getApplication().getString(R.string.base_url) + "images/none.jpg")).setup().get();
        TestScreens.settle();
        Dialog before = ShadowDialog.getLatestDialog();
        detail.findViewById(R.id.iv_event).performClick();
        // The tap opened no dialog: the latest one is unchanged, whether that is null or an
        // earlier dialog.
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    /** Posts a program as a phone would and approves it as the admin. */
    private void addApprovedProgram(String stateId, String title, String imageBase64) {
        // Only state "1" gets a city (id "2", Pune); other states send city id "0" and an empty
        // name.
        TestScreens.post("addProgram.php", "userId", "1", "userName", "Admin", "fromDate", "12/03/2031", "toDate", "13/03/2031",
                "startTime", "18:30", "endTime", "21:00", "stateId", stateId, "cityId", "1".equals(stateId) ? "2" : "0",
                "cityName", "1".equals(stateId) ? "Pune" : "", "title", title, "orgName", "Anjuman Falah",
                "aalimName", "Maulana Abdul Kareem", "zereSarparasti", "Hazrat Sayyed Ahmed", "message", "All are welcome",
                "image", imageBase64, "jamatId", "1");
        programs++;
        // eventFlag "Y" approves the event whose id is the running count.
        String answer = TestScreens.post("approveNotApprove.php", "eventId", String.valueOf(programs), "eventFlag", "Y", "userId", "1", "orderBy", "0");
        // The JSON answer must report no error; the answer is shown if it does not.
        assertTrue(answer, answer.contains("\"error\":false"));
    }

    private static SearchableSpinner openFilter(HomeActivity home) {
        home.findViewById(R.id.fab_filter).performClick();
        TestScreens.settle();
        // The state spinner lives inside the filter dialog, so it is looked up there.
        return ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sp_state);
    }

    /**
     * Settles first so pending adapter changes are laid out. Only attached rows are read, and the
     * tests compare their number with the adapter's count.
     */
    private static List<String> titles(RecyclerView list) {
        TestScreens.settle();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) titles.add(TestScreens.text(list.getChildAt(i).findViewById(R.id.tv_title)));
        return titles;
    }

    private static Intent sharedIntent(DisplayEventDetailActivity detail) {
        // The next started activity must be a chooser; the intent it wraps is returned.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static void installWhatsApp() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        pm.installPackage(whatsApp);
        ComponentName send = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        pm.addActivityIfNotPresent(send);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("text/plain");
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // The two fixed types are well formed, so the checked exception is only rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
        pm.addIntentFilterForActivity(send, filter);
    }
}
