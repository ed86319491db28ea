/*
 * Binds a list of Category entries to RecyclerView cards and also serves as a SectionIndexer for
 * fast scrolling by initial letter. The constructor adjusts the card height from a stored screen
 * width and builds the letter-to-position index from the list it is given. Each bound card gets
 * the shared height, a title-cased name and an image loaded through the hosting
 * NavigationDrawerActivity. When flags are enabled, tapping the flag shows the other name briefly.
 * The layout mode picks between two card layouts and decides whether the category background
 * colour is applied.
 */
package com.seltavik.cg.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.activity.NavigationDrawerActivity;
import com.seltavik.cg.capetown.R;
import com.seltavik.cg.database.AppHelper;
import com.seltavik.cg.database.AppState;
import com.seltavik.cg.model.Category;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

/**
 * Adapter class for list of entity categories, indexed by the first letter
 * of each name.
 */
public class CardListAdapter extends RecyclerView.Adapter<CardListAdapter.CardViewHolder> implements SectionIndexer {

    private ClickableAdapter.OnItemClickListener clickListener;
	/**
	 * Values compared with layoutMode: styleTwo selects the city card layout, while styleOne and
	 * styleThree use the category layout with the per-category background colour.
	 */
	private final int styleOne = 1, styleTwo = 2, styleThree = 3;
    private final ArrayList<Category> entities;
    private LayoutInflater inflater;
    private Context context;
    private int cardHeight;
	private boolean showFlag;
	/**
	 * Upper-cased initial letters in order of first appearance; a section number is an index into
	 * this array.
	 */
	private String[]sectionTitles;
	/**
	 * Maps each initial letter to the list position of the first name that starts with it; filled
	 * by buildSectionIndex.
	 */
	private LinkedHashMap<String, Integer> sectionIndex;

	private int layoutMode;

    public CardListAdapter(Context c, ArrayList<Category> entities, ClickableAdapter.OnItemClickListener clickListener, int cardHeight, Boolean showFlag, int layoutMode) {
        this.entities = entities;
        this.context = c;
        this.inflater = LayoutInflater.from(c);
        this.clickListener = clickListener;
	    SharedPreferences prefs = c.getSharedPreferences("myPref", Context.MODE_PRIVATE);
	    int screenWidth = prefs.getInt("screenWidth", 0);
		// screenWidth reads 0 when the preference was never stored, so the adjustment only runs
		// once a width of at least 600 has been saved. Then a tall card shrinks and a short one
		// grows: 300 becomes 195 and 150 becomes 200, while heights from 180 to 290 stay as they
		// are.
		if(screenWidth >= 600) {
			if (cardHeight > 290) {
				cardHeight = cardHeight-105;
			} else if (cardHeight < 180) {
				cardHeight = cardHeight + 50;
			}
		}
	    buildSectionIndex(this.entities);
	    this.showFlag = showFlag;
	    this.layoutMode = layoutMode;
	    if (layoutMode == styleTwo) {
		    this.cardHeight = cardHeight * 1;
	    } else {
		    this.cardHeight = cardHeight * 1;
	    }
	    System.out.println("Card height : "+cardHeight+" - "+this.cardHeight);
    }

	/**
	 * Walks the list once. For names ["apple", "Avocado", "berry"] the map becomes A to 0 and B to
	 * 2, and the titles become [A, B], because containsKey keeps only the first position for each
	 * letter. Entries with a null name are skipped and get no section.
	 */
	void buildSectionIndex(ArrayList<Category> entityList) {

		sectionIndex = new LinkedHashMap<>();

		for (int i = 0; i < entityList.size(); i++) {
			if (entityList.get(i).getName() != null) {
				// Upper-casing with Locale.US makes "a" and "A" share one section whatever the
				// device language.
				String fieldByName = entityList.get(i).getName().substring(0, 1).toUpperCase(Locale.US);

				if (!sectionIndex.containsKey(fieldByName)) {
					sectionIndex.put(fieldByName, i);
				}
			}
		}

		Set<String> sectionLetters = sectionIndex.keySet();

		// keep first-appearance order of the letters
		ArrayList<String> sectionList = new ArrayList<>(sectionLetters);

		Log.d("sectionList", sectionList.toString());

		// set SectionTitles
		sectionTitles = new String[sectionList.size()];

		sectionList.toArray(sectionTitles);

	}

	@Override
	public CardListAdapter.CardViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

	    // styleTwo inflates the city card; every other mode, including unknown values, uses the
	    // category card.
	    if (layoutMode != styleTwo) {
		    return new CardViewHolder(inflater.inflate(R.layout.entity_card_item_home_cat, viewGroup, false));
	    } else {
		    return new CardViewHolder(inflater.inflate(R.layout.entity_card_item_home_city, viewGroup, false));
	    }
    }

    @Override
    public void onBindViewHolder(final CardViewHolder viewHolder, final int position) {

        // The listener reports the adapter position captured when the card was bound.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                clickListener.onItemClick(v, position);
            }
        });
	    if (layoutMode == styleOne || layoutMode == styleThree) {
		    viewHolder.mainLayout.setBackgroundColor(entities.get(position).getBackgroundColor());
	    }

        // The height is written into the card's existing layout params, so every bound card gets
        // the adjusted cardHeight.
        ViewGroup.LayoutParams layoutParams = viewHolder.cardLayout.getLayoutParams();
        layoutParams.height = cardHeight;

        // This guard keeps positions past the end of the list away from the name and image
        // lookups.
        if (position < entities.size()) {
	        viewHolder.nameView.setText(AppHelper.toTitleCase(entities.get(position).getName()));

            if (showFlag) {
	            viewHolder.countryFlag.setVisibility(View.VISIBLE);
                try {
	                loadImage(viewHolder.countryFlag, entities.get(position).getCountryFlag());
                } catch (Exception e) {
                    e.printStackTrace();
                }
	            viewHolder.countryFlag.setOnClickListener(new View.OnClickListener() {

		            @Override
		            public void onClick(View v) {

                        viewHolder.otherNameView.setVisibility(View.VISIBLE);
			            viewHolder.otherNameView.setText(entities.get(position).getOtherName());

			            // The Handler is created inside the click callback, so it posts to the
			            // thread handling the click; the other name is hidden again 1500 ms after
			            // each tap.
			            Handler handler = new Handler();
			            handler.postDelayed(new Runnable() {
				            @Override
				            public void run() {

					            viewHolder.otherNameView.setVisibility(View.GONE);

				            }
			            }, 1500);

		            }
	            });
            } else {
	            // Without flags, both the flag and the other-name text are hidden, so a recycled
	            // card that showed them earlier does not keep them visible.
	            viewHolder.countryFlag.setVisibility(View.GONE);
                viewHolder.otherNameView.setVisibility(View.GONE);
            }
	        // Image failures are caught and printed so the card still shows its name.
	        try {
		        loadImage(viewHolder.entityImage, entities.get(position).getImage());
	        } catch (Exception e) {
		        e.printStackTrace();
	        }
        }
    }

	/**
	 * Requires the adapter's context to be a NavigationDrawerActivity, or the cast throws
	 * ClassCastException. The file path is the shared cache root, then "category/", then the image
	 * name.
	 */
	private void loadImage(ImageView imageView, String imageName) {
		String imagePath = AppState.cachePath + "category/" + imageName;
		((NavigationDrawerActivity) context).loadImage(context, imageView, imageName, imagePath, false);
		imageView.setEnabled(true);
	}

	@Override
    public int getItemCount() {
        if (entities != null) return entities.size();
        return 0;
    }

	@Override
	public Object[] getSections() {
		return sectionTitles;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {

		// Section numbers at or above the number of letters map to position 0.
		if (sectionIndex < this.sectionIndex.size()) {
			return this.sectionIndex.get(sectionTitles[sectionIndex]);
		}

		return 0;
	}

	/**
	 * Clamps past-the-end positions to the last item, and returns 0 for an empty list before that
	 * clamped value is used. The first letter is compared ignoring case because the titles were
	 * stored upper-cased; if no title matches, the result is 0.
	 */
	@Override
	public int getSectionForPosition(int position) {
		if (position >= entities.size())
			position = entities.size()-1;

		if (entities.size() <= 0)
			return 0;

		String firstLetter = entities
				.get(position)
				.getName().substring(0, 1);

		for (int i = 0; i < sectionTitles.length; i++) {
			if (sectionTitles[i].equalsIgnoreCase(firstLetter))
				return i;
		}
		return 0;
	}

	public class CardViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView, otherNameView;
        public ImageView entityImage, countryFlag;
	    public LinearLayout mainLayout;
	    public RelativeLayout cardLayout;

        public CardViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.entity_name);
            otherNameView = itemView.findViewById(R.id.other_name);
	        mainLayout = itemView.findViewById(R.id.llMainItem);
	        cardLayout = itemView.findViewById(R.id.cardLayout);
	        // Measures the card with both measure specs 0, which means unspecified size.
	        cardLayout.measure(0, 0);
            entityImage =  itemView.findViewById(R.id.entity_image);
            countryFlag = itemView.findViewById(R.id.countryFlag);
        }

    }
}
