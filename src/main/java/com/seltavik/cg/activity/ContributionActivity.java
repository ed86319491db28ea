/*
 * Hosts the contribution form for one content category and switches between forms. Categories that
 * have a detail view fill a spinner. The detail view type of the chosen category, or of the one
 * named in the intent extras, decides which form fragment showFragment puts into the container.
 * When the intent names a table, the spinner is hidden and that form stays fixed. The activity
 * also forwards permission and activity results to the forms by request code, and asks for
 * confirmation on back while the static confirmExit flag is set.
 */
package com.seltavik.cg.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.seltavik.cg.capetown.R;
import com.seltavik.cg.contribute.ContributeCelebFragment;
import com.seltavik.cg.contribute.ContributeLanguageFragment;
import com.seltavik.cg.contribute.ContributePlaceFragment;
import com.seltavik.cg.contribute.ContributeRecipeFragment;
import com.seltavik.cg.database.AppHelper;
import com.seltavik.cg.database.GuideDataProvider;
import com.seltavik.cg.model.Category;
import com.seltavik.cg.storage.ExternalStorageResolver;
import com.seltavik.cg.storage.LegacyStorageHelper;
import com.seltavik.cg.storage.StorageHelper;

import java.util.ArrayList;

/**
 * This activity handles the contribution
 */
public class ContributionActivity extends NavigationDrawerActivity{

	private String title;
	private ArrayList<Category> items;
	/**
	 * One field per form kind. Each keeps the last fragment of its kind even after another form
	 * replaces it in the container, so forwarding through these fields can reach a form that is no
	 * longer on screen.
	 */
	private ContributeRecipeFragment recipeFragment;
	private ContributePlaceFragment placeFragment;
	private ContributeCelebFragment celebFragment;
	private ContributeLanguageFragment languageFragment;
	private FragmentTransaction fragmentTransaction;
	/**
	 * Chosen in onCreate by API level; it is public so other classes can reach it.
	 */
	public StorageHelper submitter = null;
	private String tableName = "";
	private String detailViewType = "";
	private Spinner typeSpinner;
	private View spinnerLayout;
	private Toolbar toolbar;
	/**
	 * Holds the form showFragment last put on screen: 1 for map_view, 2 for list_view, 3 for
	 * ld_word and 4 for food_view. It stays 0 until a form is shown, and
	 * onRequestPermissionsResult uses it to route codes 601 and 1107.
	 */
	private int fragmentType=0;

	/**
	 * Static, so every instance shares one value. showFragment resets it to false, and while it is
	 * true, back shows the leave dialog instead of closing.
	 */
	public static boolean confirmExit;

	/*
	 * This is the parent method where view of this activity is created
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contribution);
		drawerToggleEnabled = false;
		toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
		setupToolbar(true, toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		typeSpinner = (Spinner) findViewById(R.id.contributiontype);
		spinnerLayout = findViewById(R.id.spinnerLayout);
	 setupAdBanner();
		// Either extra may be absent; a missing or empty table_name leaves the choice to the
		// spinner.
		tableName = getIntent().getStringExtra("table_name");
		detailViewType = getIntent().getStringExtra("detail_view_type");

		// The spinner position equals the index in items, which is how the listener maps a
		// selection back to its table and type.
		items = GuideDataProvider.getInstance().getCategoriesWithDetailView();
		String[] spinnerText = new String[items.size()];
		for (int i = 0; i < items.size(); i++) {
			spinnerText[i] = items.get(i).getName();
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this, R.layout.spinner_textview_item,R.id.text1,
				spinnerText);
		typeSpinner.setAdapter(adapter);

		setToolbarTitle(getResources().getString(R.string.contribute));
		menuEnabled=false;
		searchEnabled = false;

		// Devices at FROYO or later use ExternalStorageResolver; older ones use
		// LegacyStorageHelper.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {

			submitter = new ExternalStorageResolver();
		} else {
			submitter = new LegacyStorageHelper();
		}
		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int pos, long arg3) {
				// An error while building the form is printed, and the previous form stays in the
				// container.
				try {
					showFragment(items.get(pos).getTableName(),
							items.get(pos).getDetailViewType());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// A named table shows its form straight away and hides the spinner, and the title becomes
		// that table's display name from GuideDataProvider.
		if (tableName != null && !tableName.equalsIgnoreCase("")) {
			showFragment(tableName, detailViewType);
			spinnerLayout.setVisibility(View.GONE);
			title = GuideDataProvider.getInstance().getNameToShowLike(
					tableName);
		} else {
			spinnerLayout.setVisibility(View.VISIBLE);
			title = getResources().getString(R.string.contribute);
		}
		setToolbarTitle(title);
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			AppHelper.getInstance(this)
					.onInit(getApplicationContext());
			AppHelper.getInstance(this).logItemSelection(
					"Contribution Page", "Contribution");
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	@Override
	public void onStop() {
		try {
			AppHelper.getInstance(this).onClear(
					"Contribution Page");
			AppHelper.getInstance(this).onRelease(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();

		}
		super.onStop();
	}

	/*
	 * This function shows appropriate fragment based on the type of data to be
	 * shown.
	 * 
	 * @param table_name
	 * 
	 * @param type
	 */
	private void showFragment(String table_name, String type) {
		// Each newly shown form starts with no exit confirmation, even when no branch below
		// matches.
		confirmExit=false;
		Bundle passDataIntoFragment = new Bundle();
		// Tests run in a fixed order: type map_view, then type list_view, then table ld_word, then
		// type food_view. So a table ld_word with type map_view gets the place form. A type that
		// matches nothing leaves the current form and fragmentType unchanged.
		if (type.equalsIgnoreCase("map_view")) {
			passDataIntoFragment.putString("tableName", table_name);
			placeFragment = new ContributePlaceFragment();
			fragmentType = 1;
			placeFragment.setArguments(passDataIntoFragment);
			fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.replace(R.id.container,
					placeFragment, "place frag");
			fragmentTransaction.commit();
		} else if (type.equalsIgnoreCase("list_view")) {
			passDataIntoFragment.putString("tableName", table_name);
			celebFragment = new ContributeCelebFragment();
			fragmentType = 2;
			celebFragment.setArguments(passDataIntoFragment);
			fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.replace(R.id.container,
					celebFragment, "celeb frag");
			fragmentTransaction.commit();
		} else if (table_name.equalsIgnoreCase("ld_word")) {
			passDataIntoFragment.putString("tableName", table_name);
			languageFragment = new ContributeLanguageFragment();
			fragmentType = 3;
			languageFragment.setArguments(passDataIntoFragment);
			fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.replace(R.id.container, languageFragment, "lang frag");
			fragmentTransaction.commit();
		} else if (type.equalsIgnoreCase("food_view")) {
			passDataIntoFragment.putString("tableName", table_name);
			recipeFragment = new ContributeRecipeFragment();
			fragmentType = 4;
			recipeFragment.setArguments(passDataIntoFragment);
			fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			fragmentTransaction.replace(R.id.container,
					recipeFragment, "recipe frag");
			fragmentTransaction.commit();
		}

	}

	/**
	 * Passes the position straight to the recipe form if one was ever created, even if another
	 * form is showing now.
	 */
	public void removeIngredient(int position) {
		if(recipeFragment!=null){
			recipeFragment.removeIngredient(position);
		}
	}

	public void removeMethodStep(int position) {
		if(recipeFragment!=null){
			recipeFragment.removeMethodStep(position);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 505 results go to the place form, when it is the one showing.
		if (requestCode == 505 && placeFragment != null) {
			placeFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 505 && placeFragment != null) {
			placeFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		// Code 6 assumes the phrasebook form exists; a null fragment here would throw.
		if (requestCode == 6) {
			languageFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		// The account (601) and storage (1107) permission results go to the form shown.
		if (requestCode == 601 || requestCode == 1107) {
			// fragmentType 0 means no form has been shown yet, so the default branch drops the
			// result.
			switch (fragmentType) {
				case 1:
					placeFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
					break;

				case 2:
					celebFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
					break;
				case 3:
					languageFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
					break;

				case 4:
					recipeFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
					break;

				default:
					break;
			}
		}
	}

	public int getColorCompat(int color) {
		// From API 23 the overload that takes a theme is used, with null for no theme; older
		// devices use the one-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return getResources().getColor(color, null);
		} else {
			return getResources().getColor(color);
		}
	}

	@Override
	public void onBackPressed() {
		// With confirmExit false, the default back behaviour closes the activity.
		if (confirmExit){
			showLeaveDialog();
		} else{
			super.onBackPressed();
		}
	}
	/**
	 * Builds a dialog with a centred white title on the title_bg colour. Continue only dismisses
	 * it, while Exit also finishes the activity.
	 */
	private void showLeaveDialog(){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		// set title
		TextView titleView = new TextView(this);
		titleView.setText("Hang On!");
		titleView.setPadding(10, 10, 10, 10);
		titleView.setGravity(Gravity.CENTER);
		titleView.setBackgroundColor(getResources().getColor(R.color.title_bg));
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(20);
		alertDialogBuilder.setCustomTitle(titleView);

		// set dialog message
		alertDialogBuilder
				.setMessage(getString(R.string.leave_contribution_message))
				.setCancelable(false)
				.setPositiveButton("Continue",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int id) {
								dialog.dismiss();
							}
						}
				)
				.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								finish();
							}
						});
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.show();
		// The buttons exist only after show(), so they are looked up afterwards; clearing the
		// transformation method keeps the labels in the case they were written.
		Button pos1 = (Button) alertDialog.findViewById(android.R.id.button1);
		pos1.setTransformationMethod(null);
		Button pos2 = (Button) alertDialog.findViewById(android.R.id.button2);
		pos2.setTransformationMethod(null);
		alertDialog.show();
	}

}
