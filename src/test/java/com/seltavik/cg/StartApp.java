package com.seltavik.cg;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltavik.cg.activity.ActivityHomeNew;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.WebServers;

/**
 * The start (README): with the stand-in servers up, launches the app as the launcher would, runs it until the home screen shows, prints the
 * screen reached with its visible texts and saves it as target/screen.png. Run on its own: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        WebServers.start();
        AppRunner.online();
        AppRunner.providers();
        Activity home = AppRunner.runUntil(AppRunner.launcherIntent(), ActivityHomeNew.class, 60000);
        AppRunner.settle(2000);
        View screen = home.getWindow().getDecorView();
        System.out.println("Activity reached: " + home.getClass().getName());
        StringBuilder texts = new StringBuilder();
        collectTexts(screen, texts);
        System.out.println("Visible texts:" + texts);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: target/screen.png");
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.append("\n  ").append(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}
