/*
 * Lets the user choose the identity to contribute with. The device's Google accounts are listed
 * with the first one preselected, and the contribute button returns the choice under the extra
 * "bundle_returened_value" with RESULT_OK. A Facebook row shows the stored sign-in name; a result
 * with request code 714 switches the choice to the stored Facebook email or back to the first
 * account. Reading accounts needs READ_CONTACTS, so onCreate stops early to request it, and
 * onRequestPermissionsResult either rebuilds the screen or closes it.
 */
package com.seltavik.cg.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.seltavik.cg.adapters.AccountAdapter;
import com.seltavik.cg.capetown.R;
import com.seltavik.cg.database.AppHelper;

import java.util.ArrayList;

public class EmailSelectionActivity extends Activity{

	private TextView titleView;
	private ListView accountList;
	private Button contributeButton;
	private RelativeLayout fbLayout;
	private ArrayList<String> accountNames;
	private ImageView checkIcon;
	private TextView fbTitle;
	private AccountAdapter accountAdapter;
	/**
	 * Value returned to the caller; it stays empty if no account is chosen before contribute.
	 */
	private String selectedEmail = "";
	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_email_selection);

		prefs = getSharedPreferences("myPref", MODE_PRIVATE);

		titleView = (TextView)findViewById(R.id.tv_title);
		accountList = (ListView) findViewById(R.id.lv_list);
		contributeButton = (Button) findViewById(R.id.contribute);
		contributeButton.setText(getResources().getString(R.string.contribute_button_text));
		titleView.setText("Contribute using: ");

		fbLayout = (RelativeLayout) findViewById(R.id.fbLayout);
		checkIcon = (ImageView) findViewById(R.id.fb_check);

		fbTitle = (TextView) findViewById(R.id.fb_title);

		// Shows the stored Facebook name, falling back to "Logged In" when the name is absent.
		if (prefs.getBoolean("is_facebook_login", false)) {
			fbTitle.setText(prefs.getString("sp_facebook_user_name", "Logged In"));
		} else {
			fbTitle.setText("Log In");
		}

		// Without READ_CONTACTS, it is asked for; the screen is built again once it is granted.
		if (ActivityCompat.checkSelfPermission(EmailSelectionActivity.this, android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			System.out.println("return:- android.Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED");
			// Request code 601; onRequestPermissionsResult does not check the code and reads only
			// the first result.
			ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_CONTACTS}, 601);
			// Returning here leaves the list empty and the contribute button without a handler
			// until the screen is rebuilt.
			return;
		}

		Account[] accounts = AccountManager.get(getApplicationContext()).getAccountsByType("com.google");
		
		accountNames = new ArrayList<String>();
		
		for (int i = 0; i < accounts.length; i++) {
			accountNames.add(accounts[i].name);
		}

		// The list is never null here; with no Google accounts, a toast is shown and the screen
		// finishes.
		if (accountNames != null && accountNames.size() > 0) {
			accountAdapter = new AccountAdapter(this, accountNames);
			accountList.setAdapter(accountAdapter);

			accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					// Picking a row makes that account the result and turns off the Facebook
					// radio.
					selectedEmail = accountNames.get(i);
					accountAdapter.setSelectedPosition(i);
					checkIcon.setImageResource(R.drawable.radio_btn_unselected);
				}
			});

			// The first account is preselected, so contribute returns a value even without a tap.
			selectedEmail = accountNames.get(0);
		} else {
			Toast.makeText(this, "Please check the email ID on your device.", Toast.LENGTH_LONG).show();
			finish();
		}

		checkIcon.setImageResource(R.drawable.radio_btn_unselected);

		contributeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				// Callers must read the result under this exact key spelling.
				i.putExtra("bundle_returened_value", selectedEmail);
				setResult(RESULT_OK, i);
				finish();
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// On grant, recreate runs onCreate again, which now passes the check; on denial or an
		// empty result array, for example an interrupted request, the screen closes.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			recreate();
		} else {
			finish();
		}
	}

	private void updateFacebookSelection() {
		fbTitle.setText(prefs.getString("sp_facebook_user_name", "Logged In"));
		checkIcon.setImageResource(R.drawable.radio_btn_selected);
		// With Facebook chosen, the returned value is the signed-in email.
		selectedEmail = prefs.getString("userEmailId", "abcd");

		if (accountAdapter != null) {
			// -1 is passed as the selected position, so that no account row is marked.
			accountAdapter.setSelectedPosition(-1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// After request 714, the stored login flag decides whether Facebook or the first account
		// becomes the choice.
		if (requestCode == 714) {
			if (prefs.getBoolean("is_facebook_login", false)) {
				updateFacebookSelection();
			} else {
				fbTitle.setText("Log In");
				checkIcon.setImageResource(R.drawable.radio_btn_unselected);

				// The first account is reselected only when at least one account exists.
				if (accountNames.size() > 0) {
					accountAdapter.setSelectedPosition(0);
					selectedEmail = accountNames.get(0);
				}
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	protected void onStart() {
		try {
			AppHelper.getInstance(this).onInit(this);
			AppHelper.getInstance(this).logEvent("Selection page");
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		try {
			AppHelper.getInstance(this).onLog("Selection page");
			AppHelper.getInstance(this).onRelease(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}
	
}
