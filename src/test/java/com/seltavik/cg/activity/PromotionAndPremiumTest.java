/*
 * Exercises the screens that promote other apps, premium purchases, the banner ad, drawer entries
 * that open a web page or a follow-us sheet, and the full-screen image viewer, all on TestData's
 * installed data under Robolectric. Tests that need the network call AppRunner.online(), and the
 * one that reads the promotion service also starts WebServers. Loading that finishes later is
 * awaited with AppRunner.waitFor, which is given a condition to check. Cloud content is written
 * straight into the FirebaseFirestore instance before the screen is built. Billing's paid flag is
 * set through a static call, so unpaid() resets it after each test.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.cg.AppRunner;
import com.seltavik.cg.TestData;
import com.seltavik.cg.capetown.R;
import com.seltavik.cg.contribute.RecipeMethodFragment;
import com.seltavik.cg.contribute.ShareBottomSheet;
import com.seltavik.cg.database.GuideDataProvider;
import com.seltavik.cg.model.MenuItem2;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Billing;
import standin.WebServers;

/** Other apps' promotions, premium purchases, the ad banner, the in-app web page, the follow-us sheet, the image viewer. */
@RunWith(RobolectricTestRunner.class)
public class PromotionAndPremiumTest {

    /**
     * Application context from TestData.install(), used to read and write the myPref preferences.
     */
    private Context context;

    @Before
    public void data() throws Exception {
        context = TestData.install();
    }

    /**
     * JUnit runs this after every test, a failing one included, so a paid flag set in one test
     * cannot let a purchase succeed in another.
     */
    @After
    public void unpaid() {
        Billing.setPaidForTest(false);
    }

    @Test
    public void otherAppsArePromotedFromTheServiceAndCached() throws Exception {
        WebServers.start();
        AppRunner.online();
        CrousalActivityNew promotions = Robolectric.buildActivity(CrousalActivityNew.class).setup().get();
        // Waits until three promotions are in the local database and the service time in myPref is
        // above 0. -1 is the default when the key is absent, so a positive value means a fetch
        // time was stored.
        AppRunner.waitFor(() -> new GuideDataProvider(true).getCrossPromotions(0, null).size() == 3
                && context.getSharedPreferences("myPref", Context.MODE_PRIVATE).getLong("crossPromotionServiceTime", -1) > 0);
        assertEquals(3, new GuideDataProvider(true).getCrossPromotions(0, null).size());
        assertTrue(context.getSharedPreferences("myPref", Context.MODE_PRIVATE).getLong("crossPromotionServiceTime", -1) > 0);
        // The featured pager may not exist until loading inflates it, so the test waits for the
        // view before reading its adapter.
        AppRunner.waitFor(() -> promotions.findViewById(R.id.pager_container) != null);
        ViewPager featured = ((com.seltavik.cg.utils.PagerContainer) promotions.findViewById(R.id.pager_container)).getViewPager();
        assertEquals(1, featured.getAdapter().getCount());
        ((com.seltavik.cg.adapters.PromoPagerAdapter) featured.getAdapter()).focusPage(0); // a single promotion has no neighbour
        // Pages are tagged with their position. After focusing page 0, its upperView is hidden
        // because there is only one promotion.
        assertEquals(View.GONE, featured.findViewWithTag(0).findViewById(R.id.upperView).getVisibility());

        // Clicking the more-apps animation opens the grouped view: the transparent backdrop turns
        // visible and crousal_pager gets an adapter of groups.
        promotions.findViewById(R.id.moreappsGameAnimation).performClick();
        ViewPager groups = promotions.findViewById(R.id.crousal_pager);
        AppRunner.waitFor(() -> groups.getAdapter() != null && groups.findViewById(R.id.event_cardList) != null);
        assertEquals(View.VISIBLE, promotions.findViewById(R.id.slidingTransparentBg).getVisibility());
        assertEquals(2, groups.getAdapter().getCount()); // Travel and Kids, the apps outside the classic group
        AppRunner.waitFor(() -> groups.getChildCount() == 3); // the title strip and a page of cards a group
        // A TreeSet gathers card names from all pages, so the check is sorted and unaffected by
        // page or card order. Children without event_cardList, such as the title strip, are
        // skipped by the null test in the loop.
        java.util.TreeSet<String> names = new java.util.TreeSet<>();
        for (int page = 0; page < groups.getChildCount(); page++) {
            androidx.recyclerview.widget.RecyclerView cards = groups.getChildAt(page).findViewById(R.id.event_cardList);
            for (int card = 0; cards != null && card < cards.getAdapter().getItemCount(); card++)
                names.add(((android.widget.TextView) AppRunner.bind(cards, card).itemView.findViewById(R.id.crousalEntity_name)).getText().toString());
        }
        // The three names the installed promotions are expected to show outside the classic group,
        // listed in TreeSet sort order.
        assertEquals("[Animal Puzzles, Garden Route Guide, Kruger Safari Guide]", names.toString());
    }

    @Test
    public void theOtherAppsOfTheCloudAreSyncedIntoTheDrawerAndTheFactPromo() throws Exception {
        // Seeds mapping document app_detail/622. App 80 is listed for factfile and featured, flyer
        // is empty, featured also lists 81, and factfile_interval is 3.
        Map<String, Object> mapping = new HashMap<>();
        mapping.put("app_list_factfile", new ArrayList<>(List.of(80L)));
        mapping.put("app_list_flyer", new ArrayList<>());
        mapping.put("app_list_featured", new ArrayList<>(List.of(80L, 81L))); // 81 has no details in the cloud
        mapping.put("factfile_interval", 3L);
        FirebaseFirestore.getInstance().document("app_detail/622/mapping/app_list").set(mapping);
        // English details for app 80: name, the same image for logo, factfile and featured, no
        // flyer, and its store link, which the promo click must open.
        Map<String, Object> app = new HashMap<>();
        app.put("app_id", 80L);
        app.put("app_name", "Kruger Safari Guide");
        app.put("app_logo_url", "https://images.example/app-assets/safari.png");
        app.put("factfile", "https://images.example/app-assets/safari.png");
        app.put("featured", "https://images.example/app-assets/safari.png");
        app.put("flyer", "");
        app.put("play_store_url", "market://details?id=com.example.safari");
        FirebaseFirestore.getInstance().document("app_detail/80/localized_detail/english").set(app);

        AppRunner.online();
        ActivityHomeNew home = Robolectric.buildActivity(ActivityHomeNew.class).setup().get();
        // Waits first for the sync to store factfile apps, then for the last drawer group to carry
        // the key moreApps0; that group must show app 80's name.
        AppRunner.waitFor(() -> !new GuideDataProvider(true).getFactfileCrossApps().isEmpty());
        AppRunner.waitFor(() -> {
            ExpandableListView drawer = home.findViewById(R.id.nav_menu);
            int last = drawer.getExpandableListAdapter().getGroupCount() - 1;
            return "moreApps0".equals(((MenuItem2) drawer.getExpandableListAdapter().getGroup(last)).key);
        });
        ExpandableListView drawer = home.findViewById(R.id.nav_menu);
        MenuItem2 promoted = (MenuItem2) drawer.getExpandableListAdapter().getGroup(drawer.getExpandableListAdapter().getGroupCount() - 1);
        assertEquals("Kruger Safari Guide", promoted.title);

        // Sets the fact counter to 3, the same value as factfile_interval, before the facts screen
        // is built; its fact_layout is then expected to show the promo.
        context.getSharedPreferences("myPref", Context.MODE_PRIVATE).edit().putInt("sp_app_fact_counter", 3).commit();
        FactsActivity facts = Robolectric.buildActivity(FactsActivity.class, new Intent().putExtra("catName", "Facts")).setup().get();
        View promo = facts.findViewById(R.id.fact_layout);
        // Waits for a click listener as well as visibility, since clicking before the promo is
        // wired would start nothing.
        AppRunner.waitFor(() -> promo.getVisibility() == View.VISIBLE && promo.hasOnClickListeners());
        promo.performClick();
        // The click starts the store link of app 80 and records its use; getCrossAppUsed is polled
        // until the record is there.
        assertEquals("market://details?id=com.example.safari", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        AppRunner.waitFor(() -> !new GuideDataProvider(true).getCrossAppUsed().isEmpty());
        assertEquals(80, new GuideDataProvider(true).getCrossAppUsed().get(0).getAppId());

        // Sets the counter back to 3 before the recipe screen, so that screen starts from that
        // value whatever the facts screen did to it.
        context.getSharedPreferences("myPref", Context.MODE_PRIVATE).edit().putInt("sp_app_fact_counter", 3).commit();
        FoodDetailViewActivity recipe = Robolectric.buildActivity(FoodDetailViewActivity.class, new Intent()
                .putExtra("table_name", "food").putExtra("term_id", 201).putExtra("detail_view_type", "food_view")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View methodPromo = null;
        // Finds the method tab among the recipe's fragments; if none is a RecipeMethodFragment,
        // methodPromo stays null.
        for (Fragment tab : recipe.getSupportFragmentManager().getFragments())
            if (tab instanceof RecipeMethodFragment)
                methodPromo = tab.getView().findViewById(R.id.fact_layout);
        // A lambda can only capture effectively final locals, and methodPromo is reassigned in the
        // loop, so it is copied here first.
        View shown = methodPromo;
        AppRunner.waitFor(() -> shown.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, shown.getVisibility());
    }

    @Test
    public void aPurchaseUnlocksOnlyWhenPaid() {
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        // With the paid flag false, a buy click stores no premium key and leaves the screen open.
        premium.findViewById(R.id.buy_all).performClick();
        assertFalse(premium.prefs.getBoolean("is_premium_all", false));
        assertFalse(premium.isFinishing());

        // Once Billing reports paid, buying the place tier sets only is_premium_place, leaves
        // is_premium_all false and finishes the activity.
        Billing.setPaidForTest(true);
        premium.findViewById(R.id.buy_place).performClick();
        assertTrue(premium.prefs.getBoolean("is_premium_place", false));
        assertFalse(premium.prefs.getBoolean("is_premium_all", false));
        assertTrue(premium.isFinishing());
    }

    @Test
    public void anInterstitialThatFailsToLoadLetsTheHeldBackDetailOpen() {
        AppRunner.online();
        // An online state plus a detailInterstitial value of 5 means an interstitial is due. The
        // grid click must still start ListViewDetailActivity when that ad does not load.
        context.getSharedPreferences("myPref", Context.MODE_PRIVATE).edit().putInt("detailInterstitial", 5).commit();
        EntityGridViewActivity grid = Robolectric.buildActivity(EntityGridViewActivity.class, new Intent()
                .putExtra("table_name", "Celebrity_Cells").putExtra("catName", "Celebrities").putExtra("detail_view_type", "list_view")
                .putExtra("selected_subcat", "Politics")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AppRunner.bind(grid.findViewById(R.id.my_recycler_view), 0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ListViewDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    @Test
    public void theBannerShowsUnlessTheUserIsAdFree() {
        FactsActivity withAds = Robolectric.buildActivity(FactsActivity.class, new Intent().putExtra("catName", "Facts")).setup().get();
        assertEquals(View.VISIBLE, withAds.findViewById(R.id.adView).getVisibility());
        // Setting is_premium_ad to true, then building a new FactsActivity, makes the banner GONE
        // where the first screen showed it.
        context.getSharedPreferences("myPref", Context.MODE_PRIVATE).edit().putBoolean("is_premium_ad", true).commit();
        FactsActivity adFree = Robolectric.buildActivity(FactsActivity.class, new Intent().putExtra("catName", "Facts")).setup().get();
        assertEquals(View.GONE, adFree.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void theDrawersPagesOpenTheWebPageAndTheFollowUsSheet() {
        ActivityHomeNew home = Robolectric.buildActivity(ActivityHomeNew.class).setup().get();
        // Opening Feedback may start other activities first, so intents are popped until one
        // targets ExternalPagesActivity. If none does, getNextStartedActivity returns null and the
        // loop fails on it.
        home.openMenuItem(new com.seltavik.cg.model.MenuItem2("Feedback", "feedback"));
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (!ExternalPagesActivity.class.getName().equals(page.getComponent().getClassName()))
            page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Builds the web activity from that intent to check which address its WebView loaded.
        ExternalPagesActivity web = Robolectric.buildActivity(ExternalPagesActivity.class, page).setup().get();
        assertEquals("https://exampleapp.example", shadowOf((WebView) web.findViewById(R.id.webView_external)).getLastLoadedUrl());

        AppRunner.online();
        // Get in touch adds a ShareBottomSheet under the tag follow_us; after idling, its fbBtn
        // starts an intent whose data is the page link checked below.
        home.openMenuItem(new com.seltavik.cg.model.MenuItem2("Get in touch", "get_in_touch"));
        shadowOf(Looper.getMainLooper()).idle();
        ShareBottomSheet sheet = (ShareBottomSheet) home.getSupportFragmentManager().findFragmentByTag("follow_us");
        sheet.getView().findViewById(R.id.fbBtn).performClick();
        Intent tab = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://www.facebook.com/exampleapp", tab.getDataString());
    }

    @Test
    public void anEntitysImageOpensFullScreen() {
        // Opens Celebrity_Cells row 301 by intent. A click on its image shows the fullscreen_image
        // dialog, whose pager holds one page.
        ListViewDetailActivity detail = Robolectric.buildActivity(ListViewDetailActivity.class, new Intent()
                .putExtra("table_name", "Celebrity_Cells").putExtra("term_id", 301).putExtra("detail_view_type", "list_view")).setup().get();
        detail.findViewById(R.id.term_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment viewer = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("fullscreen_image");
        assertTrue(viewer.getDialog().isShowing());
        assertEquals(1, ((ViewPager) viewer.getView().findViewById(R.id.pager)).getAdapter().getCount());
    }
}
