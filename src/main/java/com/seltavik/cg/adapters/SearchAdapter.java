/*
 * Binds Category2 search results into RecyclerView rows: name, section title, an optional lock and
 * an optional image. The image is loaded through the hosting NavigationDrawerActivity from the
 * cache's category folder. A tap reports the row position to the listener. The context must be a
 * NavigationDrawerActivity whenever a result has an image name.
 */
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
 * The results of a search: each entity's image, name and section, with a lock on those that are not free.
 */
public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ResultHolder> {

	private final Context context;
	private final ArrayList<Category2> results;
	private final ClickableAdapter.OnItemClickListener listener;

	public SearchAdapter(Context context, ArrayList<Category2> results, ClickableAdapter.OnItemClickListener listener) {
		this.context = context;
		this.results = results;
		this.listener = listener;
	}

	@Override
	public ResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ResultHolder(LayoutInflater.from(context).inflate(R.layout.search_result_item, parent, false));
	}

	@Override
	public void onBindViewHolder(ResultHolder holder, final int position) {
		Category2 result = results.get(position);
		// The position is captured at bind time. If the list changes without a rebind, the
		// listener receives the old position.
		holder.itemView.setOnClickListener(v -> listener.onItemClick(v, position));
		holder.name.setText(result.getName());
		holder.section.setText(result.getTitle());
		// The lock shows only for a result that has a table name and is not free. A result with no
		// table name never shows it.
		holder.lock.setVisibility(result.getTableName() == null || result.isFree() ? View.GONE : View.VISIBLE);
		// Visibility is set on every bind, so a recycled row never keeps showing the previous
		// result's image.
		holder.image.setVisibility(result.getImageName() == null ? View.GONE : View.VISIBLE);
		if (result.getImageName() != null)
			((NavigationDrawerActivity) context).loadImage(context, holder.image, result.getImageName(),
					AppState.cachePath + "category/" + result.getImageName(), false);
	}

	@Override
	public int getItemCount() {
		return results.size();
	}

	static class ResultHolder extends RecyclerView.ViewHolder {

		final ImageView image;
		final TextView name;
		final TextView section;
		final ImageView lock;

		ResultHolder(View view) {
			super(view);
			image = view.findViewById(R.id.result_image);
			name = view.findViewById(R.id.result_name);
			section = view.findViewById(R.id.result_section);
			lock = view.findViewById(R.id.result_lock);
		}
	}
}
