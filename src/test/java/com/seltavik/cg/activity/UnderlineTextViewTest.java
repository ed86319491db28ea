/*
 * Checks that UnderlineTextView adds room for a bar of 2 dp, rounded to whole pixels, below
 * whatever bottom padding is set. Setting the padding again from the view's own getters must not
 * add that room twice.
 */
package com.seltavik.cg.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnderlineTextViewTest {

    @Test
    public void bottomPaddingMakesRoomForTheBar() {
        Context context = RuntimeEnvironment.getApplication();
        UnderlineTextView view = new UnderlineTextView(context, null);
        // At density 1.0 the bar is 2 px, so a bottom padding of 6 gives a compound bottom of 8.
        int bar = Math.round(2 * context.getResources().getDisplayMetrics().density);
        view.setPadding(3, 4, 5, 6);
        assertEquals(6 + bar, view.getCompoundPaddingBottom());
        assertEquals(4, view.getPaddingTop());
        // padding applied again from the view's own values keeps the room for the bar once
        view.setPadding(1, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
        assertEquals(6 + bar, view.getCompoundPaddingBottom());
    }
}
