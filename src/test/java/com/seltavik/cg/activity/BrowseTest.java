/*
 * Walks the browsing path on installed test data: a section's sub-category grid, an entity grid
 * with sorting, filtering, new-item badges and locks, an entity's detail with its favourite
 * toggle, the toolbar search, and sharing a detail as a screenshot. Each screen is built on its
 * own with Robolectric from the intent extras its caller would send, so screens are joined by
 * reading the intent one screen started and, where a result flows back, handing that result over
 * by hand. Data is installed before each test and any signed-in user is signed out after it.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltavik.cg.AppRunner;
import com.seltavik.cg.TestData;
import com.seltavik.cg.capetown.R;
import com.seltavik.cg.database.GuideDataProvider;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** A section's sub-categories, its entities, an entity's detail with its favourite and its shared screenshot, and the search. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Before
    public void data() throws Exception {
        // Every test reads the same installed tables, so they are reinstalled before each one.
        TestData.install();
    }

    @After
    public void signOut() {
        // FirebaseAuth is reached through a shared instance, so a user signed in by one test would
        // otherwise still be signed in for the next.
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * Idles the main looper first, because a click may post its startActivity rather than call it
     * at once; returns null when nothing was started.
     */
    private static Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aSectionLeadsToItsEntitiesAndAnEntitysDetail() {
        SubCatGridViewActivity section = Robolectric.buildActivity(SubCatGridViewActivity.class, new Intent()
                .putExtra("table_name", "Celebrity_Cells").putExtra("catName", "Celebrities").putExtra("detail_view_type", "list_view"))
                .setup().get();
        RecyclerView subCategories = section.findViewById(R.id.my_recycler_view);
        // The Celebrity_Cells section has three sub-categories, with Music at position 0.
        assertEquals(3, subCategories.getAdapter().getItemCount());
        RecyclerView.ViewHolder music = AppRunner.bind(subCategories, 0);
        assertEquals("Music", ((TextView) music.itemView.findViewById(R.id.entity_name)).getText().toString());
        music.itemView.performClick();
        Intent toGrid = nextStarted();
        assertEquals(EntityGridViewActivity.class.getName(), toGrid.getComponent().getClassName());
        // The tapped sub-category's name travels to the entity grid as selected_subcat.
        assertEquals("Music", toGrid.getStringExtra("selected_subcat"));

        EntityGridViewActivity grid = Robolectric.buildActivity(EntityGridViewActivity.class, new Intent()
                .putExtra("table_name", "Celebrity_Cells").putExtra("catName", "Celebrities").putExtra("detail_view_type", "list_view")
                .putExtra("selected_subcat", "Politics")).setup().get();
        RecyclerView entities = grid.findViewById(R.id.my_recycler_view);
        RecyclerView.ViewHolder mandela = AppRunner.bind(entities, 0);
        assertEquals("Nelson Mandela", ((TextView) mandela.itemView.findViewById(R.id.entity_name)).getText().toString());
        // A hidden lock marks a free entity; the locked case is checked in
        // aLockedEntityOffersPremiumOrAVideo.
        assertEquals(View.GONE, mandela.itemView.findViewById(R.id.lockItem).getVisibility());
        mandela.itemView.performClick();
        Intent toDetail = nextStarted();
        assertEquals(ListViewDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        // The detail is opened by term id, here 301, the same entity the detail and share tests
        // use.
        assertEquals(301, toDetail.getIntExtra("term_id", 0));
    }

    @Test
    public void aNewEntitysBadgeAndItsSectionsCountClearOnceItIsOpened() {
        SubCatGridViewActivity section = Robolectric.buildActivity(SubCatGridViewActivity.class, new Intent()
                .putExtra("table_name", "places").putExtra("catName", "Places").putExtra("detail_view_type", "map_view"))
                .setup().get();
        RecyclerView subCategories = section.findViewById(R.id.my_recycler_view);
        // The sub-category is found by its shown name, since its position depends on the data's
        // order; a missing name runs past the list's end and fails.
        int history = 0;
        while (!"History".equals(((TextView) AppRunner.bind(subCategories, history).itemView.findViewById(R.id.entity_name)).getText().toString()))
            history++;
        // History holds one entity not yet opened, shown as the count text 1 new.
        assertEquals("1 new", ((TextView) AppRunner.bind(subCategories, history).itemView.findViewById(R.id.entity_count)).getText().toString());
        AppRunner.bind(subCategories, history).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The section starts the grid for a result; the intent is kept so that the result can be
        // handed back by hand below.
        Intent toGrid = shadowOf(section).getNextStartedActivityForResult().intent;

        // The grid is built from the very intent the section sent, so it receives the same extras.
        EntityGridViewActivity grid = Robolectric.buildActivity(EntityGridViewActivity.class, toGrid).setup().get();
        RecyclerView entities = grid.findViewById(R.id.my_recycler_view);
        int robben = 0;
        while (!"Robben Island".equals(((TextView) AppRunner.bind(entities, robben).itemView.findViewById(R.id.entity_name)).getText().toString()))
            robben++;
        RecyclerView.ViewHolder island = AppRunner.bind(entities, robben);
        // The entity's new badge shows before it is opened.
        assertEquals(View.VISIBLE, island.itemView.findViewById(R.id.entity_count).getVisibility());
        island.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Rebinding the same position after the tap shows the badge hidden once the entity has
        // been opened.
        assertEquals(View.GONE, AppRunner.bind(entities, robben).itemView.findViewById(R.id.entity_count).getVisibility());
        grid.finish();
        // The grid's result code and intent are delivered to the section, which must then hide its
        // own count for History.
        shadowOf(section).receiveResult(toGrid, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        assertEquals(View.GONE, AppRunner.bind(subCategories, history).itemView.findViewById(R.id.entity_count).getVisibility());
    }

    @Test
    public void aLockedEntityOffersPremiumOrAVideo() {
        EntityGridViewActivity grid = Robolectric.buildActivity(EntityGridViewActivity.class, new Intent()
                .putExtra("table_name", "Celebrity_Cells").putExtra("catName", "Celebrities").putExtra("detail_view_type", "list_view")
                .putExtra("selected_subcat", "Music")).setup().get();
        RecyclerView entities = grid.findViewById(R.id.my_recycler_view);
        RecyclerView.ViewHolder makeba = AppRunner.bind(entities, 0);
        // The first Music entity is locked, unlike the free one in the Politics grid above.
        assertEquals(View.VISIBLE, makeba.itemView.findViewById(R.id.lockItem).getVisibility());
        makeba.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only that a dialog appears and is showing is checked; its buttons are not pressed.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void theDetailShowsTheFieldsAndKeepsTheFavouriteLocallyAndInTheCloud() {
        FirebaseAuth.getInstance().signInLocalUser("eve@example.com", "Eve"); // whose favourites no other test keeps
        // The detail opens entity 301 of Celebrity_Cells as a list view.
        ListViewDetailActivity detail = Robolectric.buildActivity(ListViewDetailActivity.class, new Intent()
                .putExtra("table_name", "Celebrity_Cells").putExtra("term_id", 301).putExtra("detail_view_type", "list_view")).setup().get();
        ExpandableListView fields = detail.findViewById(R.id.termDetaillist);
        ArrayList<String> titles = new ArrayList<>();
        // Each group's object is turned into text with String.valueOf, so the check works whatever
        // type the adapter returns for a group.
        for (int i = 0; i < fields.getExpandableListAdapter().getGroupCount(); i++)
            titles.add(String.valueOf(fields.getExpandableListAdapter().getGroup(i)));
        assertTrue(titles.toString(), titles.contains("Born On") && titles.contains("Profession"));

        // The first tap adds the favourite; idling lets posted work finish before the store is
        // read.
        detail.findViewById(R.id.iv_fav_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A new GuideDataProvider is made for each read, so the check sees what was stored rather
        // than a value held by an earlier provider.
        assertTrue(new GuideDataProvider(true).isFavorite(301, "Celebrity_Cells"));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The cloud copy is a document under the user's favourite collection, named by the
        // lowercased table, an underscore and the id, here celebrity_cells_301.
        assertTrue(FirebaseFirestore.getInstance().document("user_contribution/people/user_collection/" + uid
                + "/favourite_collection/celebrity_cells_301").get().getResult().exists());

        // A second tap on the same button removes the favourite locally; the cloud copy is not
        // checked after removal.
        detail.findViewById(R.id.iv_fav_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new GuideDataProvider(true).isFavorite(301, "Celebrity_Cells"));
    }

    @Test
    public void theSearchOfTheToolbarFindsEntitiesByName() throws Exception {
        ActivityHomeNew home = Robolectric.buildActivity(ActivityHomeNew.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the first flyer
        ((androidx.appcompat.widget.Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_search, 0);
        // The intent the menu action started is turned into a running GlobalSearch.
        GlobalSearch search = (GlobalSearch) AppRunner.start(shadowOf(home).getNextStartedActivity());
        androidx.appcompat.widget.SearchView box = search.findViewById(R.id.searchView);
        // Passing true submits the query at once.
        box.setQuery("Island", true);
        RecyclerView results = search.findViewById(R.id.recycler_view);
        // The search fills its list asynchronously, so the test waits for exactly one match for
        // Island.
        AppRunner.waitFor(() -> results.getAdapter() != null && results.getAdapter().getItemCount() == 1);
        RecyclerView.ViewHolder first = AppRunner.bind(results, 0);
        assertEquals("Robben Island", ((TextView) first.itemView.findViewById(R.id.result_name)).getText().toString());
    }
    @Test
    public void theEntitiesSortByPopularityOrNameAndFilterByName() {
        EntityGridViewActivity grid = Robolectric.buildActivity(EntityGridViewActivity.class, new Intent()
                .putExtra("table_name", "flora").putExtra("catName", "Flora").putExtra("detail_view_type", "list_view")
                .putExtra("selected_subcat", "Tree")).setup().get();
        // Popularity order is the default and puts Silver Tree first; alphabetical order puts King
        // Protea first, and switching back restores Silver Tree.
        assertEquals("Silver Tree", firstName(grid));
        grid.findViewById(R.id.txtSortByAlphabets).performClick();
        assertEquals("King Protea", firstName(grid));
        grid.findViewById(R.id.txtSortByPopularity).performClick();
        assertEquals("Silver Tree", firstName(grid));
        ((androidx.appcompat.widget.SearchView) grid.findViewById(R.id.searchView)).setQuery("prot", false);
        // The lowercase query prot, set without submitting, still brings King Protea to the top,
        // so the filter ignores case and acts as the text changes.
        assertEquals("King Protea", firstName(grid));
    }

    private static String firstName(EntityGridViewActivity grid) {
        // Binds position 0 of whatever adapter the grid shows now, so each call reflects the
        // latest sort or filter.
        RecyclerView entities = grid.findViewById(R.id.my_recycler_view);
        return ((TextView) AppRunner.bind(entities, 0).itemView.findViewById(R.id.entity_name)).getText().toString();
    }
    @Test
    public void theDetailIsSharedAsAScreenshotThroughTheFileProvider() throws Exception {
        // Being online and holding both storage permissions lets the share path write its
        // screenshot to external storage.
        AppRunner.online();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ListViewDetailActivity detail = Robolectric.buildActivity(ListViewDetailActivity.class, new Intent()
                .putExtra("table_name", "Celebrity_Cells").putExtra("term_id", 301).putExtra("detail_view_type", "list_view")).setup().get();
        // The file provider is refreshed before the click that asks it for a content address.
        AppRunner.freshFileProvider();
        detail.findViewById(R.id.iv_share).performClick();
        // The started intent is a chooser, with the share itself carried in EXTRA_INTENT.
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri screenshot = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The screenshot is handed out through the app's file provider authority, not as a raw
        // file path.
        assertEquals("com.seltavik.cg.capetown.provider", screenshot.getAuthority());
        assertEquals("The first president of a democratic South Africa.", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The file name is the table name followed by screenshot1.jpg, here
        // Celebrity_Cellsscreenshot1.jpg.
        assertTrue(screenshot.getPath().endsWith("Celebrity_Cellsscreenshot1.jpg"));
        File image = new File(Environment.getExternalStorageDirectory(), "Cape Town/Celebrity_Cellsscreenshot1.jpg");
        // Decoding the saved file to a non-null bitmap proves a real image was written there, not
        // just an empty file.
        assertNotNull(BitmapFactory.decodeFile(image.getPath()));
    }
}
