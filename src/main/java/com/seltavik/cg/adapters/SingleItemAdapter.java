/*
 * Binds Review records to rows showing the rating, user name, description and time, with no click
 * handling. The adapter keeps the list it is given and reports that list's current size as the
 * item count.
 */
package com.seltavik.cg.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.capetown.R;
import com.seltavik.cg.model.Review;

import java.util.ArrayList;

/**
 * Adapter to show reviews with user name, description, time and rating
 */
public class SingleItemAdapter extends RecyclerView.Adapter<SingleItemAdapter.SingleItemViewHolder> {

    Bitmap placeholder = null;
    private final ArrayList<Review> items;
    private LayoutInflater inflater;

    /**
     * Constructor
     *
     * @param c         Context
     * @param items     List of items
     */
    public SingleItemAdapter(Context c, ArrayList<Review> items) {

	    this.items = items;
        this.inflater = LayoutInflater.from(c);
    }

    @Override
    public SingleItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        return new SingleItemViewHolder(inflater.inflate(R.layout.user_single_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(SingleItemViewHolder viewHolder, int i) {

	    // The rating text goes through Float.parseFloat, so a value that is not a number throws
	    // NumberFormatException during binding.
	    viewHolder.rateBar.setRating(Float.parseFloat(items.get(i).getRating()));
        viewHolder.nameView.setText(items.get(i).getUserName());
        viewHolder.descView.setText(items.get(i).getDescription());
        viewHolder.timeView.setText(items.get(i).getTime());
    }

    @Override
    public int getItemCount() {

        return items.size();
    }

    /**
     * Holds the views looked up once per inflated row, so binding does not repeat the findViewById
     * calls.
     */
    public class SingleItemViewHolder extends RecyclerView.ViewHolder {

        TextView nameView, descView, timeView;
        RatingBar rateBar;
        ImageView entityImage;

        public SingleItemViewHolder(View itemView) {

            super(itemView);
            nameView = itemView.findViewById(R.id.entity_name);
            descView = itemView.findViewById(R.id.entity_desc);
            timeView = itemView.findViewById(R.id.userTime);
            rateBar = itemView.findViewById(R.id.rateBar);
            entityImage = itemView.findViewById(R.id.entity_image);
        }
    }
}
