/*
 * Shows one recipe from the local nutrition database: its header facts, an ingredients page and a
 * directions page, plus buttons for nutrients, favourites, sharing and user feedback. Favourites
 * are written to the local provider first and, when a Firebase user is signed in, mirrored to a
 * Firestore document keyed by table name and term id. Sharing saves a screenshot to external
 * storage and hands it to a chooser, asking for storage permission at most once while the offline
 * flag is set. After login or a feedback result, a sync task refreshes local feedback and then a
 * load task fills the shared sortedEntries list. Three flags (ignoreResume, openFeedbackAfterSync,
 * awaitingPermission) carry state between callbacks that arrive separately.
 */
package com.seltavik.cg.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.cg.capetown.R;
import com.seltavik.cg.contribute.IngredientFragment;
import com.seltavik.cg.contribute.RecipeMethodFragment;
import com.seltavik.cg.database.AppHelper;
import com.seltavik.cg.database.AppState;
import com.seltavik.cg.database.GuideDataProvider;
import com.seltavik.cg.database.NutritionDatabase;
import com.seltavik.cg.model.FavouriteEntry;
import com.seltavik.cg.model.RecipeItem;
import com.seltavik.cg.model.Review;
import com.seltavik.cg.utils.FileUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class FoodDetailViewActivity extends NavigationDrawerActivity {
    private TextView cookingTimeText;
    private LinearLayout imageLayout;
    private Bundle extras;
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private TextView servingText;
    private TextView tasteText;
    private TextView countryText;
    private ViewPager viewPager;
    private ImageView recipeImage;
    private ImageView favButton;
    /**
     * Number used in the next screenshot file name, read from preferences each time a screenshot
     * is saved.
     */
    int screenshotCount;
    private ImageView contributeButton;
    private TextView entityNameText;
    private ImageView shareButton;
    private RatingBar ratingBar;
    private TextView nutritionText;
    private ImageView nutritionButton;
    private int termId;
    private String recipeName;
    private String imageName;
    /**
     * Table the recipe belongs to; it keys both the local favourite rows and the Firestore
     * document id.
     */
    private String tableName;
    private boolean isReady = false;
    private DetailPagerAdapter pagerAdapter;
    private ArrayList<RecipeItem> recipeDetails;
    private boolean isFavourite;
    FirebaseFirestore firestore;
    /**
     * Static, so the most recent feedback list loaded by FavouriteLoadTask stays reachable from
     * other classes after this activity is gone; it keeps its old value when no user is signed in.
     */
    public static ArrayList<Review> sortedEntries;
    /**
     * Used both in the screenshot file name and as the document under "user_contribution" in
     * Firestore.
     */
    private String contentType = "food";
    /**
     * When true, the next onResume skips its login check once and then clears the flag.
     */
    private boolean ignoreResume = false;

    /**
     * Set after login starts a feedback sync; FavouriteLoadTask reads and clears it to open the
     * feedback screen once.
     */
    private boolean openFeedbackAfterSync = false;
    /**
     * Set only when this activity has asked for storage permission, so onRequestPermissionsResult
     * acts only on its own request.
     */
    private boolean awaitingPermission = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_food_detail_view);
        drawerToggleEnabled = false;
        toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        setupAdBanner();
        showFlyer = false;
        // The intent must carry extras; every read below assumes a non-null bundle.
        extras = getIntent().getExtras();
        if (extras.getBoolean("intentFromUserFeedback")) {
            setToolbarTitle("From Feedback");
        } else {
            String subcatTitle = extras.getString("selected_subcat");
            setToolbarTitle(subcatTitle != null ? AppHelper.toTitleCase(subcatTitle) : "");
        }

        termId = extras.getInt("term_id", 0);
        recipeName = extras.getString("term_name");
        tableName = extras.getString("table_name");
        // The recipe list must have at least one entry, since every header field and both pager
        // pages read element 0.
        recipeDetails = NutritionDatabase.getInstance(this).getRecipeDetails(termId);
        imageName = recipeDetails.get(0).getImageName();

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        countryText = (TextView) findViewById(R.id.tv_country);
        servingText = (TextView) findViewById(R.id.tv_serving);
        tasteText = (TextView) findViewById(R.id.tv_taste);
        recipeImage = (ImageView) findViewById(R.id.iv_recipe);
        entityNameText = (TextView) findViewById(R.id.txt_entityName);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar1);
        cookingTimeText = (TextView) findViewById(R.id.tv_cookinTime);
        nutritionText = (TextView) findViewById(R.id.tv_nutrition);
        nutritionButton = (ImageView) findViewById(R.id.iv_nutritions);
        favButton = (ImageView) findViewById(R.id.iv_fav_btn);
        shareButton = (ImageView) findViewById(R.id.iv_share);
        shareButton.setVisibility(View.VISIBLE);
        contributeButton = (ImageView) findViewById(R.id.edit_contribute);
        progressBar = (ProgressBar) findViewById(R.id.userProgress);
        imageLayout = (LinearLayout) findViewById(R.id.image_layout);
        imageLayout.setBackgroundResource(R.drawable.bg_food_detail_view);
        nutritionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FoodDetailViewActivity.this, NutrientValues.class);
                // Replaces the activity's extras field with this new bundle, so later reads of
                // extras see the nutrient arguments rather than the launch intent's.
                extras = new Bundle();
                extras.putInt("recipeId", termId);
                extras.putString("recipeName", recipeName);
                extras.putString("recipeImage", recipeDetails.get(0).getImageName());
                extras.putBoolean("isRecipeImageClick", true);
                intent.putExtras(extras);
                startActivity(intent);

            }
        });
        nutritionButton.setBackgroundResource(R.drawable.nutritient_food);

        // Evaluated once to set the initial icon; the click handler queries the provider again so
        // it reflects changes made since.
        isFavourite = true ? new GuideDataProvider(true).isFavorite(termId, tableName) : false;
        if (isFavourite)
            favButton.setImageResource(R.drawable.edubank_red);
        else
            favButton.setImageResource(R.drawable.edubank_grsy);

        contributeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a signed-in user, login is started only when the network check passes;
                // that check shows the login-needs-internet toast otherwise.
                if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                    boolean is_internet_available = AppHelper.checkNetworkOrToast(FoodDetailViewActivity.this, true, getResources().getString(R.string.internet_connection_to_login));

                    if (is_internet_available) {
                        ignoreResume = false;
                        startFirebaseLogin();
                    }

                } else if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    openUserFeedback();
                }
            }
        });

        favButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removal is local first; the Firestore document is deleted only when a user is
                // signed in, and the grey icon is shown at once either way.
                if (new GuideDataProvider(true).isFavorite(termId, tableName)) {
                    ignoreResume = false;
                    new GuideDataProvider(true).removeFavorite(termId, tableName);
                    if (FirebaseAuth.getInstance().getCurrentUser() != null)
                        removeFavourite();
                    favButton.setImageResource(R.drawable.edubank_grsy);
                } else {
                    // A signed-in user goes through addFavourite, which writes both locally and to
                    // Firestore; otherwise only the local row is written.
                    if (FirebaseAuth.getInstance().getCurrentUser() != null)
                        addFavourite();

                    else if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                        // The login prompt appears once per install: the preference is set as it
                        // is shown, and ignoreResume keeps the next onResume from acting.
                        if (!prefs.getBoolean("edubank_firebase_login_dialog_shown", false)) {
                            ignoreResume = true;
                            showLoginPrompt(FoodDetailViewActivity.this);
                            prefsEditor.putBoolean("edubank_firebase_login_dialog_shown", true).apply();
                        }

                        new GuideDataProvider(true).addFavorite(termId, recipeName, imageName, tableName, GuideDataProvider.getInstance().getNameToShowLike(tableName), "food_view", 0);
                    }

                    favButton.setImageResource(R.drawable.edubank_red);

                    // Counts favourites added; at 6 or more the count resets to 0 once a day
                    // (86400000 ms) has passed since the stored launch date. Example: the sixth
                    // add two days after launch stores 0, while the sixth add an hour after launch
                    // stores 6 and counting goes on.
                    int counter = prefs.getInt("appirater_fav_count", 0) + 1;
                    prefsEditor.putInt("appirater_fav_count", counter);

                    long launch_date = prefs.getLong("appirater_launch_date", 0);
                    long time_until_app_discard_dialog_on_social_share_click = 86400000L;
                    if (counter >= 6) {
                        if (System.currentTimeMillis() >= launch_date + time_until_app_discard_dialog_on_social_share_click)
                            prefsEditor.putInt("appirater_fav_count", 0);
                    }

                    // One apply commits both the incremented count and any reset.
                    prefsEditor.apply();
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Offline, nothing is saved or shared; checkNetworkOrToast only shows the
                // no-network message.
                if (AppHelper.isNetworkConnected(getApplicationContext())) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        int read = androidx.core.content.ContextCompat.checkSelfPermission(FoodDetailViewActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                        int write = androidx.core.content.ContextCompat.checkSelfPermission(FoodDetailViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (read != PackageManager.PERMISSION_GRANTED || write != PackageManager.PERMISSION_GRANTED) {
                            // The permission request is made only while AppState.offlineMode is
                            // set, and the flag is cleared first, so it is asked at most once
                            // until that flag is set again; otherwise the screenshot is saved with
                            // whatever access is granted.
                            if (AppState.offlineMode) {
                                AppState.offlineMode = false;
                                // Request code 7 is not checked in the result callback;
                                // awaitingPermission identifies the request instead.
                                androidx.core.app.ActivityCompat.requestPermissions(FoodDetailViewActivity.this,
                                        new String[]{
                                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        7);
                                awaitingPermission = true;
                            } else
                                saveScreenshot();
                        } else {
                            saveScreenshot();
                        }
                    } else {
                        saveScreenshot();
                    }
                } else {
                    AppHelper.checkNetworkOrToast(FoodDetailViewActivity.this, true, null);

                }

            }
        });

        ratingBar.setEnabled(false);
        entityNameText.setText(recipeName);
        entityNameText.setSelected(true);
        servingText.setText(String.valueOf(recipeDetails.get(0).getServings()));
        tasteText.setText(getResources().getString(R.string.taste) + " " + recipeDetails.get(0).getTaste());
        countryText.setText(getResources().getString(R.string.cooking_type) + " " + recipeDetails.get(0).getCookingType());
        cookingTimeText.setText(recipeDetails.get(0).getCookingTime());
        pagerAdapter = new DetailPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 exceeds the two pages, so both fragments stay alive while the user swipes.
        viewPager.setOffscreenPageLimit(3);
        String random = getString(R.string.imageSaveLocationPart);
        // Full local path of the recipe image, built from the app storage root, a string resource
        // and the image name, handed to the inherited loadImage.
        String completePath = AppState.storagePath + random + imageName;

        loadImage(this, recipeImage, imageName, completePath, true);
    }

    @Override
    public void onStart() {
        // Analytics setup is wrapped so a failure there is printed and never stops the lifecycle
        // call to super.
        try {
            AppHelper.getInstance(this).onInit(getApplicationContext());
            AppHelper.getInstance(this).logEvent("Recipe Detail Page");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        try {
            AppHelper.getInstance(this).onLog("Recipe Detail Page");
            AppHelper.getInstance(this).onRelease(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    private void saveScreenshot() {

        // Defaults to 1 when no screenshot has been saved yet.
        screenshotCount = prefs.getInt("screenshotcount", 1);
        System.out.println("Screenshot : Count : " + screenshotCount);
        File appLocal = new File(Environment.getExternalStorageDirectory(), "Cape Town/" + contentType + "screenshot" + screenshotCount + ".jpg");

        Uri uri;
        // From API 26 the URI comes from the app's FileProvider; below that a plain file URI is
        // used.
        if (Build.VERSION.SDK_INT >= 26) {
            uri = FileProvider.getUriForFile(this, "com.seltavik.cg.capetown.provider", appLocal);
        } else {
            uri = Uri.fromFile(appLocal);
        }

        System.out.println("Screenshot : " + uri.getPath());

        // Any earlier file for this name is removed, trying a plain delete, the canonical file and
        // finally the app's private files, before a new screenshot is written.
        File shareFile = new File(uri.getPath());
        shareFile.delete();
        if (shareFile.exists()) {
            try {
                shareFile.getCanonicalFile().delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (shareFile.exists()) {
                getApplicationContext().deleteFile(shareFile.getName());
            }
        }

        try {

            File folder = new File(Environment.getExternalStorageDirectory(), "Cape Town");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            String path = new File(Environment.getExternalStorageDirectory(), "Cape Town") + "/" + contentType + "screenshot" + screenshotCount + ".jpg";
            // The counter is stored before saving, so each share writes a new file name. Example:
            // count 1 writes foodscreenshot1.jpg and stores 2, so the next share writes
            // foodscreenshot2.jpg.
            prefsEditor.putInt("screenshotcount", screenshotCount + 1).apply();

            System.out.println("Screenshot : path to save the pic : " + path);

            // A NullPointerException from taking or saving the screenshot is printed, and sharing
            // still goes ahead with whatever file exists at that path.
            FileUtils.saveImage(FileUtils.takeScreenshot(this), path);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        shareImage(appLocal);
    }

    private void shareImage(File appLocal) {

        Uri uri;
        // From API 24 a file URI placed in an intent raises FileUriExposedException, so a content
        // URI from the FileProvider is used instead.
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(this, "com.seltavik.cg.capetown.provider", appLocal);
        } else {
            uri = Uri.fromFile(appLocal);
        }

        System.out.println("ShareIt : " + uri.getPath());
        System.out.println("ShareIt : Uri is : " + uri);
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("image/*");

        i.putExtra(Intent.EXTRA_SUBJECT, recipeName);
        i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.seltavik.cg.capetown");
        i.putExtra(Intent.EXTRA_STREAM, uri);
        // The grant flags let the receiving app open the content URI without holding storage
        // permission itself.
        i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        startActivity(Intent.createChooser(i, getResources().getString(R.string.share_app_using)));
    }

    /**
     * Writes the local favourite row before anything remote, so the favourite exists even with no
     * signed-in user or a failed upload.
     */
    private void addFavourite() {
        new GuideDataProvider(true).addFavorite(termId, recipeName, imageName, tableName, GuideDataProvider.getInstance().getNameToShowLike(tableName), "food_view", 0);

        String userKey = getFirebaseUid();
        if (userKey != null) {
            if (firestore == null)
                firestore = FirebaseFirestore.getInstance();

            String appId = getResources().getString(R.string.app_id) + "622_" + userKey;
            // Document id is the lower-cased table name, an underscore and the term id; for table
            // "Recipes" and id 42 it is "recipes_42", so repeated adds overwrite one document.
            String docId = tableName.toLowerCase() + "_" + termId;

            FavouriteEntry favouriteEntry = new FavouriteEntry(termId, recipeName.toLowerCase(), tableName.toLowerCase(), imageName, "622", "Cape Town");
            Map<String, Object> favouriteContributionMap = favouriteEntry.toMap();


            // Listeners registered with the activity are removed when it stops, so callbacks never
            // touch the views of a stopped activity.
            firestore.collection("user_contribution")
                    .document(contentType)
                    .collection("user_collection")
                    .document(userKey)
                    .collection("favourite_collection")
                    .document(docId)
                    .set(favouriteContributionMap)
                    .addOnCompleteListener(this, (OnCompleteListener<Void>) task -> {
                        if (task.isSuccessful()) {
                            favButton.setImageDrawable(getResources().getDrawable(R.drawable.edubank_red));
                            // The local row is marked synced only after Firestore confirms the
                            // write; a failure only logs and leaves the row unsynced.
                            new GuideDataProvider(true).markFavoriteSynced(termId, tableName);
                            Log.d("Firestore", "Added in edubank");
                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.w("Firestore", "Error adding in edubank", e);
                        }
                    });
        }

    }

    /**
     * Mirrors addFavourite's document path, so the document deleted here is the one a later add of
     * the same recipe would write.
     */
    private void removeFavourite() {
        String userKey = getFirebaseUid();
        if (userKey != null) {
            String appKey = getResources().getString(R.string.app_id) + "622_" + userKey;
            if (firestore == null)
                firestore = FirebaseFirestore.getInstance();

            String docId = tableName.toLowerCase() + "_" + termId;
            firestore.collection("user_contribution")
                    .document(contentType)
                    .collection("user_collection")
                    .document(userKey)
                    .collection("favourite_collection")
                    .document(docId)
                    .delete()
                    .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            // Resets the grey icon on success; the click handler has already shown
                            // it, so this only matters if the icon changed in between.
                            favButton.setImageDrawable(getResources().getDrawable(R.drawable.edubank_grsy));

                            Log.d("Firestore", "DocumentSnapshot successfully deleted!");
                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.w("Firestore", "Error deleting document", e);
                        }
                    });
        }
    }

    /**
     * Pulls the signed-in user's feedback from Firebase into the local store once per install,
     * behind a non-cancelable progress dialog, then always starts FavouriteLoadTask.
     */
    private class UserFeedbackSyncTask extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog = new ProgressDialog(FoodDetailViewActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage(getString(R.string.fetch_user_data));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (AppHelper.isNetworkConnected(FoodDetailViewActivity.this)) {
                // The stored flag makes the fetch run once; later runs, and any run while offline,
                // go straight to the load task.
                if (!prefs.getBoolean("is_user_feedback_data_stored", false)) {
                    ArrayList<Review> firebaseFeedbackEntries = AppHelper.fetchReviews();
                    // A failed fetch keeps the stored feedback, and the next login tries again.
                    if (firebaseFeedbackEntries == null) {
                        return null;
                    }
                    // Local feedback is cleared before the insert, so an empty remote result
                    // leaves the table empty.
                    new GuideDataProvider(true).clearFeedbacks();
                    if (firebaseFeedbackEntries != null && firebaseFeedbackEntries.size() > 0)
                        new GuideDataProvider(true).insertFeedbacks(firebaseFeedbackEntries);
                    // The fetch time and the stored flag are saved only after a successful fetch.
                    prefsEditor.putLong("sp_get_user_feedback_data_time", System.currentTimeMillis()).putBoolean("is_user_feedback_data_stored", true).apply();

                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            // The load task starts even when the fetch was skipped or failed, so
            // openFeedbackAfterSync is still honoured.
            new FavouriteLoadTask().execute();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // firebaseLoggedIn is cleared before opening feedback, so returning to this screen does
        // not reopen it.
        if (!ignoreResume) {
            if (firebaseLoggedIn) {
                firebaseLoggedIn = false;
                openUserFeedback();
            }
        } else
            ignoreResume = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // LOGIN_REQUEST is the login result; the feedback screen is opened after sync through
        // openFeedbackAfterSync, which FavouriteLoadTask reads once the sync completes.
        if (requestCode == LOGIN_REQUEST) {
            if (prefs.getBoolean("is_facebook_login", false)) {
                // Setting the flag after execute still works: onPostExecute of both tasks runs on
                // the main thread only after this callback has returned.
                new UserFeedbackSyncTask().execute();
                openFeedbackAfterSync = true;
            }
        }
        else if (requestCode == 720) {
            boolean showAppRateDilaog = AppHelper.checkNetworkOrToast(this, false, null);
            if (showAppRateDilaog) {
                if (prefs.getBoolean("is_contribution_happened", false)) {
                    // Counts contributions; on the second one the count resets to 0 and the rating
                    // dialog may show. Example: first contribution stores 1 and shows nothing; the
                    // second stores 2, resets to 0 and checks the timing rules below.
                    long counter = prefs.getLong("appirater_contribute_entity_count", 0) + 1;
                    prefsEditor.putLong("appirater_contribute_entity_count", counter).apply();

                    long launch_date = prefs.getLong("appirater_launch_date", 0);
                    long time_until_app_discard_dialog_on_contribution_app_rate_dialogs = 1296000000L;
                    if (!prefs.getBoolean("appirater_show_after_already_rated", false)) {
                        if (counter >= 2) {

                            prefsEditor.putLong("appirater_contribute_entity_count", 0).apply();

                            // After rating, wait 15 days from launch; after "remind later", wait one day
                            if (prefs.getBoolean("appirate_show_after_on_rate", false)
                                    && System.currentTimeMillis() >= launch_date + time_until_app_discard_dialog_on_contribution_app_rate_dialogs) {
                                AppHelper.showRateDialog(FoodDetailViewActivity.this);
                            } else if (prefs.getBoolean("appirater_show_after_remind_later", false)
                                    && System.currentTimeMillis() >= launch_date + 86400000L) {
                                AppHelper.showRateDialog(FoodDetailViewActivity.this);
                            } else if (!(prefs.getBoolean("appirate_show_after_on_rate", false) || prefs.getBoolean("appirater_show_after_remind_later", false))) {
                                AppHelper.showRateDialog(FoodDetailViewActivity.this);
                            }

                        }
                    }
                    // Cleared so the same contribution is not counted again on a later result; the
                    // load task then refreshes the feedback list.
                    prefsEditor.putBoolean("is_contribution_happened", false).apply();
                    new FavouriteLoadTask().execute();
                }
            }
        }
    }

    /**
     * Passes the recipe's id, name, image and table so the feedback screen can attach feedback to
     * this recipe.
     */
    public void openUserFeedback() {
        Intent intent = new Intent(this, UserFeedbackActivity.class);
        intent.putExtra("term_id", termId).putExtra("term_name", recipeName).putExtra("imageName", imageName).putExtra("table_name", tableName).putExtra("detail_view_type", "food_view");
        startActivityForResult(intent, 720);
    }

    /**
     * Two pages, ingredients then directions, each given the same arguments built from the first
     * recipe entry.
     */
    private class DetailPagerAdapter extends FragmentPagerAdapter {

        public DetailPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public androidx.fragment.app.Fragment getItem(int arg0) {
            androidx.fragment.app.Fragment fragment = null;
            switch (arg0) {
                case 0:
                    fragment = new IngredientFragment();
                    break;
                case 1:
                    fragment = new RecipeMethodFragment();
                    break;

                default:
                    fragment = new IngredientFragment();
                    break;
            }
            Bundle b = new Bundle();
            b.putInt("recipeId", termId);
            b.putString("recipeName", recipeName);
            b.putString("recipeMethod", recipeDetails.get(0).getMethod());
            b.putString("recipeCookingType", recipeDetails.get(0).getCookingType());
            fragment.setArguments(b);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return FoodDetailViewActivity.this.getResources().getString(R.string.ingredients);
                case 1:
                    return FoodDetailViewActivity.this.getResources().getString(R.string.direction);
                case 2:
                    return FoodDetailViewActivity.this.getResources().getString(R.string.similar_recipe);

            }
            return "";
        }

        /**
         * -2 equals PagerAdapter.POSITION_NONE, so every data change makes the pager drop and
         * recreate its fragments.
         */
        @Override
        public int getItemPosition(Object object) {
            return -2;
        }
    }

    /**
     * Shows the progress bar, loads this recipe's feedback from the local provider into
     * sortedEntries newest-first by sort order, and opens the feedback screen if a login sync
     * asked for it.
     */
    private class FavouriteLoadTask extends AsyncTask<Void, Void, Void> {
        String reviewerName = null;
        boolean hasEntries = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // With no signed-in user nothing is loaded and sortedEntries keeps whatever it held
            // before.
            if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                sortedEntries = new GuideDataProvider(true).getFeedbacksByEntity(termId);
                if (sortedEntries != null && sortedEntries.size() > 0) {
                    hasEntries = true;
                    // Sorted in the background thread before the first entry is read, so element 0
                    // has the highest sort order.
                    Collections.sort(sortedEntries, new EntryKeyDescComparator());

                    reviewerName = sortedEntries.get(0).getUserName();
                    if ((reviewerName == null || reviewerName.equalsIgnoreCase("")) && reviewerName != null)
                        new GuideDataProvider(true).updateFeedbackUserName("" + sortedEntries.get(0).getUserId(), reviewerName);

                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBar.setVisibility(View.GONE);
            if (openFeedbackAfterSync) {
                openFeedbackAfterSync = false;
                openUserFeedback();
            }
        }
    }

    /**
     * Raw Comparator that casts both arguments to Review, so it throws ClassCastException on any
     * other type.
     */
    public class EntryKeyDescComparator implements Comparator {
        public int compareEntries(Review object1, Review object2) {
            String key2 = String.valueOf(object2.getSortOrder());
            String key1 = String.valueOf(object1.getSortOrder());
            // Comparing key2 to key1 gives descending order, but as text: "9" is greater than
            // "10", so an entry with order 9 comes before one with order 10.
            return key2.compareTo(key1);
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareEntries((Review) o1, (Review) o2);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Both outcomes still save and share the screenshot; the toast only reports whether
        // permission was granted.
        if (awaitingPermission) {
            awaitingPermission = false;
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveScreenshot();
                Toast.makeText(getApplicationContext(), "Permission granted", Toast.LENGTH_SHORT).show();

            } else {
                saveScreenshot();
                Toast.makeText(getApplicationContext(), "Permission denied", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
