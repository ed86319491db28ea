/*
 * Extracts a downloaded zip into the cache folder for images or audios, then continues the
 * download queue. The constructor reads from "myPref" which item is being downloaded. onPreExecute
 * sets "is_extracting" and shows a notification, and doInBackground unzips. onPostExecute clears
 * the flag, records success or failure, deletes the zip on success, marks the item downloaded, and
 * starts the next download: the next selected image pack through DownloadService, or the next
 * language package through PackageDownloadTask. A fail counter kept in prefs across runs decides,
 * together with the network state, whether the next audio package starts.
 */
package com.seltavik.cg.downloadProcess;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;

import com.seltavik.cg.capetown.R;
import com.seltavik.cg.contribute.PackDownloadDialog;
import com.seltavik.cg.database.AppHelper;
import com.seltavik.cg.database.AppState;
import com.seltavik.cg.database.GuideDataProvider;
import com.seltavik.cg.model.PackageItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractTask extends AsyncTask<Void, Void, Void> {

	private String zipFilePath;
	private Context context;
	private String statusMessage;
	private boolean unzipError;
	private String extractDir;
	private String itemDbName;
	private String itemId;
	private PackageDownloadTask nextTask;
	private String nextPackageId = "";
	private boolean isImage = false;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	/**
	 * Counts failed extractions across runs through "extraction_fail_counter". It is reset to 0 on
	 * success, whenever a next package download starts, and when it reaches maxRetries.
	 */
	private int failCounter;
	private int maxRetries = 3;

	public ZipExtractTask(Context context, String zipFilePath) {
		super();
		this.zipFilePath = zipFilePath;
		this.context = context;
		prefs = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
		editor = prefs.edit();
		// The type, id and db name are read once, at construction, so they describe the download
		// that was current when this task was created.
		isImage = prefs.getBoolean("isImage", false);
		itemId = prefs.getString("downloadingItemId", "");
		itemDbName = prefs.getString("downloadingItemDbName", "");
		if (isImage) {
			// extractDir is built from AppState.cachePath, which must already be set.
			extractDir = AppState.cachePath + this.context.getResources().getString(R.string.imageSaveLocationPart);
		} else {
			extractDir = AppState.cachePath + "audios";
		}
	}

	/*
	 * begins the extract work
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// "is_extracting" stays true until onPostExecute, or until one of the failure paths clears
		// it.
		editor = prefs.edit();
		editor.putBoolean("is_extracting", true);
		editor.apply();
		try {
			if (isImage) {
				statusMessage = this.context.getResources().getString(R.string.extracting) 
                        + " " + itemId + ".";
			} else {
				statusMessage = this.context.getResources().getString(R.string.extracting) 
                        + " " + itemDbName + ".";
			}
			AppHelper.showNotification(context, statusMessage, 1);
		}catch (Exception e1) {e1.printStackTrace();
			// If building the message or the notification throws, the flag is cleared here, but
			// doInBackground still runs the extraction.
			editor = prefs.edit();
			editor.putBoolean("is_extracting", false);
			editor.apply();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			System.out.println("Unzip : Do in background : call to unzip() method : in try block");
			// unzip catches its own extraction errors and sets unzipError; this catch covers only
			// exceptions that escape it, such as one from closing the stream.
			unzip(extractDir, zipFilePath);
		} catch (Exception e1) {
			e1.printStackTrace();
			editor.putBoolean("is_extracting", false);
			editor.apply();
			System.out.println("Unzip : Do in background : call to unzip() method : in catch block");
		}

		return null;
	}
	/*
	 * after completion of service work perform to  download next zip depending on condition 
	 * 
	 */
	@Override
	protected void onPostExecute(Void result) {
		System.out.println("Unzip : postexecute ");
		editor = prefs.edit();
		editor.putBoolean("is_extracting", false);
		editor.apply();
		// The stored count from earlier runs is loaded before this run's result is added.
		failCounter = prefs.getInt("extraction_fail_counter", 0);
		if (unzipError) {
			System.out.println("Unzip : postexecute : unzip error");
			if(isImage) {
				failCounter++;
				statusMessage = this.context.getResources().getString(R.string.extraction_of) +
                        " " + itemId + " " +
                        this.context.getResources().getString(R.string.failed_retry_again);
			} else {
				failCounter++;
				if(failCounter<maxRetries){
					statusMessage = this.context.getResources().getString(R.string.extraction_of) + 
                            " " + itemDbName + " " + 
                            this.context.getResources().getString(R.string.failed_retry_again);
				} else {
					statusMessage = this.context.getResources().getString(R.string.extraction_of) + 
                            " " + itemDbName + " " + 
                            this.context.getResources().getString(R.string.failed_retry_again);
				}
			}
			// A failure marks the extraction for a later retry; the mark is cleared on success.
			editor.putBoolean("retry_extraction_on_splash", true);
			editor.apply();
		} else {
			System.out.println("Unzip : postexecute : no unzip error");
			failCounter = 0;
			if(isImage){
				statusMessage = this.context.getResources().getString(R.string.extraction_of) +
                        " " + itemId + " " +
                        this.context.getResources().getString(R.string.completes);
			} else {
				statusMessage = this.context.getResources().getString(R.string.extraction_of) + 
                        " " + itemDbName + " " + 
                        this.context.getResources().getString(R.string.completes);

                editor.putBoolean("audio_pack_downloaded", true).apply();
			}
			editor.putBoolean("retry_extraction_on_splash", false);
			editor.apply();
			// The zip is deleted only on success, so after a failure it stays on disk. The
			// exception is an archive with no entries, which unzip has already deleted.
			deleteZipFile(zipFilePath);
		}
		AppHelper.showNotification(context, statusMessage, 1);

		// The item marked is the one the constructor read, though prefs may name the next download by now.
		
		if (isImage) {
			if (!unzipError) {
				GuideDataProvider.getInstance().markInappPackageDownloaded(itemDbName);
			}

			// The finished pack is removed from the shared selectedPacks list by db name, first
			// match only. Whatever is then at index 0 is started next through DownloadService as
			// an image download.
			if (PackDownloadDialog.selectedPacks != null) {
				for(int i=0; i<PackDownloadDialog.selectedPacks.size(); i++){
					if(itemDbName.equalsIgnoreCase(PackDownloadDialog.selectedPacks.get(i).getDbName())){
						PackDownloadDialog.selectedPacks.remove(i);
						break;
					}
				}
			}
			if (PackDownloadDialog.selectedPacks != null && PackDownloadDialog.selectedPacks.size() > 0) {
				Intent intent = new Intent(context, DownloadService.class);
				System.out.println("DownloadService Sownloading package : " + PackDownloadDialog.selectedPacks.get(0).getKey());

				intent.putExtra("downloadingItemDbName", PackDownloadDialog.selectedPacks.get(0).getDbName());
				intent.putExtra("downloadingItemId", PackDownloadDialog.selectedPacks.get(0).getKey());
				intent.putExtra("isPackage", false);
                intent.putExtra("isImage", true);
				System.out.println("DownloadService Start service");
				
				try {
					context.startService(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			if (!unzipError) {
				DownloadItemProvider.getInstance(context).markDownloaded(itemDbName);
			}
			// "isPackageUpdating" chooses where the next package comes from: getNextPackageId
			// during normal downloads, or getNextPackage during an update, where the package's
			// getIconUrl() value is passed as the id.
			if (!prefs.getBoolean("isPackageUpdating", false)) {
				// Example: the stored count is 1 and this run fails, so it becomes 2. If online, 2
				// < 3, so it is reset to 0 and the next package starts. If offline, the toast is
				// shown and 2 is stored. One more offline failure makes it 3, which is stored as
				// 0.
				if(AppHelper.isNetworkConnected(context) && failCounter<maxRetries) {
					failCounter = 0;
					nextPackageId = DownloadItemProvider.getInstance(context).getNextPackageId();
					if (nextPackageId != null && !nextPackageId.equalsIgnoreCase("")) {
						nextTask = new PackageDownloadTask(context, nextPackageId, prefs.getBoolean("isPackageUpdating", false));
						nextTask.execute();
					}
				} else {
					AppHelper.showToast(context, R.string.checknetwork);
				}
			} else {
				if(AppHelper.isNetworkConnected(context)) {
					PackageItem nextPackage = DownloadItemProvider.getInstance(context).getNextPackage();
					if (nextPackage != null && failCounter < maxRetries) {
						failCounter = 0;
						nextTask = new PackageDownloadTask(context, nextPackage.getIconUrl(), prefs.getBoolean("isPackageUpdating", false));
						nextTask.execute();
					}
				}
			}
		}
		// A count at or above maxRetries is stored as 0, so counting starts over on the next run.
		if (failCounter<maxRetries) {
			editor.putInt("extraction_fail_counter", failCounter).apply();
		} else {
			editor.putInt("extraction_fail_counter", 0).apply();
		}
		super.onPostExecute(result);
	}



	/**
	 * method to extract Zip files
	 * @param destDir
	 *            : name of the extracted directory containing extracted files
	 * @param zipFilePath
	 *            : name of the zip file
	 * @throws IOException
	 */
	public void unzip(String destDir, String zipFilePath)
			throws IOException {
		int BUFFER = 1024;
		byte[] buffer = new byte[BUFFER];
		int count;
		FileOutputStream fos;
		ZipInputStream zis = null;
		ZipEntry ze;
		File file;
		File dir;

		try {
			System.out.println("Unzip : method : zipInputStream");
			// On API 24 and later, the charset overload of ZipInputStream decodes entry names with
			// CP866. Older versions use the constructor that decodes them as UTF-8.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				zis = new ZipInputStream(
                        new BufferedInputStream(
                                new FileInputStream(zipFilePath)),
                        Charset.forName("CP866"));
			} else {
				zis = new ZipInputStream(
                        new BufferedInputStream(
                                new FileInputStream(zipFilePath)));
			}

			ze = zis.getNextEntry();
			// An empty or non-zip file yields no first entry; this counts as an error, and the
			// file is deleted right away.
			if (ze == null) {
				System.out.println("Unzip : method : zip entry is null");
				unzipError = true;
				deleteZipFile(zipFilePath);
				System.out.println("ze is null;");
			} else {
				System.out.println("Unzip : method : zip entry is not null");
				while (ze != null) {
					String fileName = ze.getName();
					// Backslashes are normalized to slashes, so an entry named "a\b.mp3" is
					// written as file b.mp3 inside folder a.
					fileName = fileName.replace("\\", "/");
					file = new File(destDir + File.separator + fileName);
					// An entry such as "../x" resolves outside destDir. Its IOException stops the
					// whole extraction, and the catch below records it as an error.
					if (!isWithinDirectory(destDir, file)) {
						throw new IOException("Zip entry outside target directory: " + fileName);
					}
					System.out.println("Unzip : method : file name : " + fileName);
					System.out.println("Unzip : method : new file : " + file);
					// A folder entry is made as a folder, for the files inside it
					if (ze.isDirectory()) {
						file.mkdirs();
						ze = zis.getNextEntry();
						continue;
					}
					// Parent folders are created here, because folder entries may be absent from
					// the archive or come after their files.
					dir = new File(file.getParent());
					dir.mkdirs();
					fos = null;
					try {
						fos = new FileOutputStream(file);
						System.out.println("Unzip : method : fileoutputstream : " + fos);
					} catch (FileNotFoundException e) {
						System.out.println("Unzip : method : fileoutputstream error");
						e.printStackTrace();
						// The second attempt opens the same path again.
						file = new File(destDir + File.separator + fileName);
						try {
							fos = new FileOutputStream(file);
							System.out.println("Unzip : method : again fileoutputstream : " + fos);
						} catch (FileNotFoundException e2) {
							System.out.println("Unzip : method : again fileoutputstream error");
							e2.printStackTrace();
						}
					}
					try {
						// A read or write error stops only the current entry; extraction moves on
						// to the next entry, and the extraction counts as failed.
						while ((count = zis.read(buffer)) > 0) {
							System.out.println("Unzip : method : while loop : try");
							fos.write(buffer, 0, count);
						}
					} catch (Exception e) {
						System.out.println("Unzip : method : while loop : catch");
						e.printStackTrace();
						System.out.println("Zip extract error in file: " + fileName);
						unzipError = true;
					} finally {
						System.out.println("Unzip : method : finally() fos.close");
						fos.close();
					}
					ze = zis.getNextEntry();
				}
			}
			zis.closeEntry();
			zis.close();
			System.out.println("Unzip : method : zipInputstream close");
		} catch (NullPointerException e) {
			System.out.println("Unzip : method : unzip null pointer exception");
			e.printStackTrace();
			System.out.println("ZipFile exception:-" + zipFilePath);
			unzipError = true;
		} catch (Exception e) {
			System.out.println("Unzip : method : exception : unzip error");
			e.printStackTrace();
			System.out.println("ZipFile exception:-" + zipFilePath);
			unzipError = true;
		} finally {
			System.out.println("Unzip : method : finally : zipinputstream.close");
			zis.close();
		}

	}

	private boolean isWithinDirectory(String baseDir, File file) throws IOException {
		// Canonical paths resolve ".." and symbolic links. Adding the separator keeps
		// "/cache/audios2" from counting as inside "/cache/audios".
		String basePath = new File(baseDir).getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
	}

	/*
	 * deleteZipFile() deletes zip file after unzipping
	 */
	private void deleteZipFile(String path) {
		// A null path or a missing file is skipped, and the result of delete is not checked.
		if (path != null) {
			File file = new File(path);
			if (file.exists()) {
				System.out.println("ZipFile:-" + file);
				file.delete();
			}
		}
	}

}
