/*
 * Drives the phrasebook screens under Robolectric: the category grid, a category's word list,
 * audio playback, favouriting, locked words and the audio-pack offer. Each test starts from the
 * data TestData.install() lays down, with English stored as the base language in the myPref
 * preferences. A test builds an activity, binds a RecyclerView row through AppRunner.bind and
 * clicks it. It then drains the main looper before it reads started intents, dialogs or stored
 * state. Tests that need the network call AppRunner.online(), and the pack test starts WebServers
 * before that.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltavik.cg.AppRunner;
import com.seltavik.cg.TestData;
import com.seltavik.cg.capetown.R;
import com.seltavik.cg.config.PreferenceStore;
import com.seltavik.cg.database.AppState;
import com.seltavik.cg.database.GuideDataProvider;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.WebServers;

/** The phrasebook: its categories, a category's words with audio and favourites, locks, and the audio pack. */
@RunWith(RobolectricTestRunner.class)
public class PhrasebookTest {

    /**
     * Application context returned by TestData.install(), kept to reach the myPref preferences and
     * system services such as the DownloadManager.
     */
    private Context context;

    @Before
    public void data() throws Exception {
        context = TestData.install();
        // English is the default base language for every test; the first test removes it and the
        // second overwrites it with French. commit() writes synchronously, so an activity built
        // right after reads the new value.
        context.getSharedPreferences("myPref", Context.MODE_PRIVATE).edit().putString("base_lang_selected", "english").commit();
    }

    /**
     * Reads the text of the TextView with this id under root; a non-TextView id fails the cast,
     * and an id that is not found gives a NullPointerException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void aCategoryOpensItsWordsBeforeABaseLanguageIsChosen() {
        // Undoes the English choice made in data(), so the grid runs with no base language at all.
        context.getSharedPreferences("myPref", Context.MODE_PRIVATE).edit().remove("base_lang_selected").commit();
        LanguagesGridViewActivity grid = Robolectric.buildActivity(LanguagesGridViewActivity.class).setup().get();
        RecyclerView categories = grid.findViewById(R.id.my_recycler_view);
        // The installed data yields three categories; row 0 is Food, as the catName extra checked
        // below shows.
        assertEquals(3, categories.getAdapter().getItemCount());
        AppRunner.bind(categories, 0).itemView.performClick();
        // idleFor moves the main looper clock forward three seconds, so work the click posted with
        // a delay of up to that long runs before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // getNextStartedActivity pops the oldest intent the application started, or null if the
        // click started nothing, which would fail at getComponent.
        Intent words = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LanguagesDetailViewActivity.class.getName(), words.getComponent().getClassName());
        assertEquals("Food", words.getStringExtra("catName"));
    }

    @Test
    public void aCategoryOpenedWhenAnInterstitialIsDueKeepsItsTitleInTheBaseLanguage() {
        // French as base language, a detailInterstitial value of 5 and an online state set up the
        // case where an interstitial is due; the started intent must still carry both titles.
        context.getSharedPreferences("myPref", Context.MODE_PRIVATE).edit().putString("base_lang_selected", "french")
                .putInt("detailInterstitial", 5).commit();
        AppRunner.online();
        LanguagesGridViewActivity grid = Robolectric.buildActivity(LanguagesGridViewActivity.class).setup().get();
        AppRunner.bind((RecyclerView) grid.findViewById(R.id.my_recycler_view), 1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent words = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // catName keeps the base-language title Greetings while localizedCatName carries the
        // French Salutations.
        assertEquals("Greetings", words.getStringExtra("catName"));
        assertEquals("Salutations", words.getStringExtra("localizedCatName"));
    }

    @Test
    public void aWordShowsItsRenderingPlaysItsAudioAndIsKeptAsFavourite() throws Exception {
        // Creates an empty file at the path where the clip for Hallo is looked up, under
        // AppState.cachePath. It is registered with ShadowMediaPlayer as 1000 ms long with no
        // preparation delay, so playback starts without real media.
        File audio = new File(AppState.cachePath + "audios/hallo");
        audio.getParentFile().mkdirs();
        audio.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.fromFile(audio)), new ShadowMediaPlayer.MediaInfo(1000, 0));

        // Opens the Greetings words of table ld_word directly by intent, without going through the
        // grid.
        LanguagesDetailViewActivity words = Robolectric.buildActivity(LanguagesDetailViewActivity.class,
                new Intent().putExtra("catName", "Greetings").putExtra("table_name", "ld_word")).setup().get();
        RecyclerView list = words.findViewById(R.id.word_list);
        RecyclerView.ViewHolder hello = AppRunner.bind(list, 0);
        assertEquals("Hello", text(hello.itemView, R.id.tv_Word));
        assertEquals("Hallo", text(hello.itemView, R.id.tv_Rendering));
        assertEquals("HAH-loh", text(hello.itemView, R.id.tv_Phonetic));

        hello.itemView.findViewById(R.id.audio).performClick();
        // getCreatedFromResId tells which drawable resource the icon was built from, proving the
        // audio button switched to its playing state.
        assertEquals(R.drawable.ic_audio_playing, shadowOf(((ImageView) hello.itemView.findViewById(R.id.audio)).getDrawable()).getCreatedFromResId());

        // signed in after the word was shown
        String uid = FirebaseAuth.getInstance().signInLocalUser("ann@example.com", "Ann").getUid();
        // The favourite click comes after sign-in. The favourite is therefore expected both in the
        // local database and in that user's Firestore favourite_collection, under a document id
        // made of table name and row id, here ld_word_1.
        hello.itemView.findViewById(R.id.iv_fav_btn).performClick();
        // Runs the work the click posted to the main looper before the two stores are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new GuideDataProvider(true).isFavorite(1, "ld_word"));
        assertTrue(FirebaseFirestore.getInstance().collection("user_contribution/language/user_collection/" + uid
                + "/favourite_collection").document("ld_word_1").get().getResult().exists());
        // Signs out so the FirebaseAuth instance does not carry the signed-in user into later
        // tests.
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void aMissingClipOffersTheAudioPackWhoseLicenceIsRefused() throws Exception {
        WebServers.start();
        AppRunner.online();
        LanguagesDetailViewActivity words = Robolectric.buildActivity(LanguagesDetailViewActivity.class,
                new Intent().putExtra("catName", "Greetings").putExtra("table_name", "ld_word")).setup().get();
        RecyclerView list = words.findViewById(R.id.word_list);
        // Row 1 is a word with no cached clip, so its audio click shows an offer dialog instead of
        // playing.
        AppRunner.bind(list, 1).itemView.findViewById(R.id.audio).performClick();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        // Accepting the offer leads on to the licence step. Thread.sleep gives work on other
        // threads real time, and the idle that follows runs whatever they posted back to the main
        // looper.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        // After the licence is refused, the stored pack version for afrikaans reads 0.0 and no
        // DownloadManager request was enqueued.
        PreferenceStore versions = new PreferenceStore(context);
        versions.load(context);
        assertEquals("0.0", versions.get("afrikaans"));
        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void aLockedWordOpensForAnHourAfterARewardedVideo() {
        LanguagesDetailViewActivity words = Robolectric.buildActivity(LanguagesDetailViewActivity.class,
                new Intent().putExtra("catName", "Food").putExtra("table_name", "ld_word")).setup().get();
        RecyclerView list = words.findViewById(R.id.word_list);
        RecyclerView.ViewHolder water = AppRunner.bind(list, 0);
        // Row 0 of Food is locked: its rendering shows only an ellipsis, and its audio click opens
        // a dialog.
        assertEquals("...", text(water.itemView, R.id.tv_Rendering));
        water.itemView.findViewById(R.id.audio).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // grantRewardForTest fires the reward path directly. After idling, the list is looked up
        // again and row 0 is rebound, so the unlocked rendering Water is read from a fresh bind; a
        // rewarded-video date is now stored for ld_word.
        words.rewardedVideoAd.grantRewardForTest();
        shadowOf(Looper.getMainLooper()).idle();
        list = words.findViewById(R.id.word_list);
        assertEquals("Water", text(AppRunner.bind(list, 0).itemView, R.id.tv_Rendering));
        assertFalse(new GuideDataProvider(true).getRewardedVideoDate("ld_word") == null);
    }
}
