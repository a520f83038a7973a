/*
 * Shows a list of event records in a RecyclerView, with a progress row for null entries, and calls
 * a load-more listener when scrolling nears the end. A Filter narrows what is shown by matching
 * text against event fields. Rows are bound from mFilteredList, while eventLists stays the full
 * list. Users whose stored type is "AD" get extra controls. A delete button sends a request and
 * removes the row once the success dialog is acknowledged. An order-number field writes each edit
 * straight into the bound event, and its submit button checks for another event with the same
 * number before sending. On a clash, a dialog shows the other event so its number can be changed
 * first.
 */
package com.veldenex.islamicishtehar.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.veldenex.islamicishtehar.R;
import com.veldenex.islamicishtehar.activity.DisplayEventDetailActivity;
import com.veldenex.islamicishtehar.fragment.HomeFragment;
import com.veldenex.islamicishtehar.listener.OnLoadMoreListener;
import com.veldenex.islamicishtehar.retrofit.model.CommonResponse;
import com.veldenex.islamicishtehar.retrofit.model.EventList;
import com.veldenex.islamicishtehar.retrofit.model.LoginUserData;
import com.veldenex.islamicishtehar.retrofit.network.ApiClient;
import com.veldenex.islamicishtehar.retrofit.network.ApiInterface;
import com.veldenex.islamicishtehar.sharedprefrence.SharedPrefManager;
import com.veldenex.islamicishtehar.sweetalert.SweetAlertDialog;
import com.veldenex.islamicishtehar.webutils.WebClientService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EventsAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * View type codes returned by getItemViewType, where a null list entry stands for the loading
     * row and anything else is a normal event row.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    private Context context;
    /**
     * Full list, kept by reference to the caller's list, so filtering always searches every event
     * and not just the current results.
     */
    private List<EventList> eventLists;
    /**
     * Displayed list, which starts as the same object as eventLists and is replaced in
     * publishResults. Both lists share the same EventList objects, so an edit to an event shows in
     * either list.
     */
    private List<EventList> mFilteredList;


    /**
     * Read once in the constructor and not refreshed here, so the "AD" checks in binding, the
     * holders and the requests all use this snapshot.
     */
    private LoginUserData userData;

    /**
     * Set once a load-more request fires and cleared only by setLoaded, which keeps scrolling from
     * firing repeated requests for the same page.
     */
    private boolean isLoading;
    /**
     * How many rows before the end the load-more trigger fires.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * True when mFilteredList is a separate list from eventLists. removeAt relies on this to
     * decide whether a deleted event must also be removed from the displayed list.
     */
    private boolean filteredListUsed = false;

    private Fragment fragment;

    private int lastPosition = -1;

    /**
     * Installs the scroll listener on the given RecyclerView, so the adapter drives load-more by
     * itself once built. The list is kept as is, without a copy.
     */
    public EventsAdapter2(RecyclerView recyclerView, Context context, List<EventList> list, Fragment fragment) {
        this.context = context;
        this.eventLists = list;
        this.mFilteredList = list;
        this.fragment = fragment;

        this.userData = SharedPrefManager.getInstance(context).getUserDetails();

        // The cast requires the RecyclerView to already have a LinearLayoutManager, because any
        // other manager type throws ClassCastException here.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                // Example: with 20 items, last visible position 15 gives 20 <= 15 + 5 and
                // triggers, while position 14 gives 20 <= 19 and does not.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                    // Set even when no listener is attached, so nothing more fires until setLoaded
                    // is called after new data arrives.
                    isLoading = true;
                }

            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        if (eventLists.get(position) == null)
            return VIEW_TYPE_LOADING;
        else
            return VIEW_TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only the two known view types produce a holder, and any other value returns null.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_events2, parent, false);
            viewHolder = new EventsViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_loading, parent, false);
            viewHolder = new LoadingViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {


        // Any exception while binding is printed, and the row keeps whatever it had been given up
        // to that point.
        try {
            if (holder instanceof EventsViewHolder) {

                EventList events = mFilteredList.get(position);

                EventsViewHolder eventsViewHolder = (EventsViewHolder) holder;

                eventsViewHolder.tv_title.setText(events.getEventTitle());
                eventsViewHolder.tv_tag.setText(events.getJamatName());

                // Both dates pass through parseSqliteDate and fill the two placeholders of the
                // lblFromToDate string.
                eventsViewHolder.tv_eventTime.setText(context.getResources().getString(R.string.lblFromToDate, WebClientService.parseSqliteDate(events.getEventFromdate()), WebClientService.parseSqliteDate(events.getEventTodate())));

                // Visibility is set in both branches because holders are recycled, so a row
                // without a message must not keep the previous event's text.
                if (!WebClientService.isNull(events.getEventMessage())) {
                    eventsViewHolder.tv_message.setVisibility(View.VISIBLE);
                    eventsViewHolder.tv_message.setText(events.getEventMessage());
                } else
                    eventsViewHolder.tv_message.setVisibility(View.GONE);

                if (!WebClientService.isNull(events.getEventImageName())) {
                    eventsViewHolder.iv_event.setVisibility(View.VISIBLE);

                    // A gray placeholder shows while loading and the fallback image shows on
                    // error. thumbnail(0.5f) displays a half-size preview first.
                    RequestOptions requestOptions = new RequestOptions();
                    requestOptions.placeholder(R.color.gray)
                            .error(R.mipmap.ic_noimage_green)
                            .encodeQuality(40);

                    Glide.with(context).load(events.getEventImageName())
                            .thumbnail(0.5f)
                            .apply(requestOptions)
                            .into(eventsViewHolder.iv_event);
                } else {
                    // With no image name, the same fallback image as Glide's error case is shown
                    // directly, with no request made.
                    eventsViewHolder.iv_event.setVisibility(View.VISIBLE);
                    eventsViewHolder.iv_event.setImageResource(R.mipmap.ic_noimage_green);
                }

                // Extra fields are filled only for "AD" users. For everyone else, the holder
                // constructor has already hidden the block that holds them.
                if ("AD".equals(userData.getUserType())) {
                    eventsViewHolder.tv_approvedBy.setText(events.getUserName());
                    eventsViewHolder.tv_timestamp.setVisibility(View.VISIBLE);
                    eventsViewHolder.tv_timestamp.setText(WebClientService.parseSqliteDate(events.getCreatedOn()));

                    // The listener's position must be updated before setText, because setText
                    // fires onTextChanged, which writes into mFilteredList at the stored position.
                    // In the other order, the new text would be written into the event this holder
                    // showed before.
                    eventsViewHolder.orderbyListener.updatePosition(eventsViewHolder.getAdapterPosition());
                    // A missing order number shows as "0", and through the listener that "0" is
                    // also stored in the event's orderBy.
                    eventsViewHolder.et_orderby.setText(WebClientService.isNull(events.getOrderBy())?"0" : events.getOrderBy());
                }

            } else if (holder instanceof LoadingViewHolder) {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
                loadingViewHolder.progressBar.setIndeterminate(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the flag so the scroll listener can request the next page. The load-more handler
     * should call this once its data is in place.
     */
    public void setLoaded() {
        isLoading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public int getItemCount() {
        // A null displayed list counts as zero rows.
        return mFilteredList == null ? 0 : mFilteredList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence filterString) {
                // The text is lowercased once, and every field is lowercased before comparing, so
                // matching ignores case.
                String charString = filterString.toString().toLowerCase();
                // Defaults to the current displayed list. It stays in place only if the loop
                // throws, because otherwise one of the branches replaces it.
                List<EventList> resultList = mFilteredList;
                // Empty text returns the eventLists object itself, so publishResults sets
                // filteredListUsed to false.
                if (charString.isEmpty()) {
                    resultList = eventLists;
                } else {
                    try {

                        List<EventList> filteredList = new ArrayList<>();

                        for (EventList events : eventLists) {
                            // The title must start with the text, while the message, aalim name,
                            // jamat name and both raw date strings need only contain it. Example:
                            // "fri" matches the title "Friday talk" but not "Good Friday", which
                            // still matches if its message contains "fri". Null entries are
                            // skipped. A null message or aalim name counts as empty, and the other
                            // fields are read with no null check; an exception there is caught
                            // below, leaving the earlier list as the result.
                            if (events != null && (events.getEventTitle().toLowerCase().startsWith(charString) ||
                                    Objects.toString(events.getEventMessage(), "").toLowerCase().contains(charString) ||
                                    Objects.toString(events.getEventAalimName(), "").toLowerCase().contains(charString) ||
                                    events.getJamatName().toLowerCase().contains(charString) ||
                                    events.getEventFromdate().toLowerCase().contains(charString) ||
                                    events.getEventTodate().toLowerCase().contains(charString))) {
                                filteredList.add(events);
                            }
                        }
                        resultList = filteredList;

                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = resultList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results) {
                // performFiltering always stores a List<EventList> in values, which is what this
                // unchecked cast relies on.
                mFilteredList = (List<EventList>) results.values;
                // Compares references, not contents, so a filtered copy holding every event still
                // counts as filtered.
                filteredListUsed = mFilteredList != eventLists;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Views are looked up once per holder. Each click handler reads getAdapterPosition when it
     * fires, so it acts on the row the holder currently shows and not the one it was created for.
     */
    public class EventsViewHolder extends RecyclerView.ViewHolder {

        TextView tv_timestamp, tv_title, tv_tag, tv_message;
        TextView tv_eventTime;
        ImageView iv_event;
        TextView tv_approvedBy;
        Button bt_delete;
        EditText et_orderby;
        ImageButton ib_submitOrder;
        LinearLayout linlayAdmin;
        EditTextListener orderbyListener;

        public EventsViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_timestamp = itemView.findViewById(R.id.tv_timestamp);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_tag = itemView.findViewById(R.id.tv_tag);
            tv_message = itemView.findViewById(R.id.tv_message);
            tv_eventTime = itemView.findViewById(R.id.tv_eventTime);
            iv_event = itemView.findViewById(R.id.iv_event);
            tv_approvedBy = itemView.findViewById(R.id.tv_approvedBy);
            bt_delete = itemView.findViewById(R.id.bt_delete);
            et_orderby = itemView.findViewById(R.id.et_orderby);
            ib_submitOrder = itemView.findViewById(R.id.ib_submitOrder);
            linlayAdmin = itemView.findViewById(R.id.linlayAdmin);

            tv_message.setEllipsize(TextUtils.TruncateAt.END);

            // The admin block's visibility is fixed when the holder is created, using the userData
            // snapshot.
            if ("AD".equals(userData.getUserType()))
                linlayAdmin.setVisibility(View.VISIBLE);
            else
                linlayAdmin.setVisibility(View.GONE);

            // One listener per holder, attached once for the holder's life. onBindViewHolder
            // points it at the current row through updatePosition.
            orderbyListener = new EditTextListener(et_orderby);
            et_orderby.addTextChangedListener(orderbyListener);


            // Copies the tapped event's fields into extras for the detail screen. Both event dates
            // are formatted with parseSqliteDate first, while createdOn is sent raw.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, DisplayEventDetailActivity.class);
                    intent.putExtra("title", mFilteredList.get(getAdapterPosition()).getEventTitle());
                    intent.putExtra("aalimName", mFilteredList.get(getAdapterPosition()).getEventAalimName());
                    intent.putExtra("jamat", mFilteredList.get(getAdapterPosition()).getJamatName());
                    intent.putExtra("state", mFilteredList.get(getAdapterPosition()).getStateName());
                    intent.putExtra("city", mFilteredList.get(getAdapterPosition()).getCityName());
                    intent.putExtra("fromDate", WebClientService.parseSqliteDate(mFilteredList.get(getAdapterPosition()).getEventFromdate()));
                    intent.putExtra("toDate", WebClientService.parseSqliteDate(mFilteredList.get(getAdapterPosition()).getEventTodate()));
                    intent.putExtra("startTime", mFilteredList.get(getAdapterPosition()).getEventStarttime());
                    intent.putExtra("endTime", mFilteredList.get(getAdapterPosition()).getEventEndtime());
                    intent.putExtra("message", mFilteredList.get(getAdapterPosition()).getEventMessage());
                    intent.putExtra("createdOn", mFilteredList.get(getAdapterPosition()).getCreatedOn());
                    intent.putExtra("imageUrl", mFilteredList.get(getAdapterPosition()).getEventImageName());

                    context.startActivity(intent);

                }
            });

            // A delete only starts after the warning dialog is confirmed. Cancelling just closes
            // the dialog.
            bt_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                            .showCancelButton(true)
                            .setTitleText("Are you sure to delete this event?")
                            .setConfirmText("Yes")
                            .setCancelText("No")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();

                                    // Passes "D" as the status flag, and takes the event id and
                                    // adapter position at the moment the dialog is confirmed.
                                    onClickDeleteRecord("D", mFilteredList.get(getAdapterPosition()).getEventId(), getAdapterPosition());
                                }
                            })
                            .show();
                }
            });

            ib_submitOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The order value was already written into the event by EditTextListener, so
                    // this checks what the user typed. Only a value that isNull reports as empty
                    // is rejected.
                    if (!WebClientService.isNull(mFilteredList.get(getAdapterPosition()).getOrderBy())) {
                        if (WebClientService.isInternetOn(context)) {
                            EventList eventList = null;
                            int position = 0;
                            boolean isSameOrderNo = false;
                            // Look for another event that already uses the same non-zero order number
                            for (int index = 0; index < eventLists.size(); index++) {
                                // Events whose order is "0" are skipped, so any number of events
                                // may share zero. The match is exact string equality, so "5" and
                                // "05" do not clash.
                                EventList event = eventLists.get(index);

                                if (event == null || "0".equals(event.getOrderBy()))
                                    continue;

                                // The event's own entry is excluded by comparing ids. The index
                                // recorded is the clashing event's position in eventLists, which
                                // onSameOrderBy later uses to update it.
                                if (mFilteredList.get(getAdapterPosition()).getOrderBy().equals(event.getOrderBy()) && !event.getEventId().equals(mFilteredList.get(getAdapterPosition()).getEventId())) {
                                    isSameOrderNo = true;
                                    eventList = event;
                                    position = index;
                                    break;
                                }

                            }

                            // With no clash, indexOf maps the displayed row back to its index in
                            // the full list, because onSubmitOrderOfList reads from eventLists.
                            // Passing true reloads events after a successful update.
                            if (!isSameOrderNo) {
                                onSubmitOrderOfList(eventLists.indexOf(mFilteredList.get(getAdapterPosition())), true);
                            } else
                                onSameOrderBy(eventList, position);
                        } else {
                            // Offline: nothing is sent and the typed value stays in the event
                            // object.
                            new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("Internet Connection")
                                    .setContentText("Please check your internet connection")
                                    .show();
                        }
                    } else {
                        // Shown when the order field is empty, so nothing is sent.
                        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Srno should be greater than 0")
                                .setConfirmText("OK")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                    }
                                }).show();
                    }
                }
            });

        }

    }

    /**
     * Holder for the null placeholder row, which only shows a spinner.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Sends approveNotApprove with eventId, eventFlag set to status, and userId, all as a string
     * map. The progress dialog opens before the call and is closed in both callbacks and in the
     * catch, so it closes on every outcome. A response that is not successful closes it without
     * any message.
     */
    private void onClickDeleteRecord(String status, String eventId, int position) {
        ApiInterface apiInterface = ApiClient.getInstance(context).getClient().create(ApiInterface.class);

        try {
            WebClientService.showProgressDialog(context, "Please wait..");

            Map<String, String> parameterMap = new HashMap<>();
            parameterMap.put("eventId", eventId);
            parameterMap.put("eventFlag", status);
            parameterMap.put("userId", userData.getUserId());

            Call<CommonResponse> listCall = apiInterface.approveNotApprove(parameterMap);

            listCall.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                    // Dismissed first so the result dialogs are not shown underneath the progress
                    // dialog.
                    WebClientService.dismissProgressDialog();

                    if (response.isSuccessful()) {
                        if (!response.body().getError()) {
                            // Only a status message of "S" leads to removal. An error-free
                            // response with any other status shows nothing.
                            if ("S".equals(response.body().getStatusMsg())) {
                                new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText(context.getString(R.string.titleDelete))
                                        .setContentText(context.getString(R.string.contentSuccessfullyDeleted))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                sweetAlertDialog.dismiss();

                                                // The row leaves the list only after the user
                                                // acknowledges the success dialog.
                                                removeAt(position);

                                            }
                                        }).show();
                            }
                        } else {
                            new SweetAlertDialog(context, SweetAlertDialog.INFO_TYPE)
                                    .setTitleText(context.getString(R.string.titleDelete))
                                    .setContentText(context.getString(R.string.contentSomeError))
                                    .show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<CommonResponse> call, Throwable t) {
                    WebClientService.dismissProgressDialog();

                    new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(context.getString(R.string.titleError))
                            .setContentText(context.getString(R.string.contentSomeError))
                            .show();
                }
            });
        } catch (Exception e) {
            WebClientService.dismissProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Takes the event at position in mFilteredList, finds the entry with the same id in eventLists
     * and removes it there. Example: a filtered list of 3 separate from a full list of 10, where
     * displayed row 1 has the id found at full index 6, removes eventLists[6] and
     * mFilteredList[1], then reports row 1 removed. Exceptions are printed, not thrown.
     */
    private void removeAt(int position) {
        try {
            for (int index = 0; index < eventLists.size(); index++) {
                EventList eventList = mFilteredList.get(position);

                if (eventList.getEventId().equals(eventLists.get(index).getEventId())) {
                    // When both fields point to the same list, this one removal also shrinks
                    // mFilteredList, which is why the second removal runs only for a separate
                    // filtered list.
                    eventLists.remove(index);

                    if (filteredListUsed) {
                        mFilteredList.remove(position);
                    }
                    break;
                }
            }

            // Rows from position onward are rebound, so their holders pick up new positions for
            // the order listener.
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, mFilteredList.size());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes every change in the order field into the orderBy of the event at the stored position
     * in mFilteredList. That position comes only from updatePosition during binding.
     */
    private class EditTextListener implements TextWatcher {

        private EditText editText;
        private int position;

        public EditTextListener(EditText editText) {
            this.editText = editText;
        }

        public void updatePosition(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            switch (editText.getId()) {
                case R.id.et_orderby:
                    // Runs on every keystroke and on setText during binding. Typing "12" stores
                    // "1" and then "12".
                    EventList events = mFilteredList.get(position);
                    events.setOrderBy(charSequence.toString());
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    /**
     * position indexes eventLists, not the displayed list. Sends that event's id and order string
     * with the user id to submitOrderOfEvents. On an "S" success, a true reloadEvents calls
     * getEvents on the fragment, which must then be a HomeFragment or the cast throws. The clash
     * dialog passes false, so only a submit from a list row reloads.
     */
    private void onSubmitOrderOfList(int position, boolean reloadEvents) {
        ApiInterface apiInterface = ApiClient.getInstance(context).getClient().create(ApiInterface.class);

        try {
            WebClientService.showProgressDialog(context, "Please wait..");

            Map<String, String> eventRequest = new HashMap<>();
            eventRequest.put("eventId", eventLists.get(position).getEventId());
            eventRequest.put("orderNo", eventLists.get(position).getOrderBy());
            eventRequest.put("userId", userData.getUserId());

            Call<CommonResponse> commonResponseCall = apiInterface.submitOrderOfEvents(eventRequest);

            commonResponseCall.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                    WebClientService.dismissProgressDialog();

                    if (response.isSuccessful()) {
                        if (!response.body().getError()) {
                            // As with delete, only "S" counts as success. An error-free response
                            // with any other status shows nothing.
                            if ("S".equals(response.body().getStatusMsg())) {
                                new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText(context.getString(R.string.titleSrNo))
                                        .setContentText(context.getString(R.string.contentSuccessfullyUpdated))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                sweetAlertDialog.dismiss();

                                                // Checked only after the user dismisses the success
                                                // dialog. When it is true, an offline device gets a
                                                // message instead of a reload.
                                                if (reloadEvents) {
                                                    if (WebClientService.isInternetOn(context)) {
                                                        ((HomeFragment) fragment).getEvents();
                                                    } else {
                                                        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                                                                .setTitleText("Internet Connection")
                                                                .setContentText("Please check your internet connection")
                                                                .show();
                                                    }
                                                }
                                            }
                                        }).show();
                            }
                        } else {
                            new SweetAlertDialog(context, SweetAlertDialog.INFO_TYPE)
                                    .setTitleText(context.getString(R.string.titleSrNo))
                                    .setContentText(context.getString(R.string.contentSomeError))
                                    .show();
                        }
                    }
                }

                @Override
                public void onFailure(Call<CommonResponse> call, Throwable t) {
                    WebClientService.dismissProgressDialog();

                    new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(context.getString(R.string.titleError))
                            .setContentText(context.getString(R.string.contentSomeError))
                            .show();
                }
            });
        } catch (Exception e) {
            WebClientService.dismissProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Opens a non-cancelable dialog showing the event that already holds the same order number,
     * with its own order field and submit button. It closes only through iv_close or a submit. A
     * submit stores the new value into that event in eventLists and sends it without reloading the
     * list. Inflation and view errors are printed.
     */
    private void onSameOrderBy(EventList eventList, int position) {
        try {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // The null parent is passed because the AlertDialog provides the container.
            View view = layoutInflater.inflate(R.layout.dialog_single_events, null);
            final AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setView(view)
                    .setCancelable(false)
                    .create();

            TextView tv_timestamp, tv_title, tv_tag, tv_message, tv_eventTime, tv_approvedBy;
            ImageView iv_event;
            Button bt_delete;
            final EditText et_orderby;
            ImageButton ib_submitOrder;
            ImageView iv_close;
            LinearLayout linlayAdmin;


            tv_timestamp = view.findViewById(R.id.tv_timestamp);
            tv_title = view.findViewById(R.id.tv_title);
            tv_tag = view.findViewById(R.id.tv_tag);
            tv_message = view.findViewById(R.id.tv_message);
            tv_eventTime = view.findViewById(R.id.tv_eventTime);
            iv_event = view.findViewById(R.id.iv_event);
            tv_approvedBy = view.findViewById(R.id.tv_approvedBy);
            bt_delete = view.findViewById(R.id.bt_delete);
            et_orderby = view.findViewById(R.id.et_orderby);
            ib_submitOrder = view.findViewById(R.id.ib_submitOrder);
            iv_close = view.findViewById(R.id.iv_close);
            linlayAdmin = view.findViewById(R.id.linlayAdmin);

            // Delete is not offered for the event shown here.
            bt_delete.setVisibility(View.GONE);

            tv_title.setText(eventList.getEventTitle());
            tv_tag.setText(eventList.getJamatName());
            tv_message.setText(eventList.getEventMessage());

            tv_message.setText(eventList.getEventMessage());
            // The date text is built here directly, without the lblFromToDate resource used in the
            // list rows.
            tv_eventTime.setText("From: " + WebClientService.parseSqliteDate(eventList.getEventFromdate()) + " To: " + WebClientService.parseSqliteDate(eventList.getEventTodate()));

            // The image view ends up hidden whether or not the event has an image name.
            if (!WebClientService.isNull(eventList.getEventImageName())) {
                iv_event.setVisibility(View.GONE);
            } else {
                iv_event.setVisibility(View.GONE);
            }

            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();

                }
            });

            // The order field is prefilled only for "AD" users, and a missing value shows as "0".
            if ("AD".equals(userData.getUserType())) {
                tv_approvedBy.setText(eventList.getUserName());

                et_orderby.setText(WebClientService.isNull(eventList.getOrderBy()) ? "0" : eventList.getOrderBy());
            }

            ib_submitOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only an empty value, as isNull reports it, is rejected with the error
                    // dialog.
                    if (!WebClientService.isNull(et_orderby.getText().toString())) {
                        if (WebClientService.isInternetOn(context)) {
                            // The dialog closes before the new value is stored and sent.
                            alertDialog.dismiss();

                            // The typed value is stored into the shared event object first,
                            // because onSubmitOrderOfList reads orderBy back from eventLists at
                            // this same index.
                            eventLists.get(position).setOrderBy(et_orderby.getText().toString());
                            onSubmitOrderOfList(position, false);
                        } else {
                            new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("Internet Connection")
                                    .setContentText("Please check your internet connection")
                                    .show();
                        }
                    } else {
                        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Srno should be greater than 0")
                                .setConfirmText("OK")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                    }
                                }).show();
                    }
                }
            });

            // Shown only after all views are filled and both buttons are wired.
            alertDialog.show();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
