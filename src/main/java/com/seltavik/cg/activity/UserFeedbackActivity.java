/*
 * Lets a signed-in Firebase user rate and comment on one guide entry, named by the launching
 * intent's extras, and lists other users' reviews of that entry. onCreate reads the extras, maps
 * the view type and table name onto the category key used in Firestore paths, and starts an
 * asynchronous Firestore read of the entry's user list. It then shows either the user's stored
 * review or the entry form, depending on the local database. Submitting runs SubmitReviewTask,
 * which writes the review to the local database, to two Firestore documents in one batch and to an
 * HTTP endpoint, then refreshes the view. Deleting removes the local row and both Firestore
 * documents, then closes the screen. The userReview, rating and comment fields are shared by the
 * listeners, the task and the refresh methods.
 */
package com.seltavik.cg.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.capetown.R;
import com.seltavik.cg.database.GuideDataProvider;
import com.seltavik.cg.database.AppHelper;
import com.seltavik.cg.model.Review;
import com.seltavik.cg.model.FavouriteEntry;
import com.seltavik.cg.utils.HttpClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFeedbackActivity extends Activity {

	private String tableName;
	/**
	 * Key of the reviewed entry from the intent, defaulting to 0. Together with the table name it
	 * forms the Firestore document key.
	 */
	private int termId;
	private String termName;
	private String imageName;
	/**
	 * Current value of the form's rating bar. A submit goes ahead only while this is above 0.
	 */
	private double rating = 0;
	/**
	 * Trimmed text of the experience field, set by the text watcher. It stays null until the user
	 * types, and SubmitReviewTask turns null into an empty string.
	 */
	private String comment;
	Bundle extras;
	com.seltavik.cg.activity.NavigationDrawerActivity reviewHelper;
	private LinearLayout loginLayout;
	private LinearLayout submitLayout;
	private LinearLayout reviewedLayout;
	private TextView entityText;
	private EditText experienceEdit;
	private TextView submitButton;
	private ImageButton editButton;
	private ImageButton deleteButton;
	private RatingBar rateBar;
	private ImageView entityImage;
	private SharedPreferences preferences;
	private SharedPreferences.Editor prefsEditor;
	private com.seltavik.cg.model.Category productInfo;
	private String userId;
	private String detailViewType;
	private String entityType;
	/**
	 * Local record of this user's review for the entry. The methods here assign it but never set
	 * it back to null, so refreshContributionView keeps the reviewed layout once a record has been
	 * seen.
	 */
	private Review userReview;
	private ImageView reviewedEntityImage;
	private TextView reviewedUserName, reviewedTime, reviewedDescription;
	private RatingBar reviewedRateBar;
	private TextView cancelEdit;
	private TextView noReviewText;
	private ProgressBar progressBar;
	private RecyclerView reviewsRecycler;
	private RecyclerView.Adapter reviewsAdapter;
	private RecyclerView.LayoutManager layoutManager;

	/**
	 * Other users' reviews collected from Firestore. showFetchedReviews replaces it with a fresh
	 * list after each display.
	 */
	private ArrayList<Review> fetchedReviews;

	/**
	 * Snapshot of the stored rating and comment, taken by editReview. The submit listener compares
	 * against these to skip an edit that changed nothing.
	 */
	private double originalRating = 0;
	private String originalComment;

	FirebaseFirestore firestore;

	/**
	 * Captured when the activity object is built. getFirebaseUid and submitReview re-read the user
	 * from auth only while currentUser is null.
	 */
	FirebaseAuth auth = FirebaseAuth.getInstance();
	FirebaseUser currentUser = auth.getCurrentUser();
	/**
	 * Set by SubmitReviewTask before submitReview runs, so both Firestore maps carry the same time
	 * as the local record.
	 */
	String submittedTime = null;

	/**
	 * Static list of this entry's reviews, loaded from the local provider in onCreate.
	 */
	public static ArrayList<Review> entityReviews;

	public UserFeedbackActivity() {
		super();
		fetchedReviews = new ArrayList<>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before content is added, so this runs ahead of
		// setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(null);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_userfeedback);

		reviewHelper = new com.seltavik.cg.activity.NavigationDrawerActivity();
		loginLayout = (LinearLayout) findViewById(R.id.activity_fblogin);
		submitLayout = (LinearLayout) findViewById(R.id.submit_layout);
		reviewedLayout = (LinearLayout) findViewById(R.id.reviewed_layout);
		entityText = (TextView) findViewById(R.id.entityText);
		reviewedEntityImage = (ImageView) findViewById(R.id.reviewed_entity_image);
		reviewedUserName = (TextView) findViewById(R.id.reviewed_user_name);
		reviewedTime = (TextView) findViewById(R.id.reviewd_time);
		reviewedDescription = (TextView) findViewById(R.id.reviewed_description);
		reviewedRateBar = (RatingBar) findViewById(R.id.reviewed_rateBar);
		editButton = (ImageButton) findViewById(R.id.edit_review);
		deleteButton = (ImageButton) findViewById(R.id.delete_review);
		cancelEdit = (TextView) findViewById(R.id.cancel_edit);
		noReviewText = (TextView) findViewById(R.id.no_review_text);
		noReviewText.setVisibility(View.GONE);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.VISIBLE);
		submitButton = (TextView) findViewById(R.id.submit);
		experienceEdit = (EditText) findViewById(R.id.experienceEdit);
		rateBar = (RatingBar) findViewById(R.id.rateBar);
		entityImage = (ImageView) findViewById(R.id.entity_image);
		// Holds the contribution flag written on submit and the email address read for the HTTP
		// request.
		preferences = getSharedPreferences("myPref", MODE_PRIVATE);

		reviewsRecycler = (RecyclerView) findViewById(R.id.user_review_recycler_view);
		reviewsRecycler.setHasFixedSize(true);
		layoutManager = new GridLayoutManager(this, 1);
		reviewsRecycler.setLayoutManager(layoutManager);

		// The intent must carry these extras. Only term_id has a default.
		extras = getIntent().getExtras();
		termId = extras.getInt("term_id", 0);
		termName = extras.getString("term_name");
		imageName = extras.getString("imageName");
		tableName = extras.getString("table_name");
		detailViewType = extras.getString("detail_view_type");

		entityReviews = new GuideDataProvider(true).getFeedbacksByEntity(termId);

		// Derives the category segment of every Firestore path. For example, list_view with table
		// name "Flora" matches case-insensitively and gives "flora". Any other combination leaves
		// entityType unassigned.
		switch (detailViewType) {
			case "map_view":
				entityType = "places";
				break;
			case "list_view":
				if (tableName.equalsIgnoreCase("movie")) {
					entityType = "movie";
				} else if (tableName.equalsIgnoreCase("flora")) {
					entityType = "flora";
				} else if (tableName.equalsIgnoreCase("animal")) {
					entityType = "animal";
				} else if (tableName.equalsIgnoreCase("Celebrity_Cells")) {
					entityType = "people";
				}
				break;
			case "food_view":
				entityType = "food";
				break;
			case "language_view":
				entityType = "language";
				break;
			case "route_view":
				entityType = "route";
				break;
		}
		// Null when no user is signed in.
		userId = getFirebaseUid();
		// Order matters: prefetchReviews shows the spinner and starts the asynchronous read, and
		// refreshContributionView then fills the user's own section synchronously from the local
		// database.
		prefetchReviews();
		refreshContributionView();

		entityImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Spins the image one full turn backwards, from 360 to 0 degrees, over 600 ms.
				ObjectAnimator anim = ObjectAnimator.ofFloat(entityImage, View.ROTATION, new float[] {
						360f, 0f });
				anim.setDuration(600);
				anim.start();

			}
		});
		rateBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

				// Mirrors the bar into the field. The submit button is clickable and green only
				// while the rating is above zero.
				UserFeedbackActivity.this.rating = ratingBar.getRating();

				if (UserFeedbackActivity.this.rating > 0) {
					submitButton.setClickable(true);
					submitButton.setTextColor(getResources().getColor(R.color.submit_green));
				} else {
					submitButton.setClickable(false);
					submitButton.setTextColor(getResources().getColor(R.color.shade_color2));
				}

			}
		});

		experienceEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Whitespace is trimmed, so "  nice " is stored as "nice", and text of only spaces
				// counts as empty.
				comment = experienceEdit.getText().toString().trim();
				if (rating > 0 && comment.length() > 0) {
					submitButton.setTextColor(getResources().getColor(R.color.submit_green));
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (rating > 0) {
					// Submits unless both the rating and the comment match the snapshot. For a new
					// review originalRating is 0 and rating is above 0, so it always submits.
					// Editing a stored 4.0 with comment "good" and changing nothing takes the
					// toast branch. When originalComment is null, only a rating change counts.
					if (!(originalRating == rating && (originalComment == null || originalComment.equals(comment)))) {

						new SubmitReviewTask().execute();
						// The flag is written right after the task starts, not after it finishes.
						prefsEditor = preferences.edit();
						prefsEditor.putBoolean("is_contribution_happened", true).apply();

					} else {
						AppHelper.showToastIfNotEmpty(UserFeedbackActivity.this, getResources()
								.getString(R.string.empty_fields_to_review_msg), Toast.LENGTH_SHORT);
						refreshContributionView();
					}
				} else {
					AppHelper.showToastIfNotEmpty(UserFeedbackActivity.this, getResources().getString(
							R.string.empty_fields_to_review_msg), Toast.LENGTH_SHORT);

				}
			}
		});
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				editReview();
			}
		});
		cancelEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshContributionView();
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Reads the local record to get the table name and ids that form the Firestore
				// key. It then removes the local row, the two Firestore documents, and closes the
				// screen.
				ArrayList<Review> allReviews = new GuideDataProvider(true).getFeedbacks(userId, termId);

				if (allReviews.size() > 0) {
					userReview = allReviews.get(0);
				}
				userReview.setTermId(termId);
				userReview.setUserId(userId);
				userReview.setTableName(tableName);

				new GuideDataProvider(true).deleteFeedback(termId, userId);
				deleteReview(userReview);
				finish();
			}
		});
		// Initializes the field from the bar's starting value.
		rating = rateBar.getRating();

	}

	/**
	 * Chooses the reviewed layout when a local record exists for this user and entry, otherwise
	 * the empty entry form. The stored rating is a string parsed back to a float, for example
	 * "4.0" becomes 4.0f.
	 */
	public void refreshContributionView() {
		System.out.println("UserFeedbackActivity : userContribution");
		ArrayList<Review> allReviews = new GuideDataProvider(true).getFeedbacks(userId, termId);

		if (allReviews.size() > 0) {
			userReview = allReviews.get(0);
		}

		if (userReview != null) {
			loadUserImage(reviewedEntityImage);
			submitLayout.setVisibility(View.GONE);
			reviewedLayout.setVisibility(View.VISIBLE);
			reviewedUserName.setText(currentUser.getDisplayName());
			reviewedTime.setText(userReview.getTimestamp());
			reviewedRateBar.setRating(Float.parseFloat(userReview.getRating()));
			reviewedDescription.setText(userReview.getFeedback());

		} else {
			loadUserImage(entityImage);
			submitLayout.setVisibility(View.VISIBLE);
			reviewedLayout.setVisibility(View.GONE);
			entityText.setText(termName);
			// Lets a long entry name scroll inside its TextView.
			entityText.setMovementMethod(new ScrollingMovementMethod());
			cancelEdit.setVisibility(View.GONE);

		}

	}

	/**
	 * Reopens the form pre-filled with the stored review and records the original values used by
	 * the submit listener's no-change check. Cancel stays visible so refreshContributionView can
	 * restore the reviewed layout.
	 */
	public void editReview() {

		ArrayList<Review> allReviews = new GuideDataProvider(true).getFeedbacks(userId, termId);

		if (allReviews.size() > 0) {
			userReview = allReviews.get(0);
		}

		submitLayout.setVisibility(View.VISIBLE);
		reviewedLayout.setVisibility(View.GONE);
		entityText.setText(termName);
		entityText.setMovementMethod(new ScrollingMovementMethod());
		cancelEdit.setVisibility(View.VISIBLE);

		rateBar.setRating(Float.parseFloat(userReview.getRating()));
		experienceEdit.setText(userReview.getFeedback());

		// Parses the stored string rating, so "3.5" becomes 3.5.
		originalRating = Double.valueOf(userReview.getRating());
		originalComment = userReview.getFeedback();
		loadUserImage(entityImage);

	}

	/**
	 * Writes the review to two Firestore documents in one atomic batch. One sits under the user's
	 * review_collection and one under the entry's user_list, which is what fetchEntityReviews
	 * later reads. Both are keyed by a signature such as "flora_12" for table "Flora" and term 12.
	 * The commit outcome is only logged.
	 */
	private void submitReview(Review userReview) {

		String userId = getFirebaseUid();
		String userName;

		if (currentUser == null) {
			currentUser = auth.getCurrentUser();
		}
		userName = currentUser.getDisplayName();

		if (userId != null) {
			if (firestore == null) {
				firestore = FirebaseFirestore.getInstance();
			}

			// String.valueOf turns a missing photo URL into the text "null".
			String imageUrl = String.valueOf(currentUser.getPhotoUrl());
			String appId = getResources().getString(R.string.app_id) + "622" + "_" + userId;
			String signature = userReview.getTableName().toLowerCase() + "_" + userReview.getTermId();
			// User-side document: term id, lowercased name and table, image name, rating,
			// feedback, submit time and photo URL.
			Map<String, Object> reviewAndRating = new FavouriteEntry(userReview.getTermId(),
					userReview.getTermName().toLowerCase(), userReview.getTableName().toLowerCase(),
					userReview.getImageName(), rating, userReview.getFeedback(), submittedTime, "622",
					"Cape Town", imageUrl).toMap();
			WriteBatch batch = firestore.batch();
			batch.set(firestore
					.collection("user_contribution")
					.document(entityType)
					.collection("user_collection")
					.document(userId)
					.collection("review_collection")
					.document(signature), reviewAndRating);

			// Entry-side document keyed by user id, carrying the rating, feedback and time with
			// the user's id, name and photo URL, for display to other users.
			Map<String, Object> userDetail = new FavouriteEntry(rating, userReview.getFeedback(), submittedTime, "622",
					"Cape Town", userId, userName, imageUrl).toMap();

			batch.set(firestore
					.collection("user_contribution")
					.document(entityType)
					.collection("entity_collection")
					.document(signature)
					.collection("user_list")
					.document(userId), userDetail);

			try {

				// Commit the batch
				batch.commit().addOnCompleteListener(this, new OnCompleteListener<Void>() {
					@Override
					public void onComplete(Task<Void> task) {
						if (task.isSuccessful()) {
							Log.d("Firestore", "Added in review : allReviewCollection");
						} else {
							Log.w("Firestore", "Error adding in review : allreviewCollection");
						}
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Removes the same two documents that submitReview writes. It uses two separate deletes, so
	 * one can succeed while the other fails, and each result is only logged.
	 */
	private void deleteReview(Review userReview) {

		String userId = getFirebaseUid();

		if (userId != null) {

			String appId = getResources().getString(R.string.app_id) + "622" + "_" + userId;
			if (firestore == null) {
				firestore = FirebaseFirestore.getInstance();
			}
			String signature = userReview.getTableName().toLowerCase() + "_" + userReview.getTermId();
			userReview.getEntityId();
			firestore.collection("user_contribution")
					.document(entityType)
					.collection("user_collection")
					.document(userId).collection("review_collection")
					.document(signature).delete()
					.addOnSuccessListener(this, new OnSuccessListener<Void>() {
						@Override
						public void onSuccess(Void aVoid) {
							Log.d("Firestore", "Review Deleted");
						}
					}).addOnFailureListener(this, new OnFailureListener() {
				@Override
				public void onFailure(@NonNull Exception e) {
					Log.w("Firestore", "Error deleting review ", e);
				}
			});

			firestore.collection("user_contribution")
					.document(entityType)
					.collection("entity_collection")
					.document(signature)
					.collection("user_list").document(userId)
					.delete().addOnSuccessListener(this, new OnSuccessListener<Void>() {
				@Override
				public void onSuccess(Void aVoid) {
					Log.d("Firestore", "Entity Review Deleted");
				}
			}).addOnFailureListener(this, new OnFailureListener() {
				@Override
				public void onFailure(@NonNull Exception e) {
					Log.w("Firestore", "Error deleting entity review ", e);
				}
			});

		}

	}

	/**
	 * Returns the signed-in user's id, or null. When currentUser is null it re-reads it from auth
	 * and caches it.
	 */
	private String getFirebaseUid() {
		if (currentUser == null) {
			currentUser = auth.getCurrentUser();
			if (currentUser != null) {
				return currentUser.getUid();
			} else {
				return null;
			}
		} else {
			return currentUser.getUid();
		}

	}

	/**
	 * Returns a same-size ARGB copy with everything outside the inscribed circle left transparent.
	 * For a 100x80 bitmap the circle is centred at (49.5, 39.5) with radius 40. Source and
	 * destination rectangles are equal, so the image is drawn 1:1.
	 */
	public Bitmap circleCrop(Bitmap bitmap) {

		int circleWidth = bitmap.getWidth();

		int circleHeight = bitmap.getHeight();

		Bitmap output = Bitmap.createBitmap(circleWidth, circleHeight, Bitmap.Config.ARGB_8888);

		// ...And an empty canvas, ready to be filled with a circular image
		Canvas canvas = new Canvas(output);

		// Clip the canvas to a circle in the place the image is going to occupy
		Path circle = new Path();

		circle.addCircle((float) ((circleWidth - 1) / 2.0), (float) ((circleHeight - 1) / 2.0),
				Math.min(circleWidth, circleHeight) / 2f, Path.Direction.CCW);

		canvas.clipPath(circle);

		canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, circleWidth, circleHeight), null);
		return output;
	}

	@Override
	protected void onResume() {

		super.onResume();

	}

	@Override
	public void finish() {
		super.finish();

	}

	@Override
	public void onStart() {
		// Analytics setup runs before super.onStart, and any exception is printed and ignored so
		// the screen still starts.
		try {
			AppHelper.getInstance(this).onInit(this);
			AppHelper.getInstance(this).onLog("User feedback View");
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStart();

	}

	@Override
	public void onStop() {
		// Mirrors onStart: the view is logged out and released before super.onStop, with
		// exceptions ignored.
		try {
			AppHelper.getInstance(this).onClear("User feedback View");
			AppHelper.getInstance(this).onRelease(this);
		} catch (Exception e) {
			e.printStackTrace();

		}
		super.onStop();
	}

	/**
	 * Puts the list area into its loading state, with list and empty text hidden and the spinner
	 * visible, before the asynchronous read.
	 */
	private void prefetchReviews() {
		System.out.println("fetching users reviews : preFetch");
		reviewsRecycler.setVisibility(View.GONE);
		noReviewText.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		fetchEntityReviews();
	}

	/**
	 * Reads every document in the entry's user_list and skips the one whose user_id matches the
	 * signed-in user's id, ignoring case. Each remaining document becomes a Review. Every document
	 * is wrapped in its own try, so one malformed entry does not stop the rest.
	 */
	private void fetchEntityReviews() {
		System.out.println("fetching users reviews : fetching");

		String currentUserId = getFirebaseUid();
		// Must match the signature built in submitReview, for example "movie_7".
		String signature = tableName.toLowerCase() + "_" + termId;
		FirebaseFirestore firestore = FirebaseFirestore.getInstance();
		firestore.collection("user_contribution")
				.document(entityType)
				.collection("entity_collection")
				.document(signature).collection("user_list").get().
				addOnCompleteListener(this, new OnCompleteListener<QuerySnapshot>() {
					@Override
					public void onComplete(@NonNull Task<QuerySnapshot> task) {
						System.out.println("fetching users reviews : fetching : complete listerener");
						if (task.isSuccessful()) {
							Log.d("Firestore", "task is successful: addOnCompleteListener", task.getException());

							for (QueryDocumentSnapshot document : task.getResult()) {
								Log.d("Firestore", document.getId());
								try {
									Log.d("Firestore", document.getId());

									String userId = (String) document.getData().get("user_id");
									if (!currentUserId.equalsIgnoreCase(userId)) {
										String username = (String) document.getData().get("user_name");
										Uri imageUrl = Uri.parse(String.valueOf(document.getData().get("user_image_url")));
										// String.valueOf turns a numeric rating such as 4.0 into
										// "4.0", and a missing field into "null".
										String rating = String.valueOf(document.getData().get("entity_rating"));
										String feedback = (String) document.getData().get("entity_feedback");
										String rateTimestamp = (String) document.getData().get("entity_rate_timeStamp");

										Review eachReview = new Review(username, imageUrl, rating, feedback,
												rateTimestamp);
										fetchedReviews.add(eachReview);

									}
									System.out.println("fetching users reviews : fetching : sync() method : size" + fetchedReviews.size());
									System.out.println("UserFeedbackActivity : FetchAllUsersReviewForEntity : sync() method : size" + fetchedReviews.size());

									System.out.println("Enitities size : " + fetchedReviews.size());

								} catch (Exception e) {
									System.out.println("fetching users reviews : fetching : exception caught");
									e.printStackTrace();
								}
							}
							showFetchedReviews();
						} else {
							System.out.println("fetching users reviews : fetching : complete listerener : task unsuccessful");
							// On a failed read, both this branch and the failure listener call
							// showFetchedReviews. The list is empty each time, so both show the
							// no-review text.
							showFetchedReviews();
							Log.d("Firestore", "Error getting documents: addOnCompleteListener", task.getException());
							System.out.println("getEdubankListFromFirebaseDb : addOnCompleteListener : task is unsuccessful");
						}
					}
				})
				.addOnFailureListener(this, new OnFailureListener() {
					@Override
					public void onFailure(@NonNull Exception e) {

						System.out.println("fetching users reviews : fetching : fail listerener");
						showFetchedReviews();

						System.out.println("UserFeedbackActivity : FetchAllUsersReviewForEntity : synch() method : failListener");
						Log.d("Firestore", "Error getting documents: addOnFailureListener");
						System.out.println("getEdubankListFromFirebaseDb : addOnFailureListener ");
					}
				});
	}

	/**
	 * Hides the spinner and shows either the list or the empty text. It then swaps in a new list
	 * so a later fetch starts empty, while the adapter keeps its own reference to the old list.
	 */
	private void showFetchedReviews() {
		System.out.println("fetching users reviews : postFetching");
		progressBar.setVisibility(View.GONE);
		if (fetchedReviews.size() != 0) {
			System.out.println("fetching users reviews : postFetching : recycler view");
			noReviewText.setVisibility(View.GONE);
			reviewsRecycler.setVisibility(View.VISIBLE);
			reviewsAdapter = new com.seltavik.cg.adapters.ReviewListAdapter(UserFeedbackActivity.this, fetchedReviews);
			reviewsRecycler.setAdapter(reviewsAdapter);
			System.out.println("UserFeedbackActivity : FetchAllUsersReviewForEntity : onPostExecute : adapter set");

		} else {
			System.out.println("fetching users reviews : postFetching : no review found");
			System.out.println("UserFeedbackActivity : FetchAllUsersReviewForEntity : onPostExecute : size is 0");
			noReviewText.setVisibility(View.VISIBLE);
			reviewsRecycler.setVisibility(View.GONE);
		}
		fetchedReviews = new ArrayList<>();
	}

	/**
	 * Runs the local save, the Firestore write and the HTTP report off the main thread, then
	 * refreshes the UI in onPostExecute.
	 */
	private class SubmitReviewTask extends AsyncTask<Void, Void, Void> {

		HttpClient httpClient = new HttpClient();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... voids) {

			// Timestamp in the device's default time zone, in the form year-month-day
			// hour:minute:second.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String date = dateFormat.format(new Date());
			submittedTime = date;
			if (comment == null) {
				comment = "";
			}

			// Updates the existing local record when one was loaded, otherwise inserts a new one.
			// Both branches set the same fields.
			if (userReview != null) {
				userReview.setTermId(termId);
				userReview.setTermName(termName);
				userReview.setImageName(imageName);
				userReview.setUserId(userId);
				userReview.setUserName(currentUser.getDisplayName());
				userReview.setRating("" + rating);
				userReview.setTableName(tableName);
				userReview.setFeedback(comment);
				userReview.setStatus(1);
				userReview.setTimestamp(date);

				// The Firestore write happens only while a user is signed in, but the local save
				// runs either way.
				if (FirebaseAuth.getInstance().getCurrentUser() != null) {
					submitReview(userReview);
				}

				new GuideDataProvider(true).updateFeedback(userReview);
			} else {
				userReview = new Review();
				userReview.setTermId(termId);
				userReview.setTermName(termName);
				userReview.setImageName(imageName);
				userReview.setUserId(userId);
				userReview.setUserName(currentUser.getDisplayName());
				userReview.setRating("" + rating);
				userReview.setTableName(tableName);
				userReview.setFeedback(comment);
				userReview.setStatus(1);
				userReview.setTimestamp(date);
				if (FirebaseAuth.getInstance().getCurrentUser() != null) {
					submitReview(userReview);
				}

				new GuideDataProvider(true).insertFeedback(userReview);
			}

			// Category info supplies the product and dataset codes sent with the request.
			productInfo = GuideDataProvider.getInstance().getCategoryInfo(
					tableName);
			// Sends the review as GET query parameters. Name, email and comment are URL-encoded,
			// so "Ann Lee" becomes "Ann+Lee". The ids and the rating are appended as plain
			// numbers.
			String sendData = httpClient
					.getResponse("https://api.contribution-service.example/foodapi/rest/data/setccdata?"
									+ "appid="
									+ 622
									+ "&"
									+ "keyid="
									+ termId
									+ "&"
									+ "name="
									+ encodeQueryValue(currentUser.getDisplayName())
									+ "&"
									+ "emailid="
									+ encodeQueryValue(preferences.getString("userEmailId", ""))
									+ "&"
									+ "rating="
									+ rating
									+ "&"
									+ "comment="
									+ encodeQueryValue(comment)
									+ "&"
									+ "productcode="
									+ productInfo.getProductCode()
									+ "&"
									+ "datasetcode="
									+ productInfo.getDatasetCode(),
							false);
			// An empty response skips parsing, and a parse failure leaves json null so the status
			// is not printed.
			if (!sendData.equalsIgnoreCase("")) {
				JSONObject json = null;
				try {
					json = new JSONObject(sendData);
				} catch (JSONException e2) {
					e2.printStackTrace();
				}

				try {
					if (json != null) {
						System.out.println("Send data status: "
								+ json.getString("result"));
					}
				} catch (JSONException e1) {

					e1.printStackTrace();
				}
			}

			return null;

		}

		@Override
		protected void onPostExecute(Void aVoid) {
			// Runs on the main thread, which lets afterSubmit show a toast and rebuild the views.
			afterSubmit(aVoid);
		}

		protected void afterSubmit(Void aVoid) {
			super.onPostExecute(aVoid);
			AppHelper.getInstance(UserFeedbackActivity.this).logContentSelection("Contribution Done",
					"User feedback");
			AppHelper.showToastIfNotEmpty(UserFeedbackActivity.this, getResources().getString(
					R.string.contribution_submitted), Toast.LENGTH_SHORT);
			refreshContributionView();

		}
	}

	/**
	 * Encodes a value as UTF-8 form data. Null becomes the encoded text "null", and the raw value
	 * is returned if the encoding is unsupported.
	 */
	private static String encodeQueryValue(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	/**
	 * Loads the user's profile photo asynchronously and shows it circle-cropped. While loading, or
	 * after a failure, the default avatar is shown and the view is disabled.
	 */
	public void loadUserImage(final ImageView imageView) {
		Picasso.get().load(currentUser.getPhotoUrl()).into(new Target() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
				imageView.setImageBitmap(circleCrop(bitmap));
			}

			@Override
			public void onBitmapFailed(Exception e, Drawable errorDrawable) {
				imageView.setImageResource(R.drawable.user_default);
				imageView.setEnabled(false);
			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
				imageView.setImageResource(R.drawable.user_default);
				imageView.setEnabled(false);
			}
		});
	}

}
