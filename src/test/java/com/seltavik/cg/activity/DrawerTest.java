/*
 * Robolectric tests that drive the home activity's drawer by tapping its entries, then check the
 * result: a stored preference, a started activity or service, a shown dialog, or a cleared
 * Firebase user. Before each test, TestData.install prepares the context and the home activity is
 * fully set up. The list of started activities is then emptied, so getNextStartedActivity only
 * sees what the test's own tap started. The helpers group and tap find an entry by its MenuItem2
 * key, so tests name entries by key rather than by position. Signing out after every test keeps a
 * user from leaking into the next one.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.seltavik.cg.AppRunner;
import com.seltavik.cg.TestData;
import com.seltavik.cg.capetown.R;
import com.seltavik.cg.contribute.PackDownloadDialog;
import com.seltavik.cg.database.AppState;
import com.seltavik.cg.database.GuideDataProvider;
import com.seltavik.cg.downloadProcess.DownloadService;
import com.seltavik.cg.model.MenuItem2;
import com.seltavik.cg.model.PackItem;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.WebServers;

/** The drawer's own entries: the favourites, the settings, sharing the app, signing out, the image packs, and the phrasebook's base language. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Context returned by TestData.install; tests read the "myPref" preferences and the external
     * files directory through it.
     */
    private Context context;
    /**
     * Built in data for every test; signingOutDropsTheEntry replaces it with one built after a
     * user has signed in.
     */
    private ActivityHomeNew home;

    @Before
    public void data() throws Exception {
        context = TestData.install();
        home = Robolectric.buildActivity(ActivityHomeNew.class).setup().get();
        // Without this, activities started during setup would be returned first by
        // getNextStartedActivity instead of the one a test's tap caused.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @After
    public void signOut() {
        // Tests that sign in would otherwise leave a current user, and so a different drawer, for
        // the next test.
        FirebaseAuth.getInstance().signOut();
    }

    /** The position of the drawer's group of the key, or -1. */
    private int group(String key) {
        // Only group rows are scanned, so a child key such as a favourites section never matches;
        // an absent key falls through to -1.
        ExpandableListAdapter entries = ((ExpandableListView) home.findViewById(R.id.nav_menu)).getExpandableListAdapter();
        for (int group = 0; group < entries.getGroupCount(); group++)
            if (key.equals(((MenuItem2) entries.getGroup(group)).key))
                return group;
        return -1;
    }

    /** Taps the drawer's entry of the key, or tells that the drawer has none. */
    private boolean tap(String key) {
        int group = group(key);
        if (group >= 0)
            ((ExpandableListView) home.findViewById(R.id.nav_menu)).performItemClick(new View(home), group, group);
        return group >= 0;
    }

    @Test
    public void theSettingsTurnTheDailyNotificationOff() {
        assertTrue(tap("setting"));
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        View list = settings.getListView(); // marks its checked rows as it lays them out, as on a screen
        // Gives the dialog's list a width of exactly 480 px and a height of at most 800 px, then
        // lays it out before row 0 is clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 800);
        shadowOf(settings).clickOnItem(0);
        // The default passed is true, so reading false proves the click stored the preference
        // rather than leaving it unset.
        assertFalse(context.getSharedPreferences("myPref", Context.MODE_PRIVATE).getBoolean("show_term_of_the_day_notification", true));
    }

    @Test
    public void yourReviewsOpenOnceTheSignInTheyAskedForSucceeds() {
        assertTrue(tap("reviews"));
        // The reviews entry asks for a sign-in first; UserActivity is only started from home once
        // AppRunner.signIn completes.
        AppRunner.signIn(home, "ann@example.com", "Ann");
        assertEquals(UserActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAppIsSharedAsAStoreLink() {
        assertTrue(tap("share_app"));
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The tap starts a chooser; the real share intent travels inside it as EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text must end with the store link built from the app's package id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("market://details?id=com.seltavik.cg.capetown"));
    }

    @Test
    public void signingOutDropsTheEntry() {
        FirebaseAuth.getInstance().signInLocalUser("ann@example.com", "Ann");
        // Rebuilt after signing in so that the drawer contains the sign_out entry, which the
        // activity from data lacks.
        home = Robolectric.buildActivity(ActivityHomeNew.class).setup().get();
        assertTrue(tap("sign_out"));
        assertEquals(null, FirebaseAuth.getInstance().getCurrentUser());
        // After sign-out the drawer no longer has the entry, so tap finds no group and returns
        // false.
        assertFalse(tap("sign_out"));
    }

    @Test
    public void thePhrasebookFirstAsksForItsBaseLanguage() {
        assertTrue(tap("ld_word"));
        AlertDialog languages = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(languages.isShowing());
        // Row 1 of the base-language list must store french and then open the language grid.
        languages.getListView().performItemClick(null, 1, 1);
        assertEquals("french", context.getSharedPreferences("myPref", Context.MODE_PRIVATE).getString("base_lang_selected", null));
        Intent grid = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LanguagesGridViewActivity.class.getName(), grid.getComponent().getClassName());

        // Opens a word list directly with the category and table extras, so its first row shows
        // the word in the base language chosen above.
        LanguagesDetailViewActivity words = Robolectric.buildActivity(LanguagesDetailViewActivity.class,
                new Intent().putExtra("catName", "Greetings").putExtra("table_name", "ld_word")).setup().get();
        RecyclerView list = words.findViewById(R.id.word_list);
        assertEquals("Bonjour", ((TextView) AppRunner.bind(list, 0).itemView.findViewById(R.id.tv_Word)).getText().toString());
    }
    @Test
    public void theOfflineEntryDownloadsTheChosenImagePacksOneAfterTheOther() throws Exception {
        WebServers.start();
        // Starts the local web servers that serve the pack files, and marks the app online so the
        // offline entry offers downloads.
        AppRunner.online();
        assertTrue(tap("go_offline"));
        // Runs queued main-thread work, so the dialog fragment tagged showInappDialog is attached
        // before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        PackDownloadDialog offer = (PackDownloadDialog) home.getFragmentManager().findFragmentByTag("showInappDialog");
        ListView packs = offer.getView().findViewById(R.id.list_view);
        File earlier = new File(context.getExternalFilesDir(null), "earlier_pack.zip");
        earlier.createNewFile();
        // Records an existing file as downloadedFilePath; the click with nothing chosen must leave
        // it on disk.
        context.getSharedPreferences("myPref", Context.MODE_PRIVATE).edit().putString("downloadedFilePath", earlier.getPath()).commit();
        offer.getView().findViewById(R.id.btn_download).performClick(); // nothing chosen yet
        assertTrue(earlier.exists());
        // getView builds each row so the click has a view; rows 0 and 1 choose the first two
        // packs.
        packs.performItemClick(packs.getAdapter().getView(0, null, packs), 0, 0);
        packs.performItemClick(packs.getAdapter().getView(1, null, packs), 1, 1);
        offer.getView().findViewById(R.id.btn_download).performClick();

        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Expected order of the downloads: each pack's zip name paired with one image its
        // extraction must produce under category/.
        String[][] chain = { { "places_images.zip", "table_mountain.png" }, { "food_images.zip", "bobotie.png" } };
        for (int i = 0; i < chain.length; i++) {
            // Each round takes the next started service intent, so the second pack is only checked
            // once the first has been fetched and extracted.
            Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(chain[i][0], download.getStringExtra("downloadingItemDbName"));
            // Robolectric records started services without running them, so the service is created
            // and given the intent by hand.
            Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
            int request = i;
            // Waits until i+1 requests exist in all and this pack's name is stored; for i = 1 that
            // means two requests and food_images.zip.
            AppRunner.waitFor(() -> shadowOf(downloads).getRequestCount() == request + 1 && chain[request][0]
                    .equals(context.getSharedPreferences("myPref", Context.MODE_PRIVATE).getString("downloadingItemDbName", "")));
            // As the system's download manager would: the file fetched to its destination, then the broadcast.
            long id = context.getSharedPreferences("myPref", Context.MODE_PRIVATE).getLong("downloadId", -1);
            org.robolectric.shadows.ShadowDownloadManager.ShadowRequest fetched = shadowOf(shadowOf(downloads).getRequest(id));
            // Nothing is fetched by Robolectric's download manager, so the file is copied from the
            // request's URL to its destination here.
            try (java.io.InputStream in = new java.net.URL(fetched.getUri().toString()).openStream()) {
                java.nio.file.Files.copy(in, new File(fetched.getDestination().getPath()).toPath());
            }
            fetched.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            File image = new File(AppState.cachePath + "category/" + chain[i][1]);
            // Extraction counts as done only when the image exists and is_extracting is false; the
            // default true treats a missing flag as still extracting.
            AppRunner.waitFor(() -> image.exists() && !context.getSharedPreferences("myPref", Context.MODE_PRIVATE).getBoolean("is_extracting", true));
            assertTrue(image.exists());
        }
        for (PackItem pack : GuideDataProvider.getInstance().getInappPackages())
            assertTrue(pack.getDbName(), pack.isDownloaded());

        // Another download's broadcast leaves the packs alone
        SharedPreferences prefs = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        // An id one past the app's last stored download id addresses a download the app did not
        // start.
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, prefs.getLong("downloadId", -1) + 1));
        AppRunner.settle(1500);
        // The default true means the flag must be present and false; an unset flag would also
        // fail.
        assertFalse(prefs.getBoolean("retry_extraction_on_splash", true));
    }
    @Test
    public void theFavouritesOfASectionOpenFromTheDrawer() {
        // Adds a favourite in the Celebrity_Cells section, so the favourites group has a child
        // keyed favourites:Celebrity_Cells.
        new GuideDataProvider(true).addFavorite(301, "Nelson Mandela", "nelson_mandela.png", "Celebrity_Cells", "Politics", "list_view", 0);
        ExpandableListView drawer = home.findViewById(R.id.nav_menu);
        ExpandableListAdapter entries = drawer.getExpandableListAdapter();
        int group = group("favourites");
        int child = 0;
        while (!"favourites:Celebrity_Cells".equals(((MenuItem2) entries.getChild(group, child)).key))
            child++;
        drawer.expandGroup(group);
        // Flat position of a child in an expanded group: group index, plus one for the group row,
        // plus child index; group 2 with child 0 gives 3. This holds only while no earlier group
        // is expanded.
        drawer.performItemClick(new View(home), group + 1 + child, 0);
        Intent favourites = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(favourites.getBooleanExtra("fromfavorites", false));

        EntityGridViewActivity grid = Robolectric.buildActivity(EntityGridViewActivity.class, favourites).setup().get();
        RecyclerView list = grid.findViewById(R.id.my_recycler_view);
        // The grid built from the fromfavorites intent must list exactly the one favourite added
        // above.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Nelson Mandela", ((TextView) AppRunner.bind(list, 0).itemView.findViewById(R.id.entity_name)).getText().toString());
    }
}
