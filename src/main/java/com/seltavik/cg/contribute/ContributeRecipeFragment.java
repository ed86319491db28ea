/*
 * Builds the screen where a user enters a recipe (name, servings, cooking time, a photo,
 * ingredients and preparation steps) and sends it as a list of "key=value" strings to
 * ContributionUploadTask. The contribute button submits at once for a signed-in Firebase user.
 * Otherwise it offers guest submission, or a FirebaseUI email sign-in. A successful sign-in writes
 * profile documents to Firestore, pulls the user's reviews and favourites back into the local user
 * database, pushes unsynced local favourites up, and then submits the recipe. Photos come from the
 * camera or a gallery pick, and every path ends by storing the chosen file location in imagePath
 * and previewing it.
 */
package com.seltavik.cg.contribute;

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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.seltavik.cg.activity.ContributionActivity;
import com.seltavik.cg.activity.EmailSelectionActivity;
import com.seltavik.cg.activity.ExtendedAutoCompleteTextView;
import com.seltavik.cg.activity.NavigationDrawerActivity;
import com.seltavik.cg.adapters.IngredientAdapter;
import com.seltavik.cg.adapters.StepListAdapter;
import com.seltavik.cg.capetown.R;
import com.seltavik.cg.database.AppHelper;
import com.seltavik.cg.database.AppState;
import com.seltavik.cg.database.GuideDataProvider;
import com.seltavik.cg.database.NutritionDatabase;
import com.seltavik.cg.model.AppEntry;
import com.seltavik.cg.model.Category2;
import com.seltavik.cg.model.EntityItem;
import com.seltavik.cg.model.FavouriteEntry;
import com.seltavik.cg.model.Ingredient;
import com.seltavik.cg.model.LanguageWord;
import com.seltavik.cg.model.Review;
import com.seltavik.cg.model.UnitConversion;
import com.seltavik.cg.storage.ExternalStorageResolver;
import com.seltavik.cg.storage.LegacyStorageHelper;
import com.seltavik.cg.storage.StorageHelper;
import com.seltavik.cg.utils.BitmapDecoder;
import com.seltavik.cg.utils.ContributionUploadTask;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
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
 * The fragment's own fields (imagePath, the two lists, the progress dialog and the Firebase user)
 * are shared by all the inner tasks and listeners below. Most of them only take values in
 * onActivityCreated.
 */
public class ContributeRecipeFragment extends Fragment {

    /**
     * This is the last step of the sign-in chain. It copies the reviews fetched from Firestore
     * into the local user database, then closes the progress dialog and submits the recipe.
     */
    public class ReviewSyncTask extends AsyncTask<Void, Integer, Void> {

        /**
         * This is the same list object that fetchReviews filled; it is not copied.
         */
        private ArrayList<Review> reviews;

        // data is passed from constructor
        public ReviewSyncTask(ArrayList<Review> reviewEntities) {
            this.reviews = reviewEntities;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return syncReviews(params);
        }

        // Saving fetched reviews to the user database in background
        protected Void syncReviews(Void... params) {
            System.out.println("Firestore : SyncReviewToUserDb : doInBackground");
            // With a null or empty list nothing is written, but onPostExecute still dismisses the
            // dialog and submits.
            if (reviews != null && reviews.size() > 0) {

                System.out.println("revEntityListFromFirebseDb EntityId : " + reviews.get(0).getEntityId());
                for (int i = 0; i < reviews.size(); i++) {
                    //save to userDb
                    new GuideDataProvider(true).insertFeedback(reviews.get(i));
                    System.out.println("RevEntityListToAdd : Data saved to user Db from Firebase successfully");
                }
            }

            return null;
        }

        // Completion of the syncing
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // This closes the dialog that onActivityResult opened for the sign-in result. That
            // dialog is shared through the progressDialog field.
            progressDialog.dismiss();
            // The recipe goes out only after the reviews are stored, so on this path the
            // submission waits for the whole sign-in sync.
            submitRecipe();
        }
    }

    /**
     * This is the target width in pixels for photos that saveBitmap rescales from a file. The
     * height follows the aspect ratio.
     */
    private final int imageSize = 320;
    /**
     * The three photo types are kept in photoSource, and showPhotoPicker maps each one to its own
     * pair of camera and gallery request codes.
     */
    private final int photoTypeRecipe = 1;
    private final int photoTypeStep = 2;
    private final int photoTypeIngredient = 3;
    /**
     * contentType, datasetCode and category all come from the tableName argument and are handed
     * unchanged to ContributionUploadTask.
     */
    private String contentType;
    private String datasetCode;
    private ProgressDialog progressDialog;
    private AdView adView;
    /**
     * The helper is chosen in onActivityCreated, and getImageDirectory uses it to find the album
     * folder for camera photos.
     */
    public StorageHelper storageHelper = null;
    /**
     * This holds the absolute path of the current photo. An empty string means no photo, and
     * submitRecipe then adds no "image" field.
     */
    private String imagePath = "";
    /** The image before the camera opened, kept again when the camera is cancelled. */
    private String imagePathBeforeCamera;
    /**
     * This holds the small bitmap that the camera may return in the "data" extra. When it is set,
     * saveBitmap writes it in place of decoding the file.
     */
    private Bitmap pickedBitmap = null;
    private ImageView contributeImage;
    private Button ingredientTab, preparationTab;
    private RelativeLayout underlineIngredient, underlinePreparation;
    private ExtendedAutoCompleteTextView ingredientNameInput, quantityInput, unitInput, servingsInput;
    private EditText recipeNameInput, cookingTimeInput;
    /**
     * The names are filled by IngredientLoadTask on a worker thread and read in its onPostExecute
     * to build the autocomplete list.
     */
    private List<String> ingredientNames;
    private String userContributionCollection, userDetailCollection;
    /**
     * Both the editor and prefs point at the "myPref" file. userEmailId, firebase_user_id,
     * is_firebase_login and contributed are all written through this editor.
     */
    SharedPreferences.Editor prefsEditor;
    private SharedPreferences prefs;
    private String category;
    private final int unsetCode = -1;
    public List<EntityItem> steps;
    public StepListAdapter stepAdapter;
    public IngredientAdapter ingredientAdapter;
    private Button addIngredientButton, addStepButton, contributeButton;
    public List<Ingredient> ingredientList;
    /**
     * This list is rebuilt from scratch on every submitRecipe call and then handed to
     * ContributionUploadTask.
     */
    private ArrayList<String> contributionFields;
    private TextView descriptionView;
    private ListView ingredientsList, methodList;
    private LinearLayout ingredientsLayout, methodLayout;
    /**
     * This holds one of the photoType constants, set before the picker opens, so the later dialog
     * choice knows which request codes to use.
     */
    private int photoSource;
    FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
    /**
     * The user is read once, when the fragment object is built, and may be null. getUserId and the
     * sign-in result refresh it later.
     */
    FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
    /**
     * The order of these names is the order in which fetchReviews and fetchFavourites visit the
     * Firestore category documents, by index.
     */
    ArrayList<String> categories = new ArrayList<>();
    /**
     * Favourites and reviews from every category are collected into these two lists across the
     * whole fetch chain before a sync task receives them.
     */
    final ArrayList<Category2> favouriteEntities = new ArrayList<>();
    final ArrayList<Review> reviewEntities = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contribute_recipe, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // API level 8 is the cut-off between the two storage helpers.
        if (android.os.Build.VERSION.SDK_INT >= 8) {
            storageHelper = new ExternalStorageResolver();
        } else {
            storageHelper = new LegacyStorageHelper();
        }
        categories.add("places");
        categories.add("food");
        categories.add("movie");
        categories.add("animal");
        categories.add("flora");
        categories.add("language");
        categories.add("people");
        categories.add("route");

        // Both Firestore collection names are fixed here, and every Firestore path below starts
        // from one of them.
        userContributionCollection = "user_contribution";
        userDetailCollection = "user_detail";
        prefs = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        //initialisation

        contributeImage = (ImageView) getView().findViewById(R.id.contribute_image); // changing image
        adView = (AdView) getView().findViewById(R.id.adView); // advertisement

        ingredientsLayout = (LinearLayout) getView().findViewById(R.id.ingredients_layout); // ingredient layout editing
        methodLayout = (LinearLayout) getView().findViewById(R.id.method_layout); // method layout, the preparation steps

        recipeNameInput = (EditText) getView().findViewById(R.id.recipe_name);
        servingsInput = (ExtendedAutoCompleteTextView) getView().findViewById(R.id.servings);
        cookingTimeInput = (EditText) getView().findViewById(R.id.cooking_time);

        descriptionView = (TextView) getView().findViewById(R.id.description);

        ingredientTab = (Button) getView().findViewById(R.id.ingredient);  // ingredients tab
        preparationTab = (Button) getView().findViewById(R.id.preparation); // preparation or method tab

        addIngredientButton = (Button) getView().findViewById(R.id.add_ingredient_button);
        addStepButton = (Button) getView().findViewById(R.id.add_preparation_step_button);
        contributeButton = (Button) getView().findViewById(R.id.contribute);


        // The caller must supply a "tableName" argument. All three lookups below derive their
        // values from it through GuideDataProvider.
        String tableName = getArguments().getString("tableName");
        contentType = GuideDataProvider.getInstance().getProductLine(tableName); // initialization of content type and data set code
        datasetCode = GuideDataProvider.getInstance().getDatasetCode(tableName);
        category = GuideDataProvider.getInstance().getNameToShowLike(tableName); // text to show
        // The button starts disabled and only the name watcher below enables it, so a recipe
        // cannot be contributed without a name.
        contributeButton.setEnabled(false);
        contributeButton.setTextColor(((ContributionActivity) getActivity()).getColorCompat(R.color.color_contribute_disable));

        recipeNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check runs on every edit. A name made only of spaces counts as empty, which
                // disables the button and clears ContributionActivity.confirmExit again.
                if (recipeNameInput.getText().toString().trim().length() > 0) {
                    contributeButton.setEnabled(true);
                    contributeButton.setTextColor(((ContributionActivity) getActivity()).getColorCompat(R.color.black));
                    // This static flag is set whenever a non-blank name is present and cleared
                    // when it goes blank, so its value always matches the button's state.
                    ContributionActivity.confirmExit = true;
                } else {
                    contributeButton.setEnabled(false);
                    contributeButton.setTextColor(((ContributionActivity) getActivity()).getColorCompat(R.color.color_contribute_disable));
                    ContributionActivity.confirmExit = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        contributeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);

                // The current user is asked for here instead of the cached firebaseUser, so a
                // sign-in made since the fragment was created is seen.
                if (firebaseAuth.getCurrentUser() != null) {

                    submitRecipe();
                } else {
                    AlertDialog.Builder d = new AlertDialog.Builder(getActivity());
                    TextView title = new TextView(getActivity());
                    title.setText(getString(R.string.contributeDialogTitle));
                    title.setBackgroundColor(getResources().getColor(R.color.title_bg));
                    title.setPadding(10, 10, 10, 10);
                    title.setGravity(Gravity.CENTER);
                    title.setTextColor(Color.WHITE);
                    title.setTextSize(20);
                    // The dialog can be cancelled with neither button, in which case nothing is
                    // submitted.
                    d.setCancelable(true)
                            .setCustomTitle(title)
                            .setMessage(getString(R.string.contributeDialogMessage))
                            .setPositiveButton("Login", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();

                                    // Sign-in goes through launchFirebaseLogin. Its result arrives
                                    // in onActivityResult with code 990, and that path submits the
                                    // recipe only after syncing.
                                    startLogin();
                                }
                            })
                            .setNegativeButton("Guest", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // The guest path stores a fixed userEmailId string before
                                    // submitting. submitRecipe and uploadContribution read that
                                    // string back as the user id.
                                    prefsEditor.putString("userEmailId","abcd").apply();
                                    submitRecipe();
                                }
                            });
                    android.app.AlertDialog alert = d.show();
                    // Removing the transformation method makes the button text show as written,
                    // without the theme's all-caps style.
                    Button positiveButton = (Button) alert.findViewById(android.R.id.button1);
                    positiveButton.setTransformationMethod(null);
                    Button negativeButton = (Button) alert.findViewById(android.R.id.button2);
                    negativeButton.setTransformationMethod(null);

                    TextView messageText = (TextView) alert.findViewById(android.R.id.message);
                    messageText.setGravity(Gravity.CENTER);
                    if(getActivity() !=null) {
                        alert.show();
                    }
                }


            }
        });

        ingredientNameInput = (ExtendedAutoCompleteTextView) getView().findViewById(R.id.ingredient_name); // ingredient input
        // On API 11 and later the ingredient names load on the thread pool, so this task does not
        // queue behind other serial AsyncTasks.
        IngredientLoadTask ingredientLoadTask = new IngredientLoadTask(getActivity());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ingredientLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            ingredientLoadTask.execute();
        }

        quantityInput = (ExtendedAutoCompleteTextView) getView().findViewById(R.id.ingredient_quantity);
        unitInput = (ExtendedAutoCompleteTextView) getView().findViewById(R.id.ingredient_unit);

        // These are only drop-down suggestions; the servings field still accepts any text the user
        // types.
        List<String> serving = new ArrayList<String>();
        serving.add("2");
        serving.add("4");
        serving.add("6");
        serving.add("8");
        final ArrayAdapter<Object> servingAdapter = new ArrayAdapter<Object>(getActivity(), R.layout.one_item_unit, serving.toArray());
        servingsInput.setAdapter(servingAdapter);

        servingsInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {

                // The drop-down is shown or hidden 50 ms after the focus event, using the hasFocus
                // value captured when the event fired.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (hasFocus) {
                            servingsInput.showDropDown();
                        } else {
                            servingsInput.dismissDropDown();
                        }
                    }
                }, 50);
            }
        });

        List<String> units = new ArrayList<String>();
        // The unit suggestions are the names of every unit that UnitConversion lists, in its
        // order.
        List<UnitConversion> unitList = UnitConversion.getInstance(getActivity()).getUnits();
        for (UnitConversion u : unitList) {
            units.add(u.getName());
        }
        final ArrayAdapter<Object> unitAdapter = new ArrayAdapter<Object>(getActivity(), R.layout.one_item_unit, units.toArray());
        unitInput.setAdapter(unitAdapter);
        // add ingredient
        addIngredientButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three ingredient fields must be non-blank after trimming, or only a toast is
                // shown and nothing is added.
                if (ingredientNameInput.getText().toString().trim().equalsIgnoreCase("") || quantityInput.getText().toString().trim().equalsIgnoreCase("") || unitInput.getText().toString().trim().equalsIgnoreCase("")) {
                    AppHelper.showToastIfNotEmpty(getActivity(), getActivity().getString(R.string.enter_all_ingredient_values), Toast.LENGTH_LONG);
                } else {
                    // Duplicates are checked by trimmed name without regard to case, so "Salt" is
                    // refused when " salt" is already in the list.
                    if (!containsIngredient(ingredientList, ingredientNameInput.getText().toString().trim())) {
                        // The description is always "", so every ingredient segment that
                        // submitRecipe builds ends with an empty description field.
                        Ingredient ingr = new Ingredient(0, ingredientNameInput.getText().toString().trim(), "", quantityInput.getText().toString().trim(), unitInput.getText().toString().trim(), null, 0, 0);
                        ingredientList.add(ingr);
                        // The adapter is created on the first ingredient and only notified after
                        // that. removeIngredient relies on ingredientAdapter existing once the list is
                        // non-empty.
                        if (ingredientList.size() == 1) {
                            ingredientAdapter = new IngredientAdapter(getActivity(), ingredientList);
                            ingredientsList.setAdapter(ingredientAdapter);
                        } else {
                            ingredientAdapter.notifyDataSetChanged();
                        }

                        // The inputs are cleared and focus returns to the name field, ready for
                        // the next ingredient.
                        ingredientNameInput.setText("");
                        quantityInput.setText("");
                        unitInput.setText("");
                        ingredientNameInput.requestFocus();
                    } else {
                        AppHelper.showToastIfNotEmpty(getActivity(), getActivity().getString(R.string.can_t_add_duplicate_ingredients), Toast.LENGTH_LONG);

                    }
                }
            }

            // This walks the list and stops at the first name that matches without regard to case.
            // The list's stored names are trimmed again, but the name passed in arrives already
            // trimmed.
            private boolean containsIngredient(List<Ingredient> ingredients, String name) {
                Boolean flag = false;
                for (Ingredient ingredient : ingredients) {
                    if (ingredient.getName().trim().equalsIgnoreCase(name) ) {
                        flag = true;
                        break;
                    }
                }
                return flag;
            }
        });
        // end of add ingredient


        addStepButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A step is refused when its trimmed text is blank. Every step gets an empty image
                // string, which submitRecipe writes after the "|".
                if (descriptionView.getText().toString().trim().equalsIgnoreCase("")) {
                    AppHelper.showToastIfNotEmpty(getActivity(), getActivity().getString(R.string.enter_all_preparation_step_values), Toast.LENGTH_LONG);
                } else {

                    EntityItem item = new EntityItem(descriptionView.getText().toString().trim(), "");
                    steps.add(item);
                    // Same lazy adapter creation for the preparation steps. removeMethodStep
                    // relies on stepAdapter existing once a step was added.
                    if (steps.size() == 1) {
                        stepAdapter = new StepListAdapter(getActivity(), steps);
                        methodList.setAdapter(stepAdapter);

                    } else {

                        stepAdapter.notifyDataSetChanged();
                    }

                    // Only the text box is cleared; the new step stays at the end of steps.
                    descriptionView.setText("");
                }


            }
        });
        // end of add preparation step


        underlineIngredient = (RelativeLayout) getView().findViewById(R.id.underline_ingredient);
        underlinePreparation = (RelativeLayout) getView().findViewById(R.id.underline_preparation);

        ingredientsList = (ListView) getView().findViewById(R.id.list_ingredients);

        methodList = (ListView) getView().findViewById(R.id.list_method);
        // This header row sits above the step rows in methodList, so the list's row positions are
        // one higher than the adapter's positions.
        methodList.addHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.header_preparation_steps_contribution_listview, null));


        // The two tabs switch between the ingredient and method layouts by visibility. Only one
        // layout and one underline are visible at a time.
        ingredientTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ingredientNameInput.requestFocus();
                ingredientsLayout.setVisibility(View.VISIBLE);
                methodLayout.setVisibility(View.GONE);
                underlineIngredient.setVisibility(View.VISIBLE);
                underlinePreparation.setVisibility(View.INVISIBLE);

            }
        });

        preparationTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                descriptionView.requestFocus();
                ingredientsLayout.setVisibility(View.GONE);
                methodLayout.setVisibility(View.VISIBLE);
                underlineIngredient.setVisibility(View.INVISIBLE);
                underlinePreparation.setVisibility(View.VISIBLE);

            }
        });

        contributeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is recorded before any permission prompt, because the picker may open
                // later from onRequestPermissionsResult.
                photoSource = photoTypeRecipe;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    showPhotoPicker();
                } else {
                    // On Android 6 and later, storage permission is requested with code 1107.
                    // onRequestPermissionsResult then opens the picker.
                    if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1107);
                    } else {
                        showPhotoPicker();
                    }
                }
            }
        });


        // Both lists are created before onActivityCreated returns, so they exist before any click
        // listener above can read them.
        ingredientList = new ArrayList();
        steps = new ArrayList();

        // This does the same delayed show and hide as the servings field. The ingredient name
        // field below waits 200 ms instead.
        unitInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (hasFocus) {
                            unitInput.showDropDown();
                        } else {
                            unitInput.dismissDropDown();
                        }
                    }
                }, 50);
            }
        });

        ingredientNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (hasFocus) {
                            ingredientNameInput.showDropDown();
                        } else {
                            ingredientNameInput.dismissDropDown();
                        }
                    }
                }, 200);
            }
        });


    }


    /**
     * The recipe name is required here even though the button already enforces it, because the
     * sign-in and guest paths also call this method. An image, servings, cooking time, ingredients
     * and method are each added only when present.
     */
    private void submitRecipe() {

        prefs = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);
        contributionFields = new ArrayList<String>();

        String recipeName = recipeNameInput.getText().toString().trim();

        // After trim() the name is never null, so only the empty check can end the method early.
        if (recipeName == null || recipeName.equalsIgnoreCase("")) {
            AppHelper.showToastIfNotEmpty(getActivity(), "Enter name first!", Toast.LENGTH_SHORT);
            return;
        }

        // Each field is one "key=value" string. For example, a name of "Bobotie" gives
        // "name=Bobotie".
        contributionFields.add("name" + "=" + recipeName);

        if (imagePath != null && !imagePath.equalsIgnoreCase("")) {
            // When userEmailId has never been stored, the empty default leaves the user id out of
            // the file name.
            String userId = prefs.getString("userEmailId", "");
            long millis = System.currentTimeMillis();

            // File name from dish name + user id + millis
            String fileName = recipeName + userId + millis + imagePath.substring(imagePath.lastIndexOf("."));
            ((NavigationDrawerActivity) getActivity()).copyFile(imagePath, AppState.cachePath + "contribute/" + fileName);
            // Only the new file name is listed here, while the original imagePath is passed
            // separately to ContributionUploadTask. The copy goes under AppState.cachePath +
            // "contribute/".
            contributionFields.add("image" + "=" + fileName);
        }

        // Servings and cooking time are sent as typed, with no check that they are numbers.
        if (servingsInput.getText().toString().trim() != null && !servingsInput.getText().toString().trim().equalsIgnoreCase("")) {
            contributionFields.add("servings" + "=" + servingsInput.getText().toString().trim());
        }

        if (cookingTimeInput.getText().toString().trim() != null && !cookingTimeInput.getText().toString().trim().equalsIgnoreCase("")) {
            contributionFields.add("cookingTime" + "=" + cookingTimeInput.getText().toString().trim());
        }

        // Each ingredient becomes quantity|unit|name|description followed by "~". Two ingredients
        // "2 cup Rice" and "1 tsp Salt" therefore give "2|cup|Rice|~1|tsp|Salt|~", ending with a
        // "~".
        StringBuilder ingredientNames = new StringBuilder();
        if (ingredientList != null && ingredientList.size() > 0) {

            for (Ingredient item : ingredientList) {

                ingredientNames.append(item.getQuantity());
                ingredientNames.append("|");
                ingredientNames.append(item.getUnit());
                ingredientNames.append("|");
                ingredientNames.append(item.getName());
                ingredientNames.append("|");
                ingredientNames.append(item.getDescription());
                ingredientNames.append("~");
            }
            contributionFields.add("ingredients" + "=" + ingredientNames.toString());
        }

        // Unlike the ingredients, steps get no trailing separator.
        StringBuilder methodSteps = new StringBuilder();

        if (steps != null && steps.size() > 0) {

            for (EntityItem item : steps) {
                // Steps are joined with "," after every step but the last. Two steps "Boil" and
                // "Serve" give "Boil|,Serve|".
                if (item != steps.get(steps.size() - 1)) {
                    methodSteps.append(item.getText().trim());
                    methodSteps.append("|");
                    methodSteps.append(item.getImage());
                    methodSteps.append(",");
                } else {
                    methodSteps.append(item.getText().trim());
                    methodSteps.append("|");
                    methodSteps.append(item.getImage());
                }
            }
            contributionFields.add("method" + "=" + methodSteps.toString());

        }

        // This decides, by network state, how the collected fields are handed to the upload task.
        uploadContribution(recipeName);
    }

    /**
     * The position must be a valid index. The size guard only skips the call on an empty list; the
     * adapter exists once the first ingredient was added.
     */
    public void removeIngredient(int position) {
        if (ingredientList.size() > 0) {
            ingredientList.remove(position);
            ingredientAdapter.notifyDataSetChanged();
        }
    }

    /**
     * position must be a valid index into steps, the preparation step list.
     */
    public void removeMethodStep(int position) {
        if (steps.size() > 0) {
            steps.remove(position);
            stepAdapter.notifyDataSetChanged();
        }
    }


    private void launchCamera(int requestCode) {

        // The current path is kept first because the temp file creation below replaces imagePath,
        // and a cancelled camera result restores this value.
        imagePathBeforeCamera = imagePath;
        File photoFile = null;
        try {
            // createTempImageFile already sets imagePath, and the line after the catch sets it
            // again to the same path.
            photoFile = createTempImageFile();
        } catch (IOException e) {
            // Without a file the camera is not opened
            e.printStackTrace();
            return;
        }

        imagePath = photoFile.getAbsolutePath();

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture intent is only started when some activity can handle it.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, requestCode);
        }
    }


    /**
     * This reads the _data column of the first row the provider returns and gives that file path,
     * or null when the provider has no such column.
     */
    public String getPathFromUri(Uri contentUri, Activity caller) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = caller.managedQuery(contentUri, proj, null, null, null);
        // A file URI, or a provider without a file path, gives no path
        if (cursor == null || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
            return null;
        }
        int column_index =
                cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        // Only the first row is read; a query for a single image URI is expected to return one.
        cursor.moveToFirst();
        res = cursor.getString(column_index);

        return res;

    }

    private void startLogin() {

        launchFirebaseLogin();

    }


    /**
     * The sign-in UI offers email as its only provider. The result comes back to onActivityResult
     * with request code 990, and any exception from building or starting it is only printed.
     */
    public void launchFirebaseLogin() {
        List<AuthUI.IdpConfig> providers = Arrays.asList(
                new AuthUI.IdpConfig.EmailBuilder().build()
        );
        try {
            startActivityForResult(
                    AuthUI.getInstance().createSignInIntentBuilder()
                            .setAvailableProviders(providers)
                            .setTosUrl("http://www.guide-publisher.example/terms.php")
                            .setPrivacyPolicyUrl("http://www.guide-publisher.example/privacy.php")
                            .setLogo(R.drawable.logo)
                            .setTheme(R.style.AppTheme)
                            .build(),
                    990);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 601 opens EmailSelectionActivity for result 560 when the first permission was
        // granted. This fragment does not act on that result code.
        if (requestCode == 601) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(getActivity(), EmailSelectionActivity.class);
                startActivityForResult(intent, 560);
            }

        } else {

            // Storage permission
            if (requestCode == 1107) {
                // After the storage request, the picker is opened whether or not the permission
                // was granted.
                showPhotoPicker();
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The current photo path is split at its last "/". For example,
        // "/sdcard/Pictures/App/IMG_1.jpg" gives dirPath "/sdcard/Pictures/App/" and fileName
        // "IMG_1.jpg", which saveBitmap then uses as both source and destination.
        String dirPath = "", fileName = "";
        if (imagePath != null && !imagePath.equalsIgnoreCase("")) {
            dirPath = imagePath.substring(0, imagePath.lastIndexOf("/") + 1);
            fileName = imagePath.substring(imagePath.lastIndexOf("/") + 1);
        }
        // Only 224 (recipe camera), 532 (recipe gallery) and 990 (sign-in) are acted on here.
        // Other request codes leave the fields unchanged.
        if (requestCode == 224) {
            if (resultCode == Activity.RESULT_OK) {

                if (data != null && data.getExtras() != null) {
                    Bundle extras = data.getExtras();
                    // Some camera apps return a thumbnail in the "data" extra. When present,
                    // saveBitmap writes this thumbnail over the file in place of rescaling the
                    // full photo.
                    pickedBitmap = (Bitmap) extras.get("data");
                }
                saveBitmap(dirPath, fileName);
                displayAndScanImage();
            } else {
                // A cancelled or failed capture puts back the path that was current before the
                // camera opened.
                imagePath = imagePathBeforeCamera;
            }
        } else if (requestCode == 532) {
            if (resultCode == Activity.RESULT_OK) {

                Uri selectedImageUri = data.getData();
                getPathFromUri(selectedImageUri, getActivity());
                if (selectedImageUri.getScheme().equalsIgnoreCase("content")) {
                    String dataString = data.getDataString();
                    // Content URIs starting with this prefix are copied into a local file on a
                    // worker thread. Other content URIs are resolved to a file path through the
                    // _data column.
                    if (dataString.startsWith("content://com.google.android")) {
                        ImageDownloadTask imageDownloadTask = new ImageDownloadTask(data);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                            // Execute ImageDownloadTask on separate thread
                            imageDownloadTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            imageDownloadTask.execute();
                        }

                    } else {
                        imagePath = getPathFromUri(selectedImageUri, getActivity());
                        displayImage();
                    }
                } else if (selectedImageUri.getScheme().equalsIgnoreCase("file")) {

                    imagePath = data.getDataString().replace("file://", "");
                    displayImage();
                }
            }
        } else if (requestCode == 990 && resultCode == Activity.RESULT_OK) {
            IdpResponse response = IdpResponse.fromResultIntent(data);
            if(response != null)
            {
                response.getError();
            }
            if (firebaseAuth != null) {

                // The cached user is refreshed only when it is still null; after a fresh sign-in,
                // getCurrentUser returns the new account.
                if (firebaseUser == null) {
                    firebaseUser = firebaseAuth.getCurrentUser();
                }

                if (firebaseUser != null) {
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage(getActivity().getString(R.string.processing_data));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    // The email and uid are stored before any Firestore write, so getUserId and
                    // uploadContribution can read them even while the batch is in flight.
                    prefsEditor.putString("userEmailId", firebaseUser.getEmail()).apply();
                    prefsEditor.putString("firebase_user_id", firebaseUser.getUid()).apply();

                    AppEntry appEntry = new AppEntry("80","Cape Town", "com.example.cityguide",null);
                    Map<String, Object> appEntryMap = appEntry.toMap();

                    // Both documents are written in one batch under user_detail/<uid>: an app
                    // entry in app_collection and the profile in profile/login_info.
                    FirebaseFirestore myfirestore = FirebaseFirestore.getInstance();
                    WriteBatch batch =   myfirestore.batch();
                    DocumentReference appEntryRef = myfirestore.collection(userDetailCollection).document(firebaseUser.getUid()).collection("app_collection").document("622");

                    batch.set(appEntryRef, appEntryMap);

                    Map<String, Object> userDetailMap;
                    FavouriteEntry userDetails = new FavouriteEntry(firebaseUser.getUid(), firebaseUser.getDisplayName(), firebaseUser.getEmail(),
                            String.valueOf(firebaseUser.getPhotoUrl()));
                    userDetailMap = userDetails.toMap();

                    DocumentReference userDetailRef = myfirestore.collection(userDetailCollection).document(firebaseUser.getUid()).collection("profile").document("login_info");
                    batch.set(userDetailRef, userDetailMap);

                    try {
                        // The listener is bound to the activity, so it is dropped if the activity
                        // stops. Only the is_firebase_login flag depends on its result.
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

                    // Neither task waits for the batch above. The review chain ends by dismissing
                    // the dialog opened here and submitting the recipe, while the favourite task
                    // runs its own upload and fetch chain.
                    new ReviewLoadTask().execute();
                    new FavouriteUploadTask().execute();
                }
            }
        }
    }


    private File createTempImageFile() throws IOException {

        File image = buildTempImageFile();

        // imagePath is set here as a side effect, so any caller of this method changes the current
        // photo.
        imagePath = image.getAbsolutePath();
        return image;
    }

    private File buildTempImageFile() throws IOException {

        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        // createTempFile adds a unique number before ".jpg", so two photos taken in the same
        // second still get different files. A null directory falls back to the system temp
        // directory.
        File imageFile = File.createTempFile(imageFileName, ".jpg", getImageDirectory());

        return imageFile;
    }

    private File getImageDirectory() {
        File storageDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            storageDir = storageHelper.getAlbumStorageDir(getAppName());
            if (storageDir != null) {
                // mkdirs returns false both on failure and when the folder already exists, so only
                // a folder that still does not exist counts as a failure.
                if (!storageDir.mkdirs()) {
                    if (!storageDir.exists()) {
                        Log.d("Camera app_name", "failed to create directory");
                        return null;
                    }
                }
            }
        } else {
            // Without mounted storage the directory stays null.
            Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
        }
        return storageDir;
    }

    private String getAppName() {
        return getString(R.string.app_name);
    }

    /**
     * This previews a camera photo and then broadcasts it to the media scanner so it shows up in
     * galleries.
     */
    private void displayAndScanImage() {
        if (imagePath != null) {
            displayImage();
            scanMediaFile();
        }
    }

    /**
     * The file is decoded with a sample size based on the preview view's size, then scaled to a
     * fixed 100 by 100 bitmap for the ImageView.
     */
    private void displayImage() {
        int targetW = contributeImage.getWidth();
        int targetH = contributeImage.getHeight();
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;
        // If the view has no size yet, the factor stays 1 and the whole image is decoded.
        int scaleFactor = 1;
        if (targetW > 0 || targetH > 0) {
            // The factor is the smaller of the two ratios. For example, a 2000×1500 photo in a
            // 400×300 view gives min(5, 5) = 5, so roughly one pixel in five along each side is
            // kept.
            scaleFactor = Math.min(photoW / targetW, photoH / targetH);
        }
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, bmOptions);
        File f = new File(imagePath);
        // The bitmap is only shown when the file exists; OutOfMemoryError and other failures are
        // printed and leave the old image in place.
        if (f.exists()) {
            try {
                contributeImage.destroyDrawingCache();
                contributeImage.setImageResource(0);
                // Width and height are both 100, so the preview is square whatever the photo's
                // aspect ratio.
                contributeImage.setImageBitmap(scaleBitmap(bitmap, 100, 100,imagePath));
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void scanMediaFile() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(imagePath);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        getActivity().sendBroadcast(mediaScanIntent);
    }

    private void showPhotoPicker() {
        // The chosen row is recognised by comparing its text with the same string resources, so
        // the three labels must stay distinct.
        final CharSequence[] items = {getString(R.string.take_photo), getString(R.string.choose_from_library), getString(R.string.cancel_title_case)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.add_photo_msg));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // photoSource maps to the camera codes 222 (step), 224 (recipe) and 223
                // (ingredient).
                if (items[item].equals(getString(R.string.take_photo))) {
                    if (photoSource == photoTypeStep) {
                        launchCamera(222);
                    } else if (photoSource == photoTypeRecipe) {
                        launchCamera(224);
                    } else if (photoSource == photoTypeIngredient) {
                        launchCamera(223);
                    }
                } else if (items[item].equals(getString(R.string.choose_from_library))) {
                    android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // The gallery codes are 534 (step), 532 (recipe) and 544 (ingredient). An
                    // unknown photoSource leaves the code at 0.
                    int RC_LOAD_FROM_GALLERY = 0;
                    if (photoSource == photoTypeStep) {
                        RC_LOAD_FROM_GALLERY = 534;
                    } else if (photoSource == photoTypeRecipe) {
                        RC_LOAD_FROM_GALLERY = 532;
                    } else if (photoSource == photoTypeIngredient) {
                        RC_LOAD_FROM_GALLERY = 544;
                    }
                    intent.setType("image/*");
                    // The chooser wraps the pick intent, so the result still arrives with the
                    // chosen request code.
                    startActivityForResult(android.content.Intent.createChooser(intent, getString(R.string.select_file_msg)), RC_LOAD_FROM_GALLERY);
                } else if (items[item].equals(getString(R.string.cancel_title_case))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Creates a bitmap scaled to the given size
     *
     * @param bitmap bitmap to scale
     * @param height target height (in pixels)
     * @param width  target width (in pixels)
     * @return scaled bitmap
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int height, int width, String path) {
        // Note the argument order: height comes before width. The x and y scales are computed
        // separately, so a 640×480 bitmap scaled to 100×100 is shrunk by 0.156 across and 0.208
        // down, and its aspect ratio is not kept.
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
// CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
// RESIZE THE BIT MAP
        matrix.postScale((float) width / bitmapWidth, (float) height / bitmapHeight);

// "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, false);
        return resizedBitmap;

    }

    /**
     * This rewrites the camera file at dirPath + fileName as a full-quality JPEG. With no camera
     * thumbnail, the file is decoded, scaled to imageSize pixels wide, and written back to the
     * same path.
     */
    private void saveBitmap(String dirPath, String fileName) {
        try {
            Bitmap bitmapSelected = null;
            Bitmap scaledBitmap = null;
            BitmapFactory.Options o = null;
            int h = 0, w = 0;

            if (pickedBitmap == null) {

                o = new BitmapFactory.Options();
                // RGB_565 uses two bytes per pixel, which halves the memory of the full-size
                // decode.
                o.inPreferredConfig = Bitmap.Config.RGB_565;

                // An empty path means there is no photo, so nothing is decoded and the fallback
                // decoder is tried with the empty path.
                if ((dirPath + fileName).equalsIgnoreCase(""))
                    bitmapSelected = null;
                else {
                    try {
                        if (contributeImage != null) {
                            contributeImage.destroyDrawingCache();
                        }
                        bitmapSelected = BitmapFactory.decodeFile((dirPath + fileName), o);

                    } catch (Exception ex) {

                        ex.printStackTrace();
                    }
                }

                // If the plain decode gave nothing, BitmapDecoder tries again, fitting the image
                // within 320 by 320.
                if (bitmapSelected == null) {
                    bitmapSelected = BitmapDecoder.decodeScaled((dirPath + fileName), 320, 320, BitmapDecoder.ScaleMode.FIT);
                }

                // The height keeps the aspect ratio at a width of 320. For example, a 4000×3000
                // image gives 3000 × 320 / 4000 = 240.
                if (bitmapSelected != null)
                    h = bitmapSelected.getHeight() * imageSize / bitmapSelected.getWidth();
                w = imageSize;

                scaledBitmap = scaleBitmap(bitmapSelected, h, w,imagePath);
            } else {
                scaledBitmap = this.pickedBitmap;
            }

            File directory = new File(dirPath);
            File destinationFile = new File(directory.getAbsolutePath(), fileName);
            try {
                // The destination is the source file itself, so the rescaled JPEG replaces the
                // original capture.
                FileOutputStream out = new FileOutputStream(destinationFile);
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both bitmaps are recycled after writing. When the thumbnail path was taken, the
            // recycled bitmap is pickedBitmap itself.
            if (bitmapSelected != null) {
                bitmapSelected.recycle();
            }
            scaledBitmap.recycle();


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This copies a picked image from a content provider into a local file off the main thread,
     * then previews it. The shared progressDialog field is shown for the duration.
     */
    class ImageDownloadTask extends AsyncTask<Void, Integer, String> {

        private Intent sourceIntent;

        // constructor
        public ImageDownloadTask(Intent intent) {
            this.sourceIntent = intent;
        }

        // Shows a progress dialog
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is stored in the shared progressDialog field, so it replaces any dialog
            // object held there before.
            progressDialog = new ProgressDialog(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
            progressDialog.setMessage(getString(R.string.loading_data));
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            return downloadToFile(params);
        }

        // Downloading data in background
        protected String downloadToFile(Void... params) {

            // The intent's data string is parsed as a java.net.URI, and downloadImage chooses its
            // source from the same string.
            URI uri = URI.create(sourceIntent.getDataString());
            String path = downloadImage(uri);
            FilePath resultantFilePath = new FilePath(path, "0");
            // imagePath is assigned on the worker thread. The preview in onPostExecute runs after
            // this assignment.
            imagePath = resultantFilePath.path;
            return "success";
        }

        // Shows the downloaded image
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The background step always returns "success", so the preview is always attempted.
            if (result.equalsIgnoreCase("success")) {
                displayImage();
            }
            progressDialog.dismiss();
        }
    }

    /**
     * This copies the image at the URI into a new JPEG file and returns the file's path. On a copy
     * error it still returns that path, even though the file may be empty or partial.
     */
    private String downloadImage(URI fileUri) {
        File file = null;
        String filePath = null;

        // The target folder is a folder named after the app on external storage when storage is
        // mounted, and the app's cache directory otherwise.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            file = new File(Environment.getExternalStorageDirectory(),
                    getString(R.string.app_name));
        } else {
            file = getActivity().getCacheDir();
        }

        if (!file.exists()) {
            file.mkdirs();
        }

        // The file name is the app name without spaces plus the current time. An app name of "My
        // Guide" gives "MyGuide_<millis>.jpg".
        filePath = getString(R.string.app_name).replace(" ", "");
        file = new File(file, filePath + "_" + System.currentTimeMillis()
                + ".jpg");

        InputStream is;
        OutputStream os;

        // Provider URIs with this prefix are opened through the content resolver. Any other URI is
        // opened as a network URL.
        try {
            if (fileUri.toString().startsWith(
                    "content://com.google.android")) {
                is = getActivity().getContentResolver().openInputStream(
                        Uri.parse(fileUri.toString()));
            } else {
                is = new URL(fileUri.toString()).openStream();
            }

            os = new FileOutputStream(file);
            // The bytes are copied in 256-byte chunks until read returns -1.
            byte[] b = new byte[256];
            for (int bytes; (bytes = is.read(b)) != -1; ) {
                os.write(b, 0, bytes);
            }
        } catch (Exception ex) {
            Log.d(getClass().getName(), "Exception: " + ex.getMessage());
            ex.printStackTrace();
            // Error downloading the file...
            try {
                return file.getAbsolutePath();
            } catch (Exception e) {
                return null;
            }
        }

        return file.getAbsolutePath();
    }

    /**
     * This hands the contribution to ContributionUploadTask when a network is connected, or asks
     * the user what to do when offline. The fields must already have been built by submitRecipe.
     */
    private void uploadContribution(String recipeName) {
        prefs = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);
        if (AppHelper.isNetworkConnected(getActivity())) {

            // The final true flag and the null argument are passed the same way on both paths.
            new ContributionUploadTask(getActivity(), recipeName, contributionFields, imagePath, null, contentType, datasetCode, prefs.getString("userEmailId", ""), category, true).execute();
            // The "contributed" flag is set as soon as the task starts, not when the upload
            // finishes.
            prefsEditor.putBoolean("contributed", true).apply();
            System.out.println("Contribute recipe fragment : contributed");
            System.out.println("Contribute recipe fragment : user id : " + prefs.getString("userEmailId", ""));
        } else {

            AlertDialog.Builder d = new AlertDialog.Builder(getActivity());
            TextView title = new TextView(getActivity());
            title.setText("Hang On!");
            title.setPadding(10, 10, 10, 10);
            title.setGravity(Gravity.CENTER);
            title.setBackgroundColor(getActivity().getResources().getColor(R.color.title_bg));
            title.setTextColor(Color.WHITE);
            title.setTextSize(20);
            d.setCustomTitle(title).
                    setMessage(getString(R.string.pending_contribution_message))
                    .setCancelable(false)
                    .setPositiveButton("Later", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // "Later" starts the same upload task even though no network was
                            // found.
                            new ContributionUploadTask(getActivity(), recipeName, contributionFields, imagePath, null, contentType, datasetCode, prefs.getString("userEmailId", ""), category, true).execute();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("Try Now", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // "Try Now" checks the network again and may open this dialog once
                            // more.
                            uploadContribution(recipeName);

                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = d.show();
            Button positiveButton = (Button) alert.findViewById(android.R.id.button1);
            positiveButton.setTransformationMethod(null);
            TextView messageText = (TextView) alert.findViewById(android.R.id.message);
            messageText.setGravity(Gravity.CENTER);
            alert.show();
        }
    }


    /**
     * This pairs a file path with a fallback string. A null fallback becomes "0".
     */
    public static class FilePath {
        public final String path;
        public final String fallback;

        public FilePath(final String path, final String fallback) {
            this.path = path;
            this.fallback = fallback != null ? fallback : "0";
        }
    }

    /**
     * This returns a fresh copy of each entry of newEntities that has no match in oldEntities. A
     * match needs an equal id and table names equal without regard to case. For example, old {(5,
     * "food")} and new {(5, "FOOD"), (7, "movie")} give only (7, "movie").
     */
    private ArrayList<Category2> missingEntities(ArrayList<Category2> oldEntities, ArrayList<Category2> newEntities) {

        ArrayList<Category2> entitiesToAdd = new ArrayList<Category2>();
        for (Category2 e2 : newEntities) {
            boolean flag = false;
            for (Category2 e1 : oldEntities) {
                // A new entry with a null table name never matches, so it is always returned.
                if ((e2.getId() == e1.getId()) && (e2.getTableName() != null && e2.getTableName().equalsIgnoreCase(e1.getTableName()))) {
                    flag = true;
                }
            }
            if (!flag) {
                // The copies keep only the id, name and table name; the image is null and the last
                // value is 0.
                entitiesToAdd.add(new Category2(e2.getId(), e2.getName(), e2.getTableName(), null, 0));
            }
        }
        return entitiesToAdd;
    }

    /**
     * This returns the uid of the cached user. If none is cached, it caches and returns the
     * current Firebase user, and it gives null when nobody is signed in.
     */
    public String getUserId(){

        if (firebaseUser == null){
            if(firebaseAuth.getCurrentUser() != null) {
                firebaseUser = firebaseAuth.getCurrentUser();
                return firebaseUser.getUid();
            } else {
                return null;
            }
        } else {

            return firebaseUser.getUid();
        }
    }

    /**
     * This fetches the user's reviews for one category and then moves to the next category.
     * Starting at 0, it walks categories in order, one Firestore query at a time. After the last
     * category it syncs the collected reviews, or dismisses the dialog and submits the recipe
     * directly.
     */
    public void fetchReviews (final int position){
        final String category = categories.get(position);
        final String userId = getUserId();
        FirebaseFirestore db;

        // With no signed-in user nothing is queried, and the chain ends here with no sync or
        // submit step.
        if (userId != null) {
            db = FirebaseFirestore.getInstance();
            // The path is user_contribution/<category>/user_collection/<uid>/review_collection.
            db.collection(userContributionCollection)
                    .document(category).collection("user_collection")
                    .document(userId).collection("review_collection")
                    .get()
                    .addOnCompleteListener(getActivity(), new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(Task<QuerySnapshot> task) {
                            // A complete listener runs for failed queries too, so the chain still
                            // moves to the next category after an error.
                            if (task.isSuccessful()) {
                                Log.d("Firestore", "task is successful: addOnCompleteListener", task.getException());

                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    Log.d("Firestore", document.getId());
                                    try {
                                        Log.d("Firestore", document.getId());
                                        // A document without a numeric entity_id throws at the
                                        // Long cast or at intValue. The catch below then skips
                                        // just that document.
                                        Review review = new Review(((Long) document.getData().get("entity_id")).intValue(),
                                                String.valueOf(document.getData().get("entity_rating")),
                                                (String) document.getData().get("entity_feedback"),
                                                (String) document.getData().get("entity_rate_timeStamp"),
                                                userId,
                                                firebaseUser.getDisplayName(),
                                                1
                                        );
                                        reviewEntities.add(review);
                                        System.out.println("Entity id : " + ((Long) document.getData().get("entity_id")).intValue());
                                        System.out.println("Enitities size : " + reviewEntities.size());

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                Log.d("Firestore", "Error getting documents: addOnCompleteListener", task.getException());
                                System.out.println("getEdubankListFromFirebaseDb : addOnCompleteListener : task is unsuccessful");
                            }

                            // Each step starts the next query only from this callback, so the
                            // categories are queried strictly one after another.
                            if (position < (categories.size() - 1)) {
                                fetchReviews(position + 1);
                            }

                            // Only the call for the last index starts the sync. With 8 categories,
                            // that is position 7.
                            if (position >= categories.size() -1) {
                                // save the fetched reviews to the user database
                                if (reviewEntities != null && reviewEntities.size() > 0) {
                                    new  ReviewSyncTask(reviewEntities).execute();
                                } else {
                                    progressDialog.dismiss();
                                    submitRecipe();
                                }

                            }
                        }
                    })
                    .addOnFailureListener(getActivity(), new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.d("Firestore", "Error getting documents: addOnFailureListener");
                            System.out.println("getEdubankListFromFirebaseDb : addOnFailureListener ");

                        }
                    });
        }
    }


    /**
     * This works like fetchReviews but over favourite_collection. After the last category, it
     * hands the collected favourites to FavouriteSyncTask only when some were found.
     */
    private void fetchFavourites(final int position) {
        final String category = categories.get(position);
        final String userId =  getUserId();
        FirebaseFirestore db;

        if (userId != null) {
            Log.d("Firestore", "getEdubankListFromFirebaseDb");
            db = FirebaseFirestore.getInstance();
            db.collection(userContributionCollection)
                    .document(category).collection("user_collection")
                    .document(userId).collection("favourite_collection")
                    .get()
                    .addOnCompleteListener(getActivity(), new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                Log.d("Firestore", "task is successful: addOnCompleteListener", task.getException());

                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    Log.d("Firestore", document.getId());
                                    try {
                                        Log.d("Firestore", document.getId());
                                        // Each favourite keeps its id, name and table name. These
                                        // fields are what missingEntities compares later.
                                        Category2 category = new Category2(((Long) document.getData().get("entity_id")).intValue(),
                                                (String) document.getData().get("entity_name"),
                                                (String) document.getData().get("entity_tableName"), null, 0);
                                        favouriteEntities.add(category);
                                        System.out.println("Entity id : " + ((Long) document.getData().get("entity_id")).intValue());
                                        System.out.println("Enitities size : " + favouriteEntities.size());

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                Log.d("Firestore", "Error getting documents: addOnCompleteListener", task.getException());
                                System.out.println("getEdubankListFromFirebaseDb : addOnCompleteListener : task is unsuccessful");
                            }

                            // As with reviews, the next category is queried only after this one
                            // completes, whether it succeeded or failed.
                            if (position < (categories.size() - 1)) {
                                fetchFavourites(position + 1);
                            }

                            if (position >= categories.size() -1) {
                                // compare with the user database and sync it
                                if (favouriteEntities != null && favouriteEntities.size() > 0) {
                                    new  FavouriteSyncTask(favouriteEntities).execute();
                                }

                            }
                        }
                    })
                    .addOnFailureListener(getActivity(), new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.d("Firestore", "Error getting documents: addOnFailureListener");
                            System.out.println("getEdubankListFromFirebaseDb : addOnFailureListener ");

                        }
                    });
        }
    }


    /**
     * This starts the review fetch chain from index 0. The Firestore query itself is asynchronous,
     * so the background step returns null at once.
     */
    public class ReviewLoadTask extends AsyncTask<Void, Void, ArrayList<Review>> {

        @Override
        protected ArrayList<Review> doInBackground(Void... params) {
            return loadReviews(params);
        }

        protected ArrayList<Review> loadReviews(Void... params) {

            fetchReviews(0);
            return null;
        }
    }


    // Loading ingredient name
    class IngredientLoadTask extends AsyncTask<Void, Void, String> {

        /**
         * The context passed in is used only to open the nutrition database on the worker thread.
         */
        private Context context;

        public IngredientLoadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(Void... params) {
            return loadIngredientNames(params);
        }

        protected String loadIngredientNames(Void... params) {
            // The list is stored in the fragment field, which onPostExecute reads back on the main
            // thread.
            ingredientNames = new NutritionDatabase().getInstance(context).getNutritionNames();
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            List<String> names = new ArrayList<String>();
            for (String nutrition : ingredientNames) {
                names.add(nutrition);
            }
            // The row layout is given with the id of its TextView, so each name appears in that
            // view of the drop-down row.
            final ArrayAdapter<Object> ingredientNameAdapter = new ArrayAdapter<Object>(getActivity(), R.layout.one_item_ingredient_add, R.id.text1, names.toArray());
            ingredientNameInput.setAdapter(ingredientNameAdapter);
        }
    }


    /**
     * This makes the local favourites match the ones fetched from Firestore. It deletes local
     * entries missing remotely and adds remote entries missing locally, looking up each added
     * entity's details in the guide data.
     */
    private class FavouriteSyncTask extends AsyncTask<Void, Integer, Void> {

        private ArrayList<Category2> entities;

        // data is passed from constructor
        public FavouriteSyncTask(ArrayList<Category2> entities) {
            this.entities = entities;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return syncFavourites(params);
        }

        // Syncing favourites with the user database in background
        protected Void syncFavourites(Void... params) {
            System.out.println("Firestore : AddRemoveFavouriteToUserDb : doInBackground");
            ArrayList<Category2> favEntityListFromUserDb = new GuideDataProvider(true).getAllFavorites();
            Log.d("Firestore", "AddRemoveFavouriteToUserDb: doInBackground");
            System.out.println("edu favEntityListFromFirebseDb:" + entities.size() + " favEntityListFromUserDb:" + favEntityListFromUserDb.size());

            // The add list holds remote favourites with no local match; the delete list below
            // holds local favourites with no remote match.
            ArrayList<Category2> favEntityListToAdd = missingEntities(favEntityListFromUserDb, entities);
            ArrayList<Category2> favEntityListToDelete = missingEntities(entities, favEntityListFromUserDb);

            System.out.println("edu favEntityListToAdd:" + favEntityListToAdd.size() + " favEntityListToDelete:" + favEntityListToDelete.size());

            //delete list
            if (favEntityListToDelete != null && favEntityListToDelete.size() > 0) {
                // Deletions run before additions, so an entry that appears on both lists is added
                // back.
                new GuideDataProvider(true).removeFavorites(favEntityListToDelete);
            }

            // add the missing favourites to the user database
            if (favEntityListToAdd != null && favEntityListToAdd.size() > 0) {

                System.out.println("FavEntityListToAdd EntityId : " + favEntityListToAdd.get(0).getId());
                System.out.println("FavEntityListToAdd EntityTableName : " + favEntityListToAdd.get(0).getTableName());
                for (int i = 0; i < favEntityListToAdd.size(); i++) {


                    // Language words are resolved through the base language stored in
                    // "base_lang_selected" ("none" when unset). They are added with the fixed
                    // image "NoImage" and the "language_view" view type.
                    if (favEntityListToAdd.get(i).getTableName().equalsIgnoreCase("ld_word")) {
                        String baseLangAbrev = prefs.getString("base_lang_selected", "none");
                        String wordSetId = String.valueOf(favEntityListToAdd.get(i).getId());
                        List<LanguageWord> list = GuideDataProvider.getInstance().getWordSetsByIds(baseLangAbrev, wordSetId);
                        String category = GuideDataProvider.getInstance().getWordCategory(favEntityListToAdd.get(i).getId());

                        // The favourite is added only when the word-set lookup returns a list.
                        if (list != null) {
                            new GuideDataProvider(true).addFavorite(favEntityListToAdd.get(i).getId(), favEntityListToAdd.get(i).getName(), "NoImage", "ld_word", category, "language_view", 1);
                            System.out.println("FavEntityListToAdd : Lang Data saved to user Db from Firebase successfully");
                        } else if(list == null){
                            System.out.println("FavEntityListToAdd : Lang Entity is null : Data not saved to user DB");
                        }

                    } else if (favEntityListToAdd.get(i).getTableName().equalsIgnoreCase("Celebrity_Cells") || favEntityListToAdd.get(i).getTableName().equalsIgnoreCase("animal")
                            || favEntityListToAdd.get(i).getTableName().equalsIgnoreCase("flora") || favEntityListToAdd.get(i).getTableName().equalsIgnoreCase("movie")
                            || favEntityListToAdd.get(i).getTableName().equalsIgnoreCase("book")) {

                        Category2 entityToAdd = GuideDataProvider.getInstance().getEntityDetail(favEntityListToAdd.get(i).getId(), favEntityListToAdd.get(i).getTableName());
                        // For these tables, the stored category is the display name of the table,
                        // not the entity's own category.
                        String category = GuideDataProvider.getInstance().getNameToShowLike(favEntityListToAdd.get(i).getTableName());
                        System.out.println("Category of entity : " + category);
                        if (entityToAdd != null) {
                            new GuideDataProvider(true).addFavorite(entityToAdd.getId(), entityToAdd.getName(), entityToAdd.getImage(), favEntityListToAdd.get(i).getTableName(), category, entityToAdd.getViewType(), 1);
                            System.out.println("FavEntityListToAdd : Data saved to user Db from Firebase successfully");
                        } else if(entityToAdd == null){
                            System.out.println("FavEntityListToAdd : Entity is null : Data not saved to user DB");
                        }
                    } else {
                        Category2 entityToAdd = GuideDataProvider.getInstance().getEntityDetail(favEntityListToAdd.get(i).getId(), favEntityListToAdd.get(i).getTableName());

                        if (entityToAdd != null) {
                            // For any other table, the entity's own category and view type come
                            // from getEntityDetail. A null entity is skipped.
                            new GuideDataProvider(true).addFavorite(entityToAdd.getId(), entityToAdd.getName(), entityToAdd.getImage(), favEntityListToAdd.get(i).getTableName(), entityToAdd.getCategory(), entityToAdd.getViewType(), 1);
                            System.out.println("FavEntityListToAdd : Data saved to user Db from Firebase successfully");
                        }
                        else if(entityToAdd == null){
                            System.out.println("FavEntityListToAdd : Entity is null : Data not saved to user DB");
                        }
                    }

                }
            }

            return null;
        }


    }


    /**
     * This uploads local favourites not yet synced to Firestore in one batch. After a successful
     * commit it marks them synced locally and starts fetchFavourites from index 0.
     */
    private class FavouriteUploadTask extends AsyncTask<Void, ArrayList<Category2>, ArrayList<Category2>> {
        /**
         * The batch is created when the task object is built, and it is filled in doInBackground
         * and committed in onPostExecute.
         */
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        WriteBatch firestoreBatch = firestore.batch();

        protected ArrayList<Category2> fetchFavouriteList(Void... params) {
            // This list is also the task's result, and onPostExecute marks each of its entries as
            // synced.
            final ArrayList<Category2> entities = new GuideDataProvider(true).getUnsyncedFavorites();

            if (entities != null && entities.size() > 0) {

                final String userId =  getUserId();
                final String appId = "app_id_622" + "_"+ userId;

                // With no user the batch stays empty, but onPostExecute still commits it.
                if (userId != null) {

                    for (int i = 0; i < entities.size(); i++) {

                        // An unmatched view type, or a list_view with an unlisted table, has no category and is
                        // not uploaded.
                        String collection = null;
                        // The view type picks the Firestore category. For "list_view", the table
                        // name decides: movie, flora or animal map to themselves, and
                        // Celebrity_Cells maps to people.
                        switch ((entities.get(i).getViewType())) {
                            case "map_view":
                                collection = "places";
                                break;
                            case "language_view":
                                collection = "language";
                                break;
                            case "food_view":
                                collection = "food";
                                break;
                            case "route_view":
                                collection = "route";
                                break;
                            case "list_view":
                                if (entities.get(i).getTableName().equalsIgnoreCase("movie")) {
                                    collection = "movie";
                                } else if (entities.get(i).getTableName().equalsIgnoreCase("flora")) {
                                    collection = "flora";
                                } else if (entities.get(i).getTableName().equalsIgnoreCase("animal")) {
                                    collection = "animal";
                                } else if (entities.get(i).getTableName().equalsIgnoreCase("Celebrity_Cells")) {
                                    collection = "people";
                                }
                                break;
                        }

                        if (collection == null) {
                            continue;
                        }

                        // The document id is the lower-cased table name, "_" and the id. Table
                        // "Movie" with id 12 gives "movie_12", so uploading the same favourite
                        // again overwrites one document.
                        String docId = entities.get(i).getTableName().toLowerCase() + "_" + entities.get(i).getId();

                        Map<String, Object> favoritesMap;
                        FavouriteEntry entity = new FavouriteEntry(entities.get(i).getId(), entities.get(i).getName().toLowerCase(), entities.get(i).getTableName().toLowerCase(),
                                entities.get(i).getImage(), "622", "Cape Town");
                        favoritesMap = entity.toMap();
                        // The path is
                        // user_contribution/<category>/user_collection/<uid>/favourite_collection/<docId>,
                        // the same place fetchFavourites reads from.
                        DocumentReference favouriteRef = firestore.collection(userContributionCollection).document(collection).collection("user_collection").document(userId).collection("favourite_collection").document(docId);
                        firestoreBatch.set(favouriteRef, favoritesMap);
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
        protected void onPostExecute(ArrayList<Category2> entities) {
            super.onPostExecute(entities);
            // The commit starts on the main thread. Its listener is bound to the activity, so it
            // is dropped if the activity stops first.
            firestoreBatch.commit().addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {

                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... voids) {
                                    // Every entity from the unsynced list is marked synced,
                                    // including any skipped above for lacking a category.
                                    for (int j = 0; j < entities.size(); j++) {
                                        new GuideDataProvider(true).markFavoriteSynced(entities.get(j).getId(), entities.get(j).getTableName());
                                        System.out.println("AddFavouriteToFirebaseDatabase updateFirebaseUserDBSyncStatus success");
                                    }
                                    return null;
                                }
                            }.execute();
                            // The fetch chain starts without waiting for the marking task, so the
                            // two run at the same time.
                            fetchFavourites(0);

                    } else {
                        System.out.println("AddFavouriteToFirebaseDatabase onPostExecute Data not saved :" + task.getException());
                    }
                }
            }) .addOnFailureListener(getActivity(), new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {

                        }
                    });
        }

        @Override
        protected ArrayList<Category2> doInBackground(Void... voids) {
            return fetchFavouriteList(voids);
        }
    }


}
