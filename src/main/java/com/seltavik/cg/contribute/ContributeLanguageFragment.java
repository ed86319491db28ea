/*
 * Collects a language-word contribution (word, optional phonetic spelling, category, photo and
 * recorded audio) and passes it to ContributionUploadTask. onActivityCreated resolves translated
 * labels with English fallbacks, binds the views and wires every listener. submitContribution
 * turns the fields into "key=value" strings, and saveOrUploadContribution uploads them now or
 * after asking about the connection. A FirebaseUI sign-in writes profile documents to Firestore
 * and then starts two chains. fetchReviews walks categoryKeys one query at a time into
 * ReviewSyncTask, which dismisses progressDialog and submits. FavouriteUploadTask pushes unsynced
 * favourites, then fetchFavourites pulls them back into FavouriteSyncTask.
 */
package com.seltavik.cg.contribute;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.seltavik.cg.activity.ContributionActivity;
import com.seltavik.cg.activity.EmailSelectionActivity;
import com.seltavik.cg.activity.NavigationDrawerActivity;
import com.seltavik.cg.capetown.R;
import com.seltavik.cg.database.AppHelper;
import com.seltavik.cg.database.AppState;
import com.seltavik.cg.database.GuideDataProvider;
import com.seltavik.cg.model.AppEntry;
import com.seltavik.cg.model.Category2;
import com.seltavik.cg.model.EntityItem;
import com.seltavik.cg.model.FavouriteEntry;
import com.seltavik.cg.model.Ingredient;
import com.seltavik.cg.model.LanguageWord;
import com.seltavik.cg.model.Review;
import com.seltavik.cg.storage.ExternalStorageResolver;
import com.seltavik.cg.storage.LegacyStorageHelper;
import com.seltavik.cg.storage.StorageHelper;
import com.seltavik.cg.utils.BitmapDecoder;
import com.seltavik.cg.utils.ContributionUploadTask;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Needs the view returned by onCreateView and a "tableName" argument before onActivityCreated
 * runs. The host activity is cast to ContributionActivity in the word watcher and to
 * NavigationDrawerActivity in submitContribution, so both casts must succeed for the host in use.
 */
public class ContributeLanguageFragment extends Fragment {

    /**
     * Chooses the request code that showImageSourceDialog uses. The image click handler is the one
     * place it is set, always to pickModeSingle, whose codes (cameraTakeModeSingle and
     * fromLibraryModeSingle) are the ones onActivityResult handles.
     */
    private int pickerMode;
    private ImageView contributeImage;

    private LinearLayout otherTextLayout,recordAudioLayout,playAudioLayout;
    private EditText wordEdit,phoneticEdit;
    private AutoCompleteTextView categoryEdit;
    private TextView categoryText,phoneticText,audioText,recordAudioText,playAudioText;


    /**
     * Path of the photo to contribute; an empty string means no photo, and submitContribution
     * copies the file only when it is non-empty. launchCamera points it at the new camera file
     * before the camera opens, and a library pick overwrites it with the resolved path.
     */
    private String imagePath ="";
    /** The image before the camera opened, kept again when the camera is cancelled. */
    private String imagePathBeforeCamera;


    /**
     * Thumbnail from the camera result's "data" extra. When it is non-null, saveImageToFile writes
     * it to disk instead of decoding the file at imagePath.
     */
    private Bitmap capturedBitmap = null;
    private boolean pendingFlag = false;
    /**
     * Stays null unless the base language selects a bundled font; setTypeface(null) on the views
     * then keeps the default face.
     */
    private Typeface typeface = null;
    SharedPreferences prefs;

    /**
     * Picker modes; each maps to its own camera and library request codes in
     * showImageSourceDialog.
     */
    private final static int pickModeSingle = 1;
    private final static int pickModeDouble = 2;
    private final static int pickModeTriple = 3;


    /**
     * Label texts shown in views, dialogs and toasts, each filled in onActivityCreated from
     * labelTexts or from its English default.
     */
    private String cancelLabel,laterLabel,playLabel,recordLabel,stopLabel,okLabel,contributeLabel,categoryLabel,phoneticLabel,audioLabel,recordPermissionMessage,permissionDeniedMessage;
    private String enterCategoryHint,enterPhoneticHint,enterWordHint,enterNameMessage,hangOnTitle,tryNowLabel,internetMessage,loadingMessage,processingMessage;
    private String addPhotoTitle,takePhotoLabel,chooseLibraryLabel,audioPermissionTitle;
   /**
    * Translation key to display text, filled once from labelKeys by GuideDataProvider in
    * onActivityCreated.
    */
   private HashMap<String, String> labelTexts = new HashMap<>();

    private ArrayList<String> labelKeys = new ArrayList<String>();


    /**
     * contributeDirPath is the cache folder for contribution files. audioFileName is the bare name
     * sent as the "audio=" parameter, and audioFilePath is its full path. Each new recording
     * renames both, so they always refer to the latest recording.
     */
    private String contributeDirPath, audioFilePath, audioFileName, userEmail;

    /**
     * Player and recorder are created on demand and set back to null after release, so a null
     * field means nothing is playing or recording.
     */
    private MediaPlayer mediaPlayer;
    private MediaRecorder mediaRecorder;
    private ImageView recordAudioImage;
    private ImageView playAudioImage;

    /**
     * Tracks whether toggleAudioRecording is between start and stop, and so which branch the next
     * record tap takes.
     */
    private boolean isRecording  = false;
    private Button contributeButton;

    /**
     * Looked up from the "tableName" argument in onActivityCreated and passed unchanged to every
     * ContributionUploadTask.
     */
    private String entityTitle,entitySubtitle,entityCategory;
    private String baseLanguage;

    private final int noValue = -1;

    /**
     * Rebuilt from scratch by each submitContribution call and read by saveOrUploadContribution.
     * It holds strings such as "name=..." and "image=...".
     */
    private ArrayList<String> contributionParams;
    public List<EntityItem> entityList;

        /**
         * Firestore root collections: user_detail holds the sign-in documents, and
         * user_contribution holds per-category review and favourite subcollections.
         */
        private String userDetailCollection, userContributionCollection;

    /**
     * One dialog shared by the sign-in flow and PhotoDownloadTask. After sign-in it stays up until
     * the review chain ends in ReviewSyncTask or in fetchReviews with no reviews.
     */
    private ProgressDialog progressDialog;
    /**
     * Target width in pixels of a photo re-encoded by saveImageToFile, and the bound passed to
     * BitmapDecoder.decodeScaled.
     */
    private final int maxImageSize = 320;

    SharedPreferences.Editor prefsEditor;
    public StorageHelper storageResolver = null;
    /**
     * currentUser is read once when the fragment is constructed and can be null. getUserId and the
     * sign-in result refresh it from firebaseAuth when it is still null.
     */
    FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
    FirebaseUser currentUser = firebaseAuth.getCurrentUser();


    /**
     * Category document names read and written under user_contribution. fetchReviews and
     * fetchFavourites walk them by index from 0 to the last, and FavouriteUploadTask maps each
     * favourite's view type to one of them.
     */
    ArrayList<String> categoryKeys = new ArrayList<>();
    /**
     * Both lists grow across the whole chain of per-category queries and are handed to the sync
     * tasks once the last category completes.
     */
    final ArrayList<Category2> favouriteEntities = new ArrayList<>();
    final ArrayList<Review> reviewEntities = new ArrayList<>();
    public List<Ingredient> itemList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_contribute_language, container, false);
    }

    /**
     * Sets up the whole screen in one pass: it picks the storage helper, fills the key lists,
     * resolves labels and the font, binds views, prepares the audio file path and folder, and
     * registers the listeners for record, play, category, word, contribute and image. getView() is
     * non-null here because onCreateView has already returned the inflated layout.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The helper chosen here is what getImageStorageDir later asks for the album directory
        // that camera photos go into.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {

            storageResolver = new ExternalStorageResolver();
        } else {

            storageResolver = new LegacyStorageHelper();
        }

        // The order matters. fetchReviews and fetchFavourites query these categories in this order
        // and treat the last index as the end of the chain.
        categoryKeys.add("places");
        categoryKeys.add("food");
        categoryKeys.add("movie");
        categoryKeys.add("animal");
        categoryKeys.add("flora");
        categoryKeys.add("language");
        categoryKeys.add("people");
        categoryKeys.add("route");

        userContributionCollection = "user_contribution";
        userDetailCollection = "user_detail";


        // All keys are fetched in one getTranslatedValues call below; a key without a translation
        // falls back to the English default in its block.
        labelKeys.add("msg_contribute_lang");
        labelKeys.add("msg_category_lang");
        labelKeys.add("msg_phonetic_lang");
        labelKeys.add("msg_audio_lang");
        labelKeys.add("msg_record_lang");
        labelKeys.add("msg_play_lang");
        labelKeys.add("msg_stop_lang");
        labelKeys.add("msg_recordingstarted_lang");
        labelKeys.add("msg_audiorecordedsuccessfully_lang");
        labelKeys.add("msg_ok_lang");
        labelKeys.add("msg_audiopermission_lang");
        labelKeys.add("msg_recordpermission_lang");
        labelKeys.add("msg_entercategory_lang");
        labelKeys.add("msg_enterphonetic_lang");
        labelKeys.add("msg_enterword_lang");
        labelKeys.add("msg_entername_lang");
        labelKeys.add("msg_permissiondenied_lang");
        labelKeys.add("msg_processing_lang");
        labelKeys.add("msg_addphoto_lang");
        labelKeys.add("msg_takephoto_lang");
        labelKeys.add("msg_choosefromlibrary_lang");
        labelKeys.add("msg_loading_lang");
        labelKeys.add("msg_hangon_lang");
        labelKeys.add("msg_later_lang");
        labelKeys.add("msg_trynow_lang");
        labelKeys.add("msg_internetturnonsubmit_lang");
        labelKeys.add("msg_cancel_lang");




        labelTexts = new GuideDataProvider(true).getTranslatedValues(labelKeys);

        // base_lang_selected is read without a default, so it must already be stored; a null value
        // would throw at the equalsIgnoreCase call below.
        prefs = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        baseLanguage = prefs.getString("base_lang_selected", null);

        // Punjabi gets one bundled font, and Gujarati, Telugu, Malayalam and Tamil share another;
        // any other language leaves typeface null.
        if (baseLanguage.equalsIgnoreCase("punjabi")) {
            typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/bulara_5.ttf");
        } else if (baseLanguage.equalsIgnoreCase("gujarati") || baseLanguage.equalsIgnoreCase("telugu") || baseLanguage.equalsIgnoreCase("malayalam") || baseLanguage.equalsIgnoreCase("tamil")) {
            typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/shruti.ttf");
        }


        // Every label below follows this pattern. It ends with the translation when the map holds
        // a non-null value for the key, and with the English default otherwise. For example, a key
        // mapped to "Theko" passes both tests and yields "Theko", while an absent key yields "Ok".
        if (labelTexts.containsValue(labelTexts.get("msg_ok_lang"))){
            if (labelTexts.get("msg_ok_lang")  != null){
                okLabel = labelTexts.get("msg_ok_lang");
            }else {
                okLabel = "Ok";
            }
        }else{
            okLabel = "Ok";
        }

        if (labelTexts.containsValue(labelTexts.get("msg_category_lang"))){
            if (labelTexts.get("msg_category_lang")  != null){
                categoryLabel = labelTexts.get("msg_category_lang");
            }else {
                categoryLabel = "Category";
            }
        }else{
            categoryLabel = "Category";
        }

        if (labelTexts.containsValue(labelTexts.get("msg_phonetic_lang"))){
            if (labelTexts.get("msg_phonetic_lang")  != null){
                phoneticLabel = labelTexts.get("msg_phonetic_lang");
            }else {
                phoneticLabel = "Phonetic";
            }
        }else{
            phoneticLabel = "Phonetic";
        }

        if (labelTexts.containsValue(labelTexts.get("msg_audio_lang"))){
            if (labelTexts.get("msg_audio_lang")  != null){
                audioLabel = labelTexts.get("msg_audio_lang");
            }else {
                audioLabel = "Audio";
            }
        }else{
            audioLabel = "Audio";
        }




        // Unlike the other labels, the fallback here comes from a string resource rather than a
        // literal.
        if (labelTexts.containsValue(labelTexts.get("msg_contribute_lang"))){
            if (labelTexts.get("msg_contribute_lang")  != null){
                contributeLabel = labelTexts.get("msg_contribute_lang");
            }else {
                contributeLabel = getResources().getString(R.string.contribute_button_text);
            }
        }else{
            contributeLabel = getResources().getString(R.string.contribute_button_text);
        }




        if (labelTexts.containsValue(labelTexts.get("msg_audio_lang"))){
            if (labelTexts.get("msg_play_lang")  != null){
                playLabel = labelTexts.get("msg_play_lang");
            }else {
                playLabel = "Play";
            }
        }else{
            playLabel = "Play";
        }

        if (labelTexts.containsValue(labelTexts.get("msg_record_lang"))){
            if (labelTexts.get("msg_record_lang")  != null){
                recordLabel = labelTexts.get("msg_record_lang");
            }else {
                recordLabel = "Record";
            }
        }else{
            recordLabel = "Record";
        }

        if (labelTexts.containsValue(labelTexts.get("msg_stop_lang"))){
            if (labelTexts.get("msg_stop_lang")  != null){
                stopLabel = labelTexts.get("msg_stop_lang");
            }else {
                stopLabel = "Stop";
            }
        }else{
            stopLabel = "Stop";
        }


        if (labelTexts.containsValue(labelTexts.get("msg_audiopermission_lang"))){
            if (labelTexts.get("msg_audiopermission_lang")  != null){
                audioPermissionTitle = labelTexts.get("msg_audiopermission_lang");
            }else {
                audioPermissionTitle = "Audio Permission";
            }
        }else{
            audioPermissionTitle = "Audio Permission";
        }


        if (labelTexts.containsValue(labelTexts.get("msg_recordpermission_lang"))){
            if (labelTexts.get("msg_recordpermission_lang")  != null){
                recordPermissionMessage = labelTexts.get("msg_recordpermission_lang");
            }else {
                recordPermissionMessage = "The app needs to access record permission to record audio.";
            }
        }else{
            recordPermissionMessage = "The app needs to access record permission to record audio.";
        }

        if (labelTexts.containsValue(labelTexts.get("msg_entercategory_lang"))){
            if (labelTexts.get("msg_entercategory_lang")  != null){
                enterCategoryHint = labelTexts.get("msg_entercategory_lang");
            }else {
                enterCategoryHint = "Enter Category";
            }
        }else{
            enterCategoryHint = "Enter Category";
        }

        if (labelTexts.containsValue(labelTexts.get("msg_enterphonetic_lang"))){
            if (labelTexts.get("msg_enterphonetic_lang")  != null){
                enterPhoneticHint = labelTexts.get("msg_enterphonetic_lang");
            }else {
                enterPhoneticHint = "Enter Phonetic";
            }
        }else{
            enterPhoneticHint = "Enter Phonetic";
        }

        if (labelTexts.containsValue(labelTexts.get("msg_enterword_lang"))){
            if (labelTexts.get("msg_enterword_lang")  != null){
                enterWordHint = labelTexts.get("msg_enterword_lang");
            }else {
                enterWordHint = "Enter Word";
            }
        }else{
            enterWordHint = "Enter Word";
        }

        if (labelTexts.containsValue(labelTexts.get("msg_entername_lang"))){
            if (labelTexts.get("msg_entername_lang")  != null){
                enterNameMessage = labelTexts.get("msg_entername_lang");
            }else {
                enterNameMessage = "Enter Name First!";
            }
        }else{
            enterNameMessage = "Enter Name First!";
        }



        if (labelTexts.containsValue(labelTexts.get("msg_permissiondenied_lang"))){
            if (labelTexts.get("msg_permissiondenied_lang")  != null){
                permissionDeniedMessage = labelTexts.get("msg_permissiondenied_lang");
            }else {
                permissionDeniedMessage = "Permission denied, you cannot access device storage.";
            }
        }else{
            permissionDeniedMessage = "Permission denied, you cannot access device storage.";
        }


        if (labelTexts.containsValue(labelTexts.get("msg_processing_lang"))){
            if (labelTexts.get("msg_processing_lang")  != null){
                processingMessage = labelTexts.get("msg_processing_lang");
            }else {
                processingMessage = "Processing";
            }
        }else{
            processingMessage = "Processing";
        }


        if (labelTexts.containsValue(labelTexts.get("msg_addphoto_lang"))){
            if (labelTexts.get("msg_addphoto_lang")  != null){
                addPhotoTitle = labelTexts.get("msg_addphoto_lang");
            }else {
                addPhotoTitle = "Add Photo!";
            }
        }else{
            addPhotoTitle = "Add Photo!";
        }


        if (labelTexts.containsValue(labelTexts.get("msg_takephoto_lang"))){
            if (labelTexts.get("msg_takephoto_lang")  != null){
                takePhotoLabel = labelTexts.get("msg_takephoto_lang");
            }else {
                takePhotoLabel = "Take Photo";
            }
        }else{
            takePhotoLabel = "Take Photo";
        }

        if (labelTexts.containsValue(labelTexts.get("msg_choosefromlibrary_lang"))){
            if (labelTexts.get("msg_choosefromlibrary_lang")  != null){
                chooseLibraryLabel = labelTexts.get("msg_choosefromlibrary_lang");
            }else {
                chooseLibraryLabel = "Choose from Library";
            }
        }else{
            chooseLibraryLabel = "Choose from Library";
        }

        if (labelTexts.containsValue(labelTexts.get("msg_cancel_lang"))){
            if (labelTexts.get("msg_cancel_lang")  != null){
                cancelLabel = labelTexts.get("msg_cancel_lang");
            }else {
                cancelLabel = "Cancel";
            }
        }else{
            cancelLabel = "Cancel";
        }




        if (labelTexts.containsValue(labelTexts.get("msg_loading_lang"))){
            if (labelTexts.get("msg_loading_lang")  != null){
                loadingMessage = labelTexts.get("msg_loading_lang");
            }else {
                loadingMessage = "Loading Data, please Wait..";
            }
        }else{
            loadingMessage = "Loading Data, please Wait..";
        }


        if (labelTexts.containsValue(labelTexts.get("msg_hangon_lang"))){
            if (labelTexts.get("msg_hangon_lang")  != null){
                hangOnTitle = labelTexts.get("msg_hangon_lang");
            }else {
                hangOnTitle = "Hang On!";
            }
        }else{
            hangOnTitle = "Hang On!";
        }

        if (labelTexts.containsValue(labelTexts.get("msg_later_lang"))){
            if (labelTexts.get("msg_later_lang")  != null){
                laterLabel = labelTexts.get("msg_later_lang");
            }else {
                laterLabel = "Later";
            }
        }else{
            laterLabel = "Later";
        }


        if (labelTexts.containsValue(labelTexts.get("msg_trynow_lang"))){
            if (labelTexts.get("msg_trynow_lang")  != null){
                tryNowLabel = labelTexts.get("msg_trynow_lang");
            }else {
                tryNowLabel = "Try Now";
            }
        }else{
            tryNowLabel = "Try Now";
        }


        if (labelTexts.containsValue(labelTexts.get("msg_internetturnonsubmit_lang"))){
            if (labelTexts.get("msg_internetturnonsubmit_lang")  != null){
                internetMessage = labelTexts.get("msg_internetturnonsubmit_lang");
            }else {
                internetMessage = "Turn on your internet to submit it now or it will be sent automatically when you have internet access!";
            }
        }else{
            internetMessage = "Turn on your internet to submit it now or it will be sent automatically when you have internet access!";
        }



        // The view ids belong to fragment_contribute_language. Every later listener and method
        // uses these fields, so they must be bound before any user action.
        contributeImage = (ImageView) getView().findViewById(R.id.contribute_image);
        otherTextLayout = (LinearLayout)getView().findViewById(R.id.othertextlayout);
        wordEdit = (EditText) getView().findViewById(R.id.recipe_name);

        categoryText = (TextView)getView().findViewById(R.id.tv_category);
        phoneticText = (TextView)getView().findViewById(R.id.tv_phonetic);

        audioText = (TextView)getView().findViewById(R.id.tv_audio);
        recordAudioLayout = (LinearLayout) getView().findViewById(R.id.recordAudio);
        playAudioLayout = (LinearLayout) getView().findViewById(R.id.playAudio);
        recordAudioImage = (ImageView) getView().findViewById(R.id.recordaudioImage);
        recordAudioText = (TextView) getView().findViewById(R.id.recordAudioText);
        playAudioImage = (ImageView) getView().findViewById(R.id.playaudioImage);
        playAudioText = (TextView) getView().findViewById(R.id.playaudioText);
        contributeButton = (Button) getView().findViewById(R.id.contribute);
        phoneticEdit = (EditText)getView().findViewById(R.id.phoneticEditText);
        categoryEdit = (AutoCompleteTextView)getView().findViewById(R.id.catEdittext);

        categoryText.setTypeface(typeface);
        categoryText.setText(categoryLabel);

        phoneticText.setTypeface(typeface);
        phoneticText.setText(phoneticLabel);

        audioText.setTypeface(typeface);
        audioText.setText(audioLabel);


        contributeButton.setTypeface(typeface);
        contributeButton.setText(contributeLabel);

        // userEmail defaults to an empty string, so with no stored email and the clock at 1234 ms
        // the initial file would be "ldAudio1234.3gp". toggleAudioRecording replaces this name for
        // each new recording.
        userEmail = prefs.getString("userEmailId", "");
        audioFileName = "ldAudio" + userEmail + System.currentTimeMillis() + ".3gp";
        contributeDirPath = AppState.cachePath + "contribute/";
        audioFilePath = contributeDirPath + audioFileName;

        // Starting state: recording is possible and playback is disabled until a recording has
        // been stopped.
        recordAudioLayout.setEnabled(true);

        playAudioText .setTypeface(typeface);
        playAudioText .setText(playLabel);

        playAudioImage. setImageResource(R.drawable.audio_play);

        playAudioLayout.setEnabled(false);

        recordAudioImage.setImageResource(R.drawable.audio_record);

        recordAudioText.setTypeface(typeface);
        recordAudioText.setText(recordLabel);





        // The contribute folder must exist before MediaRecorder writes into it and before
        // submitContribution copies the photo there. mkdirs returns false when the folder already
        // exists, and that value is not checked.
        File file1 = new File(contributeDirPath);

        boolean mkdirs = file1.mkdirs();

        // Records only with RECORD_AUDIO granted. Otherwise it asks for the permission with
        // request code 6, first showing the rationale dialog when the system says one is due.
        // onRequestPermissionsResult then starts recording on a grant.
        recordAudioLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                try {

                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                        toggleAudioRecording();
                    } else {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.RECORD_AUDIO)) {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(audioPermissionTitle)
                                    .setMessage(recordPermissionMessage)
                                    .setPositiveButton(okLabel, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {

                                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, 6);
                                        }
                                    }).show();
                        } else {
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, 6);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Toggles playback of audioFilePath. A second tap while playing stops and releases the
        // player. Recording is disabled while audio plays so the recorder never starts on the file
        // being read.
        playAudioLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The play layout stays disabled until toggleAudioRecording stops a recording, so
                // in normal use this path names a finished file.
                if (audioFilePath != null && !audioFilePath.equalsIgnoreCase("")) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        try {

                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                            recordAudioLayout.setEnabled(true);
                            playAudioText .setText(playLabel);

                            playAudioImage. setImageResource(R.drawable.audio_play);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A new player is made for each play. The completion listener restores the
                        // play label and icon and re-enables recording, but leaves the player to
                        // the next tap to release.
                        mediaPlayer = new MediaPlayer();

                        try {
                            mediaPlayer.setDataSource(audioFilePath);
                            mediaPlayer
                                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                        @Override
                                        public void onCompletion(MediaPlayer arg0) {

                                            recordAudioLayout.setEnabled(true);
                                            playAudioText .setText(playLabel);
                                            playAudioImage. setImageResource(R.drawable.audio_play);
                                        }
                                    });
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            recordAudioLayout.setEnabled(true);
                            playAudioText .setText(playLabel);
                            playAudioImage. setImageResource(R.drawable.audio_play);
                            // a recording that can't be read is not played
                            return;
                        }
                        try {
                            mediaPlayer.prepare();
                        } catch (IOException e) {
                            e.printStackTrace();
                            recordAudioLayout.setEnabled(true);
                            playAudioText .setText(playLabel);
                            playAudioImage. setImageResource(R.drawable.audio_play);
                            return;
                        }
                        mediaPlayer.start();
                        recordAudioLayout.setEnabled(false);

                        playAudioText .setText(stopLabel);
                        playAudioImage. setImageResource(R.drawable.audio_pause);

                    }
                }
            }
        });


        categoryEdit.setTextColor(Color.BLACK);
        categoryEdit.setTypeface(typeface);
        categoryEdit.setHint(enterCategoryHint);


        wordEdit.setTypeface(typeface);
        wordEdit.setHint(enterWordHint);

        phoneticEdit.setTypeface(typeface);
        phoneticEdit.setHint(enterPhoneticHint);



        // Suggestions are the distinct ld_word_category values for the base language, defaulting
        // to "english" if none is stored.
        List<String> categoryStringList = GuideDataProvider.getInstance().getDistinctValues("ld_word_category",prefs.getString("base_lang_selected", "english"));

        ArrayAdapter<Object> categAdapter = new ArrayAdapter<Object>(
                getActivity(),
                R.layout.one_item_ingredient_add,
                R.id.text1,
                categoryStringList.toArray());

        categoryEdit.setAdapter(categAdapter);





        // Opens the suggestion list whenever the category field gains focus and closes it when
        // focus leaves. The 50 ms post lets the focus change finish before the list is shown or
        // dismissed.
        categoryEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (hasFocus) {
                            categoryEdit.showDropDown();
                        } else{
                            categoryEdit.dismissDropDown();
                        }

                    }
                }, 50);
            }
        });


        // The contribute button stays disabled until the word field holds non-blank text. The
        // watcher keeps the button, its text colour and the static
        // ContributionActivity.confirmExit flag in step with that test on every edit.
        contributeButton.setEnabled(false);
        contributeButton.setTextColor(((ContributionActivity) getActivity()).getColorCompat(R.color.color_contribute_disable));
        wordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(wordEdit.getText().toString().trim().length()>0){
                    contributeButton.setEnabled(true);
                    contributeButton.setTextColor(((ContributionActivity) getActivity()).getColorCompat(R.color.black));
                    ContributionActivity.confirmExit = true;

                }else{
                    contributeButton.setEnabled(false);
                    contributeButton.setTextColor(((ContributionActivity) getActivity()).getColorCompat(R.color.color_contribute_disable));
                    ContributionActivity.confirmExit = false;

                }
            }
        });

        // With a signed-in Firebase user this submits at once. Otherwise a dialog offers Login,
        // which starts FirebaseUI and resumes in onActivityResult with code 990, or Guest, which
        // stores "abcd" as userEmailId and submits.
        contributeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {




                // The preferences are re-read on each click; submitContribution and
                // saveOrUploadContribution read userEmailId from them.
                prefs = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);


                if(firebaseAuth.getCurrentUser() != null){

                                   submitContribution();

                }else{

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    TextView title = new TextView(getActivity());
                    title.setTypeface(typeface);
                    title.setText(getString(R.string.contributeDialogTitle));
                    title.setBackgroundColor(getResources().getColor(R.color.title_bg));
                    title.setPadding(10, 10, 10, 10);
                    title.setGravity(Gravity.CENTER);
                    title.setTextColor(Color.WHITE);
                    title.setTextSize(20);

                    builder.setCancelable(true)
                            .setCustomTitle(title)
                            .setMessage(getString(R.string.contributeDialogMessage))
                            .setPositiveButton("Login", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();

                                    startLogin();
                                }
                            })
                            .setNegativeButton("Guest", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    prefsEditor.putString("userEmailId", "abcd").apply();
                                    submitContribution();


                                }
                            });

                    AlertDialog alertDialog = builder.show();

                    // Setting the transformation method to null shows the button labels exactly as
                    // given, instead of transformed by the dialog theme, for example into
                    // capitals.
                    Button positiveButton = alertDialog.findViewById(android.R.id.button1);
                    Button negativeButton = alertDialog.findViewById(android.R.id.button2);

                    positiveButton.setTransformationMethod(null);
                    negativeButton.setTransformationMethod(null);


                    TextView textView = alertDialog.findViewById(android.R.id.message);
                    textView.setGravity(Gravity.CENTER);

                    if (getActivity() != null)
                        alertDialog.show();
                }
            }
        });


        // The "tableName" argument is required; a fragment created without arguments throws here.
        // The three lookups fill the entity fields sent with the upload.
        String tableName = getArguments().getString("tableName");
        entityTitle = GuideDataProvider.getInstance().getProductLine(tableName);
        entitySubtitle = GuideDataProvider.getInstance().getDatasetCode(tableName);
        entityCategory = GuideDataProvider.getInstance().getNameToShowLike(tableName);

        // Opens the photo source dialog. Below API 23 there is no runtime permission to check.
        // From API 23 it needs WRITE_EXTERNAL_STORAGE or requests it with code 1107, and
        // onRequestPermissionsResult shows the dialog for that code whatever the grant result.
        contributeImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                pickerMode = pickModeSingle;


                if (Build.VERSION.SDK_INT < 23) {


                    showImageSourceDialog();

                } else {


                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {


                        showImageSourceDialog();
                    } else {


                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1107);
                    }
                }





            }

        });

        itemList = new ArrayList<>();
        entityList = new ArrayList<>();

    }


    /**
     * Builds contributionParams from the form and hands off to saveOrUploadContribution. A blank
     * word shows enterNameMessage and stops. For word "kos", a photo at "/d/IMG_1.jpg", no stored
     * email and the clock at 99, the photo is copied as "kos99.jpg" and the params are "name=kos"
     * then "image=kos99.jpg". Audio, phonetic and category entries follow only when present.
     */
    private void submitContribution(){


        contributionParams = new ArrayList<String>();
        String name = wordEdit.getText().toString().trim();

        if(name==null || name.equalsIgnoreCase("")){
            AppHelper.showToastIfNotEmpty(getActivity(), enterNameMessage,
                    Toast.LENGTH_SHORT);
            return;
        }else{
            contributionParams.add("name="+name);
        }

        // The extension is taken from the last dot of imagePath, so the path must contain a dot.
        // The copy goes into the same contribute folder as the audio, and only the bare file name
        // is sent.
        if(imagePath!=null && !imagePath.equalsIgnoreCase("")){
            String email = userEmail;
            String imageName = name + email
                    + System.currentTimeMillis()
                    + imagePath.substring(imagePath
                    .lastIndexOf("."));
            ((NavigationDrawerActivity) getActivity()).copyFile(imagePath,
                    AppState.cachePath + "contribute/" + imageName);

            contributionParams.add("image="+imageName);
        }

        // audioFilePath is always set, but the file exists only after a recording has been made,
        // so this existence test decides whether audio is sent.
        if(audioFilePath!=null && new File(audioFilePath).exists()){
            contributionParams.add("audio="+audioFileName);
        }
        // Phonetic and category are trimmed and added only when non-empty, so an untouched field
        // sends no parameter at all.
        if(phoneticEdit.getText().toString().trim()!=null && !phoneticEdit.getText().toString().trim().equalsIgnoreCase("")){
            contributionParams.add("phonetic="+phoneticEdit.getText().toString().trim());
        }
        if(categoryEdit.getText().toString().trim()!=null && !categoryEdit.getText().toString().trim().equalsIgnoreCase("")){
            contributionParams.add("category="+categoryEdit.getText().toString().trim());

        }
        saveOrUploadContribution(name);


    }


    /**
     * Remembers the current photo so a cancelled capture can restore it, then creates an empty
     * .jpg and points imagePath at it. No EXTRA_OUTPUT is set, so the camera returns only a
     * thumbnail, and saveImageToFile later writes that thumbnail into this file.
     */
    private void launchCamera(int requestCode){

        imagePathBeforeCamera = imagePath;
        File photoFile = null;

        // If createTempImageFile throws, the camera is not started and imagePath keeps its
        // previous value.
        try{
             photoFile = createImageFileWithPath();
        }
        catch(IOException ex){

            // Without a file the camera is not opened
            ex.printStackTrace();
            return;
        }
        imagePath = photoFile.getAbsolutePath();
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The intent starts only when some activity can handle image capture; otherwise nothing
        // opens.
        if ( takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null ) {
            startActivityForResult(takePictureIntent, requestCode);
        }
    }

    /**
     * Resolves a MediaStore content URI to a file path through its DATA column, such as an image
     * row URI to the file it stores. It returns null when the query gives no cursor or the
     * provider has no such column. Only the first row is read.
     */
    public String getPathFromUri(Uri contentUri, Activity activity) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = activity.managedQuery(contentUri, proj, null, null, null);
        // A file URI, or a provider without a file path, gives no path
        if (cursor == null || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
            return null;
        }
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }


    /**
     * Sign-in goes straight to the FirebaseUI flow.
     */
    private void startLogin() {


        launchAuthUi();
    }


    /**
     * Starts the FirebaseUI sign-in screen with email as the only provider, using request code
     * 990, which onActivityResult handles. Any exception while building or starting the intent is
     * logged, and no sign-in starts.
     */
    public void launchAuthUi() {
        // Choose authentication providers
        List<AuthUI.IdpConfig> selectedProviders = Arrays.asList(
                new AuthUI.IdpConfig.EmailBuilder().build());


        try{

            // Launch the activity
            startActivityForResult(
                    AuthUI.getInstance()
                            .createSignInIntentBuilder()
                            .setAvailableProviders(selectedProviders).setTosUrl("http://www.guide-publisher.example/terms.php")
                            .setPrivacyPolicyUrl("http://www.guide-publisher.example/privacy.php")
                            .setLogo(R.drawable.logo)
                            .setTheme(R.style.AppTheme)
                            .build(), 990);
        }catch (Exception ex){
            ex.printStackTrace();
        }


    }


    /**
     * The requests in this class go through ActivityCompat.requestPermissions, which delivers
     * results to the activity; this method sees them only when the host forwards them. Code 6
     * starts recording or shows permissionDeniedMessage. Code 601 opens EmailSelectionActivity on
     * a grant. Code 1107 opens the photo source dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 6) {


            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                toggleAudioRecording();

            } else {
                AppHelper.showToastIfNotEmpty(getActivity(),permissionDeniedMessage,
                        Toast.LENGTH_LONG);
            }
        } else if (requestCode == 601) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                startActivityForResult(new Intent(getActivity(),
                        EmailSelectionActivity.class), 560);

            }
        }else if(requestCode == 1107){

            showImageSourceDialog();

        }

    }


    /**
     * Request codes for the single picker mode; onActivityResult handles only these two, besides
     * the sign-in code 990.
     */
    private final static int cameraTakeModeSingle = 224;
    private final static int fromLibraryModeSingle = 532;

    /**
     * Handles three results: a camera capture, a library pick and a FirebaseUI sign-in. For a
     * capture, imagePath already names the empty file made by launchCamera, and the dir and
     * filename computed first tell saveImageToFile where to write.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode,
                                 Intent intent) {


        super.onActivityResult(requestCode, resultCode, intent);

        String dir = "", filename= "";


        // Splits imagePath after its last slash: "/p/App/IMG_1.jpg" gives dir "/p/App/" and
        // filename "IMG_1.jpg". With no photo both stay empty.
        if (imagePath != null
                && !imagePath.equalsIgnoreCase("")) {

            dir = imagePath.substring(0, imagePath.lastIndexOf("/") + 1);
            filename = imagePath.substring(imagePath.lastIndexOf("/") + 1);

        }

        if (requestCode == cameraTakeModeSingle) {

            if (resultCode == Activity.RESULT_OK) {

                // The "data" extra is the capture thumbnail. Without it, saveImageToFile decodes
                // whatever is at the path instead.
                if (intent != null) {
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        capturedBitmap = (Bitmap) extras.get("data");  //---retrieve the bitmap ---
                    }
                }

                saveImageToFile(dir, filename);
                onImageReady();
            } else {
                // A cancelled capture puts back the path that was current before launchCamera, so
                // an earlier photo stays selected.
                imagePath = imagePathBeforeCamera;
            }
        }else if(requestCode == fromLibraryModeSingle){

            if (resultCode == Activity.RESULT_OK) {


                Uri imageUri = intent.getData();

                getPathFromUri(imageUri,getActivity());


                if(imageUri.getScheme().equalsIgnoreCase("content")){

                    if(intent.getDataString().startsWith("content://com.google.android")){

                        PhotoDownloadTask asyncTasks = new PhotoDownloadTask(intent);
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            asyncTasks.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }else{
                            asyncTasks.execute();
                        }
                    }else {
                        this.imagePath = getPathFromUri(imageUri,getActivity());


                        showScaledPreview();


                    }
                }else if(imageUri.getScheme().equalsIgnoreCase("file")){

                        this.imagePath = intent.getDataString().replace("file://","");



                    showScaledPreview();

                }


            }



        } else if(requestCode == 990){

            // After a successful sign-in, stores the user's email and uid in preferences and
            // writes an app entry and a login_info profile in one Firestore batch under
            // user_detail/{uid}. The two sync chains then start, and the non-cancelable dialog
            // shown here blocks the screen until the review chain dismisses it and submits the
            // contribution.
            if (resultCode == Activity.RESULT_OK) {
                // Successfully signed in

                IdpResponse response = IdpResponse.fromResultIntent(intent);
                if(response!=null){
                    response.getError();

                }

                if (firebaseAuth != null) {

                    // currentUser was captured before sign-in, so it is refreshed here when still
                    // null.
                    if(currentUser == null) {

                        currentUser = firebaseAuth.getCurrentUser();

                    }

                    if(currentUser != null){
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setMessage(processingMessage);
                        progressDialog.setCancelable(false);
                        progressDialog.show();



                        // This email is the one later sent with the upload by
                        // saveOrUploadContribution.
                        prefsEditor.putString("userEmailId", currentUser.getEmail());
                        prefsEditor.apply();
                        prefsEditor.putString("firebase_user_id",currentUser.getUid()).apply();



                        AppEntry appEntry = new AppEntry("80", "Cape Town", "com.seltavik.cg.capetown", null);
                        FirebaseFirestore db = FirebaseFirestore.getInstance();
                        WriteBatch batch = db.batch();
                        Map<String, Object> value = appEntry.toMap();
                        batch.set(db.collection(userDetailCollection).document(currentUser.getUid()).collection("app_collection").document("622"), value);


                        FavouriteEntry entity = new FavouriteEntry(currentUser.getUid(), currentUser.getDisplayName(), currentUser.getEmail(), String.valueOf(currentUser.getPhotoUrl()));
                        batch.set(db.collection(userDetailCollection).document(currentUser.getUid()).collection("profile").document("login_info"), entity.toMap());

                        try {
                            // Binding the listener to the activity runs it on the main thread.
                            // is_firebase_login records only whether this batch was committed.
                            batch.commit().addOnCompleteListener(getActivity(), new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        prefsEditor.putBoolean("is_firebase_login", true).apply();
                                        System.out.println("onActivityResult User Detail saved Data saved ");

                                    } else {
                                        prefsEditor.putBoolean("is_firebase_login", false).apply();
                                        System.out.println("onActivityResult Data not saved :" + task.getException());
                                    }
                                }
                            });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }




                        // EntityLoadTask starts the review chain, which ends by dismissing the
                        // dialog and calling submitContribution. FavouriteUploadTask runs
                        // alongside it and does not touch the dialog.
                        EntityLoadTask asyncTasks = new EntityLoadTask();
                        asyncTasks.execute();

                        FavouriteUploadTask asyncTasksFav = new FavouriteUploadTask();
                        asyncTasksFav.execute();

                    }

                }




            }



        }



    }

    /**
     * Sets imagePath as a side effect, so any caller that gets a file also has the field pointing
     * at it.
     */
    private File createImageFileWithPath() throws IOException {
        // Create an image file name
        File image = createTempImageFile();
        imagePath = image.getAbsolutePath();

        return image;
    }


    /**
     * The prefix is "IMG_" plus a timestamp in yyyyMMdd_HHmmss form and "_". File.createTempFile
     * adds a generated number and ".jpg" and creates the empty file. A null directory makes it use
     * the system temp folder.
     */
    private File createTempImageFile() throws IOException{
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";

        File image = File.createTempFile(imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                getImageStorageDir()      /* directory */
        );

        return image;
    }

    /**
     * Returns the app's album folder when external storage is mounted, creating it if needed. It
     * returns null when the folder can neither be created nor found, or when storage is not
     * mounted, and callers then fall back to the system temp folder.
     */
    private File getImageStorageDir(){

        File camDir = null;
        String state = Environment.getExternalStorageState();
        if ( Environment.MEDIA_MOUNTED.equals(state) ) {

                camDir = storageResolver.getAlbumStorageDir(getAppName());

                if (camDir != null
                        && ! camDir.mkdirs()
                        && ! camDir.exists()) {

                    Log.d("Camera app_name", "failed to create directory");
                    return null;
                }

        } else {

            Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
        }
        return camDir;
    }

    private String getAppName(){
        return getString(R.string.app_name);
    }


    /**
     * Shows the new photo and then broadcasts it to the media scanner so other apps can see it.
     */
    private void onImageReady(){
        if(imagePath!=null){
            showScaledPreview();

            scanMediaFile();
        }

    }

    /**
     * Decodes only the bounds first, then decodes again with a sample size that fits the photo to
     * the image view, and shows a 100 by 100 copy. For a 4000 by 3000 photo in a 400 by 300 view,
     * the size is min(10, 10) = 10, and the decoder uses the next lower power of two, 8.
     */
    private void showScaledPreview(){
        int targetW = contributeImage.getWidth();
        int targetH = contributeImage.getHeight();

        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(this.imagePath, bmOptions);
        int bmSize = 1;
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;
        if (targetW > 0 || targetH > 0) {
            bmSize = Math.min(photoW / targetW, photoH / targetH);
        }
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = bmSize;
        bmOptions.inPurgeable = true;
        Bitmap currentBitmap = BitmapFactory.decodeFile(this.imagePath, bmOptions);

        // The preview changes only when the file exists. The view is cleared first, so if scaling
        // fails, including with OutOfMemoryError, it is left blank and the error is only logged.
        File file=new File(this.imagePath);
        if(file.exists()){

            try {
                contributeImage.destroyDrawingCache();

                contributeImage.setImageResource(0);


                contributeImage.setImageBitmap(scaleBitmap(currentBitmap, 100, 100, this.imagePath) );

            }catch (OutOfMemoryError e){
                e.printStackTrace();
            }catch(Exception e){
                e.printStackTrace();
            }

        }
    }

    /**
     * Asks the media scanner to index the photo file.
     */
    private void scanMediaFile() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile( new File(this.imagePath) );
        mediaScanIntent.setData(contentUri);
        getActivity().sendBroadcast(mediaScanIntent);
    }

    /**
     * Offers camera, library or cancel. Choices are matched by label text, so the three translated
     * labels must differ. Camera and library each use the request code for the current pickerMode,
     * and the library path opens an ACTION_PICK chooser limited to images.
     */
    private void showImageSourceDialog() {

        final CharSequence[] items = {takePhotoLabel, chooseLibraryLabel, cancelLabel};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(addPhotoTitle);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                if (items[item].equals(takePhotoLabel)) {
                    switch (pickerMode) {
                        case pickModeDouble:
                            launchCamera(222);
                            break;
                        case pickModeSingle:
                            launchCamera(cameraTakeModeSingle);
                            break;
                        case pickModeTriple:
                            launchCamera(223);
                            break;
                        default:
                            break;
                    }
                } else if (items[item].equals(chooseLibraryLabel)) {
                    // A pickerMode with no case leaves requestId at 0.
                    int requestId = 0;
                    switch(pickerMode){
                        case pickModeDouble: requestId = 534; break;
                        case pickModeSingle: requestId = fromLibraryModeSingle; break;
                        case pickModeTriple: requestId = 544; break;
                        default: break;
                    }

                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(
                            Intent.createChooser(intent,
                                    getString(R.string.select_file_msg)), requestId);
                } else if (items[item].equals(cancelLabel)) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }


    /**
     * Starts or stops recording on each call. Each start uses a new time-stamped file name, so
     * audioFilePath always names the newest clip. MediaRecorder requires this order: source,
     * output format, encoder, output file, prepare, start. Any failure while starting is logged,
     * with no toast.
     */
    private void toggleAudioRecording(){
        if (!isRecording) {
            try {
                this.isRecording = true;
                PackageManager pm = getActivity().getPackageManager();
                audioFileName = "ldAudio" + userEmail

                        + System.currentTimeMillis()
                        + ".3gp";
                audioFilePath = contributeDirPath + audioFileName;
                mediaRecorder = new MediaRecorder();
                mediaRecorder
                        .setAudioSource(MediaRecorder.AudioSource.MIC);
                mediaRecorder
                        .setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                mediaRecorder
                        .setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mediaRecorder.setOutputFile(audioFilePath);

                mediaRecorder.prepare();
                // Playback is disabled while recording, so nothing reads the file before stop
                // finishes writing it.
                mediaRecorder.start();


                    recordAudioImage
                            .setImageResource(R.drawable.audio_stop_record);
                recordAudioText.setText(stopLabel);

                playAudioLayout.setEnabled(false);


                String toastAudioRecordingStarted;

                // Uses the same label fallback as onActivityCreated, resolved at the moment the
                // toast is needed.
                if(labelTexts.containsValue(labelTexts.get("msg_recordingstarted_lang"))){
                    if(labelTexts.get("msg_recordingstarted_lang") !=null){
                        toastAudioRecordingStarted = labelTexts.get("msg_recordingstarted_lang") ;
                    }else{
                        toastAudioRecordingStarted = "Recording started";
                    }
                }else{
                    toastAudioRecordingStarted = "Recording started";
                }




                    AppHelper.showToastIfNotEmpty(getActivity(),toastAudioRecordingStarted ,
                            Toast.LENGTH_SHORT);

            }catch (Exception e) {
                e.printStackTrace();
            }

        }else {

            // Stopping finalises the 3GP/AAC file, and releasing frees the recorder, which is then
            // set to null. Re-enabling playback is what makes the new file playable.
            this.isRecording = false;
            mediaRecorder.stop();
            mediaRecorder.release();
            mediaRecorder = null;
                recordAudioImage
                        .setImageResource(R.drawable.audio_record);
            recordAudioText.setText(recordLabel);
            playAudioLayout.setEnabled(true);

            String toastAudioRecordedSuccessFully;

            if(labelTexts.containsValue(labelTexts.get("msg_audiorecordedsuccessfully_lang"))){
                if(labelTexts.get("msg_audiorecordedsuccessfully_lang") !=null){
                    toastAudioRecordedSuccessFully = labelTexts.get("msg_audiorecordedsuccessfully_lang") ;
                }else{
                    toastAudioRecordedSuccessFully = "Audio recorded successfully";
                }
            }else{
                toastAudioRecordedSuccessFully = "Audio recorded successfully";
            }


            AppHelper.showToastIfNotEmpty(getActivity(),toastAudioRecordedSuccessFully ,
                    Toast.LENGTH_SHORT);


        }
    }


    /**
     * Note the argument order, height before width. The matrix scales each axis separately, so the
     * result has exactly the requested size and the aspect ratio can change. For a 640 by 480
     * bitmap scaled to width 320 and height 240, both factors are 0.5.
     */
    public Bitmap scaleBitmap(Bitmap bitmapToScale, int newHeight, int newWidth, String imagepath) {

        int width = bitmapToScale.getWidth();
        int height = bitmapToScale.getHeight();

        Matrix matrix = new Matrix();
        matrix.postScale(((float)newWidth) / width, ((float)newHeight) / height);
        // recreate the new Bitmap
        return Bitmap.createBitmap(bitmapToScale, 0, 0, bitmapToScale.getWidth(), bitmapToScale.getHeight(), matrix, false);
    }


    /**
     * Rewrites the photo at dir plus filename as a JPEG at quality 100, in place. A camera
     * thumbnail, when present, is written as is. Otherwise the file is decoded in RGB_565, or
     * through BitmapDecoder as a fallback, and scaled to maxImageSize wide with the height in
     * proportion.
     */
    private void saveImageToFile(String dir,String filename){
        try{
            Bitmap bm = null;
            Bitmap spcb = null;

            if (capturedBitmap == null) {

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.RGB_565;


                try {

                    // Empty dir and filename mean no photo path, so there is nothing to decode.
                    if ((dir + filename)
                            .equalsIgnoreCase("")) {
                        bm = null;
                    } else {
                        try {

                            if(contributeImage!=null){
                                contributeImage.destroyDrawingCache();
                            }

                            bm = BitmapFactory.decodeFile(dir + filename,options);
                        } catch (Exception e) {


                            e.printStackTrace();
                        }
                    }

                } catch (Exception e3) {
                    e3.printStackTrace();
                    bm = null;
                }

                // A failed plain decode falls back to BitmapDecoder, bounded to maxImageSize on
                // both sides.
                if(bm==null){
                    bm = BitmapDecoder.decodeScaled(dir + filename,
                            maxImageSize, maxImageSize, BitmapDecoder.ScaleMode.FIT);
                }

                // The height keeps the aspect ratio: a 1280 by 960 bitmap gives 320 * 960 / 1280 =
                // 240. If neither decode produced a bitmap, scaleBitmap receives null, and the
                // outer catch ends the method without writing.
                int w = (bm == null ? 0 : bm.getWidth());
                int h = (bm == null ? 0 : bm.getHeight());
                int nh = (bm == null ? 0 : (maxImageSize * h / w));
                int nw = maxImageSize;

                spcb = scaleBitmap(bm,nh,nw, imagePath);
            } else {
                spcb = this.capturedBitmap;
            }

            File file1 = new File(dir);

            File file = new File(file1.getAbsolutePath(), filename);
            try {
                FileOutputStream out = new FileOutputStream(file);
                // This overwrites the file the bitmap came from, or the empty camera file made by
                // launchCamera.
                spcb.compress(Bitmap.CompressFormat.JPEG, 100, out);

                out.flush();
                out.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both bitmaps are recycled once the file is written; when the camera thumbnail was
            // used, spcb is that same thumbnail.
            if(bm!=null){
                bm.recycle();
                bm = null;
            }
            spcb.recycle();
            spcb = null;
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Copies the content behind a URI to a local file in the app folder.
     * @return Absolute path to the local file.
     */
    private String downloadUriToFile(URI uri) {
        // Copies into a folder named after the app on external storage when it is mounted, or into
        // the app cache otherwise. The file is named with the app name without spaces, an
        // underscore, the current milliseconds and ".jpg". URIs with the tested content prefix are
        // read through the ContentResolver, and any other URI through URL.openStream, in 256-byte
        // chunks. The destination path is returned even when an exception stops the copy, whatever
        // was written by then.
        File destinationDirectory;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            destinationDirectory = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
        } else {
            destinationDirectory = getActivity().getCacheDir();
        }

        if (!destinationDirectory.exists()) {
            destinationDirectory.mkdirs();
        }
        File file = new File(destinationDirectory, getString(R.string.app_name).replace(" ", "") + "_" + System.currentTimeMillis() + ".jpg");


        try {

            InputStream is;


            if(uri.toString().startsWith("content://com.google.android")){

                InputStream inputStream = getActivity().getContentResolver().openInputStream(Uri.parse(uri.toString()));



                is  = inputStream;

            }
            else {

                is = new URL(uri.toString()).openStream();
            }
            OutputStream os = new FileOutputStream(file);
            byte[] buffer = new byte[256];

            int bytesRead;
            while ((bytesRead = is.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
            return file.getAbsolutePath();

        } catch (Exception e) {
            Log.d(getClass().getName(), "Exception: " + e.getMessage());
            e.printStackTrace();
            try {
                return file.getAbsolutePath();
            } catch (Exception ex) {
                return null;
            }
        }

    }



        /**
         * Copies a picked image off the main thread, then previews it. The shared progressDialog
         * is shown for the whole download and dismissed in onPostExecute.
         */
        class PhotoDownloadTask extends AsyncTask<Void, Void, String> {


        private Intent dataIntent;

        public PhotoDownloadTask(Intent intent) {
            this.dataIntent = intent;
        }



        protected void onPreExecute() {

            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setMessage(loadingMessage);
            progressDialog.show();
        }
        /**
         * Runs on a worker thread. The new path is stored in imagePath, which onPostExecute then
         * reads on the main thread after this method returns.
         */
        protected String doInBackground(Void... arg0) {


            // ContributePath carries only the path here; the name is given as "0".
            ContributePath contributePath = (new ContributePath(downloadUriToFile(URI.create(dataIntent.getDataString())),"0"));

            imagePath = contributePath.path;


            return "success";


        }
        /**
         * doInBackground always returns "success", so the preview always runs before the dialog is
         * dismissed.
         */
        protected void onPostExecute(String feed) {



            super.onPostExecute(feed);
            if(feed.equalsIgnoreCase("success")){
                showScaledPreview();
            }
            progressDialog.dismiss();

        }

    }

    /**
     * Uploads right away when a network is connected and records "contributed" in preferences.
     * Offline, a non-cancelable dialog offers Later, which runs the same ContributionUploadTask
     * without setting "contributed", or Try Now, which calls this method again and so either
     * uploads or shows the dialog once more.
     */
    private void saveOrUploadContribution(final String name){
        prefs = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);
        if(!AppHelper.isNetworkConnected(getActivity())){

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    getActivity());
            TextView title = new TextView(getActivity());
            title.setTypeface(typeface);
            title.setText(hangOnTitle);
            title.setPadding(10, 10, 10, 10);
            title.setGravity(Gravity.CENTER);


            title.setBackgroundColor(getActivity().getResources().getColor(R.color.title_bg));
            title.setTextColor(Color.WHITE);
            title.setTextSize(20);
            builder.setCustomTitle(title).setMessage(internetMessage)
                    .setCancelable(false)
                    .setPositiveButton(laterLabel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int id) {

                                    prefs = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);


                                    // The email is read from preferences at click time, so a value
                                    // stored after sign-in or by the guest option is the one sent.
                                    ContributionUploadTask feedUpload = new ContributionUploadTask(getActivity(),
                                            name,contributionParams,imagePath,null,entityTitle,entitySubtitle,
                                            prefs.getString("userEmailId",""),
                                            entityCategory,true);
                                    feedUpload.execute();
                                    dialog.dismiss();
                                }
                            }).setNegativeButton(tryNowLabel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int id) {
                            saveOrUploadContribution(name);
                            dialog.dismiss();
                        }
                    });
            AlertDialog alertDialog = builder.show();
            Button positiveButton = (Button) alertDialog
                    .findViewById(android.R.id.button1);
            positiveButton.setTransformationMethod(null);
            TextView textView = (TextView) alertDialog
                    .findViewById(android.R.id.message);

            textView.setGravity(Gravity.CENTER);

            alertDialog.show();

        }else{

            ContributionUploadTask feedUpload = new ContributionUploadTask(getActivity(),
                    name,contributionParams,imagePath,null,entityTitle,entitySubtitle,
                    prefs.getString("userEmailId",""),
                    entityCategory,true);
            feedUpload.execute();
            prefsEditor.putBoolean("contributed", true);
            prefsEditor.apply();
            System.out.println("Contribute language fragment : contributed");
            System.out.println("Contribute language fragment : user id : "+prefs.getString("userEmailId",""));


        }

    }


    /**
     * Pairs a path with a name; a null name is stored as "0".
     */
    public static class ContributePath {
        public final String path;
        public final String name;

        public ContributePath(String path,String name) {
            this.path = path;
            this.name = name==null?"0":name;
        }
    }


    /**
     * Reads review documents for one category under the signed-in user, adds them to
     * reviewEntities, then moves to the next index only after this query completes, so the queries
     * run one after another in categoryKeys order. Firestore calls onComplete on failure too, so a
     * failed category does not stop the chain. When no user is signed in, nothing is queried.
     */
    public void fetchReviews(final int position){
        String entityCategory = categoryKeys.get(position);
        String userId = getUserId();

        if(userId!=null) {
            FirebaseFirestore db = FirebaseFirestore.getInstance();
            db.collection(userContributionCollection).document(entityCategory).collection("user_collection").document(userId).collection("review_collection").get()
                    .addOnCompleteListener(getActivity(),new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                Log.d("Firestore", "task is successful: addOnCompleteListener", task.getException());
                                for (QueryDocumentSnapshot document:task.getResult()) {

                                    Log.d("Firestore", document.getId());
                                    try {
                                        Log.d("Firestore", document.getId());

                                        // Firestore returns whole numbers as Long. A document
                                        // whose entity_id is missing or not a Long throws here and
                                        // is skipped by the catch.
                                        Review entity = new Review(((Long)document.getData().get("entity_id")).intValue(),String.valueOf(document.getData().get("entity_rating")),
                                                (String) document.getData().get("entity_feedback"),
                                                (String) document.getData().get("entity_rate_timeStamp"),userId, currentUser.getDisplayName(), 1);

                                        reviewEntities.add(entity);
                                        System.out.println("Entity id : "+((Long)document.getData().get("entity_id")).intValue());
                                        System.out.println("Enitities size : "+reviewEntities.size());

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            } else {
                                Log.d("Firestore", "Error getting documents: addOnCompleteListener", task.getException());
                                System.out.println("getEdubankListFromFirebaseDb : addOnCompleteListener : task is unsuccessful");
                            }

                            // For a valid index exactly one of these two tests holds: with 8 keys,
                            // positions 0 to 6 recurse and position 7 finishes. The finish hands
                            // the reviews to ReviewSyncTask, or with none dismisses the dialog and
                            // submits directly.
                            if(position < (categoryKeys.size()-1)) {
                                fetchReviews(position+1);
                            }
                            if(position >= (categoryKeys.size()-1)){

                                if(reviewEntities!=null && reviewEntities.size()>0){

                                    ReviewSyncTask  asyncTasks = new ReviewSyncTask(reviewEntities);
                                    asyncTasks.execute();

                                } else {
                                    progressDialog.dismiss();
                                    submitContribution();
                                }

                            }


                        }
                    })
                    .addOnFailureListener(getActivity(),new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.d("Firestore", "Error getting documents: addOnFailureListener");
                            System.out.println("getEdubankListFromFirebaseDb : addOnFailureListener ");
                        }
                    });
        }
    }


    /**
     * Mirrors fetchReviews for favourite_collection, filling favouriteEntities one category at a
     * time. After the last category it runs FavouriteSyncTask only when at least one favourite was
     * read; there is no dialog to close on this chain.
     */
    private void fetchFavourites(final int position){
        String entityCategory = categoryKeys.get(position);
        String userId = getUserId();

        if(userId!=null) {
            Log.d("Firestore", "getEdubankListFromFirebaseDb");
            FirebaseFirestore db = FirebaseFirestore.getInstance();
            db.collection(userContributionCollection).document(entityCategory).collection("user_collection").document(userId).collection("favourite_collection").get()
                    .addOnCompleteListener(getActivity(),new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                Log.d("Firestore", "task is successful: addOnCompleteListener", task.getException());
                                for (QueryDocumentSnapshot document:task.getResult()) {

                                    Log.d("Firestore", document.getId());
                                    try {
                                        Log.d("Firestore", document.getId());
                                        // Only id, name and table name come from the document.
                                        // FavouriteSyncTask looks up the remaining details
                                        // locally.
                                        Category2 entity = new Category2(((Long)document.getData().get("entity_id")).intValue(), (String) document.getData().get("entity_name"), (String) document.getData().get("entity_tableName"), null, 0);
                                            favouriteEntities.add(entity);
                                            System.out.println("Entity id : "+((Long)document.getData().get("entity_id")).intValue());
                                            System.out.println("Enitities size : "+favouriteEntities.size());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            } else {
                                Log.d("Firestore", "Error getting documents: addOnCompleteListener", task.getException());
                                System.out.println("getEdubankListFromFirebaseDb : addOnCompleteListener : task is unsuccessful");
                            }

                            if(position < (categoryKeys.size()-1)) {
                                fetchFavourites(position+1);
                            }
                            if(position >= (categoryKeys.size()-1)){

                                if(favouriteEntities!=null && favouriteEntities.size()>0){
                                    FavouriteSyncTask  asyncTasks = new FavouriteSyncTask(favouriteEntities);
                                    asyncTasks.execute();
                                }

                            }


                        }
                    })
                    .addOnFailureListener(getActivity(),new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.d("Firestore", "Error getting documents: addOnFailureListener");
                            System.out.println("getEdubankListFromFirebaseDb : addOnFailureListener ");
                        }
                    });
        }
    }



    /**
     * Makes the local favourites match the remote list. Local entries absent remotely are removed,
     * and remote entries absent locally are added with details from the local database. For a
     * remote list holding movie 3 and flora 5 and a local list holding movie 3 and animal 9, flora
     * 5 is added and animal 9 removed.
     */
    private class FavouriteSyncTask extends AsyncTask<Void, Void, Void> {

        private ArrayList<Category2> entities;

        public FavouriteSyncTask(ArrayList<Category2> entities) {
            this.entities = entities;

        }

        protected Void doInBackground(Void... params) {

            ArrayList<Category2> favEntityListFromUserDb = new GuideDataProvider(true).getAllFavorites();

            Log.d("Firestore", "AddRemoveFavouriteToUserDb: doInBackground");
            System.out.println("edu favEntityListFromFirebseDb:" + entities.size() + " favEntityListFromUserDb:" + favEntityListFromUserDb.size());

            // diffEntities(a, b) returns the entries of b missing from a, so the first call gives
            // the remote-only entries and the second the local-only ones.
            ArrayList<Category2> favEntityListToAdd = diffEntities(favEntityListFromUserDb, entities);
            ArrayList<Category2> favEntityListToDelete = diffEntities(entities, favEntityListFromUserDb);

            System.out.println("edu favEntityListToAdd:" + favEntityListToAdd.size() + " favEntityListToDelete:" + favEntityListToDelete.size());


            if (favEntityListToDelete != null && favEntityListToDelete.size() > 0) {
                GuideDataProvider eduDbHandler = new GuideDataProvider(true);
                eduDbHandler
                        .removeFavorites(favEntityListToDelete);
            }


            if (favEntityListToAdd != null && favEntityListToAdd.size()>0) {
                System.out.println("FavEntityListToAdd EntityId : " + favEntityListToAdd.get(0).getEntityId());
                System.out.println("FavEntityListToAdd EntityTableName : " + favEntityListToAdd.get(0).getTableName());
                for (int i = 0; i < favEntityListToAdd.size(); ++i) {

                    // Words are added only when the base language has a word set for the id; they
                    // are stored with "NoImage" and the "language_view" type. The other branches
                    // need getEntityDetail to find the row, and an entry not found in either case
                    // is skipped with only a log line.
                    if(favEntityListToAdd.get(i).getTableName().equalsIgnoreCase("ld_word")){

                        String baseLangName = prefs.getString("base_lang_selected", "none");
                        String langId = String.valueOf(favEntityListToAdd.get(i).getEntityId());

                        List<LanguageWord> languageSet = GuideDataProvider.getInstance().getWordSetsByIds(baseLangName,langId);

                        String category = GuideDataProvider.getInstance().getWordCategory(favEntityListToAdd.get(i).getEntityId());
                        if(languageSet!=null) {



                            new GuideDataProvider(true)
                                    .addFavorite(favEntityListToAdd.get(i).getEntityId(),
                                            favEntityListToAdd.get(i).getName(), "NoImage","ld_word",category,
                                            "language_view", 1);
                            System.out.println("FavEntityListToAdd : Lang Data saved to user Db from Firebase successfully");
                        }else if(languageSet==null){
                            System.out.println("FavEntityListToAdd : Lang Entity is null : Data not saved to user DB");

                        }


                    }else if(favEntityListToAdd.get(i).getTableName().equalsIgnoreCase("Celebrity_Cells") || favEntityListToAdd.get(i).getTableName().equalsIgnoreCase("animal")
                            || favEntityListToAdd.get(i).getTableName().equalsIgnoreCase("flora") || favEntityListToAdd.get(i).getTableName().equalsIgnoreCase("movie") || favEntityListToAdd.get(i).getTableName().equalsIgnoreCase("book")){
                        Category2 entity = GuideDataProvider.getInstance().getEntityDetail(favEntityListToAdd.get(i).getEntityId(), favEntityListToAdd.get(i).getTableName());
                        String category = GuideDataProvider.getInstance().getNameToShowLike(favEntityListToAdd.get(i).getTableName());
                        System.out.println("Category of entity : "+category);
                        if(entity!=null) {



                            new GuideDataProvider(true)
                                    .addFavorite(entity.getEntityId(),
                                            entity.getName(), entity.getImage(),favEntityListToAdd.get(i).getTableName(),category,
                                            entity.getViewType(), 1);
                            System.out.println("FavEntityListToAdd : Data saved to user Db from Firebase successfully");
                        }else if(entity==null){
                            System.out.println("FavEntityListToAdd : Entity is null : Data not saved to user DB");

                        }

                    }
                    else {
                        Category2 entity = GuideDataProvider.getInstance().getEntityDetail(favEntityListToAdd.get(i).getEntityId(), favEntityListToAdd.get(i).getTableName());
                        if(entity!=null) {
                            new GuideDataProvider(true)
                                    .addFavorite(entity.getEntityId(),
                                            entity.getName(), entity.getImage(),favEntityListToAdd.get(i).getTableName(),entity.getCategory(),
                                            entity.getViewType(), 1);
                            System.out.println("FavEntityListToAdd : Data saved to user Db from Firebase successfully");
                        }else if(entity==null){
                            System.out.println("FavEntityListToAdd : Entity is null : Data not saved to user DB");

                        }

                    }

                }


            }


            return null;
        }

    }

    /**
     * Saves the fetched reviews to the local database on a worker thread, then, back on the main
     * thread, dismisses the dialog and submits the pending contribution. This makes it the normal
     * last step of the sign-in flow.
     */
    public class ReviewSyncTask extends AsyncTask<Void, Void, Void> {
        private ArrayList<Review> reviews;

        public ReviewSyncTask(ArrayList<Review> reviews) {
            this.reviews = reviews;


        }

        @Override
        protected Void doInBackground(Void... params) {
            return saveReviewsLocally();
        }

        @Override
        protected void onPostExecute(Void feed) {
            onReviewsSynced(feed);
        }

        /**
         * Each review is inserted separately with its own GuideDataProvider; no existing row is
         * checked first.
         */
        protected Void saveReviewsLocally(Void... params) {
            if (reviews != null && reviews.size()>0) {
                System.out.println("revEntityListFromFirebseDb EntityId : " + reviews.get(0).getEntityId());
                for (int i = 0; i < reviews.size(); ++i) {


                    new GuideDataProvider(true)
                            .insertFeedback(reviews.get(i));
                    System.out.println("RevEntityListToAdd : Data saved to user Db from Firebase successfully");


                }


            }
            return null;
        }

        protected void onReviewsSynced(Void feed) {
            super.onPostExecute(feed);
            progressDialog.dismiss();
            submitContribution();


        }

    }



    /**
     * Builds one Firestore batch from the unsynced local favourites in the background and commits
     * it on the main thread in onPostExecute. After a successful commit it marks the favourites
     * synced and starts fetchFavourites(0), so the pull sees what was just written.
     */
    private class FavouriteUploadTask extends AsyncTask<Void, Void, ArrayList<Category2>> {
        FirebaseFirestore firestore= FirebaseFirestore.getInstance();
        WriteBatch batch =firestore.batch();

        public FavouriteUploadTask() {


        }

        protected ArrayList<Category2> collectFavourites(Void... params) {
            ArrayList<Category2> favourites = new GuideDataProvider(true).getUnsyncedFavorites();

            if (favourites != null && favourites.size() > 0) {

                String userId = getUserId();
                // Without a signed-in user no document is added, and the commit in onPostExecute
                // then writes nothing.
                String entityId = "app_id_622" + "_" + userId;

                if(userId!=null){
                    for (int i = 0; i < favourites.size(); ++i) {


                        // The view type and table name are mapped to one of the categoryKeys names
                        // that fetchFavourites later reads back. An unmatched view type, or a
                        // list_view with an unlisted table, has no category and is not uploaded.
                        String entityCategory = null;
                        switch (favourites.get(i).getViewType()) {
                            case "map_view":
                                entityCategory = "places";
                                break;
                            case "list_view":
                                if(favourites.get(i).getTableName().equalsIgnoreCase("movie")){
                                    entityCategory = "movie";
                                }
                                else if(favourites.get(i).getTableName().equalsIgnoreCase("flora")){
                                    entityCategory = "flora";
                                }
                                else if(favourites.get(i).getTableName().equalsIgnoreCase("animal")){
                                    entityCategory = "animal";
                                }
                                else if(favourites.get(i).getTableName().equalsIgnoreCase("Celebrity_Cells")){
                                    entityCategory = "people";
                                }
                                break;
                            case "food_view":
                                entityCategory = "food";
                                break;
                            case "route_view":
                                entityCategory = "route";
                                break;
                            case "language_view":
                                entityCategory = "language";
                                break;
                            default:
                                break;
                        }

                        if (entityCategory == null) {
                            continue;
                        }

                        // The document id is the lowercased table and the entity id, e.g. table
                        // "Movie" with id 12 gives "movie_12", so uploading the same favourite
                        // again overwrites one document.
                        String docName = favourites.get(i).getTableName().toLowerCase() + "_" + favourites.get(i).getEntityId();


                        FavouriteEntry entity = new FavouriteEntry(favourites.get(i).getEntityId(), favourites.get(i).getName().toLowerCase(), favourites.get(i).getTableName().toLowerCase(), favourites.get(i).getImage(), "622", "Cape Town");

                        DocumentReference docRef = firestore.collection(userContributionCollection).document(entityCategory).collection("user_collection").document(userId).collection("favourite_collection").document(docName);
                        batch.set(docRef, entity.toMap());
                    }
                }else if(userId==null){
                    System.out.println("User logged out");
                }


            }else{
                System.out.println("Entity is null");
            }

            return favourites;

        }
        @Override
        protected ArrayList<Category2> doInBackground(Void... params) {

            return collectFavourites();

        }

        @Override
        protected void onPostExecute(final ArrayList<Category2> favourites) {
            super.onPostExecute(favourites);


            // A failed commit leaves the favourites unsynced and does not start the pull, so the
            // next run uploads them again.
            batch.commit().addOnCompleteListener(getActivity(),new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {


                        // Marks every entry of the list returned by collectFavourites as synced,
                        // whether or not it was added to the batch, on a worker thread separate
                        // from the pull started below.
                        AsyncTask task1 = new AsyncTask() {
                            @Override
                            protected Object doInBackground(Object[] params) {

                                return updateFirebaseUserDBSyncStatus();

                            }

                            protected Void updateFirebaseUserDBSyncStatus(Void...params) {

                                for (int i = 0; i < favourites.size(); ++i) {


                                    new GuideDataProvider(true).markFavoriteSynced(
                                            favourites.get(i).getEntityId(), favourites.get(i).getTableName());

                                    System.out.println("AddFavouriteToFirebaseDatabase updateFirebaseUserDBSyncStatus success");
                                }


                                return null;
                            }
                        };


                        task1.execute();

                        fetchFavourites(0);


                    } else {

                        System.out.println("AddFavouriteToFirebaseDatabase onPostExecute Data not saved :" + task.getException());
                    }
                }
            }).addOnFailureListener(getActivity(),new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                }
            });


        }



    }

    /**
     * Only starts fetchReviews(0). The Firestore get is asynchronous and its listeners, bound to
     * the activity, run on the main thread, so this task finishes at once and returns null.
     */
    public class EntityLoadTask extends AsyncTask<Void, Void, ArrayList<Review>> {

        protected ArrayList<Review> loadEntitiesAndFavourites(Void... params){

            fetchReviews(0);

            return null;

        }

        @Override
        protected ArrayList<Review> doInBackground(Void... params) {

            return loadEntitiesAndFavourites();
        }

    }

    // Returns the entries of entityListB that have no match in entityListA.
    private ArrayList<Category2> diffEntities(ArrayList<Category2> entityListA, ArrayList<Category2> entityListB){

        // An entry matches when the entity ids are equal and the table names are equal ignoring
        // case. An entry of entityListB with a null table name never matches, so it always ends up
        // in the result. Each entry is compared against the whole of entityListA.
        ArrayList<Category2> diffEntities = new ArrayList<>();
        for(int i = 0; i < entityListB.size(); ++i){
            boolean isExist = false;
            for(int k = 0; k < entityListA.size(); ++k){
                if(entityListB.get(i).getEntityId() == entityListA.get(k).getEntityId() && entityListB.get(i).getTableName()!=null && entityListB.get(i).getTableName().equalsIgnoreCase(entityListA.get(k).getTableName())){
                    isExist = true;
                }
            }
            if(isExist == false){
                // The result keeps the id, name and table name. Callers look up any other fields
                // again from the database.
                diffEntities.add(new Category2(entityListB.get(i).getEntityId(),entityListB.get(i).getEntityName(),entityListB.get(i).getTableName(),null,0));
            }

        }
        return diffEntities;
    }


    /**
     * Returns the Firebase uid, caching the signed-in user in currentUser on first success, or
     * null when nobody is signed in; both chains and FavouriteUploadTask skip their Firestore work
     * on null.
     */
    public String getUserId(){

        if(currentUser==null){

            if(firebaseAuth.getCurrentUser()!=null){

                currentUser = firebaseAuth.getCurrentUser();
            }else{
                return null;
            }
        }

        return currentUser.getUid();
    }
}
