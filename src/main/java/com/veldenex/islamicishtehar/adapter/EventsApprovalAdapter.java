/*
 * Shows events as cards in a RecyclerView and opens a detail screen for the event the user taps.
 * The adapter keeps the context, the event list and the host fragment given to its constructor.
 * onCreateViewHolder inflates a card, onBindViewHolder fills it from the event at that position,
 * and getItemCount sets the row count. Each holder sets up its click listener once. On a tap it
 * copies the event's fields into Intent extras and starts ApproveDetailActivity through the host
 * fragment, so the result goes back to that fragment.
 */
package com.veldenex.islamicishtehar.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.veldenex.islamicishtehar.R;
import com.veldenex.islamicishtehar.activity.ApproveDetailActivity;
import com.veldenex.islamicishtehar.fragment.ApproveFragment;
import com.veldenex.islamicishtehar.retrofit.model.EventList;
import com.veldenex.islamicishtehar.webutils.WebClientService;

import java.util.List;

public class EventsApprovalAdapter extends RecyclerView.Adapter<EventsApprovalAdapter.EventsViewHolder> {
    private Context context;
    /**
     * Stored as given, not copied, so the caller's later changes to this list show once the
     * adapter is notified. A null list gives zero rows.
     */
    private List<EventList> eventLists;
    /**
     * Must be an ApproveFragment, because the click handler casts it to that type before starting
     * the detail screen.
     */
    private Fragment fragment;

    public EventsApprovalAdapter(Context context, List<EventList> eventLists, Fragment fragment) {
        this.context = context;
        this.eventLists = eventLists;
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public EventsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false lets the card use the parent's layout params without being attached to it;
        // RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_events_approval, parent, false);
        return new EventsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EventsViewHolder holder, int position) {
        EventList eventList = eventLists.get(position);
        // The created-on value is converted for display by parseSqliteDateTime; the event dates
        // below use parseSqliteDate instead.
        holder.tv_timestamp.setText(WebClientService.parseSqliteDateTime(eventList.getCreatedOn()));
        holder.tv_title.setText(eventList.getEventTitle());
        holder.tv_tag.setText(eventList.getJamatName());
        holder.tv_uploadedBy.setText(eventList.getUserName());
        // Fills the two placeholders of lblFromToDate with the start date and the end date, in
        // that order.
        holder.tv_eventTime.setText(context.getResources().getString(R.string.lblFromToDate, WebClientService.parseSqliteDate(eventList.getEventFromdate()), WebClientService.parseSqliteDate(eventList.getEventTodate())));
        // Both branches set visibility because cards are recycled. Without the VISIBLE branch, a
        // card hidden for an earlier event with no message would stay hidden.
        if (!WebClientService.isNull(eventList.getEventMessage())) {
            holder.tv_message.setVisibility(View.VISIBLE);
            holder.tv_message.setText(eventList.getEventMessage());
        } else {
            holder.tv_message.setVisibility(View.GONE);
        }
        if (!WebClientService.isNull(eventList.getEventImageName())) {
            holder.iv_event.setVisibility(View.VISIBLE);
            // thumbnail(0.5f) has Glide first show the image at half the target size, then swap in
            // the full load.
            Glide.with(context).load(eventList.getEventImageName()).thumbnail(0.5f).into(holder.iv_event);
        } else {
            holder.iv_event.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return eventLists == null ? 0 : eventLists.size();
    }

    /**
     * Non-static, so the click listener reads the adapter's context and current list at click time
     * rather than at bind time.
     */
    public class EventsViewHolder extends RecyclerView.ViewHolder {
        TextView tv_timestamp, tv_title, tv_tag, tv_message, tv_eventTime, tv_uploadedBy;
        ImageView iv_event;

        public EventsViewHolder(@NonNull View itemView) {
            super(itemView);

            tv_timestamp = itemView.findViewById(R.id.tv_timestamp);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_tag = itemView.findViewById(R.id.tv_tag);
            tv_message = itemView.findViewById(R.id.tv_message);
            tv_eventTime = itemView.findViewById(R.id.tv_eventTime);
            tv_uploadedBy = itemView.findViewById(R.id.tv_uploadedBy);
            iv_event = itemView.findViewById(R.id.iv_event);

            // The listener is set once per holder. It looks up the row with getAdapterPosition
            // when tapped, so it follows rebinds and moves.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity starts through the fragment with request code 2, so its result
                    // arrives in that fragment rather than in the hosting activity.
                    Intent intent = new Intent(context, ApproveDetailActivity.class);
                    // This adapter sends 1; EventsNotApproveAdapter sends 0 for the same key.
                    intent.putExtra("calledFromApprovedFragment", 1);
                    intent.putExtra("eventId", eventLists.get(getAdapterPosition()).getEventId());
                    intent.putExtra("userId", eventLists.get(getAdapterPosition()).getEventCreatedBy());
                    intent.putExtra("uploadedBy", eventLists.get(getAdapterPosition()).getUserName());
                    intent.putExtra("userMobileNo", eventLists.get(getAdapterPosition()).getUserMobile());
                    intent.putExtra("title", eventLists.get(getAdapterPosition()).getEventTitle());
                    intent.putExtra("orgName", eventLists.get(getAdapterPosition()).getEventOrgName());
                    intent.putExtra("jamat", eventLists.get(getAdapterPosition()).getJamatName());
                    intent.putExtra("aalimName", eventLists.get(getAdapterPosition()).getEventAalimName());
                    intent.putExtra("zereSarparasti", eventLists.get(getAdapterPosition()).getEventZeresarparasti());
                    intent.putExtra("message", eventLists.get(getAdapterPosition()).getEventMessage());
                    intent.putExtra("state", eventLists.get(getAdapterPosition()).getStateName());
                    intent.putExtra("city", eventLists.get(getAdapterPosition()).getCityName());
                    intent.putExtra("fromDate", eventLists.get(getAdapterPosition()).getEventFromdate());
                    intent.putExtra("toDate", eventLists.get(getAdapterPosition()).getEventTodate());
                    intent.putExtra("startTime", eventLists.get(getAdapterPosition()).getEventStarttime());
                    intent.putExtra("endTime", eventLists.get(getAdapterPosition()).getEventEndtime());
                    intent.putExtra("imageUrl", eventLists.get(getAdapterPosition()).getEventImageName());
                    intent.putExtra("orderBy", eventLists.get(getAdapterPosition()).getOrderBy());
                    ((ApproveFragment)fragment).startActivityForResult(intent, 2);
                }
            });
        }
    }
}
