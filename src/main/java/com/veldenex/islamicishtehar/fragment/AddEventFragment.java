/*
 * Runs a form screen that collects an event's dates, times, state and city, title, organiser,
 * optional details and an optional image, then posts them as a string map through
 * ApiInterface.addProgram. onCreateView inflates the layout and wires every listener. onStart then
 * either asks a user without a remembered login to sign in or, while the state list is still
 * empty, fetches the states; picking a state fetches that state's cities into the city spinner and
 * the autocomplete field. Date and time pickers write display text into the fields and keep
 * Calendar objects and 24-hour strings that submission reads back. An image from the camera or
 * gallery is checked and handed to ImageCompressionAsyncTask after its static settings are filled
 * in, and the static fileBase64 is what gets sent; submit runs isValid before onSubmitClick, and
 * every network callback dismisses the progress dialog before checking isAdded.
 */
package com.veldenex.islamicishtehar.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.veldenex.islamicishtehar.R;
import com.veldenex.islamicishtehar.activity.LoginActivity;
import com.veldenex.islamicishtehar.retrofit.model.City;
import com.veldenex.islamicishtehar.retrofit.model.CityList;
import com.veldenex.islamicishtehar.retrofit.model.CommonResponse;
import com.veldenex.islamicishtehar.retrofit.model.LoginUserData;
import com.veldenex.islamicishtehar.retrofit.model.State;
import com.veldenex.islamicishtehar.retrofit.model.StateList;
import com.veldenex.islamicishtehar.retrofit.network.ApiClient;
import com.veldenex.islamicishtehar.retrofit.network.ApiInterface;
import com.veldenex.islamicishtehar.searchablespinner.SearchableSpinner;
import com.veldenex.islamicishtehar.sharedprefrence.SharedPrefManager;
import com.veldenex.islamicishtehar.sweetalert.SweetAlertDialog;
import com.veldenex.islamicishtehar.utils.ClickGuard;
import com.veldenex.islamicishtehar.utils.ImageCompressionAsyncTask;
import com.veldenex.islamicishtehar.utils.PathUtil;
import com.veldenex.islamicishtehar.webutils.WebClientService;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Has only the empty constructor and takes no arguments; all state is set up in initializeViews
 * and the lifecycle callbacks.
 */
public class AddEventFragment extends Fragment {

    /**
     * Request code for the gallery chooser; onActivityResult tells it apart from
     * CAMERA_CAPTURE_REQUEST_CODE and passes any other code on to the superclass.
     */
    private static final int PICK_FILE_REQUEST = 0x0002;
    /**
     * Logged-in user read from SharedPrefManager in initializeViews; its id and name go into every
     * submission.
     */
    private LoginUserData userData;

    private EditText et_fromDate, et_toDate, et_starttime, et_endtime, et_title, et_orgName, et_message, et_aalimName, et_sarparasti;
    private AutoCompleteTextView ac_city;
    private SearchableSpinner sp_jamat, sp_state;
    private SearchableSpinner sp_city;
    /**
     * One Calendar per picker keeps the last chosen value, so reopening a picker starts from it;
     * calenderFromDate also sets the bounds of the to-date picker.
     */
    private Calendar calenderFromDate, calenderToDate, calenderStartTime, calenderEndTime;
    private DatePickerDialog.OnDateSetListener filterFromDate, filterToDate;
    private TimePickerDialog.OnTimeSetListener startTime, endTime;
    /**
     * Static so code outside this instance can reach the event image view; it is set in
     * initializeViews and set back to null in onDestroy, so it is only usable while a view exists.
     */
    public static ImageView iv_event;
    private Button bt_attachFile, bt_submit;
    /**
     * Backs the static getContentResolver; it is assigned in initializeViews and cleared in
     * onDestroy.
     */
    private static Context context;

    /**
     * Backing list for the jamat spinner, filled in initializeViews.
     */
    private ArrayList<String> jamatList;
    /**
     * Holds the states in spinner order without the placeholder, so spinner position p maps to
     * stateList.get(p - 1); onStart fetches states only while this list is empty.
     */
    private List<StateList> stateList;
    private List<CityList> cityList;

    /**
     * startTime24hr and endTime24hr hold the "HH:mm:ss" forms sent to the server while the fields
     * show 12-hour text; cityId is empty, a server id, or "0" as set by isValid.
     */
    private String startTime24hr, endTime24hr, cityId;

    /**
     * imgPath is the absolute path of the camera output file chosen in setImageUri and read back
     * through getImagePath when the camera returns; imageSelf is that file's name.
     */
    private String imgPath, imageSelf;
    public static String addNewsImageName, docsImgPath;
    private String addNewsImageFileName;
    /**
     * Path last passed to ImageCompressionAsyncTask, from either the camera or the gallery branch
     * of onActivityResult.
     */
    private String selectedImagePath = "";
    private static final int CAMERA_CAPTURE_REQUEST_CODE = 0x0001;
    /**
     * fileTakenSource records "Camera" or "Gallery" for the last pick; fileName and fileBase64 are
     * reset to null each time the view is created, and a non-null fileBase64 is sent as the image
     * parameter.
     */
    public static String fileTakenSource, fileName, fileBase64;


    public AddEventFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_event, container, false);
        // Must run before the listeners below are attached, because they use the fields it fills.
        initializeViews(view);

        et_fromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFromDateClick();
            }
        });

        // The to date needs a from date first, because onToDateClick uses calenderFromDate as the
        // picker's lower bound; without one only an error dialog appears.
        et_toDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WebClientService.isNull(et_fromDate.getText().toString()))
                    onToDateClick();
                else
                    new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.titleFromDate))
                            .setContentText(getString(R.string.contentFromDate))
                            .show();
            }
        });

        et_starttime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStarttimeClick();
            }
        });

        et_endtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEndtimeClick();
            }
        });

        // Finds the chosen suggestion's name in cityList to recover its id; there is no break, so
        // with two cities of the same name the last one wins.
        ac_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (CityList city : cityList)
                    if (city.getCityName().equals(parent.getItemAtPosition(position)))
                        cityId = city.getCityId();
            }
        });

        // Any edit to the city text clears cityId, so a name typed by hand and never picked from
        // the suggestions leaves it empty, and isValid later turns that into "0".
        ac_city.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                cityId = "";
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        bt_attachFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "eventImage" tag is stored by onAttachDocClick in
                // ImageCompressionAsyncTask.callingImageView.
                onAttachDocClick("eventImage");
            }
        });
        ClickGuard.guard(bt_attachFile);

        // Position 0 is the "Select State" placeholder and is ignored; any other position clears
        // the city text and loads cities for stateList.get(pos - 1), so position 3 loads the third
        // state's cities. Offline, the spinner is reset to the placeholder, and that reselection
        // lands on position 0 and does nothing further.
        sp_state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                if (pos > 0){
                    ac_city.setText(null);
                    if (WebClientService.isInternetOn(getContext()))
                        getCity(stateList.get(pos - 1).getStateId());
                    else {
                        sp_state.setSelection(0);
                        new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Internet Connection")
                                .setContentText("Please check your internet connection")
                                .show();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Opens the zoom dialog only once an image has been set; the drawable is cast to
        // BitmapDrawable to get its bitmap.
        iv_event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!WebClientService.isNull(iv_event.getDrawable()))
                    zoomingDialog(((BitmapDrawable) iv_event.getDrawable()).getBitmap());
            }
        });

        // Connectivity is checked before validation, so an offline user sees the connection error
        // even when the form is incomplete.
        bt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WebClientService.isInternetOn(getContext())) {
                    if (isValid())
                        onSubmitClick();
                }else
                    new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Internet Connection")
                            .setContentText("Please check your internet connection")
                            .show();
            }
        });
        ClickGuard.guard(bt_submit);

        // Default folders are created only when WebClientService.checkPermission reports the
        // permission as granted.
        if (WebClientService.checkPermission(getContext()))
            WebClientService.createDefaultFolders(getContext());

        return view;
    }

    /**
     * Besides looking up views, creates fresh lists and calendars and resets fileBase64 and
     * fileName, so each new view starts without an earlier image payload; because stateList is new
     * here, onStart fetches the states again for every new view.
     */
    private void initializeViews(View view) {
        et_fromDate = view.findViewById(R.id.et_fromDate);
        et_toDate = view.findViewById(R.id.et_toDate);
        et_starttime = view.findViewById(R.id.et_starttime);
        et_endtime = view.findViewById(R.id.et_endtime);
        et_title = view.findViewById(R.id.et_title);
        et_orgName = view.findViewById(R.id.et_orgName);
        et_message = view.findViewById(R.id.et_message);
        et_aalimName = view.findViewById(R.id.et_aalimName);
        et_sarparasti = view.findViewById(R.id.et_sarparasti);
        sp_jamat = view.findViewById(R.id.sp_jamat);
        sp_state = view.findViewById(R.id.sp_state);
        sp_city = view.findViewById(R.id.sp_city);
        ac_city = view.findViewById(R.id.ac_city);
        iv_event = view.findViewById(R.id.iv_event);
        bt_attachFile = view.findViewById(R.id.bt_attachFile);
        bt_submit = view.findViewById(R.id.bt_submit);

        jamatList = new ArrayList<>();
        stateList = new ArrayList<>();
        cityList = new ArrayList<>();

        calenderFromDate = Calendar.getInstance();
        calenderToDate = Calendar.getInstance();
        calenderStartTime = Calendar.getInstance();
        calenderEndTime = Calendar.getInstance();
        context = getContext();
        fileBase64 = null;
        fileName = null;

        userData = SharedPrefManager.getInstance(getContext()).getUserDetails();

        // The jamat spinner offers a single entry, which onSubmitClick maps to jamatId "1".
        jamatList.add("Ahle Sunnat");
        ArrayAdapter arrayAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, jamatList);
        sp_jamat.setAdapter(arrayAdapter);
    }

    /**
     * Fetches all states asynchronously. A successful HTTP response with its error flag false
     * fills the spinner, a set error flag shows the server's status message, and a transport
     * failure shows a generic error.
     */
    private void getStateList() {
        ApiInterface apiService = ApiClient.getInstance(getContext()).getClient().create(ApiInterface.class);
        try {
            WebClientService.showProgressDialog(getContext(), "Please wait..");
            Call<State> call = apiService.getState();
            call.enqueue(new Callback<State>() {
                @Override
                public void onResponse(Call<State> call, Response<State> response) {
                    WebClientService.dismissProgressDialog();
                    // getString and getContext need the fragment to be attached, and the callback
                    // can arrive after it has been removed; the progress dialog is dismissed
                    // before this guard so it is never left on screen.
                    if (!isAdded()) return;
                    if (response.isSuccessful()) {
                        // The status message must be exactly "S" for the states to be applied; a
                        // false error flag with any other message changes nothing.
                        if (!response.body().getError()) {
                            if ("S".equals(response.body().getStatusMsg()))
                                handleStateResponse(response.body().getStateList());
                        } else {
                            if (response.body().getError())
                                new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText(getString(R.string.titleState))
                                        .setContentText(response.body().getStatusMsg())
                                        .show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<State> call, Throwable t) {
                    WebClientService.dismissProgressDialog();
                    if (!isAdded()) return;
                    new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.titleError))
                            .setContentText(getString(R.string.contentSomeError))
                            .show();
                }
            });
        } catch (Exception e) {
            // An exception while building or enqueueing the call only closes the progress dialog
            // and is printed.
            WebClientService.dismissProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * The server list replaces stateList, and the spinner gets "Select State" at index 0 followed
     * by the names in the same order, which is what keeps the pos - 1 mapping right. An empty list
     * leaves the spinner as it was.
     */
    private void handleStateResponse(List<StateList> objects) {
        stateList.clear();
        stateList = objects;

        if (stateList.size() > 0) {
            ArrayList<String> stateName = new ArrayList<>();
            stateName.add("Select State");
            for (StateList object : stateList)
                stateName.add(object.getStateName());
            ArrayAdapter arrayAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, stateName);
            sp_state.setAdapter(arrayAdapter);
        }
    }

    /**
     * Sends stateId as a parameter and, on success, fills both city views; when the server sets
     * its error flag the city spinner is reduced to a lone "Select City" entry.
     */
    private void getCity(String stateId) {
        ApiInterface apiService = ApiClient.getInstance(getContext()).getClient().create(ApiInterface.class);
        try {
            WebClientService.showProgressDialog(getContext(), "Fetching City..");
            Map<String, String> params = new HashMap<>();
            params.put("stateId", stateId);
            Call<City> call = apiService.getCity(params);
            call.enqueue(new Callback<City>() {
                @Override
                public void onResponse(Call<City> call, Response<City> response) {
                    WebClientService.dismissProgressDialog();
                    if (!isAdded()) return;
                    if (response.isSuccessful()) {
                        if (!response.body().getError()) {
                            if ("S".equals(response.body().getStatusMsg()))
                                handleCityResponse(response.body().getCityList());
                        } else {
                            if (response.body().getError()) {
                                ArrayList<String> city = new ArrayList<>();
                                city.add("Select City");
                                ArrayAdapter arrayAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, city);
                                sp_city.setAdapter(arrayAdapter);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<City> call, Throwable t) {
                    WebClientService.dismissProgressDialog();
                    if (!isAdded()) return;
                    new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.titleError))
                            .setContentText(getString(R.string.contentSomeError))
                            .show();
                }
            });
        } catch (Exception e) {
            WebClientService.dismissProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * One adapter of city names serves both the spinner and the autocomplete, so the suggestions
     * match cityList name for name, which the item-click lookup depends on; an empty list changes
     * nothing.
     */
    private void handleCityResponse(List<CityList> objects) {
        cityList.clear();
        cityList = objects;

        if (cityList.size() > 0) {
            ArrayList<String> cityName = new ArrayList<>();
            for (CityList object : cityList)
                cityName.add(object.getCityName());
            ArrayAdapter arrayAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, cityName);
            sp_city.setAdapter(arrayAdapter);
            ac_city.setAdapter(arrayAdapter);
        }
    }

    /**
     * The listener writes the picked day into calenderFromDate and shows it as dd/MM/yyyy;
     * Calendar months are zero-based like the picker's, so day 7 with month index 2 shows as
     * "07/03/" plus the year. It also clears the to date so that it must be picked again against
     * the new lower bound.
     */
    private void onFromDateClick() {
        filterFromDate = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int month, int day) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                calenderFromDate.set(Calendar.YEAR, year);
                calenderFromDate.set(Calendar.MONTH, month);
                calenderFromDate.set(Calendar.DATE, day);
                et_toDate.setText(null);
                et_fromDate.setText(simpleDateFormat.format(calenderFromDate.getTime()));
            }
        };

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(filterFromDate,
                calenderFromDate.get(Calendar.YEAR), calenderFromDate.get(Calendar.MONTH), calenderFromDate.get(Calendar.DAY_OF_MONTH));

        // The from date is limited to today through 90 days ahead; the second add moves the local
        // calendar back to today after the bounds are handed to the picker.
        Calendar calendar = Calendar.getInstance();
        datePickerDialog.setMinDate(calendar);

        calendar.add(Calendar.DAY_OF_MONTH, 90);  // number of days to add
        datePickerDialog.setMaxDate(calendar);
        calendar.add(Calendar.DAY_OF_MONTH, -90);  // number of days to subtract
        datePickerDialog.show(getActivity().getSupportFragmentManager(), "Datepicker");
    }

    /**
     * The to-date picker opens at the last chosen to date and is limited to the from date through
     * 90 days after it.
     */
    private void onToDateClick() {
        filterToDate = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int month, int day) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
                calenderToDate.set(Calendar.YEAR, year);
                calenderToDate.set(Calendar.MONTH, month);
                calenderToDate.set(Calendar.DATE, day);
                et_toDate.setText(simpleDateFormat.format(calenderToDate.getTime()));
            }
        };

        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(filterToDate,
                calenderToDate.get(Calendar.YEAR), calenderToDate.get(Calendar.MONTH), calenderToDate.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.setMinDate(calenderFromDate);
        // calenderFromDate is moved forward 90 days to serve as the maximum and then moved back
        // 90, so it holds the from date again for later calls and for the next opening of this
        // picker.
        calenderFromDate.add(Calendar.DAY_OF_MONTH, 90);
        datePickerDialog.setMaxDate(calenderFromDate);
        calenderFromDate.add(Calendar.DAY_OF_MONTH, -90);
        datePickerDialog.show(getActivity().getSupportFragmentManager(), "Datepicker");
    }

    /**
     * Stores the picked time in calenderStartTime, keeps a 24-hour "HH:mm:ss" copy for the request
     * and shows 12-hour text, so 14:05 with 0 seconds is sent as "14:05:00" and shown as "02:05
     * PM". The picker opens at the last chosen time in 12-hour mode.
     */
    private void onStarttimeClick() {
        startTime = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                SimpleDateFormat simpleDateFormat24hr = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
                calenderStartTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calenderStartTime.set(Calendar.MINUTE, minute);
                calenderStartTime.set(Calendar.SECOND, second);
                startTime24hr = simpleDateFormat24hr.format(calenderStartTime.getTime());
                et_starttime.setText(simpleDateFormat.format(calenderStartTime.getTime()));
            }
        };

        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(startTime,
                calenderStartTime.get(Calendar.HOUR_OF_DAY), calenderStartTime.get(Calendar.MINUTE), false);
        timePickerDialog.show(getActivity().getSupportFragmentManager(), "Timepickerdialog");
    }

    /**
     * Works like the start time; the end time is optional, and onSubmitClick sends an empty string
     * when endTime24hr was never set.
     */
    private void onEndtimeClick() {
        endTime = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                SimpleDateFormat simpleDateFormat24hr = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
                calenderEndTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calenderEndTime.set(Calendar.MINUTE, minute);
                calenderEndTime.set(Calendar.SECOND, second);
                endTime24hr = simpleDateFormat24hr.format(calenderEndTime.getTime());
                et_endtime.setText(simpleDateFormat.format(calenderEndTime.getTime()));
            }
        };

        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(endTime,
                calenderEndTime.get(Calendar.HOUR_OF_DAY), calenderEndTime.get(Calendar.MINUTE), false);
        timePickerDialog.show(getActivity().getSupportFragmentManager(), "Timepickerdialog");
    }

    /**
     * Offers camera or gallery. Both branches write this fragment's name and the target view tag
     * into ImageCompressionAsyncTask's static fields and set the file-name prefix before
     * launching, because setImageUri and the compression step read them later. The camera branch
     * checks permission inside captureImage, while the gallery branch acts only when the
     * permission check passes.
     */
    private void onAttachDocClick(final String imageviewName) {
        try {
            final CharSequence[] items = {getString(R.string.contentCamera), getString(R.string.contentGallery)};
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(getString(R.string.titleSelect));

            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    if (item == 0) {

                        ImageCompressionAsyncTask.callingClass = AddEventFragment.class.getSimpleName();
                        ImageCompressionAsyncTask.callingImageView = imageviewName;
                        addNewsImageFileName = "eventimg";

                        fileTakenSource = "Camera";
                        captureImage();
                        dialog.cancel();
                    } else if (WebClientService.checkPermission(getContext())) {
                        ImageCompressionAsyncTask.callingClass = AddEventFragment.class.getSimpleName();
                        ImageCompressionAsyncTask.callingImageView = imageviewName;
                        addNewsImageFileName = "eventimg";

                        fileTakenSource = "Gallery";
                        browseDocuments();
                        dialog.cancel();
                    }
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks a camera app to write the photo to the FileProvider uri from setImageUri; the result
     * arrives in onActivityResult under CAMERA_CAPTURE_REQUEST_CODE, and the path is taken from
     * imgPath because the photo is written to that file.
     */
    private void captureImage() {
        try {
            if(WebClientService.checkPermission(getContext())) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, setImageUri());
                startActivityForResult(intent, CAMERA_CAPTURE_REQUEST_CODE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a file name from addNewsImageFileName, an underscore and a timestamp in the pattern
     * "yyyyddMMHHmmSS" (year, day, month, hour, minute, then S, which SimpleDateFormat treats as
     * milliseconds), adds ".jpg" and places it under islamicIshtehar/TempImages on external
     * storage, creating the folder when it is missing. It records the absolute path in imgPath and
     * the name in ImageCompressionAsyncTask.imageName, and returns null if any step throws.
     */
    public Uri setImageUri() {
        Uri uri = null;
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyddMMHHmmSS", Locale.ENGLISH);
            addNewsImageName = addNewsImageFileName + "_" + simpleDateFormat.format(new Date());
            // imageSelf is assigned only for the "eventimg" prefix, which onAttachDocClick sets
            // before the camera is launched.
            if (addNewsImageFileName.equals("eventimg"))
                imageSelf = addNewsImageName + ".jpg";
            File file = new File(Environment.getExternalStorageDirectory().getPath(), "islamicIshtehar/TempImages");
            if (!file.exists()) {
                file.mkdirs();
                Log.e("TAG", "Directory Created");
            }
            File newFile = new File(file.getAbsolutePath(), imageSelf);
            // The authority string must match the one declared for the app's FileProvider, or
            // getUriForFile throws and the method returns null.
            uri = FileProvider.getUriForFile(getContext(), "com.veldenex.islamicishtehar.provider", newFile);
            imgPath = newFile.getAbsolutePath();
            ImageCompressionAsyncTask.imageName = imageSelf;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TAG", "Exception " + e.getMessage());
        }
        return uri;
    }

    /**
     * Ignores its argument and returns the resolver of the static context, so it works only
     * between initializeViews and onDestroy.
     */
    public static ContentResolver getContentResolver(ImageCompressionAsyncTask imageCompressionAsyncTask) {
        return context.getContentResolver();
    }

    public void browseDocuments() {
        try {
            String[] mimeTypes =   {"image/*"};
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            } else {
                String mimeTypesStr = "";
                for (String mimeType : mimeTypes) {
                    mimeTypesStr += mimeType + "|";
                }
                intent.setType(mimeTypesStr);
            }
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(intent, "Select image to upload"), PICK_FILE_REQUEST);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only RESULT_OK is handled, so a cancelled pick changes nothing. Camera results are
     * compressed straight from imgPath. Gallery results are turned into a file path, checked by
     * extension and size, and only then named and compressed; any exception, including a null path
     * from PathUtil, shows the file-not-found dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CAMERA_CAPTURE_REQUEST_CODE) {
                selectedImagePath = getImagePath();
                new ImageCompressionAsyncTask(getContext()).execute(selectedImagePath);
                Log.e("Main TAG", selectedImagePath + " " + docsImgPath);
            } else if (requestCode == PICK_FILE_REQUEST) {
                if (!WebClientService.isNull(data.getData())) {
                    Uri selectedFileUri = data.getData();

                    try {
                        String filePath = PathUtil.getPath(getContext(), selectedFileUri);

                        // The name is everything after the last slash, so ".../Pictures/photo.png"
                        // gives "photo.png"; a path with no slash gives the whole path.
                        String filename = filePath.substring(filePath.lastIndexOf("/") + 1);
                        String fileType = WebClientService.getExtension(filename);
                        System.out.println("-------------------");
                        System.out.println("filePath = " + filePath);
                        System.out.println("filename = " + filename);
                        System.out.println("fileType = " + fileType);

                        Log.e("TAG", "Gallery");
                        if (isValidFile(fileType, filePath)) {
                            ImageCompressionAsyncTask.imageName = filename;
                            selectedImagePath = filePath;
                            new ImageCompressionAsyncTask(getContext()).execute(selectedImagePath);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getString(R.string.titleFile))
                                .setContentText(getString(R.string.contentFileNotFound))
                                .show();
                    }
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Accepts only the extensions jpeg, png and jpg in any letter case, a file that exists, and a
     * size of at most 5 MB. compareTo is negative only when 5 is below the size, so a 6.2 MB file
     * is rejected while exactly 5 MB passes. Each rejection shows its own dialog and returns
     * false.
     */
    private boolean isValidFile(String fileType, String selectedImagePath) {
        try {
            if ("jpeg".equalsIgnoreCase(fileType) || "png".equalsIgnoreCase(fileType) || "jpg".equalsIgnoreCase(fileType)) {

                File file = new File(selectedImagePath);
                if (file.exists()) {
                    BigDecimal mb = new BigDecimal(5);
                    if(mb.compareTo(WebClientService.getFileSizeInMb(selectedImagePath)) < 0) {
                        new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getString(R.string.titleFile))
                                .setContentText(getString(R.string.contentFileSize))
                                .show();
                        return false;
                    }
                } else {
                    new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.titleFile))
                            .setContentText(getString(R.string.contentFileNotFound))
                            .show();
                    return false;
                }
            } else {
                new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.titleFile))
                        .setContentText(getString(R.string.contentFileFormat))
                        .show();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Returns the camera output path set by setImageUri, or null if no capture was prepared in
     * this instance.
     */
    public String getImagePath() {
        return imgPath;
    }

    /**
     * Shows the bitmap in a full-screen dialog with a transparent background; the MATCH_PARENT
     * attributes are applied after show(), and PhotoViewAttacher adds pinch zoom and panning to
     * the image view.
     */
    private void zoomingDialog(Bitmap simpleImage) {
        try {
            Dialog dialog = new Dialog(getContext());
            dialog.setContentView(R.layout.dialog_zoomimage_events);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            ImageView iv_image = dialog.findViewById(R.id.imageview);
            iv_image.setImageBitmap(simpleImage);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.show();
            dialog.getWindow().setAttributes(lp);
            PhotoViewAttacher photoAttacher = new PhotoViewAttacher(iv_image);
            photoAttacher.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks required fields in a fixed order (from date, start time, to date, state, city text,
     * title, organiser) and stops at the first empty one with its own dialog; the state check
     * rejects the placeholder at 0 and also -1 for no selection. End time, et_aalimName,
     * et_sarparasti and et_message are optional. When all checks pass but cityId is empty, the
     * last branch sets it to "0" and still returns true, so a hand-typed city is sent with id "0"
     * and its name.
     */
    private boolean isValid() {
        if (WebClientService.isNull(et_fromDate.getText().toString())) {
            new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleFromDate))
                    .setContentText(getString(R.string.contentFromDate))
                    .show();
            return false;
        } else if (WebClientService.isNull(et_starttime.getText().toString())) {
            new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleTime))
                    .setContentText(getString(R.string.contentFromTime))
                    .show();
            return false;
        } else if (WebClientService.isNull(et_toDate.getText().toString())) {
            new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleToDate))
                    .setContentText(getString(R.string.contentToDate))
                    .show();
            return false;
        } else if (sp_state.getSelectedItemPosition() <= 0) {
            new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleState))
                    .setContentText(getString(R.string.contentEnterState))
                    .show();
            return false;
        } else if (WebClientService.isNull(ac_city.getText().toString())) {
            new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleCity))
                    .setContentText(getString(R.string.contentCity))
                    .show();
            return false;
        } else if (WebClientService.isNull(et_title.getText().toString())) {
            new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleTitle))
                    .setContentText(getString(R.string.contentTitle))
                    .show();
            return false;
        } else if (WebClientService.isNull(et_orgName.getText().toString())) {
            new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.titleOrgName))
                    .setContentText(getString(R.string.contentOrgName))
                    .show();
            return false;
        } else if (WebClientService.isNull(cityId)) {
            cityId = "0";
        }
        return true;
    }

    /**
     * Sends the form as a string map: dates as the dd/MM/yyyy field text, times as the 24-hour
     * strings, and optional values that are null as empty strings. The state id uses the same pos
     * - 1 mapping and relies on isValid having rejected position 0. jamatId is chosen by matching
     * the spinner text, and no jamatId is put when none of the three names match.
     */
    private void onSubmitClick() {
        ApiInterface apiService = ApiClient.getInstance(getContext()).getClient().create(ApiInterface.class);
        try {
            WebClientService.showProgressDialog(getContext(), "Please wait..");
            Map<String, String> params = new HashMap<>();
            params.put("userId", userData.getUserId());
            params.put("userName", userData.getUserName());
            params.put("fromDate", et_fromDate.getText().toString());
            params.put("toDate", et_toDate.getText().toString());
            params.put("startTime", startTime24hr);
            params.put("endTime", WebClientService.isNull(endTime24hr) ? "" : endTime24hr);
            params.put("stateId", stateList.get(sp_state.getSelectedItemPosition() - 1).getStateId());
            params.put("cityId", WebClientService.isNull(cityId) ? "" : cityId);
            params.put("cityName", ac_city.getText().toString());
            params.put("title", et_title.getText().toString());
            params.put("orgName", et_orgName.getText().toString());
            params.put("aalimName", et_aalimName.getText().toString());
            params.put("zereSarparasti", et_sarparasti.getText().toString());
            params.put("message", et_message.getText().toString());
            // The image is whatever fileBase64 holds at submit time, or an empty string.
            params.put("image", !WebClientService.isNull(fileBase64) ? fileBase64 : "");
            if ("Ahle Sunnat".equals(sp_jamat.getSelectedItem().toString()))
                params.put("jamatId", "1");
            else if ("Ahle Hadees".equals(sp_jamat.getSelectedItem().toString()))
                params.put("jamatId", "2");
            else if ("Jamat e Islami".equals(sp_jamat.getSelectedItem().toString()))
                params.put("jamatId", "3");
            Log.e("TAG", "params.toString() " + params.toString());
            Call<CommonResponse> call = apiService.addProgram(params);
            call.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                    WebClientService.dismissProgressDialog();
                    if (!isAdded()) return;
                    if (response.isSuccessful()) {
                        // On success the confirmation dialog's button returns to the previous
                        // screen; a set error flag shows the server's message instead.
                        if (!response.body().getError()) {
                            new SweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE)
                                    .setTitleText(getString(R.string.titleAddEvent))
                                    .setContentText(getString(R.string.contentAddEvent))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.dismiss();
                                            getActivity().onBackPressed();
                                        }
                                    }).show();
                        } else {
                            new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(getString(R.string.titleAddEvent))
                                    .setContentText(response.body().getMessage())
                                    .show();
                        }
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
        } catch (Exception e) {
            WebClientService.dismissProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Runs on every start. Without a remembered login it shows a sign-in prompt whose cancel
     * button leaves the screen and whose confirm button opens LoginActivity. Otherwise the states
     * are fetched only while stateList is empty, so returning to a screen whose view still exists
     * keeps the loaded lists.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!SharedPrefManager.getInstance(getContext()).isRemember()) {
            new SweetAlertDialog(getContext(), SweetAlertDialog.INFO_TYPE)
                    .setTitleText(getString(R.string.titleLogin))
                    .setContentText(getString(R.string.contentLogin))
                    .setCancelText(getString(R.string.btnMaybeLater))
                    .setConfirmText(getString(R.string.btnSignedUpin))
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                            getActivity().onBackPressed();
                        }
                    })
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                            startActivity(new Intent(getContext(), LoginActivity.class));
                        }
                    })
                    .show();
        } else if (stateList.isEmpty()) {
            if (WebClientService.isInternetOn(getContext()))
                getStateList();
            else
                new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Internet Connection")
                        .setContentText("Please check your internet connection")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismissWithAnimation();
                            }
                        })
                        .show();
        }
    }

    /**
     * Clears the static view and context so they do not outlive this fragment; after this the
     * static getContentResolver can no longer be used.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        iv_event = null;
        context = null;
    }
}
