package com.seltavik.cg.utils;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.seltavik.cg.activity.ContributionPendingActivity;
import com.seltavik.cg.application.GlobalApplication;
import com.seltavik.cg.capetown.R;
import com.seltavik.cg.database.AppHelper;
import com.seltavik.cg.database.GuideDataProvider;
import com.seltavik.cg.model.AppDetail;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Sends a user's contribution to the cloud; while offline it is kept in the pending list (user.db) instead.
 * A pending one that is sent is taken off that list.
 */
public class ContributionUploadTask extends AsyncTask<Void, Void, Boolean> {

	private final Activity activity;
	private final AppDetail contribution;
	private final String userEmail;
	private final boolean fromPendingList;

	public ContributionUploadTask(Activity activity, AppDetail contribution, String userEmail, boolean fromPendingList,
			boolean retry) {
		this.activity = activity;
		this.contribution = contribution;
		this.userEmail = userEmail;
		this.fromPendingList = fromPendingList;
	}

	public ContributionUploadTask(Activity activity, String name, ArrayList<String> fields, String imagePath,
			String audioPath, String productLine, String categoryName, String userEmail, String nameToShow,
			boolean keepWhenOffline) {
		this(activity, new AppDetail(name, imagePath, audioPath, TextUtils.join("\n", fields),
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()), productLine, categoryName),
				userEmail, false, keepWhenOffline);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		GuideDataProvider userData = new GuideDataProvider(true);
		boolean pending = false;
		for (AppDetail each : userData.getContributions())
			pending |= contribution.getDate().equals(each.getDate());
		if (!AppHelper.isNetworkConnected(activity)) {
			if (!pending)
				userData.saveContribution(contribution);
			return false;
		}
		Map<String, Object> document = new HashMap<String, Object>();
		document.put("title", contribution.getTitle());
		document.put("imagePath", contribution.getImagePath());
		document.put("audioPath", contribution.getAudioPath());
		document.put("post_details", contribution.getPostDetails());
		document.put("date", contribution.getDate());
		document.put("product_line", contribution.getProductLine());
		document.put("cat_name", contribution.getCategoryName());
		document.put("email", userEmail);
		GlobalApplication.getFirestore().collection("user_contribution").add(document);
		if (pending)
			userData.deleteContribution(contribution.getDate());
		return true;
	}

	/** Once sent, the pending list shows what is left of it; elsewhere the user is told. */
	@Override
	protected void onPostExecute(Boolean sent) {
		if (!sent)
			return;
		if (fromPendingList)
			((ContributionPendingActivity) activity).refreshPendingList();
		else
			AppHelper.showToastIfNotEmpty(activity, activity.getString(R.string.contribution_submitted), Toast.LENGTH_SHORT);
	}
}
