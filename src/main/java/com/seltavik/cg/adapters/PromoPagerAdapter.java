/*
 * Shows cross-promoted apps as pager pages. Each page has a name, a scrolling description, a
 * 200-by-200 image and an install link that opens the store listing and logs the choice. Each page
 * is tagged with its position, so focusPage, hideDetails and showDetails can find it again in the
 * container captured when page 0 is built. The focused page hides its upper and lower panels at
 * full opacity, while its neighbours show them over a layout dimmed to 0.6; page 0 starts focused
 * and later pages start dimmed.
 */
package com.seltavik.cg.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.cg.capetown.R;
import com.seltavik.cg.model.CrossPromotion;
import com.seltavik.cg.database.AppHelper;
import com.seltavik.cg.database.AppState;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class PromoPagerAdapter extends PagerAdapter {

	private Context context;
	private ProgressBar progressBar;
	private SharedPreferences prefs;
	private ArrayList<CrossPromotion> items;
	/**
	 * Set only when page 0 is instantiated; the focus methods read it, so page 0 must be built
	 * before they are called.
	 */
	private ViewGroup pageContainer;

	public PromoPagerAdapter(Context context, ArrayList<CrossPromotion> items) {
		this.context = context;
		this.progressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleSmall);
		this.prefs = context.getSharedPreferences("myPref", context.MODE_PRIVATE);
		this.items = items;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == (ViewGroup) object;
	}

	/**
	 * Puts the given page in the clear state and its neighbours in the dimmed state. With 5 pages,
	 * focusing 0 shows details on 1, focusing 4 shows them on 3, and focusing 2 shows them on 1
	 * and 3. With one page, position 0 asks for page 1, which is not found and is skipped.
	 */
	public void focusPage(int position) {
		hideDetails(position);
		if (position == 0) {
			showDetails(position + 1);
		} else if (position == getCount() - 1) {
			showDetails(position - 1);
		} else {
			showDetails(position - 1);
			showDetails(position + 1);
		}
		// getItemPosition is not overridden, so the pager keeps its existing pages here.
		notifyDataSetChanged();
	}

	public void hideDetails(int position) {
		// Each page is found by its position tag; a page not built (or past either end) is left as it is.
		View rootView = pageContainer.findViewWithTag(position);
		if (rootView == null) {
			return;
		}
		LinearLayout upperView = (LinearLayout) rootView.findViewById(R.id.upperView);
		LinearLayout lowerView = (LinearLayout) rootView.findViewById(R.id.lowerView);
		LinearLayout mainLayout = (LinearLayout) rootView.findViewById(R.id.main_parent1_layout);
		lowerView.setVisibility(View.GONE);
		upperView.setVisibility(View.GONE);
		mainLayout.setAlpha(1);
	}

	/**
	 * Reverses hideDetails: both panels become visible and the layout dims to 0.6.
	 */
	public void showDetails(int position) {
		View rootView = pageContainer.findViewWithTag(position);
		if (rootView == null) {
			return;
		}
		LinearLayout upperView = (LinearLayout) rootView.findViewById(R.id.upperView);
		LinearLayout lowerView = (LinearLayout) rootView.findViewById(R.id.lowerView);
		LinearLayout mainLayout = (LinearLayout) rootView.findViewById(R.id.main_parent1_layout);
		lowerView.setVisibility(View.VISIBLE);
		upperView.setVisibility(View.VISIBLE);
		mainLayout.setAlpha(0.6f);
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {
		if (position == 0) {
			pageContainer = container;
		}
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View frameLayout = inflater.inflate(
				R.layout.crousal_item_new, container, false);
		TextView name = (TextView) frameLayout
				.findViewById(R.id.label_appName);
		TextView tvDesc = (TextView) frameLayout
				.findViewById(R.id.label_appDesc);
		TextView installCrosspormotion = (TextView) frameLayout.findViewById(R.id.installCrosspormotion);
		LinearLayout parent_layout = (LinearLayout) frameLayout.findViewById(R.id.main_parent1_layout);
		LinearLayout upperView = (LinearLayout) frameLayout.findViewById(R.id.upperView);
		LinearLayout lowerView = (LinearLayout) frameLayout.findViewById(R.id.lowerView);
		// Matches the state that focusPage gives page 0 as the first focus; other pages start as
		// if they sat beside the focused one.
		if (position == 0){
			lowerView.setVisibility(View.GONE);
			upperView.setVisibility(View.GONE);
			parent_layout.setAlpha(1f);
		} else{
			lowerView.setVisibility(View.VISIBLE);
			upperView.setVisibility(View.VISIBLE);
			parent_layout.setAlpha(0.6f);
		}
		final ImageView imageView = (ImageView) frameLayout.findViewById(R.id.image);
		tvDesc.setMovementMethod(new ScrollingMovementMethod());
		name.setMovementMethod(new ScrollingMovementMethod());
		name.setText(items.get(position).getAppName());
		tvDesc.setText(items.get(position).getDescription());

		// The cached file is named after the last path segment of the URL, so a URL ending in
		// /img/logo.png looks for category/logo.png under AppState.cachePath.
		final String imageName = getFileName(items.get(position).getImageUrl());
		final File downloadImageFile = new File(AppState.cachePath
				+ "category/" + imageName);
		if (downloadImageFile.exists()) {
			Picasso instance = Picasso.get();
			// A cached file skips Picasso's memory cache for both reading and storing.
			instance.load(downloadImageFile).resize(200, 200)
					.centerInside().error(R.drawable.default_image_logo)
					.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imageView, new Callback() {
				@Override
				public void onSuccess() {
					// The image view is enabled only after a load succeeds; on failure it shows
					// the default logo and is disabled.
					imageView.setEnabled(true);
				}

				@Override
				public void onError(Exception e) {
					imageView
							.setImageResource(R.drawable.default_image_logo);
					imageView.setEnabled(false);
				}
			});

		} else {
			// Spaces in the URL are encoded as %20 before the network load; no other character is
			// changed.
			String url = items.get(position).getImageUrl().replaceAll(" ","%20");
			System.out.println("************ URL **************** CrousalAdapterImageDownloaderViaPicasso *************"+url);
			Picasso instance = Picasso.get();
			instance.load(url).resize(200,
					200).centerInside().error(R.drawable.default_image_logo)
					.into(imageView, new Callback() {
						@Override
						public void onSuccess() {
							imageView.setEnabled(true);
						}

						@Override
						public void onError(Exception e) {
							imageView
									.setImageResource(R.drawable.default_image_logo);
							imageView.setEnabled(false);
						}
					});
		}

		installCrosspormotion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// position is final and captured, so each page's button always opens its own app's
				// listing.
				intent.setData(Uri.parse("market://details?id="+items.get(position).getPackageName()));
				AppHelper.getInstance(context).logItemSelection("Cross Promotion-Featured Apps App Selected",items.get(position).getAppName());
				context.startActivity(intent);
			}
		});
		// The Integer tag made from position here is the key that findViewWithTag matches.
		frameLayout.setTag(position);
		container.addView(frameLayout);
		return frameLayout;
	}

	private String getFileName(String path) {
		return (path.substring(path.lastIndexOf("/") + 1));
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		try {
			((ViewPager) container).removeView((ViewGroup) object);
		} catch (Exception e) {
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}
}
