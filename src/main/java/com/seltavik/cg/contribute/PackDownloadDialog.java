/*
 * Lets the user pick paid in-app packs and hands the first pick to DownloadService.
 * onActivityCreated loads packs from GuideDataProvider, drops the free ones, binds the rest to a
 * DownloadPackAdapter and wires the list and both buttons. A tap on a pack that is already
 * downloaded goes through showRedownloadDialog before it can be picked. The list clicks and that
 * confirmation both edit the static selectedPacks list, and the download button reads it. Every
 * dismissal is passed on to the optional DialogDismissListener.
 */
package com.seltavik.cg.contribute;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.seltavik.cg.adapters.DownloadPackAdapter;
import com.seltavik.cg.capetown.R;
import com.seltavik.cg.config.DataFileConstants;
import com.seltavik.cg.database.AppHelper;
import com.seltavik.cg.database.GuideDataProvider;
import com.seltavik.cg.downloadProcess.DownloadService;
import com.seltavik.cg.listeners.DialogDismissListener;
import com.seltavik.cg.model.PackItem;

import java.io.File;
import java.util.ArrayList;

public class PackDownloadDialog extends DialogFragment
{
    private SharedPreferences.Editor prefsEditor;
    private SharedPreferences prefs;
    private TextView titleView;
    private ListView listView;
    private Bundle args;
    private Button downloadButton;
    private Button laterButton;
    private ArrayList<PackItem> packs;
    private DownloadPackAdapter packAdapter;
    /**
     * Static, so it is shared by every instance of this dialog. It is replaced with a new empty
     * list each time a non-empty pack list is shown, and the download button sends only its first
     * entry.
     */
    public static ArrayList<PackItem> selectedPacks;
    private DialogDismissListener dismissListener;
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Back and outside taps do not close the dialog, so it ends through its two buttons or the
        // automatic dismiss when there is nothing to download.
        this.getDialog().setCancelable(false);
        return inflater.inflate(R.layout.fragment_pack_download_list, null);
    }
    
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The height comes from a dimension resource.
        this.getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int)this.getActivity().getResources().getDimension(R.dimen.inapp_package_download_main_size));
        // The download button later reads the path of the previous download from these
        // preferences.
        this.prefs = this.getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);
        this.prefsEditor = this.prefs.edit();
        this.downloadButton = (Button)this.getView().findViewById(R.id.btn_download);
        this.laterButton = (Button)this.getView().findViewById(R.id.btn_later);
        this.args = this.getArguments();
        boolean flag = false;
        // When DataFileConstants.FLAG_FALSE is true the provider is never asked, flag stays false
        // and both buttons are hidden.
        if (!DataFileConstants.FLAG_FALSE)
        {
            flag = GuideDataProvider.getInstance().haveInappPackageToDownload();
        }
        // Both buttons are shown only when the provider reports a package still to download;
        // otherwise the list is shown with no way to start a download.
        if (flag)
        {
            this.downloadButton.setVisibility(View.VISIBLE);
            this.laterButton.setVisibility(View.VISIBLE);
        }
        else
        {
            this.downloadButton.setVisibility(View.GONE);
            this.laterButton.setVisibility(View.GONE);
        }
        this.packs = GuideDataProvider.getInstance().getInappPackages();
        System.out.print(this.packs);
        // The emptiness check runs before free packs are removed, so a list holding only free
        // packs still opens the dialog, with no rows in it.
        if (this.packs != null && this.packs.size() > 0) {

            // Free packs are not offered for download
            for(int i = 0; i < packs.size(); i++){
                if(packs.get(i).getPackType().equalsIgnoreCase("free")){
                    packs.remove(i);
                    // Stepping back keeps the index on the element that shifted into the removed
                    // slot. For [free, free, paid], index 0 is removed twice and [paid] remains.
                    i--;
                }
            }

            // Selections from an earlier showing of the dialog are dropped here.
            PackDownloadDialog.selectedPacks = new ArrayList<PackItem>();
            this.titleView = (TextView)this.getView().findViewById(R.id.tv_title);
            this.listView = (ListView)this.getView().findViewById(R.id.list_view);
            this.titleView.setText(this.getResources().getString(R.string.title_image_pack_download_fragment));
            this.packAdapter = new DownloadPackAdapter(this.getActivity(), this.packs);
            this.listView.setAdapter(this.packAdapter);
            this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                    // A pack not yet downloaded toggles on each tap, and its own flag,
                    // selectedPacks and the adapter's check mark are changed together so they
                    // agree. A downloaded pack needs confirmation first.
                    if (!packs.get(position).isDownloaded()) {
                        if (packs.get(position).isSelected()) {
                            packs.get(position).setSelected(false);
                            PackDownloadDialog.selectedPacks.remove(packs.get(position));
                        }
                        else {
                            packs.get(position).setSelected(true);
                            PackDownloadDialog.selectedPacks.add(packs.get(position));
                        }
                        packAdapter.setChecked(position, packs.get(position).isSelected());
                    }
                    else if (packs.get(position).isDownloaded()) {
                        showRedownloadDialog(position);
                    }
                }
            });
            this.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // With nothing selected only a toast is shown and the dialog stays open for
                    // another try.
                    if (PackDownloadDialog.selectedPacks != null && PackDownloadDialog.selectedPacks.size() > 0) {
                        // If the network check fails nothing is started, but the dialog is still
                        // dismissed below.
                        if (AppHelper.checkNetworkOrToast(PackDownloadDialog.this.getActivity(), true, null)) {
                            // A running download or extraction blocks a new one, and the user only
                            // gets the in-progress message.
                            if (AppHelper.isDownloadActive(getActivity()) || AppHelper.isExtracting(getActivity())) {
                                AppHelper.showToastIfNotEmpty(PackDownloadDialog.this.getActivity(), PackDownloadDialog.this.getActivity().getResources().getString(R.string.download_in_progress_msg), Toast.LENGTH_LONG);
                            }
                            else {
                                // The file recorded under "downloadedFilePath" is deleted only as a
                                // new download starts, never under a running download or extraction.
                                final String filePath = PackDownloadDialog.this.prefs.getString("downloadedFilePath", "");
                                if (filePath != null) {
                                    final File packFile = new File(filePath);
                                    if (packFile.exists()) {
                                        System.out.println("ZipFile:-" + packFile);
                                        packFile.delete();
                                    }
                                }
                                // Only the first selected pack is passed, by its database name and
                                // key, with flags marking it as an image rather than a package.
                                final Intent intent = new Intent(PackDownloadDialog.this.getActivity().getBaseContext(), DownloadService.class);
                                intent.putExtra("downloadingItemDbName", PackDownloadDialog.selectedPacks.get(0).getDbName());
                                intent.putExtra("downloadingItemId", PackDownloadDialog.selectedPacks.get(0).getKey());
                                intent.putExtra("isPackage", false);
                                intent.putExtra("isImage", true);
                                PackDownloadDialog.this.getActivity().startService(intent);
                            }
                        }
                        // Reached for every non-empty selection, whether a download started, was
                        // blocked, or the network check failed.
                        PackDownloadDialog.this.dismiss();
                    }
                    else {
                        AppHelper.showToastIfNotEmpty(PackDownloadDialog.this.getActivity(), "Select item(s) to download.", Toast.LENGTH_SHORT);
                    }
                }
            });
            this.laterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    PackDownloadDialog.this.dismiss();
                }
            });
        }
        else {
            // A null or empty list from the provider shows a toast and closes the dialog at once.
            AppHelper.showToastIfNotEmpty(this.getActivity(), "Nothing to download!! You might already downloaded all packages.", Toast.LENGTH_LONG);
            this.dismiss();
        }
    }
    
    /**
     * Must be set before the dialog closes for the callback in onDismiss to fire.
     */
    public void setDismissListener(final DialogDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
    
    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        if (this.dismissListener != null) {
            // The listener always receives null rather than the dialog interface.
            this.dismissListener.onDismiss(null);
        }
    }
    
    /**
     * Asks before a downloaded pack is fetched again. Confirming selects it the same way a tap on
     * a new pack does, and cancelling clears its selection; the dialog cannot be cancelled, so one
     * of the two buttons decides.
     */
    public void showRedownloadDialog(final int position) {
        // A custom title view gives the title its own background colour, centring and size.
        final TextView titleView = new TextView(this.getActivity());
        titleView.setText(this.getString(R.string.favItemEmptyTitle));
        titleView.setBackgroundColor(this.getResources().getColor(R.color.title_bg));
        titleView.setPadding(10, 10, 10, 10);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(20.0f);
        final AlertDialog.Builder moreInfoDialogBuilder = new AlertDialog.Builder(this.getActivity());
        moreInfoDialogBuilder.setCancelable(false).setCustomTitle(titleView).setMessage(this.getString(R.string.download_image_pack_again_msg)).setPositiveButton(this.getResources().getString(R.string.download_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int which) {
                PackDownloadDialog.this.packs.get(position).setSelected(true);
                PackDownloadDialog.selectedPacks.add(PackDownloadDialog.this.packs.get(position));
                PackDownloadDialog.this.packAdapter.setChecked(position, PackDownloadDialog.this.packs.get(position).isSelected());
                dialogInterface.dismiss();
            }
        }).setNegativeButton(this.getResources().getString(R.string.cancel_title_case), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int whichButton) {
                // selectedPacks.remove drops the first entry equal to this pack, if there is one.
                PackDownloadDialog.this.packs.get(position).setSelected(false);
                PackDownloadDialog.selectedPacks.remove(PackDownloadDialog.this.packs.get(position));
                PackDownloadDialog.this.packAdapter.setChecked(position, PackDownloadDialog.this.packs.get(position).isSelected());
                dialogInterface.dismiss();
            }
        });
        // Builder.show() creates and shows the dialog, and only then do its button and message
        // views exist for findViewById.
        final AlertDialog alertDialog = moreInfoDialogBuilder.show();
        ((Button)alertDialog.findViewById(android.R.id.button1)).setTransformationMethod(null);
        ((Button)alertDialog.findViewById(android.R.id.button2)).setTransformationMethod(null);
        final TextView messageText = (TextView)alertDialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        alertDialog.show();
    }
}
