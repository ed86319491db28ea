/*
 * Shows a list of Citation records as cards in a RecyclerView and opens a link in a Custom Tab
 * when a card is tapped. onCreateViewHolder and onBindViewHolder only forward to
 * createEventViewHolder and bindEventView. Those methods inflate the card layout and fill it from
 * the events list by position. Card backgrounds alternate between two colors by row parity.
 */
package com.seltavik.cg.adapters;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.capetown.R;
import com.seltavik.cg.model.Citation;

import java.util.List;

public class EventListAdapter extends RecyclerView.Adapter {

    private List<Citation> events;
    private String heading;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {
        // The cast holds because onCreateViewHolder only ever returns EventViewHolder instances.
        bindEventView((EventViewHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
        return createEventViewHolder(parent,viewType);
    }

    /**
     * Caches the card's child views once per inflated layout, so binding a recycled card needs no
     * further findViewById lookups.
     */
    public class EventViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView dateView;
        private TextView detailView;
        private CardView cardView;

        EventViewHolder(View itemView) {
            super(itemView);
            titleView= itemView.findViewById(R.id.event_title);
            dateView= itemView.findViewById(R.id.event_date);
            detailView= itemView.findViewById(R.id.event_detailtext);
            cardView=itemView.findViewById(R.id.card_view);
        }
    }

    public EventListAdapter(List<Citation> events,String heading) {
        this.events = events;
        this.heading = heading;
    }
    @Override
    public int getItemCount() {
        // The list is kept by reference, so its current size decides the row count, and it must
        // not be null.
        return events.size();
    }

    public void bindEventView(EventViewHolder holder, final int position){
        final Citation e=events.get(position);
        holder.titleView.setText(e.getTitle());
        holder.dateView.setText(e.getDate());
        holder.detailView.setText(e.getSummary());
        // A tap opens the Citation's author value parsed as a URI. The position captured at bind
        // time is used to read the list again when the click happens.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Use a CustomTabsIntent.Builder to configure CustomTabsIntent.
                CustomTabsIntent.Builder builder =
                        new CustomTabsIntent.Builder();
                // Both toolbars are tinted with the title_bg color, resolved through the clicked
                // view's context.
                builder.setToolbarColor(ContextCompat.getColor(v.getContext(), R.color.title_bg));
                builder.setSecondaryToolbarColor(ContextCompat.getColor(v.getContext(), R.color.title_bg));
                builder.setShowTitle(true);
                // Build custom tabs intent
                CustomTabsIntent customTabsIntent = builder.build();
                // Launch the custom tabs intent
                customTabsIntent.launchUrl(v.getContext(), Uri.parse(events.get(position).getAuthor()));
            }
        });
        // Odd rows get event_listcolor2 and even rows event_listcolor1; for example, position 3
        // gives 3 % 2 == 1 and color 2. Both branches set a color, so a recycled card never keeps
        // the previous row's background.
        if(position%2==1){
            holder.cardView.setBackgroundResource(R.color.event_listcolor2);
        }else{
            holder.cardView.setBackgroundResource(R.color.event_listcolor1);
        }

    }

    public EventViewHolder createEventViewHolder(ViewGroup parent, int viewType){
        // Passing the parent with attachToRoot false gives the card the parent's layout params and
        // leaves attaching it to RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_cardlayout,parent,false);
        EventViewHolder holder = new EventViewHolder(v);
        return holder;
    }
}
