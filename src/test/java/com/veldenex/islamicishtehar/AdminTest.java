/*
 * Robolectric tests of the admin's work on programs that users post. Before each test a second
 * user registers and posts three programs, which the comments and assertions treat as ids 1 to 3,
 * and setStatus puts them in the state a test needs. The tests sign in as the admin and move
 * between the drawer's Home, approval and not-approved screens. They open ApproveDetailActivity
 * from a row, press buttons through pressAndConfirm or clickAndConfirm, and pass the detail's
 * result back with back. They then check both the lists shown and server.eventStatus, where the
 * assertions expect "Y" for approved, "C" for refused and "D" for deleted.
 */
package com.veldenex.islamicishtehar;

import static com.veldenex.islamicishtehar.TestScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.veldenex.islamicishtehar.activity.ApproveDetailActivity;
import com.veldenex.islamicishtehar.activity.HomeActivity;
import com.veldenex.islamicishtehar.adapter.EventsAdapter2;
import com.veldenex.islamicishtehar.fragment.HomeFragment;
import com.veldenex.islamicishtehar.retrofit.model.Event;
import com.veldenex.islamicishtehar.retrofit.model.EventList;
import com.veldenex.islamicishtehar.sweetalert.SweetAlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;


/** Jobs 13-15: the admin approves, refuses, deletes and numbers the programs users post, and blocks posters. */
@RunWith(RobolectricTestRunner.class)
public class AdminTest extends StandInCase {

    /**
     * The alert a blocked poster gets on signing in, checked after each block.
     */
    private static final String BLOCKED = "Your account has been blocked. Please contact the admin";

    @Before
    public void postPrograms() {
        // a user (id 2) posts programs 1-3 from his phone
        post("Register.php", "name", "Poster One", "email", "poster@example.com", "password", "secret2", "mobileno", "9000000002");
        // Posting in this order gives Alpha the lowest id and Gamma the highest, and the
        // newest-first lists below depend on that.
        for (String title : new String[]{"Jalsa Alpha", "Jalsa Beta", "Jalsa Gamma"}) {
            post("addProgram.php", "userId", "2", "userName", "Poster One", "fromDate", "10/01/2031", "toDate", "11/01/2031",
                    "startTime", "18:00:00", "endTime", "", "stateId", "1", "cityId", "1", "cityName", "Mumbai", "title", title,
                    "orgName", "Org " + title, "aalimName", "Maulana Ahmed", "zereSarparasti", "Haji Rafiq", "message", "",
                    "image", "", "jamatId", "1");
        }
    }

    @Test
    public void approveScreenApprovesWithSerialRefusesAndBlocksThePoster() {
        // another user's program 4, approved earlier without a serial number
        post("Register.php", "name", "Poster Two", "email", "", "password", "secret3", "mobileno", "9000000003");
        // This program belongs to a different poster (user 3), so blocking user 2 later does not
        // touch it.
        post("addProgram.php", "userId", "3", "fromDate", "12/01/2031", "toDate", "12/01/2031", "startTime", "19:00:00",
                "stateId", "2", "cityId", "4", "title", "Jalsa Delta", "orgName", "Org Delta", "jamatId", "2");
        // Approved without a serial, so it belongs on Home and never in the approval list.
        setStatus("4", "Y");
        HomeActivity home = TestScreens.signIn("9000000001", "admin123");
        open(home, R.id.nav_approveEvent);
        RecyclerView list = home.findViewById(R.id.recy_eventsListApproval);
        // The approval list holds only pending programs, newest first; the other poster's approved
        // program is absent.
        assertEquals(List.of("Jalsa Gamma", "Jalsa Beta", "Jalsa Alpha"), titles(list));

        // Position 2 is the oldest program, Alpha.
        ApproveDetailActivity detail = openDetail(home, list, 2);
        assertEquals("Jalsa Alpha", text(detail.findViewById(R.id.tv_title)));
        assertEquals("Poster One", text(detail.findViewById(R.id.tv_uploadedBy)));
        assertEquals("9000000002", text(detail.findViewById(R.id.tv_userMobileNo)));
        assertEquals("Org Jalsa Alpha", text(detail.findViewById(R.id.tv_orgName)));
        assertEquals("Mumbai", text(detail.findViewById(R.id.tv_city)));
        assertTrue(text(detail.findViewById(R.id.tv_eventFrom)).contains("10/01/2031"));
        ((EditText) detail.findViewById(R.id.et_serial)).setText("1");
        // The serial typed just above is saved with the approval, which Alpha's place on Home
        // confirms later.
        assertEquals("Successfully updated", pressAndConfirm(detail.findViewById(R.id.bt_approve)));
        // The detail screen has finished after the answer, and handing its result to Home is what
        // makes the list drop the approved program.
        back(home, detail);
        assertEquals(List.of("Jalsa Gamma", "Jalsa Beta"), titles(list));

        detail = openDetail(home, list, 1);
        // Refusing from the approval screen sets status "C", which is checked below.
        assertEquals("Successfully updated", pressAndConfirm(detail.findViewById(R.id.bt_notApprove)));
        back(home, detail);
        assertEquals(List.of("Jalsa Gamma"), titles(list));
        assertEquals("C", server.eventStatus("2"));

        detail = openDetail(home, list, 0);
        // Blocking also refuses the program, as status "C" shows, and then the poster's sign-in is
        // refused with BLOCKED.
        assertEquals("The user has been blocked", pressAndConfirm(detail.findViewById(R.id.bt_blockuser)));
        back(home, detail);
        assertEquals(List.of(), titles(list));
        assertEquals("C", server.eventStatus("3"));
        TestScreens.signInScreen("9000000002", "secret2");
        assertEquals(BLOCKED, TestScreens.lastDialogText());

        open(home, R.id.nav_home);
        // The assertions expect numbered programs first, so Alpha with serial 1 comes before Delta
        // with serial 0.
        assertEquals(List.of("Jalsa Alpha", "Jalsa Delta"), titles(home.findViewById(R.id.recy_eventsList)));
        open(home, R.id.nav_unapproveEvent);
        // Refused programs stay in the not-approved list, newest first, the blocked poster's
        // included.
        assertEquals(List.of("Jalsa Gamma", "Jalsa Beta"), titles(home.findViewById(R.id.recy_eventsListUnApproved)));
    }

    @Test
    public void notApprovedScreenApprovesDeletesAndBlocksThePoster() {
        // All three start refused, as if the admin had refused them from another phone.
        for (String id : new String[]{"1", "2", "3"}) setStatus(id, "C");
        HomeActivity home = TestScreens.signIn("9000000001", "admin123");
        open(home, R.id.nav_unapproveEvent);
        RecyclerView list = home.findViewById(R.id.recy_eventsListUnApproved);
        assertEquals(List.of("Jalsa Gamma", "Jalsa Beta", "Jalsa Alpha"), titles(list));
        // The refusal was made as userId 1, which the row shows as Admin.
        assertEquals("Admin", text(row(list, 0, R.id.tv_notApprovedBy)));

        ApproveDetailActivity detail = openDetail(home, list, 2);
        assertEquals("Jalsa Alpha", text(detail.findViewById(R.id.tv_title)));
        // On this screen the refuse button reads Delete, and it sets status "D" instead of "C".
        assertEquals("Delete", text(detail.findViewById(R.id.bt_notApprove)));
        assertEquals("Successfully updated", pressAndConfirm(detail.findViewById(R.id.bt_approve)));
        back(home, detail);
        assertEquals(List.of("Jalsa Gamma", "Jalsa Beta"), titles(list));

        detail = openDetail(home, list, 1);
        assertEquals("Successfully updated", pressAndConfirm(detail.findViewById(R.id.bt_notApprove)));
        back(home, detail);
        assertEquals(List.of("Jalsa Gamma"), titles(list));
        assertEquals("D", server.eventStatus("2"));

        detail = openDetail(home, list, 0);
        // Blocking here deletes the program (status "D") and blocks the poster as before.
        assertEquals("The user has been blocked", pressAndConfirm(detail.findViewById(R.id.bt_blockuser)));
        back(home, detail);
        assertEquals(List.of(), titles(list));
        assertEquals("D", server.eventStatus("3"));
        TestScreens.signInScreen("9000000002", "secret2");
        assertEquals(BLOCKED, TestScreens.lastDialogText());

        open(home, R.id.nav_home);
        // Only the program approved on this screen reaches Home.
        assertEquals(List.of("Jalsa Alpha"), titles(home.findViewById(R.id.recy_eventsList)));
    }

    @Test
    public void approvalListsLeftBeforeTheAnswerAndPulledOfflineStayUsable() {
        // Deleted programs appear in neither admin list, so both screens load to a "none found"
        // answer.
        for (String id : new String[]{"1", "2", "3"}) setStatus(id, "D");
        HomeActivity home = TestScreens.signIn("9000000001", "admin123");
        // The current network info is kept so it can be put back after each offline check.
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        for (int screen : new int[]{R.id.nav_approveEvent, R.id.nav_unapproveEvent}) {
            // left for Home before the server's "none found" arrives
            home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(screen));
            // open settles only after Home is chosen, so the earlier screen's answer is handled
            // after its fragment has been replaced, and that must not crash.
            open(home, R.id.nav_home);

            // pulled to refresh while offline: the message, and the spinner stops
            open(home, screen);
            // Going offline only after the screen has loaded means the refresh itself is the step
            // that meets the offline path.
            shadowOf(network).setActiveNetworkInfo(null);
            SwipeRefreshLayout pull = home.findViewById(R.id.refreshLayout);
            // The spinner is turned on by hand because onRefresh is then called directly, not
            // through a pull gesture.
            pull.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) home.getSupportFragmentManager().findFragmentById(R.id.frame_layout)).onRefresh();
            assertEquals(home.getString(R.string.contentInternet), TestScreens.lastDialogText());
            assertFalse(pull.isRefreshing());
            // Restored before the next screen's turn.
            shadowOf(network).setActiveNetworkInfo(online);
        }
    }

    @Test
    public void adminDeletesAProgramOnHomeAndSwapsSerialNumbersThroughTheTakenNumberDialog() {
        // Serials 1, 2 and 0, so Home shows Alpha, then Beta, then the unnumbered Gamma.
        setStatus("1", "Y", "1");
        setStatus("2", "Y", "2");
        setStatus("3", "Y", "0");
        HomeActivity home = TestScreens.signIn("9000000001", "admin123");
        RecyclerView list = home.findViewById(R.id.recy_eventsList);
        assertEquals(List.of("Jalsa Alpha", "Jalsa Beta", "Jalsa Gamma"), titles(list));
        assertEquals(List.of("1", "2", "0"), serials(list));
        // The admin's row controls are visible on Home when the admin is signed in.
        assertEquals(View.VISIBLE, row(list, 0, R.id.linlayAdmin).getVisibility());

        // Deleting from Home sets status "D" and removes the row.
        assertEquals("Successfully deleted", pressAndConfirm(row(list, 2, R.id.bt_delete)));
        assertEquals(List.of("Jalsa Alpha", "Jalsa Beta"), titles(list));
        assertEquals("D", server.eventStatus("3"));

        // Alpha asks for Beta's number 2: the dialog shows Beta, which gets number 1 there
        ((EditText) row(list, 0, R.id.et_orderby)).setText("2");
        // Asking for a number another program already holds opens a dialog on that program instead
        // of saving.
        row(list, 0, R.id.ib_submitOrder).performClick();
        TestScreens.settle();
        Dialog taken = ShadowDialog.getLatestDialog();
        assertEquals("Jalsa Beta", text(taken.findViewById(R.id.tv_title)));
        assertEquals("2", text(taken.findViewById(R.id.et_orderby)));
        ((EditText) taken.findViewById(R.id.et_orderby)).setText("1");
        // Giving Beta number 1 frees number 2.
        assertEquals("Successfully updated", clickAndConfirm(taken.findViewById(R.id.ib_submitOrder)));
        // then Alpha's number 2 is saved and Home reloads in the new order
        assertEquals("Successfully updated", clickAndConfirm(row(list, 0, R.id.ib_submitOrder)));
        assertEquals(List.of("Jalsa Beta", "Jalsa Alpha"), titles(list));
        // After the reload Beta holds 1 and comes first.
        assertEquals(List.of("1", "2"), serials(list));
    }

    @Test
    public void serialNumberOnHomeNeedsANumberAndGoesToTheSearchedProgram() {
        // All approved with serial 0, so Home lists them newest first.
        for (String id : new String[]{"1", "2", "3"}) setStatus(id, "Y");
        HomeActivity home = TestScreens.signIn("9000000001", "admin123");
        RecyclerView list = home.findViewById(R.id.recy_eventsList);
        assertEquals(List.of("Jalsa Gamma", "Jalsa Beta", "Jalsa Alpha"), titles(list));

        ((EditText) row(list, 0, R.id.et_orderby)).setText("");
        // An empty serial is refused with a dialog whose title states the rule.
        row(list, 0, R.id.ib_submitOrder).performClick();
        TestScreens.settle();
        assertEquals("Srno should be greater than 0", text(ShadowDialog.getLatestDialog().findViewById(R.id.title_text)));
        ShadowDialog.getLatestDialog().dismiss();

        // a program without a message does not stop the search, nor one without a serial number the submit
        List<EventList> loaded = ((HomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_layout)).eventList;
        // Index 0 of the loaded list is Gamma, not the program being searched for.
        loaded.get(0).setEventMessage(null);
        ((EditText) home.findViewById(R.id.et_searchEvent)).setText("jalsa alpha");
        TestScreens.settle();
        // The lower-case query still finds Alpha, so the search ignores case.
        assertEquals(List.of("Jalsa Alpha"), titles(list));
        // Index 1 is Beta, while Alpha is row 0 of the filtered list.
        loaded.get(1).setOrderBy(null);
        ((EditText) row(list, 0, R.id.et_orderby)).setText("5");
        assertEquals("Successfully updated", clickAndConfirm(row(list, 0, R.id.ib_submitOrder)));
        // After the reload Alpha leads with serial 5, and the unnumbered programs follow newest
        // first, the nulled serial showing as 0 again.
        assertEquals(List.of("Jalsa Alpha", "Jalsa Gamma", "Jalsa Beta"), titles(list));
        assertEquals(List.of("5", "0", "0"), serials(list));
    }

    @Test
    public void pagedProgramListSearchesPastItsLoadingRowAndNumbersTheSearchedProgram() {
        for (String id : new String[]{"1", "2", "3"}) setStatus(id, "Y");
        HomeActivity home = TestScreens.signIn("9000000001", "admin123");
        RecyclerView list = home.findViewById(R.id.recy_eventsList);
        HomeFragment fragment = (HomeFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        // Home's programs in the paged list, one without a message and the loading row at the end
        List<EventList> programs = new ArrayList<>(fragment.eventList);
        programs.get(0).setEventMessage(null);
        // The filter has to skip this null element instead of failing on it.
        programs.add(null);
        EventsAdapter2 adapter = new EventsAdapter2(list, home, programs, fragment);
        list.setAdapter(adapter);
        adapter.getFilter().filter("jalsa beta");
        TestScreens.settle();
        assertEquals(List.of("Jalsa Beta"), titles(list));

        ((EditText) row(list, 0, R.id.et_orderby)).setText("7");
        row(list, 0, R.id.ib_submitOrder).performClick();
        // The answer dialog is waited for but not confirmed; the server is read directly instead.
        TestScreens.waitUntil(() -> "Successfully updated".equals(TestScreens.lastDialogText()));
        // The first page from id 0 shows that the saved serial placed Beta first.
        Event page = new Gson().fromJson(TestScreens.post("getEventsPage.php", "eventId", "0"), Event.class);
        assertEquals("Jalsa Beta", page.getEventList().get(0).getEventTitle());
        assertEquals(List.of("7", "0", "0"), page.getEventList().stream().map(EventList::getOrderBy).collect(Collectors.toList()));
    }

    @Test
    public void pictureThatDidNotLoadIsNotZoomedAndScreenLeftBeforeTheAnswerShowsNothing() {
        TestScreens.signIn("9000000001", "admin123");
        // The picture address points under the app's base url to an image the server does not
        // have, so the picture fails to load.
        ActivityController<ApproveDetailActivity> screen = Robolectric.buildActivity(ApproveDetailActivity.class, new Intent()
                .putExtra("eventId", "1").putExtra("imageUrl", RuntimeEnvironment.getApplication().getString(R.string.base_url) + "images/none.jpg"));
        ApproveDetailActivity detail = screen.setup().get();
        TestScreens.settle();
        Dialog before = ShadowDialog.getLatestDialog();
        // Tapping a picture that never loaded opens no zoom dialog, so the latest dialog is still
        // the earlier one.
        detail.findViewById(R.id.iv_event).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());

        // approved, then the screen is gone (turned) before the server answers: no dialog on the gone screen
        detail.findViewById(R.id.bt_approve).performClick();
        TestScreens.settle();
        // Confirming the question sends the approval request.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        before = ShadowDialog.getLatestDialog();
        // The activity is destroyed before settling, so the answer arrives for a destroyed screen.
        screen.destroy();
        TestScreens.settle();
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    /**
     * A reported error fails the test, with the server's answer as the message.
     */
    private static void post(String endpoint, String... form) {
        String answer = TestScreens.post(endpoint, form);
        assertTrue(answer, answer.contains("\"error\":false"));
    }

    /** The status (and serial number) an admin gave the program from another phone. */
    private static void setStatus(String eventId, String flag, String... serial) {
        // The admin acts as userId 1. Without a serial argument, "0" is sent, which the tests
        // treat as unnumbered.
        post("approveNotApprove.php", "eventId", eventId, "eventFlag", flag, "userId", "1", "orderBy", serial.length > 0 ? serial[0] : "0");
    }

    private static void open(HomeActivity home, int navItem) {
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(navItem));
        // Settling lets the screen load its list before the caller reads it.
        TestScreens.settle();
    }

    private static View item(RecyclerView list, int position) {
        // Rows are bound only once laid out, so the list is scrolled and the looper idled;
        // otherwise findViewHolderForAdapterPosition would return null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View row(RecyclerView list, int position, int viewId) {
        return item(list, position).findViewById(viewId);
    }

    private static List<String> column(RecyclerView list, int viewId) {
        List<String> texts = new ArrayList<>();
        // A list with no adapter gives an empty result; getItemCount is read again on each pass.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) texts.add(text(row(list, i, viewId)));
        return texts;
    }

    private static List<String> titles(RecyclerView list) {
        return column(list, R.id.tv_title);
    }

    private static List<String> serials(RecyclerView list) {
        return column(list, R.id.et_orderby);
    }

    private static ApproveDetailActivity openDetail(HomeActivity home, RecyclerView list, int position) {
        // Tapping a row starts the detail screen, which TestScreens.next picks up.
        item(list, position).performClick();
        return TestScreens.next(home, ApproveDetailActivity.class);
    }

    /** The detail screen has finished: its result goes back to the list that opened it. */
    private static void back(HomeActivity home, ApproveDetailActivity detail) {
        assertTrue(detail.isFinishing());
        // Robolectric does not pass a finished activity's result back by itself, so the detail's
        // result code and intent are handed to Home, with the detail's own intent as the request.
        shadowOf(home).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        TestScreens.settle();
    }

    /** Clicks, says Yes to the question, and confirms the answer; returns the answer's text. */
    private static String pressAndConfirm(View button) {
        button.performClick();
        TestScreens.settle();
        // The first dialog is the question, and its confirm button sends the request whose answer
        // clickAndConfirm reads.
        return clickAndConfirm(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button));
    }

    /** Clicks, waits for the server's answer dialog and confirms it; returns its text. */
    private static String clickAndConfirm(View button) {
        // Recorded so that the wait below ends only on a dialog opened after the click.
        Dialog before = ShadowDialog.getLatestDialog();
        // Two seconds of looper time pass the click guard of a button pressed moments before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        button.performClick();
        // The answer is the first new SweetAlertDialog.
        TestScreens.waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        String answer = TestScreens.lastDialogText();
        // Confirming closes the answer so the screen can go on, for example to finish or reload.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        TestScreens.settle();
        return answer;
    }
}
