/*
 * Shows a route point of interest with its name and long description, read from the arguments
 * under the "rt_poi" keys. onCreate reshapes a description containing "<<>>" markers into
 * capitalised paragraphs before onActivityCreated puts it on screen. On dismissal the dialog
 * resumes route playback in the host if it is a RouteDetailViewActivity or a NearByActivity.
 */
package com.seltavik.cg.contribute;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.seltavik.cg.activity.NearByActivity;
import com.seltavik.cg.activity.RouteDetailViewActivity;
import com.seltavik.cg.capetown.R;

public class RoutePoiDialog extends DialogFragment
{
    private Bundle args;
    String poiName;
    String longDesc;
    String shortDesc;
    /**
     * Captured in onCreate so onDismiss can still reach the host activity.
     */
    private Activity activity;
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.args = this.getArguments();
        this.activity = this.getActivity();
        this.poiName = this.args.getString("rt_poiName");
        this.longDesc = this.args.getString("rt_poiLongDesc");
        this.shortDesc = this.args.getString("rt_poiShortDesc");
        // For "first<<>>part\nsecond", each line is capitalised, its "<<>>" pieces are joined, and
        // lines are joined with ".\n\n", giving "Firstpart.\n\nSecond".
        if (this.longDesc != null)
        {
            // Capitalise each line and join its "<<>>"-separated parts into paragraphs
            if (this.longDesc.contains("<<>>"))
            {
                // An empty line, e.g. between paragraphs, is kept empty.
                final String[] poiDescArray = this.longDesc.split("\n");
                for (int i = 0; i < poiDescArray.length; ++i)
                {
                    final String item = poiDescArray[i];
                    if (!item.isEmpty()) {
                        poiDescArray[i] = item.substring(0, 1).toUpperCase() + item.substring(1);
                    }
                }
                // Starting from null, rather than an empty string, lets the first piece become the
                // text without a prefix.
                String completeDesc = null;
                for (int j = 0; j < poiDescArray.length; ++j)
                {
                    System.out.println("Parsing " + poiDescArray[j]);
                    final String[] poiDesc = poiDescArray[j].split("<<>>");
                    for (int k = 0; k < poiDesc.length; ++k)
                    {
                        if (completeDesc == null)
                        {
                            completeDesc = poiDesc[k];
                        }
                        else
                        {
                            completeDesc = completeDesc.concat(poiDesc[k]);
                            System.out.println("Parsing" + poiDesc[k]);
                        }
                    }
                    // The period and blank line go after every line except the last, so the
                    // description gets no trailing separator.
                    if (j != poiDescArray.length - 1)
                    {
                        completeDesc = completeDesc.concat(".").concat("\n\n");
                    }
                }
                this.longDesc = completeDesc;
            }
        }
    }
    
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // It must be requested before the dialog's content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.show_route_poi_layout, container, false);
    }
    
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final TextView tvMainTitle = (TextView)this.getView().findViewById(R.id.tv_maintitle);
        final TextView tvDesc = (TextView)this.getView().findViewById(R.id.tv_description);
        // The title is set to scroll as a marquee when selected. With no name in the arguments,
        // the dismiss handling runs at once, so the host resumes its route.
        if (this.poiName != null)
        {
            tvMainTitle.setText("You are at " + this.poiName);
            tvMainTitle.setSelected(true);
            tvDesc.setText(this.longDesc);
        }
        else
        {
            this.onDismiss(this.getDialog());
        }
    }
    
    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        // The two checks are independent, and an activity of any other type gets no call.
        if (this.activity instanceof RouteDetailViewActivity)
        {
            ((RouteDetailViewActivity) this.activity).resumeIfPlaying();
        }
        if (this.activity instanceof NearByActivity)
        {
            ((NearByActivity) this.activity).resumeRouteIfActive();
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
