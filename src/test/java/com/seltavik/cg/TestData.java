package com.seltavik.cg;

import android.content.Context;

import com.seltavik.cg.database.AppHelper;
import com.seltavik.cg.database.AppState;
import com.seltavik.cg.database.GuideDataProvider;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.robolectric.RuntimeEnvironment;

/** Puts the content database that the build makes, and a user.db set up as the splash screen sets it, where the app reads them. */
public final class TestData {

    private TestData() {
    }

    public static Context install() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppRunner.providers();
        AppRunner.offline();
        AppHelper.initStoragePaths(context);
        AppState.currentIndex = 1;
        File database = new File(AppState.dataPath + "country_guide/country_guide.db");
        database.getParentFile().mkdirs();
        Files.copy(new File("target/data/country_guide/country_guide.db").toPath(), database.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        new GuideDataProvider(true, false);
        GuideDataProvider user = new GuideDataProvider(true);
        user.prepareDatabase();
        user.saveRewardedVideos(GuideDataProvider.getInstance().getHomeCategories());
        user.refreshTranslations("english");
        return context;
    }

    /** Changes the content database as an update of it would. */
    public static void content(String sql) {
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(
                AppState.dataPath + "country_guide/country_guide.db", null, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
        db.execSQL(sql);
        db.close();
    }
}
