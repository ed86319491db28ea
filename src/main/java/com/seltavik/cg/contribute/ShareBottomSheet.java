/*
 * Presents a bottom sheet with four rows, each opening a fixed external profile page in a Custom
 * Tab coloured with title_bg. Each row checks the network through AppHelper first; when offline it
 * calls AppHelper.checkNetworkOrToast instead of launching the page. onAttach requires the host
 * context to implement BottomSheetListener and keeps it as the listener.
 */
package com.seltavik.cg.contribute;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.browser.customtabs.CustomTabsIntent;

import com.seltavik.cg.capetown.R;
import com.seltavik.cg.database.AppHelper;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class ShareBottomSheet extends BottomSheetDialogFragment {
    /**
     * Assigned in onAttach from the host context, which must implement BottomSheetListener.
     */
    private BottomSheetListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated against the container without being attached to it; all four rows
        // are looked up by id and must exist in bottom_sheet_layout.
        View v = inflater.inflate(R.layout.bottom_sheet_layout, container, false);
        LinearLayout facebookLinear=(LinearLayout)v.findViewById(R.id.fbBtn);
        LinearLayout twiterLinear=(LinearLayout)v.findViewById(R.id.twiterBtn);
        LinearLayout instaLinear=(LinearLayout)v.findViewById(R.id.instaBtn);
        LinearLayout tumblrLinear=(LinearLayout)v.findViewById(R.id.tumblrBtn);
        // The four click listeners differ only in the address they open, and each tap builds a new
        // Custom Tab.
        facebookLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The connectivity check comes first, so no tab is launched while offline.
                if(AppHelper.isNetworkConnected(getContext())) {
                    // The toolbar and the secondary toolbar both use title_bg, and the page title
                    // is shown in the toolbar.
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    // we will take a color code from the resources and pass to Custom tab UI
                    builder.setToolbarColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.title_bg))
                            .setSecondaryToolbarColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.title_bg))
                            .setShowTitle(true);
                    CustomTabsIntent tabsIntent = builder.build();
                    // The tab is launched from the host activity, so the sheet must still be
                    // attached when the row is tapped.
                    tabsIntent.launchUrl(getActivity(), Uri.parse("https://www.facebook.com/exampleapp"));
                }else {
                    // When offline, the tap goes to the helper with true and no callback instead
                    // of opening the page.
                    AppHelper.checkNetworkOrToast(getContext(),true,null);
                }
            }
        });
        // Same flow as the facebookLinear row, for the page behind twiterLinear.
        twiterLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AppHelper.isNetworkConnected(getContext())) {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    // we will take a color code from the resources and pass to Custom tab UI
                    builder.setToolbarColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.title_bg))
                            .setSecondaryToolbarColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.title_bg))
                            .setShowTitle(true);
                    CustomTabsIntent tabsIntent = builder.build();
                    tabsIntent.launchUrl(getActivity(), Uri.parse("https://twitter.com/exampleapp"));
                }else {
                    AppHelper.checkNetworkOrToast(getContext(),true,null);
            }
            }
        });
        // Same flow as the facebookLinear row, for the page behind instaLinear.
        instaLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AppHelper.isNetworkConnected(getContext())) {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    // we will take a color code from the resources and pass to Custom tab UI
                    builder.setToolbarColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.title_bg))
                            .setSecondaryToolbarColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.title_bg))
                            .setShowTitle(true);
                    CustomTabsIntent tabsIntent = builder.build();
                    tabsIntent.launchUrl(getActivity(), Uri.parse("https://www.instagram.com/exampleapp"));
                }else {
                    AppHelper.checkNetworkOrToast(getContext(),true,null);
                }
            }
        });
        // Same flow as the facebookLinear row, for the page behind tumblrLinear.
        tumblrLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AppHelper.isNetworkConnected(getContext())) {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    // we will take a color code from the resources and pass to Custom tab UI
                    builder.setToolbarColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.title_bg))
                            .setSecondaryToolbarColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.title_bg))
                            .setShowTitle(true);
                    CustomTabsIntent tabsIntent = builder.build();
                    tabsIntent.launchUrl(getActivity(), Uri.parse("https://exampleapp.example"));
                }else {
                    AppHelper.checkNetworkOrToast(getContext(),true,null);
                }
            }
        });
        return  v;
    }
    /**
     * Declares no methods; the host implements it so that onAttach accepts it.
     */
    public interface BottomSheetListener {

    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface fails when the sheet attaches, with a
            // ClassCastException that names the context.
            listener = (BottomSheetListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement BottomSheetListener");
        }
    }

}
