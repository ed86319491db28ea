/*
 * Shows outlook cards in a RecyclerView from three parallel lists of titles, descriptions and
 * background colors, all read at the same position. The item count comes from titles alone, so
 * descriptions and colors must hold at least as many entries or binding throws an index error.
 * Creating and binding are forwarded to createCardViewHolder and bindCard.
 */
package com.seltavik.cg.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.capetown.R;

import java.util.ArrayList;

public class OutlookCardAdapter extends RecyclerView.Adapter{

    private ArrayList<String> titles;
    private ArrayList<String> descriptions;
    private ArrayList<Integer> colors;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position) {
        // The cast holds because onCreateViewHolder only returns OutlookCardViewHolder instances.
        bindCard((OutlookCardViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                          int viewType) {
        return createCardViewHolder(parent,viewType);
    }

    public class OutlookCardViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView descriptionView;
        /**
         * The root layout whose background carries the card's color.
         */
        private LinearLayout layout;

        public OutlookCardViewHolder(View itemView) {
            super(itemView);
            titleView= itemView.findViewById(R.id.title);
            descriptionView=itemView.findViewById(R.id.description);
            layout=itemView.findViewById(R.id.mainLayout);
        }
    }

    public  OutlookCardAdapter(ArrayList<String> titles,ArrayList<String> descriptions,ArrayList<Integer> colors) {
        this.titles = titles;
        this.descriptions = descriptions;
        this.colors=colors;
    }
    @Override
    public int getItemCount() {
        return titles.size();
    }

    public void bindCard(OutlookCardViewHolder holder, final int position){
        holder.titleView.setText(titles.get(position));
        holder.descriptionView.setText(descriptions.get(position));
        // The Integer is applied as a packed ARGB color value, not as a color resource id.
        holder.layout.setBackgroundColor(colors.get(position));
    }

    public OutlookCardViewHolder createCardViewHolder(ViewGroup parent, int viewType){
        // Inflated with the parent for its layout params but not attached; RecyclerView attaches
        // it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.outlook_layout,parent,false);
        return new OutlookCardViewHolder(v);
    }
}
