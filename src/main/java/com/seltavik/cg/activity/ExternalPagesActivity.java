/*
 * Shows a web page inside the drawer-based screen, with a toolbar and an ad banner; the page
 * address and the toolbar title come from the intent's "url" and "title" extras. A progress bar
 * follows loading and hides at 100%. Back steps through the WebView history and closes the screen
 * only when no history is left. onStart and onStop log an analytics event named after the title.
 */
package com.seltavik.cg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.seltavik.cg.capetown.R;
import com.seltavik.cg.database.AppHelper;

public class ExternalPagesActivity extends NavigationDrawerActivity {
	private ProgressBar progressBar;
	private WebView webView;
	private String url;
	private Toolbar toolbar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.externallinks_activity_layout);
		drawerToggleEnabled = false;

		toolbar = findViewById(R.id.custom_toolbar);
		setupToolbar(true, toolbar);
		// The toolbar's navigation icon runs the history-aware onBackPressed below.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		setupAdBanner();

		webView = (WebView)findViewById(R.id.webView_external);
		progressBar = (ProgressBar)findViewById(R.id.progressBar_webview);

		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		setToolbarTitle(intent.getStringExtra("title"));

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setFocusable(false);
		webView.setFocusableInTouchMode(false);
		webView.setClickable(false);

		// Any exception from starting the load is ignored, leaving the page blank.
		try {
			webView.loadUrl(url);
		} catch (Exception e) { }

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// The bar is shown on every progress update and hidden once progress reaches 100.
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(progress);

				if (progress == 100) {
					progressBar.setVisibility(View.GONE);
				}
			}
		});

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links are loaded in this same WebView, so they stay in the app and add to its
				// back history.
				view.loadUrl(url);
				return false;
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}

	@Override
	public void onStart() {
		super.onStart();

		try {
			AppHelper.getInstance(this).onInit(this);
			AppHelper.getInstance(this).logEvent(getIntent().getStringExtra("title") + " Page");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		try {
			// Logs the same page event name as onStart, then releases the helper.
			AppHelper.getInstance(this).logEvent(getIntent().getStringExtra("title") + " Page");
			AppHelper.getInstance(this).onRelease(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
