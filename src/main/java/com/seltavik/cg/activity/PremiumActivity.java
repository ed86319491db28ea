/*
 * Offers five purchases, one per button. Each button passes a product key to buy, which asks the
 * billing call. On success, buy stores that key as a true preference and finishes with RESULT_OK.
 * On failure it shows a toast and leaves the screen open. The no-ads button is highlighted when
 * the launching intent asks for it.
 */
package com.seltavik.cg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.seltavik.cg.capetown.R;
import com.seltavik.cg.database.AppHelper;

import standin.Billing;

/**
 * The premium offers: everything, places, recipes, the phrasebook, or no ads. A paid purchase unlocks its part.
 */
public class PremiumActivity extends NavigationDrawerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_premium);
		setupToolbar(true, (Toolbar) findViewById(R.id.custom_toolbar));
		setToolbarTitle(getString(R.string.go_premium));
		findViewById(R.id.buy_all).setOnClickListener(v -> buy("is_premium_all"));
		findViewById(R.id.buy_place).setOnClickListener(v -> buy("is_premium_place"));
		findViewById(R.id.buy_recipe).setOnClickListener(v -> buy("is_premium_recipe"));
		findViewById(R.id.buy_language).setOnClickListener(v -> buy("is_premium_language"));
		findViewById(R.id.buy_ad).setOnClickListener(v -> buy("is_premium_ad"));
		// The extra defaults to false, so the highlight appears only when the launching intent
		// sets it to true.
		if (getIntent().getBooleanExtra("intentPremiumCallOnInterstitial", false))
			findViewById(R.id.buy_ad).setBackgroundColor(getResources().getColor(R.color.title_bg));
	}

	/** Buys the product that the preference key names; only a paid answer sets it. */
	private void buy(String premiumKey) {
		if (Billing.purchase(premiumKey)) {
			// The same string names both the product and the stored flag, for example
			// "is_premium_recipe". apply writes the preferences asynchronously.
			prefsEditor.putBoolean(premiumKey, true).putBoolean("appirater_show_after_inapp", true).apply();
			setResult(RESULT_OK);
			finish();
		} else {
			AppHelper.showToastIfNotEmpty(this, getString(R.string.purchase_not_completed), Toast.LENGTH_LONG);
			// The screen stays open after a failed purchase so another offer can be tried. The
			// canceled result reaches the caller only when the activity later finishes.
			setResult(RESULT_CANCELED);
		}
	}
}
