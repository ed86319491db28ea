/*
 * Shows one guide entry, read from the local database by the "term_id" and "table_name" extras, as
 * a screen with a square header image, an expandable list of details and buttons to favourite,
 * share and edit it. onCreate finds the views, sizes the image from a stored screen height and
 * normalises the table name, then calls setupDetail, which loads the entry, wires the buttons and
 * fills the list. Favourites go to the local database first and, when a Firebase user is signed
 * in, are mirrored to Firestore under collectionName. Non-premium users get a fact banner on some
 * openings, loaded off the main thread. The flags skipResume and permissionPending carry state
 * from click handlers into later onResume and permission callbacks.
 */
package com.seltavik.cg.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.seltavik.cg.adapters.TermDetailAdapter;
import com.seltavik.cg.capetown.R;
import com.seltavik.cg.contribute.FullscreenImageDialog;
import com.seltavik.cg.config.DataFileConstants;
import com.seltavik.cg.database.AppHelper;
import com.seltavik.cg.database.AppState;
import com.seltavik.cg.database.GuideDataProvider;
import com.seltavik.cg.model.Category2;
import com.seltavik.cg.model.FactItem;
import com.seltavik.cg.model.FactRecord;
import com.seltavik.cg.model.FavouriteEntry;
import com.seltavik.cg.model.Review;
import com.seltavik.cg.utils.FileUtils;
import com.seltavik.cg.widgets.CircleButton;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Detail screen of a single term.<br>
 * <br>
 * It shows the term image and name in the header, an expandable list with the
 * term's details, favourite and share buttons, an edit button that opens the
 * user feedback screen and, from time to time, a fact banner.<br>
 */

public class ListViewDetailActivity extends NavigationDrawerActivity {

	private TextView entityNameView, next, previous;
	private ExpandableListView detailList;
	/**
	 * Parallel lists taken from termDetail, where title i heads detail i; the share handler relies
	 * on this pairing to find the description text.
	 */
	private ArrayList<String> groupTitles;
	private ArrayList<String> groupChildren;

	private ImageView favButton, shareButton, autoPlayButton, autoPlayPauseButton, termImage, editContributeButton;
	private ProgressBar progressBar;
	private CircleButton editButton;

	private Bitmap termBitmap;

	/**
	 * The entry loaded in setupDetail; the favourite, share and fullscreen handlers read it, so
	 * they depend on setupDetail having run.
	 */
	private Category2 termDetail;
	private int tempCounter = 0;
	private int headerHeight = 0;
	private LinearLayout topHeaderLayout;
	private boolean dataLoaded = false;
	private boolean imageLoaded = false;
	private boolean imageFailed = false;

	private String shareSubject;
	public String imageExtension = ".jpg";

	private boolean isFavourite = false;
	private boolean isSpeaking = false;
	private boolean speakEnabled = true;
	private boolean isPaused = false;
	/**
	 * Set at the end of onCreate from the "term_id" extra and passed on by openFeedback;
	 * setupDetail reads the extra directly instead.
	 */
	private int termId;
	private int detailIndex;
	private int termPosition;
	private String termName;
	private String imageName;
	/**
	 * Lowercased table name, except that "Celebrity_Cells" keeps its case; it also forms the
	 * screenshot file name.
	 */
	private String tableName;
	/**
	 * Firestore document under "user_contribution" that holds this user's favourites for the
	 * table.
	 */
	private String collectionName;
	private RelativeLayout factLayout;
	private ImageView factImage;
	private Bitmap factBitmap = null;

	private RelativeLayout speakLayout;
	private ToggleButton speakToggle;
	/**
	 * Private "myPref" preferences; writes go through prefsEditor.
	 */
	private SharedPreferences prefs8;
	/**
	 * Extras of the launching intent; "table_name" must be present because it is lowercased
	 * without a null check.
	 */
	private Bundle extras;
	private Toolbar toolbar;

	FirebaseFirestore firestore;
	int screenshotCount;

	public static ArrayList<Review> userFeedbackList;
	/**
	 * Set when the login prompt opens from the favourite button, so the next onResume only clears
	 * it instead of acting on a login.
	 */
	private boolean skipResume = false;
	private boolean isPremiumUser = false;
	private boolean syncPending = false;
	/**
	 * True only between requesting storage permission and receiving the answer in
	 * onRequestPermissionsResult.
	 */
	private boolean permissionPending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_list_detail_view);

		drawerToggleEnabled = false;

		toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
		setupToolbar(true, toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		setupAdBanner();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		prefs8 = getSharedPreferences("myPref", Context.MODE_PRIVATE);

		// Premium users never reach the fact banner logic below.
		isPremiumUser = (prefs8.getBoolean("is_premium_ad", false));
		showFlyer = false;

		entityNameView = (TextView) findViewById(R.id.txt_entityName);
		entityNameView.setMovementMethod(new ScrollingMovementMethod());
		detailList = (ExpandableListView) findViewById(R.id.termDetaillist);
		next = (TextView) findViewById(R.id.next);
		previous = (TextView) findViewById(R.id.previous);
		autoPlayButton = (ImageView) findViewById(R.id.autoplay);
		autoPlayButton.setBackgroundResource(R.drawable.audio_play);
		autoPlayPauseButton = (ImageView) findViewById(R.id.autoplaypause);
		favButton = (ImageView) findViewById(R.id.iv_fav_btn);
		favButton.setVisibility(View.VISIBLE);
		shareButton = (ImageView) findViewById(R.id.iv_share);
		shareButton.setVisibility(View.VISIBLE);
		speakToggle = (ToggleButton) findViewById(R.id.speak);
		speakLayout = (RelativeLayout) findViewById(R.id.spk_layout);
		editContributeButton = (ImageView) findViewById(R.id.editContribute);
		factLayout = findViewById(R.id.fact_layout);
		factLayout.setVisibility(View.GONE);
		factImage = findViewById(R.id.fact_image);
		progressBar = (ProgressBar) findViewById(R.id.userProgress);
		progressBar = (ProgressBar) findViewById(R.id.userProgress);
		editButton = (CircleButton) findViewById(R.id.editButton);

		progressBar.setVisibility(View.GONE);

		termImage = (ImageView) findViewById(R.id.term_image);
		termImage.setOnClickListener(v -> showFullscreenImage());

		topHeaderLayout = (LinearLayout) findViewById(R.id.linearTopHeader);
		// Measuring with unspecified sizes gives a measured height before layout; getHeight still
		// returns 0 at this point, so headerHeight comes from getMeasuredHeight.
		topHeaderLayout.measure(0, 0);
		RelativeLayout main_parent_layout = (RelativeLayout) findViewById(R.id.main_parent_layout);
		main_parent_layout.measure(0, 0);
		termImage.measure(0, 0);

		// Defaults to 0 when no height is stored, which makes the term image zero-sized.
		int screenHeight = prefs8.getInt("screenHeight", 0);

		int topHeaderHeight = topHeaderLayout.getHeight();

		headerHeight = topHeaderLayout.getMeasuredHeight();

		// the term image gets the part of the screen height left above 81.5 %
		double d = screenHeight * .815;
		int displayHeightID = (int) d;

		// With screenHeight 2000: d is 1630.0, displayHeightID is 1630 and Height is 370.
		int Height = screenHeight - displayHeightID;

		System.out.println("Height= " + Height);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Height, Height);

		int dimensionInDp = Height;

		// Height is treated as dp and converted to pixels, so 370 becomes 740 px at density 2.0;
		// width and height are both set, keeping the image square.
		int rectImageHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimensionInDp, getResources().getDisplayMetrics());

		termImage.getLayoutParams().height = rectImageHeight;
		termImage.getLayoutParams().width = rectImageHeight;

		final Intent intent = getIntent();
		extras = getIntent().getExtras();

		// Only "Celebrity_Cells" keeps its mixed case, whatever case arrives in the extra. Every
		// other table name is lowercased. Favourites go to the Firestore collection that the
		// favourites sync reads: "people" for Celebrity_Cells, the table name otherwise.
		if (extras.getString("table_name").toLowerCase().equalsIgnoreCase("Celebrity_Cells".toLowerCase())) {
			tableName = "Celebrity_Cells";
		} else {
			tableName = extras.getString("table_name").toLowerCase();
		}
		collectionName = "Celebrity_Cells".equals(tableName) ? "people" : tableName;

		getSupportActionBar().setDisplayShowTitleEnabled(true);
		termPosition = intent.getIntExtra("termpos", 0);

		// setupDetail reads extras, so it must run after extras is assigned above.
		setupDetail();
		// the fact banner is shown once every factInterval openings
		if (!isPremiumUser) {
			// With factInterval 3 the counter goes 0→1→2→3 over three openings; the fourth opening
			// shows the banner and resets the counter to 0.
			if (prefs8.getInt("sp_app_fact_counter", 0) < factInterval) {
				System.out.println("Fact interval below");
				prefsEditor.putInt("sp_app_fact_counter", prefs8.getInt("sp_app_fact_counter", 0) + 1).apply();
			} else if (factLayout != null) {
				loadFact();
				prefsEditor.putInt("sp_app_fact_counter", 0).apply();

			}
		}

		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A signed-out user must have a network connection to start login; skipResume is
				// cleared so the onResume after login can open the feedback screen.
				if (FirebaseAuth.getInstance().getCurrentUser() == null) {
					if (AppHelper.checkNetworkOrToast(ListViewDetailActivity.this, true, getResources().getString(R.string.internet_connection_to_login)))
					{
						skipResume = false;
						startFirebaseLogin();
					}

				} else if (FirebaseAuth.getInstance().getCurrentUser() != null) {

					openFeedback();
				}

			}

		});

		speakToggle.setChecked(true);

		// speakToggle starts checked on every opening.
		termId = extras.getInt("term_id");

	}

	/**
	 * Title precedence is push or term-of-day launch, then feedback launch, then the selected
	 * subcategory; with FLAG_TRUE, "animal" is shown as "Fauna" and "flora" as "Flora".
	 */
	private void setupDetail() {
		detailIndex = 0;
		if (extras.getBoolean("intentFromGcm") || extras.getBoolean("intent_from_termofday")) {
			String catName = extras.getString("catName", null);
			// A missing "catName" falls back to the provider's display name; a null or empty
			// result gives the title "Details".
			if (catName == null)
				catName = GuideDataProvider.getInstance().getNameToShow(extras.getString("table_name"));
			if (catName != null && catName.length() > 0)
				setToolbarTitle(AppHelper.toTitleCase(catName));
			else
				setToolbarTitle("Details");
		} else if (extras.getBoolean("intentFromUserFeedback")) {
			setToolbarTitle("From Feedback");
		} else {
			if (DataFileConstants.FLAG_TRUE) {
				if (extras.getString("table_name").equalsIgnoreCase("animal"))
					setToolbarTitle(AppHelper.toTitleCase("fauna"));
				else if (extras.getString("table_name").equalsIgnoreCase("flora"))
					setToolbarTitle(AppHelper.toTitleCase("flora"));
				else
					setToolbarTitle(AppHelper.toTitleCase(extras.getString("selected_subcat")));
			} else
				setToolbarTitle(AppHelper.toTitleCase(extras.getString("selected_subcat")));
		}

		// The stored favourite state when the screen opens picks the red or grey icon.
		isFavourite = (new GuideDataProvider(true)).isFavorite(extras.getInt("term_id"), extras.getString("table_name"));
		if (isFavourite) {
			favButton.setImageResource(R.drawable.edubank_red);
		} else {
			favButton.setImageResource(R.drawable.edubank_grsy);
		}

		termDetail = GuideDataProvider.getInstance().getEntityWithFields(extras.getInt("term_id"), extras.getString("table_name"));

		favButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each click re-reads the stored state instead of using the isFavourite field set
				// when the screen opened.
				boolean isFavourite = (new GuideDataProvider(true)).isFavorite(extras.getInt("term_id"), extras.getString("table_name"));
				if (isFavourite) {
					// The local row is removed first; the Firestore document is deleted only when
					// a user is signed in.
					skipResume = false;
					(new GuideDataProvider(true)).removeFavorite(extras.getInt("term_id"), extras.getString("table_name"));
					if (FirebaseAuth.getInstance().getCurrentUser() != null) {
						removeFavourite(extras);
					}
					favButton.setImageResource(R.drawable.edubank_grsy);

				} else {
					// Signed in, addFavourite writes both the local row and Firestore. Signed out,
					// the login prompt appears at most once per install (tracked by a stored flag)
					// and the favourite is stored locally only.
					if (FirebaseAuth.getInstance().getCurrentUser() != null) {
						addFavourite(extras);
					} else if (FirebaseAuth.getInstance().getCurrentUser() == null) {
						if (!prefs8.getBoolean("edubank_firebase_login_dialog_shown", false)) {
							skipResume = true;

							showLoginPrompt(ListViewDetailActivity.this);
							prefsEditor.putBoolean("edubank_firebase_login_dialog_shown", true).apply();
						}
						(new GuideDataProvider(true)).addFavorite(termDetail.getTermId(), termDetail.getName(), termDetail.getImageName(), extras.getString("table_name"),
								GuideDataProvider.getInstance().getNameToShowLike(extras.getString("table_name")), "list_view".toLowerCase(), 0);

					}

					favButton.setImageResource(R.drawable.edubank_red);
					// Counts added favourites. Going from 5 to 6, the count is stored as 0 if at
					// least 86,400,000 ms (one day) have passed since the stored launch date, and
					// as 6 otherwise. Both puts are committed by the single apply below, and the
					// later put wins.
					int facebook_count = prefs8.getInt("appirater_fav_count", 0);
					facebook_count = facebook_count + 1;
					prefsEditor.putInt("appirater_fav_count", facebook_count);
					long launch_date = prefs8.getLong("appirater_launch_date", 0);
					if (facebook_count >= 6 && System.currentTimeMillis() >= launch_date + (24 * 60 * 60 * 1000)) {

						prefsEditor.putInt("appirater_fav_count", 0);
					}

					prefsEditor.apply();
				}

			}
		});

		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (AppHelper.isNetworkConnected(getApplicationContext())) {
					shareSubject = "";
					// The subject is the detail of the first group titled "description", ignoring
					// case, and stays empty when no such group exists.
					for (int i = 0; i < termDetail.getGroupTitles().size(); i++) {
						if (termDetail.getGroupTitles().get(i).equalsIgnoreCase("description")) {
							shareSubject = termDetail.getGroupDetails().get(i);
							break;
						}
					}

					// Below API 23 there are no runtime permissions, so the screenshot is taken at
					// once.
					if (Build.VERSION.SDK_INT < 23)
						takeScreenshot();
					else
					{
						int permissionCheck1 = androidx.core.content.ContextCompat.checkSelfPermission(ListViewDetailActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
						int permissionCheck2 = androidx.core.content.ContextCompat.checkSelfPermission(ListViewDetailActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
						if (permissionCheck1 == PackageManager.PERMISSION_GRANTED && permissionCheck2 == PackageManager.PERMISSION_GRANTED)
							takeScreenshot();
						else {
							// Permission is requested only while AppState.offlineMode is true, and
							// the flag is cleared; otherwise the screenshot goes ahead without the
							// permissions.
							if (AppState.offlineMode) {
								AppState.offlineMode = false;
								ActivityCompat.requestPermissions(ListViewDetailActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 7);

								// Makes onRequestPermissionsResult, with request code 7, take the
								// screenshot once the user answers.
								permissionPending = true;

							} else
								takeScreenshot();

						}
					}

				} else
					AppHelper.checkNetworkOrToast(ListViewDetailActivity.this, true, null);

			}
		});
		speakLayout.setVisibility(View.VISIBLE);

		detailList.setVisibility(View.VISIBLE);

		termName = termDetail.getName();
		imageName = termDetail.getImageName();
		entityNameView.setText(termName);

		groupTitles = null;
		groupTitles = termDetail.getGroupTitles();

		groupChildren = null;
		groupChildren = termDetail.getGroupDetails();

		TermDetailAdapter detailAdapter = new TermDetailAdapter(ListViewDetailActivity.this, groupTitles, groupChildren);
		detailList.setAdapter(detailAdapter);
		// Returning true consumes group clicks, so groups cannot be collapsed by tapping.
		detailList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView arg0, View arg1, int arg2, long arg3) {

				return true;
			}
		});
		detailList.setSelection(0);
		// All groups start expanded.
		int count = detailAdapter.getGroupCount();
		for (int position = 0; position < count; position++)
			detailList.expandGroup(position);

		// Path of the cached image file, built from the cache root, a save-location string and the
		// entry's image name, and passed to loadCircleImage.
		String imagePath = AppState.cachePath + getString(R.string.imageSaveLocationPart) + termDetail.getImageName();

		loadCircleImage(this, (ImageView) findViewById(R.id.term_image), termDetail.getImageName(), imagePath, true);

		boolean flag = dataLoaded;

		// Recycles any held bitmaps and nulls the fields so they never refer to a recycled bitmap.
		if (termBitmap != null)

			termBitmap.recycle();

		termBitmap = null;
		if (factBitmap != null)
			factBitmap.recycle();
		factBitmap = null;

	}

	/**
	 * Writes a screenshot of this screen into a "Cape Town" folder on external storage, named by
	 * table and a stored counter, then shares that file.
	 */
	private void takeScreenshot() {

		File file;
		Uri uri;

		// The counter starts at 1; with table "flora" and count 3 the file is
		// "florascreenshot3.jpg", and the next share uses 4.
		screenshotCount = prefs8.getInt("screenshotcount", 1);

		System.out.println("Screenshot : " + "Count : " + screenshotCount);

		file = new File(Environment.getExternalStorageDirectory(), "Cape Town/" + tableName + "screenshot" + screenshotCount + ".jpg");

		// From API 26 the URI comes from FileProvider with the app's authority; earlier versions
		// use a plain file URI.
		if (Build.VERSION.SDK_INT >= 26) {
			uri = FileProvider.getUriForFile(ListViewDetailActivity.this, "com.seltavik.cg.capetown.provider", file);
		} else {
			uri = Uri.fromFile(file);
		}

		System.out.println("Screenshot : " + uri.getPath());

		// Any existing file at the URI's path is deleted before writing, trying the path, then its
		// canonical form, then an app-private file of the same name.
		File f = new File(uri.getPath());
		f.delete();
		if (f.exists()) {
			try {
				f.getCanonicalFile().delete();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			if (f.exists()) {
				getApplicationContext().deleteFile(f.getName());
			}
		}

		try {

			// Creates the folder when it is missing so the save has a directory to write into.
			File rootSDCardFolder = new File(Environment.getExternalStorageDirectory(), "Cape Town");
			if (!rootSDCardFolder.exists()) {
				rootSDCardFolder.mkdirs();
			}
			String imagePath = new File(Environment.getExternalStorageDirectory(), "Cape Town") + "/" + tableName + "screenshot" + screenshotCount + ".jpg";
			// The counter advances before the save, so a failed save still uses up its number.
			prefsEditor.putInt("screenshotcount", screenshotCount + 1).apply();

			System.out.println("Screenshot : " + "path to save the pic : " + imagePath);

			// A NullPointerException during capture or save is logged, and sharing still goes
			// ahead with the same file.
			FileUtils.saveImage(FileUtils.takeScreenshot(this), imagePath);

		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		shareImage(file);

	}

	private void shareImage(File file) {
		Uri uri;
		// From API 24 the URI comes from FileProvider; earlier versions use a plain file URI.
		if (Build.VERSION.SDK_INT >= 24) {
			uri = FileProvider.getUriForFile(ListViewDetailActivity.this, "com.seltavik.cg.capetown.provider", file);
		} else {
			uri = Uri.fromFile(file);
		}

		/** Create a new Intent */
		Intent intent = new Intent(Intent.ACTION_SEND);

		intent.setType("image/*");
		// The subject is shareSubject from the share click and may be empty.
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSubject);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.seltavik.cg.capetown");
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		// The grant flags let the chosen app open the content URI.
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		startActivity(Intent.createChooser(intent, "Share the app using"));

	}

	/**
	 * Adds the local favourite row, then, when a uid is available, writes a FavouriteEntry map to
	 * user_contribution/collectionName/user_collection/uid/favourite_collection/favId. The local
	 * row is marked synced only when that write succeeds.
	 */
	private void addFavourite(final Bundle extras) {
		(new GuideDataProvider(true)).addFavorite(termDetail.getTermId(), termDetail.getName(), termDetail.getImageName(), extras.getString("table_name"),
				GuideDataProvider.getInstance().getNameToShowLike(extras.getString("table_name")), "list_view".toLowerCase(), 0);
		String uid = getFirebaseUid();
		if (uid != null) {

			String app_id = "app_id_622_" + uid;
			Map<String, Object> user = null;

			if (firestore == null) {
				firestore = FirebaseFirestore.getInstance();
			}
			String favouriteTableName = extras.getString("table_name").toLowerCase();
			// With table "flora" and term 42 the id is "flora_42"; removeFavourite builds the same
			// id, so it deletes this document.
			String favId = favouriteTableName + "_" + termDetail.getTermId();

			// The name and table name are stored lowercased.
			user = new FavouriteEntry(termDetail.getTermId(), termDetail.getName().toLowerCase(), extras.getString("table_name").toLowerCase(), termDetail.getImageName(), "622", "Cape Town").toMap();

			// Listeners registered with the activity are removed when it stops, so the callbacks
			// do not run against a stopped screen.
			firestore.collection("user_contribution").document(collectionName).collection("user_collection").document(uid).collection("favourite_collection").document(favId).set(user).addOnCompleteListener(this,
					new OnCompleteListener<Void>() {
						@Override
						public void onComplete(Task<Void> task) {
							if (task.isSuccessful()) {
								favButton.setImageDrawable(getResources().getDrawable(R.drawable.edubank_red));
								(new GuideDataProvider(true)).markFavoriteSynced(termDetail.getTermId(), extras.getString("table_name"));
								Log.d("Firestore", "Added in edubank");
							}

						}
					}).addOnFailureListener(this, new OnFailureListener() {
				@Override
				public void onFailure(Exception e) {
					Log.w("Firestore", "Error adding in edubank", e);

				}
			});
		}

	}

	/**
	 * Deletes the Firestore document written by addFavourite; the local row has already been
	 * removed by the click handler.
	 */
	private void removeFavourite(Bundle extras) {
		String uid = getFirebaseUid();
		if (uid != null) {

			String app_id = "app_id_622_" + uid;
			if (firestore == null) {
				firestore = FirebaseFirestore.getInstance();
			}

			String favouriteTableName = extras.getString("table_name").toLowerCase();
			String favId = favouriteTableName + "_" + termDetail.getTermId();

			firestore.collection("user_contribution").document(collectionName).collection("user_collection").document(uid)
					.collection("favourite_collection").document(favId).delete().addOnSuccessListener(this, new OnSuccessListener<Void>() {
				@Override
				public void onSuccess(Void aVoid) {
					// Sets the grey icon again once the delete succeeds.
					favButton.setImageDrawable(getResources().getDrawable(R.drawable.edubank_grsy));
					Log.d("Firestore", "DocumentSnapshot successfully deleted!");
				}

			}).addOnFailureListener(this, new OnFailureListener() {
				@Override
				public void onFailure(Exception e) {
					Log.w("Firestore", "Error deleting document", e);
				}
			});
		}
	}


	/** Shows the entity's image full screen. */
	private void showFullscreenImage() {
		Bundle args = new Bundle();
		// The viewer gets a one-item list holding the image name and opens at index 0.
		args.putInt("position", 0);
		args.putStringArrayList("imagesurls", new ArrayList<String>(Arrays.asList(termDetail.getImageName())));
		args.putString("fromTravelogue", "");
		FullscreenImageDialog viewer = new FullscreenImageDialog();
		viewer.setArguments(args);
		viewer.show(getSupportFragmentManager(), "fullscreen_image");
	}

	/**
	 * The side length comes from the source width only, and a non-square source is scaled into a
	 * size by size square. For size 100 the circle is centred at 49.5 with radius 50. Pixels
	 * outside the clip stay transparent in the ARGB_8888 output.
	 */
	public Bitmap cropToCircle(Bitmap source) {

		int size = source.getWidth();

		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(output);

		Path path = new Path();

		path.addCircle(((float) size - 1) / 2, ((float) size - 1) / 2, (float) size / 2, Path.Direction.CCW);

		canvas.clipPath(path);

		canvas.drawBitmap(source, new Rect(0, 0, source.getWidth(), source.getHeight()), new Rect(0, 0, size, size), null);

		return output;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == LOGIN_REQUEST) {

			// This is the login result. The feedback sync runs only when the stored login
			// flag is true.
			if ((prefs8.getBoolean("is_facebook_login", false) == true)) {
				// The sync task skips the fetch when the feedback has already been stored.
				new FeedbackSyncTask().execute();
				syncPending = true;
			}

		} else if (requestCode == 720) {

			// Request code 720 comes from openFeedback. After a contribution the counter rises. At
			// 2 or more, if the user has not already rated, the counter resets and the rating
			// dialog opens. It opens 15 days after first launch if the rated flag is set, one day
			// after first launch if the remind-later flag is set, or at once if neither flag is
			// set.
			if (AppHelper.checkNetworkOrToast(this, false, null)) {
				if (prefs8.getBoolean("is_contribution_happened", false)) {
					long contribution_count = prefs8.getLong("appirater_contribute_entity_count", 0);

					contribution_count = contribution_count + 1;
					prefsEditor.putLong("appirater_contribute_entity_count", contribution_count).apply();

					long launch_date = prefs8.getLong("date_firstlaunch", 0);

					if (!prefs8.getBoolean("appirater_show_after_already_rated", false) && contribution_count >= 2) {
						prefsEditor.putLong("appirater_contribute_entity_count", 0).apply();
						// 15*24*60*60*1000 is 1,296,000,000 ms, which still fits in an int.
						if (prefs8.getBoolean("appirate_show_after_on_rate", false) && System.currentTimeMillis() >= launch_date + (15 * 24 * 60 * 60 * 1000))
							AppHelper.showRateDialog(this);
						else if (prefs8.getBoolean("appirater_show_after_remind_later", false) && System.currentTimeMillis() >= launch_date + (24 * 60 * 60 * 1000)) {
							AppHelper.showRateDialog(this);
						} else if (!prefs8.getBoolean("appirate_show_after_on_rate", false) && !prefs8.getBoolean("appirater_show_after_remind_later", false))
							AppHelper.showRateDialog(this);
					}

					// Clears the flag so the same contribution is not counted again; this is
					// reached only when the network check passed.
					prefsEditor.putBoolean("is_contribution_happened", false).apply();
				}

			}

		}
	}

	/**
	 * Triggered when the user clicks on the Edit Button.
	 */
	private void openFeedback() {
		// Sends the id, name, image, raw table name and view type; request code 720 routes the
		// result to onActivityResult.
		Intent intent = new Intent(this, UserFeedbackActivity.class);
		intent.putExtra("term_id", termId).putExtra("term_name", termName).putExtra("imageName", imageName)
				.putExtra("table_name", extras.getString("table_name")).putExtra("detail_view_type", "list_view");
		startActivityForResult(intent, 720);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics setup and the page event; any exception is logged so it cannot stop the screen
		// from starting.
		try {
			AppHelper.getInstance(this).onInit(getApplicationContext());
			AppHelper.getInstance(this).logEvent("People Detail Page");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		try {
			// Logs the page and releases the helper before the superclass stops.
			AppHelper.getInstance(this).onLog("People Detail Page");
			AppHelper.getInstance(this).onRelease(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After a login started from the edit button, firebaseLoggedIn opens the feedback screen
		// once; the flag is cleared first. A resume that follows the favourite login prompt only
		// clears skipResume.
		if (!skipResume) {
			if (firebaseLoggedIn) {
				firebaseLoggedIn = false;
				openFeedback();
			}

		} else
			skipResume = false;

	}

	/**
	 * Reads the cross-app fact list from the local database in the background, then on the main
	 * thread shows one random fact in the banner.
	 */
	private void loadFact() {
		new AsyncTask<Void, Void, ArrayList<FactItem>>() {
			@Override
			protected ArrayList<FactItem> doInBackground(Void... unused) {

				return fetchFacts();
			}

			@Override
			protected void onPostExecute(ArrayList<FactItem> factItems) {
				showFact(factItems);
			}

			protected ArrayList<FactItem> fetchFacts() {
				return (new GuideDataProvider(true)).getFactfileCrossApps();

			}

			protected void showFact(final ArrayList<FactItem> facItems) {
				super.onPostExecute(facItems);
				// A null or empty list leaves the banner as it is, hidden since onCreate.
				if (facItems != null && facItems.size() > 0) {

					if (ListViewDetailActivity.this != null && facItems != null && facItems.size() > 0) {

						if (factLayout != null) {
							if (ListViewDetailActivity.this != null)
								factLayout.setVisibility(View.VISIBLE);
						}
						// Picks one fact by an index between 0 and size - 1.
						final FactItem factItem = facItems.get(AppHelper.randomInt(0, facItems.size() - 1));

						String factUrl = factItem.getImageUrl();
						if (factUrl != null && !factUrl.trim().equalsIgnoreCase("")) {

							// several image urls are separated by '|', one of them is picked at random
							if (factUrl.contains("|")) {
								String urls[] = factUrl.split("\\|");
								factUrl = urls[AppHelper.randomInt(0, urls.length - 1)];
							}

							System.out.println("Fact gif size:" + facItems.size() + " :app name: " + factItem.getAppName() + " :url:" + factUrl);
							if (factLayout != null) {
								if (ListViewDetailActivity.this != null) {
									com.bumptech.glide.Glide.with(ListViewDetailActivity.this).load(factUrl).listener(new com.bumptech.glide.request.RequestListener() {
										@Override
										public boolean onResourceReady(Object resource, Object model, com.bumptech.glide.request.target.Target target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
											return showFactGif((Drawable) resource, model, target, dataSource, isFirstResource);

										}

										@Override
										public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target target, boolean isFirstResource) {
											System.out.println("Fact gif load failed");
											if (factLayout != null) {
												if (ListViewDetailActivity.this != null)
													factLayout.setVisibility(View.GONE);
											}
											// Returning false after hiding the banner leaves the
											// rest of the failure handling to Glide.
											return false;
										}

										public boolean showFactGif(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
											System.out.println("Fact gif loaded");
											if (factLayout != null) {
												if (ListViewDetailActivity.this != null)
													factLayout.setVisibility(View.VISIBLE);
											}
											// Returning false lets Glide still put the drawable
											// into factImage.
											return false;
										}
									}).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(factImage);
								}
							}
							factLayout.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// A click needs a network connection; it then opens the fact's
									// link, hides the banner, logs the selection and records the
									// use.
									if (AppHelper.checkNetworkOrToast(ListViewDetailActivity.this, true, null)) {
										if (factItem != null) {
											Intent intent = new Intent(Intent.ACTION_VIEW);
											intent.setData(Uri.parse(factItem.getLinkUrl()));
											startActivity(intent);
											if (factLayout != null) {
												if (ListViewDetailActivity.this != null)
													factLayout.setVisibility(View.GONE);
											}
											AppHelper.getInstance(ListViewDetailActivity.this).logContentSelection("Fact clicked", factItem.getAppName());
											// Recording writes to the database, so it runs on a
											// new single-thread executor, not the main thread.
											Executors.newSingleThreadExecutor().execute(new Runnable() {
												@Override
												public void run() {
													recordFactUsage(factItem);

												}
											});
										}

									}

								}
							});

						}
					} else {
						if (factLayout != null) {
							if (ListViewDetailActivity.this != null)
								factLayout.setVisibility(View.GONE);
						}

					}

				}
			}
		}.execute();

	}

	/**
	 * Deleting and then inserting by app id keeps one usage row per app; any exception is logged.
	 */
	private void recordFactUsage(final FactItem item) {
		if (item != null) {
			try {
				FactRecord factRecord = new FactRecord();
				factRecord.setAppId(item.getAppId());
				factRecord.setAppName(item.getAppName());
				factRecord.setLinkUrl(item.getLinkUrl());
				(new GuideDataProvider(true)).deleteCrossAppUsed(factRecord.getAppId());
				(new GuideDataProvider(true)).insertCrossAppUsed(factRecord);
				System.out.println("Fact gif used & updated db" + " for:" + factRecord.getAppName());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Only an answer to this screen's own request is handled. The screenshot is taken whether
		// or not permission is granted, only the toast differs, and only the first result is
		// checked.
		if (permissionPending) {
			permissionPending = false;
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				takeScreenshot();
				Toast.makeText(getApplicationContext(), "Permission granted", Toast.LENGTH_SHORT).show();
			} else {
				takeScreenshot();
				Toast.makeText(getApplicationContext(), "Permission denied", Toast.LENGTH_SHORT).show();

			}
		}
	}

	/**
	 * Shows a non-cancelable progress dialog, syncs the user's feedback in the background, then
	 * dismisses the dialog.
	 */
	private class FeedbackSyncTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog = new ProgressDialog(ListViewDetailActivity.this);

		@Override
		protected Void doInBackground(Void... unused) {
			return syncUserData();
		}

		@Override
		protected void onPostExecute(Void unused) {
			dismissDialog(unused);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage(getString(R.string.fetch_user_data));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		/**
		 * Runs only with a network connection and while feedback is not yet stored. A fetched list
		 * replaces the stored feedback by clearing it and inserting the new items, so an empty
		 * list leaves none. The time and stored flag are then saved, so later logins skip the
		 * fetch.
		 */
		protected Void syncUserData(Void... voids) {
			if (AppHelper.isNetworkConnected(ListViewDetailActivity.this)) {

				if (!prefs8.getBoolean("is_user_feedback_data_stored", false)) {
					// The editor is replaced here on the background thread before the flag and
					// time are written.
					prefsEditor = prefs8.edit();
					ArrayList<Review> feedbackList = AppHelper.fetchReviews();
					// A failed fetch keeps the stored feedback, and the next login tries again.
					if (feedbackList == null) {
						return null;
					}

					(new GuideDataProvider(true)).clearFeedbacks();
					if (feedbackList != null && feedbackList.size() > 0) {
						(new GuideDataProvider(true)).insertFeedbacks(feedbackList);
					}
					long currentTime = System.currentTimeMillis();
					prefsEditor.putLong("sp_get_user_feedback_data_time", currentTime).putBoolean("is_user_feedback_data_stored", true).apply();
				}
			}
			return null;
		}

		protected void dismissDialog(Void unused) {
			super.onPostExecute(unused);
			progressDialog.dismiss();
		}
	}

}
