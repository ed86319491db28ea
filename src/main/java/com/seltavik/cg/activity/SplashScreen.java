/*
 * Launch screen that prepares local data and then hands off to the home screen. onCreate stores
 * the screen size in dp, locks screens narrower than 600dp to portrait, picks a background for the
 * current rotation, queues push-token registration when online, and then starts LoadTask. When the
 * stored version code differs from the installed one, the background step creates tables, copies
 * and extracts bundled archives, and repairs preferences, and then saves the new version;
 * otherwise it only checks for a pending extraction. onPostExecute schedules the daily alarm when
 * it is enabled and always opens the home activity, passing along whether this launch did the
 * version-change work. The UI thread, LoadTask and the helper methods all share one preferences
 * editor.
 */
package com.seltavik.cg.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.core.app.JobIntentService;

import com.seltavik.cg.capetown.R;
import com.seltavik.cg.config.DataFileConstants;
import com.seltavik.cg.database.AppHelper;
import com.seltavik.cg.database.AppState;
import com.seltavik.cg.database.CountryGuideDbHelper;
import com.seltavik.cg.database.GuideDataProvider;
import com.seltavik.cg.model.Category;
import com.seltavik.cg.model.Category2;
import com.seltavik.cg.model.LanguageWord;
import com.seltavik.cg.notificationFcm.FcmRegistrationIntentService;
import com.seltavik.cg.notificationWod.WodAlarmScheduler;
import com.seltavik.cg.downloadProcess.ZipExtractTask;
import com.seltavik.cg.zip.ZipExtractor;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SplashScreen extends Activity
{
	private Context appContext;
	/**
	 * Created in onCreate and reused by LoadTask and the helpers; onActivityResult replaces it
	 * with a fresh editor.
	 */
	private SharedPreferences.Editor prefsEditor;
	private SharedPreferences prefs;
	private Bundle intentExtras;

	/**
	 * Set from AppState.cachePath in loadData; category archives are extracted under it and the
	 * audio folder check uses it.
	 */
	private String dataPath;
	/**
	 * Read in the background from "volumeLoaded": false makes loadData copy user.db from assets,
	 * true makes it clear cross promotions instead.
	 */
	private boolean volumeLoaded;
	/**
	 * Defaults to Integer.MIN_VALUE when no version was ever saved, so a first install never
	 * matches a real version code and takes the version-change path; onPostExecute compares the
	 * two again.
	 */
	private int storedVersion;
	private int currentVersion;
	private ProgressBar progressBar;
	/**
	 * Read from "extraction_fail_counter"; the retry on the splash screen runs only while this is
	 * below 3.
	 */
	private int extractionFailCount;

	 private boolean isLoaded=false;

	//gcm
	private final String gcmTag="GCM";
	/**
	 * Passed to the Play Services error dialog; onActivityResult acts only on code 713, so a
	 * result with this code just falls through.
	 */
	private final int playServicesRequestCode=9000;

	//provider preference key
	private final String appVersionKey = "MyAppVersion";

	/**
	 * Sent to the home activity as the "isAppFirstLaunchOrUpdate" extra.
	 */
	private boolean isAppFirstLaunchOrUpdate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppHelper.installCrashLogger();
		// With currentIndex 0 the activity defers to openSdCardCheck and finishes; return keeps
		// the layout and LoadTask from being set up on a finishing activity.
		if (AppState.currentIndex == 0) {
			AppHelper.openSdCardCheck(this);
			finish();
			return;
		}
		// get preferences
		prefs 	 	 = getSharedPreferences("myPref", Context.MODE_PRIVATE);
		prefsEditor  = prefs.edit();
		appContext 	 = getApplicationContext();
		// The screen's size in dp, which the grids, details and markers size themselves by.
		prefsEditor.putInt("screenWidth", getResources().getConfiguration().screenWidthDp)
				.putInt("screenHeight", getResources().getConfiguration().screenHeightDp).apply();
		// apply updates the in-memory preferences at once, so this reads back the value just put.
		// A 411dp wide phone gives 411, below 600, and is locked to portrait; an 800dp tablet
		// keeps free rotation.
		int screenWidth = prefs.getInt("screenWidth", 0);

		if(screenWidth<600)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// Only setRequestedOrientation is governed by the if; the layout and everything after
			// run for every width, despite the indentation.
			setContentView(R.layout.splash_screen);
			intentExtras = getIntent().getExtras();

			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			int rotation = display.getRotation();
			// Landscape rotations get the tablet background; onConfigurationChanged keeps it in
			// step when the device rotates later.
			if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
				findViewById(R.id.splashBg).setBackgroundResource(R.drawable.splash_tab);
			} else {
				findViewById(R.id.splashBg).setBackgroundResource(R.drawable.splash_mobile);
			}

				progressBar = (ProgressBar) findViewById(R.id.progressBar);

			extractionFailCount = prefs.getInt("extraction_fail_counter", 0);

			try {
				// Registration is attempted only while online and until "fcm_token_generated_new"
				// is true; any exception is logged so LoadTask still starts.
				if(AppHelper.isNetworkConnected(this) && (!prefs.getBoolean("fcm_token_generated_new", false))) {

					//registering gcm

					if (checkPlayServices()) {
						// if you come here, Google Play Services is available and we can obtain a GCM token!
						Intent intent = new Intent();
						// Job id 1001 identifies this work; the intent carries no extras.
						JobIntentService.enqueueWork(appContext, FcmRegistrationIntentService.class, 1001, intent);
					} else {
							Log.i(gcmTag, "No valid Google Play Services APK found.");
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			// Started after progressBar is assigned, because onPreExecute uses it.
			new LoadTask().execute();

		}


	/**
	 * check google play services and show error
	 * @return true in case of no error else false
	 */

	private boolean checkPlayServices() {

		// Returns true only on SUCCESS; a recoverable error shows the dialog and still returns
		// false, so no registration is queued on this launch.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,playServicesRequestCode)
						.show();
			} else {
				Log.i(gcmTag, "This device is not supported.");
			}
			return false;
		}
		return true;
	}

	@Override
	public void onConfigurationChanged ( Configuration configuration ) {
		super.onConfigurationChanged(configuration);
		// Uses the configuration's orientation rather than the display rotation; anything other
		// than portrait, including undefined, gets the tablet background.
		if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {

			findViewById(R.id.splashBg).setBackgroundResource(R.drawable.splash_mobile);

		} else {

			findViewById(R.id.splashBg).setBackgroundResource(R.drawable.splash_tab);

		}}

	/**
	 * this Async task load data, in background
	 */
	private class LoadTask extends AsyncTask<Void, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
			// Runs on the UI thread before doInBackground starts.
			progressBar.setVisibility(View.VISIBLE);

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params)
		{


				volumeLoaded = prefs.getBoolean("volumeLoaded", false);

				// Kept in fields rather than locals because onPostExecute repeats the version
				// comparison.
				storedVersion = prefs.getInt(appVersionKey, Integer.MIN_VALUE);

				currentVersion = getAppVersionCode(getApplicationContext());

				// The animated setProgress overload exists only from API 24, so every progress
				// step is skipped on older versions.
				if (Build.VERSION.SDK_INT > 23) {
					progressBar.setProgress(5, true);
				}

				// Each step below has its own try block, so one failing table or import does not
				// stop the rest, and the version is saved at the end either way.
				if ((storedVersion != currentVersion)) {
					AppState.videoEnabled = true;
					prefsEditor.putBoolean("permission_dialog_on_update", true).apply();
					if (!prefs.getBoolean("is_premium_place", false)) {
						prefsEditor.putBoolean("is_premium_place", true).apply();
					}
					AppState.downloadInProgress = true;

					//start downloading languages
					try {
						new GuideDataProvider(true).createInstalledAudioTable();
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						new GuideDataProvider(true).createFavoritesTable();
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						new GuideDataProvider(true).createCrossPromotionTable();
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						new GuideDataProvider(true).createContributionTable();
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						new GuideDataProvider(true).createUserFeedbackTable();
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						new GuideDataProvider(true).createCrossAppTables();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The flag is set before loadData so it stays true even if loading throws,
					// and the home screen still learns that this launch was a first launch or
					// update.
					try {
						isAppFirstLaunchOrUpdate = true;
						loadData();

					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						initDatabase();
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						insertDefaultPlaces();
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						saveLanguages();
					} catch (Exception e) {
						e.printStackTrace();
					}

					try {
						String baseLang = prefs.getString("base_lang_selected", "none");
						// A saved base language with no word column in the refreshed data falls
						// back to the first language name; the default "none" means none was
						// chosen, and it is left alone. An empty list makes get(0) throw, which
						// the catch logs.
						if (baseLang != null && (!baseLang.equalsIgnoreCase("none"))) {
							if (GuideDataProvider.getInstance().hasWordColumn(baseLang) == false) {
								ArrayList<String> list = GuideDataProvider.getInstance().getLanguageNames();
								prefsEditor.putString("base_lang_selected", list.get(0)).apply();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						// Read again after the possible reset, so refreshTranslations gets the
						// corrected value; it is null if no language was ever saved.
						String baseLang = prefs.getString("base_lang_selected", null);
						new GuideDataProvider(true).refreshTranslations(baseLang);

					} catch (Exception e) {
						e.printStackTrace();
					}

					// Saved only after all steps, so the next launch with the same version skips
					// this block even if a step threw.
					saveAppVersion(getApplicationContext());

					// Put here and applied on the next line together with any pending edits.
					prefsEditor.putBoolean("versionChange",true);
					prefsEditor.apply();
				} else {
					if (Build.VERSION.SDK_INT > 23) {
						progressBar.setProgress(90, true);
					}
				}

			// retry a failed extraction
			if (prefs.getBoolean("retry_extraction_on_splash", false)) {
				// While the retry flag is set, the else-if branch is skipped even when the counter
				// has reached 3, so with 3 or more failures nothing is started.
				if ((extractionFailCount < 3)) {
					new ZipExtractTask(appContext, prefs.getString("downloadedFilePath", ""))
						.execute();
					 }
				}
		//	if this download is not active and extraction is ongoing then retry extraction again after killing the app
		//	(not after the retry above, whose start marks an extraction as ongoing)
			else if(!AppHelper.isDownloadActive(getApplication()) && AppHelper.isExtracting(getApplication())){
				// Reached only when no retry is flagged; "is_extracting" is cleared and extraction
				// restarts from the same "downloadedFilePath".
				prefsEditor.putBoolean("is_extracting",false);
				prefsEditor.apply();
				new ZipExtractTask(appContext, prefs.getString("downloadedFilePath", "")).execute();
			}
			// The result is not read by onPostExecute.
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{

			if (Build.VERSION.SDK_INT > 23) {
				progressBar.setProgress(100, true);
			}
			// On a version change country data is imported a second time here, after loadData
			// already called importCountryData in the background.
			if ((storedVersion != currentVersion)) {

				importCountryData();

			}

			//start wod alarm
			if (prefs.getBoolean("wod_call_for_first_time", true) &&
					(prefs.getBoolean("show_term_of_the_day_notification", true))) {//if user installed the app for first time
				// Both keys default to true, so on a first run the alarm is scheduled unless the
				// notification was turned off.
				new WodAlarmScheduler(SplashScreen.this).schedule();
			}

			// Both branches open the home activity; the launch extras are forwarded through
			// intentExtras either way.
			if (intentExtras != null && (intentExtras.getBoolean("intentFromGcm") || intentExtras.getBoolean(
						"intent_from_termofday"))) {
						openHomeActivity();

			} else {


				openHomeActivity();


			}

			// Runs after openHomeActivity has already called finish.
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * method to start the home activity
	 */
	private void openHomeActivity() {

		Intent intent = new Intent(SplashScreen.this, ActivityHomeNew.class);
		// finish below removes the splash screen, so back from the home screen does not return
		// here.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (intentExtras == null) {
			intentExtras = new Bundle();
		}
		// Added to the launch intent's own extras, so flags such as "intentFromGcm" reach the home
		// activity unchanged.
		intentExtras.putBoolean("isAppFirstLaunchOrUpdate",isAppFirstLaunchOrUpdate);
		intent.putExtras(intentExtras);
		startActivity(intent);
		finish();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	/*
	request code 713 for Facebook authentication dialog
	*/

		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode==713)
		{
			// The success flag is recorded only when "is_facebook_login" is set, but the home
			// activity opens for every 713 result, whatever the resultCode.
			if(prefs.getBoolean("is_facebook_login", false))
			{
				prefsEditor=prefs.edit();
				prefsEditor.putBoolean("is_facebook_login_success_on_splash",true).apply();
			}
				openHomeActivity();
				return;

		}



	}


	//insert default added places
	 private void insertDefaultPlaces(){
        GuideDataProvider guidedataprovider = new GuideDataProvider(true);
        // Runs on each version change through its own provider instance.
        guidedataprovider.renameFavoriteTable("World_Historical_Places", "Art_Lovers");
    }

	public void initDatabase()
	{
			GuideDataProvider guidedataprovider = new GuideDataProvider(true);
		   	guidedataprovider.createEntityCommentsTable();

		}
	private void saveLanguages(){
    	// Categories are read through the shared instance and written through a new one.
    	ArrayList<Category> list=GuideDataProvider.getInstance().getHomeCategories();
		GuideDataProvider guideDataProvider=new GuideDataProvider(true);
    	guideDataProvider.saveRewardedVideos(list);

	}
	private static int getAppVersionCode(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// A NameNotFoundException for the app's own package is rethrown unchecked; the call in
			// doInBackground is outside any try block.
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Back never closes the splash screen, during loading or after.
	 */
	@Override
	public void onBackPressed()
	{
		// back is ignored while the splash screen loads
	}

	private void loadData() {

			dataPath = AppState.cachePath;


		System.out.println("Tag loadData()"+dataPath);

			AssetManager assetManager = getAssets();


			// Either branch marks the volume as loaded, so user.db is copied from assets only on
			// the first run or when it has gone missing.
			if (volumeLoaded) { // Delete old database for reloading
				GuideDataProvider db = new GuideDataProvider(true);
				db.clearCrossPromotions();
				prefsEditor.putBoolean("volumeLoaded", true).apply();
			} else {
				copyAssetToData("user.db");
				prefsEditor.putBoolean("volumeLoaded", true).apply();

			}
			// The path has no separator added, so cachePath must end with one. A user.db still
			// missing after the branch above is copied again.
			if (!new File(AppState.cachePath + "user.db").exists()) {
				copyAssetToData("user.db");
				prefsEditor.putBoolean("volumeLoaded", true).apply();
			}

			// Rewrites the current value, defaulting a missing key to true, so after this the key
			// is always stored explicitly.
			if(prefs.getBoolean("show_term_of_the_day_notification",true)==false){
				prefsEditor.putBoolean("show_term_of_the_day_notification", false).apply();
			}
			else{
				prefsEditor.putBoolean("show_term_of_the_day_notification", true).apply();
			}

			new GuideDataProvider(true).prepareDatabase();



			// Any existing country_guide.db is deleted before each archive is extracted, so the
			// bundled copy always replaces it. If the asset fails to open, inputStream stays null
			// and is still passed to ZipExtractor.
			for (int i = 0; i < DataFileConstants.COUNTRY_GUIDE_ARCHIVE.length; i++) {
				System.out.println("Production db name : " + DataFileConstants.COUNTRY_GUIDE_ARCHIVE[i]);
				InputStream inputStream = null;
				try {
					inputStream = assetManager.open(DataFileConstants.COUNTRY_GUIDE_ARCHIVE[i]);
					System.out.println("InputStream : " + inputStream);
				} catch (IOException e) {
					e.printStackTrace();
				}
				File prdDbFile = new File(AppState.dataPath+"/country_guide/country_guide.db");

				// On API 27 and above the database at that path is opened through
				// CountryGuideDbHelper and closed again before the existence check.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
					CountryGuideDbHelper db = new CountryGuideDbHelper(getApplication(),AppState.dataPath+"/country_guide/country_guide.db");
					SQLiteDatabase guide = db.getReadableDatabase();
					String dbPath = guide.getPath();
					guide.close();
				}


				if (prdDbFile.exists() == false) {
					System.out.println("production db not existed");
					ZipExtractor zipExtractor = new ZipExtractor(inputStream, AppState.dataPath+"/", DataFileConstants.COUNTRY_GUIDE_ARCHIVE[i]);
					zipExtractor.extract();

				} else {
					System.out.println("production db already existed");

					System.out.println("Production file exists");
					prdDbFile.delete();
					ZipExtractor zipExtractor = new ZipExtractor(inputStream, AppState.dataPath+"/", DataFileConstants.COUNTRY_GUIDE_ARCHIVE[i]);
					zipExtractor.extract();

				}

			}


		if (Build.VERSION.SDK_INT > 23) {
			progressBar.setProgress(35, true);
		}
			// "audios" has no dot, so split leaves it whole and the check is for the folder
			// dataPath/audios.
			File currentFile = new File(dataPath + "/" + "audios".split("\\.")[0]);
			if (currentFile.exists()) {
				prefsEditor.putBoolean("audio_pack_downloaded",true).apply();
			}

			for (int i = 0; i < DataFileConstants.CATEGORY_ARCHIVE.length; i++) {
				InputStream inputStream = null;
				try {
					inputStream = assetManager.open(DataFileConstants.CATEGORY_ARCHIVE[i]);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The target is the archive name up to its first dot, so an archive "x.zip" maps
				// to dataPath/x.
				File prdDbFile = new File(dataPath + "/" + DataFileConstants.CATEGORY_ARCHIVE[i].split("\\.")[0]);

				if (prdDbFile.exists() == false) {
					ZipExtractor zipExtractor = new ZipExtractor(inputStream, dataPath + "/", DataFileConstants.CATEGORY_ARCHIVE[i]);
					zipExtractor.extract();

				} else {
					prdDbFile.delete();
					ZipExtractor zipExtractor = new ZipExtractor(inputStream, dataPath + "/", DataFileConstants.CATEGORY_ARCHIVE[i]);
					zipExtractor.extract();
				}

			}

			if(Build.VERSION.SDK_INT>23) {

				progressBar.setProgress(90, true);
			}

			// Runs on the background thread here; onPostExecute calls it again on the UI thread.
			importCountryData();
		
	}
	
	/**
	 * copy database to the cache data folder, database name is stored in variable fileName
	 * 
	 * @param fileName
	 */
	private void copyAssetToData(String fileName)
	{
		InputStream inputStream;
		AssetManager assetManager = getResources().getAssets();

		try {
			inputStream = assetManager.open(fileName);
			
			// IOException is only logged; loadData's existence check on user.db is the only later
			// retry.
			copyStream(inputStream, new FileOutputStream(AppState.cachePath + fileName));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException
	{
		try
		{
			// read data form databased file to data folder
			byte[] buffer = new byte[1024];
			int length;

			// Copies in 1024-byte chunks until read returns -1.
			while ((length = inputStream.read(buffer)) > 0)
			{
				outputStream.write(buffer, 0, length);
			}
		}
		finally
		{
			// The nested finally blocks close the input even if flushing or closing the output
			// throws; callers do not close either stream themselves.
			try
			{
				if (outputStream != null)
				{
					try
					{
						outputStream.flush();
					}
					finally
					{
						outputStream.close();
					}
				}
			}
			finally
			{
				if (inputStream != null)
					inputStream.close();
			}
		}
	}
	
	
	private void saveAppVersion(Context context) {
		int version = getAppVersionCode(context);
		// Stored under "MyAppVersion", the key that doInBackground compares against on the next
		// launch.
		prefsEditor.putInt(appVersionKey, version).apply();
	}

	public void importCountryData(){

		// Language columns come from the shared instance and are installed through a new provider.
		List<LanguageWord> list= GuideDataProvider.getInstance().getLanguageColumns();
		GuideDataProvider guideDataProvider=new GuideDataProvider(true);
		guideDataProvider.installAudioPackages(list);
		if (Build.VERSION.SDK_INT > 23) {
			progressBar.setProgress(80, true);
		}
	}

	@Override
	protected void onStart() {
		try {
			// Any exception is logged so the lifecycle call still reaches super; onStop releases
			// the same helper.
			AppHelper.getInstance(appContext).onInit((Context) SplashScreen.this);
		}catch (Exception e){
			e.printStackTrace();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		try {
			AppHelper.getInstance(appContext).onRelease(SplashScreen.this);
		}catch (Exception e){
			e.printStackTrace();
		}
		super.onStop();
	}
}
