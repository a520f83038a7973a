/*
 * Shows a paged, searchable list of events fetched over Retrofit, with a filter dialog for a date
 * range and a state, and a background check for a newer app version. onCreateView wires the views
 * and, when online, requests the first page of events and the state list; later pages are
 * requested when the outer scroll view reaches its bottom, with lastEventId as the cursor the
 * server hands back. The filter dialog writes its choices into shared fields (date strings,
 * calendars, state id, spinner position) that every getEvents call sends, and Apply or Clear
 * resets the list and cursor to "0" before reloading. isLoading and loadedAllItems together stop
 * overlapping or pointless page requests. GetVersionCode scrapes the store page off the main
 * thread and offers an update Snackbar when the scraped version is higher.
 */
package com.veldenex.islamicishtehar.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.veldenex.islamicishtehar.R;
import com.veldenex.islamicishtehar.activity.YoutubePlayerActivity;
import com.veldenex.islamicishtehar.adapter.EventsAdapter;
import com.veldenex.islamicishtehar.retrofit.model.Event;
import com.veldenex.islamicishtehar.retrofit.model.EventList;
import com.veldenex.islamicishtehar.retrofit.model.State;
import com.veldenex.islamicishtehar.retrofit.model.StateList;
import com.veldenex.islamicishtehar.retrofit.network.ApiClient;
import com.veldenex.islamicishtehar.retrofit.network.ApiInterface;
import com.veldenex.islamicishtehar.searchablespinner.SearchableSpinner;
import com.veldenex.islamicishtehar.sweetalert.SweetAlertDialog;
import com.veldenex.islamicishtehar.webutils.WebClientService;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends Fragment {

    private RecyclerView recy_eventsList;
    /**
     * Backing list shared with EventsAdapter; pages are appended to it in place, and it is cleared
     * before a filtered reload.
     */
    public List<EventList> eventList;
    private EventsAdapter eventsAdapter;
    private ProgressBar pb_load;
    /**
     * True while an events request is in flight, so the scroll listener does not fire a second
     * request for the same page.
     */
    private boolean isLoading = false;
    private List<StateList> stateList;
    private FloatingActionButton fab_filter;
    private EditText et_searchEvent;
    private Button btnVideos;
    private RelativeLayout rellayHome;
    private GetVersionCode getVersionCode;

    private LinearLayoutManager linearLayoutManager;
    private NestedScrollView nestedScroll;

    /**
     * Set once the server reports no further cursor or answers with an error; it stops the scroll
     * listener from paging further until a later response sets it back to false.
     */
    private boolean loadedAllItems = false;

    /**
     * Paging cursor sent as eventId: "0" asks for the first page, and after each response it holds
     * the id the server returned for the next page.
     */
    public String lastEventId ="0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // The retained instance keeps its fields across configuration changes, but init below
        // still runs on each new view and resets the list and cursor.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        initializeViews(view);
        init(view);

        // Without a connection neither events nor states are requested, so the list stays empty
        // and the filter spinner has no entries.
        if (WebClientService.isInternetOn(getContext())) {
            getEvents();
            getStateList();
        } else {
            new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Internet Connection")
                    .setContentText("Please check your internet connection")
                    .show();
        }

        et_searchEvent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The adapter only exists after the first events response, so typing earlier does
                // nothing; the query is lower-cased before it reaches the adapter's filter.
                if (eventsAdapter != null) {
                    eventsAdapter.getFilter().filter(charSequence.toString().toLowerCase());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        fab_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickFilter();
            }
        });

        btnVideos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), YoutubePlayerActivity.class));
            }
        });

        nestedScroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The child height minus the viewport height is the largest possible scrollY, so
                // equality means the bottom was reached; for content 2400 px tall in a 1600 px
                // viewport the request fires at scrollY 800.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) && !isLoading && !loadedAllItems) {
                    // The flag is set here, before the request, so further scroll events while the
                    // page loads are ignored.
                    isLoading = true;
                    pb_load.setVisibility(View.VISIBLE);
                    getEvents();
                }
            }
        });

        // Check Version
        getVersionCode = new GetVersionCode(getContext(),rellayHome);
        // The task runs on its own; onDestroy cancels it if the fragment goes away first.
        getVersionCode.execute();

        return view;
    }

    private void initializeViews(View view) {
        try {
            rellayHome = view.findViewById(R.id.rellayHome);
            recy_eventsList = view.findViewById(R.id.recy_eventsList);
            nestedScroll = view.findViewById(R.id.nestedScroll);
            pb_load = view.findViewById(R.id.pb_load);
            fab_filter = view.findViewById(R.id.fab_filter);
            et_searchEvent = view.findViewById(R.id.et_searchEvent);
            btnVideos = view.findViewById(R.id.btnVideos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init(View view) {
        try {
            // Turning off the RecyclerView's own nested scrolling leaves the outer
            // NestedScrollView to do the scrolling, which the bottom-reached listener depends on.
            ViewCompat.setNestedScrollingEnabled(recy_eventsList, false);
            // Both calendars start at the current time, so the date pickers open on today until a
            // date has been chosen.
            calenderFromDate = Calendar.getInstance();
            calenderToDate = Calendar.getInstance();
            stateArrayList = new ArrayList<>();
            eventList = new ArrayList<>();
            // Each new view starts paging again from the first page.
            lastEventId = "0";
            stateList = new ArrayList<>();

            linearLayoutManager = new LinearLayoutManager(getContext());
            recy_eventsList.setLayoutManager(linearLayoutManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the current filters and cursor, then either appends the returned page or, on an error
     * reply, marks the list as fully loaded; loading state and the progress indicators are reset
     * on every outcome.
     */
    public void getEvents() {
        ApiInterface apiInterface = ApiClient.getInstance(getContext()).getClient().create(ApiInterface.class);
        try {
            isLoading = true;
            // The blocking progress dialog appears only for the first page; later pages rely on
            // the small pb_load spinner shown by the scroll listener.
            if (!WebClientService.isNull(lastEventId) && lastEventId.equals("0")) {
                WebClientService.showProgressDialog(getContext(), "Please wait..");
            }
            // Unset filters are sent as empty strings rather than left out of the map.
            Map<String, String> map = new HashMap<>();
            map.put("fromDate", strFilterFromDate);
            map.put("toDate", strFilterToDate);
            map.put("stateId", strFilterStateId);
            map.put("eventId", lastEventId);


            // requestOrderby is "1" for a request made while nothing is loaded and "0" once items
            // are present.
            if (eventList.size() > 0) {
                map.put("requestOrderby", "0");
            } else {
                map.put("requestOrderby", "1");
            }

            apiInterface.getEvents(map).enqueue(new Callback<Event>() {
                @Override
                public void onResponse(Call<Event> call, Response<Event> response) {
                    // Loading state is reset before the isAdded check so it never stays stuck,
                    // even when the reply arrives after the fragment has been detached.
                    WebClientService.dismissProgressDialog();
                    isLoading = false;
                    pb_load.setVisibility(View.GONE);
                    // After detaching there is no context for adapters or dialogs, so the rest of
                    // the reply is ignored.
                    if (!isAdded()) return;
                    if (response.isSuccessful()) {
                        if (!response.body().getError()) {
                            // Only a status message equal to "S" leads to handleResponse; any
                            // other message with no error flag leaves list and cursor as they
                            // were.
                            if ("S".equals(response.body().getStatusMsg())) {
                                lastEventId = response.body().getLastEventId();
                                // A missing cursor from the server means this was the last page,
                                // so scrolling stops requesting more.
                                if (WebClientService.isNull(lastEventId)) {
                                    loadedAllItems = true;
                                } else {
                                    loadedAllItems = false;
                                }
                                handleResponse(response.body().getEventList());
                            }
                        } else {
                            lastEventId = response.body().getLastEventId();
                            loadedAllItems = true;
                            // With nothing loaded, an adapter over the empty list replaces the
                            // previous one, so rows kept by the old adapter after a filter reload
                            // disappear.
                            if (eventList.size() == 0) {
                                eventList.clear();
                                eventsAdapter = new EventsAdapter(getContext(), eventList, HomeFragment.this);
                                recy_eventsList.setAdapter(eventsAdapter);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<Event> call, Throwable t) {
                    WebClientService.dismissProgressDialog();
                    isLoading = false;
                    pb_load.setVisibility(View.GONE);
                    if (!isAdded()) return;
                    new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getString(R.string.titleError))
                            .setContentText(getString(R.string.contentSomeError))
                            .show();
                }
            });
        } catch (Exception e) {
            isLoading = false;
            pb_load.setVisibility(View.GONE);
            WebClientService.dismissProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * The first page gets a fresh adapter, while later pages are appended and announced as an
     * inserted range so existing rows are not rebound.
     */
    private void handleResponse(List<EventList> eventLists) {
        try {
            Log.e("TAG", "" + eventList.size());
            if (eventList.size() > 0) {
                // Index where the new rows begin; with 20 rows shown and 10 arriving, positions 20
                // to 29 are reported as inserted.
                int lastPosition = eventList.size();
                eventList.addAll(eventLists);
                eventsAdapter.notifyItemRangeInserted(lastPosition, eventLists.size());
            } else {
                eventList.addAll(eventLists);
                eventsAdapter = new EventsAdapter(getContext(), eventList, this);
                recy_eventsList.setAdapter(eventsAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Filter state shared by the dialog and getEvents. The calendars hold the picked dates for
     * validation, the strings hold the formatted values sent to the server (empty means no
     * filter), and selectedStatePos restores the spinner when the dialog reopens.
     */
    private Calendar calenderFromDate, calenderToDate;
    private DatePickerDialog.OnDateSetListener filterFromDate, filterToDate;
    private ArrayList<String> stateArrayList;
    private String strFilterFromDate = "";
    private String strFilterToDate = "";
    private String strFilterStateId = "";
    private int selectedStatePos = 0;

    /**
     * Loads the states for the filter spinner once per view; its callbacks also skip all work once
     * the fragment is detached.
     */
    private void getStateList() {
        ApiInterface apiInterface = ApiClient.getInstance(getContext()).getClient().create(ApiInterface.class);
        try {
            apiInterface.getState().enqueue(new Callback<State>() {
                @Override
                public void onResponse(Call<State> call, Response<State> response) {
                    if (!isAdded()) return;
                    if (response.isSuccessful()) {
                        if (!response.body().getError()) {
                            if ("S".equals(response.body().getStatusMsg())) {
                                // A successful state reply also clears isLoading, the flag the
                                // scroll listener reads.
                                isLoading = false;
                                handleStateResponse(response.body().getStateList());
                            }
                        } else if (response.body().getError()) {
                            new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(getString(R.string.titleState))
                                    .setContentText(response.body().getStatusMsg())
                                    .show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<State> call, Throwable t) {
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
     * Builds the spinner entries as a placeholder at position 0 followed by one name per state, so
     * spinner position p maps to stateList index p - 1.
     */
    private void handleStateResponse(List<StateList> stateLists) {
        try {
            stateList.clear();
            // stateList now refers to the list from the response, which the spinner listener
            // indexes into.
            stateList = stateLists;
            // An empty state list adds nothing, not even the placeholder, so the spinner stays
            // empty.
            if (stateList.size() > 0) {
                stateArrayList.add("Select State");
                for (StateList states : stateList) {
                    stateArrayList.add(states.getStateName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the filter dialog. Choices made in it are written to the filter fields immediately;
     * Apply only validates them and reloads from the first page, while Clear resets them and
     * reloads.
     */
    private void onClickFilter() {
        try {
            LayoutInflater factory = LayoutInflater.from(getContext());
            final View filterView = factory.inflate(R.layout.dialog_filter_events, null);
            // The dialog cannot be dismissed by back or outside touches, so it closes only through
            // the close icon, Clear or a successful Apply.
            final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).setView(filterView).setCancelable(false).create();

            TextInputLayout til_fromDate = filterView.findViewById(R.id.til_fromDate);
            TextInputLayout til_toDate = filterView.findViewById(R.id.til_toDate);
            EditText et_fromDate = filterView.findViewById(R.id.et_fromDate);
            EditText et_toDate = filterView.findViewById(R.id.et_toDate);

            ImageView ivClose = filterView.findViewById(R.id.iv_close);

            SearchableSpinner sp_state = filterView.findViewById(R.id.sp_state);

            Button btnApply = filterView.findViewById(R.id.bt_apply);
            Button btnClearFilter = filterView.findViewById(R.id.bt_clearFilter);

            // The spinner reads stateArrayList, which stays empty until the state list has
            // arrived.
            sp_state.setAdapter(new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, stateArrayList));
            sp_state.setSelection(selectedStatePos);

            // Earlier chosen dates are shown again so the user sees the filter still in force.
            if (!WebClientService.isNull(strFilterFromDate)) {
                et_fromDate.setText(strFilterFromDate);
            }

            if (!WebClientService.isNull(strFilterToDate)) {
                et_toDate.setText(strFilterToDate);
            }

            et_fromDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFromDateClick(et_fromDate);
                }
            });

            et_toDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A to-date may only be picked once a from-date is present; otherwise the
                    // error is shown on the from-date field instead of opening the picker.
                    if (!WebClientService.isNull(et_fromDate.getText().toString())) {
                        til_fromDate.setErrorEnabled(false);
                        onToDateClick(et_toDate);
                    } else {
                        til_fromDate.setErrorEnabled(true);
                        til_fromDate.setError(getResources().getString(R.string.errorFromDate));
                    }
                }
            });

            sp_state.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    selectedStatePos = position;
                    // Position 0 is the placeholder and clears the state filter; for position 3
                    // the id comes from stateList index 2.
                    if (position > 0) {
                        strFilterStateId = stateList.get(position - 1).getStateId();
                    } else {
                        strFilterStateId = "";
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            btnClearFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    // All filter fields go back to their defaults, and selectedStatePos 0 makes
                    // the next dialog show the placeholder.
                    strFilterFromDate = "";
                    strFilterToDate = "";
                    strFilterStateId = "";
                    selectedStatePos = 0;
                    if (WebClientService.isInternetOn(getContext())) {
                        // The list is emptied and the cursor reset so the reload takes the
                        // first-page path in getEvents and handleResponse.
                        eventList.clear();
                        lastEventId = "0";
                        getEvents();
                    } else {
                        new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Internet Connection")
                                .setContentText("Please check your internet connection")
                                .show();
                    }
                }
            });

            btnApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isValid()) {
                        alertDialog.dismiss();
                        if (WebClientService.isInternetOn(getContext())) {
                            eventList.clear();
                            lastEventId = "0";
                            getEvents();
                        } else {
                            new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("Internet Connection")
                                    .setContentText("Please check your internet connection")
                                    .show();
                        }
                    }
                }

                // Requires a from-date or a state; when a from-date is given, a to-date must also
                // be set and must not fall before it, for example a to-date three days earlier
                // than the from-date fails.
                private boolean isValid() {
                    if (WebClientService.isNull(et_fromDate.getText().toString()) && sp_state.getSelectedItemPosition() <= 0) {
                        new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getString(R.string.lblFilter))
                                .setContentText(getString(R.string.contentFilter))
                                .show();
                        return false;
                    } else if (!WebClientService.isNull(et_fromDate.getText().toString())) {
                        if (WebClientService.isNull(et_toDate.getText().toString())) {
                            til_toDate.setErrorEnabled(true);
                            til_toDate.setError(getResources().getString(R.string.errorToDate));
                            return false;
                        } else if (calenderToDate.before(calenderFromDate)) {
                            til_toDate.setErrorEnabled(true);
                            til_toDate.setError(getResources().getString(R.string.errorToDateBefore));
                            return false;
                        } else {
                            til_toDate.setErrorEnabled(false);
                        }
                    }
                    return true;
                }
            });

            alertDialog.show();

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a date picker starting at the last picked from-date, or today, and writes the choice
     * to the calendar, the filter string and the field together.
     */
    private void onFromDateClick(EditText et_fromDate) {
        try {
            filterFromDate = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                    // monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged and
                    // the pattern prints index 0 as "01".
                    String myFormat = "dd/MM/yyyy";

                    // The English locale keeps the formatted digits and separators the same
                    // whatever the device's language.
                    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
                    calenderFromDate.set(Calendar.YEAR, year);
                    calenderFromDate.set(Calendar.MONTH, monthOfYear);
                    calenderFromDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    strFilterFromDate = sdf.format(calenderFromDate.getTime());
                    et_fromDate.setText(sdf.format(calenderFromDate.getTime()));
                }
            };

            DatePickerDialog.newInstance(filterFromDate,
                    calenderFromDate.get(Calendar.YEAR),
                    calenderFromDate.get(Calendar.MONTH),
                    calenderFromDate.get(Calendar.DAY_OF_MONTH)).show(getActivity().getSupportFragmentManager(), "Datepicker");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as onFromDateClick, but for the to-date calendar, filter string and field.
     */
    private void onToDateClick(EditText et_toDate) {
        try {
            filterToDate = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                    String myFormat = "dd/MM/yyyy";

                    SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
                    calenderToDate.set(Calendar.YEAR, year);
                    calenderToDate.set(Calendar.MONTH, monthOfYear);
                    calenderToDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    strFilterToDate = sdf.format(calenderToDate.getTime());
                    et_toDate.setText(sdf.format(calenderToDate.getTime()));
                }
            };

            DatePickerDialog.newInstance(filterToDate,
                    calenderToDate.get(Calendar.YEAR),
                    calenderToDate.get(Calendar.MONTH),
                    calenderToDate.get(Calendar.DAY_OF_MONTH)).show(getActivity().getSupportFragmentManager(), "Datepicker");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // cancel(true) may interrupt the scrape thread; onPostExecute does not run for a cancelled
        // task, so no Snackbar appears after destruction.
        if (getVersionCode != null) { getVersionCode.cancel(true); }
    }


    /**
     * Reads the version number shown on the app's store page in the background and, on the main
     * thread, compares it with the installed versionName.
     */
    private static class GetVersionCode extends AsyncTask<Void, String, String> {

        /**
         * Weak references keep a long-running task from holding the context and layout in memory
         * after the fragment is gone.
         */
        private final WeakReference<Context> contextViewReference;
        private final WeakReference<RelativeLayout> layhomeViewReference;

        private GetVersionCode(Context context, RelativeLayout layhome) {
            contextViewReference = new WeakReference<Context>(context);
            layhomeViewReference = new WeakReference<RelativeLayout>(layhome);
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Stays null when the page has no matching text or when anything in the fetch or parse
            // throws.
            String newVersion = null;
            try {
                // Blocking fetch with a 30 second timeout, allowed here because doInBackground
                // runs off the main thread.
                Document document = Jsoup.connect("https://play.google.com/store/apps/details?id="
                        + contextViewReference.get().getPackageName() + "&hl=en")
                        .timeout(30000)
                        .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .referrer("http://www.google.com")
                        .get();

                if (document != null) {
                    // Finds the elements whose own text contains "Current Version"; the version is
                    // taken from the text of their sibling elements.
                    Elements element = document.getElementsContainingOwnText("Current Version");
                    for (Element ele : element) {
                        if (ele.siblingElements() != null) {
                            Elements sibElemets = ele.siblingElements();
                            for (Element sibElemet : sibElemets) {
                                // Each sibling overwrites the value, so the last sibling of the
                                // last matching element wins.
                                newVersion = sibElemet.text();
                            }
                        }
                    }
                }
                System.out.println("newVersion : " + newVersion);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return newVersion;
        }

        @Override
        protected void onPostExecute(String newVersion) {
            super.onPostExecute(newVersion);

            try {
                // The installed version to compare against, read from the package manager for this
                // package.
                String currentVersion = contextViewReference.get().getPackageManager().getPackageInfo(contextViewReference.get().getPackageName(), 0).versionName;

                // A null or empty scrape skips the comparison and only logs both values.
                if (newVersion != null && !newVersion.isEmpty()) {
                    // A version part that is not a plain integer makes isNewer throw
                    // NumberFormatException, which the general catch below swallows, so no
                    // Snackbar is shown.
                    if (isNewer(newVersion, currentVersion)) {
                        Log.e("TAG", "New version available");

                        // The Snackbar stays until dismissed or acted on, anchored to the home
                        // layout held by the weak reference.
                        Snackbar snackbar = Snackbar
                                .make(layhomeViewReference.get(), "New version available", Snackbar.LENGTH_INDEFINITE)
                                .setAction("Update", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The market URI hands the request to an installed app
                                        // able to open store pages for this package.
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + contextViewReference.get().getPackageName()));
                                        // The store opens as a new task kept out of history, which
                                        // is required when starting an activity from a plain
                                        // context.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                                                Intent.FLAG_ACTIVITY_NEW_TASK);
                                        contextViewReference.get().startActivity(intent);
                                    }
                                });

                        snackbar.setActionTextColor(contextViewReference.get().getResources().getColor(R.color.white));
                        snackbar.show();
                    } else {
                        Log.e("TAG", "no update available");
                    }
                }
                Log.d("update", "Current version : " + currentVersion + " playstore version : " + newVersion);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // true when the store's version is above the installed one, compared number by number (1.10 is above 1.9)
        private static boolean isNewer(String storeVersion, String currentVersion) {
            String[] store = storeVersion.trim().split("\\."), current = currentVersion.trim().split("\\.");
            for (int i = 0; i < Math.max(store.length, current.length); i++) {
                // Missing trailing parts count as 0, so "1.2" equals "1.2.0" and gives false,
                // while "1.2.1" against "1.2" gives true at the third part.
                int storePart = i < store.length ? Integer.parseInt(store[i]) : 0;
                int currentPart = i < current.length ? Integer.parseInt(current[i]) : 0;
                if (storePart != currentPart) return storePart > currentPart;
            }
            // Every part is equal, so the store version is not newer.
            return false;
        }
    }
}
