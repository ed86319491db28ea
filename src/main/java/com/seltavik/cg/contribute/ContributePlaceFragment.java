/*
 * Builds a contribution form for one data table and sends the filled fields, an optional photo and
 * a map location through ContributionUploadTask. onActivityCreated creates one row per field and
 * wires every listener. Camera, gallery, map and sign-in results come back through
 * onActivityResult, keyed by request code, and imagePath is the state that the camera, gallery and
 * submit steps all read and overwrite. A sign-in writes the user's profile to Firestore and then
 * starts two chains: favourites are uploaded, then downloaded and merged into the local database,
 * while reviews are downloaded category by category, stored locally, and end by submitting the
 * form.
 */
package com.seltavik.cg.contribute;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.seltavik.cg.activity.ContributePlaceMapLocationActivity;
import com.seltavik.cg.activity.ContributionActivity;
import com.seltavik.cg.activity.EmailSelectionActivity;
import com.seltavik.cg.activity.ExtendedAutoCompleteTextView;
import com.seltavik.cg.activity.NavigationDrawerActivity;
import com.seltavik.cg.capetown.R;
import com.seltavik.cg.database.AppHelper;
import com.seltavik.cg.database.AppState;
import com.seltavik.cg.database.GuideDataProvider;
import com.seltavik.cg.storage.ExternalStorageResolver;
import com.seltavik.cg.storage.LegacyStorageHelper;
import com.seltavik.cg.storage.StorageHelper;
import com.seltavik.cg.model.AppEntry;
import com.seltavik.cg.model.Category2;
import com.seltavik.cg.model.FavouriteEntry;
import com.seltavik.cg.model.LanguageWord;
import com.seltavik.cg.model.Review;
import com.seltavik.cg.utils.BitmapDecoder;
import com.seltavik.cg.utils.ContributionUploadTask;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ContributePlaceFragment extends Fragment {

	/**
	 * Row labels in display order. Entry i always matches view i in fieldViews, and
	 * submitContribution relies on that pairing to turn each row into a key=value parameter.
	 */
	private ArrayList<String> fieldNames;
	/**
	 * Input views filled in the same loop as fieldNames. Each one is either an
	 * ExtendedAutoCompleteTextView or a plain EditText, and both are read back as TextView on
	 * submit.
	 */
	private ArrayList<View> fieldViews;

	private Button submitButton;
	private EditText nameField;
	private TextView latLongView;
	private View locationLayout;

	private SharedPreferences prefs;
	/**
	 * Editor on the same "myPref" preferences. The guest path, the sign-in result and the upload
	 * path all write through it, and each write is followed by apply().
	 */
	SharedPreferences.Editor prefsEditor;

	/**
	 * Key=value strings rebuilt on every submit. uploadContribution reads them, and so does the
	 * deferred upload in its offline dialog.
	 */
	private ArrayList<String> params;
	/**
	 * Absolute path of the chosen or captured photo, where empty means no photo. launchCamera sets
	 * it before the photo exists, and the camera result then writes the image into that file.
	 */
	private String imagePath = "";
	/** The image before the camera opened, kept again when the camera is cancelled. */
	private String imagePathBeforeCamera;
	/**
	 * Container that receives one generated row per entry of fieldNames.
	 */
	private LinearLayout otherTextLayout;
	/**
	 * Reassigned for every generated row, so once the form is built it refers to the last row
	 * created.
	 */
	private LinearLayout rowLayout;

	/**
	 * Key read from the fragment arguments. Every GuideDataProvider lookup in this class that
	 * builds the form uses it.
	 */
	private String tableName;
	/**
	 * Passed unchanged to ContributionUploadTask, together with tableLabel and tableType.
	 */
	private String tableKey;
	private String tableLabel;
	private ImageView contributeImage;

	/**
	 * Width in pixels of the image written from a decoded camera file. Its height is scaled to
	 * keep the aspect ratio.
	 */
	final private int thumbnailSize = 320;
	/**
	 * Together with sourceTwo and sourceThree, selects which pair of camera and gallery request
	 * codes showImageSourceDialog uses. Only sourceOne is ever assigned, by the image click.
	 */
	private final int sourceOne = 1;
	private final int sourceTwo = 2;
	private final int sourceThree = 3;
	private final int noValue = -1;
	private int imageSource;
	/**
	 * Chosen by SDK level in onActivityCreated. getPictureDirectory uses it to locate the album
	 * folder for camera photos.
	 */
	public StorageHelper fileHelper = null;
	/**
	 * Bitmap from the camera result's "data" extra. While it is non-null, saveBitmapToFile writes
	 * it instead of decoding the file on disk.
	 */
	private Bitmap pendingBitmap = null;

	/**
	 * Shared between LoadImageTask and the sign-in flow. After a sign-in, the dialog is dismissed
	 * only when the review chain finishes.
	 */
	private ProgressDialog progressDialog;

	private String tableType;
	/**
	 * Set only when a country is picked from the dropdown. Typing a country by hand leaves it
	 * unchanged.
	 */
	private String countryName = "";
	/**
	 * True once the city adapter has been filled for the current countryName. Picking a new
	 * country clears it, so the next touch on the city field reloads the list.
	 */
	private boolean cityLoaded = false;

	FirebaseAuth auth = FirebaseAuth.getInstance();
	/**
	 * Captured when the fragment is created. getUserId and the sign-in result refresh it only
	 * while it is null.
	 */
	FirebaseUser currentUser = auth.getCurrentUser();
	private String userContributionCollection;
	private String userDetailCollection;

	/**
	 * Category document names that fetchReviews and fetchFavourites walk by index, from 0 to
	 * size() - 1, one query at a time.
	 */
	ArrayList<String> categories = new ArrayList<>();
	/**
	 * Filled by fetchFavourites across every category before FavouriteSyncTask receives the whole
	 * list.
	 */
	final ArrayList<Category2> favourites = new ArrayList<>();
	/**
	 * Filled by fetchReviews across every category and then handed to ReviewSyncTask.
	 */
	final ArrayList<Review> reviews = new ArrayList<>();


	/**
	 * Only inflates the layout. All lookups and listeners are set up in onActivityCreated, because
	 * they need getView() to be non-null.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_contribute_place,
				container, false);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// ExternalStorageResolver is used from Froyo up and LegacyStorageHelper below it. The
		// choice matters only for where camera photos are stored.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			fileHelper = new ExternalStorageResolver();
		} else {
			fileHelper = new LegacyStorageHelper();
		}

		// The order of this list is the order in which the review and favourite chains query
		// Firestore. With these eight entries, index 7 is the one that ends each chain.
		categories.add("places");
		categories.add("food");
		categories.add("movie");
		categories.add("animal");
		categories.add("flora");
		categories.add("language");
		categories.add("people");
		categories.add("route");


		userContributionCollection = "user_contribution";
		userDetailCollection = "user_detail";

		prefs = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();

		contributeImage = (ImageView) getView().findViewById(
				R.id.contribute_image);

		otherTextLayout = (LinearLayout) getView().findViewById(
				R.id.othertextlayout);
		nameField = (EditText) getView().findViewById(R.id.recipe_name);
		latLongView = (TextView) getView()
				.findViewById(R.id.textViewmapLatLong);

		locationLayout = getView().findViewById(R.id.selectLocationLayout);
		locationLayout.setVisibility(View.VISIBLE);

		submitButton = (Button) getView().findViewById(R.id.contribute);

		// Opens the map only when the network check passes. The activity starts the map, so its
		// result reaches the host activity first, and the 505 branch of onActivityResult handles
		// it only when it is passed on.
		locationLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AppHelper.checkNetworkOrToast(getActivity(), true, null)) {
				Intent mapIntent = new Intent(getActivity(),
						ContributePlaceMapLocationActivity.class);

					ContributePlaceFragment.this.getActivity().startActivityForResult(mapIntent,
						505);
				}
			}
		});

		// The arguments must carry "tableName". Without it, every later lookup in this method gets
		// a null key.
		tableName = getArguments().getString("tableName");

		tableKey = GuideDataProvider.getInstance().getProductLine(tableName);
		tableLabel = GuideDataProvider.getInstance().getDatasetCode(tableName);
		tableType = GuideDataProvider.getInstance().getNameToShowLike(tableName);

		ArrayList<String> allColumns = GuideDataProvider.getInstance()
				.getColumnNames(tableName);
		ArrayList<String> columnNames = GuideDataProvider.getInstance()
				.getContributionNames(tableName);

		// Field order: contribution columns first, then any remaining columns not already listed,
		// then a trailing " Note". For example, contribution [country, city] and all columns [id,
		// country, phone] give [country, city, id, phone, " Note"].
		fieldNames = new ArrayList<String>();

		for (int i = 0; i < columnNames.size(); i++) {
			fieldNames.add(columnNames.get(i));
		}

		for (int i = 0; i < allColumns.size(); i++) {
			if (!fieldNames.contains(allColumns.get(i))) {
				fieldNames.add(allColumns.get(i));
			}
		}

		fieldNames.add(" Note");

		fieldViews = new ArrayList<View>();

		LinearLayout.LayoutParams tvLayoutParam = null;
		float density = getResources().getDimension(R.dimen.zodiacIconSize);

		// Each row holds an empty number cell (weight 1), the label (8), a colon (2) and an input
		// (8), inside a weight sum of 20. Even rows are white and odd rows light grey.
		for (int i = 0; i < fieldNames.size(); i++) {
			rowLayout = new LinearLayout(getActivity());
			rowLayout.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			rowLayout.setOrientation(LinearLayout.HORIZONTAL);
			rowLayout.setGravity(Gravity.CENTER_VERTICAL);

			if (i % 2 == 0) {
				rowLayout.setBackgroundResource(R.color.white);
			} else {
				rowLayout.setBackgroundResource(R.color.grey_light);
			}

			rowLayout.setWeightSum(20);

			tvLayoutParam = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			TextView numberTxt = new TextView(getActivity());
			numberTxt.setGravity(Gravity.CENTER_VERTICAL);
			numberTxt.setTextSize(16);
			numberTxt.setTextColor(Color.BLACK);
			numberTxt.setLayoutParams(tvLayoutParam);
			rowLayout.addView(numberTxt);

			TextView fieldTxt = new TextView(getActivity());
			fieldTxt.setGravity(Gravity.CENTER_VERTICAL);
			fieldTxt.setTextSize(16);
			fieldTxt.setText(fieldNames.get(i));
			fieldTxt.setTextColor(Color.BLACK);
			tvLayoutParam = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 8.0f);
			fieldTxt.setLayoutParams(tvLayoutParam);
			rowLayout.addView(fieldTxt);

			TextView spacing = new TextView(getActivity());
			spacing.setGravity(Gravity.CENTER);
			spacing.setTextSize(16);
			spacing.setText(":");
			spacing.setTextColor(Color.BLACK);
			tvLayoutParam = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 2.0f);
			spacing.setLayoutParams(tvLayoutParam);
			rowLayout.addView(spacing);

			// Only contribution columns get an autocomplete input. Every other field, including
			// the Note row unless a contribution column is named exactly that, gets a plain
			// EditText.
			if (columnNames.contains(fieldNames.get(i))) {
				final ExtendedAutoCompleteTextView completeTextView = new ExtendedAutoCompleteTextView(
						getActivity());

				final int position = i;
				// The city row gets no adapter while the form is built, because its suggestions
				// depend on the chosen country. They are loaded on the first touch after a country
				// is picked.
				if(fieldNames.get(i).equalsIgnoreCase("city")) {
					completeTextView.setTextColor(Color.BLACK);
					completeTextView.setHint("Enter "
							+ fieldNames.get(i).toLowerCase());

					LinearLayout.LayoutParams completeTxtParam = new LinearLayout.LayoutParams(
							0, LinearLayout.LayoutParams.WRAP_CONTENT, 8.0f);
					completeTextView.setLayoutParams(completeTxtParam);
				} else {
					setupAutoComplete(tableName, i, rowLayout,
							completeTextView);
				}

                // Set on every autocomplete field but acts only on the city row. It returns false
                // so the field still takes focus and the cursor as usual.
                completeTextView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
						if(fieldNames.get(position).equalsIgnoreCase("city")) {
							if(countryName.trim().length() > 0) {
								// Stops the adapter from being rebuilt on every touch until the
								// country changes.
								if (!cityLoaded) {
									setupAutoComplete(tableName, position, rowLayout,
											completeTextView);
								}
							} else {
								AppHelper.showToastIfNotEmpty(getActivity(), "Please select a Country", Toast.LENGTH_SHORT);
							}
						}
                        return false;
                    }
                });

				// Only a pick from the country dropdown updates countryName and clears cityLoaded.
				// Picks in other fields are ignored here.
				completeTextView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
						if (fieldNames.get(position).equalsIgnoreCase("country")) {
							countryName = (String) adapterView.getItemAtPosition(i);
							cityLoaded = false;
						}
					}
				});

				rowLayout.addView(completeTextView);
				// Added in the same iteration as the label, which keeps fieldViews aligned with
				// fieldNames by index.
				fieldViews.add(completeTextView);
			} else {
				final EditText editText = new EditText(getActivity());
				editText.setTextColor(Color.BLACK);
				editText.setHint("Enter " + fieldNames.get(i).toLowerCase());

				LinearLayout.LayoutParams editTxtParam = new LinearLayout.LayoutParams(
						0, LinearLayout.LayoutParams.WRAP_CONTENT, 8.0f);
				editText.setLayoutParams(editTxtParam);
				editText.setTextSize(16);

				rowLayout.addView(editText);
				fieldViews.add(editText);
			}

			otherTextLayout.addView(rowLayout);
		}

		// Submit stays disabled until the name field holds non-blank text. The watcher below
		// toggles both the button and the static ContributionActivity.confirmExit flag.
		submitButton.setEnabled(false);
		submitButton.setTextColor(((ContributionActivity) getActivity()).getColorCompat(R.color.color_contribute_disable));

		nameField.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Checked on every edit. A name made only of spaces counts as empty, which matches
				// the trim that submitContribution applies.
				if (nameField.getText().toString().trim().length() > 0) {
					submitButton.setEnabled(true);
					submitButton.setTextColor(((ContributionActivity) getActivity()).getColorCompat(R.color.black));

					ContributionActivity.confirmExit = true;
				} else {
					submitButton.setEnabled(false);
					submitButton.setTextColor(((ContributionActivity) getActivity()).getColorCompat(R.color.color_contribute_disable));

					ContributionActivity.confirmExit = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				prefs = getActivity().getSharedPreferences("myPref",
						Context.MODE_PRIVATE);
				// Logged-in users submit directly; others choose between login and guest
				if (auth.getCurrentUser() != null) {
					submitContribution();
				} else {
					// Shown only when nobody is signed in. After "Login", the form is submitted at
					// the end of the review chain that the sign-in result starts. "Guest" submits
					// at once.
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					TextView title = new TextView(getActivity());
					title.setText(getString(R.string.contributeDialogTitle));
					title.setBackgroundColor(getResources().getColor(R.color.title_bg));
					title.setPadding(10, 10, 10, 10);
					title.setGravity(Gravity.CENTER);
					title.setTextColor(Color.WHITE);
					title.setTextSize(20);
					builder.setCancelable(true).setCustomTitle(title)
							.setMessage(Html.fromHtml(getString(R.string.contributeDialogMessage)))
							.setPositiveButton("Login", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									startLogin();
								}
							}).setNegativeButton("Guest", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Stores a fixed string as userEmailId before submitting. That value
							// then appears in the image file name and is passed to the upload
							// task.
							prefsEditor.putString("userEmailId", "abcd").apply();
							submitContribution();
						}
					});

					// The buttons and the message view can only be found after show(). Clearing
					// the transformation method keeps the button labels in the case written here
					// instead of the theme's all-caps style.
					AlertDialog alertDialog = builder.show();
					Button btnPositive = (Button) alertDialog.findViewById(android.R.id.button1);
					btnPositive.setTransformationMethod(null);

					Button btnNegative = (Button) alertDialog.findViewById(android.R.id.button2);
					btnNegative.setTransformationMethod(null);

					TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
					messageText.setGravity(Gravity.CENTER);

					if (getActivity() != null) {
						alertDialog.show();
					}
				}
			}
		});

		// Marks the request as sourceOne, so the dialog uses codes 224 and 532. On Android 6.0 and
		// later, the 1107 permission request goes through the activity, and the 1107 branch of
		// onRequestPermissionsResult opens the dialog whatever the outcome.
		contributeImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				imageSource = sourceOne;

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
						showImageSourceDialog();
					} else {
						ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1107);
					}
				} else {
					showImageSourceDialog();
				}
			}
		});
	}

	/**
	 * Builds params and starts the upload. Only a non-blank name lets it proceed; otherwise it
	 * shows a toast. The photo is copied into the contribute cache folder, and only its new file
	 * name goes into params.
	 */
	private void submitContribution() {
		prefs = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);

		params = new ArrayList<String>();
		String nameText = nameField.getText().toString().trim();
		if (nameText != null && !nameText.equalsIgnoreCase("")) {
			params.add("name=" + nameText);

			if (imagePath != null && !imagePath.equalsIgnoreCase("")) {
				String userEmailId = prefs.getString("userEmailId", "");
				String fileName = nameText + userEmailId + System.currentTimeMillis() +
						imagePath.substring(imagePath.lastIndexOf("."));
				// The copy goes to AppState.cachePath + "contribute/" through the host cast to
				// NavigationDrawerActivity. uploadContribution is still given the original
				// imagePath.
				String path = AppState.cachePath + "contribute/" + fileName;

				((NavigationDrawerActivity) getActivity()).copyFile(imagePath, path);
				params.add("image=" + fileName);
			}

			// Reads the text that the 505 map result put in latLongView. It is left out when
			// blank.
			String locationString = latLongView.getText().toString();
			if (locationString != null
					&& !locationString.trim().equalsIgnoreCase("")) {
				params.add("location=" + locationString.trim());
			}

			// Each non-blank field becomes key=value. The key is the label trimmed, lowercased and
			// with spaces turned into underscores, so "Opening Hours" becomes "opening_hours" and
			// " Note" becomes "note".
			for (int i = 0; i < fieldViews.size(); i++) {

				if (((TextView) fieldViews.get(i)).getText() != null
						&& !((TextView) fieldViews.get(i)).getText().toString()
						.trim().equalsIgnoreCase("")) {
					String label = fieldNames.get(i).trim().toLowerCase()
							.replaceAll(" ", "_");
					String value = ((TextView) fieldViews.get(i)).getText()
							.toString().trim();
					params.add(label + "=" + value);
				}
			}

			uploadContribution(nameText);
		} else {
			AppHelper.showToastIfNotEmpty(getActivity(), "Enter name first!", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Sizes and hints the field, then fills its suggestions. The column key is derived the same
	 * way as the submit keys. A city field with a country set gets only the cities stored for that
	 * country and marks cityLoaded; any other call gets all distinct values of the column.
	 */
	private void setupAutoComplete(String tableName, int index,
			LinearLayout rowLayout, ExtendedAutoCompleteTextView completeTextView) {
		completeTextView.setTextColor(Color.BLACK);
		completeTextView.setHint("Enter " + fieldNames.get(index).toLowerCase());

		LinearLayout.LayoutParams completeTxtParam = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT, 8.0f);
		completeTextView.setLayoutParams(completeTxtParam);

		List<String> cityList;
		if (fieldNames.get(index).equalsIgnoreCase("city") && countryName.trim().length() > 0) {
			cityList = GuideDataProvider.getInstance().getDistinctValuesFiltered(tableName,
					fieldNames.get(index).trim().replaceAll(" ", "_").toLowerCase(),
					"country", countryName);
			cityLoaded = true;
		} else {
			cityList = GuideDataProvider.getInstance().getDistinctValues(tableName,
					fieldNames.get(index).trim().replaceAll(" ", "_")
							.toLowerCase());
		}

		ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(
				getActivity(),  R.layout.one_item_ingredient_add, R.id.text1,
				cityList.toArray());

		completeTextView.setAdapter(adapter);
		// Opens the dropdown on focus and closes it on blur. The toggle is posted 50 ms later on a
		// new Handler, using the hasFocus value captured when focus changed.
		completeTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(final View v, final boolean hasFocus) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (hasFocus) {
							completeTextView.showDropDown();
						} else {
							completeTextView.dismissDropDown();
						}
					}
				}, 50);
			}
		});
	}

	/**
	 * Saves the previous imagePath so that a cancelled capture can restore it. The intent carries
	 * no output URI, so the camera app returns a small bitmap in the "data" extra, and the 224
	 * branch writes that bitmap into the file prepared here.
	 */
	private void launchCamera(int tag) {
		imagePathBeforeCamera = imagePath;
		File photoFile = null;
		try {
			photoFile = createImageFile();
		} catch (IOException ex) {
			// Without a file the camera is not opened
			ex.printStackTrace();
			// Leaving here keeps the imagePath that createImageFile may already have changed, and
			// imagePathBeforeCamera still holds the earlier value.
			return;
		}

		imagePath = photoFile.getAbsolutePath();

		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (cameraIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			// Nothing starts when no app handles image capture. Results arrive in this fragment's
			// onActivityResult under the given tag.
			startActivityForResult(cameraIntent, tag);
		}
	}

	/**
	 * Asks the content provider for the MediaStore DATA column and returns its value from the
	 * first row. The comment inside the method lists the cases that return null.
	 */
	public String getRealPathFromUri(Uri contentUri, Activity act) {
		String[] proj = { MediaStore.Images.Media.DATA };
		@SuppressWarnings("deprecation")
		Cursor cursor = act.managedQuery(contentUri, proj, null, null, null);
		// A file URI, or a provider without a file path, gives no path
		if (cursor == null || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
			return null;
		}
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	private void startLogin() {
		startFirebaseLogin();
	}

	/**
	 * Opens the FirebaseUI sign-in screen with email as the only provider and request code 990.
	 * Any exception while building the intent is printed, and no sign-in starts.
	 */
	public void startFirebaseLogin() {
		List<AuthUI.IdpConfig> providers = new ArrayList<>();
		providers.add(
				new AuthUI.IdpConfig.EmailBuilder().build());

		try {
			startActivityForResult(
					AuthUI.getInstance().createSignInIntentBuilder()
							.setAvailableProviders(providers).setTosUrl("http://www.publisher.example/terms.php")
							.setPrivacyPolicyUrl("http://www.publisher.example/privacy.php").setLogo(R.drawable.logo).setTheme(R.style.AppTheme).build(),
					990);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// For 601, the email picker opens only when the first permission was granted. For 1107,
		// the image source dialog opens whether or not the permission was granted.
		if (requestCode == 601) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Intent emailListIntent = new Intent(getActivity(),
						EmailSelectionActivity.class);
				startActivityForResult(emailListIntent, 560);
			}

		} else if (requestCode == 1107) {
			showImageSourceDialog();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Splits imagePath into its folder, with a trailing slash, and its file name before any
		// branch runs. For example, "/s/App/IMG_1_9.jpg" gives "/s/App/" and "IMG_1_9.jpg", which
		// the camera branch passes to saveBitmapToFile.
		String path = "";
		String file = "";

		if (imagePath == null || imagePath.equalsIgnoreCase("")) {
			file = "";
			path = "";
		} else {
			path = imagePath.substring(0, imagePath.lastIndexOf("/") + 1);
			file = imagePath.substring(imagePath.lastIndexOf("/") + 1);
		}

		// Camera result for sourceOne. On success, the returned thumbnail bitmap is written into
		// the prepared file and shown. On cancel, imagePath goes back to the path it held before
		// the camera opened.
		if (requestCode == 224) {
			if (resultCode == getActivity().RESULT_OK) {

				if (data != null) {
					if (data.getExtras() != null) {
						pendingBitmap = (Bitmap) data.getExtras().get("data");
					}
				}

				saveBitmapToFile(path, file);
				updateThumbnail();
			} else {
				imagePath = imagePathBeforeCamera;
			}
		} else if (requestCode == 532) {
			if (resultCode == getActivity().RESULT_OK) {
				Uri mImageUri = data.getData();
				String picturePath = getRealPathFromUri(mImageUri, getActivity());

				if (mImageUri.getScheme().equalsIgnoreCase("content")) {
					if (data.getDataString().startsWith("content://com.google.android")) {
						LoadImageTask loadImageTask = null;
						loadImageTask = new LoadImageTask(data);
						if (Build.VERSION.SDK_INT >= 11) {
							//will run in parallel
							loadImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							loadImageTask.execute();
						}
					} else {
						imagePath = getRealPathFromUri(mImageUri, getActivity());
						showScaledImage();
					}
				} else if (mImageUri.getScheme().equalsIgnoreCase("file")) {
					imagePath = data.getDataString().replace("file://", "");
					showScaledImage();
				}
			}
		} else if (requestCode == 505) {
			// The map result's "result" string is shown as is. submitContribution later reads it
			// back as the location parameter.
			if (resultCode == ContributionActivity.RESULT_OK) {
				String locationString = data.getStringExtra("result");
				latLongView.setText(locationString);
			}
		} else if (requestCode == 990) {
			// Sign-in result. The progress dialog opened here stays up until the review chain
			// finishes, and that chain then submits the form.
			if (resultCode == ContributionActivity.RESULT_OK) {
				IdpResponse response = IdpResponse.fromResultIntent(data);
				if (response != null) {
					response.getError();
				}

				if (auth != null) {

					if (currentUser == null) {
						currentUser = auth.getCurrentUser();
					}

					if (currentUser != null) {
						progressDialog = new ProgressDialog(getActivity());
						progressDialog.setMessage(getActivity().getString(R.string.processing_data));
						progressDialog.setCancelable(false);
						progressDialog.show();

						// The email and uid are stored before any network call, so
						// submitContribution and uploadContribution see the signed-in email even
						// if the batch below fails.
						prefsEditor.putString("userEmailId", currentUser.getEmail());
						prefsEditor.apply();

						prefsEditor.putString("firebase_user_id", currentUser.getUid()).apply();

						// Fixed app identifiers go under user_detail/<uid>/app_collection, in a
						// document named "622", the same id that FavouriteUploadTask puts in each
						// favourite entry.
						AppEntry appEntry = new AppEntry("80", "Cape Town", "com.seltavik.cg.capetown", null);

						// Initialize Cloud Firestore
						FirebaseFirestore firestore = FirebaseFirestore.getInstance();
						// Get a new write batch
						WriteBatch batch = firestore.batch();
						Map<String, Object> map = appEntry.toMap();
						DocumentReference appRef = firestore.collection(userDetailCollection).document(currentUser.getUid()).collection("app_collection").document("622");
						batch.set(appRef, map);

						// The profile is written to user_detail/<uid>/profile/login_info in the
						// same batch, so both documents are committed together or not at all.
						FavouriteEntry userEntry = new FavouriteEntry(currentUser.getUid(),
								currentUser.getDisplayName(),
								currentUser.getEmail(),
								String.valueOf(currentUser.getPhotoUrl()));
						Map<String, Object> userMap = userEntry.toMap();
						DocumentReference userRef = firestore.collection(userDetailCollection).document(currentUser.getUid()).collection("profile").document("login_info");
						batch.set(userRef, userMap);

						// The batch result only sets "is_firebase_login" true or false. The review
						// and favourite tasks below start at once and do not wait for it.
						try {
							// Commit the batch
							batch.commit().addOnCompleteListener(getActivity(),
									new OnCompleteListener<Void>() {
										@Override
										public void onComplete(@NonNull Task<Void> task) {
											if (task.isSuccessful()) {
												prefsEditor.putBoolean("is_firebase_login", true).apply();
												System.out.println("onActivityResult User Detail saved Data saved ");
											} else {
												prefsEditor.putBoolean("is_firebase_login", false).apply();

												// Write failed
												System.out.println("onActivityResult Data not saved :" + task.getException());
											}
										}
									});
						} catch (Exception e) {
							e.printStackTrace();
						}

						//Check for reviews
						ReviewFetchTask reviewFetchTask = new ReviewFetchTask();
						// Starts the chain that downloads reviews and, after the last category,
						// stores them and submits the contribution.
						reviewFetchTask.execute();

						//Upload pending favourites, then fetch them
						new FavouriteUploadTask().execute();

					}
				}
			}
		}
	}

	/**
	 * Besides returning the new file, points imagePath at it as a side effect.
	 */
	private File createImageFile() throws IOException {
		File image = createTempImageFile();
		imagePath = image.getAbsolutePath();
		return image;
	}

	/**
	 * createTempFile adds a unique part between the "IMG_<yyyyMMdd_HHmmss>_" prefix and ".jpg". A
	 * null directory makes it use the default temporary folder.
	 */
	private File createTempImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "IMG_" + timeStamp + "_";
		File outputDir = getPictureDirectory();
		File outputFile = File.createTempFile(imageFileName, ".jpg", outputDir);
		return outputFile;
	}

	/**
	 * Returns the album folder when storage is mounted. mkdirs() returns false when the folder
	 * already exists, so null is returned only when the folder is still missing after the attempt.
	 * When storage is not mounted, the result is null.
	 */
	private File getPictureDirectory() {
		File picDir = null;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			picDir = fileHelper.getAlbumStorageDir(getAppName());
			if (picDir != null) {
				if (! picDir.mkdirs()) {
					if (! picDir.exists()) {
						Log.d("Camera app_name", "failed to create directory");
						return null;
					}
				}
			}
		} else {
			Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
		}
		return picDir;
	}

	private String getAppName() {
		return getString(R.string.app_name);
	}

	/**
	 * Refreshes the preview, then broadcasts the file so the media index picks it up.
	 */
	private void updateThumbnail() {
		if (imagePath != null) {
			showScaledImage();
			scanMediaFile();
		}
	}

	/**
	 * Decodes only the bounds first, then decodes with a sample size of min(photoW / targetW,
	 * photoH / targetH). For example, a 4000x3000 photo in a 400x300 view gives 10, which the
	 * decoder rounds down to a power of two, 8. The preview is then stretched to 100x100.
	 */
	private void showScaledImage() {
		int targetW = contributeImage.getWidth();
		int targetH = contributeImage.getHeight();
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = true;

		BitmapFactory.decodeFile(imagePath, bmOptions);
		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;

		int scaleFactor = 1;
		// Before layout both sizes are 0, and the factor stays 1, which decodes the image at full
		// size.
		if (targetW > 0 || targetH > 0) {
			scaleFactor = Math.min(photoW / targetW, photoH / targetH);
		}

		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = scaleFactor;
		bmOptions.inPurgeable = true;

		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, bmOptions);

		File imgFile = new File(imagePath);

		// The bitmap is shown only if the file exists. Decode and memory errors are printed, and
		// the previous preview stays in place.
		if (imgFile.exists()) {
			try {
				contributeImage.destroyDrawingCache();
				contributeImage.setImageResource(0);
				contributeImage.setImageBitmap(scaleBitmap(bitmap, 100, 100,
						imagePath));
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Sends ACTION_MEDIA_SCANNER_SCAN_FILE for imagePath so the new photo is added to the media
	 * index.
	 */
	private void scanMediaFile() {
		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File file = new File(imagePath);
		Uri contentUri = Uri.fromFile(file);
		mediaScanIntent.setData(contentUri);
		getActivity().sendBroadcast(mediaScanIntent);
	}

	/**
	 * Options are matched by comparing the chosen label with the string resources. sourceOne maps
	 * to 224 for the camera and 532 for the gallery, the codes that onActivityResult handles.
	 */
	private void showImageSourceDialog() {
		final CharSequence[] options = {getString(R.string.take_photo), getString(R.string.choose_from_library), getString(R.string.cancel_title_case)};

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.add_photo_msg));
		builder.setItems(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (options[item].equals(getString(R.string.take_photo))) {
					if (imageSource == sourceTwo) {
						launchCamera(222);
					} else if(imageSource == sourceOne) {
						launchCamera(224);
					} else if (imageSource == sourceThree) {
						launchCamera(223);
					}
				} else if (options[item].equals(getString(R.string.choose_from_library))) {
					int pickCode = 0;
					if (imageSource == sourceTwo) {
						pickCode = 534;
					} else if (imageSource == sourceOne) {
						pickCode = 532;
					} else if (imageSource == sourceThree) {
						pickCode = 544;
					}
					// The picker is wrapped in a chooser and started from the fragment, so the
					// result returns to this onActivityResult with pickCode.
					Intent intent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("image/*");
					Intent chooserIntent = Intent.createChooser(intent,
							getString(R.string.select_file_msg));
					startActivityForResult(chooserIntent, pickCode);
				} else if (options[item].equals(getString(R.string.cancel_title_case))) {
					dialog.dismiss();
				}
			}
		}).show();
	}

	/**
	 * Stretches the bitmap to exactly wantedWidth by wantedHeight, using separate x and y scales,
	 * without keeping the aspect ratio. For example, 640x480 to 100x100 scales x by 0.156 and y by
	 * 0.208. Note that the height parameter comes before the width.
	 */
	public Bitmap scaleBitmap(Bitmap bitmap, int wantedHeight, int wantedWidth,
			String photoPath) {
		int sourceWidth = bitmap.getWidth();
		int sourceHeight = bitmap.getHeight();

		Matrix m = new Matrix();
		m.postScale(((float) wantedWidth / sourceWidth),
				((float) wantedHeight / sourceHeight));
		Bitmap output = Bitmap.createBitmap(bitmap, 0, 0, sourceWidth,
				sourceHeight, m, false);
		return output;
	}

	/**
	 * Writes a JPEG at quality 100 to path + file, overwriting the file prepared for the camera.
	 * Without pendingBitmap, the file is decoded as RGB_565, falling back to BitmapDecoder fitted
	 * within 320x320, and then scaled to 320 wide. Every failure is printed and never reaches the
	 * caller.
	 */
	private void saveBitmapToFile(String path, String file) {
		try {
			Bitmap bitmap = null;
			Bitmap outputBitmap;

			if (pendingBitmap == null) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				if (!(path + file).equalsIgnoreCase("")) {
					try {
						if (contributeImage != null) {
							contributeImage.destroyDrawingCache();
						}
						bitmap = BitmapFactory.decodeFile(path + file, options);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (bitmap == null) {
					bitmap = BitmapDecoder.decodeScaled(path + file,
							thumbnailSize, thumbnailSize, BitmapDecoder.ScaleMode.FIT);
				}

				// The height keeps the aspect ratio at 320 pixels wide. For example, 4000x3000
				// gives 3000 * 320 / 4000 = 240, so the output is 320x240.
				int bmHeight = 0;
				if (bitmap != null) {
					bmHeight = bitmap.getHeight() * thumbnailSize
							/ bitmap.getWidth();
				}

				outputBitmap = scaleBitmap(bitmap, bmHeight, thumbnailSize,
						imagePath);
			} else {
				outputBitmap = pendingBitmap;
			}

			File photoFile = new File(path);
			File desFile = null;

			File dir = new File(photoFile.getAbsolutePath());
			desFile = new File(dir.getAbsolutePath(), file);
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(desFile);
				outputBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				fOut.flush();
				fOut.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Both bitmaps are recycled after writing, because the preview is decoded again from
			// the file by updateThumbnail.
			if (bitmap != null) {
				bitmap.recycle();
			}

			outputBitmap.recycle();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Copies a remote gallery image to local storage off the main thread, shows a progress dialog
	 * meanwhile, and then previews the copy.
	 */
	class LoadImageTask extends AsyncTask<Void, Void, String> {
		private Intent sourceIntent;

		public LoadImageTask(Intent data) {
			sourceIntent = data;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(getActivity(), 3);
			progressDialog.setMessage(getString(R.string.loading_data));
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// The Intent's data string is parsed as a java.net.URI. copyRemoteImage then decides
			// between ContentResolver and URL from its prefix.
			URI imageUri = URI.create(sourceIntent.getDataString());
			ContributePlaceFragment.this.imagePath = new ImagePath(copyRemoteImage(imageUri), "0").path;
			return "success";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// doInBackground always returns "success", so the preview is always refreshed, even
			// when the copy failed and left only a path.
			if (result.equalsIgnoreCase("success")) {
				showScaledImage();
			}

			progressDialog.dismiss();
		}
	}

	/**
	 * Immutable pair of a path and a tag, where a null label is stored as "0".
	 */
	public static class ImagePath {
		public final String path;
		public final String tag;

		public ImagePath(final String path, final String label) {
			this.path = path;
			this.tag = label != null ? label : "0";
		}
	}

	/**
	 * Streams the image into a new file in the app-named folder on external storage, or in the
	 * cache folder when storage is not mounted. The name is the app name without spaces, "_", the
	 * current millis and ".jpg", for example "CityGuide_1234.jpg".
	 */
	private String copyRemoteImage(URI sourceUri) {
		final File cacheDir;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			cacheDir = new File(Environment.getExternalStorageDirectory(),
					getString(R.string.app_name));
		} else {
			cacheDir = getActivity().getCacheDir();
		}

		if(!cacheDir.exists()){
			cacheDir.mkdirs();
		}

		File localImagePath = new File(cacheDir, getString(R.string.app_name).replace(" ", "") + "_" + System.currentTimeMillis() + ".jpg");

		InputStream is = null;
		OutputStream os = null;
		try {
			if(sourceUri.toString().startsWith("content://com.google.android")){
				// Get a ContentResolver instance
				ContentResolver contentResolver = getActivity().getContentResolver();

				// Open an InputStream using the ContentResolver
				InputStream in = contentResolver.openInputStream(Uri.parse(sourceUri.toString()));
				is = in;
			} else {
				is = new URL(sourceUri.toString()).openStream();
			}

			os = new FileOutputStream(localImagePath);
			byte[] buffer = new byte[256];

			// Copies in 256-byte chunks until read() returns -1, the end of the stream.
			for (int read = is.read(buffer); read != -1; read = is.read(buffer)) {
				os.write(buffer, 0, read);
			}

			return localImagePath.getAbsolutePath();
		} catch (Exception e) {
			// Even after a failure, the target path is returned. It may point to an empty or
			// partly written file.
			Log.d(getClass().getName(), "Exception: " + e.getMessage());
			e.printStackTrace();
			try {
				return localImagePath.getAbsolutePath();
			} catch (Exception ex) {
				return null;
			}
		}
	}

	/**
	 * When online, starts ContributionUploadTask with the current params and imagePath and sets
	 * "contributed" to true. When offline, asks the user: "Later" starts the same task without the
	 * flag, and "Try Now" calls this method again, so the dialog reappears while still offline.
	 */
	private void uploadContribution(final String name) {
		prefs = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);
		boolean networkAvailable = AppHelper.isNetworkConnected(getActivity());

		if (networkAvailable) {
			new ContributionUploadTask(getActivity(),
					name, params, imagePath, null,
					tableKey, tableLabel,
					prefs.getString("userEmailId", ""), tableType, true)
					.execute();

			prefsEditor.putBoolean("contributed", true);
			prefsEditor.apply();

			System.out.println("Contribute place fragment : contributed");
			System.out.println("Contribute place fragment : user id : " + prefs.getString("userEmailId", ""));
		} else {
			AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
			TextView title = new TextView(getActivity());
			title.setText("Hang On!");
			title.setPadding(10, 10, 10, 10);
			title.setGravity(Gravity.CENTER);
			title.setBackgroundColor(getActivity().getResources().getColor(R.color.title_bg));
			title.setTextColor(Color.WHITE);
			title.setTextSize(20);
			alert.setCustomTitle(title).setMessage(getString(R.string.pending_contribution_message))
					.setCancelable(false).setPositiveButton("Later", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					new ContributionUploadTask(getActivity(),
							name, params, imagePath, null,
							tableKey, tableLabel,
							prefs.getString("userEmailId", ""), tableType, true).execute();
					dialog.dismiss();
				}
			}).setNegativeButton("Try Now", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					uploadContribution(name);
					arg0.dismiss();
				}
			});

			AlertDialog alertDialog = alert.show();
			alertDialog.show();
		}
	}

	/**
	 * Reads user_contribution/<category>/user_collection/<uid>/review_collection for
	 * categories.get(i), adds every readable document to reviews, and then calls itself with i +
	 * 1. Queries therefore run one after another. After the last index, the stored reviews are
	 * synced, or, if there are none, the dialog is closed and the form submitted.
	 */
	public void fetchReviews(final int i) {
		final String category = categories.get(i);
		final String userId = getUserId();
		// With no signed-in user, no query runs and the chain stops at this index.
		if(userId != null) {
			FirebaseFirestore db = FirebaseFirestore.getInstance();
			db.collection(userContributionCollection)
					.document(category)
					.collection("user_collection")
					.document(userId)
					.collection("review_collection")
					.get()
					.addOnCompleteListener(getActivity(),
							new OnCompleteListener<QuerySnapshot>() {
								@Override
								public void onComplete(@NonNull Task<QuerySnapshot> task) {
									if (task.isSuccessful()) {
										Log.d("Firestore", "task is successful: addOnCompleteListener", task.getException());
										for (QueryDocumentSnapshot document : task.getResult()) {
											Log.d("Firestore", document.getId());
											// A document whose entity_id is not a Long throws
											// inside this try and is skipped, while the rest are
											// still read.
											try {
												Log.d("Firestore", document.getId());
												Review data = new Review(
														((Long) document.getData().get("entity_id"))
																.intValue(),
														String.valueOf(document.getData()
																.get("entity_rating")),
														(String) document.getData().get(
																"entity_feedback"),
														(String) document.getData().get(
																"entity_rate_timeStamp"),
														userId,
														currentUser.getDisplayName(),
														1);

												reviews.add(data);

												System.out.println("Entity id : " + ((Long) document.getData().get("entity_id")).intValue());
												System.out.println("Enitities size : " + reviews.size());
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									} else {
										Log.d("Firestore", "Error getting documents: addOnCompleteListener", task.getException());
										System.out.println("getEdubankListFromFirebaseDb : " +
												"addOnCompleteListener : task is unsuccessful");
									}

									// The complete listener runs for failed queries too, so a
									// failing category does not stop the chain. The failure
									// listener only logs.
									if (i < categories.size() - 1) {
										fetchReviews(i + 1);
									}

									if (i >= categories.size() - 1 ) {
										if (reviews != null && reviews.size() > 0) {
											new ReviewSyncTask(reviews).execute();
										} else {
											progressDialog.dismiss();
											submitContribution();
										}
									}
								}
							})
					.addOnFailureListener(getActivity(), new OnFailureListener() {
						@Override
						public void onFailure(@NonNull Exception e) {
							Log.d("Firestore", "Error getting documents: addOnFailureListener");
							System.out.println("getEdubankListFromFirebaseDb : " +
									"addOnFailureListener ");
						}
					});
		}
	}

	/**
	 * Same sequential walk as fetchReviews, over favourite_collection. After the last category, a
	 * non-empty result is merged into the local favourites by FavouriteSyncTask. This chain never
	 * submits the form.
	 */
	private void fetchFavourites(final int i) {
		final String category = categories.get(i);
		final String userId = getUserId();
		if(userId != null) {
			Log.d("Firestore", "getEdubankListFromFirebaseDb");
			FirebaseFirestore db = FirebaseFirestore.getInstance();
			db.collection(userContributionCollection)
					.document(category)
					.collection("user_collection")
					.document(userId)
					.collection("favourite_collection")
					.get()
					.addOnCompleteListener(getActivity(),
							new OnCompleteListener<QuerySnapshot>() {
								@Override
								public void onComplete(@NonNull Task<QuerySnapshot> task) {
									if (task.isSuccessful()) {
										Log.d("Firestore", "task is successful: addOnCompleteListener", task.getException());
										for (QueryDocumentSnapshot document : task.getResult()) {
											Log.d("Firestore", document.getId());
											try {
												Log.d("Firestore", document.getId());
												Category2 data = new Category2(
														((Long) document.getData().get("entity_id")).intValue(),
														(String) document.getData().get("entity_name"),
														(String) document.getData().get("entity_tableName"), null, 0);

												favourites.add(data);

												System.out.println("Entity id : " + ((Long) document.getData().get("entity_id")).intValue());
												System.out.println("Enitities size : " + favourites.size());
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									} else {
										Log.d("Firestore", "Error getting documents: addOnCompleteListener", task.getException());
										System.out.println("getEdubankListFromFirebaseDb : " +
												"addOnCompleteListener : task is unsuccessful");
									}

									if (i < categories.size() - 1) {
										fetchFavourites(i + 1);
									}

									if (i >= categories.size() - 1 ) {
										if (favourites != null && favourites.size() > 0) {
											new FavouriteSyncTask(favourites).execute();
										}
									}
								}
							})
					.addOnFailureListener(getActivity(), new OnFailureListener() {
						@Override
						public void onFailure(@NonNull Exception e) {
							Log.d("Firestore", "Error getting documents: addOnFailureListener");
							System.out.println("getEdubankListFromFirebaseDb : " +
									"addOnFailureListener ");
						}
					});
		}
	}

	/**
	 * Returns copies of the entries in the second list that have no match in the first list. A
	 * match needs the same entity id and a table name that is equal ignoring case, and an entry
	 * with a null table name never matches. For example, first [(5, movie)] and second [(5,
	 * MOVIE), (6, flora)] give [(6, flora)].
	 */
	private ArrayList<Category2> missingEntities(ArrayList<Category2>
			entityFirstList, ArrayList<Category2> entitySecondList) {
		ArrayList<Category2> missingEntityList = new ArrayList<>();
		for (Category2 entity : entitySecondList) {
			boolean isCommonEntity = false;
			for (Category2 firstEntity : entityFirstList) {
				if (entity.getEntityId() == firstEntity.getEntityId()) {
					if (entity.getTableName() != null && entity.getTableName().equalsIgnoreCase(firstEntity.getTableName())) {
						isCommonEntity = true;
					}
				}
			}
			if (!isCommonEntity) {
				missingEntityList.add(new Category2(entity.getEntityId(), entity.getEntityName(),
						entity.getTableName(), null, 0));
			}
		}

		return missingEntityList;
	}

	/**
	 * Returns the cached user's uid. If none is cached, takes and caches the current auth user,
	 * and returns null when no one is signed in.
	 */
	public String getUserId() {
		FirebaseUser user = this.currentUser;
		if (user == null) {
			if (auth.getCurrentUser() != null) {
				this.currentUser = auth.getCurrentUser();
				return this.currentUser.getUid();
			}
			return null;
		}
		return user.getUid();
	}

	/**
	 * Two-way merge between the Firestore favourites and the local ones. Local entries without a
	 * remote match are removed, and remote entries without a local match are added after being
	 * looked up in the guide data.
	 */
	private class FavouriteSyncTask extends AsyncTask<Void, Void, Void> {
		private ArrayList<Category2> entities;

		public FavouriteSyncTask(ArrayList<Category2> entities) {
			this.entities = entities;
		}

		@Override
		protected Void doInBackground(Void... params) {
			final ArrayList<Category2> favEntityListFromUserDb = new GuideDataProvider(true).getAllFavorites();

			Log.d("Firestore", "AddRemoveFavouriteToUserDb: doInBackground");
			System.out.println("edu" + " favEntityListFromFirebseDb:" + entities.size() + " favEntityListFromUserDb:" + favEntityListFromUserDb.size());
			// The argument order decides the direction: (local, remote) gives what to add locally,
			// and (remote, local) gives what to delete.
			final ArrayList<Category2> favEntityListToAdd = missingEntities(favEntityListFromUserDb, entities);
			final ArrayList<Category2> favEntityListToDelete = missingEntities(entities, favEntityListFromUserDb);
			System.out.println("edu" + " favEntityListToAdd:" + favEntityListToAdd.size() + " favEntityListToDelete:" + favEntityListToDelete.size());
			if (favEntityListToDelete != null && favEntityListToDelete.size() > 0) {
				new GuideDataProvider(true).removeFavorites(favEntityListToDelete);
			}

			if (favEntityListToAdd != null && favEntityListToAdd.size() > 0) {
				System.out.println("FavEntityListToAdd EntityId : " + favEntityListToAdd.get(0).getEntityId());
				System.out.println("FavEntityListToAdd EntityTableName : " + favEntityListToAdd.get(0).getTableName());
				for (int x = 0; x < favEntityListToAdd.size(); x++) {
					// Word favourites are looked up in the "base_lang_selected" language,
					// defaulting to "none", and stored with "NoImage" and "language_view". If no
					// word is found, nothing is added.
					if (favEntityListToAdd.get(x).getTableName().equalsIgnoreCase("ld_word")) {
						String languageToShow = prefs.getString("base_lang_selected", "none");
						List<LanguageWord> word = GuideDataProvider.getInstance().getWordSetsByIds(languageToShow, String.valueOf(favEntityListToAdd.get(x).getEntityId()));
						String category = GuideDataProvider.getInstance().getWordCategory(favEntityListToAdd.get(x).getEntityId());

						if (word != null) {
							new GuideDataProvider(true).addFavorite(favEntityListToAdd.get(x).getEntityId(),
															favEntityListToAdd.get(x).getName(),
															"NoImage",
															"ld_word",
															category,
															"language_view",
															1);

							System.out.println("FavEntityListToAdd : Lang Data saved to user Db from Firebase successfully");
						} else if (word == null) {
							System.out.println("FavEntityListToAdd : Lang Entity is null : Data not saved to user DB");
						}
					} else if (favEntityListToAdd.get(x).getTableName().equalsIgnoreCase("Celebrity_Cells")
							|| favEntityListToAdd.get(x).getTableName().equalsIgnoreCase("animal")
							|| favEntityListToAdd.get(x).getTableName().equalsIgnoreCase("flora")
							|| favEntityListToAdd.get(x).getTableName().equalsIgnoreCase("movie")
							|| favEntityListToAdd.get(x).getTableName().equalsIgnoreCase("book")) {
						Category2 entity = GuideDataProvider.getInstance().getEntityDetail(favEntityListToAdd.get(x).getEntityId(), favEntityListToAdd.get(x).getTableName());
						String categoryToShow = GuideDataProvider.getInstance().getNameToShowLike(favEntityListToAdd.get(x).getTableName());
						System.out.println("Category of entity : " + categoryToShow);
						if (entity != null) {
							new GuideDataProvider(true).addFavorite(entity.getEntityId(), entity.getName(),
									entity.getImage(), favEntityListToAdd.get(x).getTableName(), categoryToShow, entity.getViewType(), 1);
							System.out.println("FavEntityListToAdd : Data saved to user Db from Firebase successfully");
						} else if (entity == null) {
							System.out.println("FavEntityListToAdd : Entity is null : Data not saved to user DB");
						}
					} else {
						Category2 entity = GuideDataProvider.getInstance().getEntityDetail(favEntityListToAdd.get(x).getEntityId(), favEntityListToAdd.get(x).getTableName());

						if (entity != null) {
							new GuideDataProvider(true).addFavorite(entity.getEntityId(), entity.getName(),
									entity.getImage(), favEntityListToAdd.get(x).getTableName(), entity.getCategory(), entity.getViewType(), 1);

							System.out.println("FavEntityListToAdd : Data saved to user Db from Firebase successfully");
						} else if (entity == null) {
							System.out.println("FavEntityListToAdd : Entity is null : Data not saved to user DB");
						}
					}
				}
			}
			return null;
		}
	}

	/**
	 * Inserts each downloaded review into the local database in the background. Completion then
	 * closes the sign-in progress dialog and submits the contribution, which ends the sign-in path
	 * started from the submit button.
	 */
	public class ReviewSyncTask extends AsyncTask<Void, Void, Void> {
		private ArrayList<Review> reviewList;

		public ReviewSyncTask(ArrayList<Review> reviewList) {
			this.reviewList = reviewList;
		}

		@Override
		protected Void doInBackground(Void... params) {
				if(reviewList != null && reviewList.size() > 0) {
					System.out.println("revEntityListFromFirebseDb EntityId : " + reviewList.get(0).getEntityId());

					for (int x = 0; x < reviewList.size(); x++) {
						new GuideDataProvider(true).insertFeedback(reviewList.get(x));
						System.out.println("RevEntityListToAdd : Data saved to user Db from Firebase successfully");
					}
				}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			progressDialog.dismiss();
			submitContribution();
		}
	}

	public class ReviewFetchTask extends AsyncTask<Void, Void, ArrayList<Review>> {
		/**
		 * fetchReviews only starts the first Firestore query. Results arrive through listeners
		 * tied to the activity, so this task returns null before any review is read.
		 */
		@Override
		protected ArrayList<Review> doInBackground(Void... params) {
			//Check for Reviews
			fetchReviews(0);
			return null;
		}
	}

	/**
	 * Queues every unsynced local favourite into one Firestore batch in doInBackground. The batch
	 * is created with the task. onPostExecute commits it, and on success marks the returned
	 * entities as synced and starts fetchFavourites(0).
	 */
	private class FavouriteUploadTask extends AsyncTask<Void, Void, ArrayList<Category2>> {
		FirebaseFirestore firestore = FirebaseFirestore.getInstance();
		WriteBatch batch = firestore.batch();

		@Override
		protected ArrayList<Category2> doInBackground(Void... params) {
			//upload favourite
			final ArrayList<Category2> entities = new GuideDataProvider(true).getUnsyncedFavorites();

			if (entities != null && entities.size() > 0) {
				final String userId = getUserId();
				final String docId = "app_id_622_" + userId;

				if(userId != null) {
					for (int i = 0; i < entities.size(); i++) {
						// An unmatched view type, or a list_view with an unlisted table, has no category and is
						// not uploaded.
						String category = null;
						// Category mapping: map_view to places, food_view to food, route_view to
						// route, and language_view to language. list_view maps by table: movie,
						// flora, animal, and Celebrity_Cells to people.
						switch (entities.get(i).getViewType()) {
							case "map_view":
								category = "places";
								break;
							case "list_view":
								if (entities.get(i).getTableName().equalsIgnoreCase("movie")) {
									category = "movie";
								} else if (entities.get(i).getTableName().equalsIgnoreCase("flora")) {
									category = "flora";
								} else if (entities.get(i).getTableName().equalsIgnoreCase("animal")) {
									category = "animal";
								} else if (entities.get(i).getTableName().equalsIgnoreCase("Celebrity_Cells")) {
									category = "people";
								}
								break;
							case "food_view":
								category = "food";
								break;
							case "route_view":
								category = "route";
								break;
							case "language_view":
								category = "language";
								break;
						}

						if (category == null) {
							continue;
						}

						// The document id is the lowercased table name, "_" and the entity id, for
						// example "movie_42". Uploading the same favourite again overwrites the
						// same document.
						String entryId = entities.get(i).getTableName().toLowerCase() + "_" + entities.get(i).getEntityId();
						// The entry stores the lowercased name and table, the image, and the fixed
						// app id "622" with its city label, matching the identifiers written at
						// sign-in.
						Map<String, Object> map = new FavouriteEntry(entities.get(i).getEntityId(),
								entities.get(i).getName().toLowerCase(),
								entities.get(i).getTableName().toLowerCase(),
								entities.get(i).getImage(),
								"622",
								"Cape Town").toMap();
						DocumentReference entryRef =
								firestore.collection(userContributionCollection)
										.document(category)
										.collection("user_collection")
										.document(userId)
										.collection("favourite_collection")
										.document(entryId);
						batch.set(entryRef, map);

					}
				} else {
					System.out.println("User logged out");
				}
			} else {
				System.out.println("Entity is null");
			}

			return entities;
		}

		@Override
		protected void onPostExecute(final ArrayList<Category2> entities) {
			// The batch is committed even when nothing was queued. The favourite download starts
			// only after a successful commit, so favourites uploaded here are already remote when
			// the merge runs.
			super.onPostExecute(entities);
			// Commit the batch
			batch.commit().addOnCompleteListener(getActivity(),
					new OnCompleteListener<Void>() {
						@Override
						public void onComplete(@NonNull Task<Void> task) {
							// Marking as synced runs on another background task and covers every
							// entity returned by doInBackground.
							if (task.isSuccessful()) {
								//upload favourites is complete
								new AsyncTask<Void, Void, Void>() {

									@Override
									protected Void doInBackground(Void... params) {
										for (int i = 0; i < entities.size(); i++) {
											new GuideDataProvider(true)
													.markFavoriteSynced(entities.get(i)
																		.getEntityId(),
																		entities.get(i).getTableName());
											System.out.println("AddFavouriteToFirebaseDatabase updateFirebaseUserDBSyncStatus success");
										}
										return null;
									}
								}.execute();

								//Check for Favourites
								fetchFavourites(0);
							} else {
								// Write failed
								System.out.println("AddFavouriteToFirebaseDatabase onPostExecute Data not saved :" + task.getException());
							}
						}
					})
					.addOnFailureListener(((Activity) getActivity()), new OnFailureListener() {
						@Override
						public void onFailure(@NonNull Exception e) {

						}
					});
		}
	}
}
