/*
 * Shows the signed-in user's reviews. When AppState.audioEnabled is set, onResume queries
 * Firestore for each name in categoryNames in turn and collects the results into fetchedReviews.
 * After the last query, SaveReviewsTask removes duplicate entity ids, replaces the local feedback
 * table and reloads the list. LoadReviewsTask runs on every resume and on every activity result:
 * it reads the local feedback, sorts it and binds an EntityListAdapter. A tap goes to
 * openReviewDetail, which opens the detail screen for the item's view type or the premium screen.
 * The sync clears the flag when it ends or fails, so one setting of the flag leads to at most one
 * sync.
 */
package com.seltavik.cg.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.adapters.ClickableAdapter;
import com.seltavik.cg.adapters.EntityListAdapter;
import com.seltavik.cg.capetown.R;
import com.seltavik.cg.database.AppHelper;
import com.seltavik.cg.database.AppState;
import com.seltavik.cg.database.GuideDataProvider;
import com.seltavik.cg.model.Review;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class UserActivity extends NavigationDrawerActivity {

    private Toolbar toolbar;
    private ImageView userImage;
    private RecyclerView reviewsRecycler;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter adapter;
    private ClickableAdapter.OnItemClickListener itemClickListener;
    private TextView emptyText;
    private TextView loginButton;
    private ArrayList<Review> reviews;
    private Bundle extras;
    private LinearLayout progressLayout;
    public String imageExtension = ".jpg";
    /**
     * The list order sets the query order, and fetchReviewsFromFirebase indexes into it.
     */
    private ArrayList<String> categoryNames = new ArrayList<>();
    /**
     * Collects reviews from every category during one sync; SaveReviewsTask replaces it with a new
     * list after saving.
     */
    private ArrayList<Review> fetchedReviews = new ArrayList<>();
    private ArrayList<Review> pendingReviews = new ArrayList<>();
    /**
     * Holds the premium flags that openReviewDetail checks before it opens a detail screen.
     */
    private SharedPreferences prefs14;
    private SharedPreferences.Editor prefsEditor7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user);
        drawerToggleEnabled = false;
        toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        super.setupToolbar(true, toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        fetchedReviews = new ArrayList<>();
        setupAdBanner();
        // The screen expects a signed-in user: firebaseUser is read here and in each Firestore
        // callback with no null check.
        setToolbarTitle(firebaseUser.getDisplayName());
        // One bundle is reused for every detail launch, so keys from earlier taps stay in it.
        extras = new Bundle();
        userImage = (ImageView) findViewById(R.id.userImage);
        emptyText = (TextView) findViewById(R.id.emptxt);
        loginButton = (TextView) findViewById(R.id.fbLoginButton);
        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        reviewsRecycler = (RecyclerView) findViewById(R.id.userRecycler);
        reviewsRecycler.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(UserActivity.this, 1);
        reviewsRecycler.setLayoutManager(layoutManager);
        prefs14 = getSharedPreferences("myPref", 0);
        prefsEditor7 = prefs14.edit();
        // Each name becomes one Firestore path under
        // user_contribution/<name>/user_collection/<uid>/review_collection.
        categoryNames.add("places");
        categoryNames.add("food");
        categoryNames.add("movie");
        categoryNames.add("animal");
        categoryNames.add("flora");
        categoryNames.add("language");
        categoryNames.add("people");
        categoryNames.add("route");

        // onResume, which follows, starts the sync and the local load; the flag is cleared only
        // after a sync ends.
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from the local database whenever any result arrives.
        new LoadReviewsTask().execute();
    }

    /**
     * Decides by view type and premium flags. map_view opens with is_premium_all, is_premium_place
     * or a free item. list_view and route_view open with is_premium_all or a free item. food_view
     * opens with is_premium_all, is_premium_recipe or a free item. Any other view type opens
     * nothing and shows no paywall. For example, a paid food_view item with only is_premium_place
     * set leads to PremiumActivity.
     */
    private void openReviewDetail(ArrayList<Review> reviews, int i) {
        boolean paywall = true;

        if ("map_view".equalsIgnoreCase(reviews.get(i).getViewType())) {
            if (prefs14.getBoolean("is_premium_all", false) || prefs14.getBoolean("is_premium_place", false) || reviews.get(i).isFree()) {
                paywall = false;
                progressLayout.setVisibility(View.GONE);
                final Intent intent = new Intent(UserActivity.this, MapViewDetailActivity.class);
                extras.putInt("term_id", reviews.get(i).getEntityId());
                extras.putString("term_name", reviews.get(i).getEntityName());
                extras.putString("table_name", reviews.get(i).getTableName());
                extras.putBoolean("intentFromUserFeedback", true);
                intent.putExtras(extras);
                startActivity(intent);
            }
        } else if ("list_view".equalsIgnoreCase(reviews.get(i).getViewType())) {
            if (prefs14.getBoolean("is_premium_all", false) || reviews.get(i).isFree()) {
                paywall = false;
                progressLayout.setVisibility(View.GONE);
                final Intent intent = new Intent(UserActivity.this, ListViewDetailActivity.class);
                extras.putInt("term_id", reviews.get(i).getEntityId());
                extras.putString("term_name", reviews.get(i).getEntityName());
                extras.putString("table_name", reviews.get(i).getTableName());
                extras.putBoolean("intentFromUserFeedback", true);
                intent.putExtras(extras);
                startActivity(intent);
            }
        } else if ("food_view".equalsIgnoreCase(reviews.get(i).getViewType())) {
            if (prefs14.getBoolean("is_premium_all", false) || prefs14.getBoolean("is_premium_recipe", false) || reviews.get(i).isFree()) {
                paywall = false;
                progressLayout.setVisibility(View.GONE);
                final Intent intent = new Intent(UserActivity.this, FoodDetailViewActivity.class);
                extras.putInt("term_id", reviews.get(i).getEntityId());
                extras.putString("term_name", reviews.get(i).getEntityName());
                extras.putString("table_name", reviews.get(i).getTableName());
                extras.putBoolean("intentFromUserFeedback", true);
                intent.putExtras(extras);
                startActivity(intent);
            }
        } else if ("route_view".equalsIgnoreCase(reviews.get(i).getViewType())) {
            if (prefs14.getBoolean("is_premium_all", false) || reviews.get(i).isFree()) {
                paywall = false;
                progressLayout.setVisibility(View.GONE);
                final Intent intent = new Intent(UserActivity.this, RouteDetailViewActivity.class);
                extras.putInt("term_id", reviews.get(i).getEntityId());
                extras.putString("term_name", reviews.get(i).getEntityName());
                extras.putString("table_name", reviews.get(i).getTableName());
                extras.putBoolean("intentFromUserFeedback", true);
                intent.putExtras(extras);
                startActivity(intent);
            }
        } else {
            paywall = false;
        }

        // paywall is still true only when a known view type failed its premium check.
        if (paywall) {
            progressLayout.setVisibility(View.GONE);
            Intent intent = new Intent(UserActivity.this, PremiumActivity.class);
            startActivity(intent);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The local load below starts at once, so cached reviews show while a sync runs;
        // SaveReviewsTask reloads the list when the sync finishes.
        if (AppState.audioEnabled) {
            new FetchFirebaseTask().execute();
        }
        new LoadReviewsTask().execute();
    }

    public void onBackPressed() {
        progressLayout.setVisibility(View.GONE);
        super.onBackPressed();
    }

    @Override
    public void onStart() {
        try {
            AppHelper.getInstance(this).onInit(this);
            AppHelper.getInstance(this).logEvent("User detail View");
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        try {
            AppHelper.getInstance(this).onLog("User detail View");
            AppHelper.getInstance(this).onRelease(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * Queries the category at index i and, in the completion callback, calls itself with i + 1, so
     * the categories are queried one after another. The callback for the last index starts the
     * save or shows the empty state. Nothing is queried when there is no uid.
     */
    @Override
    public void fetchReviewsFromFirebase(final int i) {
        final String categoryString = categoryNames.get(i);
        String feedbackUid = getFirebaseUid();

        if (feedbackUid != null) {
            //use firebase
            FirebaseFirestore.getInstance().collection("user_contribution").document(categoryString).collection("user_collection")
                    .document(feedbackUid).collection("review_collection").get().addOnCompleteListener(UserActivity.this, new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                Log.d("Firestore", "task is successful: addOnCompleteListener", task.getException());
                                // A document whose fields have the wrong type throws inside the
                                // try and is skipped. entity_id must be stored as a number for the
                                // cast through long to work. The rating is turned into text with
                                // String.valueOf, and feedback and timestamp must be strings.
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    Log.d("Firestore", document.getId());

                                    try {
                                        Log.d("Firestore", document.getId());

                                        Review review = new Review((int) (long) document.getData().get("entity_id"), String.valueOf(document.getData().get("entity_rating")), (String) document.getData().get("entity_feedback"), (String) document.getData().get("entity_rate_timeStamp"), feedbackUid, firebaseUser.getDisplayName(), 1);
                                        fetchedReviews.add(review);
                                        System.out.println("Entity id : " + (int) (long) document.getData().get("entity_id"));
                                        System.out.println("Enitities size : " + fetchedReviews.size());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            } else {
                                Log.d("Firestore", "Error getting documents: addOnCompleteListener", task.getException());
                                System.out.println("getEdubankListFromFirebaseDb : addOnCompleteListener : task is unsuccessful");
                            }
                            // The chain moves on whether or not this category's query succeeded,
                            // so one failed category does not stop the rest.
                            if (i < categoryNames.size() - 1) {
                                // continue to next query parts
                                fetchReviewsFromFirebase(i + 1);
                            } else if (i >= categoryNames.size() - 1) {
                                // Saves only when at least one review was collected; otherwise it
                                // shows the no-data text and clears the flag, which ends the sync.
                                if (fetchedReviews != null && fetchedReviews.size() > 0) {
                                    new SaveReviewsTask(fetchedReviews).execute();
                                } else {
                                    progressLayout.setVisibility(View.GONE);
                                    emptyText.setVisibility(View.VISIBLE);
                                    emptyText.setText(getResources().getString(R.string.no_dataa_found));
                                    AppState.audioEnabled = false;
                                }
                            }
                        }
                    }).addOnFailureListener(UserActivity.this, new OnFailureListener() {
                        // Completion listeners also run on failure, with isSuccessful false, so
                        // the chain still advances from onComplete while this callback hides the
                        // spinner and clears the flag.
                        @Override
                        public void onFailure(Exception e) {
                            progressLayout.setVisibility(View.GONE);
                            AppState.audioEnabled = false;
                            Log.d("Firestore", "Error getting documents: addOnFailureListener");
                            System.out.println("getEdubankListFromFirebaseDb : addOnFailureListener ");
                        }
                    });
        }
    }

    /**
     * Orders reviews by the text form of their ratings, highest first, because b is compared with
     * a. The comparison goes character by character; for example, "4.5" comes before "3.0".
     */
    public class RatingComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareByRating((Review) o1, (Review) o2);
        }

        public int compareByRating(Review a, Review b) {
            return String.valueOf(b.getRating()).compareTo(String.valueOf(a.getRating()));
        }
    }

    /**
     * doInBackground only starts the first query and returns null. The results arrive later
     * through the activity-bound listeners, which run on the main thread.
     */
    public class FetchFirebaseTask extends AsyncTask<Void, Void, ArrayList<Review>> {

        @Override
        protected ArrayList<Review> doInBackground(Void... params) {
            return fetchFromFirebase(params);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner stays visible until the sync clears it; LoadReviewsTask checks it to
            // decide whether to show the empty text.
            progressLayout.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }

        protected ArrayList<Review> fetchFromFirebase(Void... params) {
            // fetch data from firebase and stores into sqlite asynchronously, after that will call again load to DB
            fetchReviewsFromFirebase(0);
            return null;
        }
    }

    /**
     * Takes the fetchedReviews list itself, so the duplicate removal below changes that same list.
     */
    public class SaveReviewsTask extends AsyncTask<Void, Void, Void> {

        private ArrayList<Review> reviews;

        public SaveReviewsTask(ArrayList<Review> reviews) {
            this.reviews = reviews;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return saveReviews(params);
        }

        protected Void saveReviews(Void... params) {
            if (reviews != null && reviews.size() > 0) {
                System.out.println("userActivity : revEntityListFromFirebseDb" + reviews.get(0).getEntityId());

                // remove duplicate values from firebase given arraylist
                for (int i = 0; i < reviews.size() - 1; i++) {

                    for (int j = i + 1; j < reviews.size(); j++) {
                        if (reviews.get(i).getEntityId() == reviews.get(j).getEntityId()) {
                            // Removing at j shifts the next element into j, which is checked next.
                            reviews.remove(j);
                            j--;
                        }
                    }
                }
                // clear the locally stored feedbacks
                new GuideDataProvider(true).clearFeedbacks();

                // now add revised list to user view
                for (int i = 0; i < reviews.size(); i++) {
                    new GuideDataProvider(true).insertFeedback(reviews.get(i));

                }
                // Starts the next sync from an empty list.
                fetchedReviews = new ArrayList<>();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onSaveFinished(aVoid);
        }

        /**
         * Runs on the main thread after the save. Clearing the flag makes later resumes skip the
         * sync, and the list is then reloaded from the local database.
         */
        protected void onSaveFinished(Void aVoid) {
            super.onPostExecute(aVoid);
            AppState.audioEnabled = false;
            progressLayout.setVisibility(View.GONE);

            reviewsRecycler.setVisibility(View.VISIBLE);
            // reload the list from the local db
            new LoadReviewsTask().execute();
        }
    }

    private class LoadReviewsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadReviews(params);
        }

        /**
         * Runs off the main thread and only replaces the reviews field; the views are updated in
         * onPostExecute.
         */
        protected Void loadReviews(Void... params) {
            String feedbackUid = getFirebaseUid();
            GuideDataProvider guideDataProvider = new GuideDataProvider(true, true);
            reviews = guideDataProvider.getFeedbacksWithEntities(feedbackUid);
            if (reviews != null && reviews.size() > 0) {
                Collections.sort(reviews, new RatingComparator());
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            onReviewsLoaded(aVoid);
        }

        protected void onReviewsLoaded(Void aVoid) {
            super.onPostExecute(aVoid);

            if (reviews != null && reviews.size() > 0) {
                // A new listener and a new adapter are built on every load. The click reads the
                // reviews field when the tap happens.
                itemClickListener = new ClickableAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        openReviewDetail(reviews, position);
                    }
                };
                adapter = new EntityListAdapter(UserActivity.this, reviews, itemClickListener);
                reviewsRecycler.setAdapter(adapter);
                reviewsRecycler.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
            } else {
                reviewsRecycler.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                // With no reviews, the empty text stays hidden while the sync spinner is showing
                // and shows the no-reviews message otherwise. The sync's own empty path sets its
                // own message.
                if (progressLayout.getVisibility() == View.VISIBLE) {
                    emptyText.setVisibility(View.GONE);
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText(getResources().getString(R.string.no_reviews_given));
                }
            }
        }
    }
}
