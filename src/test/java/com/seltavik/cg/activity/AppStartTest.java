/*
 * Runs the app under Robolectric from its launcher and from a notification tap, and checks the
 * home screen each start reaches. The launcher test expects the guide database and a category
 * image on disk, eleven home tiles, a Places drawer group, the first-launch extra, and a person's
 * detail image sized from the saved screen size. The drawer test builds the home screen directly
 * on installed data and checks which activity each drawer key starts. Every test begins from the
 * process state that freshProcess sets.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.AppRunner;
import com.seltavik.cg.TestData;
import com.seltavik.cg.capetown.R;
import com.seltavik.cg.database.AppState;
import com.seltavik.cg.model.MenuItem2;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void freshProcess() {
        // AppState.currentIndex is static, so without this reset a value left by an earlier test
        // would carry into this one.
        AppState.currentIndex = 0;
        AppRunner.online();
        AppRunner.providers();
    }

    @Test
    public void theLauncherReachesTheHomeScreenWithItsTilesAndDrawer() throws Exception {
        // Starting from the launcher intent, rather than building ActivityHomeNew directly, runs
        // the whole start-up path, which must have written the database and the category image
        // checked next.
        ActivityHomeNew home = AppRunner.runUntil(AppRunner.launcherIntent(), ActivityHomeNew.class, 30000);

        assertTrue(new File(AppState.dataPath + "country_guide/country_guide.db").exists());
        assertTrue(new File(AppState.cachePath + "category/table_mountain.png").exists());
        RecyclerView tiles = home.findViewById(R.id.home_categories);
        assertEquals(11, tiles.getAdapter().getItemCount());

        ExpandableListView drawer = home.findViewById(R.id.nav_menu);
        // Group 1 must be the Places section, and its first child must carry the lowercase key
        // places.
        MenuItem2 places = (MenuItem2) drawer.getExpandableListAdapter().getGroup(1);
        assertEquals("Places", places.key);
        assertEquals("places", ((MenuItem2) drawer.getExpandableListAdapter().getChild(1, 0)).key);
        // This run starts from a fresh process, so the home screen must be told it is a first
        // launch or an update.
        assertTrue(home.getIntent().getBooleanExtra("isAppFirstLaunchOrUpdate", false));

        // The splash keeps the screen's size, by which a person's image is sized.
        ListViewDetailActivity person = Robolectric.buildActivity(ListViewDetailActivity.class, new Intent()
                .putExtra("table_name", "Celebrity_Cells").putExtra("term_id", 301).putExtra("detail_view_type", "list_view")).setup().get();
        assertTrue(person.findViewById(R.id.term_image).getLayoutParams().height > 0);
    }

    @Test
    public void eachDrawerKeyOpensItsScreen() throws Exception {
        // Data is installed directly here, with no launcher run, so only the drawer's routing is
        // under test.
        TestData.install();
        ActivityHomeNew home = Robolectric.buildActivity(ActivityHomeNew.class).setup().get();
        ExpandableListView drawer = home.findViewById(R.id.nav_menu);
        String[][] expected = { { "Events", HistoricalEventsActivity.class.getName() },
                { "Outlook", FactsActivity.class.getName() }, { "Facts", FactsActivity.class.getName() },
                { "News", NewsActivityNew.class.getName() }, { "pending", ContributionPendingActivity.class.getName() } };
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Building the home screen first starts the flyer; taking that intent off the queue here
        // means each read in the loop sees only the drawer's launch.
        assertEquals(HomeScreenFlyerActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        for (String[] entry : expected) {
            int group = 0;
            // Groups are found by key, not by a fixed index; a key that is absent makes the search
            // run past the adapter's last group and fail there.
            while (!entry[0].equals(((MenuItem2) drawer.getExpandableListAdapter().getGroup(group)).key))
                group++;
            // The group position is passed as both position and id, as a tap on a group header
            // gives.
            drawer.performItemClick(new View(home), group, group);
            // The drawer key is the assertion message, so a failure names the entry that opened
            // the wrong screen.
            assertEquals(entry[0], entry[1], app.getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aNotificationLaunchHandsItsExtrasToTheHomeScreen() throws Exception {
        // The tap targets CheckSDCard and carries the extras of a term-of-the-day notification for
        // term 1 of places.
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), CheckSDCard.class)
                .putExtra("intent_from_termofday", true).putExtra("term_id", 1).putExtra("table_name", "places");
        ActivityHomeNew home = AppRunner.runUntil(tap, ActivityHomeNew.class, 30000);
        // The extras must survive every hop from CheckSDCard to the home screen.
        assertTrue(home.getIntent().getBooleanExtra("intent_from_termofday", false));
        assertEquals("places", home.getIntent().getStringExtra("table_name"));
    }
}
