/*
 * Shows event records in a RecyclerView, filters them by a search query, and lets users whose type
 * is "AD" delete an event or change its order number on the server. Two lists back the adapter:
 * eventLists is the full list passed in, and mFilteredList is what is shown. They are the same
 * list object until a non-empty query builds a separate one, and filteredListUsed records which
 * case holds. Order-number edits flow from each row's EditText through a TextWatcher into the
 * shown item. The submit button then checks eventLists for a clashing number before calling the
 * server, and a clash opens a dialog to renumber the other event instead.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.veldenex.islamicishtehar.R;
import com.veldenex.islamicishtehar.activity.DisplayEventDetailActivity;
import com.veldenex.islamicishtehar.fragment.HomeFragment;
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

/**
 * Adapter over event rows that also implements Filterable, so a search view can call
 * getFilter().filter(query) to swap the shown list.
 */
public class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.EventsViewHolder> implements Filterable {

    /**
     * Used for resources, Glide loads, dialogs, starting the detail activity and building the
     * Retrofit client.
     */
    private Context context;
    /**
     * Full list held by reference, so removals made here also change the caller's list.
     */
    private List<EventList> eventLists;
    /**
     * Rows shown and indexed by every position-based lookup; it starts as the same object as
     * eventLists.
     */
    private List<EventList> mFilteredList;
    /**
     * Read once at construction; its user type decides whether the admin controls are shown and
     * filled.
     */
    private LoginUserData userData;
    /**
     * Only used after a successful order update with reload, where it is cast to HomeFragment to
     * refetch events.
     */
    private Fragment fragment;

    /**
     * Both list fields start pointing at the same list, so filteredListUsed starts false, which
     * matches its default.
     */
    public EventsAdapter(Context context, List<EventList> eventLists, Fragment fragment) {
        this.context = context;
        this.eventLists = eventLists;
        this.mFilteredList = eventLists;
        this.fragment = fragment;
        userData = SharedPrefManager.getInstance(context).getUserDetails();
    }

    /**
     * Inflates list_item_events2 without attaching it, as RecyclerView requires.
     */
    @NonNull
    @Override
    public EventsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_events2, parent, false);
        return new EventsViewHolder(view);
    }


    /**
     * Fills one row from mFilteredList; any exception while binding is caught and printed, leaving
     * the row partly filled rather than crashing.
     */
    @Override
    public void onBindViewHolder(@NonNull final EventsViewHolder holder, int position) {

        final EventList dataList = mFilteredList.get(position);
        try {

            holder.tv_title.setText(dataList.getEventTitle());
            holder.tv_tag.setText(dataList.getJamatName());
            // With no city, an empty string is passed as the first format argument so only the
            // state shows; otherwise the city is passed with a trailing ", ". For example, city
            // "Pune" and state "Goa" pass "Pune, " and "Goa" to lblCityStateName.
            if (WebClientService.isNull(dataList.getCityName())) {
                holder.tv_stateName.setText(context.getResources().getString(R.string.lblCityStateName, "", dataList.getStateName()));
            } else {
                holder.tv_stateName.setText(context.getResources().getString(R.string.lblCityStateName, dataList.getCityName() + ", ", dataList.getStateName()));
            }
            // Both dates go through parseSqliteDate before being placed into the lblFromToDate
            // format.
            holder.tv_eventTime.setText(context.getResources().getString(R.string.lblFromToDate, WebClientService.parseSqliteDate(dataList.getEventFromdate()), WebClientService.parseSqliteDate(dataList.getEventTodate())));

            // The message view is hidden when empty, so a recycled row does not keep an earlier
            // event's text.
            if (!WebClientService.isNull(dataList.getEventMessage())) {
                holder.tv_message.setVisibility(View.VISIBLE);
                holder.tv_message.setText(dataList.getEventMessage());
            } else {
                holder.tv_message.setVisibility(View.GONE);
            }

            // Glide shows a gray placeholder while loading, the no-image icon if loading fails,
            // and a half-size thumbnail first; encode quality 40 applies when Glide encodes the
            // image.
            if (!WebClientService.isNull(dataList.getEventImageName())) {
                holder.iv_event.setVisibility(View.VISIBLE);
                RequestOptions options = new RequestOptions();
                options.placeholder(R.color.gray);
                options.error(R.mipmap.ic_noimage_green);
                options.encodeQuality(40);
                Glide.with(context)
                        .load(dataList.getEventImageName())
                        .thumbnail(0.5f)
                        .apply(options)
                        .into(holder.iv_event);
            } else {
                // Setting the no-image icon explicitly is needed because a recycled holder may
                // still hold a previous row's picture.
                holder.iv_event.setVisibility(View.VISIBLE);
                holder.iv_event.setImageResource(R.mipmap.ic_noimage_green);
            }

            // Admin-only fields are filled only when the user type is "AD"; the admin layout
            // itself is shown or hidden once, in the holder constructor.
            if ("AD".equals(userData.getUserType())) {
                holder.tv_approvedBy.setText(dataList.getUserName());
                holder.tv_timestamp.setVisibility(View.VISIBLE);
                holder.tv_timestamp.setText(WebClientService.parseSqliteDateTime(dataList.getCreatedOn()));
                // The watcher's position is updated before setText, because setText fires
                // onTextChanged, which writes the text back into mFilteredList at that position;
                // updating it afterwards would write this row's value into the item the holder
                // showed before.
                holder.orderbyListener.updatePosition(holder.getAdapterPosition());
                // A null or empty order number is shown as "0", and through the watcher "0" is
                // also written back into the item.
                holder.et_orderby.setText(WebClientService.isNull(dataList.getOrderBy()) ? "0" : dataList.getOrderBy());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * A null shown list counts as zero rows.
     */
    @Override
    public int getItemCount() {
        return (mFilteredList == null ? 0 : mFilteredList.size());
    }

    /**
     * True when mFilteredList is a separate list built by the filter, false when it is eventLists
     * itself; removeAt relies on this to avoid removing an item twice from one list.
     */
    private boolean filteredListUsed = false;

    /**
     * A new Filter is returned on each call; performFiltering runs off the main thread and
     * publishResults on it.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // Defaults to the current shown list, so if the matching loop throws, the previous
                // results stay in place.
                List<EventList> resultList = mFilteredList;

                // An empty query restores eventLists itself rather than a copy, which makes
                // publishResults set filteredListUsed to false.
                if (charString.isEmpty()) {
                    resultList = eventLists;
                } else {
                    try {
                        // Fields are lowercased and compared with the query as given. The title
                        // must start with the query, while the message, aalim name, jamat name and
                        // both raw date strings only need to contain it; null message and aalim
                        // name become "". For example, query "eid" keeps a title "eid prayer" and
                        // a message "after eid namaz".
                        List<EventList> filteredListNew = new ArrayList<>();
                        for (EventList dataList : eventLists) {
                            //match on title, message, aalim name, jamat name or dates
                            if (dataList.getEventTitle().toLowerCase().startsWith(charString) || Objects.toString(dataList.getEventMessage(), "").toLowerCase().contains(charString)
                                    || Objects.toString(dataList.getEventAalimName(), "").toLowerCase().contains(charString) || dataList.getJamatName().toLowerCase().contains(charString)
                                    || dataList.getEventFromdate().toLowerCase().contains(charString) || dataList.getEventTodate().toLowerCase().contains(charString)) {
                                filteredListNew.add(dataList);
                            }
                        }
                        // The list is replaced only after the loop finishes, so a partial result
                        // from a thrown exception is never published.
                        resultList = filteredListNew;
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
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Swaps the shown list and rebinds every row; comparing references tells whether a
                // separate filtered list is now in use.
                mFilteredList = (List<EventList>) filterResults.values;
                filteredListUsed = mFilteredList != eventLists;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Holds one row's views and wires its listeners once. Every listener looks up the item through
     * getAdapterPosition() at click time, so it acts on whatever row the holder currently shows.
     */
    public class EventsViewHolder extends RecyclerView.ViewHolder {
        TextView tv_timestamp;
        TextView tv_title;
        TextView tv_tag;
        TextView tv_message;
        TextView tv_eventTime;
        ImageView iv_event;
        TextView tv_approvedBy;
        TextView tv_stateName;
        Button bt_delete;
        EditText et_orderby;
        ImageButton ib_submitOrder;
        LinearLayout linlayAdmin;
        /**
         * One watcher per holder, created once and re-pointed to a new position on each bind.
         */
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
            tv_stateName = itemView.findViewById(R.id.tv_stateName);
            bt_delete = itemView.findViewById(R.id.bt_delete);
            et_orderby = itemView.findViewById(R.id.et_orderby);
            ib_submitOrder = itemView.findViewById(R.id.ib_submitOrder);
            linlayAdmin = itemView.findViewById(R.id.linlayAdmin);

            // Long messages are cut with an ellipsis at the end.
            tv_message.setEllipsize(TextUtils.TruncateAt.END);

            // The admin controls (order field, submit and delete) are visible only for user type
            // "AD".
            if ("AD".equals(userData.getUserType())) {
                linlayAdmin.setVisibility(View.VISIBLE);
            } else {
                linlayAdmin.setVisibility(View.GONE);
            }

            // The watcher is attached once here, not in onBindViewHolder, so rebinding never
            // stacks several watchers on one field.
            orderbyListener = new EditTextListener(et_orderby);
            et_orderby.addTextChangedListener(orderbyListener);

            // Opening a row copies its fields into extras; both dates are sent already formatted
            // by parseSqliteDate, while createdOn is sent raw.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, DisplayEventDetailActivity.class);
                    intent.putExtra("title", mFilteredList.get(getAdapterPosition()).getEventTitle());
                    intent.putExtra("orgName", mFilteredList.get(getAdapterPosition()).getEventOrgName());
                    intent.putExtra("aalimName", mFilteredList.get(getAdapterPosition()).getEventAalimName());
                    intent.putExtra("sarparasti", mFilteredList.get(getAdapterPosition()).getEventZeresarparasti());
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

            // Deletion asks for confirmation first; on "Yes" it sends flag "D" with the row's
            // event id and shown position.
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
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                    onClickDeleteRecord("D", mFilteredList.get(getAdapterPosition()).getEventId(), getAdapterPosition());
                                }
                            }).show();
                }
            });
            // The order number checked here is the one the watcher last wrote into the shown item,
            // not a value read from the field now.
            ib_submitOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!WebClientService.isNull(mFilteredList.get(getAdapterPosition()).getOrderBy())) {
                        if (WebClientService.isInternetOn(context)) {

                            // Scans the full list for another event whose order number is not "0"
                            // and equals this row's number. Because the loop breaks before
                            // position++, position ends as that event's index in eventLists.
                            boolean isSameOrderNo = false;
                            int position = 0;
                            EventList event = null;

                            for (EventList list : eventLists) {
                                // Events numbered "0" are skipped, so any number of events may
                                // share "0".
                                if (!"0".equals(list.getOrderBy())) {
                                    if ((mFilteredList.get(getAdapterPosition()).getOrderBy().equals(list.getOrderBy())) && !list.getEventId().equals(mFilteredList.get(getAdapterPosition()).getEventId())) {
                                        event = list;
                                        isSameOrderNo = true;
                                        break;
                                    }
                                }
                                // Example: numbers ["3","0","5"] and the current row is index 0,
                                // edited to "5". Index 0 has the same id, index 1 is "0", and
                                // index 2 matches, so the loop breaks with position 2.
                                position++;
                            }
                            if (!isSameOrderNo) { //no same order no found so it continues for server call
                                // With no clash, the row is located in the full list via indexOf,
                                // since positions in mFilteredList differ from eventLists indexes
                                // while a filter is active, and it is submitted with a reload
                                // afterwards.
                                onSubmitOrderOfList(eventLists.indexOf(mFilteredList.get(getAdapterPosition())), true);
                            } else {//same order no found on client side
                                // On a clash, the other event is shown in a dialog so its number
                                // can be changed first.
                                onSameOrderBy(event, position);
                            }
                        } else {
                            new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("Internet Connection")
                                    .setContentText("Please check your internet connection")
                                    .show();
                        }
                    } else {
                        // Shown when the stored order number is null or empty.
                        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Srno should be greater than 0")
                                .setConfirmText("OK")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                    }
                                })
                                .show();
                    }
                }
            });

        }
    }

    /**
     * Copies every text change of a row's order field into mFilteredList at the position set by
     * the last bind; beforeTextChanged and afterTextChanged do nothing.
     */
    private class EditTextListener implements TextWatcher {
        private EditText editText;
        private int position;

        public EditTextListener(EditText editText) {
            this.editText = editText;
        }

        /**
         * Called from onBindViewHolder before the field's text is set.
         */
        public void updatePosition(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Writes only when the watched view is the et_orderby field; the stored value is the
            // raw text, so an empty field stores "".
            if (editText.getId() == R.id.et_orderby) {
                mFilteredList.get(position).setOrderBy(s.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    //Deletes the event on the server and removes it from the list
    private void onClickDeleteRecord(String eventFlag, String eventId, int position) {
        ApiInterface apiInterface = ApiClient.getInstance(context).getClient().create(ApiInterface.class);
        try {
            WebClientService.showProgressDialog(context, "Please wait..");
            Map<String, String> parameterMap = new HashMap<>();
            parameterMap.put("eventId", eventId);
            parameterMap.put("eventFlag", eventFlag);
            parameterMap.put("userId", userData.getUserId());
            parameterMap.put("orderBy", "0");
            Call<CommonResponse> call = apiInterface.approveNotApprove(parameterMap);
            call.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                    // The progress dialog is dismissed on every outcome. An unsuccessful HTTP
                    // status shows nothing further, and a status other than "S" without an error
                    // also shows nothing.
                    WebClientService.dismissProgressDialog();
                    if (response.isSuccessful()) {
                        if (!response.body().getError()) {
                            if ("S".equals(response.body().getStatusMsg())) {
                                new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText(context.getString(R.string.titleDelete))
                                        .setContentText(context.getString(R.string.contentSuccessfullyDeleted))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismiss();
                                                // position is the shown-list index captured at
                                                // confirmation time, so it must still point at the
                                                // same row when the success dialog is tapped.
                                                removeAt(position);
                                            }
                                        })
                                        .show();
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
            // Covers a failure before the call was enqueued, so the progress dialog does not stay
            // open.
            WebClientService.dismissProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Finds the shown item in the full list by event id and removes it there. When a filter is
     * active, the same item is also removed from the separate shown list; otherwise the two fields
     * are one list, and a second removal would delete a neighbouring event.
     */
    private void removeAt(int position) {
        try {

            for (int i = 0; i < eventLists.size(); i++) {
                if (mFilteredList.get(position).getEventId().equals(eventLists.get(i).getEventId())) {
                    eventLists.remove(i);
                    if (filteredListUsed) {
                        mFilteredList.remove(position);
                    }
                    break;
                }
            }
            // Example: a filter shows 3 of 10 events and row 1 is deleted. The event leaves both
            // lists, the shown list drops to 2 rows, and notifyItemRangeChanged(1, 2) rebinds the
            // rows after it so their watcher positions and adapter positions are updated.
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, mFilteredList.size());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * position is an index into eventLists, not the shown list. The request sends that event's id,
     * its current order number as orderNo, and the user id through submitOrderOfEvents.
     */
    private void onSubmitOrderOfList(int position, boolean reloadEvents) {
        ApiInterface apiInterface = ApiClient.getInstance(context).getClient().create(ApiInterface.class);
        try {
            WebClientService.showProgressDialog(context, "Please wait..");
            Map<String, String> parameterMap = new HashMap<String, String>();
            parameterMap.put("eventId", eventLists.get(position).getEventId());
            parameterMap.put("orderNo", eventLists.get(position).getOrderBy());
            parameterMap.put("userId", userData.getUserId());
            Call<CommonResponse> call = apiInterface.submitOrderOfEvents(parameterMap);
            call.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                    WebClientService.dismissProgressDialog();
                    if (response.isSuccessful()) {
                        if (!response.body().getError()) {
                            if ("S".equals(response.body().getStatusMsg())) {
                                new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                                        .setTitleText(context.getString(R.string.titleSrNo))
                                        .setContentText(context.getString(R.string.contentSuccessfullyUpdated))
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismiss();
                                                // With reloadEvents, the confirm tap clears
                                                // HomeFragment's list, resets lastEventId to "0" and
                                                // fetches again, which requires the fragment passed
                                                // in to be a HomeFragment. The clash dialog passes
                                                // false, so no reload happens on that path.
                                                if (reloadEvents) {
                                                    if (WebClientService.isInternetOn(context)) {
                                                        ((HomeFragment) fragment).eventList.clear();
                                                        ((HomeFragment) fragment).lastEventId = "0";
                                                        ((HomeFragment) fragment).getEvents();
                                                    } else {
                                                        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                                                                .setTitleText("Internet Connection")
                                                                .setContentText("Please check your internet connection")
                                                                .show();
                                                    }
                                                }
                                            }
                                        })
                                        .show();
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
            // Dismisses the progress dialog if building or enqueuing the call throws.
            WebClientService.dismissProgressDialog();
            e.printStackTrace();
        }
    }


    /**
     * Shows the clashing event in a non-cancelable dialog, so it closes only through the close
     * icon or a submit with a non-empty value. position is that event's index in eventLists as
     * found by the submit loop.
     */
    private void onSameOrderBy(EventList event, int position) {

        try {

            View view = LayoutInflater.from(context).inflate(R.layout.dialog_single_events, null);
            AlertDialog alertDialog = new AlertDialog.Builder(context).setView(view).setCancelable(false).create();

            TextView tv_timestamp = view.findViewById(R.id.tv_timestamp);
            TextView tv_title = view.findViewById(R.id.tv_title);
            TextView tv_tag = view.findViewById(R.id.tv_tag);
            TextView tv_message = view.findViewById(R.id.tv_message);
            TextView tv_eventTime = view.findViewById(R.id.tv_eventTime);
            ImageView iv_event = view.findViewById(R.id.iv_event);
            TextView tv_approvedBy = view.findViewById(R.id.tv_approvedBy);
            Button bt_delete = view.findViewById(R.id.bt_delete);
            EditText et_orderby = view.findViewById(R.id.et_orderby);
            ImageButton ib_submitOrder = view.findViewById(R.id.ib_submitOrder);
            ImageView iv_close = view.findViewById(R.id.iv_close);
            LinearLayout linlayAdmin = view.findViewById(R.id.linlayAdmin);

            // The delete button from the shared layout is hidden so the dialog only allows
            // renumbering.
            bt_delete.setVisibility(View.GONE);

            tv_title.setText(event.getEventTitle());
            tv_tag.setText(event.getJamatName());
            tv_message.setText(event.getEventMessage());
            tv_message.setText(event.getEventMessage());
            tv_eventTime.setText("From: " + WebClientService.parseSqliteDate(event.getEventFromdate()) + " To: " + WebClientService.parseSqliteDate(event.getEventTodate()));
            if (!WebClientService.isNull(event.getEventImageName())) {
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

            // The dialog's order field is prefilled only for user type "AD", with "0" for a null
            // or empty number.
            if ("AD".equals(userData.getUserType())) {
                tv_approvedBy.setText(event.getUserName());
                et_orderby.setText(WebClientService.isNull(event.getOrderBy()) ? "0" : event.getOrderBy());

            }

            ib_submitOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checks the dialog's own field. It has no watcher, so the value is copied
                    // into the full list only here, just before submitting.
                    if (!WebClientService.isNull(et_orderby.getText().toString())) {
                        if (WebClientService.isInternetOn(context)) {
                            alertDialog.dismiss();
                            // The new number is stored in eventLists before the call because
                            // onSubmitOrderOfList reads the order number from that list.
                            eventLists.get(position).setOrderBy(et_orderby.getText().toString());
                            onSubmitOrderOfList(position, false);
                        } else {
                            new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText("Internet Connection")
                                    .setContentText("Please check your internet connection")
                                    .show();
                        }
                    } else {
                        // Shown when the dialog's order field is left empty.
                        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Srno should be greater than 0")
                                .setConfirmText("OK")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                    }
                                })
                                .show();
                    }
                }
            });

            // Shown only after every listener is wired; a missing view or resource lands in the
            // catch blocks and no dialog appears.
            alertDialog.show();

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
