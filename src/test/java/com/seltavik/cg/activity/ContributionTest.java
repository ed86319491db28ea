/*
 * Drives the contribution form under Robolectric and reads what reaches the cloud store, through
 * detailsSent, which waits for a user_contribution document of a given title and returns its
 * post_details. A guest's offline place is kept pending and later sent from the pending list or at
 * the next online start; a sign-in from the form sends the place and syncs favourites both ways.
 * The image tests pass the form's permission prompt through pickImageSource and answer its camera
 * or gallery request with receiveResult, using the Gallery and OnlinePhotos providers; the
 * recording test replaces MediaRecorder with Microphone so that a stopped recording leaves a file.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.seltavik.cg.AppRunner;
import com.seltavik.cg.TestData;
import com.seltavik.cg.capetown.R;
import com.seltavik.cg.database.AppState;
import com.seltavik.cg.database.GuideDataProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

/** A place contributed as a guest while offline is kept pending, then sent from the pending list; a sign-in from the form that syncs favourites both ways and sends the place; a recipe, a person and a phrasebook word sent whole, with a photo or a recording; a place's point picked on the map. */
@RunWith(RobolectricTestRunner.class)
public class ContributionTest {

    @Before
    public void data() throws Exception {
        // Every test starts from freshly installed data.
        TestData.install();
    }

    @After
    public void signOut() {
        // FirebaseAuth is reached through a shared instance, so a user signed in by one test would
        // otherwise stay signed in for the next.
        FirebaseAuth.getInstance().signOut();
    }

    /** The contribution screen opened on the form of a section, as a section's contribute key opens it. */
    private static ContributionActivity openForm(String table, String detailViewType) {
        // The table picks which section's form is built, and the detail view type goes with it.
        ContributionActivity form = Robolectric.buildActivity(ContributionActivity.class, new Intent()
                .putExtra("table_name", table).putExtra("detail_view_type", detailViewType)).setup().get();
        // Idling lets work the form posts during setup finish before the caller reads its views.
        shadowOf(Looper.getMainLooper()).idle();
        return form;
    }

    /** A guest's place kept pending when the form is sent offline. */
    private static void contributeOffline(String place) throws InterruptedException {
        // The count before is kept so that the wait below ends on exactly one more stored
        // contribution.
        int before = new GuideDataProvider(true).getContributions().size();
        ContributionActivity form = openForm("places", "map_view");
        ((EditText) form.findViewById(R.id.recipe_name)).setText(place);
        form.findViewById(R.id.contribute).performClick();
        // The negative button of the first dialog goes on without signing in, as a guest.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Offline, a second dialog must then be showing; its positive button keeps the place
        // pending.
        AlertDialog hangOn = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(hangOn.isShowing());
        hangOn.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The place is stored asynchronously, so the test waits for the count to grow by one.
        AppRunner.waitFor(() -> new GuideDataProvider(true).getContributions().size() == before + 1);
    }

    @Test
    public void anOfflineContributionWaitsAndIsSentLaterOrDeleted() throws Exception {
        contributeOffline("Lion's Head");
        // A one-second gap between the two saves makes their order certain; the older place,
        // Lion's Head, is expected first.
        Thread.sleep(1000);
        contributeOffline("Chapman's Peak");
        assertEquals("Lion's Head", new GuideDataProvider(true).getContributions().get(0).getTitle());

        AppRunner.online();
        ContributionPendingActivity pending = Robolectric.buildActivity(ContributionPendingActivity.class).setup().get();
        ListView list = pending.findViewById(R.id.contributionPendingListView);
        assertEquals(2, list.getAdapter().getCount());
        // Sending row 0 removes it from the list once sent, leaving one row.
        list.getAdapter().getView(0, null, list).findViewById(R.id.rowsend).performClick();
        AppRunner.waitFor(() -> list.getAdapter().getCount() == 1);
        // The sent place must also have reached the cloud store.
        assertTrue(detailsSent("Lion's Head") != null);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Chapman's Peak", ((TextView) row.findViewById(R.id.rowname)).getText().toString());
        // Deleting the remaining row empties both the list and the local store at once, with no
        // wait.
        row.findViewById(R.id.rowdelete).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(new GuideDataProvider(true).getContributions().isEmpty());
    }

    @Test
    public void anOfflineContributionIsSentWithItsSectionAtTheNextOnlineStart() throws Exception {
        contributeOffline("Signal Hill");
        AppRunner.online();
        // Building the home screen online sends any pending contribution.
        Robolectric.buildActivity(ActivityHomeNew.class).setup();
        assertTrue(detailsSent("Signal Hill") != null);
        // Each sent document for Signal Hill carries the product line of the places section.
        for (QueryDocumentSnapshot document : FirebaseFirestore.getInstance().collection("user_contribution").get().getResult())
            if ("Signal Hill".equals(document.get("title")))
                assertEquals(GuideDataProvider.getInstance().getProductLine("places"), document.get("product_line"));
        assertTrue(new GuideDataProvider(true).getContributions().isEmpty());
    }

    @Test
    public void signingInFromAFormSyncsFavouritesBothWaysAndSendsThePlace() throws Exception {
        // Signing in once gives the user's id, and signing out again lets the form's sign-in below
        // act as that same user, whose cloud favourites are seeded next.
        String uid = FirebaseAuth.getInstance().signInLocalUser("ann@example.com", "Ann").getUid();
        FirebaseAuth.getInstance().signOut();
        Map<String, Object> remote = new HashMap<>();
        // Entity 302 is kept only in the cloud, with its name in lowercase; the sync must bring it
        // down.
        remote.put("entity_id", 302L);
        remote.put("entity_tableName", "Celebrity_Cells");
        remote.put("entity_name", "desmond tutu");
        String favourites = "user_contribution/people/user_collection/" + uid + "/favourite_collection";
        FirebaseFirestore.getInstance().collection(favourites).document("celebrity_cells_302").set(remote);
        Map<String, Object> word = new HashMap<>();
        // A phrasebook favourite is kept in the language collection rather than the people one.
        word.put("entity_id", 1L);
        word.put("entity_tableName", "ld_word");
        word.put("entity_name", "hello");
        FirebaseFirestore.getInstance().collection("user_contribution/language/user_collection/" + uid + "/favourite_collection")
                .document("ld_word_1").set(word);
        // The base language is stored before the sign-in; the last assertion reads back the
        // phrasebook favourite.
        RuntimeEnvironment.getApplication().getSharedPreferences("myPref", 0).edit().putString("base_lang_selected", "english").commit();
        // Entity 301 is kept only locally; the sync must push it up.
        new GuideDataProvider(true).addFavorite(301, "Nelson Mandela", "nelson_mandela.png", "Celebrity_Cells", "People", "list_view", 0);
        // a section that the cloud keeps no favourites of
        new GuideDataProvider(true).addFavorite(5, "Long Walk to Freedom", "book.png", "book", "Books", "list_view", 0);

        AppRunner.online();
        ContributionActivity form = openForm("places", "map_view");
        ((EditText) form.findViewById(R.id.recipe_name)).setText("Signal Hill");
        form.findViewById(R.id.contribute).performClick();
        // Online, the first dialog's positive button leads to signing in rather than going on as a
        // guest.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AppRunner.signIn(form, "ann@example.com", "Ann");

        assertTrue(detailsSent("Signal Hill") != null);
        // Cloud favourites arrive asynchronously, so the test waits for 302 before checking both
        // directions.
        AppRunner.waitFor(() -> new GuideDataProvider(true).isFavorite(302, "Celebrity_Cells"));
        assertTrue(new GuideDataProvider(true).isFavorite(302, "Celebrity_Cells"));
        assertTrue(new GuideDataProvider(true).isFavorite(301, "Celebrity_Cells"));
        // The pushed copy of 301 stores its name lowercased, as the seeded cloud copy of 302 does.
        assertEquals("nelson mandela", FirebaseFirestore.getInstance().collection(favourites).document("celebrity_cells_301")
                .get().getResult().get("entity_name"));
        // The document name follows the lowercased table, an underscore and the id, so book_5 is
        // where the book favourite would be.
        assertFalse(FirebaseFirestore.getInstance().collection(favourites).document("book_5").get().getResult().exists());
        // The phrasebook favourite seeded in the cloud is now held locally too.
        assertEquals("hello", new GuideDataProvider(true).getFavoritesByTable("ld_word").get(0).getName());
    }

    @Test
    public void aPlacesCitiesAreSuggestedOnceItsCountryIsChosen() throws Exception {
        ContributionActivity form = openForm("places", "map_view");
        Map<String, AutoCompleteTextView> inputs = new HashMap<>();
        ViewGroup rows = form.findViewById(R.id.othertextlayout);
        // Each row of the extra fields holds its label as child 1 and its input as child 3; rows
        // whose input does not autocomplete are skipped.
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            if (row.getChildAt(3) instanceof AutoCompleteTextView)
                inputs.put(((TextView) row.getChildAt(1)).getText().toString(), (AutoCompleteTextView) row.getChildAt(3));
        }
        AutoCompleteTextView city = inputs.get("City"), country = inputs.get("Country");
        // Touching City before a country is chosen only shows a toast and gives City no
        // suggestions.
        city.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("Please select a Country", ShadowToast.getTextOfLatestToast());
        assertTrue(city.getAdapter() == null);

        // A plain ListView holds the country adapter so that its first item can be read, and it
        // serves as the parent for the item click, as the dropdown would.
        ListView suggestions = new ListView(form);
        suggestions.setAdapter(country.getAdapter());
        assertEquals("South Africa", suggestions.getItemAtPosition(0));
        country.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
        city.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Once South Africa is chosen, City suggests only Cape Town.
        assertEquals(1, city.getAdapter().getCount());
        assertEquals("Cape Town", city.getAdapter().getItem(0));
    }

    /** The device's gallery: one picture, with its file in the _data column. */
    public static class Gallery extends ContentProvider {
        /**
         * The path of the one picture, shared through a static field, must be set by the test
         * before the form queries the provider.
         */
        static String picture;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The single row puts the file path in the _data column, which is how the form finds
            // the picture on the device.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {picture});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** An online photo library: its pictures are read through the provider and have no path on the device. */
    public static class OnlinePhotos extends Gallery {
        /**
         * An empty cursor with only a display-name column gives the form no path, so the picture
         * can only be read through openFile.
         */
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            return new MatrixCursor(new String[] {MediaStore.Images.Media.DISPLAY_NAME});
        }
        /**
         * The provider serves the picture's bytes read only from the file at the static path.
         */
        @Override public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return android.os.ParcelFileDescriptor.open(new File(picture), android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    /** Taps the form's image, answers the storage prompt (1107) as Android 13 and later do, and picks a source: 0 camera, 1 gallery. */
    private static Intent pickImageSource(ContributionActivity form, ImageView image, int source) {
        // Tapping the image must first ask for storage with request code 1107.
        image.performClick();
        assertEquals(1107, shadowOf(form).getLastRequestedPermission().requestCode);
        // The prompt is answered as denied, and the form must still offer its image sources.
        form.onRequestPermissionsResult(1107, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
        // Returns the intent the form started for a result, which the caller answers with
        // receiveResult.
        return shadowOf(form).getNextStartedActivityForResult().intent;
    }

    @Test
    public void aMapPointReachingAnotherFormIsLeftAlone() {
        ContributionActivity form = openForm("food", "food_view");
        // A map point result and a location grant, both with the map picker's code 505, reach a
        // food form, which has no map point; the form must stay open.
        form.onActivityResult(505, Activity.RESULT_OK, new Intent().putExtra("result", "-33.92, 18.42"));
        form.onRequestPermissionsResult(505, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertFalse(form.isFinishing());
    }

    @Test
    public void theAccountPickerAsksForTheContactsItReads() {
        EmailSelectionActivity picker = Robolectric.buildActivity(EmailSelectionActivity.class).setup().get();
        // The account picker's first requested permission is READ_CONTACTS, and a denial finishes
        // it.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(picker).getLastRequestedPermission().requestedPermissions[0]);
        picker.onRequestPermissionsResult(601, new String[] {Manifest.permission.READ_CONTACTS},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(picker.isFinishing());
    }

    /**
     * Registers an activity for the image capture action, so the package manager finds a camera to
     * open.
     */
    private static void installCamera() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    @Test
    public void theCameraIsNotOpenedWhenItsPhotoFileCannotBeMade() throws Exception {
        File album = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES),
                RuntimeEnvironment.getApplication().getString(R.string.app_name));
        // The parent folder is made first so that the file can be written where the photos' folder
        // would be.
        album.getParentFile().mkdirs();
        // Anything left at that path by an earlier run is removed before the file is written.
        album.delete();
        new FileOutputStream(album).close(); // a file where the photos' folder goes
        // Storage is reported as mounted, so the form goes on to try making its photo file.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        installCamera();
        ContributionActivity form = openForm("places", "map_view");
        form.findViewById(R.id.contribute_image).performClick();
        form.onRequestPermissionsResult(1107, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Every intent started for a result is drained, and none may be an image capture, since
        // the photo file could not be made.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(form).getNextStartedActivityForResult()) != null;)
            assertFalse(MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction()));
    }

    @Test
    public void aChosenPhotoReplacesTheOneBeforeItWithoutAlteringItAndACancelledCameraKeepsIt() throws Exception {
        FirebaseAuth.getInstance().signInLocalUser("ann@example.com", "Ann");
        AppRunner.online();
        File earlier = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("Pictures"), "signal_hill.png");
        File picture = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("Pictures"), "kirstenbosch.png");
        // Two real 640 by 480 PNG files are written, so the form has decodable pictures to pick.
        for (File each : new File[] {earlier, picture}) {
            try (FileOutputStream out = new FileOutputStream(each)) {
                Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // The earlier picture's length is kept to prove below that picking it did not rewrite it.
        long earlierLength = earlier.length();
        // Gallery is registered under the media authority, the one the content addresses below
        // use.
        Robolectric.setupContentProvider(Gallery.class, "media");
        installCamera();
        ContributionActivity form = openForm("places", "map_view");
        ImageView image = form.findViewById(R.id.contribute_image);

        Intent capture = pickImageSource(form, image, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The drawable is cleared so that a non-null one afterwards proves the camera's bitmap was
        // shown.
        image.setImageDrawable(null);
        shadowOf(form).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
        assertTrue(image.getDrawable() != null);

        // The earlier picture is picked from the gallery first and then kirstenbosch.png, each
        // answering a fresh prompt, so the later pick replaces the earlier one.
        for (File each : new File[] {earlier, picture}) {
            Gallery.picture = each.getAbsolutePath();
            shadowOf(form).receiveResult(pickImageSource(form, image, 1), Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://media/external/images/media/" + each.getName())));
        }
        assertEquals(earlierLength, earlier.length());
        // a file's address, as some galleries give
        shadowOf(form).receiveResult(pickImageSource(form, image, 1), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // A cancelled camera with no data must keep the picture picked before it.
        shadowOf(form).receiveResult(pickImageSource(form, image, 0), Activity.RESULT_CANCELED, null);

        ((EditText) form.findViewById(R.id.recipe_name)).setText("Kirstenbosch");
        form.findViewById(R.id.contribute).performClick();
        String sent = detailsSent("Kirstenbosch");
        // The image name is the text after image= up to the end of its line in the sent details.
        String copy = sent.substring(sent.indexOf("image=") + 6).split("\n")[0];
        // The cached copy matching the picture's length shows the sent image came from the last
        // gallery pick, not the earlier picture or the camera's bitmap.
        assertTrue(sent, copy.endsWith(".png") && new File(AppState.cachePath + "contribute/" + copy).length() == picture.length());
    }

    /** The details of the contribution of the title that the service received, once it has, or null. */
    private static String detailsSent(String title) throws InterruptedException {
        // A one-element array holds the match, since the lambda can only capture an effectively
        // final variable.
        String[] sent = new String[1];
        AppRunner.waitFor(() -> {
            // Every document is scanned on each poll; if several share the title, the last one
            // read wins.
            for (QueryDocumentSnapshot document : FirebaseFirestore.getInstance().collection("user_contribution").get().getResult())
                if (title.equals(document.get("title")))
                    sent[0] = String.valueOf(document.get("post_details"));
            return sent[0] != null;
        });
        // Returns the post_details of the match as text.
        return sent[0];
    }
    @Test
    public void aSignedInUsersRecipeIsSentWithItsIngredientsAndSteps() throws Exception {
        FirebaseAuth.getInstance().signInLocalUser("ann@example.com", "Ann");
        AppRunner.online();
        ContributionActivity form = openForm("food", "food_view");
        // The send button starts disabled on the food form.
        assertFalse(form.findViewById(R.id.contribute).isEnabled());
        ((EditText) form.findViewById(R.id.recipe_name)).setText("Malva Pudding");
        // Each ingredient is entered as quantity 2 and unit tbsp and added to the list.
        for (String ingredient : new String[] {"Apricot jam", "Salt"}) {
            ((EditText) form.findViewById(R.id.ingredient_name)).setText(ingredient);
            ((EditText) form.findViewById(R.id.ingredient_quantity)).setText("2");
            ((EditText) form.findViewById(R.id.ingredient_unit)).setText("tbsp");
            form.findViewById(R.id.add_ingredient_button).performClick();
        }
        ListView ingredients = form.findViewById(R.id.list_ingredients);
        // Deleting position 1 removes Salt, leaving only Apricot jam.
        ingredients.getAdapter().getView(1, null, ingredients).findViewById(R.id.delete).performClick();
        // Mix is added twice to show that a repeated step is kept.
        for (String step : new String[] {"Mix", "Bake for 45 minutes", "Rest", "Mix"}) {
            ((TextView) form.findViewById(R.id.description)).setText(step);
            form.findViewById(R.id.add_preparation_step_button).performClick();
        }
        ListView steps = form.findViewById(R.id.list_method);
        // The list's adapter counts header views in its positions, so the header count is added to
        // reach the third step, Rest.
        steps.getAdapter().getView(steps.getHeaderViewsCount() + 2, null, steps).findViewById(R.id.delete).performClick();
        form.findViewById(R.id.contribute).performClick();

        String sent = detailsSent("Malva Pudding");
        // Ingredients are sent as quantity, unit and name joined by bars and ended by a tilde;
        // steps are joined by bars and commas, giving Mix, Bake for 45 minutes, Mix.
        assertTrue(sent, sent.contains("ingredients=2|tbsp|Apricot jam|~\n") && sent.contains("method=Mix|,Bake for 45 minutes|,Mix|"));
        // The confirmation toast appears asynchronously, after the send.
        AppRunner.waitFor(() -> form.getString(R.string.contribution_submitted).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(form.getString(R.string.contribution_submitted), ShadowToast.getTextOfLatestToast());
    }
    @Test
    public void theMapPickerGivesThePlaceFormThePointUnderItsMarker() throws Exception {
        AppRunner.online();
        ContributionActivity form = openForm("places", "map_view");
        // The location area starts the map picker for a result with request code 505.
        form.findViewById(R.id.selectLocationLayout).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(505, pick.requestCode);

        // Fine location is granted before the picker is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        ContributePlaceMapLocationActivity picker = Robolectric.buildActivity(ContributePlaceMapLocationActivity.class, pick.intent)
                .setup().get();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) picker.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        // The camera is moved to the point the picker is expected to return.
        map[0].moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(-33.9347, 18.3897), 14));
        picker.findViewById(R.id.btnUseMarkerlocation).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The form shows the point as latitude and longitude joined by a comma with no space.
        assertEquals("-33.9347,18.3897", ((TextView) form.findViewById(R.id.textViewmapLatLong)).getText().toString());
    }
    @Test
    public void aPersonIsSentWithTheFieldsOfItsSection() throws Exception {
        FirebaseAuth.getInstance().signInLocalUser("ann@example.com", "Ann");
        AppRunner.online();
        ContributionActivity form = openForm("Celebrity_Cells", "list_view");
        ((EditText) form.findViewById(R.id.recipe_name)).setText("Brenda Fassie");
        ArrayList<View> fields = new ArrayList<>();
        // Every descendant of the extra-fields area is gathered; the name field lies outside it,
        // so the first EditText found is the section's first field.
        form.findViewById(R.id.othertextlayout).addChildrenForAccessibility(fields);
        EditText first = null;
        for (View field : fields)
            if (first == null && field instanceof EditText)
                first = (EditText) field;
        first.setText("Singer");
        form.findViewById(R.id.contribute).performClick();

        String sent = detailsSent("Brenda Fassie");
        // The sent details must hold the first field's value after an equals sign.
        assertTrue(sent, sent != null && sent.contains("=Singer"));
    }
    @Test
    public void aPhrasebookWordIsSentWithItsPhoneticsAndCategory() throws Exception {
        FirebaseAuth.getInstance().signInLocalUser("ann@example.com", "Ann");
        AppRunner.online();
        // The phrasebook form is opened with english chosen as the base language.
        RuntimeEnvironment.getApplication().getSharedPreferences("myPref", 0).edit().putString("base_lang_selected", "english").commit();
        // The phrasebook word's form is opened with an empty detail view type.
        ContributionActivity form = openForm("ld_word", "");
        ((EditText) form.findViewById(R.id.recipe_name)).setText("Totsiens");
        ((EditText) form.findViewById(R.id.phoneticEditText)).setText("TOT-seens");
        ((EditText) form.findViewById(R.id.catEdittext)).setText("Greetings");
        File picture = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("Pictures"), "wave.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // OnlinePhotos is registered under a photo library authority, so the picked picture has no
        // device path and must be read through the provider.
        OnlinePhotos.picture = picture.getAbsolutePath();
        Robolectric.setupContentProvider(OnlinePhotos.class, "com.google.android.apps.photos.contentprovider");
        ImageView image = form.findViewById(R.id.contribute_image);
        // The drawable is cleared so that its return proves the picked picture was loaded.
        image.setImageDrawable(null);
        shadowOf(form).receiveResult(pickImageSource(form, image, 1), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.google.android.apps.photos.contentprovider/0/1/wave")));
        // The provider's picture is loaded asynchronously, so the test waits for it.
        AppRunner.waitFor(() -> image.getDrawable() != null);
        form.findViewById(R.id.contribute).performClick();

        String sent = detailsSent("Totsiens");
        // No recording was made, so the details must carry no audio entry.
        assertTrue(sent, sent != null && sent.contains("phonetic=TOT-seens") && sent.contains("category=Greetings") && !sent.contains("audio="));
        String copy = sent.substring(sent.indexOf("image=") + 6).split("\n")[0];
        // The cached copy's length equals the picture's, so the whole file was copied through the
        // provider.
        assertEquals(picture.length(), new File(AppState.cachePath + "contribute/" + copy).length());
    }

    /** The device's microphone: a stopped recording leaves its file. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        @Implementation
        protected void stop() {
            // Writes a short fixed byte header to the recorder's output path, so a stopped
            // recording leaves a non-empty file.
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', '3', 'g', 'p', '4'});
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
            // The usual shadow's stop still runs after the file is written.
            super.stop();
        }
    }

    @Test
    @Config(shadows = Microphone.class)
    public void aWordsRecordingIsPlayedBackAndSent() throws Exception {
        FirebaseAuth.getInstance().signInLocalUser("ann@example.com", "Ann");
        AppRunner.online();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Every media source reports a 500 ms duration, so the playback that follows ends within
        // the one-second idle below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        RuntimeEnvironment.getApplication().getSharedPreferences("myPref", 0).edit().putString("base_lang_selected", "english").commit();
        ContributionActivity form = openForm("ld_word", "");
        ((EditText) form.findViewById(R.id.recipe_name)).setText("Lekker");
        View play = form.findViewById(R.id.playAudio);
        // Play stays disabled until a recording exists.
        assertFalse(play.isEnabled());
        // The first tap starts recording and the second stops it, which enables play.
        form.findViewById(R.id.recordAudio).performClick();
        form.findViewById(R.id.recordAudio).performClick();
        assertTrue(play.isEnabled());

        TextView playText = form.findViewById(R.id.playaudioText);
        String idle = playText.getText().toString();
        // Playing changes the play label, and it returns to its idle text once the 500 ms playback
        // ends.
        play.performClick();
        assertFalse(idle.equals(playText.getText().toString()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(idle, playText.getText().toString());

        form.findViewById(R.id.contribute).performClick();
        String sent = detailsSent("Lekker");
        // The audio name is the text after audio= up to the end of its line.
        String audio = sent.substring(sent.indexOf("audio=") + 6).split("\\n")[0];
        // The recording is sent as a .3gp file kept in the cache's contribute folder, and it is
        // not empty.
        assertTrue(sent, audio.endsWith(".3gp") && new File(AppState.cachePath + "contribute/" + audio).length() > 0);
    }
}
