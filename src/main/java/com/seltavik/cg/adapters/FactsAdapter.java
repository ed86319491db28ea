/*
 * Shows a list of Fact items in a RecyclerView, one row per fact, with a white background, a strip
 * in the fact's colour and the fact's text. The framework calls onCreateViewHolder and
 * onBindViewHolder, which only forward to createHolder and bindHolder, so those two do the real
 * work.
 */
package com.seltavik.cg.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.capetown.R;
import com.seltavik.cg.model.Fact;

import java.util.ArrayList;

public class FactsAdapter extends RecyclerView.Adapter<FactsAdapter.FactViewHolder> {
	/**
	 * Held as passed in; getItemCount and bindHolder read it directly, so an empty list shows no
	 * rows.
	 */
	private ArrayList<Fact> facts;

	public FactsAdapter(ArrayList<Fact> facts) {
		this.facts = facts;
	}

	public int getItemCount() {
		return facts.size();
	}

	public void onBindViewHolder(FactViewHolder holder, int position) {
		bindHolder(holder, position);
	}

	public void bindHolder(FactViewHolder holder, int position) {
		// The background is set again on every bind because a holder is reused for other
		// positions.
		holder.mainLayout.setBackgroundResource(R.color.white);
		holder.colorStrip.setBackgroundColor(facts.get(position).getColor());
		holder.factText.setText(facts.get(position).getText());
	}

	public FactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		return createHolder(viewGroup, i);
	}

	public FactViewHolder createHolder(ViewGroup viewGroup, int i) {
		View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.facts_row_layout, viewGroup, false);
		return new FactViewHolder(itemView);
	}

	public class FactViewHolder extends RecyclerView.ViewHolder {
		LinearLayout mainLayout;
		TextView factText;
		LinearLayout colorStrip;

		public FactViewHolder(View itemView) {
			super(itemView);
			// Child views are looked up once per holder, so binding does no searching.
			mainLayout = (LinearLayout) itemView.findViewById(R.id.mainLayout);
			factText = (TextView) itemView.findViewById(R.id.tv_facts);
			colorStrip = (LinearLayout) itemView.findViewById(R.id.color_strip);
		}
	}
}
