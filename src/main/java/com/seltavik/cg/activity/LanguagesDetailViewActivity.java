package com.seltavik.cg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.seltavik.cg.adapters.LanguageAdapter;
import com.seltavik.cg.capetown.R;
import com.seltavik.cg.database.AppHelper;
import com.seltavik.cg.database.GuideDataProvider;
import com.seltavik.cg.model.Category;
import com.seltavik.cg.model.Category2;
import com.seltavik.cg.model.LanguageWord;

import java.util.ArrayList;
import java.util.List;

/**
 * The words of a phrasebook category in the base language, with their rendering, audio and image. Locked words
 * open with premium, or for an hour after a rewarded video.
 */
public class LanguagesDetailViewActivity extends NavigationDrawerActivity implements RewardedVideoAdListener {

	private static final int PREMIUM_REQUEST = 750;

	private RecyclerView wordList;
	private LanguageAdapter adapter;
	private String category;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_languages_detail_view);
		setupToolbar(true, (Toolbar) findViewById(R.id.custom_toolbar));
		category = getIntent().getStringExtra("catName");
		String localized = getIntent().getStringExtra("localizedCatName");
		setToolbarTitle(localized != null ? localized : category);
		setupAdBanner();
		wordList = findViewById(R.id.word_list);
		wordList.setLayoutManager(new LinearLayoutManager(this));
		rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
		rewardedVideoAd.setRewardedVideoAdListener(this);
		loadWords();
	}

	private void loadWords() {
		String language = prefs.getString("base_lang_selected", "english");
		ArrayList<Integer> favouriteIds = new ArrayList<Integer>();
		for (Category2 favourite : new GuideDataProvider(true).getFavoritesByTable("ld_word"))
			favouriteIds.add(favourite.getId());
		List<LanguageWord> words = GuideDataProvider.getInstance().getWordSetsForCategory(category, language, favouriteIds);
		if (adapter != null)
			adapter.setAudioPlaying(false);
		adapter = new LanguageAdapter(this, words, category, language, unlockedByVideo());
		wordList.setAdapter(adapter);
	}

	/** Whether a rewarded video for the phrasebook was watched within the hour. */
	private boolean unlockedByVideo() {
		for (Category video : new GuideDataProvider(true).getRewardedVideos())
			if ("ld_word".equalsIgnoreCase(video.getTableName()))
				return video.isAvailable();
		return false;
	}

	/** Reloads the words; a user who is not signed in is asked to sign in first, and they reload after. */
	public void reloadContent() {
		if (firebaseAuth.getCurrentUser() == null)
			startFirebaseLogin();
		else
			loadWords();
	}

	public void showRewardedAd() {
		if (rewardedVideoAd.isLoaded())
			rewardedVideoAd.show();
		else
			rewardedVideoAd.loadAd(getString(R.string.adMobVideoId), new AdRequest.Builder().build());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PREMIUM_REQUEST || requestCode == LOGIN_REQUEST && resultCode == RESULT_OK)
			loadWords();
	}

	@Override
	protected void onPause() {
		if (adapter != null)
			adapter.setAudioPlaying(false);
		super.onPause();
	}

	@Override
	public void onRewarded(RewardItem reward) {
		new GuideDataProvider(true).setRewardedVideoDate("ld_word", String.valueOf(System.currentTimeMillis()));
		loadWords();
	}

	@Override
	public void onRewardedVideoAdLoaded() {
		rewardedVideoAd.show();
	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int errorCode) {
		AppHelper.showToastIfNotEmpty(this, getString(R.string.rewardedVideoNoShowdMsg), Toast.LENGTH_LONG);
	}

	@Override
	public void onRewardedVideoAdLeftApplication() {
	}

	@Override
	public void onRewardedVideoAdClosed() {
	}

	@Override
	public void onRewardedVideoAdOpened() {
	}

	@Override
	public void onRewardedVideoStarted() {
	}

	@Override
	public void onRewardedVideoCompleted() {
	}
}
