package com.veldenex.islamicishtehar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import android.net.Uri;
import android.widget.EditText;

import com.bumptech.glide.Glide;
import com.veldenex.islamicishtehar.activity.HomeActivity;
import com.veldenex.islamicishtehar.activity.LoginActivity;
import com.veldenex.islamicishtehar.activity.SplashActivity;
import com.veldenex.islamicishtehar.sharedprefrence.SharedPrefManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.AppServerStandIn;

/** Drives screens as a user does: starts them, lets the main looper and the network settle, reads what they show. */
final class TestScreens {

    private TestScreens() {
    }

    /**
     * The app server stand-in, on the port of the app's base_url setting. Also forgets the session and the
     * pictures of an earlier test: SharedPrefManager keeps the first test's Application in a static, and Glide
     * would show a cached picture of an earlier stand-in under the same URL.
     */
    static AppServerStandIn startServer() {
        Glide.tearDown();
        try {
            Field instance = SharedPrefManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return AppServerStandIn.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.base_url)).getPort());
    }

    /** Posts a form to the app server stand-in, as another phone would (to set up programs, feeds, users); returns the JSON answer. */
    static String post(String endpoint, String... namesAndValues) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < namesAndValues.length; i += 2) {
                if (form.length() > 0) form.append('&');
                form.append(namesAndValues[i]).append('=').append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
            }
            String base = RuntimeEnvironment.getApplication().getString(R.string.base_url);
            HttpURLConnection connection = (HttpURLConnection) new URL(base + endpoint).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                in.transferTo(answer);
            }
            return answer.toString("UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs in on the sign-in screen; returns the screen, with the Home it opened (if any) started. */
    static LoginActivity signInScreen(String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_pass)).setText(password);
        login.findViewById(R.id.bt_signIn).performClick();
        settle();
        return login;
    }

    /** Signs in with the right password and returns the Home that sign-in opens. */
    static HomeActivity signIn(String mobile, String password) {
        return next(signInScreen(mobile, password), HomeActivity.class);
    }

    /** Runs the main looper (and so Retrofit's callbacks) until the condition holds, for at most 10 s. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets pending network answers arrive for a while. */
    static void settle() {
        long end = System.currentTimeMillis() + 600;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** Starts the activity that the given one started last. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + " but got " + intent, intent != null && type.getName().equals(intent.getComponent().getClassName()));
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** From the launcher, as the user starts the app. */
    static HomeActivity launchHome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return next(splash, HomeActivity.class);
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The content text of the dialog shown last (SweetAlertDialog and others). */
    static String lastDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View content = dialog == null ? null : dialog.findViewById(R.id.content_text);
        return content == null ? null : text(content);
    }
}
