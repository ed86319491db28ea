package com.seltavik.cg.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.activity.NavigationDrawerActivity;
import com.seltavik.cg.capetown.R;
import com.seltavik.cg.database.AppState;
import com.seltavik.cg.model.Category2;

import java.util.ArrayList;

/**
 * The sub-categories (or cities) of a section as tiles, each with its image, name and how many of its
 * entities are new.
 */
public class EntityCardAdapter extends RecyclerView.Adapter<EntityCardAdapter.CardHolder> {

	private final ArrayList<Category2> items;
	private final Context context;
	private final ClickableAdapter.OnItemClickListener listener;
	private final int itemHeight;
	private final boolean showCounts;

	/** showCounts tells whether the tiles are the section's own sub-categories, whose new entities are counted. */
	public EntityCardAdapter(ArrayList<Category2> items, Context context, ClickableAdapter.OnItemClickListener listener,
			int itemHeight, boolean showCounts) {
		this.items = items;
		this.context = context;
		this.listener = listener;
		this.itemHeight = itemHeight;
		this.showCounts = showCounts;
	}

	/** After the user has seen a sub-category, takes the entities just seen off its count of new ones. */
	public void updateCount(int position, int seenCount) {
		items.get(position).setNewCount(items.get(position).getNewCount() - seenCount);
		notifyItemChanged(position);
	}

	@Override
	public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new CardHolder(LayoutInflater.from(context).inflate(R.layout.entity_card_item_new, parent, false));
	}

	@Override
	public void onBindViewHolder(CardHolder holder, final int position) {
		Category2 item = items.get(position);
		// The click reports the position this row was bound at. It changes only when the row is
		// bound again.
		holder.itemView.setOnClickListener(v -> listener.onItemClick(v, position));
		// Every tile gets the fixed height from the constructor, whatever the layout file gives.
		holder.itemView.getLayoutParams().height = itemHeight;
		holder.name.setText(item.getName());
		// Tile images are looked up by name in the category folder under cachePath.
		String imagePath = AppState.cachePath + "category/" + item.getImageName();
		((NavigationDrawerActivity) context).loadImage(context, holder.image, item.getImageName(), imagePath, false);
		// Counts show only for the section's own sub-categories, and only above zero. Both
		// branches set visibility because holders are reused.
		if (showCounts && item.getNewCount() > 0) {
			holder.count.setText(item.getNewCount() + " " + context.getString(R.string.new_label));
			holder.count.setVisibility(View.VISIBLE);
		} else {
			holder.count.setVisibility(View.GONE);
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	static class CardHolder extends RecyclerView.ViewHolder {

		final ImageView image;
		final TextView name;
		final TextView count;

		CardHolder(View view) {
			super(view);
			image = view.findViewById(R.id.entity_image);
			name = view.findViewById(R.id.entity_name);
			count = view.findViewById(R.id.entity_count);
		}
	}
}
