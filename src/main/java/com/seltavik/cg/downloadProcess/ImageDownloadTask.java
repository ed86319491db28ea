/*
 * Background task that builds an image-pack URL from the lower-cased object name and, when the
 * network check passes, asks AppHelper to start that download for the given item id.
 */
package com.seltavik.cg.downloadProcess;

import android.content.Context;
import android.os.AsyncTask;

import com.seltavik.cg.database.AppHelper;

public class ImageDownloadTask extends AsyncTask<Void, Void, Void> {
	
	private Context context;
	private String objectName;
	private String url;
    private String itemId;

	public ImageDownloadTask(Context context, String objectName, String itemId) {
		super();
		this.context = context;
        // Lower-casing keeps the object name in one case for both the URL and the helper call; a
        // null name stays null.
        this.objectName = objectName != null ? objectName.toLowerCase() : objectName;
        this.itemId = itemId;
	}

	@Override
	protected Void doInBackground(Void... params) {
		downloadImage();
		return null;
	}
	
	protected void downloadImage() {
		url = "";
		try {
			url = "https://storage.googleapis.com/edutainment_ventures/" + objectName;
		} catch (Exception e) {
			url = "";
			e.printStackTrace();
		}
		// Passing null as the message leaves it to the helper what, if anything, is shown when
		// offline.
		if (AppHelper.checkNetworkOrToast(context, true, null)) {
			try {
				if (url != null && !url.equalsIgnoreCase("")) {
					// Spaces are encoded before the URL is passed on; a name such as "a b.zip"
					// becomes "a%20b.zip" in the URL, while the name argument keeps the space.
					AppHelper.startImageDownload(context, url.replaceAll(" ", "%20"), objectName, itemId);
				}
			} catch (Exception e) {
				// download start failures are ignored
			}
		}
	}
}
