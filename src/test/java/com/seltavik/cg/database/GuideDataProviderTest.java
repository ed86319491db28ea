/*
 * Tests the data layer on the content database and a fresh user database, both put in place by
 * TestData.install before each test. GuideDataProvider(true) holds the user's own rows:
 * favourites, reviews, rewarded videos, translations and cross promotions. getInstance() reads
 * content for search, locks, place lists and the country outlook. Expected names and counts come
 * from the installed test data, and the last two tests cover AppHelper utilities.
 */
package com.seltavik.cg.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.seltavik.cg.TestData;
import com.seltavik.cg.model.Category;
import com.seltavik.cg.model.Category2;
import com.seltavik.cg.model.CrossPromotion;
import com.seltavik.cg.model.FilterLists;
import com.seltavik.cg.model.Review;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The data layer on real SQLite files: the content database that the build makes, and a fresh user.db. */
@RunWith(RobolectricTestRunner.class)
public class GuideDataProviderTest {

    /**
     * The provider for rows the user creates, opened fresh for each test.
     */
    private GuideDataProvider user;
    private Context context;

    @Before
    public void openDatabases() throws Exception {
        // install returns the context whose preferences the lock test edits.
        context = TestData.install();
        user = new GuideDataProvider(true);
    }

    @Test
    public void favouritesAreKeptPerTableAndSynced() {
        // The same id 1 is used in two tables; favourites are kept per id and table, so both
        // entries stand.
        user.addFavorite(1, "Table Mountain", "table_mountain.png", "places", "Nature", "map_view", 0);
        user.addFavorite(1, "Bobotie", "bobotie.png", "food", "Main course", "food_view", 0);
        assertTrue(user.isFavorite(1, "places"));
        assertTrue(user.isFavorite(1, "food"));
        assertEquals(2, user.getUnsyncedFavorites().size());

        // Once places is marked synced, only the food favourite is left unsynced.
        user.markFavoriteSynced(1, "places");
        assertEquals("food", user.getUnsyncedFavorites().get(0).getTableName());

        // Removing the places favourite leaves the food favourite with the same id.
        user.removeFavorite(1, "places");
        assertFalse(user.isFavorite(1, "places"));
        assertTrue(user.isFavorite(1, "food"));
    }

    @Test
    public void feedbackIsInsertedUpdatedAndDeleted() {
        user.insertFeedback(new Review(2, "", "ann@example.com", "Ann", "4", "It's lovely", "2026-01-02 10:00:00", 0, 1, 1));
        user.insertFeedback(new Review(2, "", "bob@example.com", "Bob", "3", "Windy", "2026-01-03 10:00:00", 0, 1, 1));
        user.insertFeedback(new Review(3, "", "ann@example.com", "Ann", "5", "Great", "2026-01-04 10:00:00", 0, 1, 1));
        // Entity 2 has two reviews by different users, and one user's two reviews span entities 2
        // and 3. Passing 0 as the entity returns all of that user's reviews.
        assertEquals(2, user.getFeedbacksByEntity(2).size());
        assertEquals(2, user.getFeedbacks("ann@example.com", 0).size());
        assertEquals("It's lovely", user.getFeedbacks("ann@example.com", 2).get(0).getFeedback());

        // The upper-case email still matches the existing row for entity 2, and both the rating
        // and the text change.
        user.updateFeedback(new Review(2, "", "ANN@example.com", "Ann", "2", "Too busy", "2026-01-05 10:00:00", 0, 1, 1));
        Review updated = user.getFeedbacks("ann@example.com", 2).get(0);
        assertEquals("2", updated.getRating());
        assertEquals("Too busy", updated.getFeedback());

        // Deleting by entity and email removes only the second user's row for entity 2.
        user.deleteFeedback(2, "bob@example.com");
        assertEquals(1, user.getFeedbacksByEntity(2).size());
    }

    @Test
    public void searchFindsByNameAndBySound() {
        GuideDataProvider content = GuideDataProvider.getInstance();
        ArrayList<Category2> byName = content.searchEntities("Mountain", "All", null, false, null);
        assertEquals(1, byName.size());
        assertEquals("Table Mountain", byName.get(0).getName());

        // The fourth argument true allows a sound-alike match, so the misspelt "Tabel Mountin"
        // still finds Table Mountain.
        ArrayList<Category2> bySound = content.searchEntities("Tabel Mountin", "All", null, true, null);
        assertEquals("Table Mountain", bySound.get(0).getName());

        // The section filter finds Island under Places but not under Cuisine.
        ArrayList<Category2> inSection = content.searchEntities("Island", "Places", "All", false, null);
        assertEquals("Robben Island", inSection.get(0).getName());
        assertTrue(content.searchEntities("Island", "Cuisine", "All", false, null).isEmpty());
    }

    @Test
    public void locksFollowTheRowFlagAndThePremiumPreferences() {
        GuideDataProvider content = GuideDataProvider.getInstance();
        // With no premium flags, 101 is open while 102, 202 and word 3 are locked.
        assertFalse(content.isEntityLocked(context, 101, "places", "map_view"));
        assertTrue(content.isEntityLocked(context, 102, "places", "map_view"));
        assertTrue(content.isEntityLocked(context, 202, "food", "food_view"));
        assertTrue(content.isEntityLocked(context, 3, "ld_word", ""));

        // is_premium_place opens the places entity only; the food entity stays locked.
        context.getSharedPreferences("myPref", Context.MODE_PRIVATE).edit().putBoolean("is_premium_place", true).commit();
        assertFalse(content.isEntityLocked(context, 102, "places", "map_view"));
        assertTrue(content.isEntityLocked(context, 202, "food", "food_view"));

        // is_premium_all opens the rest, the ld_word entry included.
        context.getSharedPreferences("myPref", Context.MODE_PRIVATE).edit().putBoolean("is_premium_all", true).commit();
        assertFalse(content.isEntityLocked(context, 202, "food", "food_view"));
        assertFalse(content.isEntityLocked(context, 3, "ld_word", ""));
    }

    @Test
    public void aRewardedVideoUnlocksItsSectionForOneHour() {
        // One rewarded-video row is seeded per detail category before dates are set on two of
        // them.
        user.saveRewardedVideos(GuideDataProvider.getInstance().getDetailCategories());
        long now = System.currentTimeMillis();
        // Dates are millisecond strings: 59 minutes ago is inside the one-hour window and 61
        // minutes is outside it.
        user.setRewardedVideoDate("food", String.valueOf(now - 59 * 60 * 1000));
        user.setRewardedVideoDate("Celebrity_Cells", String.valueOf(now - 61 * 60 * 1000));

        ArrayList<Category> videos = user.getRewardedVideos();
        HashMap<String, Boolean> available = new HashMap<>();
        for (Category video : videos)
            available.put(video.getTableName(), video.isAvailable());
        assertTrue(available.get("food"));
        assertFalse(available.get("Celebrity_Cells"));

        // Passing the video list to the search makes isFree follow the unlock: the food entity
        // comes back as 1 and the Celebrity_Cells entity as 0.
        Category2 pudding = GuideDataProvider.getInstance().searchEntities("Malva", "Cuisine", "All", false, videos).get(0);
        assertEquals(1, pudding.getIsFree());
        Category2 makeba = GuideDataProvider.getInstance().searchEntities("Miriam", "Celebrities", "All", false, videos).get(0);
        assertEquals(0, makeba.getIsFree());
    }

    @Test
    public void translationsAreCopiedForTheBaseLanguage() {
        // After refreshing from french, keys come back title-cased whatever case was asked, so
        // "hello" gives "Hello", and only the two requested keys are returned.
        user.refreshTranslations("french");
        HashMap<String, String> values = user.getTranslatedValues(new ArrayList<>(Arrays.asList("hello", "FOOD")));
        assertEquals("Bonjour", values.get("Hello"));
        assertEquals("Nourriture", values.get("Food"));
        assertEquals(2, values.size());
    }

    @Test
    public void placeEntitiesFilterByNameWithoutACityAndSortAcrossTables() {
        GuideDataProvider content = GuideDataProvider.getInstance();
        // With no city or country, the name prefix "Rob" alone picks Robben Island.
        ArrayList<Category2> byName = content.getPlaceEntities(null, null, null, "Rob", null, "map_view", 1);
        assertEquals(1, byName.size());
        assertEquals("Robben Island", byName.get(0).getName());

        // For this city and country, the place tables together give 6 entities, sorted with Table
        // Mountain first.
        ArrayList<Category2> byRank = content.getPlaceEntities("Cape Town", "South Africa", null, null, null, "map_view", 0);
        assertEquals(6, byRank.size());
        assertEquals("Table Mountain", byRank.get(0).getName());
    }

    @Test
    public void crossPromotionsAreSavedInBatchesAndReadBack() {
        ArrayList<CrossPromotion> apps = new ArrayList<>();
        // The kids flag alternates with i % 2, so 100 of the 200 apps have flag 1.
        for (int i = 0; i < 200; i++)
            apps.add(new CrossPromotion("App " + i, "img" + i, "store" + i, "desc", i % 2, "10", "4.5", "guides", "travel", 1));
        user.createCrossPromotionTable();
        user.saveCrossPromotions(apps);
        // Asking for flag 1 returns exactly those 100, with their category kept.
        ArrayList<CrossPromotion> featured = user.getCrossPromotions(1, null);
        assertEquals(100, featured.size());
        assertEquals("travel", featured.get(0).getAppCategory());
        assertEquals(1, featured.get(0).getKidsFlag());
    }

    @Test
    public void theOutlookReadsItsColumnsWhereverTheCountryNameStands() {
        // Country_Name is moved to the front of the column list, so the reader must find it by
        // name; the result holds only Capital and Population, with their values.
        TestData.content("update category set columns = '`Country_Name`,`flag`,`capital`,`population`' where table_name = 'country_detail'");
        FilterLists outlook = GuideDataProvider.getInstance().getCountryDetail("South Africa");
        assertEquals(Arrays.asList("Capital", "Population"), outlook.getNames());
        assertEquals(Arrays.asList("Pretoria", "62 million"), outlook.getTags());
    }

    @Test
    public void titleCaseTakesDoubleSpacesAndEmptyText() {
        // The double space collapses to one; toTitleCaseLower also lowers the capitals, as the
        // all-caps input shows.
        assertEquals("Cape Town", AppHelper.toTitleCase("cape  town"));
        assertEquals("Cape Town", AppHelper.toTitleCaseLower("CAPE  TOWN"));
        assertEquals("", AppHelper.toTitleCase(""));
    }

    @Test
    public void theCrashLoggerHandsTheCrashOnToTheHandlerBeforeIt() {
        // A recording handler is made the default and then the crash logger is installed, which
        // must pass the crash on to the handler it replaced. The finally block restores the
        // earlier handler for later tests.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] handled = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> handled[0] = crash);
        try {
            AppHelper.installCrashLogger();
            RuntimeException crash = new RuntimeException("crash");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(crash, handled[0]);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
