/*
 * Robolectric tests that drive the account screens through their views. They register accounts
 * through TestScreens.post, type into LoginActivity and click, pick items from HomeActivity's
 * navigation drawer, and read back alerts, field errors and started intents. signInAndRead and
 * fillResetDialog do the typing and clicking, and each call returns what the screen showed so the
 * test can compare it.
 */
package com.veldenex.islamicishtehar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.EditText;

import com.google.android.material.navigation.NavigationView;
import com.veldenex.islamicishtehar.activity.HomeActivity;
import com.veldenex.islamicishtehar.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;


/** Jobs 5, 8, 9, 18: sign in, change password, sign out and share the app, from the screens a user goes through. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends StandInCase {

    @Test
    public void signInRefusesBadMobileAndWrongPasswordThenOpensHomeWithTheUsersMenu() {
        // The account has to exist on the server before the sign-in screen can accept it.
        TestScreens.post("Register.php", "name", "Asha", "email", "asha@example.com", "password", "pass123", "mobileno", "9876543210");
        HomeActivity guestHome = TestScreens.launchHome();
        guestHome.onNavigationItemSelected(menu(guestHome).findItem(R.id.nav_loginRegister));
        LoginActivity login = TestScreens.next(guestHome, LoginActivity.class);

        // Each refused attempt returns its alert text: first an empty mobile, then a five-digit
        // one, then a valid mobile with a wrong password.
        assertEquals(login.getString(R.string.contentMobile), signInAndRead(login, "", "pass123"));
        assertEquals(login.getString(R.string.contentValidMobileNumber), signInAndRead(login, "12345", "pass123"));
        assertEquals("Wrong password", signInAndRead(login, "9876543210", "wrong"));

        // A correct sign-in shows no alert; the next line checks that HomeActivity was started.
        signInAndRead(login, "9876543210", "pass123");
        HomeActivity home = TestScreens.next(login, HomeActivity.class);
        Menu menu = menu(home);
        // A signed-in user's drawer hides sign-in and shows sign-out.
        assertFalse(menu.findItem(R.id.nav_loginRegister).isVisible());
        assertTrue(menu.findItem(R.id.nav_logout).isVisible());
        // The approval item is absent from a normal user's menu, not just hidden, hence
        // assertNull.
        assertNull(menu.findItem(R.id.nav_approveEvent));
        assertEquals("asha@example.com", TestScreens.text(home.findViewById(R.id.tv_heademail)));

        // The same sign-in screen is reused for the admin account, whose Home shows the approval
        // item.
        signInAndRead(login, "9000000001", "admin123");
        assertTrue(menu(TestScreens.next(login, HomeActivity.class)).findItem(R.id.nav_approveEvent).isVisible());
    }

    @Test
    public void changePasswordChecksConfirmationAndOldPasswordThenOnlyTheNewOneSignsIn() {
        TestScreens.post("Register.php", "name", "Bilal", "email", "bilal@example.com", "password", "old123", "mobileno", "9876500001");
        HomeActivity home = TestScreens.signIn("9876500001", "old123");
        home.onNavigationItemSelected(menu(home).findItem(R.id.nav_resetpass));
        Dialog dialog = ShadowDialog.getLatestDialog();

        // A mismatched confirmation is caught on the device: the error is on the confirm field
        // right after the click, with no wait for the server.
        EditText confirm = fillResetDialog(dialog, "old123", "new456", "other");
        assertEquals(home.getString(R.string.errorNewConfirmNotMatched), confirm.getError().toString());
        // A wrong old password goes to the server, and its refusal appears as an alert.
        fillResetDialog(dialog, "nope", "new456", "new456");
        assertEquals(home.getString(R.string.contentWrongOldPassword), TestScreens.lastDialogText());
        fillResetDialog(dialog, "old123", "new456", "new456");
        // The success alert arrives asynchronously, so the test waits for it; the dialog has
        // closed by then.
        TestScreens.waitUntil(() -> home.getString(R.string.contentReset).equals(TestScreens.lastDialogText()));
        assertFalse(dialog.isShowing());

        // A fresh sign-in screen shows that the old password no longer works and the new one does.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("Wrong password", signInAndRead(login, "9876500001", "old123"));
        signInAndRead(login, "9876500001", "new456");
        TestScreens.next(login, HomeActivity.class);
    }

    @Test
    public void signOutOpensSignInAndHomeIsAGuestsAgain() {
        HomeActivity home = TestScreens.signIn("9000000001", "admin123");
        home.onNavigationItemSelected(menu(home).findItem(R.id.nav_logout));
        // Robolectric records the started intent instead of launching it, so the target class is
        // read from that intent.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());

        // A Home launched afterwards shows the guest menu, so the signed-in state did not outlive
        // sign-out.
        Menu menu = menu(TestScreens.launchHome());
        assertTrue(menu.findItem(R.id.nav_loginRegister).isVisible());
        assertFalse(menu.findItem(R.id.nav_logout).isVisible());
    }

    @Test
    public void shareAppOpensAChooserWithTheAppsText() {
        HomeActivity home = TestScreens.launchHome();
        home.onNavigationItemSelected(menu(home).findItem(R.id.nav_shareapp));
        // The share item starts a chooser that wraps an ACTION_SEND intent in EXTRA_INTENT, and
        // that text carries the app's store listing address.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.veldenex.islamicishtehar"));
    }

    private static Menu menu(HomeActivity home) {
        return ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
    }

    /** Types the mobile and password on the sign-in screen, taps Sign in and returns the alert it shows (null when Home opens). */
    private static String signInAndRead(LoginActivity login, String mobile, String password) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the sign-in button's click guard
        // Clears the dialogs recorded so far, so an alert from an earlier attempt is not read
        // back.
        ShadowDialog.reset();
        ((EditText) login.findViewById(R.id.et_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_pass)).setText(password);
        login.findViewById(R.id.bt_signIn).performClick();
        // The wait ends on either outcome: an alert, or an activity started by a successful
        // sign-in.
        TestScreens.waitUntil(() -> TestScreens.lastDialogText() != null || shadowOf(login).peekNextStartedActivity() != null);
        return TestScreens.lastDialogText();
    }

    private static EditText fillResetDialog(Dialog dialog, String oldPassword, String newPassword, String confirmPassword) {
        ((EditText) dialog.findViewById(R.id.txtOldPassword)).setText(oldPassword);
        ((EditText) dialog.findViewById(R.id.txtNewPassword)).setText(newPassword);
        EditText confirm = dialog.findViewById(R.id.txtConfirmPassword);
        confirm.setText(confirmPassword);
        dialog.findViewById(R.id.btnReset).performClick();
        // The confirm field is returned so the caller can read its error.
        return confirm;
    }
}
