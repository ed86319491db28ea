/*
 * Reads and writes two SQLite files: country_guide.db under AppState.dataPath, kept in a static
 * handle that every instance shares, and user.db under AppState.cachePath, kept per instance for
 * favorites, feedback, translations, rewarded-video unlocks, cross-promotions and contributions.
 * The constructor used decides which handle an instance holds: getInstance opens only the content
 * file, the one-flag constructor opens only user.db, and the two-flag constructor reopens the
 * content file and can attach user.db as user_db. Most methods build SQL text, walk the cursor
 * into model objects and print any exception, returning whatever they gathered. Many queries are
 * built from the category table's table_name, flag_detail_view and comma-separated columns list,
 * and union the per-category tables.
 */
package com.seltavik.cg.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import com.seltavik.cg.config.DataFileConstants;
import com.seltavik.cg.model.AppDetail;
import com.seltavik.cg.model.Category;
import com.seltavik.cg.model.Category2;
import com.seltavik.cg.model.CrossPromotion;
import com.seltavik.cg.model.EventItem;
import com.seltavik.cg.model.Fact;
import com.seltavik.cg.model.FactItem;
import com.seltavik.cg.model.FactRecord;
import com.seltavik.cg.model.FilterLists;
import com.seltavik.cg.model.LanguageWord;
import com.seltavik.cg.model.PackItem;
import com.seltavik.cg.model.PlaceMarker;
import com.seltavik.cg.model.RandomMessage;
import com.seltavik.cg.model.Review;
import com.seltavik.cg.utils.PhoneticEncoder;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Content queries go through the shared static handle, so any instance can call them once
 * getInstance has opened it. User-table methods go through userDatabase, which only the one-flag
 * constructor sets, so those calls need an instance built that way.
 */
public class GuideDataProvider {
	/**
	 * Lazily created singleton; getInstance rebuilds it whenever the static content handle is
	 * still null.
	 */
	private static GuideDataProvider instance;
	/**
	 * Static, so the singleton and every instance made by the boolean constructors read through
	 * the same connection; the two-flag constructor overwrites it for all of them.
	 */
	private static SQLiteDatabase countryGuideDb;

	/**
	 * Per-instance handle to user.db; it stays null on instances made by the no-argument
	 * constructor, including the singleton.
	 */
	private SQLiteDatabase userDatabase;
	/**
	 * Table in user.db where installAudioPackages records one row per audio package name.
	 */
	private final String audioPackageTable = "installed_audio_package";

	/**
	 * Key column of the word table used instead of id by isEntityLocked, unlockEntities and
	 * isEntityFree.
	 */
	private final String setIdColumn = "set_id";

	/**
	 * The word table is keyed by key_id and set_id rather than id, so updateField, deleteEntities,
	 * getEntityImages, isEntityLocked, unlockEntities and isEntityFree switch their key column
	 * when handed this name (compared case-insensitively).
	 */
	public final String ldWordTable = "ld_word";
	public final String ldWordCategoryTable = "ld_word_category";
	/**
	 * Country column of country_detail; getCountryDetail strips it from the selected columns and
	 * uses it in the WHERE clause instead.
	 */
	private final String countryNameColumn = "Country_Name";
	private final String countryDetailTable = "country_detail";


	private final String userFeedbackTable = "user_feedback";


	/**
	 * Alias under which user.db is attached to the content connection; getFeedbacksWithEntities
	 * qualifies user_feedback with it, so that query only works on a connection where the ATTACH
	 * ran.
	 */
	private final String userDbName = "user_db";
	private final String wordOfTheDayTable = "word_of_the_day";
	/**
	 * Value matched case-insensitively against the key column of word_of_the_day to choose
	 * notification templates.
	 */
	private final String msgOfDayKey = "msgEduMsgOfDay";
	/**
	 * Table in user.db holding one row per rewarded-video category with the time its video was
	 * last watched.
	 */
	private final String rewardedVideoTable = "rewarded_video";
	private final String crossPromotionTable = "cross_promotion";
	private final String favoritesTable = "Favorites";
	/**
	 * Key/value table in user.db filled by saveTranslations; refreshTranslations gives its key
	 * column a UNIQUE constraint.
	 */
	private final String translatedValuesTable = "translatedValues";



	/**
	 * Opens nothing; getInstance uses it and then sets the static content handle itself.
	 */
	public GuideDataProvider() {
		super();

	}

	/**
	 * The flag's value is not read; this form only opens or creates user.db. If the open fails the
	 * error is printed and userDatabase stays null.
	 */
	public GuideDataProvider(boolean flag) {
		super();

		try {
			// openOrCreateDatabase creates an empty file when none exists, so tables must then be
			// made by prepareDatabase before use.
			userDatabase = SQLiteDatabase.openOrCreateDatabase(new File(AppState.cachePath + "user.db"), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Neither flag value changes which file is opened; content is not read, and attachUserDb only
	 * decides the ATTACH. Because the handle is static, this replaces the connection seen by
	 * getInstance and every other instance.
	 */
	public GuideDataProvider(boolean content, boolean attachUserDb) {
		super();

		try {
			countryGuideDb = SQLiteDatabase.openOrCreateDatabase(new File(AppState.dataPath + "country_guide/" + "country_guide.db"),
					null);
			// attachUserDb attaches user.db as user_db so content queries can join user_feedback, as
			// getFeedbacksWithEntities does.
			if (attachUserDb)
				countryGuideDb.execSQL("ATTACH '" + AppState.cachePath + "user.db' AS " + userDbName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized so two threads cannot both build the singleton. It also rebuilds the instance
	 * when the static handle is null, so a later call retries the open after a failed one.
	 */
	public synchronized static GuideDataProvider getInstance() {
		if(instance == null || countryGuideDb == null) {
			instance = new GuideDataProvider();

			try {
				openCountryGuideDb();
			}
			catch(SQLException e) {
				if(countryGuideDb == null) {
					AppHelper.installCrashLogger();
					e.printStackTrace();
				}
			}
		}
		return instance;
	}
	/**
	 * Any failure while opening, SQLException included, is caught and printed here, leaving
	 * countryGuideDb as it was.
	 */
	private static void openCountryGuideDb() throws SQLException {
		try {
			countryGuideDb = SQLiteDatabase.openOrCreateDatabase(new File(AppState.dataPath + "country_guide/" + "country_guide.db"),
					null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads key_name and the column named by language from message_localization into a single map
	 * and returns a list holding just that map. The language string is spliced in as a column
	 * name, so it must name an existing column. An empty table still yields one empty map, while a
	 * failed query yields an empty list because the map is added only after the loop.
	 */
	public ArrayList<HashMap<String, String>> getTranslations(String language) {
		HashMap<String, String> pair = new HashMap<String, String>();
		String sql = "select key_name, " + language + " from " + "`message_localization`";
		ArrayList<HashMap<String, String>> mapList = new ArrayList<HashMap<String, String>>();
		try {
			Cursor c = countryGuideDb.rawQuery(sql, null);
			c.moveToFirst();
			while (!c.isAfterLast()) {
				pair.put(c.getString(0), c.getString(1));
				c.moveToNext();
			}
			mapList.add(pair);
			if (c != null)
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mapList;
	}

	/**
	 * Replaces the contents of translatedValues: deletes every row when the table has any, then
	 * inserts one row per map entry. One ContentValues object is reused, with each entry's put of
	 * key and value overwriting the previous one before its insert.
	 */
	public void saveTranslations(ArrayList<HashMap<String, String>> translations) {
		Cursor c;
		try {
			c = userDatabase.rawQuery("SELECT * FROM " + translatedValuesTable, null);
		} catch (Exception e) {
			e.printStackTrace();
			c = null;
		}
		ContentValues values = new ContentValues();
		// getCount on the probe cursor decides whether old rows are cleared first; when the probe
		// query itself fails c is null.
		if (c.getCount() > 0) {
			try {
				userDatabase.delete(translatedValuesTable, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Iterator<HashMap<String, String>> iterator = translations.iterator();
		while (iterator.hasNext()) {
			for (Map.Entry<String, String> entry : iterator.next().entrySet()) {
				values.put("key", entry.getKey());
				values.put("value", entry.getValue());
				try {
					// SQLiteDatabase.insert reports failures such as a repeated UNIQUE key by
					// returning -1 rather than throwing, so a duplicate key across the maps is
					// simply not stored.
					userDatabase.insert(translatedValuesTable, null, values);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * With null or empty keys returns every stored pair; otherwise builds a quoted, lower-cased IN
	 * list. Example: keys Home and It's give where lower(key) in ('home', 'it''s'). Quotes are
	 * doubled before lower-casing, and the returned map keeps each key in its stored case.
	 */
	public HashMap<String, String> getTranslatedValues(ArrayList<String> keys) {
		String sql = "select key, value from " + translatedValuesTable;
		HashMap<String, String> translations = new HashMap<String, String>();
		if (keys != null && keys.size() > 0) {
			StringBuilder keyList = new StringBuilder("");
			for (int i = 0; i < keys.size(); i++) {
				if (i > 0)
					keyList.append(", ");
				keyList.append("'" + keys.get(i).replaceAll("'", "''") + "'");
			}
			sql = "select key, value from " + translatedValuesTable + " where lower(key) in (" + keyList.toString().toLowerCase()
					+ ")";
		}
		Cursor c = null;
		try {
			c = userDatabase.rawQuery(sql, null);
			c.moveToFirst();
			while (!c.isAfterLast()) {
				translations.put(c.getString(0), c.getString(1));
				c.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (c != null)
			c.close();
		return translations;
	}


	/**
	 * One Category per distinct country among cities with a non-zero status, deduplicated
	 * case-insensitively and sorted by lower-cased name. The image is the lower-cased country plus
	 * .jpg, so Kenya gives kenya.jpg.
	 */
	public ArrayList<Category> getCountries() {
		ArrayList<Category> countries = new ArrayList<Category>();

		String country = "select distinct country collate nocase from ed_city_master where status != 0 order by lower(country) ";
		try {

			Cursor c = countryGuideDb.rawQuery(country, null);

			c.moveToFirst();
			while (!c.isAfterLast()) {
				// c.getString(0) is lower-cased directly, so a NULL country row throws and ends
				// the list with the countries read so far.
				Category category = new Category(0, null, null, c.getString(0), c.getString(0).toLowerCase() + ".jpg");

				countries.add(category);
				c.moveToNext();
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return countries;
	}

	/**
	 * Lists every inapp_pkg row in id order, downloaded or not; is_downloaded is passed last as an
	 * int.
	 */
	public ArrayList<PackItem> getInappPackages() {
		ArrayList<PackItem> packages = new ArrayList<PackItem>();

		String notDownloadedApps = "Select id, name, description, zip_name, type, dataset, size, is_downloaded from inapp_pkg  order by id";

		try {

			Cursor c = countryGuideDb.rawQuery(notDownloadedApps, null);

			c.moveToFirst();
			while (!c.isAfterLast()) {
				PackItem app = new PackItem(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5),
						c.getString(6), c.getInt(7));
				packages.add(app);
				c.moveToNext();
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return packages;
	}

	/**
	 * True when at least one inapp_pkg row still has is_downloaded = 0; a failed query leaves the
	 * result false.
	 */
	public boolean haveInappPackageToDownload() {
		boolean haveApp = false;

		String atleastOneAppNotDownloadedYet = "Select id from inapp_pkg where is_downloaded = 0";

		try {

			Cursor c = countryGuideDb.rawQuery(atleastOneAppNotDownloadedYet, null);

			if (c != null && c.getCount() > 0) {
				System.out.println("haveInappPackageToDownload : true");
				haveApp = true;
			}
			else
				System.out.println("haveInappPackageToDownload : false");

			if (c != null)
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("haveInappPackageToDownload : Result : " + haveApp);
		return haveApp;
	}

	/**
	 * Marks rows whose zip_name matches case-insensitively as downloaded, which removes them from
	 * haveInappPackageToDownload's count. Quotes are doubled before lower-casing and the stored
	 * name is lower-cased in SQL, so Pack.ZIP matches pack.zip. A null name does nothing.
	 */
	public void markInappPackageDownloaded(String zipName) {
		if (zipName != null) {
			ContentValues values = new ContentValues();
			values.put("is_downloaded", "1");

			try {
				countryGuideDb.update("inapp_pkg", values, " lower(zip_name) = '" + zipName.replaceAll("'", "''").toLowerCase() + "' ",
						null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Distinct non-null countries of the fact table ordered by how many facts each has, ties
	 * alphabetical. Example: A with 5, B with 5 and C with 7 facts gives C, A, B.
	 */
	public ArrayList<String> getFactCountries() {
		ArrayList<String> countryList = new ArrayList<String>();

		String sql = "select country from fact where country is not null  group by country order by count(*) desc, country";
		System.out.println("getFactCountryList : " + sql);
		try {

			Cursor c = countryGuideDb.rawQuery(sql, null);

			c.moveToFirst();
			while (!c.isAfterLast()) {

				countryList.add(c.getString(0));
				c.moveToNext();
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			System.out.println("Dataprovider getAllFacts null exception");
			e.printStackTrace();
		}

		return countryList;
	}

	/**
	 * Selects one row at random with random() limit 1, so the loop runs at most once. With
	 * checkPremium, a row whose volatile column is 1 gets an asterisk appended to its text. The
	 * color argument here is 0, unlike getFactsByCountry. Returns null for an empty table or a
	 * failed query.
	 */
	public Fact getRandomFact(boolean checkPremium) {
		String sql = "select id, country, facts, volatile from fact order by random() limit 1";
		System.out.println("getSingleFactRandom : " + sql);
		Fact randomFact = null;
		try {

			Cursor c = countryGuideDb.rawQuery(sql, null);
			StringBuilder factString = new StringBuilder();

			c.moveToFirst();
			while (!c.isAfterLast()) {
				factString = new StringBuilder(c.getString(2));
				if (checkPremium && c.getInt(3) == 1)
					factString.append("*");
				randomFact = new Fact(c.getInt(0), factString.toString(), c.getString(1), 0);
				c.moveToNext();
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			System.out.println("Dataprovider getAllFacts null exception");
			e.printStackTrace();
		}

		return randomFact;
	}

	/**
	 * A null country returns every fact; otherwise the country is compared with collate nocase
	 * after quote doubling. The asterisk marker works as in getRandomFact, and each fact gets a
	 * random light color from AppHelper.
	 */
	public ArrayList<Fact> getFactsByCountry(String country, boolean checkPremium) {
		ArrayList<Fact> factsList = new ArrayList<Fact>();

		String sql = "select id,country,facts,volatile from fact ";
		if (country != null) {
			sql = "select id,country,facts,volatile from fact " + " where country = '" + country.replaceAll("'", "''")
					+ "' collate nocase";
			System.out.println("getFactsList : " + sql);
		}

		try {

			Cursor c = countryGuideDb.rawQuery(sql, null);
			StringBuilder factString = new StringBuilder();

			c.moveToFirst();
			while (!c.isAfterLast()) {
				factString = new StringBuilder(c.getString(2));
				if (checkPremium && c.getInt(3) == 1)
					factString.append("*");
				factsList.add(new Fact(c.getInt(0), factString.toString(), c.getString(1), AppHelper.randomLightColor()));
				c.moveToNext();
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			System.out.println("Dataprovider getAllFacts null exception");
			e.printStackTrace();
		}

		return factsList;
	}


	/**
	 * Home categories in sequence_id order, leaving out rows whose table_name contains
	 * ed_city_master while keeping rows with a NULL table_name. Each category gets a fresh random
	 * light color, so colors differ between calls.
	 */
	public ArrayList<Category> getHomeCategories() {
		ArrayList<Category> homeCategories = new ArrayList<Category>();

		// category table
		String sql = "select cat_id, name_to_show, image, flag_detail_view,table_name, columns,is_free, data_line  from category where "
				+ "[show_on_home]=1 and (table_name not like '%ed_city_master%' or table_name is null) "
				+ "order by [sequence_id]";

		try {
			Cursor c = countryGuideDb.rawQuery(sql, null);

			c.moveToFirst();
			while (!c.isAfterLast()) {
				Category homeCategory = new Category(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c
						.getString(5), c.getInt(6), c.getString(7), AppHelper.randomLightColor());

				homeCategories.add(homeCategory);
				c.moveToNext();
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return homeCategories;
	}

	/**
	 * Home categories with a detail view other than map_view, one per table_name through group by.
	 * Rows with a NULL flag_detail_view drop out because comparisons with NULL are not true. For
	 * the non-aggregated columns of a group, SQLite returns values from one of that group's rows.
	 */
	public ArrayList<Category> getDetailCategories() {
		ArrayList<Category> homeCategories = new ArrayList<Category>();

		// category table
		String sql = "select cat_id, name_to_show, image, flag_detail_view,table_name, columns,is_free, data_line  from category where "
				+ "[show_on_home]=1 and flag_detail_view != \"\" and flag_detail_view != \"map_view\" " + "group by table_name " + "order by [sequence_id]";

		try {
			Cursor c = countryGuideDb.rawQuery(sql, null);

			c.moveToFirst();
			while (!c.isAfterLast()) {
				Category homeCategory = new Category(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c
						.getString(5), c.getInt(6), c.getString(7), AppHelper.randomLightColor());

				homeCategories.add(homeCategory);
				c.moveToNext();
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return homeCategories;
	}

	/**
	 * Home categories whose flag_detail_view is NULL, leaving out city-master tables, one row per
	 * table_name, in sequence_id order.
	 */
	public ArrayList<Category> getNoDetailCategories() {
		ArrayList<Category> homeCategories = new ArrayList<Category>();

		// category table
		String sql = "select cat_id, name_to_show, image, flag_detail_view,table_name, columns,is_free, data_line from category where "
				+ "[show_on_home]=1 and flag_detail_view IS NULL and (table_name not like '%ed_city_master%' or table_name is null) "
				+ "group by table_name " + "order by [sequence_id]";

		try {
			Cursor c = countryGuideDb.rawQuery(sql, null);

			c.moveToFirst();
			while (!c.isAfterLast()) {
				Category homeCategory = new Category(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c
						.getString(5), c.getInt(6), c.getString(7), AppHelper.randomLightColor());

				homeCategories.add(homeCategory);
				c.moveToNext();
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return homeCategories;
	}

	/**
	 * Home categories whose detail view is map_view, one row per table_name, in sequence_id order.
	 */
	public ArrayList<Category> getMapViewCategories() {
		ArrayList<Category> mapViewCategories = new ArrayList<Category>();

		// category table
		String sql = "select cat_id, name_to_show, image, flag_detail_view,table_name, columns,is_free, data_line  from category where "
				+ "[show_on_home]=1 and flag_detail_view == \"map_view\" " + "group by table_name " + "order by [sequence_id]";

		try {
			Cursor c = countryGuideDb.rawQuery(sql, null);

			c.moveToFirst();
			while (!c.isAfterLast()) {
				Category homeCategory = new Category(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c
						.getString(5), c.getInt(6), c.getString(7), AppHelper.randomLightColor());

				mapViewCategories.add(homeCategory);
				c.moveToNext();
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mapViewCategories;
	}

	/**
	 * Looks up the category rows for the given table names, matched case-insensitively, restricted
	 * to show_on_home and ordered by sequence_id. A null or empty list returns an empty list
	 * without querying.
	 */
	public ArrayList<Category> getCategoriesForFavorites(ArrayList<String> tableNames) {
		ArrayList<Category> homeCategories = new ArrayList<Category>();

		if (tableNames != null && tableNames.size() > 0) {
			StringBuilder names = new StringBuilder("");
			for (int i = 0; i < tableNames.size(); i++) {
				if (i > 0)
					names.append(",");
				if (tableNames.get(i) != null)
					names.append("'" + tableNames.get(i).replaceAll("'", "''") + "'");
			}

			String sql = "select cat_id, name_to_show, image, flag_detail_view,table_name, columns,is_free, data_line  from category where "
					+ "lower(table_name) in (" + names.toString().toLowerCase() + ") and [show_on_home]=1 " + "order by [sequence_id]";

			System.out.println("getCategoriesForFav : sql : " + sql);

			try {
				Cursor c = countryGuideDb.rawQuery(sql, null);

				c.moveToFirst();
				while (!c.isAfterLast()) {
					Category homeCategory = new Category(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c
							.getString(5), c.getInt(6), c.getString(7), AppHelper.randomLightColor());

					homeCategories.add(homeCategory);
					c.moveToNext();
				}
				if (c != null)
					c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		System.out.println("getCategoriesForFav : list size : " + homeCategories.size());
		return homeCategories;
	}

	/**
	 * Home categories whose detail view is one of map_view, list_view, route_view or food_view,
	 * with name, table and view only. A null or empty dataLine means every data line; otherwise
	 * data_line must match exactly. getFeedbacksWithEntities, searchEntities and
	 * getPopularCategories union the returned tables, so every table listed here must have the
	 * columns those queries select.
	 */
	public ArrayList<Category> getMainCategories(final String dataLine) {
		ArrayList<Category> mainCategoryList = new ArrayList<Category>();
		// category table
		String mainCategories = "Select name_to_show,table_name,flag_detail_view from category  where "
				+ "flag_detail_view in ('map_view','list_view','route_view','food_view') " + "and show_on_home=1";
		if (dataLine != null && !dataLine.equalsIgnoreCase(""))
			mainCategories += " and data_line= '" + dataLine.replaceAll("'", "''") + "'";

		try {

			Cursor c = countryGuideDb.rawQuery(mainCategories, null);

			c.moveToFirst();
			while (!c.isAfterLast()) {
				Category maincategory = new Category(c.getString(0), c.getString(1), "", c.getString(2));
				mainCategoryList.add(maincategory);
				c.moveToNext();
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mainCategoryList;
	}

	/**
	 * Cities from ed_city_master with a non-empty, non-zero status, optionally limited to the
	 * countries of the given categories. Sort 2 orders by name; 1 and any other value order by
	 * status descending. The image is lower-cased and the country image is the lower-cased country
	 * plus .jpg, with NULL staying null.
	 */
	public ArrayList<Category> getCitiesByCategories(ArrayList<Category> categories, int sort) {
		ArrayList<Category> cities = new ArrayList<Category>();
		boolean countriesExist = false;
		StringBuilder countryNames = new StringBuilder("");

		if (categories != null && categories.size() > 0) {
			countriesExist = true;
			for (int i = 0; i < categories.size(); i++) {
				if (i > 0)
					countryNames.append(", ");
				// Each category must have a non-null country; quotes are doubled before
				// lower-casing, and SQL compares lower(country) against these lower-cased
				// literals.
				countryNames.append("'" + categories.get(i).getCountry().replaceAll("'", "''").toLowerCase() + "'");
			}
		}

		String sql = "select id, name,image, country from ed_city_master where status != \"\" and status != 0";

		if (countriesExist)
			sql = "select id, name,image, country from ed_city_master where status != \"\" and status != 0"
					+ " and lower(country) in (" + countryNames.toString() + ")";

		switch (sort) {
			case 1:
				sql += " order by status desc";
				break;

			case 2:
				sql += " order by name";
				break;

			default:
				sql += " order by status desc";
				break;
		}

		try {

			Cursor c = countryGuideDb.rawQuery(sql, null);

			c.moveToFirst();
			while (!c.isAfterLast()) {
				Category eachCity = new Category(c.getInt(0), c.getString(1), c.getString(2) == null ? null : c.getString(2).toLowerCase(), c.getString(3),
						c.getString(3) == null ? null : c.getString(3).toLowerCase() + ".jpg");
				cities.add(eachCity);
				c.moveToNext();
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cities;
	}




	/**
	 * Home categories whose data_line is places in any letter case, with only display name and
	 * table name filled.
	 */
	public ArrayList<Category> getPlaceCategories() {
		ArrayList<Category> placeCategories = new ArrayList<Category>();

		String placeCategory = "select name_to_show,table_name from category  where [show_on_home]=1 and lower(data_line) = lower('places') order by [sequence_id]";

		try {
			Cursor c = countryGuideDb.rawQuery(placeCategory, null);

			c.moveToFirst();
			while (!c.isAfterLast()) {
				placeCategories.add(new Category(c.getString(0), c.getString(1)));
				c.moveToNext();
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return placeCategories;
	}


	/**
	 * Loads at most eight points of the named route, matched case-insensitively, reading columns
	 * by name from SELECT * in the order SQLite returns them. routeName must be non-null, since it
	 * is lower-cased before the try.
	 */
	public List<PlaceMarker> getRoutePoints( String routeName) {

		List<PlaceMarker> placeMarkers = new ArrayList<PlaceMarker>();
		// routepoint table

		String sql = "SELECT * from [routepoint] where lower([rte_name]) = '"
				+ routeName.toLowerCase().replaceAll("'", "''") + "' LIMIT 8";

		try {
			Cursor c = countryGuideDb.rawQuery(sql, null);
			String rte_name, rtept_name, rtept_longdesc, rtept_shortdesc, rtept_region, rtept_country, rtept_city, wikipedia, youtube, picasa;
			Double rtept_coord_1, rtept_coord_2;
			int rtept_id;
			c.moveToFirst();
			while (!c.isAfterLast()) {
				rte_name = c.getString(c.getColumnIndex("rte_name"));

				rtept_id = c.getInt(c.getColumnIndex("rtept_id"));
				rtept_name = c.getString(c.getColumnIndex("rtept_name"));

				rtept_longdesc = c.getString(c.getColumnIndex("rtept_longdesc"));

				rtept_shortdesc = c.getString(c.getColumnIndex("rtept_shortdesc"));

				// Coordinates are stored as text and parsed here; a value that is not a number
				// throws NumberFormatException, which ends the loop and returns the markers read
				// before it.
				rtept_coord_1 = Double.parseDouble(c.getString(c.getColumnIndex("rtept_coord_1")));
				rtept_coord_2 = Double.parseDouble(c.getString(c.getColumnIndex("rtept_coord_2")));

				rtept_region = c.getString(c.getColumnIndex("rtept_region"));
				rtept_country = c.getString(c.getColumnIndex("rtept_country"));
				rtept_city = c.getString(c.getColumnIndex("rtept_city"));
				wikipedia = c.getString(c.getColumnIndex("wikipedia"));
				youtube = c.getString(c.getColumnIndex("youtube"));
				picasa = c.getString(c.getColumnIndex("picasa"));

				// The last argument is false for every marker built here.
				PlaceMarker placeMarker = new PlaceMarker(rte_name, rtept_id, rtept_name, rtept_longdesc, rtept_shortdesc, rtept_coord_1,
						rtept_coord_2, rtept_region, rtept_country, rtept_city, wikipedia, youtube, picasa, false);
				placeMarkers.add(placeMarker);
				c.moveToNext();
			}
			if (c != null)
				c.close();
		}

		catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return placeMarkers;
	}

	/**
	 * Home categories that have a detail view other than route_view, in sequence_id order, with
	 * the view stored through setDetailView.
	 */
	public ArrayList<Category> getCategoriesWithDetailView() {
		ArrayList<Category> categoryList = new ArrayList<Category>();
		String mainCategories = "select name_to_show,table_name,flag_detail_view from category  where "
				+ "[show_on_home]=1 and flag_detail_view IS NOT NULL and  flag_detail_view Not Like 'route_view' " + "order by [sequence_id]";

		try {

			Cursor c = countryGuideDb.rawQuery(mainCategories, null);

			c.moveToFirst();
			while (!c.isAfterLast()) {
				Category category = new Category(c.getString(0), c.getString(1));
				category.setDetailView(c.getString(2));
				categoryList.add(category);
				c.moveToNext();
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return categoryList;
	}


	/**
	 * Matches table_name with LIKE against the trimmed name, so the match ignores ASCII case and
	 * any % or _ in the name act as wildcards. When several rows match, the last one read wins; no
	 * match leaves the empty string.
	 */
	public String getDatasetCode(String tableName) {
		String productLine = "";
		String sql = "select dataset_code from category where table_name like ?";

		try {
			Cursor c = countryGuideDb.rawQuery(sql, new String[] { tableName.trim() });
			c.moveToFirst();
			while (!c.isAfterLast()) {
				productLine = c.getString(0);
				c.moveToNext();
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return productLine;
	}

	/**
	 * Returns a dataset_code of the categories whose flag_detail_view matches the trimmed view by
	 * LIKE; with several distinct codes the last one read wins, and none gives the empty string.
	 */
	public String getFlaggedDatasetCode(String flagView) {
		String code = "";
		String sql = "select distinct dataset_code from category where flag_detail_view like ?";

		try {
			Cursor c = countryGuideDb.rawQuery(sql, new String[] { flagView.trim() });
			c.moveToFirst();
			while (!c.isAfterLast()) {
				code = c.getString(0);
				c.moveToNext();
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return code;
	}




	/**
	 * Writes one trimmed value into a column of the row whose id, or key_id for the word table,
	 * equals the given id. The id is placed into the WHERE text unquoted, so it must be a number.
	 * A null value throws inside the try and nothing is written.
	 */
	public void updateField(String tableName, String id, String column, String value) {
		ContentValues values = new ContentValues();

		String where = " id = " + id;

		if (ldWordTable.equalsIgnoreCase(tableName))
			where = " key_id = " + id;

		try {
			values.put(column, value.trim());
			countryGuideDb.update(tableName, values, where, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * ids is a comma-separated list placed inside IN ( ), so "3,7" deletes the rows with ids 3 and
	 * 7; the word table uses key_id instead.
	 */
	public void deleteEntities(String tableName, String ids) {
		String where = " id in ( " + ids + " )";

		if (ldWordTable.equalsIgnoreCase(tableName))
			where = " key_id in ( " + ids + " )";

		try {
			countryGuideDb.delete(tableName, where, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the image column of the rows whose ids (key_id for the word table) are in the
	 * comma-separated list, in the order SQLite yields them.
	 */
	public ArrayList<String> getEntityImages(String tableName, String ids) {
		ArrayList<String> images = new ArrayList<String>();

		String sql = " select image from " + tableName;

		if (ldWordTable.equalsIgnoreCase(tableName))
			sql += " where key_id in ( " + ids + " )";
		else
			sql += " where id in ( " + ids + " )";

		try {
			Cursor c = countryGuideDb.rawQuery(sql, null);
			c.moveToFirst();
			while (!c.isAfterLast()) {
				images.add(c.getString(0));
				c.moveToNext();
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return images;
	}



	/**
	 * Picks at most one random home category among map, list and food views, adding route_view
	 * only when AppHelper reports a network, so route categories are offered only when online. A
	 * non-empty productLine limits data_line case-insensitively. getRandomNotification builds its
	 * union from this result.
	 */
	public ArrayList<Category> getNotificationCategories(Context context, String productLine) {
		ArrayList<Category> categories = new ArrayList<Category>();

		// category table
		StringBuilder sql = new StringBuilder("Select name_to_show,table_name,flag_detail_view from category  where "
				+ "flag_detail_view in ('map_view','list_view','food_view'");
		boolean networkAvailable = AppHelper.checkNetworkOrToast(context, false, null);
		if (networkAvailable)
			sql.append(",'route_view'");
		sql.append(") " + "and show_on_home=1");

		if (productLine != null && !productLine.equalsIgnoreCase(""))
			sql.append(" and lower(data_line) = lower('" + productLine.replaceAll("'", "''") + "')");
		sql.append(" order by random() limit 1 ");
		sql.toString();
		try {
			Cursor c = countryGuideDb.rawQuery(sql.toString(), null);

			c.moveToFirst();
			while (!c.isAfterLast()) {
				Category category = new Category(c.getString(0), c.getString(1), "", c.getString(2));
				categories.add(category);
				c.moveToNext();
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return categories;
	}

	/**
	 * The first entry is the literal All, so callers get a no-filter choice ahead of the table's
	 * values. Then come the distinct non-null category values, title-cased by AppHelper; because
	 * DISTINCT uses the NOCASE collation, museum and Museum collapse into one entry.
	 */
	public ArrayList<String> getCategoryValues(String tableName) {
		ArrayList<String> categories = new ArrayList<String>();
		categories.add("All");
		String sql = "select Distinct [category] COLLATE NOCASE from [" + tableName + "] where category is not null";
		try {
			Cursor cursor = countryGuideDb.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				categories.add(AppHelper.toTitleCase(cursor.getString(0)));
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return categories;
	}

	/**
	 * Distinct country names from country_detail, deduplicated case-insensitively and sorted by
	 * the name column.
	 */
	public ArrayList<String> getCountryNames() {
		ArrayList<String> names = new ArrayList<String>();
		String sql = "select distinct " + countryNameColumn + " collate nocase from " + countryDetailTable + " order by " + countryNameColumn;
		try {
			Cursor c = countryGuideDb.rawQuery(sql, null);
			c.moveToFirst();

			while (!c.isAfterLast()) {
				names.add(c.getString(0));
				c.moveToNext();
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return names;
	}



	/**
	 * Reads every rewarded_video row from user.db and marks a category available when added_date
	 * holds a millisecond time no more than an hour before now. Example: added_date 1,000,000 and
	 * now 4,000,000 gives 4,000,000 <= 4,600,000, so available; at now 4,700,000 it is not. A
	 * non-numeric date throws Long.parseLong and ends the list at that row.
	 */
	public ArrayList<Category> getRewardedVideos() {
		ArrayList<Category> categories = new ArrayList<Category>();
		long now = System.currentTimeMillis();

		String sql = "select name_to_show, flag_detail_view, data_line, table_name, added_date from " + rewardedVideoTable;
		try {
			Cursor cursor = userDatabase.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String playedDate = cursor.getString(4);
				boolean available = false;
				if (playedDate != null && !playedDate.equalsIgnoreCase("")) {
					long last = Long.parseLong(playedDate);
					// unlocked for one hour after the video was watched
					if (now <= (last + (60 * 60 * 1000)))
						available = true;
				}
				Category category2 = new Category(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), playedDate,
						available);
				categories.add(category2);
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return categories;
	}

	/**
	 * Stores the date string on every row whose table_name matches case-insensitively;
	 * getRewardedVideos parses it as milliseconds. A null or empty table name does nothing, and an
	 * SQLException from update reaches the caller.
	 */
	public void setRewardedVideoDate(String tableName, String date) {
		if (tableName != null && !tableName.equalsIgnoreCase("")) {
			ContentValues values = new ContentValues();
			values.put("added_date", date);
			String where = " lower(table_name) = '" + tableName.toLowerCase().replaceAll("'", "''") + "'";
			userDatabase.update(rewardedVideoTable, values, where, null);
		}
	}

	/**
	 * The sync column is ensured first so that a Favorites table created before that column
	 * existed accepts this insert. The row is written with status 1 and the given sync flag, which
	 * getUnsyncedFavorites selects on when it is 0.
	 */
	public void addFavorite(int entityId, String entityName, String entityImage, String entityTableName, String entityCategory, String detailView, int syncStatus) {
		ensureColumnExists(favoritesTable, "status_firebase_sync");

		try {
			ContentValues values = new ContentValues();
			values.put("entity_id", entityId);
			values.put("entity_name", entityName);
			values.put("entity_image", entityImage);
			values.put("entity_tableName", entityTableName);
			values.put("entity_category", entityCategory);
			values.put("detail_view_type", detailView);
			values.put("status", 1);
			values.put("status_firebase_sync", syncStatus);

			// entity_id and entity_tableName are the primary key in createFavoritesTable, so adding
			// the same favorite twice fails and is only logged.
			userDatabase.insert(favoritesTable, null, values);
			System.out.println("addEntityToFav : Entities saved to user db");
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("addEntityToFav : Entities not saved to user db");
		}
	}

	/**
	 * Matches entity_tableName with LIKE, so ASCII case is ignored. Columns 0 to 2 are read by
	 * position, which follows createFavoritesTable's order entity_id, entity_name, entity_image;
	 * the detail view is read by column name.
	 */
	public ArrayList<Category2> getFavoritesByTable(String tableName) {
		ArrayList<Category2> favorites = new ArrayList<Category2>();
		String sql = "select * from [" + favoritesTable + "] where " + "entity_tableName" + " like ?";

		try {
			Cursor c = userDatabase.rawQuery(sql, new String[] { tableName });
			c.moveToFirst();
			while (!c.isAfterLast()) {
				Category2 category2 = new Category2(c.getInt(0), c.getString(1), c.getString(2), 1);
				category2.setDetailView(c.getString(c.getColumnIndex("detail_view_type")));
				favorites.add(category2);
				c.moveToNext();
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return favorites;
	}


	/**
	 * Returns entity id, table name and detail view for every favorite in user.db, in the order
	 * SQLite returns them.
	 */
	public ArrayList<Category2> getAllFavorites() {
		ArrayList<Category2> favorites = new ArrayList<Category2>();
		String favouriteCategories = "select entity_id, entity_tableName, detail_view_type from [" + favoritesTable + "] ";
		try {
			Cursor cursor2 = userDatabase.rawQuery(favouriteCategories, null);
			cursor2.moveToFirst();
			while (!cursor2.isAfterLast()) {
				Category2 category2 = new Category2(cursor2.getInt(0), cursor2.getString(1), cursor2.getString(2));
				favorites.add(category2);
				cursor2.moveToNext();
			}
			if (cursor2 != null)
				cursor2.close();
		} catch (Exception e) {
			e.printStackTrace();

			// in case detail_view was not there in fav table

			try {
				favouriteCategories = "select entity_id, entity_tableName from [" + favoritesTable + "] ";
				Cursor cursor2 = userDatabase.rawQuery(favouriteCategories, null);
				cursor2.moveToFirst();
				while (!cursor2.isAfterLast()) {
					Category2 category2 = new Category2(cursor2.getInt(0), cursor2.getString(1), "");
					favorites.add(category2);
					cursor2.moveToNext();
				}
				if (cursor2 != null)
					cursor2.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return favorites;
	}

	/**
	 * One entry per favorite table, with group_concat joining that table's entity ids by commas;
	 * ids 4 and 9 in one table give "4,9". That string has the comma-separated form that
	 * removeFavoritesByIds, unlockEntities and getEntityImages take.
	 */
	public ArrayList<Category2> getFavoriteGroups() {
		ArrayList<Category2> tableNames = new ArrayList<Category2>();

		String sql = "select group_concat(entity_id) as ids, " + "entity_tableName  from [" + favoritesTable + "] group by [entity_tableName] ";
		try {
			Cursor c1 = userDatabase.rawQuery(sql, null);
			c1.moveToFirst();

			while (!c1.isAfterLast()) {
				tableNames.add(new Category2(c1.getString(0), c1.getString(1), ""));
				c1.moveToNext();
			}
			if (c1 != null)
				c1.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return tableNames;
	}

	/**
	 * Starts locked and unlocks when a matching row has its free flag at 1, or the preferences
	 * grant premium. The word table reads is_sample by set_id instead of is_free by id. A missing
	 * row or a failed query leaves the entity locked, even for a premium user, because the
	 * preference checks run only inside the row loop.
	 */
	public boolean isEntityLocked(Context context, int entityId, String tableName, String detailView) {
		SharedPreferences myPref = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
		boolean locked = true;
		try {

			String sql = "select is_free from " + tableName + " where id = " + entityId;

			if (ldWordTable.equalsIgnoreCase(tableName))
				sql = "select is_sample from " + tableName + " where set_id = " + entityId;

			Cursor c = countryGuideDb.rawQuery(sql, null);

			if (c != null && c.getCount() > 0) {

				c.moveToFirst();
				while (!c.isAfterLast()) {
					// && binds tighter than ||, so each detail-view test pairs only with its own
					// preference: with detailView food_view and is_premium_recipe true, a recipe
					// whose is_free is 0 still unlocks, while is_premium_place has no effect on
					// it.
					if (c.getInt(0) == 1 || myPref.getBoolean("is_premium_all", false)
							|| "food_view".equalsIgnoreCase(detailView) && myPref.getBoolean("is_premium_recipe", false)
							|| "map_view".equalsIgnoreCase(detailView) && myPref.getBoolean("is_premium_place", false)
							|| ldWordTable.equalsIgnoreCase(tableName) && myPref.getBoolean("is_premium_language", false))
						locked = false;
					c.moveToNext();
				}

			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return locked;
	}

	/**
	 * Sets is_free, or is_sample for the word table keyed by set_id, to 1 for the comma-separated
	 * ids, after which isEntityFree and isEntityLocked report them open. The table name is wrapped
	 * in backquotes; a null name throws and is caught by the outer handler.
	 */
	public void unlockEntities(String ids, String tableName) {
		try {
			ContentValues values = new ContentValues();
			String isFree = "is_free";
			String IdColumn = "id";
			if (tableName.equalsIgnoreCase(ldWordTable)) {
				isFree = "is_sample";
				IdColumn = setIdColumn;
			}

			values.put(isFree, 1);

			try {
				countryGuideDb.update("`" + tableName + "`", values, " " + IdColumn + " in (" + ids + ")", null);

			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Distinct table names that have at least one favorite in user.db.
	 */
	public ArrayList<String> getFavoriteTables() {
		ArrayList<String> categories = new ArrayList<String>();
		String sql = "select distinct entity_tableName from [" + favoritesTable + "]";
		System.out.println("getFavoriteTable : sql :" + sql);
		try {
			Cursor cursor = userDatabase.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				categories.add(cursor.getString(0));
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("getFavoriteTable : categories size : " + categories.size());
		return categories;
	}

	/**
	 * Moves every favorite of oldName to newName, comparing lower(entity_tableName) with the
	 * lower-cased old name. Since table name is part of the primary key, a row that would collide
	 * with an existing favorite makes the update fail and is printed.
	 */
	public void renameFavoriteTable(String oldName, String newName) {
		ContentValues values = new ContentValues();
		values.put("entity_tableName", newName);
		try {
			userDatabase.update("[" + favoritesTable + "]", values, " lower(entity_tableName)= ?", new String[] { oldName.toLowerCase() });
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Deletes one favorite; the id is placed in the SQL text while the lower-cased table name is
	 * bound.
	 */
	public void removeFavorite(int entityId, String tableName) {
		String sql = "delete from [" + favoritesTable + "] where entity_id = " + entityId + " AND lower(entity_tableName) = ?";
		try {
			userDatabase.execSQL(sql, new Object[] { tableName.toLowerCase() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Joins each item's getIdText with commas and deletes by entity_id alone, so an id that is a
	 * favorite in two tables is removed from both.
	 */
	public void removeFavorites(ArrayList<Category2> favItems) {

		if (favItems != null && favItems.size() > 0) {

			String ids = "";

			for (int i = 0; i < favItems.size(); i++) {

				if (i > 0)
					ids += ",";

				ids += favItems.get(i).getIdText();
			}

			String sql = "delete from [" + favoritesTable + "] where entity_id in (" + ids + ") ";

			try {
				userDatabase.execSQL(sql);
				System.out.println("deleteEntitiesFromFavorites : success");
			} catch (Exception e) {
				System.out.println("Sql:" + sql);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Deletes the comma-separated entity ids of one table, comparing the table name in lower case.
	 */
	public void removeFavoritesByIds(String tableName, String ids) {
		String sql = "delete from [" + favoritesTable + "] where entity_id in ( " + ids + " ) AND lower(entity_tableName) = ?";
		try {
			userDatabase.execSQL(sql, new Object[] { tableName.toLowerCase() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same delete as removeFavorite, but on failure it closes and reopens user.db, empties the
	 * whole Favorites table and shows a long Toast on the UI thread; the activity is used only for
	 * that Toast. The SQL text, with the error appended on failure, is printed at the end.
	 */
	public void removeFavoriteSafely(final Activity activity, int entityId, String tableName) {
		String sql = "delete from [" + favoritesTable + "] where entity_id = " + entityId + " AND lower(entity_tableName) = ?";
		try {
			userDatabase.execSQL(sql, new Object[] { tableName.toLowerCase() });
		} catch (Exception e) {
			sql += " : " + e;

			// reopen the user db and clear the favorites table
			if (userDatabase.isOpen())
				userDatabase.close();
			try {
				userDatabase = SQLiteDatabase.openOrCreateDatabase(new File(AppState.cachePath + "user.db"), null);
				sql = "delete from [" + favoritesTable + "]";
				userDatabase.execSQL(sql);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(activity, "Upgraded Favorites to Edubank. You may lose saved info!", Toast.LENGTH_LONG).show();
					}
				});

			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
		System.out.println("" + sql);
	}

	/**
	 * entity_tableName is matched with LIKE, so ASCII case is ignored and % or _ in the name act
	 * as wildcards. The boxed result starts false and is only set from a boolean, so it is not
	 * null.
	 */
	public Boolean isFavorite(int entityId, String tableName) {

		Boolean isFav = false;

		String sql = "SELECT entity_id,entity_tableName from [" + favoritesTable + "] where entity_id=" + entityId
				+ " and entity_tableName like ?";
		try {
			Cursor c = userDatabase.rawQuery(sql, new String[] { tableName });

			isFav = (c != null && c.getCount() > 0) ? true : false; // True means it is a favourite else false

			if (c != null)
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isFav;
	}

	/**
	 * Upper-cases only the first character and leaves the rest as is, so cape town becomes Cape
	 * town. An empty string throws StringIndexOutOfBoundsException and null throws
	 * NullPointerException.
	 */
	public String toTitleCase(String word) {
		return Character.toUpperCase(word.charAt(0)) + word.substring(1);
	}


	/**
	 * Creates rewarded_video if missing, clears it, then inserts one row per category without
	 * added_date. Each category therefore starts unwatched, and getRewardedVideos reports it
	 * unavailable until setRewardedVideoDate stores a time.
	 */
	public void saveRewardedVideos(ArrayList<Category> categories) {
		String sql = null;
		try {
			sql = " CREATE TABLE if not exists [" + rewardedVideoTable + "] (  [id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
					+ "   [table_name] NVARCHAR(100),   [data_line] NVARCHAR(100),   [name_to_show] NVARCHAR(100), "
					+ "  [flag_detail_view] VARCHAR(200),   [added_date] varchar(50));";
			userDatabase.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		try {
			sql = "delete from [" + rewardedVideoTable + "]";
			userDatabase.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (categories != null) {
			for (int i = 0; i < categories.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("table_name", categories.get(i).getTableName());
				values.put("data_line", categories.get(i).getDataLine());
				values.put("name_to_show", categories.get(i).getNameToShow());
				values.put("flag_detail_view", categories.get(i).getFlagDetailView());
				try {
					userDatabase.insert(rewardedVideoTable, null, values);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The argument is compared case-insensitively with table_name; returns the last matching
	 * added_date, or null when there is none or it is blank.
	 */
	public String getRewardedVideoDate(String dataLine) {
		String date = null;

		if (dataLine != null && !dataLine.equalsIgnoreCase("")) {
			String sql = "select added_date from " + rewardedVideoTable + " where lower(table_name) = '"
					+ dataLine.toLowerCase().replaceAll("'", "''") + "'";
			try {

				Cursor c = userDatabase.rawQuery(sql, null);
				c.moveToFirst();

				while (!c.isAfterLast()) {
					date = c.getString(0);
					c.moveToNext();
				}

				if (date != null && date.trim().equalsIgnoreCase(""))
					date = null;

				if (c != null)
					c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return date;
	}

	/**
	 * Inserts reviews as multi-row INSERT statements in size/100 + 1 portions. The first portion
	 * covers indexes 0..49, each middle portion writes the single row at startIndex because
	 * endIndex stays 50, and the last runs to the end, so each row is written once. Example: 250
	 * reviews give portions of 50, 1 and 199 rows. The list must hold at least one review, since
	 * each portion reads its first row unconditionally.
	 */
	public void insertFeedbacks(ArrayList<Review> reviews) {

		int portions = (reviews.size() / 100) + 1;
		System.out.println("crousalEntities.size()=" + reviews.size() + " portions = " + portions);
		int startIndex = 0;
		int endIndex = 50;
		StringBuilder items;
		for (int i = 0; i < portions; i++) {
			if ((i == portions - 1))
				endIndex = reviews.size();

			Review review;
			// Every value, entity_id and status included, is written as a quoted string literal
			// after quote doubling; user_name is not among the inserted columns, so it stays NULL.
			items = new StringBuilder("('" + reviews.get(startIndex).getEntityId() + "','" + String.valueOf(reviews.get(startIndex).getUserId()).replaceAll("'", "''") + "','"
					+ reviews.get(startIndex).getRating().replaceAll("'", "''") + "','" + reviews.get(startIndex).getFeedback().replaceAll("'", "''")
					+ "','" + reviews.get(startIndex).getStatus() + "','" + reviews.get(startIndex).getTime().replaceAll("'", "''") + "')");

			startIndex++;

			for (; startIndex < endIndex; startIndex++) {

				review = reviews.get(startIndex);

				items.append(",('" + review.getEntityId() + "','" + String.valueOf(review.getUserId()).replaceAll("'", "''") + "','" + review.getRating().replaceAll("'", "''") + "','"
						+ review.getFeedback().replaceAll("'", "''") + "','" + review.getStatus() + "','" + review.getTime().replaceAll("'", "''") + "')");
			}

			String sql = "insert into " + userFeedbackTable + "( entity_id, user_id, rating, feedback, status, time) values" + items;

			try {
				userDatabase.execSQL(sql);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unions id, name and image from every main category table, tagging each row with its table
	 * name, display name, detail view and a constant is_free of 1. It then joins
	 * user_db.user_feedback on entity_id, so it needs a content connection on which user.db was
	 * attached as user_db. The join is on id only, so one feedback row pairs with the same id in
	 * each unioned table.
	 */
	public ArrayList<Review> getFeedbacksWithEntities(String userId) {
		ArrayList<Review> feedbacks = new ArrayList<Review>();

		ArrayList<Category> tables = getMainCategories(null);

		StringBuilder idSql = new StringBuilder("");

		for (int i = 0; i < tables.size(); i++) {
			if (i > 0)
				idSql.append(" Union ");
			idSql.append("select id, name, '1' as is_free, image, '" + tables.get(i).getTableName().replaceAll("'", "''")
					+ "' as table_name, '" + tables.get(i).getNameToShow().replaceAll("'", "''") + "' as name_show, '"
					+ tables.get(i).getDetailView().replaceAll("'", "''") + "' as detail_view from ");
			idSql.append(tables.get(i).getTableName());
		}

		String sql = "select a.entity_id, b.name, a.user_id, a.user_name, a.rating, a.feedback, a.time, a.status, b.is_free, b.image, "
				+ "b.table_name, b.name_show, b.detail_view " + " from " + userDbName + ".user_feedback a, (" + idSql.toString()
				+ ") b " + " where a.entity_id = b.id ";

		String[] args = null;
		// A null or empty userId returns feedback from every user; otherwise the user id is bound
		// as a parameter.
		if (userId != null && !userId.equalsIgnoreCase("")) {
			sql += " and a.user_id = ?";
			args = new String[] { userId };
		}

		try {
			Cursor c = countryGuideDb.rawQuery(sql, args);

			c.moveToFirst();
			while (!c.isAfterLast()) {
				long time = 0;
				try {
					if (c.getString(6) != null) {
						// SimpleDateFormat parses in the default time zone; a NULL time gives 0,
						// and an unparseable one is printed and also gives 0.
						time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(c.getString(6)).getTime();
					}
				} catch (ParseException e) {
					e.printStackTrace();
					time = 0;
				}

				Review review = new Review(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5),
						c.getString(6), time, c.getInt(7), c.getInt(8));
				review.setImage(c.getString(9));
				review.setTableName(c.getString(10));
				review.setNameShow(c.getString(11));
				review.setDetailView(c.getString(12));
				feedbacks.add(review);

				c.moveToNext();
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return feedbacks;
	}

	/**
	 * Favorites whose sync flag is 0. addFavorite writes that value when asked to, and
	 * ensureColumnExists gives it to rows that existed before the column was added.
	 */
	public ArrayList<Category2> getUnsyncedFavorites() {
		ArrayList<Category2> favorites = new ArrayList<Category2>();

		String favouriteCategories = "select entity_id, entity_name, entity_tableName, detail_view_type, status_firebase_sync from ["
				+ favoritesTable + "] where status_firebase_sync = 0";
		try {
			Cursor c = userDatabase.rawQuery(favouriteCategories, null);
			c.moveToFirst();
			while (!c.isAfterLast()) {
				Category2 category2 = new Category2(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getInt(4));
				favorites.add(category2);
				c.moveToNext();
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return favorites;
	}

	/**
	 * Sets the sync flag to 1 for one favorite; the table name here must match exactly, unlike the
	 * lower() match in removeFavorite.
	 */
	public void markFavoriteSynced(int entityId, String tableName) {
		ContentValues values = new ContentValues();
		values.put("status_firebase_sync", 1);
		try {
			userDatabase.update("[" + favoritesTable + "]", values, " entity_id = " + entityId + " AND entity_tableName = ?",
					new String[] { tableName });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads one entity plus its category's flag_detail_view through a scalar subquery. The table
	 * name is bound for the subquery and also placed in the SQL text as the FROM table. Returns
	 * null when no row has that id.
	 */
	public Category2 getEntityDetail(int entityId, String tableName) {
		Category2 entity = null;
		String sql = "select id, name, image, category, ( select flag_detail_view from"
				+ " category where lower(table_name) = lower(? )) from " + tableName + " where id = " + entityId;
		System.out.println("getEntityDetail : " + sql);
		try {
			Cursor c = countryGuideDb.rawQuery(sql, new String[] { tableName });

			c.moveToFirst();
			while (!c.isAfterLast()) {
				entity = new Category2(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4));

				c.moveToNext();
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}

	/**
	 * Category of one word-table row by key_id; null when the row is missing or the query fails.
	 */
	public String getWordCategory(int keyId) {
		String sql = "select category from " + ldWordTable + " where key_id = " + keyId;
		System.out.println(sql);
		String wordCat = null;
		try {
			Cursor c = countryGuideDb.rawQuery(sql, null);

			c.moveToFirst();
			while (!c.isAfterLast()) {
				wordCat = c.getString(0);
				c.moveToNext();
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return wordCat;
	}

	/**
	 * Builds a notification from a random template. getNotificationMessage picks the template,
	 * getNotificationCategories picks one category table for the template's product line, and a
	 * union over those tables selects one random free row whose key column is non-empty. The
	 * template's placeholders are then filled from that row. Returns null when there is no
	 * template, no row, or the template text is null.
	 */
	public Category2 getRandomNotification(Context context, String productLine) {

		Category2 category = null;
		RandomMessage message = getNotificationMessage(productLine);
		if (message != null) {

			String keySeparator = message.getSeparator();

			ArrayList<Category> tables = getNotificationCategories(context, message.getProductLine());

			StringBuilder eachLocation = new StringBuilder("");
			// trim with the separator as its second argument strips separator characters from both
			// ends of the value, so '|a|b|' becomes 'a|b' and splitting yields no empty first or
			// last item.
			if (keySeparator != null)
				eachLocation.append("select id, category, name, image, is_free, table_name, name_show, detail_view, "
						+ " trim(entity_desc, '" + keySeparator + "') from (");
			else
				eachLocation.append(
						"select id, category, name, image, is_free, table_name, name_show, detail_view, entity_desc from (");
			for (int i = 0; i < tables.size(); i++) {
				if (i > 0)
					eachLocation.append(" union ");
				eachLocation.append("select id, category, name, image, is_free, '"
						+ tables.get(i).getTableName().replaceAll("'", "''") + "' as table_name, '"
						+ tables.get(i).getNameToShow().replaceAll("'", "''") + "' as name_show, '"
						+ tables.get(i).getDetailView().replaceAll("'", "''") + "' as detail_view, " + "`"
						+ message.getKeyColumn().replaceAll("'", "''") + "` as entity_desc " + " from "
						+ tables.get(i).getTableName() + " where is_free = 1 and length(`"
						+ message.getKeyColumn().replaceAll("'", "''") + "`) > 0 ");
			}
			eachLocation.append(" ) aa ORDER BY RANDOM () LIMIT 1");

			String sql = eachLocation.toString();
			System.out.println("Notification Query : " + sql);
			try {
				System.out.println(eachLocation.toString());
				Cursor c = countryGuideDb.rawQuery(eachLocation.toString(), null);

				if (c != null) {
					c.moveToFirst();
					while (!c.isAfterLast()) {
						String keyValue = c.getString(8);
						if (keySeparator != null) {
							String[] items;
							// String.split takes a regular expression, so the bar is escaped to
							// split on the literal character; any other separator is passed to
							// split as a regular expression unchanged.
							if (keySeparator.equalsIgnoreCase("|"))
								items = keyValue.split("\\" + "|");
							else
								items = keyValue.split(message.getSeparator());

							// One piece is chosen uniformly at random, so the notification text
							// can differ for the same row.
							keyValue = items[(new Random()).nextInt(items.length)];

							if (message.getKeyColumn().equalsIgnoreCase("ingredients")) {
								// An ingredients piece is itself bar-delimited and its third field
								// is used, so 'x|y|Salt' gives Salt; a piece with fewer than three
								// fields throws, and the error is printed with no category
								// returned.
								keyValue = keyValue.split("\\" + "|")[2];
							}
						}

						String thisMessage = message.getMessage();
						if (thisMessage != null) {
							// (?i) makes the match case-insensitive and the escaped @ matches a
							// literal @, so with key column description both @Description and
							// @description are replaced. @name takes the entity name, and @THEME
							// is replaced with a fixed string.
							String keyReplace = "(?i)\\" + "@" + message.getKeyColumn();
							String messageString = thisMessage.replaceAll("(?i)\\@" + "name",
									AppHelper.capitalizeFirstLetter(c.getString(2))).replaceAll(keyReplace,
									AppHelper.capitalizeFirstLetter(keyValue)).replaceAll("(?i)\\@" + "THEME", "Cape Town");
							category = new Category2(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getInt(4), c
									.getString(5), c.getString(6), c.getString(7), messageString);
						}
						c.moveToNext();
					}
				}
				if (c != null)
					c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return category;
	}

	/**
	 * Picks one random template from word_of_the_day whose key equals msgOfDayKey in any case,
	 * whose kount is positive, and whose message does not contain one excluded template sentence.
	 * A non-empty productLine narrows it to that product line. Returns null when nothing matches.
	 */
	public RandomMessage getNotificationMessage(String productLine) {

		RandomMessage message = null;
		String sql = "select id,`key`,`type`, message, product_line, col_name, separator_key "
				+ " from [" + wordOfTheDayTable + "] " + " where lower(`key`) = lower('"
				+ msgOfDayKey.replaceAll("'", "''")
				+ "') and kount > 0 and lower(`Message`) not like \"%If you're a @subcat, you'll love @name.%\"";
		if (productLine != null && !productLine.equalsIgnoreCase(""))
			sql += " and lower(product_line) = '" + productLine.toLowerCase().replaceAll("'", "''") + "'";

		sql += " order by random() limit 1";

		System.out.println("Notification query offline : " + sql);

		try {
			Cursor c = countryGuideDb.rawQuery(sql, null);

			c.moveToFirst();
			while (!c.isAfterLast()) {
				message = new RandomMessage(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5),
						c.getString(6));
				c.moveToNext();
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return message;
	}

	/**
	 * Creates each user.db table that is missing; run at every install or update, after user.db is in place.
	 */
	public void prepareDatabase() {
		createFavoritesTable();
		// Runs after createFavoritesTable because CREATE TABLE IF NOT EXISTS leaves an older
		// table's columns unchanged; this adds the sync column to such a table.
		ensureColumnExists(favoritesTable, "status_firebase_sync");
		createUserFeedbackTable();
		createContributionTable();
		// This drops and recreates cross_promotion, so stored promotions do not survive a
		// prepareDatabase call.
		createCrossPromotionTable();
		createCrossAppTables();
		createInstalledAudioTable();
		createCountryGuideFavoritesTable();
		createEntityCommentsTable();
	}

	/**
	 * Table of user contributions; saveContribution writes to it and getContributions reads it
	 * back by column position.
	 */
	public void createContributionTable() {
		String sql = null;
		try {
			sql = "CREATE TABLE IF NOT EXISTS `contribution` ( `c_id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, `title` varchar(255), `imagePath` "
					+ "VARCHAR(255), `audioPath` VARCHAR(255), `post_details` VARCHAR(255), `c_date` "
					+ "VARCHAR(255), `product_line` VARCHAR(255), `cat_name` VARCHAR(255), `status` INTEGER)";
			userDatabase.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the Country_Guide_favorites table when it is missing; an existing table is left
	 * unchanged.
	 */
	public void createCountryGuideFavoritesTable() {
		String sql = null;
		try {
			sql = "CREATE TABLE IF NOT EXISTS `Country_Guide_favorites` ( `_id` INTEGER PRIMARY KEY, `category` INTEGER, `title` varchar(255), "
					+ "`description` VARCHAR(255), `description_type` VARCHAR(255))";
			userDatabase.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates entity_comments when missing; id is autoincrementing, and like is a reserved word,
	 * hence the backquotes.
	 */
	public void createEntityCommentsTable() {
		String sql = null;
		try {
			sql = "CREATE TABLE IF NOT EXISTS `entity_comments` ( `id` INTEGER PRIMARY KEY  AUTOINCREMENT  NOT NULL, `entityId` INTEGER, "
					+ "`comments` VARCHAR, `feedback_request` VARCHAR, `like` INTEGER, `email` VARCHAR)";
			userDatabase.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the table's column names with a zero-row query and, when getColumnIndex returns -1,
	 * adds the column as INTEGER NOT NULL DEFAULT 0. SQLite only accepts a NOT NULL column in
	 * ALTER TABLE ADD COLUMN when it has a default, and existing rows take that 0. A missing table
	 * makes the probe fail, which is printed and logged.
	 */
	public void ensureColumnExists(String tableName, String columnName) {
		String sql = "SELECT * FROM " + tableName + " LIMIT 0";
		String alterSql;

		try {
			Cursor c = userDatabase.rawQuery(sql, null);
			int returnCode = c.getColumnIndex(columnName);
			if (returnCode == -1) {
				alterSql = "ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " INTEGER NOT NULL DEFAULT 0";
				try {
					userDatabase.execSQL(alterSql);

				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("... - existsColumnInTable", "When checking whether a column exists in the table, an error occurred: " + e.getMessage());
		}
	}

	/**
	 * The composite primary key lets one id be a favorite in two tables but not twice in the same
	 * one.
	 */
	public void createFavoritesTable() {
		String sql = null;
		try {
			sql = "CREATE TABLE IF NOT EXISTS `" + favoritesTable + "` ( `entity_id` INTEGER, `entity_name` varchar(255), `entity_image` "
					+ "varchar(255), `entity_tableName` varchar(255), `entity_category` VARCHAR(255), `detail_view_type` "
					+ "VARCHAR(255), `status` INTEGER, `status_firebase_sync` INTEGER, PRIMARY KEY (`entity_id`, `entity_tableName`))";

			userDatabase.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// Turns a column name like "area_code" into "Area Code"
	public String capitalizeFirstLetter(String str) {
		if (str != null) {
			String result = "";
			String[] parts = str.trim().split("_");
			if (parts.length > 0) {
				result = "";
				for (int i = 0; i < parts.length; i++) {
					String first = parts[i].substring(0, 1);
					if (!first.matches("[0-9]") && !first.matches(".*[a-zA-Z]+.*"))
						result = result + " " + parts[i].charAt(0) + parts[i].substring(1);
					else
						result = result + " " + Character.toUpperCase(parts[i].charAt(0)) + parts[i].substring(1);
				}
			}
			return result.trim();
		}

		return null;
	}


	/**
	 * Drops and recreates cross_promotion on each call, discarding stored promotions and giving
	 * the table the current column set, including appCategory and kidsFlag.
	 */
	public void createCrossPromotionTable() {
		String sql = null;

		// drop table
		try {
			sql = "drop table if exists [" + crossPromotionTable + "] ";
			userDatabase.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		try {
			sql = "CREATE TABLE if not exists " + crossPromotionTable + " ([id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
					+ "[appName] varchar(255),[imageUrl] VARCHAR(255),[storeUrl] VARCHAR(255),[description] VARCHAR(255),"
					+ "[featuredApp] INTEGER,[downloads] VARCHAR(255),[ratings] VARCHAR(255), [productLine] VARCHAR(255), [status] INTEGER,"
					+ "[appCategory] VARCHAR(255), [kidsFlag] INTEGER)";
			userDatabase.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the apps in portions of up to 100 rows per multi-row INSERT, each row with status
	 * fixed at 1; a null or empty list writes nothing.
	 */
	public void saveCrossPromotions(ArrayList<CrossPromotion> activeApps) {
		if (activeApps != null && activeApps.size() > 0) {
			int startIndex, endIndex;
			StringBuilder items = new StringBuilder("");
			int noOfItems = 100;
			// With 100 rows per portion, 250 apps give 3 portions: 0..99, 100..199 and 200..249;
			// exactly 200 apps give 2.
			int portions = (activeApps.size() + noOfItems - 1) / noOfItems;
			System.out.println("crousalEntities.size()=" + activeApps.size() + " portions=" + portions);
			startIndex = 0;
			endIndex = noOfItems;
			for (int i = 0; i < portions; i++) {
				if ((i == portions - 1))
					endIndex = activeApps.size();
				try {
					// Text fields have quotes doubled and are quoted, while featuredApp and
					// kidsFlag are written unquoted as numbers.
					items = new StringBuilder("('" + activeApps.get(startIndex).getAppName().replaceAll("'", "''") + "','"
							+ activeApps.get(startIndex).getImageUrl().replaceAll("'", "''") + "','"
							+ activeApps.get(startIndex).getStoreUrl().replaceAll("'", "''") + "','"
							+ activeApps.get(startIndex).getDescription().replaceAll("'", "''") + "',"
							+ activeApps.get(startIndex).getFeaturedApp() + ",'"
							+ activeApps.get(startIndex).getDownloads().replaceAll("'", "''") + "','"
							+ activeApps.get(startIndex).getRatings().replaceAll("'", "''") + "','"
							+ activeApps.get(startIndex).getProductLine().replaceAll("'", "''") + "',1,'"
							+ activeApps.get(startIndex).getAppCategory().replaceAll("'", "''") + "',"
							+ activeApps.get(startIndex).getKidsFlag() + ")");
				} catch (Exception e) {
					e.printStackTrace();
				}
				startIndex++;
				for (; startIndex < endIndex; startIndex++) {

					try {
						CrossPromotion crossPromotion = activeApps.get(startIndex);
						items.append(",('" + crossPromotion.getAppName().replaceAll("'", "''") + "','"
								+ crossPromotion.getImageUrl().replaceAll("'", "''") + "','"
								+ crossPromotion.getStoreUrl().replaceAll("'", "''") + "','"
								+ crossPromotion.getDescription().replaceAll("'", "''") + "'," + crossPromotion.getFeaturedApp() + ",'"
								+ crossPromotion.getDownloads().replaceAll("'", "''") + "','"
								+ crossPromotion.getRatings().replaceAll("'", "''") + "','"
								+ crossPromotion.getProductLine().replaceAll("'", "''") + "',1,'"
								+ crossPromotion.getAppCategory().replaceAll("'", "''") + "'," + crossPromotion.getKidsFlag() + ")");

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				String sql = "insert into " + crossPromotionTable
						+ " (appName,imageUrl,storeUrl,description,featuredApp,downloads,ratings, productLine,status, appCategory, kidsFlag) values"
						+ items;
				try {
					userDatabase.execSQL(sql);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				// Advances the end of the next portion by 100; the last portion is cut back to the
				// list size at the top of the loop.
				endIndex += noOfItems;
			}
		}

	}

	/**
	 * Empties cross_promotion but keeps the table.
	 */
	public void clearCrossPromotions() {
		try {
			userDatabase.execSQL("DELETE from " + crossPromotionTable);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * featuredApp equality selects featured or non-featured apps; a non-empty productLine is
	 * matched with LIKE, so ASCII case is ignored. The constructor takes every selected column
	 * except status at index 8.
	 */
	public ArrayList<CrossPromotion> getCrossPromotions(int isFeatured, String productLine) {
		ArrayList<CrossPromotion> crossPromotions = new ArrayList<CrossPromotion>();

		String sql = "select appName, imageUrl, storeUrl, description, featuredApp, downloads, ratings, "
				+ " productLine, status, appCategory, kidsFlag from " + crossPromotionTable + " where featuredApp = " + isFeatured;

		String[] args = null;
		if (productLine != null && !productLine.equalsIgnoreCase("")) {
			sql += " and productLine like ?";
			args = new String[] { productLine };
		}

		try {
			Cursor cursor = userDatabase.rawQuery(sql, args);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				CrossPromotion crossPromotion = new CrossPromotion(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor
						.getString(3), cursor.getInt(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(9),
						cursor.getInt(10));
				crossPromotions.add(crossPromotion);
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return crossPromotions;
	}

	/**
	 * Product lines of non-featured apps, split by whether appCategory is POWER (LIKE, so ASCII
	 * case is ignored), one per lower-cased value, ordered by how many apps each has.
	 */
	public ArrayList<String> getCrossPromotionProductLines(boolean power) {
		ArrayList<String> productLines = new ArrayList<String>();
		String sql;
		if (power)
			sql = "select productLine from " + crossPromotionTable
					+ " where featuredApp = 0 and productLine NOT NULL and appCategory like '"
					+ "POWER".replaceAll("'", "''") + "'";
		else
			sql = "select productLine from " + crossPromotionTable
					+ " where featuredApp = 0 and productLine NOT NULL and appCategory not like '"
					+ "POWER".replaceAll("'", "''") + "'";

		sql += " group by lower(productLine) order by count(*) desc ";

		try {
			Cursor cursor = userDatabase.rawQuery(sql, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				productLines.add(cursor.getString(0));
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return productLines;
	}



	/**
	 * Inserts with status 1, the value getContributions filters on. SQLiteDatabase.insert returns
	 * -1 on a failed insert rather than throwing.
	 */
	public void saveContribution(AppDetail contribution) {
		ContentValues values = new ContentValues();
		values.put("title", contribution.getTitle());
		values.put("imagePath", contribution.getImagePath());
		values.put("audioPath", contribution.getAudioPath());
		values.put("post_details", contribution.getPostDetails());
		values.put("c_date", contribution.getDate());
		values.put("product_line", contribution.getProductLine());
		values.put("cat_name", contribution.getCategoryName());
		values.put("status", 1);
		userDatabase.insert("contribution", null, values);
	}

	/**
	 * c_date is matched with LIKE, so the date string serves as the row key and any % or _ in it
	 * act as wildcards.
	 */
	public void deleteContribution(String date) {
		userDatabase.delete("contribution", "c_date like ?", new String[] { date });

	}

	/**
	 * Reads by position from SELECT *, so columns 1 to 7 follow createContributionTable's order
	 * from title to cat_name; c_id and status are not passed to AppDetail.
	 */
	public ArrayList<AppDetail> getContributions() {
		ArrayList<AppDetail> appdetails = new ArrayList<AppDetail>();
		try {
			Cursor cursor = userDatabase.rawQuery("select * from contribution where status=1", null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				AppDetail appdetail = new AppDetail(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
						cursor.getString(5), cursor.getString(6), cursor.getString(7));
				appdetails.add(appdetail);
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appdetails;
	}

	/**
	 * Plain CREATE TABLE without IF NOT EXISTS, so when a table already exists its statement fails
	 * and is printed. The cross_promotion definition here has no appCategory or kidsFlag columns,
	 * which createCrossPromotionTable includes.
	 */
	public void createCrossPromotionAndContributionTables() {
		try {
			userDatabase.execSQL("CREATE TABLE [cross_promotion] ([id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,[appName] varchar(255),"
					+ "[imageUrl] VARCHAR(255),[storeUrl] VARCHAR(255),[description] VARCHAR(255),[featuredApp] INTEGER,"
					+ "[downloads] VARCHAR(255),[ratings] VARCHAR(255), [productLine] VARCHAR(255),[status] INTEGER);");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			userDatabase.execSQL("CREATE TABLE [contribution] ([c_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,[title] varchar(255),"
					+ "[imagePath] VARCHAR(255),[audioPath] VARCHAR(255),[post_details] VARCHAR(255),[c_date] VARCHAR(255),"
					+ "[product_line] VARCHAR(255),[cat_name] VARCHAR(255),[status] INTEGER);");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Searches the main category tables by name, or by the stored soundex column when useSoundex
	 * is set. The pattern ' '||column LIKE '% term%' matches the term at the start of any word:
	 * for query par, Old Paris matches because ' Old Paris' contains ' Par'. Results list free
	 * entities first, then by name. A null category name, or one that matches no table, leaves the
	 * SQL empty, so the query fails and an empty list is returned.
	 */
	public ArrayList<Category2> searchEntities(String query, String categoryName, String subCategory, boolean useSoundex,
			ArrayList<Category> unlockedCategories) {
		ArrayList<Category2> results = new ArrayList<Category2>();
		StringBuilder searchSql = new StringBuilder();
		ArrayList<Category> tables = getMainCategories(null);
		String sql = "";
		if (categoryName != null) {
			if (!categoryName.equalsIgnoreCase("All")) {
				for (int i = 0; i < tables.size(); i++) {
					// Display names are compared ignoring case; only the first table with that
					// name is searched.
					if (tables.get(i).getNameToShow().equalsIgnoreCase(categoryName)) {
						searchSql.append("select id,category,name,image");

						// a category unlocked by a rewarded video shows all its entities as free
						boolean unlocked = false;
						if (unlockedCategories != null) {
							for (int j = 0; j < unlockedCategories.size(); j++) {
								if (tables.get(i).getTableName().equalsIgnoreCase(unlockedCategories.get(j).getTableName())) {
									unlocked = unlockedCategories.get(j).isAvailable();
									break;
								}
							}
						}
						// A category whose rewarded-video unlock is currently available reports
						// every entity as free through the constant '1' instead of its is_free
						// column.
						if (unlocked)
							searchSql.append(", '1' as is_free");
						else
							searchSql.append(", is_free");

						searchSql.append(", '" + tables.get(i).getTableName().replaceAll("'", "''")
								+ "' as table_name ,'" + tables.get(i).getNameToShow().replaceAll("'", "''")
								+ "' as name_show ,'" + tables.get(i).getDetailView().replaceAll("'", "''")
								+ "' as detail_view from " + tables.get(i).getTableName() + " where ");
						if (useSoundex)
							searchSql.append(" ' '||soundex Like '% " + PhoneticEncoder.soundex(query.replaceAll("'", "''")) + "%'");
						else
							searchSql.append(" ' '||name Like '% " + query.replaceAll("'", "''") + "%'");

						// subCategory is only applied when one table is searched; null or All
						// leaves it out.
						if (subCategory != null && !subCategory.equalsIgnoreCase("All"))
							searchSql.append(" and lower(category) = '" + subCategory.toLowerCase().replaceAll("'", "''") + "'");

						sql = searchSql.toString() + " order by is_free desc, name ";
						break;
					}
				}
			} else {
				// For All, every main table becomes one arm of a UNION, which also removes
				// identical rows across arms.
				for (int i = 0; i < tables.size(); i++) {
					if (i > 0)
						searchSql.append(" union ");
					searchSql.append("select id,category,name,image");

					boolean unlocked = false;
					if (unlockedCategories != null) {
						for (int j = 0; j < unlockedCategories.size(); j++) {
							if (tables.get(i).getTableName().equalsIgnoreCase(unlockedCategories.get(j).getTableName())) {
								unlocked = unlockedCategories.get(j).isAvailable();
								break;
							}
						}
					}
					if (unlocked)
						searchSql.append(", '1' as is_free");
					else
						searchSql.append(", is_free");

					searchSql.append(", '" + tables.get(i).getTableName().replaceAll("'", "''")
							+ "' as table_name ,'" + tables.get(i).getNameToShow().replaceAll("'", "''")
							+ "' as name_show ,'" + tables.get(i).getDetailView().replaceAll("'", "''")
							+ "' as detail_view from " + tables.get(i).getTableName() + " where ");
					if (useSoundex)
						searchSql.append(" ' '||soundex Like '% " + PhoneticEncoder.soundex(query.replaceAll("'", "''")) + "%'");
					else
						searchSql.append(" ' '||name Like '% " + query.replaceAll("'", "''") + "%'");
				}
				sql = searchSql.toString() + " order by is_free desc, name";
			}
		}
		try {
			Cursor c = countryGuideDb.rawQuery(sql, null);
			c.moveToFirst();
			while (!c.isAfterLast()) {
				results.add(new Category2(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getInt(4), c.getString(5),
						c.getString(6), c.getString(7), ""));
				c.moveToNext();
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return results;
	}




	/**
	 * Language names from ctrl_language whose key_type_name occurs inside some category's columns
	 * list, sorted, with afrikaans removed in Java after trimming. A language that appears in the
	 * columns of several category rows is listed once per such row.
	 */
	public ArrayList<String> getLanguageNames() {
		ArrayList<String> keyTypeTranslate = new ArrayList<String>();
		ArrayList<String> keyTypeName = new ArrayList<String>();

		try {
			String sql = "select key_type_name from [category]a,[ctrl_language]b where a.columns like '%'||b.key_type_name||'%' "
					+ "order by key_type_name";
			Cursor c = countryGuideDb.rawQuery(sql, null);
			c.moveToFirst();
			while (!c.isAfterLast()) {
				keyTypeName.add(c.getString(0));
				c.moveToNext();
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (int i = 0; i < keyTypeName.size(); i++)
			if (!keyTypeName.get(i).trim().equalsIgnoreCase("afrikaans"))
				keyTypeTranslate.add(keyTypeName.get(i));
		return keyTypeTranslate;
	}

	/**
	 * Same join as getLanguageNames with afrikaans excluded in SQL, returning the lower-cased
	 * key_type_translation values in key_type_name order.
	 */
	public ArrayList<String> getLanguageTranslations() {
		ArrayList<String> keyTypeTranslate = new ArrayList<String>();
		try {
			String languageSql = "select key_type_translation from [category]a,[ctrl_language]b where "
					+ "a.columns like '%'||b.key_type_name||'%' and b.key_type_name not like 'afrikaans' " + "order by key_type_name";
			Cursor languageCursor = countryGuideDb.rawQuery(languageSql, null);
			languageCursor.moveToFirst();
			while (!languageCursor.isAfterLast()) {
				keyTypeTranslate.add(languageCursor.getString(0).toLowerCase());
				languageCursor.moveToNext();
			}
			if (languageCursor != null)
				languageCursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return keyTypeTranslate;
	}

	/**
	 * Takes the columns list that the category table stores for country_detail, drops the country
	 * name column, and selects the remaining columns for the given country, compared
	 * case-insensitively. Each non-blank value becomes a tag with its prettified column name and a
	 * random transparent color. Values have ~~ turned into line breaks, @#@ into comma-space and
	 * double spaces collapsed. Names go to setNames, values to setTags and colors to setIds.
	 */
	public FilterLists getCountryDetail(String entityCountryName) {
		FilterLists filteredLists = new FilterLists();

		// column names
		String columns = "";
		String sql = "select columns from [category] where lower(table_name) = '" + countryDetailTable.toLowerCase()
				+ "'";

		try {
			Cursor cur = countryGuideDb.rawQuery(sql, null);

			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				columns = cur.getString(0);
				cur.moveToNext();
			}
			if (cur != null)
				cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		StringBuilder cols = new StringBuilder("");
		// A missing category row leaves columns as the empty string and a NULL cell makes it null,
		// in which case nothing is queried and the lists stay unset.
		if (columns != null) {
			String[] columnArray = columns.split(",");
			ArrayList<String> columnList = new ArrayList<String>();
			for (int i = 0; i < columnArray.length; i++) {
				if (columnArray[i] != null
						&& !columnArray[i].replace("`", "").equalsIgnoreCase(countryNameColumn)) {
					// A comma goes before every column kept but the first, wherever the country name stands.
					if (cols.length() > 0)
						cols.append(",");
					cols.append(columnArray[i]);
					columnList.add(columnArray[i]);
				}

			}

			String countrySql = "select " + cols.toString() + " from " + countryDetailTable + " where lower("
					+ countryNameColumn + ") = lower(?)";
			try {
				Cursor c = countryGuideDb.rawQuery(countrySql, new String[] { entityCountryName });

				ArrayList<String> tags = new ArrayList<String>();
				ArrayList<String> tagValues = new ArrayList<String>();
				ArrayList<Integer> transparentColrlist = new ArrayList<Integer>();
				c.moveToFirst();

				String columnVal;
				while (!c.isAfterLast()) {
					// The loop starts at 1, so the first column kept in columnList is never shown;
					// the query indexes line up with columnList, which leaves the country name out.
					for (int i = 1; i < columnList.size(); i++) {
						columnVal = c.getString(i);

						if (columnVal != null && !columnVal.trim().equalsIgnoreCase("")) {
							tags.add(capitalizeFirstLetter(columnList.get(i).replaceAll("`", "")));

							tagValues.add(columnVal.replaceAll("~~", "\n").replaceAll("@#@", ", ").replaceAll("  ", " ")
									.trim());

							transparentColrlist.add(AppHelper.randomTransparentColor());
						}

					}

					c.moveToNext();
				}
				filteredLists.setNames(tags);

				filteredLists.setTags(tagValues);

				filteredLists.setIds(transparentColrlist);

				if (c != null)
					c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return filteredLists;
	}

	/**
	 * Splits the word table's columns list, lower-cased and without backquotes, into LanguageWord
	 * entries with prettified names, then appends Afrikaans. For example '`english`,`french`'
	 * gives English, French, Afrikaans. A missing row or NULL cell returns an empty list.
	 */
	public List<LanguageWord> getLanguageColumns() {
		List<LanguageWord> columns = new ArrayList<LanguageWord>();
		// column names
		String allColumns = null;

		String columnsSql = "select columns from [category]" + " where lower(table_name) = '" + ldWordTable.toLowerCase() + "'";

		try {

			Cursor cur = countryGuideDb.rawQuery(columnsSql, null);

			if (cur != null && cur.moveToFirst()) {

				if (cur.getString(0) != null)
					allColumns = cur.getString(0).toLowerCase();
			}
			if (cur != null)
				cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (allColumns != null) {
			String[] columnArray = allColumns.replaceAll("`", "").split(",");
			for (int i = 0; i < columnArray.length; i++)
				columns.add(new LanguageWord(capitalizeFirstLetter(columnArray[i])));
			columns.add(new LanguageWord(capitalizeFirstLetter("afrikaans")));
		}
		return columns;
	}

	/**
	 * Translates an English category name into the given language column of ld_word_category rows
	 * of type category, matching english with LIKE. The query is outside any try, so a bad column
	 * name throws to the caller.
	 */
	public String getWordCategoryValue(String columnName, String category) {
		String oneCategory = null;
		String sql = "select `" + columnName + "` from `" + ldWordCategoryTable
				+ "` where lower(`type`) = lower('category') and" + " `english` like ?";

		Cursor c = countryGuideDb.rawQuery(sql, new String[] { category });

		if (c != null && c.moveToFirst() && c.getString(0) != null)
			oneCategory = c.getString(0);
		if (c != null)
			c.close();

		return oneCategory;
	}

	/**
	 * True only when the column exists and the word table has at least one row: a missing column
	 * makes the query fail, and an empty table gives a count of 0.
	 */
	public boolean hasWordColumn(String column) {
		boolean iscolumn = false;

		String categoriesSql = "select ["+column+"]  from "+ldWordTable;

		try {
			Cursor cur = countryGuideDb.rawQuery(categoriesSql, null);

			if (cur != null && cur.getCount() > 0)
				iscolumn = true;

			if (cur != null)
				cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return iscolumn;
	}

	/**
	 * Each language cell holds bar-separated key=value fields. The chosen language's first field
	 * gives the word, and the afrikaans cell's first three fields give the Afrikaans word, an
	 * audio key and a count; for example 'w=Hallo|a=h01|c=3' gives Hallo, h01 and 3. The category
	 * is compared lower-cased, and a set is marked favorite when its set_id is in favIds.
	 */
	public List<LanguageWord> getWordSetsForCategory(String category, String language, ArrayList<Integer> favIds) {
		List<LanguageWord> words = new ArrayList<LanguageWord>();
		String wordSql = "select a.set_id,a.[is_sample],a.[" + language + "] , a.[afrikaans] ,a.[image]  from "
				+ ldWordTable + " a where lower(a.category) = ? order by a.set_order";

		try {
			Cursor wordCur = countryGuideDb.rawQuery(wordSql, new String[] { category.toLowerCase() });
			wordCur.moveToFirst();
			// Declared outside the loop, so a row whose cell has no | keeps the previous row's
			// parsed values; for the first row they stay null.
			String ldWord = null;
			String afrikans = null;
			String audioKey = null;
			String kount = null;

			while (!wordCur.isAfterLast()) {

				// A cell containing | must have at least three fields, because index 2 is read;
				// fewer throw and end the list at that row.
				if (wordCur.getString(2).contains("|")) {
					String[] nor = wordCur.getString(2).split("\\|");
					if (nor[0] != null)
						ldWord = nor[0].split("=")[1];
					if (nor[2] != null) {
						String wordCount = nor[2].split("\\=")[1];
					}
				}

				if (wordCur.getString(3).contains("|")) {
					String[] afritoItems = wordCur.getString(3).split("\\|");
					if (afritoItems[0] != null)
						afrikans = afritoItems[0].split("\\=")[1];
					if (afritoItems[1] != null)
						audioKey = afritoItems[1].split("\\=")[1];
					if (afritoItems[2] != null)
						kount = afritoItems[2].split("\\=")[1];
				}

				boolean found = favIds.contains(wordCur.getInt(0));

				words.add(new LanguageWord(wordCur.getInt(0), ldWord, afrikans, audioKey, kount, wordCur.getInt(1), wordCur.getString(4),
						found));

				wordCur.moveToNext();
			}
			if (wordCur != null)
				wordCur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return words;
	}

	/**
	 * Same parsing as getWordSetsForCategory for the comma-separated set ids, with is_sample
	 * passed as 1 and every set marked favorite; language must name an existing column.
	 */
	public List<LanguageWord> getWordSetsByIds(String language, String setIds) {
		List<LanguageWord> words = new ArrayList<LanguageWord>();
		String wordSql = "select a.set_id,a.[is_sample],a.[" + language + "] , a.[afrikaans] ,a.[image]" + "  from " + ldWordTable + " a "
				+ "where a.set_id in (" + setIds + ") order by a.set_order";

		try {
			Cursor wordCur = countryGuideDb.rawQuery(wordSql, null);
			wordCur.moveToFirst();
			String ldWord = null;
			String afrikans = null;
			String audioKey = null;
			String kount = null;

			while (!wordCur.isAfterLast()) {

				if (wordCur.getString(2).contains("|")) {

					String[] nor = wordCur.getString(2).split("\\|");

					if (nor[0] != null)
						ldWord = nor[0].split("=")[1];

					if (nor[2] != null) {
						String wordCount = nor[2].split("\\=")[1];
					}
				}

				if (wordCur.getString(3).contains("|")) {
					String[] afritoItems = wordCur.getString(3).split("\\|");

					if (afritoItems[0] != null)
						afrikans = afritoItems[0].split("\\=")[1];

					if (afritoItems[1] != null)
						audioKey = afritoItems[1].split("\\=")[1];

					if (afritoItems[2] != null)
						kount = afritoItems[2].split("\\=")[1];
				}

				words.add(new LanguageWord(wordCur.getInt(0), ldWord, afrikans, audioKey, kount, 1, wordCur.getString(4), true));

				wordCur.moveToNext();
			}
			if (wordCur != null)
				wordCur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return words;
	}

	/**
	 * Records each package name once in installed_audio_package, counting existing rows by LIKE on
	 * name. A new afrikaans row is stored as not installed and every other new name as installed,
	 * while existing rows are left untouched.
	 */
	public void installAudioPackages(List<LanguageWord> audioPackages) {
		for (int i = 0; i < audioPackages.size(); i++) {
			int count = 0;
			LanguageWord language = audioPackages.get(i);
			// insert into installed audio table
			try {
				Cursor cursor = userDatabase.rawQuery(
						"select count(*) from " + audioPackageTable + " where name" + " like ?", new String[] { language.getName() });

				cursor.moveToFirst();
				count = cursor.getInt(0);
				if (cursor != null)
					cursor.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (count <= 0) {
				ContentValues values = new ContentValues();
				values.put("name", language.getName());
				if (audioPackages.get(i).getName().equalsIgnoreCase("afrikaans"))
					values.put("installed", false);
				else
					values.put("installed", true);

				try {
					userDatabase.insert(audioPackageTable, null, values);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

	}

	/**
	 * Creates the audio package table when missing; installAudioPackages fills only name and
	 * installed.
	 */
	public void createInstalledAudioTable() {
		String sql;
		try {
			sql = "CREATE TABLE IF NOT EXISTS `" + audioPackageTable + "` ( `product_id` VARCHAR, `type` VARCHAR, " + "`name` VARCHAR, "
					+ "`description` VARCHAR, `icon_image` VARCHAR, `version` VARCHAR, "
					+ " `zip_name` VARCHAR, `installed` BOOLEAN, `latest_version` VARCHAR, `is_package` BOOLEAN)";
			userDatabase.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * cross_app is keyed by appId, so insertCrossApp for an id already stored is rejected, which
	 * SQLiteDatabase.insert reports by returning -1. cross_app_used likewise holds one row per
	 * appId.
	 */
	public void createCrossAppTables() {
		String sql = null;

		// create table
		try {
			sql = "CREATE TABLE IF NOT EXISTS `cross_app` ( `appId` INTEGER NOT NULL, "
					+ " `appName` TEXT,  `appLogoUrl` TEXT,  `factfileUrl` TEXT, "
					+ " `featuredUrl` TEXT, `flyerUrl` TEXT, `appStoreUrl` TEXT, `isFactfile` INTEGER NOT NULL, "
					+ "`isFeatured` INTEGER NOT NULL, `isFlyer` INTEGER NOT NULL, `factfileInverval` INTEGER NOT NULL, "
					+ "`featuredInterval` INTEGER NOT NULL, `flyerInterval` INTEGER NOT NULL,  "
					+ "PRIMARY KEY(`appId`))";
			userDatabase.execSQL(sql);

		} catch (SQLException e) {
			e.printStackTrace();
		}

		// used_app table
		try {
			sql = "CREATE TABLE IF NOT EXISTS `cross_app_used` ( `appId` INTEGER NOT NULL, "
					+ "`appName` TEXT, `appStoreUrl` TEXT, PRIMARY KEY(`appId`))";
			userDatabase.execSQL(sql);

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empties cross_app, typically before insertCrossApp reloads it.
	 */
	public void clearCrossApps() {
		try {
			userDatabase.execSQL("delete from cross_app");
		} catch (SQLException e) {

			e.printStackTrace();
		}
	}
	/**
	 * Clears the factfile and flyer flags while leaving isFeatured as is, so getFactfileCrossApps
	 * stops returning the app but getCrossApps still lists it.
	 */
	public void markCrossAppHidden(int appId) {
		ContentValues values = new ContentValues();
		values.put("`isFactfile`", 0);
		values.put("`isFlyer`", 0);
		try {
			userDatabase.update("`cross_app`", values, "`appId` = " + appId, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void insertCrossApp(FactItem crossApp) {
		ContentValues values = new ContentValues();
		values.put("`appId`", crossApp.getAppId());
		values.put("`appName`", crossApp.getAppName());
		values.put("`appLogoUrl`", crossApp.getAppLogoUrl());
		values.put("`factfileUrl`", crossApp.getFactfileUrl());
		values.put("`featuredUrl`", crossApp.getFeaturedUrl());
		values.put("`flyerUrl`", crossApp.getFlyerUrl());
		values.put("`appStoreUrl`", crossApp.getAppStoreUrl());
		values.put("`isFactfile`", crossApp.isFactfile());
		values.put("`isFeatured`", crossApp.isFeatured());
		values.put("`isFlyer`", crossApp.isFlyer());
		values.put("`factfileInverval`", crossApp.getFactfileInterval());
		values.put("`featuredInterval`", crossApp.getFeaturedInterval());
		values.put("`flyerInterval`", crossApp.getFlyerInterval());

		try {
			userDatabase.insert("`cross_app`", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores id, name and store link of an app in cross_app_used; a repeated appId is rejected by
	 * the primary key.
	 */
	public void insertCrossAppUsed(FactRecord crossAppUsed) {
		ContentValues values = new ContentValues();
		values.put("`appId`", crossAppUsed.getAppId());
		values.put("`appName`", crossAppUsed.getAppName());
		values.put("`appStoreUrl`", crossAppUsed.getAppStoreUrl());

		try {
			userDatabase.insert("`cross_app_used`", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteCrossAppUsed(int appId) {
		try {
			userDatabase.delete("`cross_app_used`", "appId = ?", new String[] { String.valueOf(appId) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads by position from SELECT *, following cross_app_used's column order appId, appName,
	 * appStoreUrl.
	 */
	public List<FactRecord> getCrossAppUsed() {
		List<FactRecord> usedApps = new ArrayList<FactRecord>();
		try {
			Cursor cursor = userDatabase.rawQuery("select * from cross_app_used ", null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				FactRecord crossAppUsed = new FactRecord(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
				usedApps.add(crossAppUsed);
				cursor.moveToNext();
			}
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return usedApps;
	}

	/**
	 * Reads by position from SELECT *, so the indexes follow createCrossAppTables' column order;
	 * each flag column counts as true for any positive value.
	 */
	public ArrayList<FactItem> getCrossApps() {
		ArrayList<FactItem> crossApps = new ArrayList<FactItem>();
		try {
			Cursor cursor = userDatabase.rawQuery("select * from cross_app ", null);

			FactItem crossApp;
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				crossApp = new FactItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
						cursor.getString(5), cursor.getString(6), ((cursor.getInt(7) > 0) ? true : false),
						((cursor.getInt(8) > 0) ? true : false), ((cursor.getInt(9) > 0) ? true : false), cursor.getInt(10),
						cursor.getInt(11), cursor.getInt(12));
				crossApps.add(crossApp);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return crossApps;
	}

	/**
	 * Same mapping as getCrossApps, limited to apps whose isFactfile is 1.
	 */
	public ArrayList<FactItem> getFactfileCrossApps() {
		ArrayList<FactItem> crossApps = new ArrayList<FactItem>();
		try {
			Cursor cursor = userDatabase.rawQuery("select * from cross_app where isFactfile = 1 ", null);

			FactItem crossApp;
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				crossApp = new FactItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4),
						cursor.getString(5), cursor.getString(6), ((cursor.getInt(7) > 0) ? true : false),
						((cursor.getInt(8) > 0) ? true : false), ((cursor.getInt(9) > 0) ? true : false), cursor.getInt(10),
						cursor.getInt(11), cursor.getInt(12));
				crossApps.add(crossApp);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return crossApps;
	}

	/**
	 * Creates translatedValues if missing, then copies one language column from the content
	 * database's message_localization into it. The singleton reads because it holds the content
	 * handle, and a fresh one-flag instance writes because only that kind holds a user.db handle.
	 * A null language only ensures the table exists.
	 */
	public void refreshTranslations(String appLanguageTranslation) {
		try {
			String sql = "CREATE TABLE IF NOT EXISTS `" + translatedValuesTable + "`(" + "   `key` VARCHAR NOT" + " NULL UNIQUE,"
					+ "   `value` VARCHAR)";
			userDatabase.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (appLanguageTranslation != null) {
			new ArrayList<HashMap<String, String>>();
			ArrayList<HashMap<String, String>> translatedStrings = GuideDataProvider.getInstance().getTranslations(appLanguageTranslation);
			new GuideDataProvider(true).saveTranslations(translatedStrings);
		}
	}

	/**
	 * Creates user_feedback when missing; getFeedbacksWithEntities reaches this table through the
	 * user_db alias.
	 */
	public void createUserFeedbackTable() {
		String sql = null;
		try {
			sql = "CREATE TABLE if not exists [" + userFeedbackTable + "] ([id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [entity_id] INTEGER, "
					+ " [user_id] INTEGER, [user_name] varchar(250), [rating] varchar(10), [feedback] text, [time] varchar(20), [status] INTEGER);";
			userDatabase.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Feedback of one user from user.db, optionally narrowed to one entity when entityId is
	 * non-zero. time is declared outside the loop, so a row with a NULL or unparseable time keeps
	 * the previous row's value. The entity name is passed as empty and the last argument as 1.
	 */
	public ArrayList<Review> getFeedbacks(String userId, int entityId) {
		ArrayList<Review> reviews = new ArrayList<Review>();

		String sql = "select entity_id, user_id, user_name, rating, feedback, time, status"
				+ " from " + userFeedbackTable + " where user_id = ?";
		System.out.println(sql);

		if (entityId != 0)
			sql += " and entity_id = " + entityId;
		System.out.println(sql);
		try {
			Cursor c = userDatabase.rawQuery(sql, new String[] { userId });

			long time = 0;
			c.moveToFirst();
			while (!c.isAfterLast()) {
				try {
					if (c.getString(5) != null) {
						time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(c.getString(5)).getTime();
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				Review review = new Review(c.getInt(0), "", c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5),
						time, c.getInt(6), 1);
				System.out.println(review);
				reviews.add(review);

				c.moveToNext();
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println(reviews.size());
		return reviews;
	}

	/**
	 * Updates the row matching entity_id and user_id, with user_id compared case-insensitively; a
	 * null feedback is stored as an empty string. An update that matches no row changes nothing,
	 * and insertFeedback is the call that adds a row.
	 */
	public void updateFeedback(Review review) {
		ContentValues values = new ContentValues();
		values.put("rating", review.getRating());
		values.put("feedback", review.getFeedback() != null ? review.getFeedback() : "");
		values.put("status", review.getStatus());
		values.put("time", review.getTime());
		String where = " entity_id = " + review.getEntityId() + " and lower(user_id) = lower(?)";
		try {
			userDatabase.update(userFeedbackTable, values, where, new String[] { String.valueOf(review.getUserId()) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds one feedback row; a null feedback is stored as an empty string, and the id column is
	 * assigned by AUTOINCREMENT.
	 */
	public void insertFeedback(Review review) {
		ContentValues values = new ContentValues();
		values.put("entity_id", review.getEntityId());
		values.put("user_id", review.getUserId());
		values.put("user_name", review.getUserName());
		values.put("rating", review.getRating());
		values.put("feedback", review.getFeedback() != null ? review.getFeedback() : "");
		values.put("status", review.getStatus());
		values.put("time", review.getTime());
		try {
			userDatabase.insert(userFeedbackTable, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches table_name with LIKE and returns the last matching row's id, name, product line and
	 * dataset code, or an empty Category when none match.
	 */
	public Category getCategoryInfo(String tableName) {
		Category category = new Category();

		String sql = "select cat_id, cat_name, product_line, dataset_code from category where table_name like ?";
		try {
			Cursor c = countryGuideDb.rawQuery(sql, new String[] { tableName });

			c.moveToFirst();
			while (!c.isAfterLast()) {
				category = new Category(c.getInt(0), c.getString(1), c.getString(2), c.getString(3));
				c.moveToNext();
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return category;
	}


	/**
	 * Exact name match ignoring case through collate nocase; the last matching row wins, and none
	 * gives the empty string.
	 */
	public String getFlagDetailView(String tableName) {
		String flagDetailView = "";
		String sql = "select flag_detail_view from category where table_name = ? collate nocase ";

		try {
			Cursor c = countryGuideDb.rawQuery(sql, new String[] { tableName });
			c.moveToFirst();
			while (!c.isAfterLast()) {
				flagDetailView = c.getString(0);
				c.moveToNext();
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flagDetailView;
	}

	/**
	 * Deletes every favorite but keeps the table.
	 */
	public void clearFavorites() {
		try {
			userDatabase.execSQL("delete from " + favoritesTable);
		} catch (SQLException e) {

			e.printStackTrace();
		}
	}

	/**
	 * An empty where clause adds no WHERE, so every feedback row is deleted; VACUUM then rebuilds
	 * the file to release the freed space.
	 */
	public void clearFeedbacks() {
		try {
			userDatabase.delete(userFeedbackTable, "", null);
			userDatabase.execSQL("VACUUM;");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void deleteFeedback(int entityId, String userId) {
		String where = "entity_id = " + entityId + "AND user_id = '" + userId + "'";
		// entity_id is placed in the text and user_id is bound, and a row is deleted only when
		// both match exactly.
		String sql = "delete from [" + userFeedbackTable + "] where entity_id = " + entityId + " AND user_id = ?";
		try {
			userDatabase.execSQL(sql, new Object[] { userId });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * All feedback for one entity in user.db; as in getFeedbacks, time carries over from the
	 * previous row when a row's time is NULL or unparseable.
	 */
	public ArrayList<Review> getFeedbacksByEntity(int entityId) {
		ArrayList<Review> reviews = new ArrayList<Review>();

		String sql = "select entity_id, user_id, user_name, rating, feedback, time, status"
				+ " from " + userFeedbackTable + " where entity_id = " + entityId;

		try {
			Cursor c = userDatabase.rawQuery(sql, null);

			long time = 0;
			c.moveToFirst();
			while (!c.isAfterLast()) {
				try {
					if (c.getString(5) != null) {
						time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(c.getString(5)).getTime();
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				Review review = new Review(c.getInt(0), "", c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5),
						time, c.getInt(6), 1);

				reviews.add(review);

				c.moveToNext();
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reviews;
	}

	/**
	 * Sets the display name on every feedback row of that user id.
	 */
	public void updateFeedbackUserName(String userId, String userName) {
		ContentValues values = new ContentValues();

		values.put("user_name", userName);

		try {
			userDatabase.update(userFeedbackTable, values, " user_id = ?", new String[] { userId });

		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	/**
	 * Prettified names of a table's listed columns, leaving out name, image, latitude and
	 * longitude, so '`name`,`opening_hours`,`latitude`' gives Opening Hours. The table name is
	 * matched case-insensitively.
	 */
	public ArrayList<String> getColumnNames(String tableName) {
		ArrayList<String> names = new ArrayList<String>();

		String columns = "";
		String sql = "select columns from category where lower(table_name) = lower(?)";

		try {
			Cursor cur = countryGuideDb.rawQuery(sql, new String[] { tableName });

			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				columns = cur.getString(0);
				cur.moveToNext();
			}
			if (cur != null)
				cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		StringBuilder cols = new StringBuilder();
		String[] columnArray = columns.split(",");

		for (int i = 0; i < columnArray.length; i++) {
			String columnName = columnArray[i].replaceAll("`", "");
			if (!columnName.equalsIgnoreCase("name") && !columnName.equalsIgnoreCase("image")
					&& !columnName.equalsIgnoreCase("latitude") && !columnName.equalsIgnoreCase("longitude")) {
				cols.append("," + columnName);
				names.add(capitalizeFirstLetter(columnName));
			}
		}

		return names;
	}

	/**
	 * Like getColumnNames but over the category's contribution list, leaving out only name and
	 * image; a NULL list returns an empty list.
	 */
	public ArrayList<String> getContributionNames(String tableName) {
		ArrayList<String> names = new ArrayList<String>();

		String contribution = "";
		String sql = "select contribution from category where lower(table_name) = lower(?)";

		try {
			Cursor cur = countryGuideDb.rawQuery(sql, new String[] { tableName });

			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				contribution = cur.getString(0);
				cur.moveToNext();
			}
			if (cur != null)
				cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (contribution != null) {
			StringBuilder cols = new StringBuilder();
			String[] contributionArray = contribution.split(",");

			for (int i = 0; i < contributionArray.length; i++) {
				String contName = contributionArray[i].replaceAll("`", "");
				if (!contName.equalsIgnoreCase("name") && !contName.equalsIgnoreCase("image")) {
					cols.append("," + contName);
					names.add(capitalizeFirstLetter(contName));
				}
			}
		}

		return names;
	}

	/**
	 * Builds the filter SQL step by step: the first filter present opens the WHERE, and each later
	 * one joins with AND. Categories become a lower-cased IN list and a name matches at the start
	 * of any word; for example categories Museum and name art give where lower(category) in
	 * (lower('Museum')) and (lower(name) like lower('art%') OR lower(name) like lower('% art%')).
	 * Country applies only together with a city.
	 */
	public ArrayList<Category2> getEntities(String tableName, ArrayList<String> categories, String city,
			String country, String name, int order) {
		ArrayList<Category2> entities = new ArrayList<Category2>();

		try {
			String filterSQL = "select id,name,image, is_free, is_new from " + tableName;

			if (categories != null && categories.size() > 0) {
				StringBuilder filters = new StringBuilder("");
				for (int i = 0; i < categories.size(); i++) {
					if (i > 0)
						filters.append(",");
					filters.append("lower('" + categories.get(i).replaceAll("'", "''") + "')");
				}
				filterSQL = filterSQL + " where lower(category) in (" + filters.toString() + ")";
			}
			if (name != null && !name.equalsIgnoreCase("")) {
				if (categories != null && categories.size() > 0)
					filterSQL = filterSQL + " and ";
				else
					filterSQL = filterSQL + " where ";

				filterSQL = filterSQL + " (lower(name) like lower('" + name.replaceAll("'", "''") + "%') OR "
						+ "lower(name) like lower('% " + name.replaceAll("'", "''") + "%'))";

			}

			if (city != null && !city.equalsIgnoreCase("")) {
				if ((categories != null && categories.size() > 0) || (name != null && name.length() > 0))
					filterSQL = filterSQL + " and ";
				else
					filterSQL = filterSQL + " where ";

				filterSQL += " lower(city) = lower('" + city.replaceAll("'", "''") + "')";

				if (country != null && !country.equalsIgnoreCase(""))
					filterSQL += " and lower(country) = lower('" + country.replaceAll("'", "''") + "')";
			}

			// 0 sorts by numeric rank then name, 1 by name, 2 free first then rank; any other
			// value adds no ORDER BY.
			switch (order) {
				case 0:
					filterSQL = filterSQL + " order by cast(rank as INTEGER) desc, lower(name)";
					break;
				case 1:
					filterSQL += " order by lower(name) ";
					break;
				case 2:
					filterSQL += " order by is_free desc," + " cast(rank as INTEGER) desc";
					break;
			}

			System.out.println("sql: " + filterSQL);

			Cursor cur = countryGuideDb.rawQuery(filterSQL, null);

			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				// Names are title-cased in Java, and is_new equal to 1 sets allNew.
				Category2 entity = new Category2(cur.getInt(0), toTitleCase(cur.getString(1)), cur.getString(2), cur
						.getInt(3));
				entity.setAllNew(cur.getInt(4) == 1);
				entities.add(entity);
				cur.moveToNext();
			}

			if (cur != null)
				cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return entities;
	}

	/**
	 * First finds the places category tables whose detail view matches by LIKE, optionally only
	 * one table_name, then unions id, name and image from each, tagged with the table name, its
	 * columns list and detail view. City, country and name filters work as in getEntities, but
	 * category must match exactly here.
	 */
	public ArrayList<Category2> getPlaceEntities(String city, String country, String tableName, String name, String category,
			String detailView, int order) {
		Boolean hasName = false;
		if (name != null && !name.equalsIgnoreCase(""))
			hasName = true;
		ArrayList<Category2> entities = new ArrayList<Category2>();
		try {
			String categorySql = "select [name_to_show], table_name,columns,flag_detail_view from [category]  where lower(data_line) like lower('places') "
					+ "and lower(flag_detail_view) like lower(?)";
			ArrayList<Category> tables = new ArrayList<Category>();
			if (tableName != null && !tableName.equalsIgnoreCase(""))
				categorySql += " and lower([table_name]) = '" + tableName.replaceAll("'", "''").toLowerCase() + "' ";
			// detailView is bound as a LIKE pattern, so it ignores ASCII case and must be
			// non-null.
			Cursor c = countryGuideDb.rawQuery(categorySql, new String[] { detailView });
			c.moveToFirst();
			while (!c.isAfterLast()) {
				tables.add(new Category(c.getString(0), c.getString(1), c.getString(2), c.getString(3)));
				c.moveToNext();
			}
			if (c != null)
				c.close();

			StringBuilder unionSql = new StringBuilder("");
			for (int i = 0; i < tables.size(); i++) {
				if (i > 0)
					unionSql.append(" union ");
				// Each table in the union gets its own WHERE, which each filter extends.
				unionSql.append("select id,name,image,'" + tables.get(i).getTableName().replaceAll("'", "''") + "' as table_name,'"
						+ tables.get(i).getColumns().replaceAll("'", "''") + "' as table_col,'"
						+ tables.get(i).getDetailView().replaceAll("'", "''") + "' as detailtype,is_free,rank from "
						+ tables.get(i).getTableName() + " where 1=1");
				if (city != null && !city.equalsIgnoreCase("")) {
					unionSql.append(" and lower(city)='" + city.replaceAll("'", "''").toLowerCase() + "'");
					if (country != null && !country.equalsIgnoreCase(""))
						unionSql.append(" and lower(country)='" + country.replaceAll("'", "''").toLowerCase() + "'");
				}
				if (hasName)
					unionSql.append(" and (lower(name) like lower('" + name.replaceAll("'", "''") + "%') OR lower(name) like lower('% "
							+ name.replaceAll("'", "''") + "%'))");
				if (category != null && category.length() > 0)
					unionSql.append(" and category = '" + category.replaceAll("'", "''") + "'");
			}

			// The order by is added once, around the whole union, so it sorts all tables together.
			unionSql.insert(0, "select * from (").append(")");
			switch (order) {
				case 0:
					unionSql.append(" order by cast(rank as INTEGER) desc, lower(name)");
					break;
				case 1:
					unionSql.append(" order by lower(name) ");
					break;
				case 2:
					unionSql.append(" order by is_free desc,lower(name)");
					break;
			}

			System.out.println("Sql : " + unionSql.toString());
			Cursor c1 = countryGuideDb.rawQuery(unionSql.toString(), null);
			c1.moveToFirst();
			while (!c1.isAfterLast()) {
				entities.add(new Category2(c1.getInt(0), c1.getString(1), c1.getString(2), c1.getString(3), c1.getString(4),
						c1.getString(5), c1.getInt(6)));
				c1.moveToNext();
			}
			if (c1 != null)
				c1.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entities;
	}

	/**
	 * Builds a SELECT of fixed leading columns, id through city, followed by the listed columns
	 * minus latitude, longitude and image, then optionally city again and always category.
	 * fieldNames is built in the same order, so column 7 + i holds the value for fieldNames[i].
	 * For example '`name`,`image`,`opening_hours`' gives fields Name, Opening Hours, City and
	 * Category at columns 7 to 10.
	 */
	public ArrayList<Category2> getPlaceDetails(int entityId, String tableName) {
		ArrayList<Category2> details = new ArrayList<Category2>();
		ArrayList<String> fieldNames = new ArrayList<String>();
		String columns = "";
		String sql = "select columns from category where table_name = ? collate nocase";
		try {
			Cursor c = countryGuideDb.rawQuery(sql, new String[] { tableName });
			c.moveToFirst();
			while (!c.isAfterLast()) {
				columns = c.getString(0);
				c.moveToNext();
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		StringBuilder cols = new StringBuilder();
		if (columns != null) {
			String[] columnArray = columns.replaceAll("`", "").split(",");
			for (int i = 0; i < columnArray.length; i++) {
				if (!columnArray[i].equalsIgnoreCase("latitude") && !columnArray[i].equalsIgnoreCase("longitude")
						&& !columnArray[i].equalsIgnoreCase("image")) {
					cols.append(",`" + columnArray[i] + "`");
					fieldNames.add(capitalizeFirstLetter(columnArray[i]));
				}
			}
		}

		String detailSql = "select id, name, image,latitude,longitude,is_free ,city" + cols;
		// This flag only decides whether city is also listed as a field; it is already selected in
		// column 6 for the constructor either way.
		if (!DataFileConstants.skipCityColumn) {
			fieldNames.add(capitalizeFirstLetter("city"));
			detailSql = detailSql + ",city";
		}
		fieldNames.add(capitalizeFirstLetter("category"));
		detailSql = detailSql + ",category";
		detailSql = detailSql + " from " + tableName + " where id = " + entityId;

		try {
			Cursor c = countryGuideDb.rawQuery(detailSql, null);
			c.moveToFirst();
			while (!c.isAfterLast()) {
				Category2 detail = new Category2(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
						c.getInt(5), c.getString(6));
				ArrayList<String> values = new ArrayList<String>();
				ArrayList<String> names = new ArrayList<String>();
				ArrayList<Integer> colors = new ArrayList<Integer>();
				int columnIndex = 7;
				for (int i = 0; i < fieldNames.size(); i++) {
					// Blank values are skipped together with their name, and each kept value gets
					// its own random light color, so names, values and colors stay the same
					// length.
					if (c.getString(columnIndex) != null && !c.getString(columnIndex).trim().equalsIgnoreCase("")) {
						values.add(c.getString(columnIndex).replaceAll("~~", "\n").replaceAll("@#@", ", ")
								.replaceAll("  ", " ").trim());
						names.add(fieldNames.get(i).trim());
						colors.add(AppHelper.randomLightColor());
					}
					columnIndex++;
				}
				detail.setFieldNames(names);
				detail.setFieldValues(values);
				detail.setFieldColors(colors);
				detail.setTableName(tableName);
				details.add(detail);
				c.moveToNext();
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return details;
	}

	/**
	 * Returns the empty string for a null table, a missing row or a failed query.
	 */
	public String getEntityCountry(int entityId, String tableName) {
		String country = "";
		if (tableName != null) {
			String sql = "select country from " + tableName + " where id = " + entityId;
			try {
				Cursor c = countryGuideDb.rawQuery(sql, null);
				c.moveToFirst();
				while (!c.isAfterLast()) {
					country = c.getString(0);
					c.moveToNext();
				}
				if (c != null)
					c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return country;
	}

	/**
	 * True when any matching row has its free flag at 1, with the word table read by set_id and
	 * is_sample. Unlike isEntityLocked it ignores premium preferences, so a premium user's
	 * non-free row still reads as not free.
	 */
	public boolean isEntityFree(int entityId, String tableName) {
		boolean free = false;
		try {
			String sql = "select is_free from " + tableName + " where id = " + entityId;

			if (ldWordTable.equalsIgnoreCase(tableName))
				sql = "select is_sample from " + tableName + " where set_id = " + entityId;

			Cursor c = countryGuideDb.rawQuery(sql, null);
			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				free = false;
				while (!c.isAfterLast()) {
					if (c.getInt(0) == 1)
						free = true;
					c.moveToNext();
				}
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return free;
	}

	/**
	 * Like getPlaceDetails, but keeps every listed column except name and image, reads them from
	 * index 4 after id, name, image and is_free, and matches the table name exactly. Fields whose
	 * prettified name is born on, died on or released on, such as column born_on giving Born On,
	 * are passed to AppHelper.formatDate. Returns null when no row has the id.
	 */
	public Category2 getEntityWithFields(int entityId, String tableName) {
		ArrayList<String> fieldNames = new ArrayList<String>();
		String columns = "";
		String sql = "select columns from category where table_name = ?";
		Category2 entity = null;
		try {
			Cursor c = countryGuideDb.rawQuery(sql, new String[] { tableName });
			c.moveToFirst();
			while (!c.isAfterLast()) {
				columns = c.getString(0);
				c.moveToNext();
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		StringBuilder cols = new StringBuilder();
		String[] columnArray = columns.split(",");
		for (int i = 0; i < columnArray.length; i++) {
			String columnName = columnArray[i].replaceAll("`", "");
			if (!columnName.equalsIgnoreCase("name") && !columnName.equalsIgnoreCase("image")) {
				cols.append(",`" + columnName + "`");
				fieldNames.add(capitalizeFirstLetter(columnName));
			}
		}

		String entitySql = "select id,name,image,is_free" + cols + " from " + tableName + " where id=" + entityId;
		try {
			Cursor c = countryGuideDb.rawQuery(entitySql, null);
			c.moveToFirst();
			while (!c.isAfterLast()) {
				entity = new Category2(c.getInt(0), c.getString(1), c.getString(2), c.getInt(3));
				ArrayList<String> values = new ArrayList<String>();
				ArrayList<String> names = new ArrayList<String>();
				int columnIndex = 4;
				for (int i = 0; i < fieldNames.size(); i++) {
					if (c.getString(columnIndex) != null && !c.getString(columnIndex).trim().equalsIgnoreCase("")) {
						c.getString(columnIndex);
						// date fields are formatted, the rest cleaned of separators
						if (!fieldNames.get(i).trim().equalsIgnoreCase("born on")
								&& !fieldNames.get(i).trim().equalsIgnoreCase("died on")
								&& !fieldNames.get(i).trim().equalsIgnoreCase("released on"))
							values.add(c.getString(columnIndex).replaceAll("~~", "\n").replaceAll("@#@", ", ")
									.replaceAll("  ", " ").trim());
						else
							values.add(AppHelper.formatDate(c.getString(columnIndex)));
						names.add(fieldNames.get(i).trim());
					}
					columnIndex++;
				}
				entity.setFieldNames(names);
				entity.setFieldValues(values);
				c.moveToNext();
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}



	/**
	 * Distinct display values of one column, with backquotes stripped from its name: @#@ becomes
	 * comma-space, ~~ two spaces, and the outer replace then collapses double spaces, so a~~b ends
	 * as a b. Rows are ordered by the raw column, and DISTINCT with NOCASE merges values differing
	 * only in case.
	 */
	public ArrayList<String> getDistinctValues(String tableName, String filterType) {
		ArrayList<String> filterValues = new ArrayList<String>();
		String filterType2 = filterType.replaceAll("`", "");

		String filterSQL = "select Distinct replace(replace(replace([" + filterType2
				+ "], '@#@', ', '), '~~', '  '), '  ',' ') COLLATE NOCASE  from [" + tableName + "] where [" + filterType2 + "] IS NOT NULL "
				+ "order by [" + filterType2 + "]";

		try {
			Cursor cur = countryGuideDb.rawQuery(filterSQL, null);
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				filterValues.add(cur.getString(0));
				cur.moveToNext();
			}
			if (cur != null)
				cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return filterValues;
	}

	/**
	 * With a non-empty filter2, applies the same cleanup as getDistinctValues except that ~~
	 * becomes one space, and keeps only rows where filter1 equals filter2 exactly. Otherwise it
	 * returns the raw distinct values of the column without cleanup or bracket quoting.
	 */
	public ArrayList<String> getDistinctValuesFiltered(String tableName, String filterType, String filter1, String filter2) {
		ArrayList<String> filterValues = new ArrayList<String>();

		String filterSQL = "";
		if (filter2 != null && !filter2.equalsIgnoreCase(""))
			filterSQL = "select Distinct replace(replace(replace([" + filterType + "], '@#@', ', '), '~~', ' '), '  ',' ') COLLATE NOCASE  from [" + tableName
					+ "] where [" + filterType + "] IS NOT NULL " + "and [" + filter1 + "] = '" + filter2.replaceAll("'", "''") + "' "
					+ "order by [" + filterType + "]";
		else
			filterSQL = "select Distinct " + filterType + " COLLATE NOCASE from " + tableName + " where " + filterType + " IS NOT NULL "
					+ "order by " + filterType;

		try {
			Cursor cur = countryGuideDb.rawQuery(filterSQL, null);
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				filterValues.add(cur.getString(0));
				cur.moveToNext();
			}
			if (cur != null)
				cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return filterValues;
	}

	/**
	 * Exact table_name match; the last row read wins, and none gives the empty string.
	 */
	public String getNameToShow(String tableNAme) {
		String categoryName = "";

		String filterSQL = "select distinct name_to_show from category where table_name  = ? ";

		try {
			Cursor cur = countryGuideDb.rawQuery(filterSQL, new String[] { tableNAme });
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				categoryName = cur.getString(0);
				cur.moveToNext();
			}
			if (cur != null)
				cur.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return categoryName;

	}

	/**
	 * Same as getNameToShow but with LIKE, so ASCII case is ignored and % or _ act as wildcards.
	 */
	public String getNameToShowLike(String tableName) {
		String categoryName = "";

		String filterSQL = "select name_to_show from category where [table_name] like ?";

		try {
			Cursor cur = countryGuideDb.rawQuery(filterSQL, new String[] { tableName });
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				categoryName = cur.getString(0);
				cur.moveToNext();
			}
			if (cur != null)
				cur.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return categoryName;

	}

	/**
	 * Category of one entity by id; null when the row is missing or the query fails.
	 */
	public String getCategoryOfEntity(int entityId, String tableName) {
		String categoryOfEntity = null;

		String filterSQL = "select category from " + tableName + " where id = " + entityId;

		try {
			Cursor cur = countryGuideDb.rawQuery(filterSQL, null);
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				categoryOfEntity = cur.getString(0);
				cur.moveToNext();
			}
			if (cur != null)
				cur.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return categoryOfEntity;

	}

	/**
	 * Image of the category whose table_name matches by LIKE; the empty string when none does.
	 */
	public String getCategoryImage(String tableName) {
		String imageName = "";

		String filterSQL = "select image from category where [table_name] like ?";

		try {
			Cursor cur = countryGuideDb.rawQuery(filterSQL, new String[] { tableName });
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				imageName = cur.getString(0);
				cur.moveToNext();
			}
			if (cur != null)
				cur.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return imageName;

	}

	/**
	 * Unions every given table's rows whose latitude and longitude, cast to FLOAT, lie strictly
	 * inside the box, then groups by coordinate pair. Entities sharing a point collapse into one
	 * row, and count(*) is appended as column 8 with how many share it, so two museums at one
	 * point give one row with count 2. A box whose northeast longitude is below its southwest one
	 * matches nothing. Every table needs description and rank columns.
	 */
	public ArrayList<Category2> getEntitiesInBounds(ArrayList<Category> categories, float northeastLatitude,
													float southwestLatitude, float northeastLongitude, float southwestLongitude) {
		ArrayList<Category2> entities = new ArrayList<Category2>();

		StringBuilder subQuery = new StringBuilder("Select *, count(*) from (");
		for (int i = 0; i < categories.size(); i++) {
			String tableName = categories.get(i).getTableName();
			if (i > 0)
				subQuery.append(" union ");

			subQuery.append(" SELECT id,name, is_free, latitude, longitude, description, '" + tableName + "' as tableName, "
					+ "cast(rank as INTEGER) as rank " + "from  " + tableName + " WHERE "
					+ "CAST (latitude as FLOAT) < " + northeastLatitude + " " + "AND CAST (latitude as FLOAT) >"
					+ southwestLatitude + " " + "AND CAST (longitude as FLOAT) < " + northeastLongitude + " "
					+ "AND CAST (longitude as FLOAT) > " + southwestLongitude);
		}

		subQuery.append(") GROUP BY latitude,longitude ORDER BY cast(rank as INTEGER) desc");

		System.out.println("Sql Query " + subQuery.toString());
		try {
			Cursor cur = countryGuideDb.rawQuery(subQuery.toString(), null);
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				Category2 entity = new Category2(cur.getInt(0), cur.getString(1), cur.getInt(2), cur.getString(3), cur
						.getString(4), cur.getString(5), cur.getString(6), cur.getInt(7), cur.getInt(8));
				entities.add(entity);
				cur.moveToNext();
			}
			if (cur != null)
				cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return entities;
	}

	/**
	 * Lists the entities of every given table whose coordinates, cast to FLOAT, equal the
	 * location's exactly; this expands one point grouped by getEntitiesInBounds into its members.
	 * The last constructor argument is 0 for each.
	 */
	public ArrayList<Category2> getEntitiesAtLocation(Category2 location, ArrayList<Category> tableList) {
		ArrayList<Category2> entities = new ArrayList<Category2>();
		StringBuilder idSql = new StringBuilder("");

		for (int i = 0; i < tableList.size(); i++) {
			if (i > 0)
				idSql.append(" union ");
			idSql.append(" SELECT id,name, is_free, latitude, longitude, '" + tableList.get(i).getTableName()
					+ "' as tableName from  " + tableList.get(i).getTableName() + " WHERE "
					+ "CAST (latitude as FLOAT)=" + location.getLatitude() + " and " + "CAST (longitude as FLOAT)="
					+ location.getLongitude());
		}

		try {
			Cursor cur = countryGuideDb.rawQuery(idSql.toString(), null);
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				Category2 entity = new Category2(cur.getInt(0), cur.getString(1), cur.getInt(2), cur.getString(3), cur
						.getString(4), cur.getString(5), 0);
				entities.add(entity);
				cur.moveToNext();
			}
			if (cur != null)
				cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return entities;
	}

	/**
	 * Groups a table's rows by lower-cased category, joining images with ## after ordering rows
	 * with an image first, then by higher rank and name, and counting total and new rows. A
	 * non-empty parent limits rows to that city. allNew is set when every row in the category is
	 * new.
	 */
	public ArrayList<Category2> getWordSets(String tableName, String parent) {
		ArrayList<Category2> entities = new ArrayList<Category2>();

		String sql = "select category,group_concat(image, '##')as image, count(*) as total_count, sum(is_new) as new_count "
				+ "from ( " + "select category, image, is_new from " + tableName + " " + "where category !='' and category is not null ";

		if (parent != null && !parent.equalsIgnoreCase(""))
			sql += " and lower(city) = '" + parent.toLowerCase().replaceAll("'", "''") + "'";

		sql += " order by case when image is null then 1 else 0 end, " + "cast(rank as interger) desc, name  ) a " + "group by lower(category) "
				+ "order by category ";

		try {
			Cursor cur = countryGuideDb.rawQuery(sql, null);
			String image = "";
			ArrayList<String> imageArray = new ArrayList<String>();
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				String imageWithDelimiter = cur.getString(1);
				image = "";

				// The first image is used unless an earlier category already took it, in which
				// case the first unused one is chosen. For example A with x##y takes x, then B
				// with x##z takes z; a category whose images are all taken keeps its first.
				if (imageWithDelimiter != null && imageWithDelimiter.trim().length() > 0) {
					if (imageWithDelimiter.contains("##"))
						image = imageWithDelimiter.substring(0, imageWithDelimiter.indexOf("##"));
					else
						image = imageWithDelimiter;

					// pick an image not already used by an earlier category
					if (imageArray.contains(image)) {
						String[] imageNames = imageWithDelimiter.split("##");

						for (int i = 0; i < imageNames.length; i++) {
							if (!imageArray.contains(imageNames[i])) {
								image = imageNames[i];
								break;
							}
						}
					}
					imageArray.add(image);
				}

				Category2 entity = new Category2(cur.getString(0), image);
				entity.setTotalCount(cur.getInt(2));
				entity.setNewCount(cur.getInt(3));

				if (cur.getInt(2) == cur.getInt(3))
					entity.setAllNew(true);

				entities.add(entity);
				cur.moveToNext();
			}
			if (cur != null)
				cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return entities;
	}

	/**
	 * Sets is_new to 0 for one row, which lowers the new counts reported by getWordSets and
	 * getPopularCategories.
	 */
	public void clearNewFlag(String tableName, int id) {
		ContentValues values = new ContentValues();
		values.put("is_new", 0);
		try {
			countryGuideDb.update(tableName, values, " id = " + id, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cities in ed_city_master with a non-zero status that have a row of the given category in the
	 * table, matched on lower-cased city||'-'||country, so Paris with France matches paris-france.
	 * Ordered by status descending, each city is tagged with the table name.
	 */
	public ArrayList<Category2> getCitiesForCategory(String table, String category) {
		ArrayList<Category2> entities = new ArrayList<Category2>();

		String sql = "SELECT name, image from ed_city_master " + "where status != 0  " + "and lower(name||'-'||country) in ("
				+ "select lower(city||'-'||country) from " + table + " where lower(category) = '"
				+ category.replaceAll("'", "''").toLowerCase() + "') " + "ORDER BY status desc";

		try {
			Cursor cur = countryGuideDb.rawQuery(sql, null);
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				Category2 entity = new Category2(cur.getString(0), cur.getString(1).toLowerCase());
				entity.setTableName(table);
				entities.add(entity);
				cur.moveToNext();
			}
			if (cur != null)
				cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return entities;
	}





	/**
	 * month 0 means every month, otherwise the month is compared numerically. Rows are ordered
	 * newest year first, then by day, and columns 1 to 5 of SELECT * are passed, skipping column
	 * 0.
	 */
	public ArrayList<EventItem> getEventsByType(String type, int month) {
		ArrayList<EventItem> events = new ArrayList<EventItem>();

		String sql = "select * from [event] where [type]=?";

		if (month != 0) {
			sql += " and cast(month as INTEGER)=" + month;
		}

		sql += " order by cast(year as INTEGER) desc, cast(day as INTEGER)";

		try {

			Cursor c = countryGuideDb.rawQuery(sql, new String[] { type });

			c.moveToFirst();
			while (!c.isAfterLast()) {
				events.add(new EventItem(c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5)));
				c.moveToNext();
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return events;
	}

	/**
	 * Distinct event types, deduplicated case-insensitively, optionally only for one month; 0
	 * means all.
	 */
	public ArrayList<String> getEventTypes(int month) {
		ArrayList<String> eventTypes = new ArrayList<String>();

		String orderBy = " order by type";

		String sql = "select DISTINCT type collate nocase from [event]";
		if (month != 0)
			sql += " where cast(month as INTEGER) = " + month;
		sql += orderBy;

		try {
			Cursor c = countryGuideDb.rawQuery(sql, null);

			c.moveToFirst();
			while (!c.isAfterLast()) {
				eventTypes.add(c.getString(0));
				c.moveToNext();
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return eventTypes;
	}


	/**
	 * For each places category table, picks one image: the first row in the same image-first,
	 * rank, name order as getWordSets, optionally limited to a city and its country. Each pick is
	 * one UNION arm carrying the category's display name under the alias data_line plus its table
	 * name.
	 */
	public ArrayList<Category2> getPlaceCategoryImages(String cityName, String countryName) {
		ArrayList<Category2> placeWithImages = new ArrayList<Category2>();
		ArrayList<String> placeCategories = new ArrayList<String>();
		ArrayList<String> tableNames = new ArrayList<String>();
		ArrayList<String> images = new ArrayList<String>();

		String placeCategory = "SELECT distinct name_to_show,table_name,image from category  " + "where show_on_home=1 "
				+ "and lower(data_line) like lower('places') ORDER BY name_to_show";
		try {
			Cursor c = countryGuideDb.rawQuery(placeCategory, null);

			c.moveToFirst();
			while (!c.isAfterLast()) {
				placeCategories.add(c.getString(0));
				tableNames.add(c.getString(1));
				images.add(c.getString(2));

				c.moveToNext();
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		StringBuilder eachCategory = new StringBuilder("");
		String data_line = "data_line";
		String table_name = "table_name";
		for (int i = 0; i < tableNames.size(); i++) {
			if (i > 0)
				eachCategory.append(" union ");

			eachCategory.append(" select '" + placeCategories.get(i).replaceAll("'", "''") + "' as " +
					data_line + ", image, '" + tableNames.get(i).replaceAll("'", "''") + "' as " +
					table_name +
					" from ( select image from " + tableNames.get(i).replaceAll("'", "''"));

			if (cityName != null && !cityName.equalsIgnoreCase("")) {
				eachCategory.append(" where lower(city) = '" + cityName.replaceAll("'", "''").toLowerCase() + "' ");
				if (countryName != null && !countryName.equalsIgnoreCase(""))
					eachCategory.append(" and lower(country) = '" + countryName.replaceAll("'", "''").toLowerCase() + "' ");
			}
			eachCategory.append(" order by case when image is null then 1 else 0 end, "
					+ "cast(rank as interger) desc, name limit 1) ");
		}

		String sql = eachCategory.toString();

		try {
			Cursor c = countryGuideDb.rawQuery(sql, null);

			c.moveToFirst();
			while (!c.isAfterLast()) {

				Category2 category = new Category2(c.getString(0), c.getString(1));

				category.setTableName(c.getString(2));

				placeWithImages.add(category);

				c.moveToNext();
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return placeWithImages;
	}

	/**
	 * Coordinates of cities whose name occurs in some country's capital field. The capital is
	 * lower-cased and the city name is not, so LIKE's ASCII case-insensitivity does the matching.
	 * When that yields nothing, it falls back to the single city with the highest status.
	 */
	public ArrayList<Category> getLocationCategories() {
		ArrayList<Category> categories = new ArrayList<Category>();
		Cursor cur = null;
		try {
			String citySql = "select latitude, longitude from [ed_city_master]a,"
					+ "[country_detail]b where lower(b.capital) like '%'||a.name||'%'";

			cur = countryGuideDb.rawQuery(citySql, null);

			if (cur != null) {
				cur.moveToFirst();

				while (!cur.isAfterLast()) {
					categories.add(new Category(cur.getString(0), cur.getString(1), "", ""));
					cur.moveToNext();
				}
			} else {
				citySql = "select latitude, longitude from ed_city_master order by status desc limit(1)";
				cur = countryGuideDb.rawQuery(citySql, null);
				if (cur != null) {
					cur.moveToFirst();
					while (!cur.isAfterLast()) {
						categories.add(new Category(cur.getString(0), cur.getString(1), "", ""));
						cur.moveToNext();
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The fallback runs when the first query succeeded but found nothing; if the first query
		// threw, cur stays null and the list is returned empty.
		if (cur != null) {
			if (categories.size() == 0) {
				try {
					String citySql = "select latitude, longitude from ed_city_master order by status desc limit(1)";

					cur = countryGuideDb.rawQuery(citySql, null);

					if (cur != null) {
						cur.moveToFirst();

						while (!cur.isAfterLast()) {
							categories.add(new Category(cur.getString(0), cur.getString(1), "", ""));
							cur.moveToNext();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (cur != null)
				cur.close();
		}
		return categories;

	}

	/**
	 * One entry per distinct word-table category, with the image name key_cat_ plus the category
	 * plus .png.
	 */
	public ArrayList<Category2> getLetterCategories() {
		ArrayList<Category2> entities = new ArrayList<Category2>();
		String sql = "select distinct category from " + ldWordTable + " order by category";
		try {
			Cursor cur = countryGuideDb.rawQuery(sql, null);
			cur.moveToFirst();

			while (!cur.isAfterLast()) {
				Category2 entity = new Category2(cur.getString(0), "key_cat_" + cur.getString(0) + ".png");
				entities.add(entity);
				cur.moveToNext();
			}
			if (cur != null)
				cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return entities;
	}

	/**
	 * Category names in the given language column of ld_word_category, ordered by their English
	 * name, with image names built as in getLetterCategories.
	 */
	public ArrayList<Category2> getWordCategoryImages(String language) {
		ArrayList<Category2> categories = new ArrayList<Category2>();
		String sql = "select `" + language + "` from " + ldWordCategoryTable + " where type like 'category'"
				+ " order by english";
		try {
			Cursor cur = countryGuideDb.rawQuery(sql, null);
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				Category2 category2 = new Category2(cur.getString(0), "key_cat_" + cur.getString(0) + ".png");
				categories.add(category2);
				cur.moveToNext();
			}
			if (cur != null)
				cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return categories;
	}


	
	/**
	 * product_line of the category whose table_name matches the trimmed name by LIKE; the last
	 * match wins, and none gives the empty string.
	 */
	public String getProductLine(String tableName) {

		String productLine = "";
		String sql = "select product_line from category where table_name like ?";

		try {
			Cursor c = countryGuideDb.rawQuery(sql, new String[] { tableName.trim() });
			c.moveToFirst();
			while (!c.isAfterLast()) {
				productLine = c.getString(0);
				c.moveToNext();
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return productLine;
	}

	/**
	 * One row per main category table with the sum of is_new and the row count. It keeps only
	 * categories with more than 10 new rows and sorts them by new count descending, so new counts
	 * 12, 40 and 8 give 40 then 12.
	 */
	public ArrayList<Category2> getPopularCategories() {
		ArrayList<Category2> popularCategories = new ArrayList<Category2>();
		ArrayList<Category> seedCategories = getMainCategories(null);

		StringBuilder categories = new StringBuilder("");
		for (int i = 0; i < seedCategories.size(); i++) {
			if (i > 0)
				categories.append(" union ");
			categories.append("SELECT '" + seedCategories.get(i).getNameToShow().replaceAll("'", "''") + "' as name, sum(is_new), count(*)" + ", '"
					+ seedCategories.get(i).getTableName().replaceAll("'", "''") + "' tableName" + " from "
					+ seedCategories.get(i).getTableName());
		}

		try {
			Cursor cur = countryGuideDb.rawQuery(categories.toString(), null);
			cur.moveToFirst();
			while (!cur.isAfterLast()) {

				if (cur.getInt(1) > 10) {
					Category2 popularCategory = new Category2(cur.getString(0), "");
					popularCategory.setNewCount(cur.getInt(1));
					popularCategory.setTotalCount(cur.getInt(2));
					popularCategory.setTableName(cur.getString(3));

					popularCategories.add(popularCategory);
				}
				cur.moveToNext();
			}

			if (popularCategories.size() > 0) {
				sortByCount(popularCategories);
			}

			if (cur != null)
				cur.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return popularCategories;
	}

	/**
	 * Compares d2 against d1, which gives descending new counts; Collections.sort is stable, so
	 * categories with equal counts keep their order from the query.
	 */
	private void sortByCount(List<Category2> x) {
		Collections.sort(x, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				return compareByNewCount((Category2) o1, (Category2) o2);
			}

			public int compareByNewCount(Category2 d1, Category2 d2) {
				return new Integer((d2).getNewCount()).compareTo(new Integer((d1).getNewCount()));
			}


		});
	}
}
