package com.seltavik.cg.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.capetown.R;
import com.seltavik.cg.model.CrossPromotion;
import com.seltavik.cg.database.AppHelper;
import com.seltavik.cg.database.AppState;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid cards for cross-promoted apps. Tapping a card opens its store listing.
 */
public class AppCardAdapter extends RecyclerView.Adapter<AppCardAdapter.AppCardViewHolder>{
	
	private final ArrayList<CrossPromotion> apps;

	private LayoutInflater inflater;
	private int baseSize;
	private Context context;

	// Constructor
	public AppCardAdapter(ArrayList<CrossPromotion> teams, Context context, int itemHeight) {
		this.apps = teams;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.baseSize = itemHeight;
	}

	// Create new views (invoked by the layout manager)
	@Override
	public AppCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		
		return createCardHolder(parent, viewType);
	}

	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(AppCardViewHolder holder, int position) {
		
		bindCard(holder, position);
	}

	// Return the size of your dataset (invoked by the layout manager)
	@Override
	public int getItemCount() {
		// A null list is shown as empty instead of failing.
		if (apps != null)
			return apps.size();
		return 0;
	}

	// Provide a reference to the views for each data item
	// Complex data items may need more than one view per item, and
	// you provide access to all the views for a data item in a view holder
	public class AppCardViewHolder extends RecyclerView.ViewHolder{
		
		// We need a reference to the widgets we populate
		public TextView nameView;
		public ImageView imageView;
		public View cardLayout;

		public AppCardViewHolder(View itemView) {
			super(itemView);
			this.nameView = (TextView) itemView.findViewById(R.id.crousalEntity_name);
			this.cardLayout = itemView.findViewById(R.id.crousalLayout);
			// measure(0, 0) passes an UNSPECIFIED spec of size 0 for both dimensions, so the card
			// reports its natural size before layout.
			this.cardLayout.measure(0, 0);
			this.imageView = (ImageView) itemView.findViewById(R.id.crousalEntity_image);
		}
	}
	
	public AppCardViewHolder createCardHolder(ViewGroup parent, int viewType){		
		View view = inflater.inflate(R.layout.crousal_all_apps_card_item,parent, false);		
		AppCardViewHolder holder = new AppCardViewHolder(view);
		return holder;
	}
	
	public void bindCard(AppCardViewHolder holder, final int position){
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Uses the position captured at bind time. The listener is replaced on every bind,
				// so a recycled holder points at its new row.
				intent.setData(Uri.parse("market://details?id=" + apps.get(position).getPackageName()));
				AppHelper.getInstance(context).logItemSelection("Cross Promotion-All Apps App Selected", apps.get(position).getAppName());
				context.startActivity(intent);
			}
		});

		if(position < apps.size()){

			try {
				// Retries once on any failure. A second failure propagates to the caller.
				loadImage(holder.imageView,position);
			} catch (Exception ex){
				ex.printStackTrace();
				loadImage(holder.imageView,position);
			}

			holder.nameView.setText(apps.get(position).getAppName());
		}
		ViewGroup.LayoutParams params = holder.cardLayout.getLayoutParams();
		// Card size comes from baseSize, e.g. 200 gives a height of 300 and a width of 190. The
		// params object is changed in place.
		params.height = (int) (baseSize * 1.5);
		params = holder.cardLayout.getLayoutParams();
		params.width = (int) (baseSize * 0.95);
	}

	private void loadImage(ImageView imageView, int position){
		// A cached file under "category/" with the same name takes precedence over the network
		// URL.
		final String imageName = getFileName(apps.get(position).getImageUrl());
		final File downloadImageFile = new File(AppState.cachePath + "category/" + imageName);
		if (downloadImageFile.exists()) {
			Picasso instance = Picasso.get();
			instance.load(downloadImageFile).placeholder(R.drawable.default_image_logo).error(R.drawable.default_image_logo).into(imageView);
		} else {
			Picasso instance = Picasso.get();
			instance.load(apps.get(position).getImageUrl()).placeholder(R.drawable.default_image_logo).error(R.drawable.default_image_logo).into(imageView);
		}
	}

	private String getFileName(String path) {
		// Returns the text after the last "/", or the whole string when there is no slash.
		return (path.substring(path.lastIndexOf("/") + 1));
	}
}
