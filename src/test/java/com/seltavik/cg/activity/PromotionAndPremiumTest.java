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

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.cg.AppRunner;
import com.seltavik.cg.TestData;
import com.seltavik.cg.capetown.R;
import com.seltavik.cg.contribute.ShareBottomSheet;
import com.seltavik.cg.database.GuideDataProvider;

import java.util.function.BooleanSupplier;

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

    private Context context;

    @Before
    public void data() throws Exception {
        context = TestData.install();
    }

    @After
    public void unpaid() {
        Billing.setPaidForTest(false);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void otherAppsArePromotedFromTheServiceAndCached() throws Exception {
        WebServers.start();
        AppRunner.online();
        CrousalActivityNew promotions = Robolectric.buildActivity(CrousalActivityNew.class).setup().get();
        waitFor(() -> new GuideDataProvider(true).getCrossPromotions(0, null).size() == 3);
        assertEquals(3, new GuideDataProvider(true).getCrossPromotions(0, null).size());
        assertTrue(context.getSharedPreferences("myPref", Context.MODE_PRIVATE).getLong("crossPromotionServiceTime", -1) > 0);
        waitFor(() -> promotions.findViewById(R.id.pager_container) != null);
        ViewPager featured = ((com.seltavik.cg.utils.PagerContainer) promotions.findViewById(R.id.pager_container)).getViewPager();
        assertEquals(1, featured.getAdapter().getCount());
    }

    @Test
    public void aPurchaseUnlocksOnlyWhenPaid() {
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        premium.findViewById(R.id.buy_all).performClick();
        assertFalse(premium.prefs.getBoolean("is_premium_all", false));
        assertFalse(premium.isFinishing());

        Billing.setPaidForTest(true);
        premium.findViewById(R.id.buy_place).performClick();
        assertTrue(premium.prefs.getBoolean("is_premium_place", false));
        assertFalse(premium.prefs.getBoolean("is_premium_all", false));
        assertTrue(premium.isFinishing());
    }

    @Test
    public void theBannerShowsUnlessTheUserIsAdFree() {
        FactsActivity withAds = Robolectric.buildActivity(FactsActivity.class, new Intent().putExtra("catName", "Facts")).setup().get();
        assertEquals(View.VISIBLE, withAds.findViewById(R.id.adView).getVisibility());
        context.getSharedPreferences("myPref", Context.MODE_PRIVATE).edit().putBoolean("is_premium_ad", true).commit();
        FactsActivity adFree = Robolectric.buildActivity(FactsActivity.class, new Intent().putExtra("catName", "Facts")).setup().get();
        assertEquals(View.GONE, adFree.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void theDrawersPagesOpenTheWebPageAndTheFollowUsSheet() {
        ActivityHomeNew home = Robolectric.buildActivity(ActivityHomeNew.class).setup().get();
        home.openMenuItem(new com.seltavik.cg.model.MenuItem2("Feedback", "feedback"));
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (!ExternalPagesActivity.class.getName().equals(page.getComponent().getClassName()))
            page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ExternalPagesActivity web = Robolectric.buildActivity(ExternalPagesActivity.class, page).setup().get();
        assertEquals("https://exampleapp.example", shadowOf((WebView) web.findViewById(R.id.webView_external)).getLastLoadedUrl());

        AppRunner.online();
        home.openMenuItem(new com.seltavik.cg.model.MenuItem2("Get in touch", "get_in_touch"));
        shadowOf(Looper.getMainLooper()).idle();
        ShareBottomSheet sheet = (ShareBottomSheet) home.getSupportFragmentManager().findFragmentByTag("follow_us");
        sheet.getView().findViewById(R.id.fbBtn).performClick();
        Intent tab = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://www.facebook.com/exampleapp", tab.getDataString());
    }

    @Test
    public void anEntitysImageOpensFullScreen() {
        ListViewDetailActivity detail = Robolectric.buildActivity(ListViewDetailActivity.class, new Intent()
                .putExtra("table_name", "Celebrity_Cells").putExtra("term_id", 301).putExtra("detail_view_type", "list_view")).setup().get();
        detail.findViewById(R.id.term_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment viewer = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("fullscreen_image");
        assertTrue(viewer.getDialog().isShowing());
        assertEquals(1, ((ViewPager) viewer.getView().findViewById(R.id.pager)).getAdapter().getCount());
    }
}
