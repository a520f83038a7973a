/*
 * Drives registration and forgot password through the screens, reading each one-time code from the
 * SMS log. Each flow sends a wrong code, then the right one, and finishes by signing in.
 * Registration is also checked against each invalid field, against the same mobile a second time,
 * and for its two terms links. The clicked helper advances the main looper two seconds before each
 * click to get past the click guard. The message that follows is read from the latest dialog.
 */
package com.veldenex.islamicishtehar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veldenex.islamicishtehar.activity.ForgetPasswordActivity;
import com.veldenex.islamicishtehar.activity.HomeActivity;
import com.veldenex.islamicishtehar.activity.LoginActivity;
import com.veldenex.islamicishtehar.activity.OtpActivity;
import com.veldenex.islamicishtehar.activity.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;


/** Jobs 6 and 7: forgot password and register, each with a one-time password sent by SMS. */
@RunWith(RobolectricTestRunner.class)
public class OtpTest extends StandInCase {

    @Test
    public void registerWithSmsCodeCreatesAccountThatSignsInAndMobileCannotRegisterTwice() {
        // A mobile not yet registered on the server.
        String mobile = "9876543210";
        RegisterActivity register = openRegister();
        fill(register, "Asif Khan", "asif@example.com", mobile, "secret1", "secret1");
        ((CheckBox) register.findViewById(R.id.cb_termsCondition)).setChecked(true);

        // A valid, accepted form starts OtpActivity and has the server send an SMS.
        OtpActivity otp = TestScreens.next(clicked(register, R.id.bt_register), OtpActivity.class);
        // With no previous code, any SMS to this mobile counts.
        String code = codeSentTo(mobile, null);
        ((EditText) otp.findViewById(R.id.et_otp)).setText(wrong(code));
        // A wrong code shows the contentOtpCorrect message instead of creating the account.
        assertEquals(otp.getString(R.string.contentOtpCorrect), clickAndRead(otp, R.id.bt_verify));
        ((EditText) otp.findViewById(R.id.et_otp)).setText(code);
        assertEquals(otp.getString(R.string.contentRegSuccess), clickAndRead(otp, R.id.bt_verify));
        // Confirming the success dialog leads back to LoginActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(otp).getNextStartedActivity().getComponent().getClassName());

        // The new account signs in, and its email appears in the drawer header.
        HomeActivity home = TestScreens.signIn(mobile, "secret1");
        assertEquals("asif@example.com", TestScreens.text(home.findViewById(R.id.tv_heademail)));

        // the same mobile again: a new code is sent, and the server refuses the account
        OtpActivity again = TestScreens.next(clicked(register, R.id.bt_register), OtpActivity.class);
        ((EditText) again.findViewById(R.id.et_otp)).setText(codeSentTo(mobile, code));
        // Only the server, at verification, refuses the repeated mobile.
        assertEquals("This mobile number is already registered", clickAndRead(again, R.id.bt_verify));
    }

    @Test
    public void registerRefusesEachInvalidFieldAndShowsTermsAndPrivacy() {
        RegisterActivity register = openRegister();
        // Each form breaks exactly one field, so each click must give that field's message.
        fill(register, "", "asif@example.com", "9876543210", "secret1", "secret1");
        assertEquals(register.getString(R.string.contentName), clickAndRead(register, R.id.bt_register));
        fill(register, "Asif", "asif@example", "9876543210", "secret1", "secret1");
        assertEquals(register.getString(R.string.contentValidEmailAddress), clickAndRead(register, R.id.bt_register));
        fill(register, "Asif", "asif@example.com", "12345", "secret1", "secret1");
        assertEquals(register.getString(R.string.contentValidMobileNumber), clickAndRead(register, R.id.bt_register));
        fill(register, "Asif", "asif@example.com", "9876543210", "12345", "12345");
        assertEquals(register.getString(R.string.contentValidPassword), clickAndRead(register, R.id.bt_register));
        fill(register, "Asif", "asif@example.com", "9876543210", "secret1", "secret2");
        assertEquals(register.getString(R.string.contentPassEqConfPass), clickAndRead(register, R.id.bt_register));
        fill(register, "Asif", "asif@example.com", "9876543210", "secret1", "secret1");
        // Every field is valid here but the terms box is unchecked.
        assertEquals(register.getString(R.string.contentTerms), clickAndRead(register, R.id.bt_register));
        // None of the refused attempts left the screen or made the server send a code.
        assertNull(shadowOf(register).getNextStartedActivity());
        assertNull(server.lastSmsTo("9876543210"));

        // the two links of the terms line open their pages from the app's assets
        TextView terms = register.findViewById(R.id.tv_termsCondition);
        // The spans come in text order: the terms page first, then the privacy page.
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[] pages = {"file:///android_asset/terms_condition.html", "file:///android_asset/privacy_policy.html"};
        for (int i = 0; i < 2; i++) {
            links[i].onClick(terms);
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            WebView page = popup.getContentView().findViewById(R.id.webviewCondition);
            assertEquals(pages[i], shadowOf(page).getLastLoadedUrl());
            // The OK button inside the popup must close it.
            popup.getContentView().findViewById(R.id.btnOk).performClick();
            assertFalse(popup.isShowing());
        }
    }

    @Test
    public void forgotPasswordChecksMobileSendsSmsCodeAndSavesNewPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An unknown mobile gets the server's message, and no SMS is sent.
        assertEquals("This mobile number is not registered", forgotPassword(login, "9876500000"));
        assertNull(server.lastSmsTo("9876500000"));

        // The reset below succeeds and the new password signs in, so this mobile is one the server
        // already knows.
        forgotPassword(login, "9000000001");
        ForgetPasswordActivity reset = TestScreens.next(login, ForgetPasswordActivity.class);
        String code = codeSentTo("9000000001", null);
        // The passwords are valid and match, so only the code can fail.
        setText(reset, R.id.et_otp, wrong(code));
        setText(reset, R.id.et_newpassword, "newpass1");
        setText(reset, R.id.et_confirmPassword, "newpass1");
        assertEquals(reset.getString(R.string.contentOtpCorrect), clickAndRead(reset, R.id.bt_resetPassword));
        setText(reset, R.id.et_otp, code);
        assertEquals(reset.getString(R.string.contentResetSuccess), clickAndRead(reset, R.id.bt_resetPassword));

        // Signing in with the new password proves it was saved.
        TestScreens.signIn("9000000001", "newpass1");
    }

    private static RegisterActivity openRegister() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_register).performClick();
        return TestScreens.next(login, RegisterActivity.class);
    }

    private static void fill(Activity register, String name, String email, String mobile, String password, String confirm) {
        setText(register, R.id.et_name, name);
        setText(register, R.id.et_email, email);
        setText(register, R.id.et_mobile, mobile);
        setText(register, R.id.et_password, password);
        setText(register, R.id.et_confpassword, confirm);
    }

    private static void setText(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks the (click-guarded) view a while after the last click, as a user does; lets the answer arrive. */
    private static <T extends Activity> T clicked(T activity, int id) {
        // Advances the main looper's clock two seconds so the click guard treats this as a new
        // click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(id).performClick();
        TestScreens.settle();
        return activity;
    }

    private static String clickAndRead(Activity activity, int id) {
        clicked(activity, id);
        // The message of the latest dialog the click produced.
        return TestScreens.lastDialogText();
    }

    /** Forgot password on the sign-in screen: the dialog, the mobile, submit; the message shown, if any. */
    private static String forgotPassword(LoginActivity login, String mobile) {
        clicked(login, R.id.tv_forgetpass);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_mobile)).setText(mobile);
        dialog.findViewById(R.id.bt_submit).performClick();
        TestScreens.settle();
        View content = ShadowDialog.getLatestDialog().findViewById(R.id.content_text);
        // Null when the latest dialog has no content_text view.
        return content == null ? null : TestScreens.text(content);
    }

    /** The 6-digit code of the newest SMS the gateway took for the mobile (waits for one other than the previous). */
    private String codeSentTo(String mobile, String previousCode) {
        // With previousCode null the prefix is "null ", which no code can start with. The first
        // SMS to the mobile is then accepted.
        TestScreens.waitUntil(() -> server.lastSmsTo(mobile) != null && !server.lastSmsTo(mobile).startsWith(previousCode + " "));
        String sms = server.lastSmsTo(mobile);
        // Everything after the six digits must be this exact text, and the whole SMS is shown on
        // failure.
        assertEquals(sms, " is the One-Time Password(OTP) to activate Islamic Ishtehar App. This OTP is usable only once", sms.substring(6));
        return sms.substring(0, 6);
    }

    /**
     * Raises the last digit by one, wrapping 9 to 0, so "123459" becomes "123450" and never equals
     * the code.
     */
    private static String wrong(String code) {
        return code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10);
    }
}
