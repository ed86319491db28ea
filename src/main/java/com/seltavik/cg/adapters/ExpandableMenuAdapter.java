/*
 * Feeds a two-level navigation menu to an ExpandableListView: groups holds the top-level MenuItem2
 * entries in order, and children maps each group item to its sub-entries. Group rows are styled by
 * a switch on the item's key, which picks the icon, drop-down arrow, divider and text color. Child
 * rows show a title and an icon whose file name comes from GuideDataProvider and is loaded from
 * the cache folder. Image loading for categories and for the moreApps entries goes to the hosting
 * activity, so the Context passed in must be a NavigationDrawerActivity.
 */
package com.seltavik.cg.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.seltavik.cg.activity.NavigationDrawerActivity;
import com.seltavik.cg.capetown.R;
import com.seltavik.cg.database.AppState;
import com.seltavik.cg.database.GuideDataProvider;
import com.seltavik.cg.model.MenuItem2;

import java.util.HashMap;
import java.util.List;

public class ExpandableMenuAdapter extends BaseExpandableListAdapter {

    /**
     * Top-level entries in display order; a group's position is its index in this list.
     */
    private List<MenuItem2> groups;
    private Context context;
    /**
     * Keyed by the group MenuItem2 objects themselves, so lookups depend on MenuItem2 equality
     * matching the instances held in groups. A group with no entry in this map has no children.
     */
    private HashMap<MenuItem2, List<MenuItem2>> children;

    public ExpandableMenuAdapter(Context context, List<MenuItem2> groups,
                                 HashMap<MenuItem2, List<MenuItem2>> children) {
        this.context = context;
        this.groups = groups;
        this.children = children;
    }

    /**
     * Hands the typed MenuItem2 from getChildItem to the framework as an Object.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition, childPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }

    /**
     * Finds the group object first, then its child list. Callers stay within getChildrenCount,
     * which reports zero for a group without a list, so a missing list is never indexed.
     */
    public MenuItem2 getChildItem(int groupPosition, int childPosition) {
        return this.children.get(this.groups.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is just the child's index within its group, so ids repeat across groups and shift
        // when a list changes; hasStableIds returning false matches this.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {

        String childText = getChildItem(groupPosition, childPosition).title;
        // The child's key is what GuideDataProvider uses to find the category image file name.
        String menuImage = GuideDataProvider.getInstance().getCategoryImage(getChildItem(groupPosition, childPosition).key);
        ImageView menuIcon;
        // A row is inflated only when the list offers no recycled view. Otherwise the given view
        // is rebound, so the text and icon below are set on every call.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the inflater does not apply the layout params declared
            // on the XML root.
            convertView = infalInflater.inflate(R.layout.list_group_child, null);
        }

        final TextView textListChild = convertView.findViewById(R.id.lblListItem);
        menuIcon = convertView.findViewById(R.id.entity_child_icon);
        textListChild.setText(childText);
        // Any exception from loading the icon is caught and printed, so a failed image still
        // leaves the text row in the list.
        try {
            loadCategoryIcon(menuIcon, menuImage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group missing from the map counts as having zero children, which keeps the list from
        // calling getChildItem for it.
        if (this.children.get(this.groups.get(groupPosition)) == null)
            return 0;
        return this.children.get(this.groups.get(groupPosition)).size();
    }

    public MenuItem2 getGroupItem(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Uses the same position-based scheme as the child ids.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        String headerTitle = getGroupItem(groupPosition).title;
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group_header,
                    null);
        }

        TextView textListHeader =  convertView.findViewById(R.id.lblListHeader);
        ImageView menuIcon = convertView.findViewById(R.id.header_icon);
        ImageView dropDownIcon = convertView.findViewById(R.id.drop_down_icon);
        View divider = convertView.findViewById(R.id.divider);

        // A null typeface with BOLD yields the default family in bold.
        textListHeader.setTypeface(null, Typeface.BOLD);
        textListHeader.setText(headerTitle);


        // Each case sets the icon, arrow and divider visibility explicitly because the header view
        // may be recycled from a row with a different key. Only Places shows the drop-down arrow.
        // Facts, contribute, go_premium, go_offline, setting, moreApps and share_app show the
        // divider. Matching is exact and case-sensitive, and a key with no case leaves the
        // recycled view's previous icon, visibility and color untouched.
        switch (getGroupItem(groupPosition).key) {

            case "home":
                menuIcon.setVisibility(View.VISIBLE);
                menuIcon.setImageResource(R.drawable.home_black);
                dropDownIcon.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                textListHeader.setTextColor(ContextCompat.getColor(context, R.color.black));
                break;

            case "Places":
                menuIcon.setVisibility(View.VISIBLE);
                menuIcon.setImageResource(R.drawable.places_black);
                dropDownIcon.setVisibility(View.VISIBLE);
                divider.setVisibility(View.GONE);
                textListHeader.setTextColor(ContextCompat.getColor(context, R.color.black));
                break;

            case "cc":
                menuIcon.setVisibility(View.VISIBLE);
                menuIcon.setImageResource(R.drawable.cuisine2);
                dropDownIcon.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                textListHeader.setTextColor(ContextCompat.getColor(context, R.color.black));
                break;

            case "Celebrity_Cells":
                menuIcon.setVisibility(View.VISIBLE);
                menuIcon.setImageResource(R.drawable.celebrities_cells);
                dropDownIcon.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                textListHeader.setTextColor(ContextCompat.getColor(context, R.color.black));
                break;

            case "route":
                menuIcon.setVisibility(View.VISIBLE);
                menuIcon.setImageResource(R.drawable.routes);
                dropDownIcon.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                textListHeader.setTextColor(ContextCompat.getColor(context, R.color.black));
                break;

            case "flora":
                menuIcon.setVisibility(View.VISIBLE);
                menuIcon.setImageResource(R.drawable.flora);
                dropDownIcon.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                textListHeader.setTextColor(ContextCompat.getColor(context, R.color.black));
                break;

            case "animal":
                menuIcon.setVisibility(View.VISIBLE);
                menuIcon.setImageResource(R.drawable.fauna);
                dropDownIcon.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                textListHeader.setTextColor(ContextCompat.getColor(context, R.color.black));
                break;

            case "movie":
                menuIcon.setVisibility(View.VISIBLE);
                menuIcon.setImageResource(R.drawable.entertainment);
                dropDownIcon.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                textListHeader.setTextColor(ContextCompat.getColor(context, R.color.black));
                break;

            case "ld_word":
                menuIcon.setVisibility(View.VISIBLE);
                menuIcon.setImageResource(R.drawable.lingosense);
                dropDownIcon.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                textListHeader.setTextColor(ContextCompat.getColor(context, R.color.black));
                break;

            case "Events":
                menuIcon.setVisibility(View.VISIBLE);
                menuIcon.setImageResource(R.drawable.historical_events);
                dropDownIcon.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                textListHeader.setTextColor(ContextCompat.getColor(context, R.color.black));
                break;

            case "Outlook":
                menuIcon.setVisibility(View.VISIBLE);
                menuIcon.setImageResource(R.drawable.outlook);
                dropDownIcon.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                textListHeader.setTextColor(ContextCompat.getColor(context, R.color.black));
                break;

            case "News":
                menuIcon.setVisibility(View.VISIBLE);
                menuIcon.setImageResource(R.drawable.news);
                dropDownIcon.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                textListHeader.setTextColor(ContextCompat.getColor(context, R.color.black));
                break;

            case "Facts":
                menuIcon.setVisibility(View.VISIBLE);
                menuIcon.setImageResource(R.drawable.facts);
                dropDownIcon.setVisibility(View.GONE);
                divider.setVisibility(View.VISIBLE);
                textListHeader.setTextColor(ContextCompat.getColor(context, R.color.black));
                break;

            case "eduBank":
                menuIcon.setVisibility(View.VISIBLE);
                menuIcon.setImageResource(R.drawable.edubank_black);
                dropDownIcon.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                textListHeader.setTextColor(ContextCompat.getColor(context, R.color.black));
                break;

            case "reviews":
                menuIcon.setVisibility(View.VISIBLE);
                menuIcon.setImageResource(R.drawable.your_reviews);
                dropDownIcon.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                textListHeader.setTextColor(ContextCompat.getColor(context, R.color.black));
                break;

            case "contribute":
                menuIcon.setVisibility(View.VISIBLE);
                menuIcon.setImageResource(R.drawable.contribute_black);
                dropDownIcon.setVisibility(View.GONE);
                divider.setVisibility(View.VISIBLE);
                textListHeader.setTextColor(ContextCompat.getColor(context, R.color.black));
                break;

            case "go_premium":
                menuIcon.setVisibility(View.VISIBLE);
                // Only go_premium and go_offline add 8-pixel padding around the icon.
                menuIcon.setPadding(8, 8, 8, 8);
                dropDownIcon.setVisibility(View.GONE);
                menuIcon.setImageResource(R.drawable.be_pro_black);
                divider.setVisibility(View.VISIBLE);
                textListHeader.setTextColor(ContextCompat.getColor(context, R.color.black));
                break;

            case "go_offline":
                menuIcon.setVisibility(View.VISIBLE);
                menuIcon.setImageResource(R.drawable.download_img_pack_black);
                menuIcon.setPadding(8, 8, 8, 8);
                dropDownIcon.setVisibility(View.GONE);
                divider.setVisibility(View.VISIBLE);
                textListHeader.setTextColor(ContextCompat.getColor(context, R.color.black));
                break;

            case "setting":
                menuIcon.setVisibility(View.VISIBLE);
                menuIcon.setImageResource(R.drawable.setting_black);
                dropDownIcon.setVisibility(View.GONE);
                divider.setVisibility(View.VISIBLE);
                textListHeader.setTextColor(ContextCompat.getColor(context, R.color.black));
                break;

            case "moreApps":
                menuIcon.setVisibility(View.VISIBLE);
                menuIcon.setImageResource(R.drawable.more_apps_black);
                dropDownIcon.setVisibility(View.GONE);
                divider.setVisibility(View.VISIBLE);
                textListHeader.setTextColor(ContextCompat.getColor(context, R.color.black));
                break;
            case "feedback":
                menuIcon.setVisibility(View.VISIBLE);
                menuIcon.setImageResource(R.drawable.mail_black);
                dropDownIcon.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                textListHeader.setTextColor(ContextCompat.getColor(context, R.color.black));
                break;

            case "get_in_touch":
                menuIcon.setVisibility(View.VISIBLE);
                menuIcon.setImageResource(R.drawable.get_in_touch_black);
                dropDownIcon.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                textListHeader.setTextColor(ContextCompat.getColor(context, R.color.black));
                break;

            case "rate_app":
                menuIcon.setVisibility(View.VISIBLE);
                menuIcon.setImageResource(R.drawable.star_black);
                dropDownIcon.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                textListHeader.setTextColor(ContextCompat.getColor(context, R.color.black));
                break;

            case "share_app":
                menuIcon.setVisibility(View.VISIBLE);
                menuIcon.setImageResource(R.drawable.share_black);
                dropDownIcon.setVisibility(View.GONE);
                divider.setVisibility(View.VISIBLE);
                textListHeader.setTextColor(ContextCompat.getColor(context, R.color.black));
                break;

            case "sign_out":
                menuIcon.setVisibility(View.VISIBLE);
                menuIcon.setImageResource(R.drawable.logout_black);
                dropDownIcon.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                textListHeader.setTextColor(ContextCompat.getColor(context, R.color.black));
                break;

            case "grouping":
                // Section labels hide the icon, arrow and divider and use the semi-transparent
                // black_alpha54 text color, which sets them apart from the other rows.
                menuIcon.setVisibility(View.GONE);
                dropDownIcon.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                textListHeader.setTextColor(ContextCompat.getColor(context, R.color.black_alpha54));
                break;

            // The moreApps0 to moreApps3 entries pass the icon view and their index, 0 to 3, to
            // the activity, which fills the icon. The cast fails if the adapter was built with any
            // other kind of Context.
            case "moreApps0":
                menuIcon.setVisibility(View.VISIBLE);
                ((NavigationDrawerActivity) context).loadMoreAppIcon(context, menuIcon, 0);
                dropDownIcon.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                textListHeader.setTextColor(ContextCompat.getColor(context, R.color.black));
                break;

            case "moreApps1":
                menuIcon.setVisibility(View.VISIBLE);
                ((NavigationDrawerActivity) context).loadMoreAppIcon(context, menuIcon, 1);
                dropDownIcon.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                textListHeader.setTextColor(ContextCompat.getColor(context, R.color.black));
                break;

            case "moreApps2":
                ((NavigationDrawerActivity) context).loadMoreAppIcon(context, menuIcon, 2);
                menuIcon.setVisibility(View.VISIBLE);
                dropDownIcon.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                textListHeader.setTextColor(ContextCompat.getColor(context, R.color.black));
                break;

            case "moreApps3":
                menuIcon.setVisibility(View.VISIBLE);
                ((NavigationDrawerActivity) context).loadMoreAppIcon(context, menuIcon, 3);
                dropDownIcon.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                textListHeader.setTextColor(ContextCompat.getColor(context, R.color.black));
                break;

        }
        return convertView;
    }

    /**
     * Builds the cached file path from AppState.cachePath, the category folder and the image name.
     * For example, the name beach.png gives cachePath + "category/beach.png". Both the name and
     * the path are passed to the activity's loadImage.
     */
    private void loadCategoryIcon(ImageView imageView, String name) {
        String imgPath = AppState.cachePath + "category/" +  name;
        ((NavigationDrawerActivity) context).loadImage(context, imageView, name, imgPath, false );
        imageView.setEnabled(true);
    }

    @Override
    public boolean hasStableIds() {
        // False because ids are positions, not identities of menu items.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row can be selected and receives child click callbacks.
        return true;
    }
}
