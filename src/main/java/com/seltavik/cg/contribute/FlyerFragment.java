/*
 * Shows one flyer image and picks its background drawable from the boolean argument
 * "bundle_is_landscape": true gives the landscape drawable and false gives the portrait one.
 */
package com.seltavik.cg.contribute;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.seltavik.cg.capetown.R;

public class FlyerFragment extends androidx.fragment.app.Fragment {

    private ImageView flyerView;
    private boolean landscape;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_screen_flyer, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The lookup searches the whole activity view tree, so the first view with this id
        // anywhere in the activity is the one that gets the drawable.
        flyerView = (ImageView) getActivity().findViewById(R.id.flyer_orientation);

        Bundle args = getArguments();
        // Arguments must be set before this runs; a missing key reads as false and selects the
        // portrait image.
        landscape = args.getBoolean("bundle_is_landscape");

        if(landscape){
            flyerView.setBackgroundResource(R.drawable.flyer_landscape);
        } else{
            flyerView.setBackgroundResource(R.drawable.flyer_potrait);
        }
    }
}
