/*
 * Feeds category cards to a RecyclerView grid and provides fast-scroll letter sections for it. The
 * constructor loads the contribution label translation and the card list for the chosen language,
 * appends a contribution card, and fills the section index from the entities list.
 * onCreateViewHolder and onBindViewHolder delegate to createCardHolder and bindCard, and bindCard
 * reads cards and entities at the same position, so the two lists are indexed in step.
 * getSections, getPositionForSection and getSectionForPosition read the sectionIndex map and
 * sectionTitles array that buildSectionIndex fills.
 */
package com.seltavik.cg.adapters;

import android.content.Context;
import android.graphics.Typeface;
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
import com.seltavik.cg.database.AppHelper;
import com.seltavik.cg.database.AppState;
import com.seltavik.cg.database.GuideDataProvider;
import com.seltavik.cg.model.Category2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;

/**
 * The Class CategoryCardAdapter provides data to the RecyclerView
 */
public class CategoryCardAdapter extends RecyclerView.Adapter<CategoryCardAdapter.EntityViewHolder> implements SectionIndexer {

    // Reusable Variables
    private ClickableAdapter.OnItemClickListener clickListener;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Item source for getItemCount and the card labels; its last element is the contribution card
     * added by the constructor.
     */
    private final ArrayList<Category2> cards;
    /**
     * Entity list used for image file names and section letters, read at the same positions as
     * cards.
     */
    private final ArrayList<Category2> entities;
    private int itemHeight;
    private int columns;
    private String language;
    ArrayList<HashMap<String, String>> langEntries = new ArrayList<>();
    private ArrayList<String> translationKeys = new ArrayList<String>();
    private HashMap<String, String> translations = new HashMap<String, String>();

    /**
     * Maps each upper-case first letter to the first position where it appears, kept in list
     * order.
     */
    private LinkedHashMap<String, Integer> sectionIndex;
    private String[] sectionTitles;

    /**
     * Overrides RecyclerView Adapter methods
     */
    @Override
    public void onBindViewHolder(EntityViewHolder holder, int position) {
        bindCard(holder, position);
    }

    @Override
    public EntityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCardHolder(parent, viewType);
    }

    /**
     * Constructor
     */
    public CategoryCardAdapter(ArrayList<Category2> entities, String language, Context context,
                               ClickableAdapter.OnItemClickListener clickListener, int itemHeight, int columns) {
        translationKeys.add("msg_contribute_lang");
        GuideDataProvider guideDataProvider = new GuideDataProvider(true);
        translations = guideDataProvider.getTranslatedValues(translationKeys);
        langEntries = GuideDataProvider.getInstance().getTranslations(language);
        this.entities = entities;
        this.language = language;
        this.cards = GuideDataProvider.getInstance().getWordCategoryImages(language);
        // Appending here makes getItemCount one larger than the provider's list; bindCard
        // recognises this card by its name, not by its position.
        this.cards.add(new Category2("contribute", "contribution.png"));

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        this.itemHeight = itemHeight;
        this.columns = columns;
        this.buildSectionIndex(entities);
    }

    /**
     * Each name must be non-empty, because substring(0,1) throws otherwise. Example: names apple,
     * Avocado, banana give A→0 and B→2, and sectionTitles [A, B]; a repeated letter keeps only its
     * first position.
     */
    void buildSectionIndex(ArrayList<Category2> list) {
        sectionIndex = new LinkedHashMap<String, Integer>();
        for (int i=0; i<list.size(); i++) {
            String ch = list.get(i).getName().substring(0,1).toUpperCase(Locale.US);
            if (!sectionIndex.containsKey(ch))
                sectionIndex.put(ch, i);
        }
        Set<String> sectionLetters = sectionIndex.keySet();
        ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
        Log.d("sectionList", sectionList.toString());
        sectionTitles = new String[sectionList.size()];
        sectionList.toArray(sectionTitles);
    }


    public EntityViewHolder createCardHolder(ViewGroup parent, int viewType) {
        return new EntityViewHolder(inflater.inflate(R.layout.entity_card_item, parent, false));
    }

    public void bindCard(EntityViewHolder holder, int position) {
        // The listener captures the position at bind time and passes it to clickListener along
        // with the tapped view.
        final int adapterPosition = position;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemClick(v, adapterPosition);
            }
        });

        if (position < cards.size()) {

            // Non-contribution cards load their image through the hosting activity, so context
            // must be a NavigationDrawerActivity or the cast throws; the file is looked up in the
            // cache's category folder by the entity's image name.
            String category = entities.get(position) + ".png";
            if (cards.get(position).getName().equalsIgnoreCase("contribute")) {

                holder.imageView.setImageResource(R.drawable.contribution);
                holder.imageView.setPadding(22, 0, 22, 45);
                // The label comes from the translation only when msg_contribute_lang has a
                // non-null value; every other case shows Add.
                if (translations.containsValue(translations.get("msg_contribute_lang"))) {
                    if (translations.get("msg_contribute_lang") != null) {
                        holder.nameView.setText(translations.get("msg_contribute_lang"));
                    } else {
                        holder.nameView.setText("Add");
                    }
                } else {
                    holder.nameView.setText("Add");
                }

            } else {
                ((NavigationDrawerActivity) context).loadImage(context, holder.imageView, category,
                        AppState.cachePath + "/category/" + entities.get(position).getImageName(),
                        false

                );
                // If toTitleCase throws, the error is printed and the raw name is shown.
                try {
                    holder.nameView.setText(AppHelper.toTitleCase(cards.get(position).getName()));
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.nameView.setText(cards.get(position).getName());
                }
            }

        }

        // Add extra height to the card
        ViewGroup.LayoutParams params = holder.cardLayout.getLayoutParams();
        // The height is written onto the card's existing LayoutParams: an itemHeight of 200 gives
        // 240.
        params.height = (int) ((double) itemHeight * 1.2d);
    }

    @Override
    public int getItemCount() {
        if (cards != null) {
            return cards.size();
        }
        return 0;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // A section index at or past the number of sections returns position 0 instead of a
        // lookup.
        return (sectionIndex < this.sectionIndex.size()) ? this.sectionIndex.get(sectionTitles[sectionIndex]) : 0;
    }

    @Override
    public Object[] getSections() {
        return sectionTitles;
    }

    @Override
    public int getSectionForPosition(int position) {

        // Positions past the last card are clamped to it.
        if (position >= cards.size()) {
            position = cards.size() - 1;
        }

        // The entity's first character is matched case-insensitively against the titles; no match,
        // or an empty card list, gives section 0.
        if (cards.size() > 0) {
            String title = entities.get(position).getName().substring(0,1);
            for (int i = 0; i < sectionTitles.length; ++i) {
                if (sectionTitles[i].equalsIgnoreCase(title))
                    return i;
            }
        }
        return 0;
    }


    /**
     * Custom ViewHolder to hold the views for each card item
     */
    public class EntityViewHolder extends RecyclerView.ViewHolder {

        public CardView cardLayout;
        public ImageView imageView;
        public TextView nameView;

        /**
         * As an inner class the holder reads the adapter's language and context to choose a
         * typeface: Punjabi gets one asset font, Gujarati, Telugu, Malayalam and Tamil share
         * another, and all other languages keep the layout's default.
         */
        public EntityViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.entity_name);
            cardLayout = (CardView) itemView.findViewById(R.id.cardLayout);
            cardLayout.measure(0, 0);
            imageView = (ImageView) itemView.findViewById(R.id.entity_image);
            if (language.equalsIgnoreCase("punjabi")) {
                final Typeface regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/bulara_5.ttf");

                nameView.setTypeface(regularTypeface);

            } else if (language.equalsIgnoreCase("gujarati") || language.equalsIgnoreCase("telugu") || language.equalsIgnoreCase("malayalam") || language.equalsIgnoreCase("tamil")) {
                final Typeface regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/shruti.ttf");

                nameView.setTypeface(regularTypeface);
            }

        }

    }
}
