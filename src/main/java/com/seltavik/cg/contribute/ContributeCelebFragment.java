/*
 * Lets a user contribute a new entry for one data table. It builds a labelled input row for each
 * column of the table named by the "tableName" argument, lets the user attach a photo from the
 * camera or the gallery, and packs the name, the image and the filled fields into key=value
 * strings for ContributionUploadTask. Image picking goes through a source dialog and
 * onActivityResult, and both read and replace the shared imagePath field. A signed-out user can
 * submit as a guest or sign in with FirebaseUI. After sign-in, the profile is written to
 * Firestore, reviews are fetched category by category and stored locally before the contribution
 * is submitted, and, side by side with that, local favourites are uploaded and then reconciled
 * both ways.
 */
package com.seltavik.cg.contribute;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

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
import com.seltavik.cg.model.Ingredient;
import com.seltavik.cg.model.LanguageWord;
import com.seltavik.cg.model.Review;
import com.seltavik.cg.utils.BitmapDecoder;
import com.seltavik.cg.utils.ContributionUploadTask;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;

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
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Fragment whose state lives in the fields below and is shared by UI callbacks, AsyncTasks and
 * Firestore listeners. getActivity() is cast to ContributionActivity for button colours and to
 * NavigationDrawerActivity for copyFile, so the host must be an instance of each type for those
 * paths to run.
 */
public class ContributeCelebFragment extends Fragment {
    FirebaseAuth auth = FirebaseAuth.getInstance();
    /**
     * Captured once when the fragment is constructed, so it can be null. getUserId and the sign-in
     * result fill it in later from auth.
     */
    FirebaseUser user = auth.getCurrentUser();
    /**
     * Firestore category documents, visited in this order by fetchReviewsFrom and
     * fetchFavouritesFrom. The index those methods take points into this list, which
     * onActivityCreated fills.
     */
    ArrayList<String> categories = new ArrayList<>();
    /**
     * Favourites collected from every category by fetchFavouritesFrom, then handed whole to
     * FavouriteSyncTask after the last category.
     */
    final ArrayList<Category2> favouriteEntities = new ArrayList<>();
    /**
     * Reviews collected across all categories by fetchReviewsFrom. The last step of that chain
     * checks the size to choose between ReviewSyncTask and submitting at once.
     */
    final ArrayList<Review> reviewEntities = new ArrayList<>();
    /**
     * Names of the two top-level Firestore collections, set in onActivityCreated and used to build
     * every document path below.
     */
    private String contributionCollection, userDetailCollection;
    /**
     * Image pick modes. showImageSourceDialog turns the mode held in pickSource into an activity
     * request code.
     */
    private final int modeOne = 1;
    private final int modeTwo = 2;
    private final int modeThree = 3;
    /**
     * Set to modeOne when the image is tapped, before the permission check and the source dialog.
     */
    private int pickSource;
    private AdView adView;
    /**
     * The "myPref" store that holds userEmailId, firebase_user_id, is_firebase_login, contributed
     * and base_lang_selected.
     */
    private SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    private final int invalidId = -1;
    private ProgressDialog progressDialog;
    public List<Ingredient> entities;
    /**
     * Width in pixels that a file decoded in saveScaledImage is scaled to. The height follows the
     * aspect ratio.
     */
    private final int thumbSize = 320;
    /**
     * Thumbnail from the camera's "data" extra. When it is set, saveScaledImage writes it out
     * unchanged instead of decoding the file.
     */
    private Bitmap capturedBitmap = null;
    private boolean loadingDone = false;
    private ImageView contributeImage;
    private EditText nameInput;
    private LinearLayout otherFieldsLayout;
    /**
     * Input widgets in the same order as fieldNames, so index i of one list belongs to index i of
     * the other in submitContribution.
     */
    private ArrayList<View> inputViews;
    private ArrayList<String> fieldNames;
    /**
     * Display name, product line and dataset code of the table, from GuideDataProvider, passed to
     * ContributionUploadTask.
     */
    private String entityCategory, entityKind, entityLabel;
    /**
     * Rebuilt on every submit as "key=value" strings, starting with the name.
     */
    private ArrayList<String> submitParams;
    public StorageHelper fileHelper = null;
    /**
     * Path of the chosen image. An empty or null value means no image, and submitContribution then
     * adds no image entry.
     */
    private String imagePath = "";
    /** The image before the camera opened, kept again when the camera is cancelled. */
    private String imagePathBeforeCamera;
    private Button contributeButton;
    private String pendingValue = "", pendingLabel = "";

    /**
     * Carries a downloaded file path together with a label. A null label becomes "0".
     * ImageDownloadTask passes the path on to imagePath through it.
     */
    public static class ImageResult {
        public final String filePath, label;

        public ImageResult(String f, String l) {
            this.filePath = f;
            this.label = l == null ? "0" : l;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contribute_celeb, container, false);
    }

    /**
     * Builds the whole form here because it needs both getView() and getActivity(). It needs the
     * fragment arguments to hold a "tableName" entry, which drives every GuideDataProvider lookup
     * below.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Picks the storage helper by API level. getPictureDirectory later asks it for the album
        // folder used for camera files.
        if (Build.VERSION.SDK_INT >= 8) {
            fileHelper = new ExternalStorageResolver();
        } else {
            fileHelper = new LegacyStorageHelper();
        }
        // The order matters: it is the visit order of both Firestore chains, and with these 8
        // entries the chains end at index 7.
        categories.add("places");
        categories.add("food");
        categories.add("movie");
        categories.add("animal");
        categories.add("flora");
        categories.add("language");
        categories.add("people");
        categories.add("route");
        contributionCollection = "user_contribution";
        userDetailCollection = "user_detail";
        prefs = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        contributeImage = (ImageView) getView().findViewById(R.id.contribute_image);
        adView = (AdView) getView().findViewById(R.id.adView);
        otherFieldsLayout = (LinearLayout) getView().findViewById(R.id.othertextlayout);
        nameInput = (EditText) getView().findViewById(R.id.recipe_name);
        Bundle bundle = this.getArguments();
        final String tableName = bundle.getString("tableName");
        // The display name, product line and dataset code are read once here and sent with every
        // upload from this form.
        entityKind = GuideDataProvider.getInstance().getNameToShowLike(tableName);
        entityCategory = GuideDataProvider.getInstance().getProductLine(tableName);
        entityLabel = GuideDataProvider.getInstance().getDatasetCode(tableName);
        ArrayList<String> autoCompleteColumns = GuideDataProvider.getInstance().getContributionNames(tableName);
        ArrayList<String> predefinedColumns = GuideDataProvider.getInstance().getColumnNames(tableName);
        // Predefined columns come first, then contribution names that are not already listed, so
        // duplicates are dropped. For example, columns [Name, Area] and names [Area, Tips] give
        // [Name, Area, Tips]. " Note" is then added last.
        fieldNames = new ArrayList<>();
        for (int i = 0; i < predefinedColumns.size(); i++) {
            fieldNames.add(predefinedColumns.get(i));
        }
        for (int j = 0; j < autoCompleteColumns.size(); j++) {
            if (!fieldNames.contains(autoCompleteColumns.get(j))) {
                fieldNames.add(autoCompleteColumns.get(j));
            }
        }
        // The leading space is removed by trim when the submit key is built, so this field is sent
        // as "note".
        fieldNames.add(" Note");
        inputViews = new ArrayList<>();
        getResources().getDimension(R.dimen.zodiacIconSize);
        // One row per field: a spacer, the field label, a colon and an input. The weights 1 + 8 +
        // 2 + 8 use 19 of the weight sum of 20, which leaves a small gap at the end of the row.
        for (int i = 0; i < fieldNames.size(); i++) {
            LinearLayout linearLayout = new LinearLayout(getActivity());
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER);
            // Even rows are white and odd rows light grey, which gives alternating stripes
            // starting with white.
            if (i % 2 == 0) {
                linearLayout.setBackgroundResource(R.color.white);
            } else {
                linearLayout.setBackgroundResource(R.color.grey_light);
            }
            linearLayout.setWeightSum(20.0f);
            TextView first = new TextView(getActivity());
            first.setGravity(Gravity.CENTER_VERTICAL);
            first.setTextSize(16);
            first.setTextColor(Color.BLACK);
            first.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
            linearLayout.addView(first);
            TextView second = new TextView(getActivity());
            second.setGravity(Gravity.CENTER_VERTICAL);
            second.setTextSize(16);
            second.setText(fieldNames.get(i));
            second.setTextColor(Color.BLACK);
            second.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 8.0f));
            linearLayout.addView(second);
            TextView three = new TextView(getActivity());
            three.setGravity(Gravity.CENTER);
            three.setTextSize(16);
            three.setText(":");
            three.setTextColor(Color.BLACK);
            three.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2.0f));
            linearLayout.addView(three);
            // Only predefined columns get suggestions. Their column key is the label trimmed, with
            // spaces turned into underscores and then lower-cased, so "Birth Place" queries
            // "birth_place". The distinct values of that column fill the dropdown.
            if (predefinedColumns.contains(fieldNames.get(i))) {
                final ExtendedAutoCompleteTextView autoCompleteTextView = new ExtendedAutoCompleteTextView(getActivity());
                autoCompleteTextView.setTextColor(Color.BLACK);
                autoCompleteTextView.setHint("Enter " + fieldNames.get(i).toLowerCase());
                autoCompleteTextView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 8.0f));
                List<?> autoList = GuideDataProvider.getInstance().getDistinctValues(tableName, fieldNames.get(i).trim().replaceAll(" ", "_").toLowerCase());
                ArrayAdapter<Object> myAdapter = new ArrayAdapter<Object>(getActivity(), R.layout.one_item_ingredient_add, R.id.text1, autoList.toArray());
                autoCompleteTextView.setAdapter(myAdapter);
                autoCompleteTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(final View v, final boolean hasFocus) {
                        // The 50 ms delay lets the focus change settle before the dropdown is
                        // shown or hidden. hasFocus keeps the value it had when the focus changed.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (hasFocus) {
                                    autoCompleteTextView.showDropDown();
                                } else {
                                    autoCompleteTextView.dismissDropDown();
                                }
                            }
                        }, 50);
                    }
                });
                linearLayout.addView(autoCompleteTextView);
                inputViews.add(autoCompleteTextView);
            } else {
                EditText editText = new EditText(getActivity());
                editText.setTextColor(Color.BLACK);
                editText.setHint("Enter " + fieldNames.get(i).toLowerCase());
                editText.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 8.0f));
                editText.setTextSize(16);
                linearLayout.addView(editText);
                inputViews.add(editText);
            }
            otherFieldsLayout.addView(linearLayout);
        }
        // The contribute button is enabled only while the trimmed name is non-empty. The static
        // confirmExit flag follows the same state for the host activity. contributeButton is
        // assigned just below, which is enough because text only changes after this setup has
        // finished.
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (nameInput.getText().toString().trim().length() > 0) {
                    contributeButton.setEnabled(true);
                    contributeButton.setTextColor(((ContributionActivity) getActivity()).getColorCompat(R.color.black));
                    ContributionActivity.confirmExit = true;
                } else {
                    contributeButton.setEnabled(false);
                    contributeButton.setTextColor(((ContributionActivity) getActivity()).getColorCompat(R.color.color_contribute_disable));
                    ContributionActivity.confirmExit = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Starts disabled because the name field starts empty. Only the name watcher above enables
        // it.
        contributeButton = (Button) getView().findViewById(R.id.contribute);
        contributeButton.setEnabled(false);
        contributeButton.setTextColor(((ContributionActivity) getActivity()).getColorCompat(R.color.color_contribute_disable));
        contributeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // auth is queried afresh here rather than the cached user field. Signed-in users
                // submit at once, and everyone else first chooses between sign-in and guest.
                if (auth.getCurrentUser() != null) {
                    submitContribution();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    TextView customTitleView = new TextView(getActivity());
                    customTitleView.setText(getString(R.string.contributeDialogTitle));
                    customTitleView.setBackgroundColor(getResources().getColor(R.color.title_bg));
                    customTitleView.setPadding(10, 10, 10, 10);
                    customTitleView.setGravity(Gravity.CENTER);
                    customTitleView.setTextColor(Color.WHITE);
                    customTitleView.setTextSize(20);
                    builder.setCancelable(true).setCustomTitle(customTitleView)
                            .setMessage(getString(R.string.contributeDialogMessage))
                            .setPositiveButton("Login", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    onLoginRequested();
                                }
                            })
                            .setNegativeButton("Guest", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // A guest submit stores a fixed userEmailId in prefs.
                                    // submitContribution and the upload then use it as the email.
                                    prefsEditor.putString("userEmailId", "abcd").apply();
                                    submitContribution();
                                }
                            });
                    // builder.show() already displays the dialog, and the button and message views
                    // exist only after that, so they are looked up here.
                    // setTransformationMethod(null) shows the button labels as written rather than
                    // in capitals.
                    AlertDialog alert = builder.show();
                    Button button1 = (Button) alert.findViewById(android.R.id.button1);
                    button1.setTransformationMethod(null);
                    Button button2 = (Button) alert.findViewById(android.R.id.button2);
                    button2.setTransformationMethod(null);
                    TextView textView = (TextView) alert.findViewById(android.R.id.message);
                    textView.setGravity(Gravity.CENTER);
                    if (getActivity() != null) {
                        alert.show();
                    }
                }
            }
        });
        // On API 23 and above, where runtime permissions apply, the source dialog opens only once
        // WRITE_EXTERNAL_STORAGE is held. Otherwise a request with code 1107 is sent, and
        // onRequestPermissionsResult continues from there.
        contributeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickSource = modeOne;
                if (Build.VERSION.SDK_INT < 23) {
                    showImageSourceDialog();
                } else {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        showImageSourceDialog();
                    } else {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1107);
                    }
                }
            }
        });
        entities = new ArrayList<>();
    }

    /**
     * Fills submitParams from the form and starts the upload. A blank name only shows a toast. It
     * is called from the button, from the guest choice, and at the end of the review chain that
     * follows sign-in.
     */
    private void submitContribution() {
        submitParams = new ArrayList<>();
        String nameText = nameInput.getText().toString().trim();
        if (nameText != null && !nameText.equalsIgnoreCase("")) {
            submitParams.add("name=" + nameText);
            if (imagePath != null && !imagePath.equalsIgnoreCase("")) {
                String emailId = prefs.getString("userEmailId", "");
                // The image is copied into the "contribute" folder under the cache path with a new
                // name. The name is the entry name, the stored email, the current milliseconds and
                // the original extension, so "Tower" with ".jpg" gives "Tower<email><millis>.jpg".
                // The param records only that new name.
                String newImageName = nameText + emailId + System.currentTimeMillis() + imagePath.substring(imagePath.lastIndexOf("."));
                ((NavigationDrawerActivity) getActivity()).copyFile(imagePath, AppState.cachePath + "contribute/" + newImageName);
                submitParams.add("image=" + newImageName);
            }
            // Only non-blank inputs are sent. The key is the label trimmed, lower-cased and with
            // spaces as underscores, so " Note" becomes "note" and "Birth Place" becomes
            // "birth_place". Index i matches fieldNames because both lists were filled in the same
            // loop.
            for (int i = 0; i < inputViews.size(); i++) {
                if (((TextView) inputViews.get(i)).getText() != null && !((TextView) inputViews.get(i)).getText().toString().trim().equalsIgnoreCase("")) {
                    submitParams.add(fieldNames.get(i).trim().toLowerCase().replaceAll(" ", "_") + "=" + ((TextView) inputViews.get(i)).getText().toString().trim());
                }
            }
            uploadContributionWithDialog(nameText);
        } else {
            AppHelper.showToastIfNotEmpty(getActivity(), "Enter name first!", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Sets imagePath to a new temp file and launches the camera with caseId as the request code.
     * The intent carries no output URI, so the camera returns at most a small thumbnail in the
     * "data" extra. If the file cannot be created, the camera is not opened.
     */
    private void startCameraCapture(int caseId) {
        imagePathBeforeCamera = imagePath;
        File photoFile = null;
        try {
            // createCaptureFile already moves imagePath to the new file, so the old value has to
            // be saved in the line above before this call.
            photoFile = createCaptureFile();
        } catch (IOException ex) {
            // Without a file the camera is not opened
            ex.printStackTrace();
            return;
        }
        imagePath = photoFile.getAbsolutePath();
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(cameraIntent, caseId);
        }
    }

    /**
     * Resolves a content URI to a file path by querying its DATA column and reading the first row.
     * It returns null when no cursor or no such column comes back, as the existing check notes.
     */
    public String getRealPathFromUri(final Uri contentUri, Activity activity) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.managedQuery(contentUri, proj, null, null, null);
        // A file URI, or a provider without a file path, gives no path
        if (cursor == null || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
            return null;
        }
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    private void onLoginRequested() {
        startFirebaseLogin();
    }

    /**
     * Opens the FirebaseUI sign-in screen with only the email provider. The result comes back as
     * request code 990 in onActivityResult. Any exception while building or starting the intent is
     * only logged, and the user stays on the form.
     */
    public void startFirebaseLogin() {
        List<com.firebase.ui.auth.AuthUI.IdpConfig> providers = Arrays.asList(
                new com.firebase.ui.auth.AuthUI.IdpConfig.EmailBuilder().build());

// Create and launch sign-in intent
        try {
            startActivityForResult(
                    com.firebase.ui.auth.AuthUI.getInstance()
                            .createSignInIntentBuilder()
                            .setAvailableProviders(providers)
                            .setTosUrl("http://www.guideapps.example/terms.php")
                            .setPrivacyPolicyUrl("http://www.guideapps.example/privacy.php")
                            .setLogo(R.drawable.logo)
                            .setTheme(R.style.AppTheme)
                            .build(),
                    990);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Code 601 opens EmailSelectionActivity with request code 560, but only when the first
     * permission was granted. Code 1107 is the storage request from the image tap and continues to
     * the source dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 601: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(getActivity(), EmailSelectionActivity.class), 560);
                }
                return;
            }
            case 1107: {
                showImageSourceDialog();
                return;
            }
        }
    }

    /**
     * Acts on three request codes: 224 for the camera, 532 for the gallery and 990 for sign-in.
     * Any other code only gets the path split below.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String filePath = "", fileName = "";
        // Splits imagePath at its last slash. For example, "/a/b/IMG_1.jpg" gives filePath "/a/b/"
        // and fileName "IMG_1.jpg". Both stay empty when no image is set.
        if (imagePath != null && !imagePath.equalsIgnoreCase("")) {
            filePath = imagePath.substring(0, imagePath.lastIndexOf("/") + 1);
            fileName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
        }
        if (requestCode == 224) { // take photo
            if (resultCode == Activity.RESULT_OK) {
                // The capture intent carries no output URI, so the camera returns a thumbnail in
                // the "data" extra. saveScaledImage writes that thumbnail into the temp file
                // created before launch.
                if (data != null && data.getExtras() != null) {
                    capturedBitmap = (Bitmap) data.getExtras().get("data");
                }
                // The file is written first so that the preview decode and the media scan both
                // find real content at imagePath.
                saveScaledImage(filePath, fileName);
                showAndScanImage();
            } else {
                // A cancelled or failed capture returns to the image chosen before the camera
                // opened, leaving the empty temp file unused.
                imagePath = imagePathBeforeCamera;
            }
        } else if (requestCode == 532) { //choose from gallery
            if (resultCode == Activity.RESULT_OK) {
                Uri selectedImageUri = data.getData();
                getRealPathFromUri(selectedImageUri, getActivity());
                // Content URIs whose string starts with the prefix checked here are copied to a
                // local file by ImageDownloadTask on a worker thread. Other content URIs resolve
                // to their path through the DATA column. File URIs use their own path after the
                // scheme is removed.
                if (selectedImageUri.getScheme().equalsIgnoreCase("content")) {
                    if (data.getDataString().startsWith("content://com.google.android")) {
                        ImageDownloadTask task = new ImageDownloadTask(data);
                        // From Honeycomb (API 11) on, executeOnExecutor runs the task on the
                        // thread pool instead of the default serial executor.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            task.execute();
                        }
                    } else {
                        imagePath = getRealPathFromUri(selectedImageUri, getActivity());
                        displayScaledImage();
                    }
                } else if (selectedImageUri.getScheme().equalsIgnoreCase("file")) {
                    imagePath = data.getDataString().replace("file://", "");
                    displayScaledImage();
                }

            }
        } else if (requestCode == 990) {
            if (resultCode == Activity.RESULT_OK) {
                com.firebase.ui.auth.IdpResponse response = com.firebase.ui.auth.IdpResponse.fromResultIntent(data);
// Successfully signed in
                if (response != null) {
                    response.getError();
                }
                // user was captured when the fragment was built, so it is read from auth only if
                // it is still null.
                if (auth != null) {
                    if (user == null){
                        user = auth.getCurrentUser();
                    }
                    if (user != null) {
                        // This non-cancelable dialog stays up until the review chain ends, in
                        // ReviewSyncTask.onPostExecute or in the no-reviews branch of
                        // fetchReviewsFrom.
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setMessage(getActivity().getString(R.string.processing_data));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        // The signed-in email replaces any guest value saved before, so later
                        // uploads carry the real account email.
                        prefsEditor.putString("userEmailId", user.getEmail());
                        prefsEditor.apply();
                        prefsEditor.putString("firebase_user_id",user.getUid()).apply();
                        AppEntry appEntry = new AppEntry("80",
                                "Cape Town",
                                "com.seltavik.cg.capetown", null);
                        FirebaseFirestore db = FirebaseFirestore.getInstance();
                        // Both documents under user_detail/<uid> go into one batch so that they
                        // commit together. The commit is asynchronous, and its listener only
                        // records the is_firebase_login flag without waiting on anything else.
                        WriteBatch batch = db.batch();
                        Map<String, Object> appMap = appEntry.toMap();
                        batch.set(db.collection(userDetailCollection).document(user.getUid()).collection("app_collection").document("622"), appMap);
                        FavouriteEntry favouriteEntry = new FavouriteEntry(user.getUid(), user.getDisplayName(), user.getEmail(), String.valueOf(user.getPhotoUrl()));
                        Map<String, Object> loginMap = favouriteEntry.toMap();
                        batch.set(db.collection(userDetailCollection).document(user.getUid()).collection("profile").document("login_info"), loginMap);
                        try {
                            batch.commit().addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        prefsEditor.putBoolean("is_firebase_login", true).apply();
                                        System.out.println("onActivityResult User Detail saved Data saved ");
                                    } else {
                                        prefsEditor.putBoolean("is_firebase_login", false).apply();
                                        System.out.println("onActivityResult Data not saved :" + task.getException());
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Two chains start side by side. The review fetch ends in the submit, and
                        // the favourite upload ends in the favourite reconcile. ReviewFetchTask
                        // only starts the first query, and the rest runs in Firestore listeners.
                        new ReviewFetchTask().execute();
                        FavouriteUploadTask favouriteUploadTask = new FavouriteUploadTask();
                        favouriteUploadTask.execute();
                    }
                }

            }
        }
    }

    /**
     * Creates the capture file and points imagePath at it. An IOException from file creation
     * passes straight to the caller.
     */
    private File createCaptureFile() throws IOException {
        File file = createTempImageFile();
        imagePath = file.getAbsolutePath();
        return file;
    }

    /**
     * The name is "IMG_", a yyyyMMdd_HHmmss stamp and "_", then the random part added by
     * createTempFile, ending in ".jpg". When getPictureDirectory returns null, createTempFile
     * falls back to the default temporary directory.
     */
    private File createTempImageFile() throws IOException {
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + stamp + "_";
        return File.createTempFile(imageFileName, /* prefix */
                ".jpg", /* suffix */
                getPictureDirectory()        /* directory */
        );
    }

    /**
     * Returns the album folder from fileHelper when external storage is mounted and the folder
     * exists or can be made, and null otherwise. mkdirs returns false for a folder that already
     * exists, which is why exists is checked as well.
     */
    private File getPictureDirectory() {
        File file = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            file = fileHelper.getAlbumStorageDir(getAppName());
            if (file != null && !file.mkdirs() && !file.exists()) {
                Log.d("Camera app_name", "failed to create directory");
                file = null;
            }
        } else {
            Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
        }

        return file;
    }

    private String getAppName() {
        return getString(R.string.app_name);
    }

    /**
     * Shows the saved image and then makes it visible to the media scanner, but only while a path
     * is set.
     */
    private void showAndScanImage() {
        if (imagePath != null) {
            displayScaledImage();
            broadcastMediaScan();
        }
    }

    /**
     * The first decode, with inJustDecodeBounds, reads only the size. The second decodes pixels
     * with inSampleSize. The result is then stretched to 100x100 for the preview, whatever its
     * shape.
     */
    private void displayScaledImage() {
        // Get the dimensions of the View
        int targetW = contributeImage.getWidth();
        int targetH = contributeImage.getHeight();

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = 1;
        // For example, a 2000x1500 photo in a 500x500 view gives min(4, 3) = 3. Before layout,
        // both view sizes are 0 and the factor stays 1.
        if (targetW > 0 || targetH > 0) {
            scaleFactor = Math.min(photoW / targetW, photoH / targetH);
        }

        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        Bitmap originalImage = BitmapFactory.decodeFile(imagePath, bmOptions);
        File file = new File(imagePath);

        try {
            // The preview changes only when the file is still there. Errors, including running out
            // of memory, are logged and leave the old preview in place.
            if (file.exists()) {
                contributeImage.destroyDrawingCache();
                contributeImage.setImageResource(0);

                contributeImage.setImageBitmap(scaleBitmap(originalImage, 100, 100, imagePath));
            }
        } catch (java.lang.OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a scan broadcast for the image file so that gallery apps index it.
     */
    private void broadcastMediaScan() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(imagePath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        getActivity().sendBroadcast(mediaScanIntent);
    }

    /**
     * Lists three choices: take a photo, choose from the library, or cancel. The request code used
     * depends on pickSource.
     */
    private void showImageSourceDialog() {
        final CharSequence[] options = {getString(R.string.take_photo), getString(R.string.choose_from_library), getString(R.string.cancel_title_case)};

        AlertDialog.Builder imagePickerBuilder = new AlertDialog.Builder(getActivity());
        imagePickerBuilder.setTitle(getString(R.string.add_photo_msg));
        imagePickerBuilder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Choices are matched by their label text, so the three resource strings must
                // differ from each other.
                if (options[item].equals(getString(R.string.take_photo))) {
                    // Request codes per mode: modeOne uses 224 for the camera and 532 for the
                    // gallery, modeTwo uses 222 and 534, and modeThree uses 223 and 544.
                    // onActivityResult acts on 224 and 532.
                    if (pickSource == modeTwo) {
                        startCameraCapture(222);
                    } else {
                        if (pickSource == modeOne) {

                            startCameraCapture(224);
                        } else if (pickSource == modeThree) {
                            startCameraCapture(223);
                        }
                    }
                } else if (options[item].equals(getString(R.string.choose_from_library))) {
                    // Choose from gallery
                    Intent galleryIntent;
                    int intentId = 0;
                    if (pickSource == modeTwo) {
                        intentId = 534;
                    } else {
                        if (pickSource == modeOne) {
                            intentId = 532;
                        } else
                        if (pickSource == modeThree) {
                            intentId = 544;
                        }
                    }
                    // ACTION_PICK over external images, wrapped in a chooser. The chosen URI
                    // arrives as data.getData() under the request code picked above.
                    galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    galleryIntent.setType("image/*");
                    startActivityForResult(Intent.createChooser(galleryIntent, getString(R.string.select_file_msg)), intentId);
                } else if (options[item].equals(getString(R.string.cancel_title_case))) {
                    dialog.dismiss();
                }
            }
        });
        imagePickerBuilder.show();
    }

    /**
     * Stretches the image to exactly targetWidth x targetHeight without keeping the aspect ratio.
     * For example, 200x100 into 100x100 scales x by 0.5 and y by 1.0. A zero width or height gives
     * an infinite scale. path is not used.
     */
    public Bitmap scaleBitmap(Bitmap originalImage, int targetHeight, int targetWidth, String path) {
        int width = originalImage.getWidth();
        int height = originalImage.getHeight();
        float scaleWidth = ((float) targetWidth) / width;
        float scaleHeight = ((float) targetHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(
                originalImage, 0, 0, width, height, matrix, false);
        return resizedBitmap;
    }

    /**
     * Writes a JPEG at quality 100 to path + fileName. It uses the camera thumbnail when there is
     * one, and otherwise the decoded file rescaled to thumbSize wide. For example, a 640x480 image
     * gives a height of 480*320/640 = 240.
     */
    private void saveScaledImage(String path, String fileName) {
        try {

            Bitmap mBitmap;
            Bitmap bitmap = null;
            if (capturedBitmap == null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // RGB_565 stores 2 bytes per pixel instead of 4, which halves the memory of the
                // first decode attempt.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                if (!(path + fileName).equalsIgnoreCase("")) {
                    try {
                        if (contributeImage != null) {
                            contributeImage.destroyDrawingCache();
                        }
                        bitmap = BitmapFactory.decodeFile(path + fileName, options);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // If the plain decode fails, BitmapDecoder retries with a decode fitted to
                // 320x320.
                if (bitmap == null) {
                    bitmap = BitmapDecoder.decodeScaled(path + fileName, thumbSize, thumbSize, BitmapDecoder.ScaleMode.FIT);
                }
                // ht stays 0 if both decodes failed. The division uses integers, so the height is
                // rounded down.
                int ht = 0;
                if (bitmap != null) {
                    ht = (bitmap.getHeight() * thumbSize / bitmap.getWidth());
                }
                mBitmap = scaleBitmap(bitmap, ht, thumbSize, imagePath);
            } else {
                mBitmap = capturedBitmap;
            }
            // The output goes back to the same file the image was read from, so the original is
            // overwritten.
            File mediaStorageDir = new File(path);
            File mediaFile = new File(mediaStorageDir.getAbsolutePath(), fileName);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(mediaFile);
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // Both bitmaps are recycled to free their pixels. mBitmap can be capturedBitmap itself
            // when the camera thumbnail was used.
            if (bitmap != null) {
                bitmap.recycle();
            }
            mBitmap.recycle();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Copies the image at uri into a new file, named after the app with spaces removed plus
     * "_<millis>.jpg". The file goes into a folder named after the app on external storage, or
     * into the cache directory when storage is not mounted.
     */
    private String downloadImageFromUri(URI uri) {
        File storageDir;
        String fileName;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            storageDir = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
        } else {
            storageDir = getActivity().getCacheDir();
        }
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        String appName = getString(R.string.app_name);
        appName = appName.replace(" ", "");
        fileName = appName + "_" + System.currentTimeMillis() + ".jpg";
        File file = new File(storageDir, fileName);
        try {
            InputStream is = null;
            // Content URIs with the checked prefix are read through the ContentResolver, and
            // anything else is opened as a URL stream. The copy then runs in 256-byte chunks.
            if (uri.toString().startsWith("content://com.google.android")) {
                is = getActivity().getContentResolver().openInputStream(Uri.parse(uri.toString()));
            } else {
                URL url = new URL(uri.toString());
                is = url.openStream();
            }
            OutputStream os = new FileOutputStream(file);
            byte[] b = new byte[256];
            int length;
            while ((length = is.read(b)) != -1) {
                os.write(b, 0, length);
            }

        } catch (Exception e) {
            Log.d(getClass().getName(), "Exception: " + e.getMessage());
            e.printStackTrace();
            try {
                return file.getAbsolutePath();
            } catch (Exception e1) {
            }
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * With a connection, starts ContributionUploadTask and sets the "contributed" flag in prefs.
     * Without one, a non-cancelable dialog appears. "Later" starts the same task anyway, and "Try
     * Now" calls this method again to check the network afresh, which may show the dialog again.
     */
    private void uploadContributionWithDialog(final String name) {
        if (AppHelper.isNetworkConnected(getActivity())) {
            new ContributionUploadTask(getActivity(), name, submitParams, imagePath, null, entityCategory, entityLabel, prefs.getString("userEmailId", ""), entityKind, true).execute();
            prefsEditor.putBoolean("contributed", true);
            prefsEditor.apply();
            System.out.println("Contribute celeb fragment : contributed");
            System.out.println("Contribute celeb fragment : user id : " + prefs.getString("userEmailId", ""));

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            TextView customTitleView = new TextView(getActivity());
            customTitleView.setText("Hang On!");
            customTitleView.setPadding(10, 10, 10, 10);
            customTitleView.setGravity(Gravity.CENTER);
            customTitleView.setBackgroundColor(getActivity().getResources().getColor(R.color.title_bg));
            customTitleView.setTextColor(Color.WHITE);
            customTitleView.setTextSize(20);
            builder.setCustomTitle(customTitleView)
                    .setMessage(getString(R.string.pending_contribution_message))
                    .setCancelable(false)
                    .setPositiveButton("Later", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            new ContributionUploadTask(getActivity(), name, submitParams, imagePath, null, entityCategory, entityLabel, prefs.getString("userEmailId", ""), entityKind, true).execute();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("Try Now", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            uploadContributionWithDialog(name);
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.show();
            Button button1 = (Button) alert.findViewById(android.R.id.button1);
            button1.setTransformationMethod(null);
            TextView textView = (TextView) alert.findViewById(android.R.id.message);
            textView.setGravity(Gravity.CENTER);
            alert.show();
        }
    }

    /**
     * doInBackground only starts the chain at index 0 and returns null right away. The Firestore
     * listeners are registered with the activity, so they run on its main thread.
     */
    public class ReviewFetchTask extends AsyncTask<Void, Void, ArrayList<Review>> {
        protected ArrayList<Review> doInBackground(Void... params) {
            fetchReviewsFrom(0);
            return null;
        }
    }

    /**
     * Reads review_collection for the user under one category, adds each document as a Review,
     * then calls itself with index + 1. With 8 categories the calls run for 0 through 7, and index
     * 7 ends the chain. With no user id, nothing is queried and the chain stops here.
     */
    public void fetchReviewsFrom(final int index) {
        final String collectionName = categories.get(index);
        final String userId = getUserId();
        if (userId != null) {
            FirebaseFirestore.getInstance()
                    .collection(contributionCollection)
                    .document(collectionName)
                    .collection("user_collection")
                    .document(userId)
                    .collection("review_collection")
                    .get()
                    .addOnCompleteListener(getActivity(), new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                Log.d("Firestore", "task is successful: addOnCompleteListener",
                                        task.getException());
                                // Each document needs entity_id stored as a number, which is read
                                // as a Long, along with the rating, feedback and timestamp fields.
                                // A document that fails a cast is logged and skipped. The display
                                // name comes from the signed-in user.
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    Log.d("Firestore", document.getId());
                                    try {
                                        Log.d("Firestore", document.getId());
                                        Review reviewEntity = new Review(
                                                ((Long) document.getData().get("entity_id")).intValue(),
                                                String.valueOf(document.getData().get("entity_rating")),
                                                (String) document.getData().get("entity_feedback"),
                                                (String) document.getData().get("entity_rate_timeStamp"),
                                                userId, user.getDisplayName(), 1);
                                        reviewEntities.add(reviewEntity);
                                        System.out.println("Entity id : " + ((Long) document.getData().get("entity_id")).intValue());
                                        System.out.println("Enitities size : " + reviewEntities.size());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            } else {
                                Log.d("Firestore", "Error getting documents: addOnCompleteListener",
                                        task.getException());
                                System.out.println("getEdubankListFromFirebaseDb : addOnCompleteListener : task is unsuccessful");
                            }

                            // The next category is queried whether this one succeeded or not,
                            // because a failed task also reaches onComplete.
                            if (index < categories.size() - 1) {
                                fetchReviewsFrom(index + 1);
                            }
                            // after the last category, store the collected reviews
                            if (index >= categories.size() - 1) {
                                // When no reviews were found, the progress dialog from sign-in is
                                // dismissed and the submit made here.
                                if (reviewEntities != null && reviewEntities.size() > 0) {
                                    new ReviewSyncTask(reviewEntities).execute();
                                } else {
                                    progressDialog.dismiss();
                                    submitContribution();
                                }
                            }
                        }
                    }).addOnFailureListener(getActivity(), new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Log.d("Firestore", "Error getting documents: addOnFailureListener");
                    System.out.println("getEdubankListFromFirebaseDb : addOnFailureListener ");
                }
            });
        }
    }

    /**
     * Same chain pattern as fetchReviewsFrom, reading favourite_collection. Each document becomes
     * a Category2 with an id, a name and a table name. After the last category, a non-empty result
     * goes to FavouriteSyncTask, and an empty one ends the chain.
     */
    private void fetchFavouritesFrom(final int index) {
        final String collectionName = categories.get(index);
        final String userId = getUserId();
        if (userId != null) {
            Log.d("Firestore", "getEdubankListFromFirebaseDb");
            FirebaseFirestore.getInstance()
                    .collection(contributionCollection)
                    .document(collectionName)
                    .collection("user_collection")
                    .document(userId)
                    .collection("favourite_collection")
                    .get()
                    .addOnCompleteListener(getActivity(), new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                Log.d("Firestore", "task is successful: addOnCompleteListener",
                                        task.getException());
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    Log.d("Firestore", document.getId());
                                    try {
                                        Log.d("Firestore", document.getId());
                                        Category2 favouriteEntity = new Category2(((Long) document.getData().get("entity_id")).intValue(),
                                                (String) document.getData().get("entity_name"), (String) document.getData().get("entity_tableName"), null, 0);

                                        favouriteEntities.add(favouriteEntity);
                                        System.out.println("Entity id : " + ((Long) document.getData().get("entity_id")).intValue());
                                        System.out.println("Enitities size : " + favouriteEntities.size());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            } else {
                                Log.d("Firestore", "Error getting documents: addOnCompleteListener",
                                        task.getException());
                                System.out.println("getEdubankListFromFirebaseDb : addOnCompleteListener : task is unsuccessful");
                            }

                            if (index < categories.size() - 1) {
                                fetchFavouritesFrom(index + 1);
                            }
                            // after the last category, sync the collected favourites
                            if (index >= categories.size() - 1) {
                                if (favouriteEntities != null && favouriteEntities.size() > 0) {
                                    new FavouriteSyncTask(favouriteEntities).execute();
                                }
                            }
                        }
                    }).addOnFailureListener(getActivity(), new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    Log.d("Firestore", "Error getting documents: addOnFailureListener");
                    System.out.println("getEdubankListFromFirebaseDb : addOnFailureListener ");
                }
            });
        }
    }

    /**
     * Writes each fetched review into the user database off the main thread. It then closes the
     * sign-in progress dialog on the main thread and submits the contribution.
     */
    public class ReviewSyncTask extends AsyncTask<Void, Void, Void> {

        private ArrayList<Review> reviewEntities;

        public ReviewSyncTask(ArrayList<Review> reviewEntities) {

            this.reviewEntities = reviewEntities;
        }

        /**
         * Each review gets its own GuideDataProvider(true) instance for its insert.
         */
        protected Void doInBackground(Void... params) {

            if (reviewEntities != null && reviewEntities.size() > 0) {
                System.out.println("revEntityListFromFirebseDb EntityId : " + reviewEntities.get(0).getEntityId());
                for (int i = 0; i < reviewEntities.size(); i++) {
                    new GuideDataProvider(true).insertFeedback(reviewEntities.get(i));
                    System.out.println("RevEntityListToAdd : Data saved to user Db from Firebase successfully");
                }
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            submitContribution();
        }
    }

    /**
     * Builds one Firestore batch of all local favourites not yet synced, off the main thread. It
     * commits the batch on the main thread, and on success marks those favourites synced and
     * starts fetchFavouritesFrom(0).
     */
    private class FavouriteUploadTask extends AsyncTask<Void, Void, ArrayList<Category2>> {

        /**
         * The batch is created when the task is constructed and is filled only in doInBackground.
         */
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();

        WriteBatch writeBatch = firestore.batch();

        protected ArrayList<Category2> doInBackground(Void... params) {
            ArrayList<Category2> favouriteEntities = new GuideDataProvider(true).getUnsyncedFavorites();
            if (favouriteEntities != null && favouriteEntities.size() > 0) {
                String userId = getUserId();
                String appId = "app_id_" + 622 + "_" + userId;
                if (userId != null) {
                    for (int i = 0; i < favouriteEntities.size(); i++) {
                        // An unmatched view type, or a list_view with an unlisted table, has no category and is
                        // not uploaded.
                        String collectionName = null;
                        // Maps the view type to a category document. For example, list_view with
                        // table Celebrity_Cells goes to "people", and map_view goes to "places".
                        switch (favouriteEntities.get(i).getViewType()) {
                            case "map_view":
                                collectionName = "places";
                                break;
                            case "food_view":
                                collectionName = "food";
                                break;
                            case "list_view":
                                if (favouriteEntities.get(i).getTableName().equalsIgnoreCase("movie")) {
                                    collectionName = "movie";
                                } else if (favouriteEntities.get(i).getTableName().equalsIgnoreCase("flora")) {
                                    collectionName = "flora";
                                } else if (favouriteEntities.get(i).getTableName().equalsIgnoreCase("animal")) {
                                    collectionName = "animal";
                                } else if (favouriteEntities.get(i).getTableName().equalsIgnoreCase("Celebrity_Cells")) {
                                    collectionName = "people";
                                }
                                break;
                            case "language_view":
                                collectionName = "language";
                                break;
                            case "route_view":
                                collectionName = "route";
                                break;
                        }
                        if (collectionName == null) {
                            continue;
                        }

                        // The document id is the lower-cased table name, an underscore and the
                        // entity id, so table "Movie" with id 12 gives "movie_12". Uploading the
                        // same favourite again overwrites that one document.
                        String doc = favouriteEntities.get(i).getTableName().toLowerCase() + "_" + favouriteEntities.get(i).getEntityId();
                        Map<String, Object> entityMap;
                        FavouriteEntry entryMap = new FavouriteEntry(favouriteEntities.get(i).getEntityId(),
                                favouriteEntities.get(i).getEntityName().toLowerCase(),
                                favouriteEntities.get(i).getTableName().toLowerCase(),
                                favouriteEntities.get(i).getImage(),"622","Cape Town");
                        entityMap = entryMap.toMap();
                        DocumentReference favDoc = firestore.collection(contributionCollection)
                                .document(collectionName)
                                .collection("user_collection")
                                .document(userId)
                                .collection("favourite_collection")
                                .document(doc);
                        writeBatch.set(favDoc, entityMap);
                    }
                } else {
                    System.out.println("User logged out");
                }
            } else {
                System.out.println("Entity is null");
            }

            return favouriteEntities;
        }

        /**
         * The batch is committed even when nothing was added to it.
         */
        protected void onPostExecute(final ArrayList<Category2> favouriteEntities) {
            super.onPostExecute(favouriteEntities);
            writeBatch.commit().addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        // The sync marks are written on a separate background task so that
                        // database writes stay off the main thread.
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                for (int i = 0; i < favouriteEntities.size(); i++) {
                                    new GuideDataProvider(true).markFavoriteSynced(favouriteEntities.get(i).getEntityId(), favouriteEntities.get(i).getTableName());
                                    System.out.println("AddFavouriteToFirebaseDatabase updateFirebaseUserDBSyncStatus success");
                                }
                                return null;
                            }
                        }.execute();

                        // The fetch starts only after a successful commit, so the remote list
                        // already holds the local unsynced favourites when both sides are
                        // compared.
                        fetchFavouritesFrom(0);
                    } else {
                        System.out.println("AddFavouriteToFirebaseDatabase onPostExecute Data not saved :" + task.getException());
                    }
                }
            }).addOnFailureListener(getActivity(), new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {

                }
            });

        }
    }

    /**
     * Makes the user database match the favourites read from Firestore. Remote entries missing
     * locally are added, and local entries missing remotely are removed.
     */
    private class FavouriteSyncTask extends AsyncTask<Void, Void, Void> {

        private ArrayList<Category2> favEntities;

        public FavouriteSyncTask(ArrayList<Category2> favouriteEntities) {
            this.favEntities = favouriteEntities;
        }

        protected Void doInBackground(Void... params) {
            ArrayList<Category2> favEntityListToAdd;
            ArrayList<Category2> favEntityListToDelete;
            ArrayList<Category2> favEntityListFromUserDb = new GuideDataProvider(true).getAllFavorites();

            Log.d("Firestore", "AddRemoveFavouriteToUserDb: doInBackground");
            System.out.println("edu favEntityListFromFirebseDb:"+favEntities.size()+" favEntityListFromUserDb:"+favEntityListFromUserDb.size());
            // toAdd is remote minus local, and toDelete is local minus remote. For example, local
            // {movie 1, movie 2} and remote {movie 2, flora 5} give toAdd {flora 5} and toDelete
            // {movie 1}. Removals run before additions.
            favEntityListToAdd = subtractEntities(favEntityListFromUserDb, favEntities);
            favEntityListToDelete = subtractEntities(favEntities, favEntityListFromUserDb);
            System.out.println("edu favEntityListToAdd:"+favEntityListToAdd.size()+" favEntityListToDelete:"+favEntityListToDelete.size());
            if (favEntityListToDelete != null && favEntityListToDelete.size() > 0) {
                new GuideDataProvider(true).removeFavorites(favEntityListToDelete);
            }
            if (favEntityListToAdd != null && favEntityListToAdd.size() > 0) {
                System.out.println("FavEntityListToAdd EntityId : " + favEntityListToAdd.get(0).getEntityId());
                System.out.println("FavEntityListToAdd EntityTableName : " + favEntityListToAdd.get(0).getTableName());
                for (int i = 0; i < favEntityListToAdd.size(); i++) {
                    // Language words are looked up with the base language from prefs, which
                    // defaults to "none". They are stored with the image "NoImage" and the view
                    // type language_view, and only when the lookup returns a list.
                    if (favEntityListToAdd.get(i).getTableName().equalsIgnoreCase("ld_word")) {
                        String selectedBaseLanguage = prefs.getString("base_lang_selected", "none");
                        String langWordId = String.valueOf(favEntityListToAdd.get(i).getEntityId());
                        List<LanguageWord> entity = GuideDataProvider.getInstance().getWordSetsByIds(selectedBaseLanguage, langWordId);
                        String categoryName = GuideDataProvider.getInstance().getWordCategory(favEntityListToAdd.get(i).getEntityId());
                        if (entity != null) {
                            new GuideDataProvider(true).addFavorite(favEntityListToAdd.get(i).getEntityId(),
                                    favEntityListToAdd.get(i).getEntityName(), "NoImage",
                                    "ld_word",
                                    categoryName,
                                    "language_view", 1);
                            System.out.println("FavEntityListToAdd : Lang Data saved to user Db from Firebase successfully");
                        } else if (entity == null) {
                            System.out.println("FavEntityListToAdd : Lang Entity is null : Data not saved to user DB");
                        }
                    } else if (favEntityListToAdd.get(i).getTableName().equalsIgnoreCase("Celebrity_Cells") || favEntityListToAdd.get(i).getTableName().equalsIgnoreCase("animal") || favEntityListToAdd.get(i).getTableName().equalsIgnoreCase("flora")
                            || favEntityListToAdd.get(i).getTableName().equalsIgnoreCase("movie") || favEntityListToAdd.get(i).getTableName().equalsIgnoreCase("book")) {
                        // For these list tables, the stored category is the table's display name
                        // from getNameToShowLike. Other tables, in the branch below, use the
                        // entity's own category. Image and view type come from the local entity
                        // detail.
                        Category2 entity = GuideDataProvider.getInstance().getEntityDetail(favEntityListToAdd.get(i).getEntityId(), favEntityListToAdd.get(i).getTableName());
                        String category = GuideDataProvider.getInstance().getNameToShowLike(favEntityListToAdd.get(i).getTableName());
                        System.out.println("Category of entity : " + category);
                        if (entity != null) {
                            new GuideDataProvider(true).addFavorite(entity.getEntityId(),
                                    entity.getEntityName(), entity.getImage(), favEntityListToAdd.get(i).getTableName(),
                                    category, entity.getViewType(), 1);
                            System.out.println("FavEntityListToAdd : Data saved to user Db from Firebase successfully");
                        } else if (entity == null) {
                            System.out.println("FavEntityListToAdd : Entity is null : Data not saved to user DB");
                        }
                    } else {
                        Category2 entity = GuideDataProvider.getInstance().getEntityDetail(favEntityListToAdd.get(i).getEntityId(), favEntityListToAdd.get(i).getTableName());
                        if (entity != null) {
                            new GuideDataProvider(true).addFavorite(entity.getEntityId(),
                                    entity.getEntityName(), entity.getImage(), favEntityListToAdd.get(i).getTableName(),
                                    entity.getCategory(), entity.getViewType(), 1);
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
     * Returns the items of entityList2 that have no match in entityList1. A match means the same
     * entity id and table names equal ignoring case. Each result is a new Category2 with only id,
     * name and table name set. An item with a null table name never matches and is always
     * returned. The cost grows with the product of the two sizes.
     */
    private ArrayList<Category2> subtractEntities(ArrayList<Category2> entityList1, ArrayList<Category2> entityList2) {
        ArrayList<Category2> result = new ArrayList<>();
        boolean exists = false;
        for (Category2 item2 : entityList2) {
            exists = false;
            for (Category2 item1 : entityList1) {
                if (item2.getEntityId() == item1.getEntityId() && item2.getTableName() != null && item2.getTableName().equalsIgnoreCase(item1.getTableName())) {
                    exists = true;
                }
            }
            if (!exists) {
                result.add(new Category2(item2.getEntityId(), item2.getEntityName(), item2.getTableName(), null, 0));
            }
        }
        return result;
    }

    // AsyncTask to download image
    class ImageDownloadTask extends AsyncTask<Void, Void, String> {
        /**
         * The gallery result intent. Its data string is the URI that downloadImageFromUri copies.
         */
        private Intent dataIntent;

        public ImageDownloadTask(Intent dataIntent) {
            this.dataIntent = dataIntent;
        }

        /**
         * Replaces the shared progressDialog reference, which onPostExecute dismisses when the
         * copy finishes.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
            progressDialog.setMessage(getString(R.string.loading_data));
            progressDialog.show();
        }

        /**
         * imagePath is assigned on the worker thread. The result is always "success", even when
         * downloadImageFromUri returned null.
         */
        protected String doInBackground(Void... params) {
            String path = downloadImageFromUri(URI.create(dataIntent.getDataString()));
            ImageResult result = new ImageResult(path, "0");
            imagePath = result.filePath;
            return "success";
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The preview is drawn from the new imagePath before the loading dialog is dismissed.
            if (result.equalsIgnoreCase("success")) {
                displayScaledImage();
            }
            progressDialog.dismiss();
        }
    }

    /**
     * Returns the uid of the cached user, or of auth's current user, which is then cached in user.
     * It returns null when nobody is signed in. Once a user is cached, it is returned without
     * asking auth again.
     */
    public String getUserId() {
        if (user == null) {
            if (auth.getCurrentUser() != null) {
                user = auth.getCurrentUser();
                return user.getUid();
            } else {
                return null;
            }
        } else {
            return user.getUid();
        }
    }
}
