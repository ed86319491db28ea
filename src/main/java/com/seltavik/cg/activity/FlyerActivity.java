/*
 * Shows a title-less window for up to 15 seconds, holding either a random news entry or a random
 * fact at a random spot on screen; tapping the background closes it. When online, it reloads the
 * shared news list ActivityHomeNew.countryList if that list is missing or short. News can only be
 * picked when online and the list holds more than ten entries; then a coin flip decides between
 * news and fact. Tapping news opens its link in a Custom Tab, and tapping a fact opens
 * FactsActivity at that fact's country. Unless the "stop_flyer" preference is set, onStart and
 * onPause each schedule an alarm through AlarmScheduler.
 */
package com.seltavik.cg.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.seltavik.cg.capetown.R;
import com.seltavik.cg.config.DataFileConstants;
import com.seltavik.cg.database.AppHelper;
import com.seltavik.cg.database.GuideDataProvider;
import com.seltavik.cg.model.Citation;
import com.seltavik.cg.model.Fact;
import com.seltavik.cg.utils.AlarmScheduler;
import com.seltavik.cg.utils.RssFeedLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class FlyerActivity extends Activity {

    private int deviceHeight;
    private int deviceWidth;
    private SharedPreferences prefs;
    private RelativeLayout mainLayout;
    private View newsLayout;
    private TextView newsTitle;
    private TextView newsDetail;
    private TextView flyerText;
    private TextView countryText;
    private View factLayout;
    private int screenHeight;
    private int screenWidth;

    private Handler handler;
    private Runnable finishRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this comes first. The
        // background drawable is then removed.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_flyer);
        // A list of exactly ten entries is not reloaded, yet the check further down needs more
        // than ten, so such a list never shows news.
        if (AppHelper.isNetworkConnected(this)) {
            if (ActivityHomeNew.countryList == null) {
                new RssFeedLoader().loadFeed();
            } else if (ActivityHomeNew.countryList.size() < 10) {
                new RssFeedLoader().loadFeed();
            }
        }
        prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        mainLayout = (RelativeLayout) findViewById(R.id.flyerMainLayout);
        mainLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        flyerText = (TextView) findViewById(R.id.flyerText);
        countryText = (TextView) findViewById(R.id.flyerCountry);
        countryText.setVisibility(View.GONE);
        newsLayout = findViewById(R.id.newsLayout);
        
        newsLayout.setVisibility(View.GONE);
        factLayout = findViewById(R.id.factLayout);
        factLayout.setVisibility(View.GONE);

        newsTitle = (TextView) findViewById(R.id.newstitle);
        newsDetail = (TextView) findViewById(R.id.newsdetail);


        //Get W and H of screen

        Point size = new Point();
        WindowManager w = getWindowManager();

        // API 13 and later use getSize; older versions fall back to the display's width and height
        // getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            w.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else {
            Display d = w.getDefaultDisplay();
            screenWidth = d.getWidth();
            screenHeight = d.getHeight();
        }

        // Converts to dp and back to pixels just below, so deviceWidth and deviceHeight end up as
        // pixels, rounded through dp. At 480 dpi, 1080 px → 360 dp → 1080 px.
        screenHeight = Math.round(pxToDp(screenHeight, FlyerActivity.this));
        screenWidth = Math.round(pxToDp(screenWidth, FlyerActivity.this));

        deviceWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, screenWidth, getResources().getDisplayMetrics());
        deviceHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, screenHeight, getResources().getDisplayMetrics());

        ///////////////////////CHECK RANDOM BOOLEAN FOR NEWS OR FACTS////////////////////

        /////////////0==news , 1==facts/////////////
        int isNewsOrFact = new Random().nextInt(2);
        // A nextInt(2) result of 0 means news and 1 means fact; without network or a long enough
        // list, a fact is always shown.
        if (AppHelper.isNetworkConnected(FlyerActivity.this) && ActivityHomeNew.countryList != null && ActivityHomeNew.countryList.size() > 10) {
            if (isNewsOrFact == 0) {
                // countries is the same list object as the static field, so the shuffle reorders
                // the shared list in place.
                final ArrayList<Citation> countries = ActivityHomeNew.countryList;
                Collections.shuffle(countries);
                newsTitle.setText(countries.get(0).getTitle());
                newsDetail.setText(countries.get(0).getDescription());

                newsLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                        builder.setToolbarColor(ContextCompat.getColor(FlyerActivity.this, R.color.title_bg))
                                .setSecondaryToolbarColor(ContextCompat.getColor(FlyerActivity.this, R.color.title_bg))
                                .setShowTitle(true);
                        CustomTabsIntent customTabsIntent = builder.build();
                        // The link is read from index 0 when the tap happens. The flyer closes
                        // right after opening it.
                        customTabsIntent.launchUrl(FlyerActivity.this, Uri.parse(countries.get(0).getLink()));
                        finish();
                    }
                });
                showNewsLayout();
            } else {
                showFactLayout();
            }
        } else
            showFactLayout();


        // The handler is created on the main thread, so finishRunnable runs there.
        try {
            handler = new Handler();
            finishRunnable = new Runnable() {

                @Override
                public void run() {
                    finish();
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closes the flyer automatically after 15 seconds if it has not been tapped.
        handler.postDelayed(finishRunnable, 15000L);
    }

    private void showFactLayout() {
        // The text is set only when a fact exists, and only then does a tap open it.
        final Fact fact = GuideDataProvider.getInstance().getRandomFact(false);
        if (fact != null) {
            flyerText.setText(fact.getText());

            countryText.setText(fact.getCountry());
        }
        // The country line stays hidden unless this constant is true.
        if (DataFileConstants.FLAG_FALSE) {
            countryText.setVisibility(View.VISIBLE);
        }
        factLayout.setVisibility(View.VISIBLE);

        // The listener is attached even when fact is null; in that case a tap does nothing and the
        // window stays open.
        factLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (fact == null) {
                    return;
                }
                Intent i = new Intent(FlyerActivity.this, FactsActivity.class);
                i.putExtra("catName", "Facts");
                i.putExtra("term_name", fact.getCountry());
                startActivity(i);
                finish();
            }

        });

        // Example with 2000 × 1080 px: the height padding is 500 and the width padding 540. The
        // usable height is 2000−500−83 = 1417 and the usable width 1080−540−60 = 480.
        int deviceHeightSize = deviceHeight;
        int deviceHeightPadding = deviceHeightSize / 4;

        int deviceWidthSize = deviceWidth;
        int deviceWidthPadding = deviceWidthSize / 2;

        int availableHeight = deviceHeightSize - deviceHeightPadding - deviceHeightPadding / 6;
        int availableWidth = deviceWidthSize - deviceWidthPadding - deviceWidthPadding / 9;

        ////////////////////RANDOM X Y////////////////////////////////////////////////////

        deviceHeight = availableHeight;
        deviceWidth = availableWidth;

        // Using the numbers above, X falls in [0, 480) and Y in [0, 1417).
        int randomX = new Random().nextInt(deviceWidth);
        int randomY = new Random().nextInt(deviceHeight);

        // Values near the edge are pushed inward. An X below 54 gains 67, and a Y below 71 gains
        // 500.
        if (randomX < (deviceWidthPadding / 10)) {
            randomX = randomX + deviceWidthPadding / 8;
        }

        if (randomY < (deviceHeightPadding / 7)) {
            randomY = randomY + deviceHeightPadding;
        }

        System.out.println("X shown =  " + randomX);
        System.out.println("Y shown =  " + randomY);
        
        // Only when the stored "screenWidth" is at least 600 is the box narrowed to half the width
        // and moved horizontally; otherwise only Y changes.
        if (prefs.getInt("screenWidth", 0) >= 600) {
            factLayout.getLayoutParams().width = deviceWidthPadding;
            factLayout.setX(randomX);
        }
        factLayout.setY(randomY);
    }

    /**
     * Makes the news box full width and a quarter of the height, then places it at a random height
     * with X pinned to 0.
     */
    private void showNewsLayout() {
        newsLayout.setVisibility(View.VISIBLE);

        int deviceHeightSize = deviceHeight;
        int deviceHeightPadding = deviceHeightSize / 4;

        int deviceWidthSize = deviceWidth;
        int deviceWidthPadding = deviceWidthSize / 1;

        newsLayout.getLayoutParams().height = deviceHeightPadding;
        newsLayout.getLayoutParams().width = deviceWidthPadding;

        // Example with a height of 2000: the box is 500 tall and the usable height is 2000−500−50
        // = 1450. Y falls in [0, 1450), and a Y below 71 is moved down by 500.
        int availableHeight = deviceHeightSize - deviceHeightPadding - deviceHeightPadding / 10;

        ////////////////////RANDOM X Y////////////////////////////////////////////////////

        deviceHeight = availableHeight;
        System.out.println("Device height =  " + deviceHeight);
        System.out.println("Device width =  " + deviceWidth);
        int randomY = new Random().nextInt(deviceHeight);

        System.out.println("Y original =  " + randomY);

        if (randomY < (deviceHeightPadding / 7)) {
            randomY = randomY + deviceHeightPadding;
        }

        System.out.println("Y shown =  " + randomY);

        newsLayout.setX(0);
        newsLayout.setY(randomY);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Schedules with false here and with true in onStart; both calls are skipped while
        // "stop_flyer" is true.
        if (!prefs.getBoolean("stop_flyer", false)) {
            new AlarmScheduler(this, false).schedule();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            AppHelper.getInstance(FlyerActivity.this).onInit(getApplicationContext());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (!prefs.getBoolean("stop_flyer", false)) {
            new AlarmScheduler(this, true).schedule();
        }
    }

    @Override
    protected void onStop() {
        try {
            AppHelper.getInstance(FlyerActivity.this).onRelease(getApplicationContext());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        super.onStop();
    }

    public float pxToDp(float px, Context context) {
        // densityDpi divided by 160 gives the scale from dp to px, so at 480 dpi the pixel count
        // is divided by 3.
        float dp = px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
        return dp;
    }

}
