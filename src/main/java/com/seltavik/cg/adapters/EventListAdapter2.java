/*
 * Shows EventItem entries as cards with a title and detail text. One card layout is inflated per
 * holder and filled on bind, and card backgrounds alternate between two colours by position.
 */
package com.seltavik.cg.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.capetown.R;
import com.seltavik.cg.model.EventItem;
import com.seltavik.cg.widgets.CircleButton;

import java.util.List;

public class EventListAdapter2 extends RecyclerView.Adapter<EventListAdapter2.EventViewHolder>{
	
	/**
	 * Held as given; getItemCount calls size on it, so it must not be null.
	 */
	private List<EventItem> events;

	public EventListAdapter2(List<EventItem> events) {
		this.events = events;

	}

	@Override
	public int getItemCount() {
		return events.size();
	}

	
	@Override
	public void onBindViewHolder(EventViewHolder holder, int position) {
		bindEvent(holder, position);
	}

	@Override
	public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

	    return createEventHolder(parent, viewType);
	}

	public EventViewHolder createEventHolder(ViewGroup parent, int viewType){		
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.historical_cardlayout,
	                parent, false);		
		EventViewHolder holder = new EventViewHolder(view);
		return holder;
	}
	
	public void bindEvent(EventViewHolder holder, int position){
		
		EventItem event= events.get(position);
		holder.titleView.setText(event.getTitle());
		holder.detailView.setText(event.getDetail());

		// Even positions get the first colour and odd ones the second, so rows 0, 1 and 2 read
		// colour1, colour2, colour1. Both branches set a colour, so a recycled card does not keep
		// its old one.
		if(position % 2 == 1) {
			holder.cardView.setBackgroundResource(R.color.event_listcolor2);

		}
		else{
			holder.cardView.setBackgroundResource(R.color.event_listcolor1);
		}
	}

	
	public class EventViewHolder extends RecyclerView.ViewHolder{
		
		private TextView titleView;
		private CardView cardView;
		private CircleButton dotButton;
		private TextView detailView;
		/**
		 * Finds each widget once, so binding does not search the view tree again.
		 */
		EventViewHolder(View itemView) {

	        super(itemView);
	        this.titleView = (TextView) itemView.findViewById(R.id.event_title);
	        this.cardView = (CardView) itemView.findViewById(R.id.card_view);
	        this.dotButton = (CircleButton)itemView.findViewById(R.id.circle_dot);
	        this.detailView = (TextView)itemView.findViewById(R.id.event_detailtext);
	    }

	}
}
