/*
 * Hosts the app's main screen: a drawer menu picked by the stored user type, a toolbar showing
 * today's Gregorian and Umm al-Qura Hijri dates, and a frame that swaps fragments as drawer items
 * are chosen. onCreate must run setToolbar, then initializeViews, then displaySelectedScreen,
 * because the last one reads the toolbar title view, navigationView and drawer set by the first
 * two. The fragment field records the screen last shown, and onBackPressed uses it to decide
 * between returning home and offering exit. The activity also validates and submits a password
 * reset through the API, and subscribes the device to one messaging topic by user type.
 */
package com.veldenex.islamicishtehar.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.veldenex.islamicishtehar.R;
import com.veldenex.islamicishtehar.fragment.AddEventFragment;
import com.veldenex.islamicishtehar.fragment.AddFeedFragment;
import com.veldenex.islamicishtehar.fragment.ApproveFragment;
import com.veldenex.islamicishtehar.fragment.FeedsFragment;
import com.veldenex.islamicishtehar.fragment.HomeFragment;
import com.veldenex.islamicishtehar.fragment.NotApproveFragment;
import com.veldenex.islamicishtehar.fragment.QiblaDirectionFragment;
import com.veldenex.islamicishtehar.retrofit.model.CommonResponse;
import com.veldenex.islamicishtehar.retrofit.model.LoginUserData;
import com.veldenex.islamicishtehar.retrofit.network.ApiClient;
import com.veldenex.islamicishtehar.retrofit.network.ApiInterface;
import com.veldenex.islamicishtehar.sharedprefrence.SharedPrefManager;
import com.veldenex.islamicishtehar.sweetalert.SweetAlertDialog;
import com.veldenex.islamicishtehar.webutils.WebClientService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.time4j.SystemClock;
import net.time4j.calendar.HijriCalendar;
import net.time4j.engine.StartOfDay;
import net.time4j.format.expert.ChronoFormatter;
import net.time4j.format.expert.PatternType;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/*
* Admins get menu_admin_drawer; normal users and guest users (not logged in) get menu_home_drawer
* */
public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Toolbar text views are bound in setToolbar and the header email view in initializeViews;
     * they stay null until those run.
     */
    private TextView tv_heademail, tv_toolbarEngDate, tv_toolbarIslamDate, tv_toolbarTitle;
    private View navHeader;
    private NavigationView navigationView;
    /**
     * Screen currently in frame_layout. Drawer actions that open an activity or dialog leave it
     * unchanged, and nav_loginRegister sets it to null.
     */
    private Fragment fragment = null;
    /**
     * Assigned in initializeViews; setToolbar uses a local of the same name, so this field is
     * still null while setToolbar runs.
     */
    private DrawerLayout drawer = null;
    private LoginUserData userData;
    /**
     * Toolbar title for the last fragment; kept across actions that don't assign a new one.
     */
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // setToolbar must run first: displaySelectedScreen writes to tv_toolbarTitle and the
        // support action bar that it sets up.
        setToolbar();
        // Loads userData and sets navigationView and drawer; displaySelectedScreen and
        // subcribeUserToFCM both dereference them.
        initializeViews();
        displaySelectedScreen(R.id.nav_home);
        subcribeUserToFCM();
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        tv_toolbarEngDate = toolbar.findViewById(R.id.tv_engDate);
        tv_toolbarIslamDate = toolbar.findViewById(R.id.tv_islamicDate);
        tv_toolbarTitle = toolbar.findViewById(R.id.tv_title);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // Matches the toolbar's drawer icon to whether the drawer is open right now.
        toggle.syncState();
        setToolbarDates();
    }

    /**
     * Fills the two toolbar dates. Any exception from formatting is printed and swallowed, so the
     * views keep whatever text the layout gave them.
     */
    private void setToolbarDates() {
        try {
            // Produces the weekday name, a space and comma, a two-digit day, then the full month
            // name, always in US English.
            SimpleDateFormat engFormat = new SimpleDateFormat("EEEE ,dd MMMM", Locale.US);
            Date today = new Date();
            // Hijri text is an English ordinal day followed by month name and year, computed with
            // the Umm al-Qura variant so it matches the date read below.
            ChronoFormatter<HijriCalendar> iFormat = ChronoFormatter.setUp(HijriCalendar.family(), Locale.ENGLISH)
                    .addEnglishOrdinal(HijriCalendar.DAY_OF_MONTH)
                    .addPattern(" MMMM yyyy", PatternType.CLDR)
                    .build().withCalendarVariant("islamic-umalqura");
            // Today in Um-Al-Qura Calendar.
            HijriCalendar todayHijri =
                    SystemClock.inLocalView().now(
                            HijriCalendar.family(),
                            "islamic-umalqura",
                            StartOfDay.EVENING).toDate();

            tv_toolbarEngDate.setText(engFormat.format(today));
            tv_toolbarIslamDate.setText(iFormat.format(todayHijri));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initializeViews() {
        // Read once here; the menu choice, header text, reset-password check and topic
        // subscription all use this copy until a reset reloads it.
        userData = SharedPrefManager.getInstance(this).getUserDetails();
        navigationView = findViewById(R.id.nav_view);
        // Only the exact codes "AD" and "USR" are recognised; any other value, including null,
        // falls through to the guest branch.
        if ("AD".equals(userData.getUserType())) {//Admin type user
            navigationView.inflateMenu(R.menu.menu_admin_drawer);
        } else if ("USR".equals(userData.getUserType())) {//Normal user
            navigationView.inflateMenu(R.menu.menu_home_drawer);
            // Logged-in users already have an account, so the login/register item is hidden.
            navigationView.getMenu().findItem(R.id.nav_loginRegister).setVisible(false);
        } else {//Guest User(Without login/register)
            navigationView.inflateMenu(R.menu.menu_home_drawer);
            Menu nav_Menu = navigationView.getMenu();
            // Guests have no password to reset and no session to end, so both items are hidden.
            nav_Menu.findItem(R.id.nav_resetpass).setVisible(false);
            nav_Menu.findItem(R.id.nav_logout).setVisible(false);
        }

        navigationView.setNavigationItemSelectedListener(this);
        drawer = findViewById(R.id.drawer_layout);
        // Index 0 is the single header layout attached to nav_view.
        navHeader = navigationView.getHeaderView(0);
        tv_heademail = navHeader.findViewById(R.id.tv_heademail);
        // Shows the stored email when WebClientService.isNull reports it present, otherwise the
        // guest greeting.
        if (!WebClientService.isNull(userData.getUserEmailId()))
            tv_heademail.setText(userData.getUserEmailId());
        else tv_heademail.setText(getString(R.string.nav_headeHelloGuest));
    }

    /**
     * Cases that show a screen set fragment and title. The others start an activity, open a dialog
     * or log out and leave fragment as it was. The transaction below runs whenever fragment is
     * non-null, and the drawer is always closed.
     */
    public void displaySelectedScreen(int itemId) {
        Menu nav_Menu = navigationView.getMenu();
        switch (itemId) {
            case R.id.nav_addFeeds:
                fragment = new AddFeedFragment();
                title = getString(R.string.nav_addFeeds);
                break;
            case R.id.nav_addProgram:
                fragment = new AddEventFragment();
                title = getString(R.string.nav_addProgram);
                break;
            case R.id.nav_approveEvent:
                fragment = new ApproveFragment();
                title = getString(R.string.nav_approveEvent);
                break;
            case R.id.nav_compass:
                fragment = new QiblaDirectionFragment();
                title = getString(R.string.nav_compass);
                break;
            case R.id.nav_feeds:
                fragment = new FeedsFragment();
                title = getString(R.string.nav_feed);
                break;
            case R.id.nav_home:
                fragment = new HomeFragment();
                title = getString(R.string.nav_home);
                break;

            case R.id.nav_islamicVideo:
                startActivity(new Intent(HomeActivity.this, YoutubePlayerActivity.class));
                break;
            case R.id.nav_loginRegister:
                // Cleared so the transaction below is skipped; on return, onBackPressed sees a
                // non-HomeFragment value and goes to the home screen.
                fragment = null;
                Intent i = new Intent(HomeActivity.this, LoginActivity.class);
                startActivity(i);
                break;

            case R.id.nav_logout:
                SharedPrefManager.getInstance(this).logoutUser();
                break;

            case R.id.nav_resetpass:
                onResetPasswordClick();
                break;

            case R.id.nav_shareapp:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareText = "I found a wonderful Islamic app to know all the Islamic Istema happening in my city.\nDownload here: \n\n https://play.google.com/store/apps/details?id=com.veldenex.islamicishtehar&hl=en";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                sendIntent.setType("text/plain");
                // The chooser lets the user pick the target app every time instead of a remembered
                // default.
                startActivity(Intent.createChooser(sendIntent, "Share via"));
                break;

            case R.id.nav_unapproveEvent:
                fragment = new NotApproveFragment();
                title = getString(R.string.nav_unapproveEvent);
                break;

            // Any id without a case, such as a menu item not yet wired up, gets the coming-soon
            // dialog and leaves fragment as it was.
            default:
                showProgressMsg();
        }

        // The check uses the field, not a local, so after a non-screen action it still holds the
        // previous screen and that screen is committed again.
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.frame_layout, fragment);
            ft.commit();
            // Non-null because setToolbar installed the toolbar as the support action bar; the
            // custom title view is set to the same text.
            getSupportActionBar().setTitle(title);
            tv_toolbarTitle.setText(title);
            // itemId must exist in the inflated menu, or findItem returns null and setChecked
            // throws.
            nav_Menu.findItem(itemId).setChecked(true);
        }
        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * Builds the reset dialog. Checks run in field order and stop at the first failure, which sets
     * an error on that field and leaves the dialog open.
     */
    private void onResetPasswordClick() {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            // Null root because AlertDialog.setView attaches the view itself.
            View subView = inflater.inflate(R.layout.dialog_reset_password, null);
            final EditText txtOldPassword = subView.findViewById(R.id.txtOldPassword);
            final EditText txtNewPassword = subView.findViewById(R.id.txtNewPassword);
            final EditText txtConfirmPassword = subView.findViewById(R.id.txtConfirmPassword);
            Button btnReset = subView.findViewById(R.id.btnReset);

            // Not cancelable, so a tap outside or back does nothing; only Cancel (whose null
            // listener still dismisses) or a submitted reset closes it.
            final AlertDialog alertDialog = new AlertDialog.Builder(HomeActivity.this)
                    .setTitle(getString(R.string.lblResetPassword)).setView(subView).setCancelable(false)
                    .setNegativeButton(getString(R.string.btnCancel), null).create();

            // Reset belongs to the inflated layout, not the dialog's own buttons, so a failed
            // check does not auto-dismiss the dialog.
            btnReset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (WebClientService.isNull(txtOldPassword.getText().toString())) {
                        txtOldPassword.setError(getString(R.string.errorEnterOldPassword));
                    } else if (WebClientService.isNull(txtNewPassword.getText().toString())) {
                        txtNewPassword.setError(getString(R.string.errorEnterNewPassword));
                    } else if (WebClientService.isNull(txtConfirmPassword.getText().toString())) {
                        txtConfirmPassword.setError(getString(R.string.errorEnterConfirmPassword));

                    } else if (!txtNewPassword.getText().toString().equals(txtConfirmPassword.getText().toString())) {
                        txtConfirmPassword.setError(getString(R.string.errorNewConfirmNotMatched));
                    } else {
                        // The old password is compared with the locally stored copy in userData,
                        // not checked by the server.
                        if (!userData.getPassword().equals(txtOldPassword.getText().toString())) {
                            new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleReset)).
                                    setContentText(getString(R.string.contentWrongOldPassword)).show();
                        } else {
                            // When offline, an error alert is shown and the reset dialog stays
                            // open with the entered text.
                            if (WebClientService.isInternetOn(HomeActivity.this)) {
                                onResetPasswordSubmitClick(txtOldPassword.getText().toString(), txtNewPassword.getText().toString());
                                // Dismissed right after the request is queued; the outcome is
                                // reported later by the callback's own alert.
                                alertDialog.dismiss();
                            } else {
                                new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleInternet)).
                                        setContentText(getString(R.string.contentInternet)).show();
                            }
                        }
                    }
                }
            });
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a progress dialog, then sends the new password with the stored mobile and user id.
     * Retrofit on Android runs these callbacks on the main thread, so they can touch views
     * directly. Each path dismisses the progress dialog first.
     */
    private void onResetPasswordSubmitClick(String oldPassword, final String newPassword) {
        WebClientService.showProgressDialog(this, "Please wait...");
        ApiInterface apiService = ApiClient.getInstance(this).getClient().create(ApiInterface.class);
        Map<String, String> params = new HashMap<>();
        params.put("newPassword", newPassword);
        params.put("mobile", userData.getUserMobile());
        params.put("userId", userData.getUserId());

        apiService.resetPassword(params).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                WebClientService.dismissProgressDialog();
                if (response.isSuccessful()) {
                    // A 2xx response can still carry error=true; in that case the server's message
                    // is shown and nothing is stored.
                    if (!response.body().getError()) {
                        // Saved locally so the next old-password check compares against it, then
                        // userData is reloaded to pick it up.
                        SharedPrefManager.getInstance(HomeActivity.this).setPassword(newPassword);
                        userData = SharedPrefManager.getInstance(HomeActivity.this).getUserDetails();
                        new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.SUCCESS_TYPE).setTitleText(getString(R.string.titleReset))
                                .setContentText(getString(R.string.contentReset)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                            }
                        }).show();
                    } else {
                        new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleReset))
                                .setContentText(response.body().getMessage()).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                            }
                        }).show();
                    }

                } else {
                    // Sends non-2xx replies through onFailure so HTTP errors and network failures
                    // show the same generic alert.
                    onFailure(call, new HttpException(response));
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                WebClientService.dismissProgressDialog();
                System.out.println("inFailure = ");
                new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleReset)).
                        setContentText("Some error occured, Please try again").show();
            }
        });
    }

    /**
     * Runs only while the stored flag says not subscribed. It leaves both topics first, so a
     * device whose user type changed is not left in the other topic, then joins the topic for the
     * current type.
     */
    private void subcribeUserToFCM() {
        if (!SharedPrefManager.getInstance(HomeActivity.this).isFcmSubscribed()) {
            FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
            firebaseMessaging.unsubscribeFromTopic("IslamicAdminTopic");
            firebaseMessaging.unsubscribeFromTopic("IslamicUserTopic");

            if ("AD".equals(userData.getUserType())) {
                firebaseMessaging.subscribeToTopic("IslamicAdminTopic").
                        addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // The flag is set before the result is checked and cleared again
                                // on failure, so a failed subscription is retried on the next
                                // onCreate.
                                SharedPrefManager.getInstance(HomeActivity.this).setFcmSubscribed(true);
                                String msg;
                                if (!task.isSuccessful()) {
                                    msg = "Subscribed Failed";

                                    SharedPrefManager.getInstance(HomeActivity.this).setFcmSubscribed(false);
                                } else {
                                    msg = "Admin topic Subscribed Successfully";
                                }
                                Log.e("TAG", msg);
                            }
                        });
            } else {
                // Normal users and guests share this topic; only "AD" gets the admin one.
                firebaseMessaging.subscribeToTopic("IslamicUserTopic").
                        addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                SharedPrefManager.getInstance(HomeActivity.this).setFcmSubscribed(true);
                                String msg;
                                if (!task.isSuccessful()) {
                                    msg = "Subscribed Failed";
                                    SharedPrefManager.getInstance(HomeActivity.this).setFcmSubscribed(false);
                                } else {
                                    msg = "User topic Subscribed Successfully";
                                }
                                Log.e("TAG", msg);
                            }
                        });
            }
        }
    }

    /**
     * Shown for drawer ids with no case in displaySelectedScreen; dialog errors are printed and
     * swallowed.
     */
    private void showProgressMsg() {
        try {
            new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.NORMAL_TYPE).setTitleText(getString(R.string.lblCominSoon))
                    .setContentText(getString(R.string.lblUnderDev)).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        displaySelectedScreen(item.getItemId());
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // A null fragment, left by nav_loginRegister, also takes this branch and goes home.
            if (!(fragment instanceof HomeFragment)) {
                displaySelectedScreen(R.id.nav_home);
            } else {
                // When WebClientService.getScreenOrientation returns a positive value, back
                // switches to portrait instead of offering exit; the next back press on home then
                // reaches the exit prompt.
                if (WebClientService.getScreenOrientation(this) > 0) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                else {
                    new AlertDialog.Builder(this).setTitle("Do you want to Exit ?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // finish closes only this activity; "No" dismisses the prompt and
                            // stays on home.
                            finish();
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
                }
            }
        }
    }
}
