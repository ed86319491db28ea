/*
 * Downloads a language package in two steps. The constructor builds a token request and a download
 * request from the package id, the stored version and an HMAC of the package key.
 * fetchDownloadToken sends the token request off the main thread and, when the response's "status"
 * is "false", keeps its token, version and file name. startDownload then decrypts the token,
 * checks its salt part against an HMAC of the package salt, appends an HMAC of the token's first
 * part to the download request, starts the download and stores the new version. The version stored
 * under the lower-cased package id is the one the next token request sends.
 */
package com.seltavik.cg.downloadProcess;

import android.content.Context;
import android.os.AsyncTask;

import com.seltavik.cg.capetown.R;
import com.seltavik.cg.config.LanguageRegistry;
import com.seltavik.cg.config.PreferenceStore;
import com.seltavik.cg.database.AppHelper;
import com.seltavik.cg.model.LanguageCredential;
import com.seltavik.cg.utils.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageDownloadTask extends AsyncTask<Void, Void, Void> {
	
	private Context 	context;
	private String 		packageId;
	private String 		packageName;
	private String 		packageVersion;
	private String 		version;
	private String 		tokenRequestData;
	private String 		downloadRequestData;
	private String 		token = "";
	private boolean 	needsDownload;
	private PreferenceStore 	dbManager;
	private LanguageCredential packageInfo;

	private String 		secretKey;
	private String 		secretSalt;
	private String 		tokenSeparator = "~~";
	private String 		fileName;
	private String 		finalUrl;
    private boolean     isPackageUpdate;

	public PackageDownloadTask(Context context, String packageId, boolean isPackageUpdate) {
		super();
		this.context = context;
		this.packageId = packageId;
        this.isPackageUpdate = isPackageUpdate;
		// Spaces are removed before the lookup, so an id like "a b" is looked up as "ab". An
		// unknown id leaves packageInfo null; the getters then throw, the exception is caught, and
		// key and salt stay null.
		packageInfo = LanguageRegistry.LANGUAGES.get(packageId.replaceAll(" ", ""));
		try {
			secretKey = packageInfo.getKey();
			secretSalt = packageInfo.getSalt();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		dbManager = new PreferenceStore(context);
		dbManager.load(context);
		packageName = "com.seltavik.language.pack." + packageId.replaceAll(" ", "");
		// A missing or empty stored version is sent as "0.0".
		version = dbManager.get(packageId.toLowerCase());
		if (version == null || version.equalsIgnoreCase("")) {
			version = "0.0";
		}
		System.out.println("new url2:-" + packageId + " - " + version);
		
		// The values are joined into a query string without URL-encoding. clientKey is computed
		// with AppHelper.hmacSha256 from the package key.
		tokenRequestData = "act=" + 			"getkey" + 
						    "&" + "packageId" + 	"=" + packageName +
						    "&" + "version" + 	"=" + version + 
						    "&" + "clientKey" + 	"=" + AppHelper.hmacSha256(secretKey, "secret");
		
		// The token value is left empty here; startDownload appends it after the salt check.
		downloadRequestData = "act=" + 			"download" + 
							   "&" + 	"packageId" + 	"=" + packageName + 
							   "&" + 	"token" + 		"=";
		
		System.out.println("postData:-" + tokenRequestData);
	}

	@Override
	protected Void doInBackground(Void... params) {
		fetchDownloadToken();
		return null;
	}
	
	protected void fetchDownloadToken() {
		String response = "";
		HttpClient client = new HttpClient();
		try {
			final String url = "https://1-dot-inapppackages.appspot.com/packagedownloads?" + tokenRequestData;
			// A failed request leaves the response empty, so nothing is parsed and no download
			// starts.
			response = client.execute(client.createRequest(url));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		System.out.println("new url2:-" + response);
		if (response != null && !response.equalsIgnoreCase("")) {
			try {
				JSONObject resObj = new JSONObject(response);
				final String status = resObj.optString("status");
				// Only a status of "false", in any case, marks the package for download and reads
				// the token fields; any other or missing status ends the task.
				if (status != null && status.equalsIgnoreCase("false")) {
					needsDownload = true;
					token = resObj.optString("token");
					packageVersion = resObj.optString("version");
					fileName = resObj.optString("fileName");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
        if (needsDownload) {
            startDownload();
        }
	}
	
	private void startDownload() {
		System.out.println("new url2:-" + packageId + " - " + packageVersion);
		
		String decryptedToken = null;
		try {
			decryptedToken = AppHelper.decryptAes(token);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("decryptAES:-" + decryptedToken);
		
		String salt = null;
		String expectedSalt = null;
		String tokenForPackage = null;
		// The decrypted token is expected in the form "<first>~~<salt>"; splitting on the
		// separator gives the first part at index 0 and the salt at index 1.
		if (decryptedToken != null && decryptedToken.contains(tokenSeparator)) {
			String[] tokenComp = decryptedToken.split(tokenSeparator);
			salt = tokenComp[1].trim();
			expectedSalt = AppHelper.hmacSha256(secretSalt, "secret");
			String firstToken = tokenComp[0].trim();
			tokenForPackage = AppHelper.hmacSha256(firstToken, "secret");
		}
		
		// The salt comparison ignores case; when it fails, finalUrl stays null.
		if (salt != null && expectedSalt != null && salt.equalsIgnoreCase(expectedSalt)) {
			downloadRequestData += tokenForPackage;
			finalUrl = "https://1-dot-inapppackages.appspot.com/packagedownloads?" + downloadRequestData;
		}
		
		System.out.println("final url:-" + finalUrl);
		// When the device is offline, a network toast is shown instead and the version is left
		// unchanged.
		if (AppHelper.isNetworkConnected(context)) {
			try {
				// If the salt check failed, finalUrl is null and replaceAll throws; the catch
				// below ignores it, so no download starts and no version is stored.
				AppHelper.startPackageDownload(context, finalUrl.replaceAll(" ", "%20"), packageId, packageName, false, isPackageUpdate);
				//Store package version, under the lower-case key that it is read by
				dbManager.put(packageId.toLowerCase(), packageVersion);
				// The store is saved only after the download has started without an exception.
				dbManager.save(context);
			} catch (Exception e) {
				// download start failures are ignored
			}
		} else {
			AppHelper.showToast(context, R.string.checknetwork);
		}
	}
}
