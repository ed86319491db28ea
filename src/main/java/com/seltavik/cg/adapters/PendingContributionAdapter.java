/*
 * Lists contributions saved locally through GuideDataProvider in a ListView, with a send button
 * and a delete button on each row. The list is loaded when the adapter is created and reloaded
 * only after a delete. Sending starts a ContributionUploadTask for that row's contribution and
 * does not change the list here.
 */
package com.seltavik.cg.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltavik.cg.capetown.R;
import com.seltavik.cg.database.AppHelper;
import com.seltavik.cg.database.GuideDataProvider;
import com.seltavik.cg.model.AppDetail;
import com.seltavik.cg.utils.ContributionUploadTask;

import java.util.ArrayList;

/**
 * Adapter class for list of all pending contribution.
 *
 *
 */
public class PendingContributionAdapter extends BaseAdapter {

	private SharedPreferences prefs;
	private Activity activity;
	private ArrayList<AppDetail> contributions;
	private LayoutInflater inflater;

	/**
	 * Constructor
	 * 
	 * @param activity
	 *            Activity context
	 */
	public PendingContributionAdapter(Activity activity) {

		this.activity = activity;
		// A snapshot of the stored contributions; getCount and getView read this list until a
		// delete replaces it.
		contributions = new GuideDataProvider(true).getContributions();
		prefs = activity.getSharedPreferences("myPref", Context.MODE_PRIVATE);
		try {
			inflater = activity.getLayoutInflater();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {

		return contributions.size();
	}

	@Override
	public Object getItem(int position) {

		return contributions.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final AppDetail contribution = contributions.get(position);

		// A fresh row is inflated on every call and convertView is not reused, so no state carries
		// over from one row to another.
		View view = this.inflater.inflate(R.layout.contribution_pending_list_item, null, false);
		TextView rowId = (TextView) view.findViewById(R.id.rowId);
		TextView rowName = (TextView) view.findViewById(R.id.rowname);
		ImageView rowSend = (ImageView) view.findViewById(R.id.rowsend);
		ImageView rowDelete = (ImageView) view.findViewById(R.id.rowdelete);

		// Rows are numbered from 1, so position 0 shows "1.".
		rowId.setText((position + 1) + ".");

		rowName.setText(contribution.getName());

		rowSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {

				// The upload starts only when the network check returns true. The stored email is
				// passed along, with a fixed fallback when none was saved.
				if (AppHelper.checkNetworkOrToast(activity, true,null)) {
					String userEmail= prefs.getString("userEmailId", "abcd");
					ContributionUploadTask contributionUploadTask = new ContributionUploadTask(activity, contribution,userEmail, true, false);
					contributionUploadTask.execute();
				}

			}
		});
		rowDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {

				 // Deletes by contribution name, then reloads the whole list from storage and
				 // notifies the ListView, so the count and numbering match what remains.
				 GuideDataProvider dataProvider =new GuideDataProvider(true);
				 dataProvider.deleteContribution(contribution.getContributionName());
				 contributions = new GuideDataProvider(true).getContributions();
				notifyDataSetChanged();
			}
		});
		return view;
	}
}
