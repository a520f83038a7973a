/*
 * Checks that starting the app from SplashActivity lands on HomeActivity showing today's Gregorian
 * date, a Hijri-style date and the guest drawer, and that Home's new-version notice compares
 * version names number by number. Each test gets the app server from StandInCase and its own
 * GoogleStandIn, started before the test and shut down after it. The first test also prints what
 * Home shows and saves a screenshot, which relies on the native graphics mode set on the class.
 */
package com.veldenex.islamicishtehar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.veldenex.islamicishtehar.activity.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import standin.GoogleStandIn;


/** Job 1 and 2: the launcher opens Home with today's dates and the drawer of the user's type. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends StandInCase {

    private GoogleStandIn google;

    @Before
    public void startGoogle() throws Exception {
        // The port comes from the system property https.proxyPort, so the test run has to set it.
        google = GoogleStandIn.start(Integer.getInteger("https.proxyPort")); // the store page of Home's new-version check
    }

    @After
    public void stopGoogle() {
        google.shutdown();
    }

    @Test
    public void launcherOpensHomeForGuestWithDatesAndGuestMenu() throws Exception {
        HomeActivity home = TestScreens.launchHome();
        TextView engDate = home.findViewById(R.id.tv_engDate);
        TextView islamicDate = home.findViewById(R.id.tv_islamicDate);
        // The pattern puts the comma after the space (weekday, " ,", two-digit day, month name)
        // and uses Locale.US, so Home must produce exactly this text.
        assertEquals(new SimpleDateFormat("EEEE ,dd MMMM", Locale.US).format(new Date()), engDate.getText().toString());
        // Accepts a day of one or two digits with an ordinal suffix, any month text, and only a
        // year from 1400 to 1499; the message is the actual text, so a failure shows it.
        assertTrue(islamicDate.getText().toString(), islamicDate.getText().toString().matches("\\d{1,2}(st|nd|rd|th) .+ 14\\d\\d"));

        // A guest sees Login/Register, but not Logout or Reset password, and the drawer header
        // greets a guest.
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(R.id.nav_loginRegister).isVisible());
        assertFalse(menu.findItem(R.id.nav_logout).isVisible());
        assertFalse(menu.findItem(R.id.nav_resetpass).isVisible());
        assertEquals(home.getString(R.string.nav_headeHelloGuest), TestScreens.text(home.findViewById(R.id.tv_heademail)));

        // What Home shows, and its screenshot (the README's start command)
        RecyclerView list = home.findViewById(R.id.recy_eventsList);
        // Assumes Home has set the list's adapter by now; a null adapter fails the test here.
        System.out.println("Home: " + engDate.getText() + " | " + islamicDate.getText() + " | programs: " + list.getAdapter().getItemCount());
        View root = home.getWindow().getDecorView();
        // The bitmap takes the decor view's measured size; Bitmap.createBitmap throws on a zero
        // width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target/ must already exist there.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void newVersionNoticeComparesVersionsNumberByNumber() {
        // Sets the installed versionName that Home compares against the store version.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(GoogleStandIn.APP_ID).versionName = "1.10";
        // Read as text, "1.9" would sort after "1.10"; compared number by number, 9 < 10, so there
        // is no notice. "1.10.1" has one more number after 1.10, so it counts as newer.
        for (String[] store : new String[][]{{"1.9", "false"}, {"1.10.1", "true"}}) {
            google.setStoreVersion(store[0]);
            // Clears the logs so the wait below sees only this launch's "update" log, not the one
            // from the previous round.
            ShadowLog.clear();
            HomeActivity home = TestScreens.launchHome();
            TestScreens.waitUntil(() -> !ShadowLog.getLogsForTag("update").isEmpty());
            TestScreens.settle();
            // The store version is the message, so a failure names the case.
            assertEquals(store[0], Boolean.parseBoolean(store[1]), shows(home.getWindow().getDecorView(), "New version available"));
        }
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given text exactly;
     * the loop condition checks instanceof on each pass, so a view that is not a group is never
     * cast.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }
}
