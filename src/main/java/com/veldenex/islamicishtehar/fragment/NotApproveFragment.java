/*
 * Shows a pull-to-refresh list of events that the server returns for the status "C" and the date
 * and state filters. A fetch starts on view creation, on a swipe, and when an activity returns
 * RESULT_OK for request code 2, but only after a connectivity check. getEventsForApproval shows a
 * progress dialog and enqueues an asynchronous call. Its callback stops both progress indicators
 * and then, if the fragment is still attached, passes the list to handleResponse or shows an empty
 * list. initializeViews must run before any fetch, because the callbacks use refreshLayout and the
 * recycler.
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
import com.veldenex.islamicishtehar.adapter.EventsNotApproveAdapter;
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

public class NotApproveFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    
    private RecyclerView recy_eventsListUnApproved;
    private EventsNotApproveAdapter notApprovalAdapter;
    /**
     * The list the adapter shows; handleResponse swaps this reference for the server's list
     * instead of copying items into it.
     */
    private List<EventList> eventLists;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Sent as filter parameters on every fetch; they start empty and nothing in this class assigns
     * them.
     */
    private String strFilterFromDate = "";
    private String strFilterToDate = "";
    private String strFilterStateId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_not_approve, container, false);

        initializeViews(view);
        // When offline the view is still returned, but no adapter is attached until a later fetch
        // succeeds.
        if (WebClientService.isInternetOn(getContext())) {
            getEventsForApproval();
        } else {
            new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE).
                    setTitleText("Internet Connection").
                    setContentText("Please check your internet connection").show();
        }
        
        return view;
        
    }
    
    private void initializeViews(View view) {
        recy_eventsListUnApproved = view.findViewById(R.id.recy_eventsListUnApproved);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recy_eventsListUnApproved.setLayoutManager(new LinearLayoutManager(getContext()));
        eventLists = new ArrayList<>();
        // Swipes call this fragment's onRefresh, which repeats the connectivity check before
        // fetching.
        refreshLayout.setOnRefreshListener(this);
    }

    private void getEventsForApproval() {
        ApiInterface api_interface = ApiClient.getInstance(getContext()).
                getClient().create(ApiInterface.class);

        try {

            // Every path after this (both callbacks and the catch) dismisses the dialog.
            WebClientService.showProgressDialog(getContext(), "Please wait..");
            Map<String, String> map = new HashMap<>();
            map.put("fromDate", strFilterFromDate);
            map.put("toDate", strFilterToDate);
            map.put("stateId", strFilterStateId);
            // The status filter is fixed and does not come from any field.
            map.put("eventStatus", "C");

            api_interface.getUnapprovedEvents(map).enqueue(new Callback<Event>() {
                @Override
                public void onResponse(Call<Event> call, Response<Event> response) {
                    WebClientService.dismissProgressDialog();
                    // The indicators are stopped before the isAdded check so they never stay on.
                    // After detach, getContext returns null and getString throws, so the rest is
                    // skipped.
                    refreshLayout.setRefreshing(false);
                    if (!isAdded()) return;
                    if (response.isSuccessful()) {
                        // The list changes only when error is false and statusMsg is "S"; any
                        // other statusMsg, or an unsuccessful HTTP response, changes nothing
                        // beyond stopping the indicators.
                        if (!response.body().getError()) {
                            if ("S".equals(response.body().getStatusMsg())) {
                                handleResponse(response.body().getEventList());
                            }
                        } else {
                            // If the server flags an error, the list is emptied and a new adapter
                            // is attached over it, so old rows disappear before the info dialog.
                            eventLists.clear();
                            notApprovalAdapter = new EventsNotApproveAdapter(getContext(), eventLists, NotApproveFragment.this);
                            recy_eventsListUnApproved.setAdapter(notApprovalAdapter);
                            new SweetAlertDialog(getContext(), SweetAlertDialog.INFO_TYPE).setTitleText(getString(R.string.titleUnApproved))
                                    .setContentText(getString(R.string.titleNoItemFound)).show();
                        }
                    }
                }
                
                @Override
                public void onFailure(Call<Event> call, Throwable t) {
                    WebClientService.dismissProgressDialog();
                    refreshLayout.setRefreshing(false);
                    if (!isAdded()) return;
                    new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleError))
                            .setContentText(getString(R.string.contentSomeError)).show();
                }
            });
            
        } catch (Exception e) {
            // Catches exceptions raised while building or enqueuing the request; failures during
            // the call itself go to onFailure.
            WebClientService.dismissProgressDialog();
            refreshLayout.setRefreshing(false);
            e.printStackTrace();
        }
    }

    private void handleResponse(List<EventList> eventLists) {
        // The old list is emptied first, so an adapter still holding it sees no rows once the
        // reference moves to the new list.
        this.eventLists.clear();
        this.eventLists = eventLists;
        // A non-empty result gets a new adapter. An empty result only notifies the existing
        // adapter, which now shows the cleared old list. With no adapter yet, nothing is attached.
        if (this.eventLists.size() > 0) {
            notApprovalAdapter = new EventsNotApproveAdapter(getContext(), this.eventLists, NotApproveFragment.this);
            recy_eventsListUnApproved.setAdapter(notApprovalAdapter);
        } else if (notApprovalAdapter != null) {
            notApprovalAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Only request code 2 reloads; other codes and non-OK results are ignored.
            if (requestCode == 2) {
                if (WebClientService.isInternetOn(getContext())) {
                    getEventsForApproval();
                } else {
                    new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleInternet))
                            .setContentText(getString(R.string.contentInternet)).show();
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        if (WebClientService.isInternetOn(getContext())) {
            getEventsForApproval();
        } else {
            // The swipe already started the spinner, and no callback will run to stop it, so it is
            // stopped here.
            refreshLayout.setRefreshing(false);
            new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE).setTitleText(getString(R.string.titleInternet))
                    .setContentText(getString(R.string.contentInternet)).show();
        }
    }
}
