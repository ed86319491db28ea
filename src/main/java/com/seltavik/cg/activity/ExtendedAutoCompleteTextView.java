/*
 * An auto-complete field whose enoughToFilter always returns true, so filtering and suggestions
 * start even when no characters are typed.
 */
package com.seltavik.cg.activity;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

public class ExtendedAutoCompleteTextView extends AppCompatAutoCompleteTextView {

	public ExtendedAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ExtendedAutoCompleteTextView(Context context) {		
		super(context);
	}

	@Override
    public boolean enoughToFilter() {
        return true;
    }
}
