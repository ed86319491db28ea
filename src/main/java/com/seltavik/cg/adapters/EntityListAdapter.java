/*
 * Shows Review records as rows with a rating, entity name, description, time, lock icon and an
 * image from the local cache. Clicks are forwarded to the supplied listener with the bound
 * position. The shared preferences read once in the constructor decide the lock icon on every
 * bind.
 */
package com.seltavik.cg.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.activity.NavigationDrawerActivity;
import com.seltavik.cg.capetown.R;
import com.seltavik.cg.database.AppState;
import com.seltavik.cg.model.Review;

import java.util.ArrayList;

public class EntityListAdapter extends RecyclerView.Adapter<EntityListAdapter.EntityViewHolder> {

    private ClickableAdapter.OnItemClickListener clickListener;
    private final ArrayList<Review> entities;
    private LayoutInflater inflater;
    private Context c;
    /**
     * Read on each bind for the is_premium_all flag.
     */
    private SharedPreferences prefs;

    /**
     * Constructor
     *
     * @param c             Context
     * @param entities      List of items
     * @param clickListener ClickList
     */
    public EntityListAdapter(Context c, ArrayList<Review> entities, ClickableAdapter.OnItemClickListener clickListener) {
        this.entities = entities;
        this.c = c;
        this.inflater = LayoutInflater.from(c);
        this.clickListener = clickListener;
        prefs = c.getSharedPreferences("myPref", Context.MODE_PRIVATE);
    }

    @Override
    public EntityViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        return new EntityViewHolder(inflater.inflate(R.layout.user_entity_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(EntityViewHolder viewHolder, final int position) {

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                clickListener.onItemClick(v, position);
            }
        });
        // The rating is stored as text, so a value that is not a number makes Float.parseFloat
        // throw NumberFormatException during binding.
        viewHolder.rateBar.setRating(Float.parseFloat(entities.get(position).getRating()));
        viewHolder.nameView.setText(entities.get(position).getEntityName());
        viewHolder.descView.setText(entities.get(position).getDescription());
        viewHolder.timeView.setText(entities.get(position).getTime());

	    // The icon is hidden when the review reports isLocked() or the is_premium_all preference
	    // is true, and shown otherwise. Both branches set visibility, so a recycled row never
	    // keeps its old state.
	    if (entities.get(position).isLocked() || prefs.getBoolean("is_premium_all", false)) {
	    	viewHolder.lockIcon.setVisibility(View.GONE);
	    } else {
		    viewHolder.lockIcon.setVisibility(View.VISIBLE);
	    }

		String image = entities.get(position).getImageFileName();

	   	// The path is the cache root, then the image folder from the string resource, then the
	   	// file name. The hosting context must be a NavigationDrawerActivity for the cast that
	   	// follows.
	   	String loc =  AppState.cachePath + c.getResources().getString(R.string.imageSaveLocationPart ) + image; // Loading from local cache
		((NavigationDrawerActivity) c).loadImage(c, viewHolder.entityImage, image, loc, false);
    }

    @Override
    public int getItemCount() {

        // Counts the same list object passed to the constructor, so changes made to it elsewhere
        // show here once the adapter is notified.
        return entities.size();
    }

    public class EntityViewHolder extends RecyclerView.ViewHolder {

        TextView nameView, descView, timeView;
        RatingBar rateBar;
	    ImageView lockIcon;
        ImageView entityImage;

        public EntityViewHolder(View itemView) {

            super(itemView);
            nameView = itemView.findViewById(R.id.entity_name);
            descView = itemView.findViewById(R.id.entity_desc);
            timeView = itemView.findViewById(R.id.time);
            rateBar = itemView.findViewById(R.id.rateBar);
	        lockIcon = itemView.findViewById(R.id.lockItem);
            entityImage = itemView.findViewById(R.id.entity_image);
        }
    }
}
