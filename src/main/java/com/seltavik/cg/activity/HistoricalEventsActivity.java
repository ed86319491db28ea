/*
 * Shows historical event types one month at a time in a ViewPager, starting from the month passed
 * in the intent. The arrows step the month, wrapping between 12 and 1, and call loadEvents. When a
 * month has no events, loadEvents keeps stepping in the direction of the last arrow tap until a
 * month has events or twelve months in a row were empty. Analytics logging is started in onStart
 * and cleared in onStop through AppHelper.
 */
package com.seltavik.cg.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.seltavik.cg.adapters.EventsPagerAdapter;
import com.seltavik.cg.capetown.R;
import com.seltavik.cg.database.AppHelper;
import com.seltavik.cg.database.GuideDataProvider;

import java.text.DateFormatSymbols;
import java.util.ArrayList;

public class HistoricalEventsActivity extends NavigationDrawerActivity {

    /**
     * month is handled as 1 to 12; it reads 0 when the intent has no "month" extra.
     */
    private int day, month, year;
    /**
     * Counts the empty months met in a row while loadEvents skips ahead; reset when a month has
     * events or after 12.
     */
    private int emptyMonths;
    private ViewPager pager;
    private TextView dateText;
    private ImageView leftArrow, rightArrow;
    private ActionBar actionBar;
    private TextView emptyText;
    private EventsPagerAdapter eventsAdapter;
    private ArrayList<String> events;
    private Toolbar toolbar;
    /**
     * Direction of the last arrow tap, which loadEvents uses when skipping empty months; the first
     * load counts as forward.
     */
    private boolean movingBackward = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events_of_history);

        drawerToggleEnabled = false; //For Hide Drawer

        //To enabled toolbar
        toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        setupAdBanner();
        setToolbarTitle(getIntent().getStringExtra("catName"));
        isHomeScreen = false;
        day = getIntent().getIntExtra("day", 0);
        month = getIntent().getIntExtra("month", 0);
        year = getIntent().getIntExtra("year", 0);

        pager = (ViewPager) findViewById(R.id.pager);
        emptyText = (TextView) findViewById(R.id.txtEmptyData);
        dateText = (TextView) findViewById(R.id.selectDate);
        leftArrow = (ImageView) findViewById(R.id.arrow_left);
        rightArrow = (ImageView) findViewById(R.id.arrow_right);

        loadEvents();


        // Each arrow pulses once when the screen opens; the animation does not repeat.
        animatePulse(rightArrow);

        animatePulse(leftArrow);

        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                movingBackward = true;
                // Going back from January wraps to December.
                if (month > 1) {
                    month = month - 1;

                    loadEvents();

                } else if (month == 1) {
                    month = 12;

                    loadEvents();
                }
            }
        });

        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                movingBackward = false;
                // Going forward from December wraps to January.
                if (month < 12) {
                    month = month + 1;

                    loadEvents();

                } else if (month == 12) {
                    month = 1;

                    loadEvents();

                }

            }
        });

    }

    /**
     * Shrinks the view to 80% width and 90% height and back, both axes together, over 1900 ms.
     */
    private void animatePulse(View view) {
        ObjectAnimator animateX = ObjectAnimator.ofFloat(view,
                View.SCALE_X, 1, 0.8f, 1);
        ObjectAnimator animateY = ObjectAnimator.ofFloat(view,
                View.SCALE_Y, 1, 0.9f, 1);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animateX, animateY);
        animatorSet.setDuration(1900);
        animatorSet.start();
    }

    private void loadEvents() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        actionBar = getSupportActionBar();

        // Event types are read synchronously on the main thread for every month tried.
        events = GuideDataProvider.getInstance().getEventTypes(month);
        if (events != null && events.size() > 0) {


            // The month-name array is zero-based, so month 3 reads index 2, the third month name
            // in the default locale.
            dateText.setText(new DateFormatSymbols().getMonths()[month - 1]);

            emptyMonths = 0;
            emptyText.setVisibility(View.GONE);
            pager.setVisibility(View.VISIBLE);
            eventsAdapter = new EventsPagerAdapter(events, month);
            pager.setAdapter(eventsAdapter);
        } else {
            // No events for this month: move on to the next month in the current direction, until a whole year is empty
            if (++emptyMonths >= 12) {
                emptyMonths = 0;
                emptyText.setVisibility(View.VISIBLE);
                pager.setVisibility(View.GONE);
            } else if (movingBackward && month>1) {
                month = month - 1;
                loadEvents();
            } else if (month < 12 && month >1 ) {
                month = month + 1;
                loadEvents();
            } else if (month==12){
                month=1;
                loadEvents();
            } else if (movingBackward && month==1) {
                month = 12;
                loadEvents();
            } else if (!movingBackward && month==1) {
                month = month + 1;
                loadEvents();
            }
        }

        // Runs after every load so the action bar never shows its own title.
        actionBar.setDisplayShowTitleEnabled(false);
    }

    /**
     * Analytics failures are printed and swallowed so the page still opens.
     */
    @Override
    protected void onStart() {
        // Analytics
        try {
            AppHelper.getInstance(this).onInit(this);
            AppHelper.getInstance(this).onLog("Historical Events Detail Page");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onStart();
    }

    /**
     * Clears this page's log entry and then releases the analytics helper, the opposite of
     * onStart.
     */
    @Override
    protected void onStop() {

        //Analytics
        try {
            AppHelper.getInstance(this).onClear("Historical Events Detail Page");
            AppHelper.getInstance(this).onRelease(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onStop();
    }

}
