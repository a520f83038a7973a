/*
 * Lists events awaiting approval and reloads them on swipe-to-refresh or on an OK result for
 * request code 2. getEventsForApproval posts the date and state filters, which start empty and are
 * not changed in this class, plus eventStatus "N" to getUnapprovedEvents. It hands a successful
 * list to handleResponse, which rebuilds the RecyclerView's EventsApprovalAdapter, and the adapter
 * receives this fragment as well as the list. Each path through the request stops both the
 * progress dialog and the refresh spinner.
 */
package com.veldenex.islamicishtehar.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veldenex.islamicishtehar.R;
import com.veldenex.islamicishtehar.adapter.EventsApprovalAdapter;
import com.veldenex.islamicishtehar.retrofit.model.Event;
import com.veldenex.islamicishtehar.retrofit.model.EventList;
import com.veldenex.islamicishtehar.retrofit.network.ApiClient;
import com.veldenex.islamicishtehar.retrofit.network.ApiInterface;
import com.veldenex.islamicishtehar.sweetalert.SweetAlertDialog;
import com.veldenex.islamicishtehar.webutils.WebClientService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApproveFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{
    private RecyclerView recy_eventsListApproval;
    /**
     * Replaced as a whole by handleResponse rather than refilled in place.
     */
    private List<EventList> eventLists;
    private EventsApprovalAdapter approvalAdapter;
    private SwipeRefreshLayout refreshLayout;
    private String strFilterFromDate = "", strFilterToDate = "", strFilterStateId ="";

    /**
     * Kept public and empty so the framework can recreate the fragment.
     */
    public ApproveFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_approve, container, false);
        // Views and the list must exist before the fetch, because the callbacks use refreshLayout
        // and eventLists; since the fetch starts in onCreateView, it runs again each time the view
        // is recreated.
        initializeViews(view);

        if (WebClientService.isInternetOn(getContext())) {
            getEventsForApproval();
        } else {
            SweetAlertDialog alertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE);
            alertDialog.setTitleText("Internet Connection");
            alertDialog.setContentText("Please check your internet connection");
            alertDialog.show();
        }
        return view;
    }

    private void initializeViews(View view) {
        recy_eventsListApproval = view.findViewById(R.id.recy_eventsListApproval);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recy_eventsListApproval.setLayoutManager(new LinearLayoutManager(getContext()));
        eventLists = new ArrayList<>();

        refreshLayout.setOnRefreshListener(this);
    }

    private void getEventsForApproval() {
        ApiInterface apiInterface = ApiClient.getInstance(getContext()).getClient().create(ApiInterface.class);

        // This try covers only building and enqueuing the call; exceptions thrown inside the
        // callbacks are not caught here.
        try {

            WebClientService.showProgressDialog(getContext(), "Please wait..");

            Map<String, String> params = new HashMap<>();
            params.put("fromDate", strFilterFromDate);
            params.put("toDate", strFilterToDate);
            params.put("stateId", strFilterStateId);
            params.put("eventStatus", "N");
            Call<Event> callGetUnapprovedEvents = apiInterface.getUnapprovedEvents(params);
            callGetUnapprovedEvents.enqueue(new Callback<Event>() {
                @Override
                public void onResponse(Call<Event> call, Response<Event> response) {
                    WebClientService.dismissProgressDialog();
                    // The spinner and progress dialog are stopped before the isAdded check, so
                    // they never stay on screen after the fragment has left.
                    refreshLayout.setRefreshing(false);
                    if (!isAdded()) return;

                    // A non-2xx status shows no dialog; only the two indicators stop.
                    if (response.isSuccessful()) {
                        if (!response.body().getError()) {
                            // Only statusMsg "S" refreshes the list, and any other status with
                            // error false leaves the current rows unchanged.
                            if("S".equals(response.body().getStatusMsg())) {
                                handleResponse(response.body().getEventList());
                            }
                        } else {
                            // Clear the list data.
                            eventLists.clear();

                            // An error response is treated as no items: the list is emptied, a
                            // fresh adapter shows no rows, and an info dialog says nothing was
                            // found.
                            approvalAdapter = new EventsApprovalAdapter(getContext(), eventLists, ApproveFragment.this);
                            recy_eventsListApproval.setAdapter(approvalAdapter);
                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.INFO_TYPE);
                            sweetAlertDialog.setTitleText(getString(R.string.titleApproval));
                            sweetAlertDialog.setContentText(getString(R.string.titleNoItemFound));
                            sweetAlertDialog.show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<Event> call, Throwable t) {
                    WebClientService.dismissProgressDialog();
                    refreshLayout.setRefreshing(false);
                    if (!isAdded()) return;
                    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE);
                    sweetAlertDialog.setTitleText(getString(R.string.titleError));
                    sweetAlertDialog.setContentText(getString(R.string.contentSomeError));
                    sweetAlertDialog.show();
                }
            });
        } catch (Exception e) {
            // If building or enqueuing throws, both indicators are stopped here, since no callback
            // will run.
            WebClientService.dismissProgressDialog();
            refreshLayout.setRefreshing(false);
            e.printStackTrace();
        }
    }

    /**
     * For example, a response of three events builds a new adapter over those three rows, while an
     * empty response only notifies the existing adapter, or does nothing if no adapter has been
     * made yet.
     */
    private void handleResponse(List<EventList> eventLists) {
        // Clear the list data.
        this.eventLists.clear();
        this.eventLists = eventLists;
        if (this.eventLists.size() > 0) {
            approvalAdapter = new EventsApprovalAdapter(getContext(), this.eventLists, ApproveFragment.this);
            recy_eventsListApproval.setAdapter(approvalAdapter);
        } else if (approvalAdapter != null) {
            approvalAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Only request code 2 with RESULT_OK triggers a reload, using the same
                // connectivity check as onRefresh.
                case 2:
                    if (WebClientService.isInternetOn(getContext())) {
                        getEventsForApproval();
                    } else {
                        SweetAlertDialog alertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE);
                        alertDialog.setTitleText(getString(R.string.titleInternet));
                        alertDialog.setContentText(getString(R.string.contentInternet));
                        alertDialog.show();
                    }
                    break;
            }
        }
    }

    /**
     * When offline, the spinner started by the swipe gesture is stopped here, because no request
     * callback will run to stop it.
     */
    @Override
    public void onRefresh() {
        if (WebClientService.isInternetOn(getContext())) {
            getEventsForApproval();
        } else {
            refreshLayout.setRefreshing(false);
            SweetAlertDialog alertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE);
            alertDialog.setTitleText(getString(R.string.titleInternet));
            alertDialog.setContentText(getString(R.string.contentInternet));
            alertDialog.show();
        }
    }
}
