/*
 * Shows a list of words of one language as RecyclerView rows, each with the word, a phonetic
 * spelling, a rendering, an image, an audio button and a favourite button. A row shows its full
 * content only when the adapter's premium flag is set or the word itself is unlocked; otherwise it
 * shows "..." placeholders, and its audio and favourite buttons open an unlock dialog. Audio taps
 * play a cached file through one MediaPlayer shared by every row. An audioPlaying flag, which the
 * host can also set through setAudioPlaying, guards that player. Favourite taps always update the
 * local store through GuideDataProvider, and mirror the change to Firestore when a Firebase user
 * is signed in. All dialog and toast texts are looked up once in the constructor, with built-in
 * fallbacks.
 */
package com.seltavik.cg.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.activity.LanguagesDetailViewActivity;
import com.seltavik.cg.activity.PremiumActivity;
import com.seltavik.cg.capetown.R;
import com.seltavik.cg.model.FavouriteEntry;
import com.seltavik.cg.model.LanguageWord;
import com.seltavik.cg.database.AppHelper;
import com.seltavik.cg.database.AppState;
import com.seltavik.cg.database.GuideDataProvider;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends the raw RecyclerView.Adapter, so the two overrides take the base ViewHolder type and
 * cast to WordViewHolder, which is the only holder type createRow makes.
 */
public class LanguageAdapter extends RecyclerView.Adapter {

    /**
     * The same "myPref" store is read for premium flags and the login-dialog flag, and it is
     * written for the favourite counters.
     */
    private SharedPreferences prefs;
    private final SharedPreferences.Editor prefsEditor;
    /**
     * Set only in the constructor and never cleared, so a premium state gained later is not seen
     * until a new adapter is built.
     */
    private boolean premium;
    /**
     * Shared by every AudioClickListener, so at most one clip is started at a time across all
     * rows.
     */
    private boolean audioPlaying;
    /**
     * Positions passed to bind and to the listeners index into this list; setFavourite is called
     * on its elements, so the caller's list objects see the change.
     */
    private List<LanguageWord> items;
    LayoutInflater inflater;
    private Activity activity;
    /**
     * One player for the whole adapter; each new playback releases the previous instance before
     * creating a new one.
     */
    private MediaPlayer mediaPlayer;

    private String languageName;
    private String imageName;
    /**
     * Passed to addFavorite as a display label for the favourite entry.
     */
    private String wordKey = "";

    private ArrayList<String> messageKeys = new ArrayList<String>();
    private HashMap<String, String> messages = new HashMap<String, String>();
    private String cancelLabel;
    private String okLabel;
    private String lockedTitle;
    private String unlockMessage;
    private String beProLabel;
    private String watchVideoLabel;
    private String missingAudioMessage;
    private String downloadBusyMessage;
    private String audioPlayingMessage;
    private String loginLabel;
    private String loginRequiredMessage;
    private String laterLabel;
    private String alertTitle;

    /**
     * Stays null for languages not matched in bindRow, which gives the default font; dialogs reuse
     * whatever value the last bind left here.
     */
    private Typeface typeface = null;

    /**
     * Builds the label set and the premium flag; phraseType is not read.
     */
    public LanguageAdapter(Activity activity, List<LanguageWord> phrases,
                           String phraseType, String languageName, boolean isPremium) {
        super();
        this.activity = activity;
        this.items = phrases;
        this.wordKey = GuideDataProvider.getInstance().getNameToShowLike("ld_word");
        this.languageName = languageName;
        try {
            // If this throws, inflater stays null, and createRow dereferences it.
            inflater = activity.getLayoutInflater();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.prefs = activity.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        this.prefsEditor = prefs.edit();
        // Any one of three sources is enough: the caller's flag, an all-content purchase flag or a
        // language purchase flag, each defaulting to false when absent.
        if (isPremium || prefs.getBoolean("is_premium_all", false) || prefs.getBoolean("is_premium_language", false)) {
            premium = true;
        }

        messageKeys.add("msg_cancel_lang");
        messageKeys.add("msg_ok_lang");
        messageKeys.add("msg_locked_lang");
        messageKeys.add("msg_watchvideounlockbepro_lang");
        messageKeys.add("msg_bepro_lang");
        messageKeys.add("msg_watchvideoad_lang");
        messageKeys.add("msg_missingaudio_lang");
        messageKeys.add("msg_downloadprogress_lang");
        messageKeys.add("msg_audioplaying_lang");
        messageKeys.add("msg_signin_lang");
        messageKeys.add("msg_loginrequired_lang");
        messageKeys.add("msg_later_lang");
        messageKeys.add("msg_alert_lang");

        // The returned map is keyed by the entries of messageKeys, so the order of the adds above
        // does not matter.
        messages = new GuideDataProvider(true).getTranslatedValues(messageKeys);

        // Each of the blocks below works out the same way: a non-null translated value is always
        // contained in the map, so it is used; a null value, whether the key is missing or maps to
        // null, falls back to a string resource or a literal. For example, if "msg_ok_lang" is
        // absent, get returns null, and okLabel becomes R.string.ok.
        if (messages.containsValue(messages.get("msg_cancel_lang"))) {
            if (messages.get("msg_cancel_lang") != null) {
                this.cancelLabel = messages.get("msg_cancel_lang");
            } else {
                this.cancelLabel = activity.getResources().getString(R.string.cancel_title_caps);
            }
        } else {
            this.cancelLabel = activity.getResources().getString(R.string.cancel_title_caps);
        }

        if (messages.containsValue(messages.get("msg_ok_lang"))) {
            if (messages.get("msg_ok_lang") != null) {
                this.okLabel = messages.get("msg_ok_lang");
            } else {
                this.okLabel = activity.getResources().getString(R.string.ok);
            }
        } else {
            this.okLabel = activity.getResources().getString(R.string.ok);
        }

        if (messages.containsValue(messages.get("msg_locked_lang"))) {
            if (messages.get("msg_locked_lang") != null) {
                this.lockedTitle = messages.get("msg_locked_lang");
            } else {
                this.lockedTitle = "Locked";
            }
        } else {
            this.lockedTitle = "Locked";
        }

        if (messages.containsValue(messages.get("msg_watchvideounlockbepro_lang"))) {
            if (messages.get("msg_watchvideounlockbepro_lang") != null) {
                this.unlockMessage = messages.get("msg_watchvideounlockbepro_lang");
            } else {
                this.unlockMessage = "Either Watch Video to unlock all words for an hour or go BePro!";
            }
        } else {
            this.unlockMessage = "Either Watch Video to unlock all words for an hour or go BePro!";
        }

        if (messages.containsValue(messages.get("msg_bepro_lang"))) {
            if (messages.get("msg_bepro_lang") != null) {
                this.beProLabel = messages.get("msg_bepro_lang");
            } else {
                this.beProLabel = "BePro";
            }
        } else {
            this.beProLabel = "BePro";
        }

        if (messages.containsValue(messages.get("msg_watchvideoad_lang"))) {
            if (messages.get("msg_watchvideoad_lang") != null) {
                this.watchVideoLabel = messages.get("msg_watchvideoad_lang");
            } else {
                this.watchVideoLabel = "Watch video Ad";
            }
        } else {
            this.watchVideoLabel = "Watch video Ad";
        }

        if (messages.containsValue(messages.get("msg_missingaudio_lang"))) {
            if (messages.get("msg_missingaudio_lang") != null) {
                this.missingAudioMessage = messages.get("msg_missingaudio_lang");
            } else {
                this.missingAudioMessage = "Audio file missing. Please download.";
            }
        } else {
            this.missingAudioMessage = "Audio file missing. Please download.";
        }

        if (messages.containsValue(messages.get("msg_downloadprogress_lang"))) {
            if (messages.get("msg_downloadprogress_lang") != null) {
                this.downloadBusyMessage = messages.get("msg_downloadprogress_lang");
            } else {
                this.downloadBusyMessage = "Another download/extraction is in progress, kindly wait for it to be completed and try again.";
            }
        } else {
            this.downloadBusyMessage = "Another download/extraction is in progress, kindly wait for it to be completed and try again.";
        }

        if (messages.containsValue(messages.get("msg_audioplaying_lang"))) {
            if (messages.get("msg_audioplaying_lang") != null) {
                this.audioPlayingMessage = messages.get("msg_audioplaying_lang");
            } else {
                this.audioPlayingMessage = "Audio is playing, please stop that first.";
            }
        } else {
            this.audioPlayingMessage = "Audio is playing, please stop that first.";
        }

        if (messages.containsValue(messages.get("msg_signin_lang"))) {
            if (messages.get("msg_signin_lang") != null) {
                this.loginLabel = messages.get("msg_signin_lang");
            } else {
                this.loginLabel = activity.getResources().getString(R.string.login);
            }
        } else {
            this.loginLabel = activity.getResources().getString(R.string.login);
        }

        if (messages.containsValue(messages.get("msg_loginrequired_lang"))) {
            if (messages.get("msg_loginrequired_lang") != null) {
                this.loginRequiredMessage = messages.get("msg_loginrequired_lang");
            } else {
                this.loginRequiredMessage = "Login is required so that you don't lose your Reviews & Edubank even after switching to another device!";
            }
        } else {
            this.loginRequiredMessage = "Login is required so that you don't lose your Reviews & Edubank even after switching to another device!";
        }

        if (messages.containsValue(messages.get("msg_later_lang"))) {
            if (messages.get("msg_later_lang") != null) {
                this.laterLabel = messages.get("msg_later_lang");
            } else {
                this.laterLabel = activity.getResources().getString(R.string.later);
            }
        } else {
            this.laterLabel = activity.getResources().getString(R.string.later);
        }

        if (messages.containsValue(messages.get("msg_alert_lang"))) {
            if (messages.get("msg_alert_lang") != null) {
                this.alertTitle = messages.get("msg_alert_lang");
            } else {
                this.alertTitle = activity.getResources().getString(R.string.alert);
            }
        } else {
            this.alertTitle = activity.getResources().getString(R.string.alert);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Delegates so that the typed createRow can also be called directly.
        return createRow(parent, viewType);

    }

    public WordViewHolder createRow(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // lets the layout's own layout params apply.
        return new WordViewHolder(inflater.inflate(R.layout.language_row_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates WordViewHolder instances.
        bindRow((WordViewHolder) holder, position);
    }

    /**
     * Holders are recycled, so every property that differs between locked and unlocked rows (text,
     * gravity, icon, click listener) is set again in both branches.
     */
    public void bindRow(@NonNull final WordViewHolder holder, final int position) {
        // The font asset is loaded again on every bind; languageName is fixed for the adapter, so
        // the result is always the same font.
        if (languageName.equalsIgnoreCase("punjabi")) {
            typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/bulara_5.ttf");
        } else if (languageName.equalsIgnoreCase("gujarati")
                || languageName.equalsIgnoreCase("telugu")
                || languageName.equalsIgnoreCase("malayalam")
                || languageName.equalsIgnoreCase("tamil")) {
            typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/shruti.ttf");
        }
        // The word itself uses the language font even on locked rows; only phonetic and rendering
        // are hidden.
        holder.word.setTypeface(typeface);
        holder.word.setText(items.get(position).getWord());
        // The unlocked check is read per item on each bind, so a list whose items become unlocked
        // shows them after a rebind.
        if (premium || items.get(position).isUnlocked()) {
            holder.phonetic.setTypeface(typeface);
            holder.phonetic.setText(items.get(position).getPhonetic());
            holder.phonetic.setGravity(Gravity.CENTER_VERTICAL);

            holder.audioButton.setImageResource(R.drawable.ic_audio);
            // A new listener per bind binds it to this row's audio file and icon; the position
            // argument is not stored by the listener.
            holder.audioButton.setOnClickListener(new AudioClickListener(holder.audioButton, position, items.get(position).getAudioName()));

            holder.rendering.setTypeface(typeface);
            holder.rendering.setText(items.get(position).getRendering());
            holder.rendering.setGravity(Gravity.CENTER_VERTICAL);

            // Captures this bind's position; the listener reads items.get(position) at tap time.
            holder.favouriteButton.setOnClickListener(new FavouriteClickListener(holder.favouriteButton, position));
            try {
                // Binding already runs on the UI thread, where runOnUiThread runs the Runnable at
                // once, so the favourite icon is set before bindRow returns.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (items.get(position).isFavourite()) {
                            holder.favouriteButton.setImageResource(R.drawable.edubank_red);
                        } else {
                            holder.favouriteButton.setImageResource(R.drawable.edubank_grsy);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            holder.phonetic.setText("...");
            holder.phonetic.setGravity(Gravity.CENTER);

            holder.audioButton.setImageResource(R.drawable.entity_locked);

            holder.audioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPremiumDialog();
                }
            });

            holder.rendering.setText("...");
            holder.rendering.setGravity(Gravity.CENTER);

            // Locked rows always show the grey icon whatever the stored favourite state, because
            // their favourite button only opens the unlock dialog.
            holder.favouriteButton.setImageResource(R.drawable.edubank_grsy);

            holder.favouriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPremiumDialog();
                }
            });
        }

        imageName = "";
        imageName = items.get(position).getImageName();

        // On an exception the same load is tried once more; a second failure leaves this method.
        try {
            loadImage(holder.wordImage, imageName);

        } catch (Exception e) {
            e.printStackTrace();

            loadImage(holder.wordImage, imageName);
        }
    }


    /**
     * Builds the image path as the cache root, the image folder part and the file name; for
     * example, the name "cat.png" gives cachePath + imageSaveLocationPart + "cat.png".
     */
    private void loadImage(ImageView imageView, String iName) {
        String path = AppState.cachePath + activity.getString(R.string.imageSaveLocationPart) + iName;
        // The host activity must be a NavigationDrawerActivity, because the load itself is
        // delegated to it; another activity type throws ClassCastException here.
        com.seltavik.cg.activity.NavigationDrawerActivity dActivity = (com.seltavik.cg.activity.NavigationDrawerActivity) activity;
        dActivity.loadImage(activity, imageView, iName, path, true);
    }

    @Override
    public int getItemCount() {
        // Reads the list size on each call, so the count follows the list the caller passed in.
        return items.size();
    }

    /**
     * Looks up the six row views once per inflated layout, so binds only set their contents.
     */
    public class WordViewHolder extends RecyclerView.ViewHolder {
        TextView word;
        TextView phonetic;
        TextView rendering;
        ImageView wordImage;
        ImageView audioButton;
        ImageView favouriteButton;

        public WordViewHolder(View itemView) {
            super(itemView);
            word = itemView.findViewById(R.id.tv_Word);
            phonetic = itemView.findViewById(R.id.tv_Phonetic);
            rendering = itemView.findViewById(R.id.tv_Rendering);
            audioButton = itemView.findViewById(R.id.audio);
            wordImage = itemView.findViewById(R.id.wordImage);
            favouriteButton = itemView.findViewById(R.id.iv_fav_btn);
        }
    }

    /**
     * Handles one row's favourite toggle: the local store is always changed, and Firestore is
     * changed only with a signed-in user.
     */
    private class FavouriteClickListener implements View.OnClickListener {

        /**
         * These initialisers run when the listener is built during bind, not when it is tapped.
         */
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mAuth.getCurrentUser();
        private ImageView imageView;
        private int position;
        private String contributionType;
        /**
         * Created lazily by the first save or removal and then reused for this listener's later
         * taps.
         */
        FirebaseFirestore db;

        private FavouriteClickListener(ImageView imageView, int position) {
            this.imageView = imageView;
            this.position = position;
            // The field initialiser already read the user once; this re-read covers a sign-in that
            // completed between the two reads. The favourite's writes read the user at the tap.
            if (currentUser == null) {
                currentUser = mAuth.getCurrentUser();
            }
            this.contributionType = "language";
        }

        @Override
        public void onClick(View view) {
            // Removal updates the local store and the item first, so the icon turns grey even when
            // Firestore is skipped or fails.
            if (items.get(position).isFavourite()) {
                new GuideDataProvider(true).removeFavorite(items.get(position).getId(), "ld_word");
                items.get(position).setFavourite(false);
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    removeFavourite();
                }
                imageView.setImageResource(R.drawable.edubank_grsy);
            } else {
                // With a user, saveFavourite writes both locally and to Firestore; without one,
                // only the local add below happens.
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    saveFavourite();
                } else if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                    // The login prompt appears at most once per install; the flag is stored as
                    // soon as the dialog is shown, whichever button is pressed.
                    if (!prefs.getBoolean("edubank_firebase_login_dialog_shown", false)) {
                        showLoginDialog();
                        prefsEditor.putBoolean("edubank_firebase_login_dialog_shown", true).apply();
                    }
                    new GuideDataProvider(true).addFavorite(items.get(position).getId(), items.get(position).getRendering(), "NoImage", "ld_word", wordKey, "language_view", 0);
                }
                // The item and icon change before the Firestore write finishes, so the UI does not
                // wait on the network.
                items.get(position).setFavourite(true);
                imageView.setImageResource(R.drawable.edubank_red);
                // For example, a stored count of 5 becomes 6; if the current time is at least
                // 86,400,000 ms after the stored launch date, 0 is saved instead, otherwise 6 is
                // saved, and later taps go on to 7, 8 and so on.
                int count = prefs.getInt("appirater_fav_count", 0) + 1;
                prefsEditor.putInt("appirater_fav_count", count);
                long launchDate = prefs.getLong("appirater_launch_date", 0);
                // Reset the favourite counter once it reaches 6 and a day has passed since launch
                if (count >= 6) {
                    if (System.currentTimeMillis() >= launchDate + (1000L * 60 * 60 * 24)) {
                        prefsEditor.putInt("appirater_fav_count", 0);
                    }
                }
                // A single apply commits both the count written above and any reset that replaced
                // it.
                prefsEditor.apply();
            }
        }

        /**
         * Writes the local favourite first, then stores a document at
         * user_contribution/language/user_collection/<uid>/favourite_collection/<styleID>; set
         * replaces any document already at that path, so repeated saves of one word leave a single
         * document.
         */
        private void saveFavourite() {
            new GuideDataProvider(true).addFavorite(items.get(position).getId(), items.get(position).getRendering(), "NoImage", "ld_word", wordKey, "language_view", 0);
            // Reached only after onClick has seen a non-null current user, so getUid is called on
            // a signed-in user.
            String userID = mAuth.getCurrentUser().getUid();
            if (userID != null) {
                if (db == null)
                    db = FirebaseFirestore.getInstance();
                String documentReference = "app_id_622_" + userID;
                // For example, an item id of 42 gives "ld_word_42"; removeFavourite builds the
                // same id, so a delete hits the document a save wrote.
                String styleID = "ld_word".toLowerCase() + "_" + items.get(position).getId();
                String contributionType = this.contributionType;
                // The rendering is stored in lower case in the document, while the local entry
                // keeps the original case.
                FavouriteEntry favouriteEntry = new FavouriteEntry(items.get(position).getId(), items.get(position).getRendering().toLowerCase(),
                        "ld_word".toLowerCase(), "NoImage", "622", "Cape Town");


                Map<String, Object> writeIntoFire = favouriteEntry.toMap();
                // The listeners are registered with the activity, so the Tasks API removes them
                // when that activity stops, and a late result then updates nothing.
                db.collection("user_contribution").document(contributionType).collection("user_collection")
                        .document(userID).collection("favourite_collection")
                        .document(styleID).set(writeIntoFire)
                        .addOnCompleteListener(activity, new OnCompleteListener<Void>() {

                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // Only a successful write marks the local favourite as synced; a
                                // failed write is logged and the local entry stays unsynced.
                                if (task.isSuccessful()) {
                                    imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.edubank_red));
                                    new GuideDataProvider(true).markFavoriteSynced(items.get(position).getId(), "ld_word");
                                    Log.d("Firestore", "Added in edubank");
                                }
                            }
                        })
                        .addOnFailureListener(activity, new OnFailureListener() {
                            public void onFailure(@NonNull Exception e) {
                                Log.w("Firestore", "Error adding in edubank", e);
                            }
                        });
            }
        }

        /**
         * Removes only the Firestore copy; onClick has already removed the local entry and cleared
         * the flag before calling this.
         */
        private void removeFavourite() {
            String userID = mAuth.getCurrentUser().getUid();
            if (userID != null) {
                String documentReference = "app_id_622_" + userID;
                if (db == null)
                    db = FirebaseFirestore.getInstance();
                String styleID = "ld_word".toLowerCase() + "_" + items.get(position).getId();
                String contributionType = this.contributionType;

                // Uses the same path as saveFavourite, with contributionType always "language".
                db.collection("user_contribution").document(contributionType)
                        .collection("user_collection")
                        .document(userID).collection("favourite_collection")
                        .document(styleID).delete()
                        .addOnSuccessListener(activity, new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                // The icon is set to grey again here, matching what onClick
                                // already set.
                                imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.edubank_grsy));
                                Log.d("Firestore", "DocumentSnapshot successfully deleted!");
                            }
                        })
                        .addOnFailureListener(activity, new OnFailureListener() {
                            public void onFailure(@NonNull Exception e) {
                                Log.w("Firestore", "Error deleting document", e);
                            }
                        });
            }
        }

        /**
         * Built with a custom title view and made non-cancelable, so only its two buttons close
         * it.
         */
        private void showLoginDialog() {
            TextView title = new TextView(activity);
            title.setTypeface(typeface);
            title.setText(alertTitle);
            title.setBackgroundColor(activity.getResources().getColor(R.color.title_bg));
            title.setPadding(10, 10, 10, 10);
            title.setGravity(Gravity.CENTER);
            title.setTextColor(Color.WHITE);
            title.setTextSize(20);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            AlertDialog alertDialog = builder.setCancelable(false).setCustomTitle(title)
                    .setMessage(loginRequiredMessage)
                    .setPositiveButton(loginLabel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Content is reloaded only when the network check passes and the host
                            // is a LanguagesDetailViewActivity; otherwise the button just closes
                            // the dialog.
                            if (AppHelper.checkNetworkOrToast(activity, true, null)) {
                                if (activity instanceof LanguagesDetailViewActivity) {
                                    ((LanguagesDetailViewActivity) activity).reloadContent();
                                }
                            }

                        }

                    })
                    .setNegativeButton(laterLabel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
            // The buttons and the message view exist only after show(), which is why these lookups
            // follow it; clearing the transformation method shows the labels as given instead of
            // in all caps.
            Button positiveButton = alertDialog.findViewById(android.R.id.button1);
            positiveButton.setTransformationMethod(null);
            Button negativeButton = alertDialog.findViewById(android.R.id.button2);
            negativeButton.setTransformationMethod(null);
            TextView positive = ((TextView) alertDialog.findViewById(android.R.id.button1));
            positive.setTypeface(typeface);
            TextView negative = ((TextView) alertDialog.findViewById(android.R.id.button2));
            negative.setTypeface(typeface);
            TextView msgText = alertDialog.findViewById(android.R.id.message);
            msgText.setTypeface(typeface);
            msgText.setGravity(Gravity.CENTER);
            alertDialog.show();
        }
    }

    /**
     * One instance per row bind, tied to that row's icon and audio file name; all instances share
     * mediaPlayer and audioPlaying.
     */
    private class AudioClickListener implements View.OnClickListener {
        private ImageView imageView;
        private String audioName;

        private AudioClickListener(ImageView imageView, int imageNumber, String audioName) {
            this.imageView = imageView;
            this.audioName = audioName;
        }

        @Override
        public void onClick(View view) {

            // While the shared flag is set, a tap does not start audio and falls through to the
            // toast branch at the end.
            if (!audioPlaying) {
                try {
                    // The file is looked up by name under the cache's "audios/" folder; a missing
                    // file leads to the download offer instead of playback.
                    File audioFile = new File(AppState.cachePath + "audios/" + audioName);

                    if (audioFile.exists()) {

                        Uri uri = Uri.fromFile(audioFile);
                        // Releasing the old player first keeps only one native player alive at a
                        // time.
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        // MediaPlayer.create returns null when it cannot prepare the file; the
                        // next call then throws, and the generic catch below resets the flag and
                        // icon.
                        mediaPlayer = MediaPlayer.create(activity, uri);

                        // On a normal end the flag is cleared and the icon restored, so the next
                        // tap on any row can play.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                audioPlaying = false;
                                imageView.setImageResource(R.drawable.ic_audio);
                                mediaPlayer.release();
                            }
                        });
                        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                // Returning false makes MediaPlayer also invoke the completion
                                // listener after an error.
                                audioPlaying = false;
                                imageView.setImageResource(R.drawable.ic_audio);
                                mp.release();
                                System.out.println("MediaPlayer -error: " + audioFile.toString());
                                return false;
                            }
                        });
                        mediaPlayer.start();
                        // The flag is set only if playback has actually begun, while the icon
                        // switches to playing either way.
                        if (mediaPlayer.isPlaying()) {
                            audioPlaying = true;
                        }
                        imageView.setImageResource(R.drawable.ic_audio_playing);
                    } else {
                        // A download dialog is offered only when no download or extraction is
                        // running, otherwise a toast asks the user to wait.
                        if (!AppHelper.isDownloadActive(activity) && !AppHelper.isExtracting(activity)) {
                            AppHelper.showPackageDownloadDialog(activity, "afrikaans", missingAudioMessage, cancelLabel, okLabel);
                            audioPlaying = false;
                            imageView.setImageResource(R.drawable.ic_audio);
                        } else {
                            AppHelper.showToastIfNotEmpty(activity, downloadBusyMessage, Toast.LENGTH_SHORT);
                        }
                    }
                } catch (IllegalArgumentException e) {
                    // Every failure path below clears the flag and restores the idle icon, so one
                    // failed file does not block later taps.
                    audioPlaying = false;
                    imageView.setImageResource(R.drawable.ic_audio);
                    e.printStackTrace();
                } catch (SecurityException e) {
                    audioPlaying = false;
                    imageView.setImageResource(R.drawable.ic_audio);
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    audioPlaying = false;
                    imageView.setImageResource(R.drawable.ic_audio);
                    e.printStackTrace();
                } catch (Exception e) {
                    audioPlaying = false;
                    imageView.setImageResource(R.drawable.ic_audio);
                    e.printStackTrace();
                }
            } else {
                try {
                    // A player that has stopped without a completion callback clears the stale
                    // flag, so the next tap can play; the toast is shown on this tap regardless.
                    if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                        audioPlaying = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppHelper.showToastText(activity, audioPlayingMessage);
            }
        }
    }

    /**
     * Offers two ways to unlock a locked row: the premium screen, or a rewarded ad shown by the
     * host.
     */
    private void showPremiumDialog() {
        TextView title = new TextView(activity);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setText(lockedTitle);
        title.setTextSize(20);
        title.setTypeface(typeface, Typeface.BOLD);

        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setCustomTitle(title)
                .setMessage(unlockMessage)
                .setPositiveButton(beProLabel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, PremiumActivity.class);
                        // Request code 750 lets the host activity recognise this result in
                        // onActivityResult.
                        activity.startActivityForResult(intent, 750);
                    }
                })
                .setNegativeButton(watchVideoLabel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cast needs the host to be a LanguagesDetailViewActivity, and it is
                        // reached only when the network check passes.
                        if (AppHelper.checkNetworkOrToast(activity, true, null)) {
                            ((LanguagesDetailViewActivity) activity).showRewardedAd();
                        }
                    }
                })
                .show();
        // These lookups follow show() because the dialog's button views are created only when it
        // is shown.
        Button positiveButton = alertDialog.findViewById(android.R.id.button1);
        positiveButton.setTransformationMethod(null);
        Button negativeButton = alertDialog.findViewById(android.R.id.button2);
        negativeButton.setTransformationMethod(null);
        alertDialog.show();
        TextView positive = ((TextView) alertDialog.getWindow().findViewById(android.R.id.button1));
        positive.setTypeface(typeface);
        TextView negative = ((TextView) alertDialog.getWindow().findViewById(android.R.id.button2));
        negative.setTypeface(typeface);
        TextView msgText = ((TextView) alertDialog.getWindow().findViewById(android.R.id.message));
        msgText.setTypeface(typeface);
    }

    /**
     * Lets code outside the adapter set the shared flag that every AudioClickListener checks
     * before starting playback.
     */
    public void setAudioPlaying(boolean audioPlaying) {
        this.audioPlaying = audioPlaying;
    }
}
