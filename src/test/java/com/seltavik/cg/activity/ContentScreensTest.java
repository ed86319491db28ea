/*
 * Opens the content screens on installed data and reads what they show: facts paged by country,
 * the country outlook, historical events paged by month with arrows, the home screen's first
 * flyer, the timed fact flyer, and the news feed. Pager pages are built and laid out by hand
 * through pageTexts, and collect then gathers every TextView's text from the view tree, binding
 * each RecyclerView's items itself. Some tests first delete rows with TestData.content to reach
 * the empty cases, and the news test starts local web servers before going online.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.cg.AppRunner;
import com.seltavik.cg.TestData;
import com.seltavik.cg.capetown.R;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.WebServers;

/** Facts, historical events, the country outlook and the flyers, read from the bundled data. */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

    @Before
    public void data() throws Exception {
        TestData.install();
    }

    @Test
    public void factsArePagedByCountryAndPremiumOnesAreMarked() {
        FactsActivity facts = Robolectric.buildActivity(FactsActivity.class,
                new Intent().putExtra("catName", "Facts")).setup().get();
        ViewPager pager = facts.findViewById(R.id.pager);
        // Pages are titled by country, with South Africa first.
        assertEquals("South Africa", pager.getAdapter().getPageTitle(0));
        ArrayList<String> texts = pageTexts(pager, 0);
        // The South Africa page holds three facts.
        assertEquals(3, texts.size());
        assertTrue(texts.contains("Table Mountain is one of the oldest mountains on Earth."));
        // At least one fact is premium, marked by an asterisk at the start or end of its text.
        assertTrue(texts.stream().anyMatch(text -> text.startsWith("*") || text.endsWith("*")));
    }

    @Test
    public void theOutlookShowsTheCountryDetail() {
        // The outlook reuses FactsActivity, pointed at the country_detail table instead of the
        // facts.
        FactsActivity outlook = Robolectric.buildActivity(FactsActivity.class,
                new Intent().putExtra("catName", "Outlook").putExtra("table_name", "country_detail")).setup().get();
        ViewPager pager = outlook.findViewById(R.id.pager);
        assertEquals("South Africa", pager.getAdapter().getPageTitle(0));
        ArrayList<String> texts = pageTexts(pager, 0);
        assertTrue(texts.toString(), texts.contains("Pretoria"));
        assertTrue(texts.toString(), texts.contains("Afrikaans, English, isiXhosa, isiZulu"));
    }

    @Test
    public void eventsAreShownByMonthAndTheArrowsSkipEmptyMonths() {
        HistoricalEventsActivity events = Robolectric.buildActivity(HistoricalEventsActivity.class,
                new Intent().putExtra("catName", "Events").putExtra("month", 2)).setup().get();
        TextView month = events.findViewById(R.id.selectDate);
        ViewPager pager = events.findViewById(R.id.pager);
        assertEquals("February", month.getText().toString());
        assertEquals("Politics", pager.getAdapter().getPageTitle(0));
        assertTrue(pageTexts(pager, 0).contains("Nelson Mandela released"));

        // From February the right arrow skips March, which has no events, to April; left returns
        // to February.
        events.findViewById(R.id.arrow_right).performClick();
        assertEquals("April", month.getText().toString());
        events.findViewById(R.id.arrow_left).performClick();
        assertEquals("February", month.getText().toString());
        // Left from February passes January, which is empty, and wraps round to December, whose
        // first page is Science.
        events.findViewById(R.id.arrow_left).performClick();
        assertEquals("December", month.getText().toString());
        assertEquals("Science", pager.getAdapter().getPageTitle(0));
    }

    @Test
    public void withNoEventsInAnyMonthTheScreenSaysSo() {
        // With every event deleted, no month has anything to show.
        TestData.content("delete from event");
        HistoricalEventsActivity events = Robolectric.buildActivity(HistoricalEventsActivity.class,
                new Intent().putExtra("catName", "Events").putExtra("month", 2)).setup().get();
        assertEquals(View.VISIBLE, events.findViewById(R.id.txtEmptyData).getVisibility());
        // An arrow tap with no month to move to still leaves the empty notice showing.
        events.findViewById(R.id.arrow_left).performClick();
        assertEquals(View.VISIBLE, events.findViewById(R.id.txtEmptyData).getVisibility());
    }

    @Test
    public void theHomeScreensFirstFlyerShowsOnceUntilClosed() {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(ActivityHomeNew.class).setup();
        // Building the home screen first starts the flyer, on the first run.
        Intent first = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeScreenFlyerActivity.class.getName(), first.getComponent().getClassName());
        HomeScreenFlyerActivity flyer = Robolectric.buildActivity(HomeScreenFlyerActivity.class, first).setup().get();
        // The first flyer's pager holds one page.
        assertEquals(1, ((ViewPager) flyer.findViewById(R.id.pager)).getAdapter().getCount());
        assertTrue(flyer.findViewById(R.id.flyer_orientation).getBackground() != null);

        // Closing the flyer finishes it and stores firstTimeText as false in myPref.
        flyer.findViewById(R.id.cancelFlyer).performClick();
        assertTrue(flyer.isFinishing());
        assertFalse(context.getSharedPreferences("myPref", Context.MODE_PRIVATE).getBoolean("firstTimeText", true));
        // Earlier intents are cleared so that the next read sees only what the second home screen
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Robolectric.buildActivity(ActivityHomeNew.class).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The second home screen may start nothing or some other screen, but never the flyer
        // again.
        assertTrue(next == null || !HomeScreenFlyerActivity.class.getName().equals(next.getComponent().getClassName()));
    }

    @Test
    public void theFlyerShowsAFactAndClosesAfterFifteenSeconds() {
        // Offline, the flyer shows a fact from the bundled data.
        AppRunner.offline();
        ActivityController<FlyerActivity> controller = Robolectric.buildActivity(FlyerActivity.class).setup();
        FlyerActivity flyer = controller.get();
        TextView fact = flyer.findViewById(R.id.flyerText);
        assertEquals(View.VISIBLE, flyer.findViewById(R.id.factLayout).getVisibility());
        assertTrue(fact.getText().length() > 0);
        assertFalse(flyer.isFinishing());
        // Fifteen seconds of looper time pass with no user action, after which the flyer must be
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertTrue(flyer.isFinishing());

        // Pausing the flyer schedules an alarm whose pending intent opens FlyerActivity again.
        controller.pause();
        AlarmManager alarms = (AlarmManager) flyer.getSystemService(Context.ALARM_SERVICE);
        assertEquals(FlyerActivity.class.getName(),
                shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void withoutFactsATapOnTheFlyerOpensNothing() {
        AppRunner.offline();
        // With every fact deleted, a tap on the fact area starts no screen and leaves the flyer
        // open.
        TestData.content("delete from fact");
        FlyerActivity flyer = Robolectric.buildActivity(FlyerActivity.class).setup().get();
        flyer.findViewById(R.id.factLayout).performClick();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(flyer.isFinishing());
    }

    @Test
    public void newsAreReadFromTheFeedAndOpenInACustomTab() throws Exception {
        // The web servers are started before going online, so the feed the news screen requests
        // can be read.
        WebServers.start();
        AppRunner.online();
        NewsActivityNew news = Robolectric.buildActivity(NewsActivityNew.class, new Intent().putExtra("catName", "News"))
                .setup().get();
        RecyclerView list = news.findViewById(R.id.event_cardList);
        // The feed is read asynchronously, so the test waits until the list has an adapter.
        AppRunner.waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getItemCount());
        // A holder of view type 0 is bound at position 1, the second item, to read that item's
        // title and summary.
        RecyclerView.ViewHolder first = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(first, 1);
        ArrayList<String> texts = new ArrayList<>();
        collect(first.itemView, texts);
        assertTrue(texts.toString(), texts.contains("Penguin numbers rise at Boulders Beach"));
        assertTrue(texts.toString(), texts.contains("Rangers count more breeding pairs than last year."));

        // Tapping the item starts a view intent for the item's link.
        first.itemView.performClick();
        Intent tab = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://feeds.bbci.co.uk/news/penguins", tab.getDataString());
    }

    /** The texts of the views of one page, as the pager builds it. */
    static ArrayList<String> pageTexts(ViewPager pager, int position) {
        PagerAdapter adapter = pager.getAdapter();
        // instantiateItem builds the page and adds it to the pager; idling then runs any work the
        // page posted while being built.
        View page = (View) adapter.instantiateItem(pager, position);
        shadowOf(Looper.getMainLooper()).idle();
        // The page is measured and laid out at a fixed 1080 by 4000 pixels, so its views have
        // sizes even though no window shows them.
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 1080, 4000);
        ArrayList<String> texts = new ArrayList<>();
        collect(page, texts);
        return texts;
    }

    private static void collect(View view, ArrayList<String> texts) {
        // Texts are gathered depth first, in child order.
        if (view instanceof TextView)
            texts.add(((TextView) view).getText().toString());
        // A RecyclerView's items are created and bound here for every adapter position with that
        // position's view type, so items that would be off screen are counted too.
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
                list.getAdapter().bindViewHolder(holder, i);
                collect(holder.itemView, texts);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
