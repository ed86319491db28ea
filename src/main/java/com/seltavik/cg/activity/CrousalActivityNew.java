/*
 * Shows a cross-promotion screen of other apps. PromoLoadTask fills moreApps and featuredApps in
 * the background, either from the GuideDataProvider cache or, when that cache is stale or empty,
 * through fetchPromotions, which downloads JSON and rewrites the cache. When the task ends,
 * showContent builds a featured-app carousel and two animated buttons. Tapping a button bounces
 * it, slides a panel up and fills a second pager with product-line grids for the group that
 * isClassic selects. onCreate must compute contentHeight, slideOffset, columnCount and itemWidth
 * before the task starts, because the layout and slide code read them later.
 */
package com.seltavik.cg.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerTitleStrip;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.cg.adapters.PromoGridAdapter;
import com.seltavik.cg.adapters.PromoPagerAdapter;
import com.seltavik.cg.capetown.R;
import com.seltavik.cg.database.GuideDataProvider;
import com.seltavik.cg.database.AppHelper;
import com.seltavik.cg.model.CrossPromotion;
import com.seltavik.cg.utils.PagerContainer;
import com.seltavik.cg.utils.HeightAnimation;
import com.seltavik.cg.utils.HttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrousalActivityNew extends Activity {
	private ViewPager viewPager;
	private PagerContainer pagerContainer;
	private SharedPreferences prefs;
	private int screenWidth;
	private int sidePadding;
	private PromoPagerAdapter pagerAdapter;
	private ImageView classicAnimView;
	private ImageView gameAnimView;
	/**
	 * Frame number used in the animation asset filenames, advanced by startImageAnimation on each
	 * tick.
	 */
	private int animFrame;
	private Handler animHandler;
	private Runnable animRunnable;
	/**
	 * Screen width in pixels; converting with COMPLEX_UNIT_PX multiplies by one, so this equals
	 * displayWidth.
	 */
	private int totalWidthPx;
	/**
	 * Width given to each grid column, totalWidthPx / columnCount; for example, 1080 / 2 = 540.
	 */
	private int itemWidth;
	private int columnCount;
	private ViewPager promoPager;
	private PagerTitleStrip titleStrip;
	/**
	 * Picks which product-line group loadPromoPages asks for; each animated button sets it before
	 * bouncing.
	 */
	private boolean isClassic = true;
	private View downButton;
	private View slidingBg;
	private View slidingView;
	private int displayWidth;
	/**
	 * One fifth of contentHeight; it sets how short the promo pager is and is an end value in both
	 * slide animations.
	 */
	private int slideOffset;
	private int peekHeight;
	/**
	 * Tells onBackPressed to collapse the panel instead of leaving the screen.
	 */
	private boolean isSlidUp = false;
	/**
	 * Screen height less a tenth, the usable content height that all slide sizes are derived from.
	 */
	private int contentHeight;
	/**
	 * Rows saved with type 0; both this list and featuredApps must be non-empty for showContent to
	 * build the screen.
	 */
	private ArrayList<CrossPromotion> moreApps;
	/**
	 * Rows saved with type 1; these feed the carousel built by setupMainPager.
	 */
	private ArrayList<CrossPromotion> featuredApps;
	private String emptyMessage;
	private ProgressDialog progressDialog;
	/**
	 * Set when the progress dialog is cancelled; fetchPromotions and showResult check it so a
	 * closed screen is not filled.
	 */
	private boolean cancelled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before any content view is set; the layout is only inflated later, in
		// showContent.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (emptyMessage == null)
			emptyMessage = "";

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		prefs = getSharedPreferences("myPref", MODE_PRIVATE);

        // The dialog starts non-cancelable; fetchPromotions makes it cancelable only while the
        // HTTP request is in flight.
        progressDialog = ProgressDialog.show(this, null, "Fetching Data", true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

		// Cancelling marks the screen as cancelled and finishes it, so showResult later skips
		// dismissing the dialog and building content.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				cancelled = true;
				finish();
			}
		});

		moreApps = new ArrayList<CrossPromotion>();
		featuredApps = new ArrayList<CrossPromotion>();

		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		int rotation = windowManager.getDefaultDisplay().getRotation();
        // Landscape gets one more column than the spanCount resource and portrait one fewer; with
        // spanCount 3, that is 4 or 2.
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            columnCount = getResources().getInteger(R.integer.spanCount);
            columnCount++;
        } else {
            columnCount = getResources().getInteger(R.integer.spanCount);
            columnCount--;
        }

		Point size = new Point();
		WindowManager w = getWindowManager();
		int screenheight = 0, screenwidth = 0;

		// API 13 and above use getSize; older devices fall back to the display's own height and
		// width getters.
		if (android.os.Build.VERSION.SDK_INT >= 13) {
			w.getDefaultDisplay().getSize(size);
			screenheight = size.y;
			screenwidth = size.x;
		} else {
			Display d = w.getDefaultDisplay();
			screenheight = d.getHeight();
			screenwidth = d.getWidth();
		}
		Resources r = getResources();

		// Example with a 1920 px screen: contentHeight = 1920 - 192 = 1728, slideOffset = 1728 / 5
		// = 345, peekHeight = (int) 392.7 = 392.
		contentHeight = screenheight;
		screenheight = contentHeight - contentHeight / 10;
		contentHeight = screenheight;
		slideOffset = screenheight / 5;
		peekHeight = (int) (screenheight / 4.4);

		displayWidth = screenwidth;
		totalWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, displayWidth, r.getDisplayMetrics());
		itemWidth = totalWidthPx / columnCount;

        // If the network check returns false, the screen finishes without starting the load task.
        if (AppHelper.checkNetworkOrToast(this, true,null)) {
            new PromoLoadTask().execute();
        } else {
            finish();
        }
	}

	@Override
	protected void onStart() {
		// Analytics errors are printed and dropped so they cannot stop the lifecycle call to
		// super.
		try {
			AppHelper.getInstance(this).onInit(this);
			AppHelper.getInstance(this).logEvent("Cross Promotion Page");
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onStart();

	}

	@Override
	protected void onDestroy() {
		// animHandler exists only after startImageAnimation has run; removing the callback ends
		// the self-reposting frame loop.
		if (animHandler != null) {
			animHandler.removeCallbacks(animRunnable);
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		try {
			AppHelper.getInstance(this).onLog("Cross Promotion Page");
			AppHelper.getInstance(this).onRelease(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}

	private void showContent() {
		// Views below exist only after this layout is set, so every view lookup and listener lives
		// inside this branch.
		if (featuredApps.size() > 0 && moreApps.size() > 0) {
			setContentView(R.layout.activity_crousal_new);
			setupMainPager();

			slidingView = findViewById(R.id.viewSliding);
			slidingBg = findViewById(R.id.slidingTransparentBg);
			slidingBg.setVisibility(View.GONE);

			ViewGroup.LayoutParams params = slidingView.getLayoutParams();
			// The panel gets contentHeight plus a tenth of it, e.g. 1728 + 172 = 1900, about the
			// full screen height.
			params.height = contentHeight + contentHeight / 10;

			classicAnimView = (ImageView) findViewById(R.id.moreappsClassicAnimation);
			gameAnimView = (ImageView) findViewById(R.id.moreappsGameAnimation);

			promoPager = (ViewPager) findViewById(R.id.crousal_pager);
			titleStrip = (PagerTitleStrip) findViewById(R.id.crousal_pager_title);
			downButton = findViewById(R.id.viewDown);
			// The down button stays disabled until expandSliding enables it.
			downButton.setEnabled(false);

			downButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					collapseSliding();
				}
			});

			slidingView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					collapseSliding();
				}
			});

			// isClassic is set before bouncing because loadPromoPages, run when the bounce ends,
			// reads it.
			classicAnimView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					isClassic = true;
					bounceView(classicAnimView);
				}
			});

			gameAnimView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					isClassic = false;
					bounceView(gameAnimView);
				}
			});

			// Started last because the frame runnable writes into the two image views found above.
			startImageAnimation();
		} else {
			AppHelper.showToastIfNotEmpty(this, getString(R.string.download_failed_msg), Toast.LENGTH_LONG);
			finish();
		}
	}

	/**
	 * Shrinks the view to 85% and back on both axes over 900 ms; only the Y animation's end
	 * triggers the expand and load, so each tap opens the panel once.
	 */
	private void bounceView(View bounceView) {
		ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(bounceView, "scaleX", 1.0f, 0.85f, 1f);
		scaleXAnimator.setDuration(900);
		scaleXAnimator.start();

		ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(bounceView, "scaleY", 1.0f, 0.85f, 1f);
		scaleYAnimator.setDuration(900);
		scaleYAnimator.start();

		scaleYAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) { }

			@Override
			public void onAnimationEnd(Animator animation) {
				expandSliding();
				loadPromoPages();
			}

			@Override
			public void onAnimationCancel(Animator animation) { }

			@Override
			public void onAnimationRepeat(Animator animation) { }
		});
	}

	private void loadPromoPages() {
		// The grid pager is shortened by slideOffset, e.g. 1728 - 345 = 1383 px, to fit the raised
		// panel.
		promoPager.getLayoutParams().height = contentHeight - slideOffset ;

		ArrayList<String> productLineList = new GuideDataProvider(true).getCrossPromotionProductLines(isClassic);

		// With no product lines a toast is shown, but the panel stays expanded and empty.
		if (productLineList != null && productLineList.size() > 0) {
			PromoGridAdapter adapter = new PromoGridAdapter(this, productLineList, columnCount, itemWidth);
			promoPager.setAdapter(adapter);
			// The limit equals the page count, so every product-line page stays created once
			// built.
			promoPager.setOffscreenPageLimit(productLineList.size());

			titleStrip.setPadding(10, 2, 10, 2);
			// Child 1 is the middle of the strip's three title views, the current page's title,
			// which gets the highlight colour.
			titleStrip.getChildAt(1).setPadding(30, 15, 30, 15);
			titleStrip.getChildAt(1).setBackgroundColor(getResources().getColor(R.color.cross_promo_tab_strip_selected));

			promoPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int i) { }

				@Override
				public void onPageScrolled(int i, float v, int i1) { }

				@Override
				public void onPageScrollStateChanged(int i) { }
			});
		} else {
			AppHelper.showToastIfNotEmpty(this, "No data found", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Cycles frames 1, 4, 7 … 28 and then wraps to 1, one step every 85 ms, until the screen is destroyed.
	 */
	private void startImageAnimation() {
		animFrame = 1;
		// The Handler is made on the main thread, so each frame runs there and may touch the image
		// views.
		animHandler = new Handler();

		animRunnable = new Runnable() {
			@Override
			public void run() {
				// The frame number is appended after "00", giving names such as
				// classical_apps001.png or classical_apps0028.png; each tick decodes two bitmaps
				// from assets.
				classicAnimView.setImageBitmap(loadAssetBitmap("more_app_classic/classical_apps00" + animFrame + ".png"));
				gameAnimView.setImageBitmap(loadAssetBitmap("more_app_game/gaming_apps00" + animFrame + ".png"));

				animFrame += 3;

				if (animFrame > 30)
					animFrame = 1;

				// Reposting itself keeps the loop going until onDestroy removes the callback.
				animHandler.postDelayed(animRunnable, 85);
			}
		};

		animHandler.postDelayed(animRunnable, 1);
	}

	/**
	 * Decodes an asset image; try-with-resources closes the stream, and an IOException yields
	 * null, which leaves the image view empty.
	 */
	private Bitmap loadAssetBitmap(String fName) {
		AssetManager manager = getAssets();

		try (InputStream inputStream = manager.open(fName)) {
			return BitmapFactory.decodeStream(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}


	public void setupMainPager() {
		Resources r = getResources();
		// If "screenWidth" was never stored, the default 0 gives no side padding.
		screenWidth = prefs.getInt("screenWidth", 0);
		// The width divided by 6.3 is treated as dp; for example, 720 / 6.3 gives 114 dp, which is
		// 228 px at density 2.
		sidePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (int) (screenWidth / 6.3), r.getDisplayMetrics());

		pagerContainer = (PagerContainer) findViewById(R.id.pager_container);
		viewPager = pagerContainer.getViewPager();
		pagerAdapter = new PromoPagerAdapter(this, featuredApps);
		viewPager.setAdapter(pagerAdapter);
		// Every featured page stays alive, so the adapter can restyle any of them when focus
		// moves.
		viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
		viewPager.setPageMargin(1);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) { }

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) { }

			@Override
			public void onPageSelected(int arg0) {
				// The adapter is told which page is now centred so it can mark it.
				pagerAdapter.focusPage(arg0);
			}
		});

		// With clipping off and side padding on, neighbouring pages show beside the centred one.
		viewPager.setClipChildren(false);
		viewPager.setClipToPadding(false);
		viewPager.setPadding(sidePadding, 0, sidePadding, 0);
	}

	/**
	 * Runs on the background thread from doInBackground, appending parsed entries to both lists
	 * and replacing the cached rows when parsing succeeds.
	 */
	private void fetchPromotions(){
		try {
			String url = "https://promotions.example//promotion?appid=YOUR_APP_ID&platform=android";

			System.out.println(url);
			System.out.println("More app Fetching data start time:" + System.currentTimeMillis());
			progressDialog.setCancelable(true);
			HttpClient httpClient = new HttpClient();
			String responseStr = httpClient.getResponse(url, false);
			JSONObject K = new JSONObject(responseStr);
			System.out.println("More app Fetching data finished time:" + System.currentTimeMillis());
			// optString gives "" for a missing status, and parseInt then throws, so the catch
			// below marks the cache stale; status 0 or a cancelled dialog closes the screen.
			if (Integer.parseInt(K.optString("status").toString()) == 0 || cancelled) {
				finish();
				return;
			}
			progressDialog.setCancelable(false);

			JSONObject promotionJson = K.optJSONObject("promotions");

			if (promotionJson == null) {
				// Both key spellings are accepted; getJSONObject throws if neither exists, which
				// lands in the catch.
				promotionJson = K.getJSONObject("Promotions");
			}
			JSONArray moreAppsJson = promotionJson.optJSONArray("more_apps");

			// If neither spelling is present, the loop below throws and the catch handles it.
			if(moreAppsJson == null) {
				moreAppsJson = promotionJson.optJSONArray("More_Apps");
			}

			for (int i = 0; i < moreAppsJson.length(); i++) {
				JSONObject move = moreAppsJson.getJSONObject(i);
				String app_name = move.optString("app_name").toString();
				String image_url = move.optString("image_url").toString();
				String android_id = move.optString("android_id").toString();
				String description = move.optString("description").toString();
				// A literal "null" or a backslash-n text becomes an empty description.
				description = (description != null && !description.equalsIgnoreCase("null") && !description.equalsIgnoreCase("\\n")) ? description : "";
				String product_line = move.optString("product_line").toString();
				String app_category = move.optString("app_category").toString();
				// A missing or non-numeric kids_flag throws; entries already added stay in the
				// list, but nothing is saved.
				int kids_flag = Integer.parseInt(move.optString("kids_flag").toString());
				// Type 0 marks a more-apps entry; the two extra fields start empty.
				moreApps.add(new CrossPromotion(app_name, image_url, android_id, description, 0, "", "", product_line, app_category, kids_flag));
			}

			JSONArray featuredAppsJson = promotionJson.optJSONArray("featured_apps");

			if (featuredAppsJson == null) {
				featuredAppsJson = promotionJson.optJSONArray("Featured_Apps");
			}
			if (featuredAppsJson != null &&
					featuredAppsJson.length() > 0) {
				for (int i = 0; i < featuredAppsJson.length(); i++) {
					JSONObject move = featuredAppsJson.getJSONObject(i);
					String app_name = move.optString("app_name").toString();
					String image_url = move.optString("image_url").toString();
					String android_id = move.optString("android_id").toString();
					String description = move.optString("description").toString();
					description = (description != null && !description.equalsIgnoreCase("null") && !description.equalsIgnoreCase("\\n")) ? description : "";
					String product_line = move.optString("product_line").toString();
					String app_category = move.optString("app_category").toString();
					int kids_flag = Integer.parseInt(move.optString("kids_flag").toString());
					featuredApps.add(new CrossPromotion(app_name, image_url, android_id, description, 1, "", "", product_line, app_category, kids_flag));
				}

			} else {
				// Without featured entries, up to six random more-apps entries are copied as type
				// 1; 10 entries give 6, 4 give all 4. The shuffle also reorders moreApps before it
				// is saved.
				if (moreApps != null && moreApps.size() > 0) {
					Collections.shuffle(moreApps);

					for (int i = 0; i < moreApps.size() && i < 6; i++) {
						featuredApps.add(new CrossPromotion(moreApps.get(i).getAppName(), moreApps.get(i).imageUrl, moreApps.get(i).getAndroidId(),
								moreApps.get(i).getDescription(), 1, moreApps.get(i).getPrimaryExtra(), moreApps.get(i).getSecondaryExtra(),
								moreApps.get(i).getProductLine(), moreApps.get(i).getAppCategory(), moreApps.get(i).getKidsFlag()));
					}
				}
			}

			// Old cached rows are cleared before both lists are saved, so the cache holds only
			// this fetch.
			new GuideDataProvider(true).clearCrossPromotions();
			new GuideDataProvider(true).saveCrossPromotions(moreApps);
			new GuideDataProvider(true).saveCrossPromotions(featuredApps);

			SharedPreferences.Editor editor = prefs.edit();
			// This timestamp drives the weekly refresh check in PromoLoadTask.
			editor.putLong("crossPromotionServiceTime", System.currentTimeMillis());
			editor.apply();
			System.out.println("More app Data inserted finished time:" + System.currentTimeMillis());
		}catch (Exception e){
			e.printStackTrace();
			// -1 makes the next load fetch again, whatever the cache holds.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong("crossPromotionServiceTime", -1);
			editor.apply();
		}
	}

	private void collapseSliding() {
		// Animates for 800 ms, then at once hides and disables the panel and its dim background;
		// clearing isSlidUp hands the back key back to the default.
		HeightAnimation slideAnimation = new HeightAnimation(slidingView, 0, slideOffset, 0, contentHeight + contentHeight / 10, true);
		slideAnimation.setDuration(800);
		slidingView.startAnimation(slideAnimation);
		downButton.setEnabled(false);
		slidingView.setVisibility(View.INVISIBLE);
		slidingView.setEnabled(false);
		slidingBg.setVisibility(View.GONE);
		isSlidUp = false;
	}

	private void expandSliding() {
		// The dim background is shown first; the down button and isSlidUp are set so both tapping
		// and back can collapse the panel.
		slidingBg.setVisibility(View.VISIBLE);
		HeightAnimation slideAnimation = new HeightAnimation(slidingView, 0, contentHeight, 0, slideOffset, false);
		slideAnimation.setDuration(800);
		slidingView.startAnimation(slideAnimation);
		downButton.setEnabled(true);
		slidingView.setVisibility(View.VISIBLE);
		slidingView.setEnabled(true);
		isSlidUp = true;
	}

	@Override
	public void onBackPressed() {
		// Back first closes a raised panel; only a second press leaves the screen.
		if (isSlidUp)
			collapseSliding();
		else
			super.onBackPressed();
	}

	/**
	 * Loads both lists off the main thread; the String result is always null and only passes
	 * through to showResult.
	 */
	class PromoLoadTask extends AsyncTask<Void,Void,String>{

		@Override
		protected String doInBackground(Void... voids) {
			// -1 means nothing was ever fetched or the last fetch failed.
			long lastServiceTime = prefs.getLong("crossPromotionServiceTime", -1);

			// cached promotions are reused for one week
			if (lastServiceTime == -1 || (System.currentTimeMillis()
												>= (lastServiceTime + 604800000L))) {
				// If the data is stale or missing and there is a network, it is fetched; offline
				// with no cache, the screen closes; offline with an old cache, the stale rows are
				// used.
				if (AppHelper.isNetworkConnected(CrousalActivityNew.this)) {
					fetchPromotions();
				} else {
					if (lastServiceTime == -1) {
						finish();
					} else {
						// Type 1 reads featured entries and type 0 reads more-apps entries,
						// matching the types fetchPromotions saves.
						featuredApps = new GuideDataProvider(true).getCrossPromotions(1, null);
						moreApps = new GuideDataProvider(true).getCrossPromotions(0, null);
					}
				}
			} else {
				featuredApps = new GuideDataProvider(true).getCrossPromotions(1, null);
				moreApps = new GuideDataProvider(true).getCrossPromotions(0, null);

				// A fresh cache that is missing either list triggers a refetch when a network is
				// present.
				if ((featuredApps.size() <= 0 || moreApps.size() <= 0) && AppHelper.isNetworkConnected(CrousalActivityNew.this)) {
					fetchPromotions();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			showResult(s);
		}

		protected void showResult(String result) {
			try {
				// Skipped when the dialog was cancelled, because the screen is already finishing;
				// exceptions here are printed and dropped.
				if (!cancelled) {
					progressDialog.dismiss();
					showContent();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
