/*
 * Robolectric tests that drive the review flow from sign-in to the user's own list. The edit key
 * on a detail screen starts a sign-in, and the sign-in brings reviews from the reviews service
 * into the local database. A new review is then written to SQLite, Firestore and the service, and
 * the user's reviews appear on the user screen. Each test starts from TestData.install with
 * WebServers.start and the app online, and the test signs out of FirebaseAuth afterwards. The
 * helpers signInFromDetail and review open the detail and feedback screens with the same extras,
 * so the tests differ only in user and text. AppRunner.waitFor and settle give background work
 * time to finish before the asserts.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltavik.cg.AppRunner;
import com.seltavik.cg.TestData;
import com.seltavik.cg.capetown.R;
import com.seltavik.cg.database.AppHelper;
import com.seltavik.cg.database.GuideDataProvider;
import com.seltavik.cg.model.Review;
import com.seltavik.cg.utils.HttpClient;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import standin.WebServers;

/** Sign-in from a detail screen that brings down the reviews of the service, a review stored locally, in the cloud and at the reviews service, and one's reviews. */
@RunWith(RobolectricTestRunner.class)
public class ReviewsTest {

    /**
     * Fresh data, running servers and an online state before each test; the second test stops the
     * servers itself after this.
     */
    @Before
    public void data() throws Exception {
        TestData.install();
        WebServers.start();
        AppRunner.online();
    }

    @After
    public void signOut() {
        // Without this, the Firebase user of one test would still be signed in when the next test
        // starts.
        FirebaseAuth.getInstance().signOut();
    }

    /** Nelson Mandela's detail screen, where the review key asks for a sign-in that this user gives. */
    private static ListViewDetailActivity signInFromDetail(String email, String name) {
        // The extras Celebrity_Cells, term_id 301 and list_view pick the same entity that the
        // feedback screens below use. setup() runs create, start and resume, so the views exist
        // before the click.
        ListViewDetailActivity detail = Robolectric.buildActivity(ListViewDetailActivity.class, new Intent()
                .putExtra("table_name", "Celebrity_Cells").putExtra("term_id", 301).putExtra("detail_view_type", "list_view")).setup().get();
        // The edit button is clicked while signed out; this starts the sign-in that
        // AppRunner.signIn then completes with the given email and name.
        detail.findViewById(R.id.editButton).performClick();
        AppRunner.signIn(detail, email, name);
        return detail;
    }

    @Test
    public void aUserSignsInFromADetailScreenAndReviewsTheEntity() throws Exception {
        // Before any sign-in, a review of entity 302 by another user is sent straight to the
        // reviews service, so the sign-in has a review to bring down.
        new HttpClient().getResponse("http://api.contribution-service.example/foodapi/rest/data/setccdata?appid=622&keyid=302"
                + "&name=Bob&emailid=bob&rating=5.0&comment=Wise", false);
        ListViewDetailActivity detail = signInFromDetail("ann@example.com", "Ann");
        // The uid is read after sign-in because the local review rows and the Firestore path are
        // keyed by it, while the service records the email.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals("ann@example.com", detail.prefs.getString("userEmailId", null));
        // Waits until the download started by the sign-in has stored the service's review of 302;
        // a direct assert could run before that background fetch ends.
        AppRunner.waitFor(() -> !new GuideDataProvider(true).getFeedbacksByEntity(302).isEmpty());
        assertEquals("Wise", new GuideDataProvider(true).getFeedbacksByEntity(302).get(0).getFeedback());

        UserFeedbackActivity feedback = Robolectric.buildActivity(UserFeedbackActivity.class, new Intent()
                .putExtra("term_id", 301).putExtra("term_name", "Nelson Mandela").putExtra("imageName", "nelson_mandela.png")
                .putExtra("table_name", "Celebrity_Cells").putExtra("detail_view_type", "list_view")).setup().get();
        ((RatingBar) feedback.findViewById(R.id.rateBar)).setRating(4);
        ((EditText) feedback.findViewById(R.id.experienceEdit)).setText("Inspiring");
        // Submitting with rating 4 and text set writes the review; the waits below cover the three
        // places it reaches, which fill at different times.
        feedback.findViewById(R.id.submit).performClick();
        AppRunner.waitFor(() -> !new GuideDataProvider(true).getFeedbacks(uid, 301).isEmpty());
        Review stored = new GuideDataProvider(true).getFeedbacks(uid, 301).get(0);
        assertEquals("Inspiring", stored.getFeedback());
        // The rating is kept as a string, so it is parsed before the comparison with zero
        // tolerance.
        assertEquals(4.0, Double.parseDouble(stored.getRating()), 0);
        // A review of a Celebrity_Cells entity is expected under the people branch of
        // user_contribution for this uid.
        assertTrue(FirebaseFirestore.getInstance().collection("user_contribution/people/user_collection/" + uid + "/review_collection")
                .get().getResult().size() == 1);
        // fetchReviews can return null, hence the check; a count of two means the earlier review
        // of 302 plus the new one.
        AppRunner.waitFor(() -> {
            ArrayList<Review> sent = AppHelper.fetchReviews();
            return sent != null && sent.size() == 2;
        });
        // Index 1 is the newer review; the service records the user by email, not by uid.
        Review sent = AppHelper.fetchReviews().get(1);
        assertEquals(301, sent.getEntityId());
        assertEquals("Inspiring", sent.getFeedback());
        assertEquals("ann@example.com", sent.getUserId());

        UserActivity mine = Robolectric.buildActivity(UserActivity.class).setup().get();
        RecyclerView list = mine.findViewById(R.id.userRecycler);
        // The wait checks both that the adapter has been set and that it holds exactly the one new
        // review.
        AppRunner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // A holder is created and bound by hand, which gives a row view without a layout pass.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals("Nelson Mandela", ((TextView) row.itemView.findViewById(R.id.entity_name)).getText().toString());
        // A click on the row should open the entity's detail screen, read from the application's
        // queue of started activities.
        row.itemView.performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ListViewDetailActivity.class.getName(), opened.getComponent().getClassName());
    }
    @Test
    public void aSignInWhileTheReviewsServiceIsDownKeepsTheStoredReviews() throws Exception {
        // A review of entity 302 is stored locally first, so the test can show that a failed fetch
        // leaves it in place.
        new GuideDataProvider(true).insertFeedback(new Review(302, "", "bob", "", "5.0", "Wise", "2026-12-01 10:00:00", 0, 0, 1));
        // With the servers stopped, the review download during sign-in cannot succeed.
        WebServers.stop();
        ListViewDetailActivity detail = signInFromDetail("ann@example.com", "Ann");
        // A progress dialog must have been shown and then closed, which marks the end of the
        // sign-in's fetch attempt.
        AppRunner.waitFor(() -> ShadowProgressDialog.getLatestDialog() != null && !ShadowProgressDialog.getLatestDialog().isShowing());
        assertEquals("Wise", new GuideDataProvider(true).getFeedbacksByEntity(302).get(0).getFeedback());
        // The stored flag stays false after the failed fetch, so the download is still counted as
        // not done.
        assertTrue(!detail.prefs.getBoolean("is_user_feedback_data_stored", false));

        // the same from a recipe's login
        detail.prefs.edit().putBoolean("is_facebook_login", true).commit();
        // The food table with food_view opens the recipe screen for entity 201.
        FoodDetailViewActivity recipe = Robolectric.buildActivity(FoodDetailViewActivity.class, new Intent()
                .putExtra("table_name", "food").putExtra("term_id", 201).putExtra("detail_view_type", "food_view")).setup().get();
        // With is_facebook_login set, the recipe screen receives an OK result for request code 711
        // with no data.
        recipe.onActivityResult(711, android.app.Activity.RESULT_OK, null);
        // settle gives the work started by that result 1500 ms, and then the same two checks
        // repeat.
        AppRunner.settle(1500);
        assertEquals("Wise", new GuideDataProvider(true).getFeedbacksByEntity(302).get(0).getFeedback());
        assertTrue(!detail.prefs.getBoolean("is_user_feedback_data_stored", false));
    }

    @Test
    public void afterASignInOnesReviewsInTheCloudAreListedOnceEach() throws Exception {
        // The test signs in once only to get the uid that the Firestore paths need, then signs
        // out, so the reviews exist before the later sign-in.
        String uid = FirebaseAuth.getInstance().signInLocalUser("dan@example.com", "Dan").getUid();
        FirebaseAuth.getInstance().signOut();
        // Each row is branch, entity id and rating: entity 301 appears under three branches and
        // entity 102 under places, four documents in all.
        String[][] reviews = {{"places", "301", "4.0"}, {"food", "301", "4.0"}, {"people", "301", "4.0"}, {"places", "102", "5.0"}};
        for (String[] each : reviews) {
            java.util.Map<String, Object> review = new java.util.HashMap<>();
            // The entity id is stored as a Long while the rating stays a string.
            review.put("entity_id", Long.valueOf(each[1]));
            review.put("entity_rating", each[2]);
            review.put("entity_feedback", "Inspiring");
            review.put("entity_rate_timeStamp", "2026-12-01 10:00:00");
            // The document id is the entity id, so each branch holds at most one document per
            // entity.
            FirebaseFirestore.getInstance().collection("user_contribution/" + each[0] + "/user_collection/" + uid + "/review_collection")
                    .document(each[1]).set(review);
        }
        // Signing in from the detail screen starts the copy of these cloud reviews into the local
        // table.
        signInFromDetail("dan@example.com", "Dan");

        UserActivity mine = Robolectric.buildActivity(UserActivity.class).setup().get();
        RecyclerView list = mine.findViewById(R.id.userRecycler);
        // Waits until entity 301 is local and the list has an adapter; settle 500 then lets any
        // further copies arrive, so the counts below would catch duplicates.
        AppRunner.waitFor(() -> !new GuideDataProvider(true).getFeedbacks(uid, 301).isEmpty() && list.getAdapter() != null);
        AppRunner.settle(500);
        // Entity 301 is stored in three branches yet gives one local row, and the list shows two
        // entries, for 301 and 102.
        assertEquals(1, new GuideDataProvider(true).getFeedbacks(uid, 301).size());
        assertEquals(2, list.getAdapter().getItemCount());
        // The first row is the places review; places entities use map_view, so its click opens the
        // map detail screen.
        RecyclerView.ViewHolder first = AppRunner.bind(list, 0);
        assertEquals("Robben Island", ((TextView) first.itemView.findViewById(R.id.entity_name)).getText().toString());
        first.itemView.performClick();
        // Unlike the first test, this reads the started activity from the activity's own shadow.
        assertEquals(MapViewDetailActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onesReviewsShowOnReturnToAListThatWasEmpty() throws Exception {
        // Signed in before the screen is built and with no stored reviews, so the list starts
        // hidden.
        String uid = FirebaseAuth.getInstance().signInLocalUser("eve@example.com", "Eve").getUid();
        ActivityController<UserActivity> screen = Robolectric.buildActivity(UserActivity.class).setup();
        UserActivity mine = screen.get();
        AppRunner.settle(500);
        assertEquals(View.GONE, mine.findViewById(R.id.userRecycler).getVisibility());

        // The review is inserted under the uid after the screen is up, so only a reload can show
        // it.
        new GuideDataProvider(true).insertFeedback(new Review(101, "", uid, "Eve", "5.0", "Views", "2026-12-01 10:00:00", 0, 1, 1));
        // Pausing and resuming the controller should make the screen reload: the recycler is
        // shown, the empty text hidden, and one item listed.
        screen.pause().resume();
        AppRunner.settle(500);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.userRecycler).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.emptxt).getVisibility());
        assertEquals(1, ((RecyclerView) mine.findViewById(R.id.userRecycler)).getAdapter().getItemCount());
    }

    @Test
    public void aReviewersPhotoKeepsItsProportionsInItsCircle() throws Exception {
        // A 100 by 60 bitmap is wider than tall, so a crop that forced a square would fail the
        // size asserts.
        android.graphics.Bitmap wide = android.graphics.Bitmap.createBitmap(100, 60, android.graphics.Bitmap.Config.ARGB_8888);
        // The list adapter is built with an empty list only to reach its toCircle helper.
        android.graphics.Bitmap inList = new com.seltavik.cg.adapters.ReviewListAdapter(RuntimeEnvironment.getApplication(),
                new ArrayList<>()).toCircle(wide);
        assertEquals(100, inList.getWidth());
        assertEquals(60, inList.getHeight());
        // The feedback screen is opened signed in to reach its circleCrop, whose result keeps the
        // height of 60.
        FirebaseAuth.getInstance().signInLocalUser("eve@example.com", "Eve");
        assertEquals(60, review(null).circleCrop(wide).getHeight());
    }

    /**
     * Opens the feedback screen for entity 301. With null text it only opens the screen; otherwise
     * it submits the text with three stars. It returns the activity for further clicks.
     */
    private static UserFeedbackActivity review(String text) throws Exception {
        UserFeedbackActivity feedback = Robolectric.buildActivity(UserFeedbackActivity.class, new Intent()
                .putExtra("term_id", 301).putExtra("term_name", "Nelson Mandela").putExtra("imageName", "nelson_mandela.png")
                .putExtra("table_name", "Celebrity_Cells").putExtra("detail_view_type", "list_view")).setup().get();
        // settle 300 gives the screen time to load existing reviews before any click.
        AppRunner.settle(300);
        if (text != null) {
            ((RatingBar) feedback.findViewById(R.id.rateBar)).setRating(3);
            ((EditText) feedback.findViewById(R.id.experienceEdit)).setText(text);
            feedback.findViewById(R.id.submit).performClick();
        }
        return feedback;
    }

    @Test
    public void othersReviewsAreListedAndOnesOwnIsEditedAndDeleted() throws Exception {
        // A first user reviews entity 301, so the second user has someone else's review to see.
        FirebaseAuth.getInstance().signInLocalUser("bob@example.com", "Bob");
        review("Great story");
        // Waits until that review is in the local table before the users switch.
        AppRunner.waitFor(() -> !new GuideDataProvider(true).getFeedbacksByEntity(301).isEmpty());
        FirebaseAuth.getInstance().signOut();

        String ann = FirebaseAuth.getInstance().signInLocalUser("ann@example.com", "Ann").getUid();
        UserFeedbackActivity feedback = review(null);
        RecyclerView others = feedback.findViewById(R.id.user_review_recycler_view);
        AppRunner.waitFor(() -> others.getAdapter() != null);
        // The list of other reviews holds one item, the first user's review.
        assertEquals(1, others.getAdapter().getItemCount());

        // The second user's own review; reopening the screen afterwards should show the reviewed
        // layout with edit and delete.
        review("Good");
        AppRunner.waitFor(() -> !new GuideDataProvider(true).getFeedbacks(ann, 301).isEmpty());
        feedback = review(null);
        assertEquals(android.view.View.VISIBLE, feedback.findViewById(R.id.reviewed_layout).getVisibility());
        // Edit returns the screen to input; after the new text is submitted, get(0) of the user's
        // rows for 301 must hold it.
        feedback.findViewById(R.id.edit_review).performClick();
        ((EditText) feedback.findViewById(R.id.experienceEdit)).setText("Very good");
        feedback.findViewById(R.id.submit).performClick();
        AppRunner.waitFor(() -> "Very good".equals(new GuideDataProvider(true).getFeedbacks(ann, 301).get(0).getFeedback()));
        assertEquals("Very good", new GuideDataProvider(true).getFeedbacks(ann, 301).get(0).getFeedback());

        // Delete on a fresh screen must remove the local row and the Firestore document; both are
        // checked right after the click, with no wait.
        review(null).findViewById(R.id.delete_review).performClick();
        assertTrue(new GuideDataProvider(true).getFeedbacks(ann, 301).isEmpty());
        assertEquals(0, FirebaseFirestore.getInstance().collection("user_contribution/people/user_collection/" + ann + "/review_collection")
                .get().getResult().size());
    }
    @Test
    public void aReviewWithoutStarsIsRefusedWithTheCodesMessage() throws Exception {
        String uid = FirebaseAuth.getInstance().signInLocalUser("ann@example.com", "Ann").getUid();
        // Only text is entered and no rating is set, so the submit must be refused.
        UserFeedbackActivity feedback = review(null);
        ((EditText) feedback.findViewById(R.id.experienceEdit)).setText("No stars");
        feedback.findViewById(R.id.submit).performClick();
        // The toast must carry the app's own empty_fields_to_review_msg string.
        assertEquals(feedback.getString(R.string.empty_fields_to_review_msg), ShadowToast.getTextOfLatestToast());
        // settle gives any late background save time to show up before the table is checked empty.
        AppRunner.settle(300);
        assertTrue(new GuideDataProvider(true).getFeedbacks(uid, 301).isEmpty());
    }
}
