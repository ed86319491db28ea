/*
 * Binds Category2 entries to grid cards and reports each tap, with its position, to the listener
 * passed in. Each card gets an image through the hosting NavigationDrawerActivity, a name, an
 * optional lock icon and an optional "New" label. The lock depends on premium flags read from
 * shared preferences, the item's free flag, hideLock and viewMode. A first-letter index built at
 * construction backs the SectionIndexer methods, so fast scrolling can jump to the first entry for
 * each letter.
 */
package com.seltavik.cg.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.activity.NavigationDrawerActivity;
import com.seltavik.cg.capetown.R;
import com.seltavik.cg.model.Category2;
import com.seltavik.cg.database.AppHelper;
import com.seltavik.cg.database.AppState;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

public class ClickableAdapter extends RecyclerView.Adapter<ClickableAdapter.EntityViewHolder> implements SectionIndexer {

	private final ArrayList<Category2> entities;
	private LayoutInflater inflater;
	private int itemHeight;
	private int gridSize;

	private OnItemClickListener listener;

	private Context context;
	private String viewMode;

	/**
	 * Maps each upper-cased first letter to the index of the first entry that starts with it;
	 * insertion order keeps the letters in list order.
	 */
	private LinkedHashMap<String, Integer> sectionIndex;
	private String[] sections;

	private SharedPreferences prefs;

	private boolean premiumAll;
	private boolean premiumPlace;
	private boolean premiumRecipe;
	
	private boolean showNewBadge;
	
	private boolean hideLock;

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	// Constructor
	public ClickableAdapter(ArrayList<Category2> entities, Context context, OnItemClickListener listener, int itemHeight, int gridSize, String viewMode, boolean showNewBadge, boolean hideLock) {
		this.entities = entities;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.listener = listener;
		this.itemHeight = itemHeight;
		this.gridSize = gridSize;
		this.viewMode = viewMode;
		buildSectionIndex(entities);

		// The premium flags are read only here, so a later change to them is not seen until a new
		// adapter is built.
		prefs = context.getSharedPreferences("myPref", context.MODE_PRIVATE);
		premiumAll = prefs.getBoolean("is_premium_all", false);
		premiumPlace = prefs.getBoolean("is_premium_place", false);
		premiumRecipe = prefs.getBoolean("is_premium_recipe", false);
		
		this.showNewBadge = showNewBadge;
		
		this.hideLock = hideLock;

	}

	// Provide a reference to the views for each data item
	// Complex data items may need more than one view per item, and
	// you provide access to all the views for a data item in a view holder
	public class EntityViewHolder extends RecyclerView.ViewHolder {
		// We need a reference to the widgets we populate
		public TextView nameView;
		public TextView countView;
		public CardView cardLayout;
		public ImageView lockIcon;
		public ImageView imageView;
		public ImageView imageLayer;

		public EntityViewHolder(View itemView) {
			super(itemView);
			this.nameView = (TextView) itemView.findViewById(R.id.entity_name);
			this.countView = (TextView) itemView.findViewById(R.id.entity_count);
			this.cardLayout = (CardView) itemView.findViewById(R.id.cardLayout);
			this.cardLayout.measure(0, 0);
			this.lockIcon = (ImageView) itemView.findViewById(R.id.lockItem);
			this.imageView = (ImageView) itemView.findViewById(R.id.entity_image);
			this.imageLayer = (ImageView) itemView.findViewById(R.id.entity_image_layer);
		}
	}

	/**
	 * For names "apple", "Avocado", "Banana" this gives A→0 and B→2, with sections ["A", "B"];
	 * letters keep the order in which they are first met and are not sorted.
	 */
	void buildSectionIndex(ArrayList<Category2> entities) {
		sectionIndex = new LinkedHashMap<String, Integer>();
		for (int i = 0; i < entities.size(); i++) {
			// Each name must be at least one character long for substring(0, 1).
			String ch = entities.get(i).getName().substring(0, 1);
			ch = ch.toUpperCase(Locale.US);

			if (!sectionIndex.containsKey(ch)) {
				sectionIndex.put(ch, i);
			}
		}

		Set<String> sectionLetters = sectionIndex.keySet();
		ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
		Log.d("sectionList", sectionList.toString());
		sections = new String[sectionList.size()];
		sectionList.toArray(sections);
	}

	@Override
	public EntityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createEntityHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(EntityViewHolder holder, final int position) {
		bindEntity(holder, position);
	}

	@Override
	public int getItemCount() {
		if (entities != null)
			return entities.size();
		return 0;
	}

	public EntityViewHolder createEntityHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.entity_card_item_new, parent, false);
		EntityViewHolder holder = new EntityViewHolder(view);
		return holder;
	}

	public void bindEntity(EntityViewHolder holder, final int position) {
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is fixed when the card is bound; rebinding after a change refreshes
				// it.
				listener.onItemClick(v, position);
			}
		});

		if (position < entities.size()) {

			// The context must be a NavigationDrawerActivity, since both branches cast it to call
			// its loadImage.
			final String imageName = entities.get(position).getImageName();

			// For the "contribute" entry, the bundled contribution drawable is set on the view
			// right after the load call.
			if (imageName.equalsIgnoreCase("contribute")) {
				final String imagePath = AppState.cachePath + "/category/contribution.png";
				((NavigationDrawerActivity) context).loadImage(context, holder.imageView, imageName, imagePath, false);
				holder.imageView.setImageResource(R.drawable.contribution);
			} else {
				final String imagePath = AppState.cachePath + "category/" + imageName;
				((NavigationDrawerActivity) context).loadImage(context, holder.imageView, imageName, imagePath, false);
				System.out.println(imagePath);
				System.out.println(imageName);
			}

			// Only route_view names go through AppHelper.toTitleCaseLower; other modes show the
			// name as stored.
			if (viewMode.equalsIgnoreCase("route_view"))
				holder.nameView.setText(AppHelper.toTitleCaseLower(entities.get(position).getName()));
			else
				holder.nameView.setText(entities.get(position).getName());

			// The lock shows only when the user lacks premium-all, the item is not free and
			// hideLock is off. It then depends on the mode: map_view shows it only without
			// premium-place, food_view only without premium-recipe, and every other mode always
			// shows it. Every branch sets the visibility, so a recycled card never keeps an old
			// lock state.
			if (!premiumAll) {
				if (!entities.get(position).isFree() && !hideLock) {

					if ("map_view".equalsIgnoreCase(viewMode)) {

						if (!premiumPlace) {

							holder.lockIcon.setVisibility(View.VISIBLE);
						} else {
							holder.lockIcon.setVisibility(View.GONE);
						}
					} else if ("food_view".equalsIgnoreCase(viewMode)) {
						if (!premiumRecipe) {
							holder.lockIcon.setVisibility(View.VISIBLE);
						} else {
							holder.lockIcon.setVisibility(View.GONE);
						}
					} else {
						holder.lockIcon.setVisibility(View.VISIBLE);
					}
				} else {
					holder.lockIcon.setVisibility(View.GONE);
				}
			} else {
				holder.lockIcon.setVisibility(View.GONE);
			}
			// The label reads "New" only when the adapter was built with showNewBadge and the item
			// is still new; markViewed clears that flag.
			if (showNewBadge && entities.get(position).isNew()) {
				holder.countView.setText("New");
				holder.countView.setVisibility(View.VISIBLE);
			} else {
				holder.countView.setVisibility(View.GONE);
			}

		}
		// Card height is 1.25 times itemHeight, truncated by the int cast, so 200 gives 250 and
		// 201 gives 251.
		ViewGroup.LayoutParams params = holder.cardLayout.getLayoutParams();
		params.height = (int) (1.25 * itemHeight);

	}

	/**
	 * Clears the entry's new flag and rebinds just that card, which hides its label.
	 */
	public void markViewed(int position){
		entities.get(position).setNew(false);
		notifyItemChanged(position);
	}

	@Override
	public int getPositionForSection(int section) {
		int p = 0;
		// A section index at or past the section count falls back to position 0.
		if (section < sectionIndex.size()) {

			p = sectionIndex.get(sections[section]); 

		} else {
			p = 0;
		}
		return p;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Positions past the end are clamped to the last entry; an empty list and a letter with no
		// section both give 0.
		if (position >= entities.size())
			position = entities.size() - 1;
		if (entities.size() > 0) {
			String firstLetter = entities.get(position).getName().substring(0, 1);
			for (int i = 0; i < sections.length; i++) {
				// The comparison ignores case because the section keys were upper-cased when the
				// index was built.
				if (sections[i].equalsIgnoreCase(firstLetter)) {
					return i;
				}
			}
		}
		return 0;
	}
}
