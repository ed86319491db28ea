/*
 * Lists the contributions waiting to be sent, using a PendingContributionAdapter built on this
 * activity. onCreate and refreshPendingList both ask a new GuideDataProvider(true) for the pending
 * contributions and close the screen when none are left; only onCreate shows a toast first.
 * onStart and onStop pair the AppHelper init and release calls and print any errors.
 */
package com.seltavik.cg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.seltavik.cg.adapters.PendingContributionAdapter;
import com.seltavik.cg.capetown.R;
import com.seltavik.cg.database.AppHelper;
import com.seltavik.cg.database.GuideDataProvider;

public class ContributionPendingActivity extends NavigationDrawerActivity{
	
	private ListView pendingList;
	private Toolbar toolbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contribution_pending_activity);
		drawerToggleEnabled = false;
		toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
		setupToolbar(true, toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		setToolbarTitle("Pending Contributions");
		menuEnabled=false;
		searchEnabled = false;
		pendingList=(ListView)findViewById(R.id.contributionPendingListView);
		if(new GuideDataProvider(true).getContributions().size()>0){
			PendingContributionAdapter adapter=new PendingContributionAdapter(this);
			pendingList.setAdapter(adapter);
		} else{
			AppHelper.showToastIfNotEmpty(this, "No result found!", Toast.LENGTH_SHORT);
			finish();
		}
	}
	
	/**
	 * Called once an item is sent; once the list empties the screen closes without a toast.
	 */
	public void refreshPendingList(){
		if(new GuideDataProvider(true).getContributions().size()>0){
			// A fresh adapter is set on each refresh, replacing the previous one.
			PendingContributionAdapter adapter=new PendingContributionAdapter(this);
			pendingList.setAdapter(adapter);
		} else{
			finish();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		try {
			AppHelper.getInstance(this)
					.onInit(getApplicationContext());
			AppHelper.getInstance(this).logEvent("Pending Contribution");
		} catch (Exception e) {
			e.printStackTrace();

		}
	}
	
	@Override
	protected void onStop() {
		// onLog runs before onRelease, matching onInit in onStart.
		try {
			AppHelper.getInstance(this)
					.onLog("Pending Contribution");
			AppHelper.getInstance(this).onRelease(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}
	
}
