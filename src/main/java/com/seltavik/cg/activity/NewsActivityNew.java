/*
 * Lists the items of an RSS news feed. onCreate titles the toolbar from the "catName" extra, sets
 * up a vertical RecyclerView and starts FetchNewsTask. The task shows a blocking progress dialog,
 * downloads and parses the feed in the background into newsItems, then on the main thread binds an
 * EventListAdapter and dismisses the dialog. newsItems and progressDialog are fields shared by the
 * activity and the task, and onDestroy cancels a running task and dismisses the dialog.
 */
package com.seltavik.cg.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.adapters.EventListAdapter;
import com.seltavik.cg.capetown.R;
import com.seltavik.cg.database.AppHelper;
import com.seltavik.cg.model.Citation;

import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class NewsActivityNew extends NavigationDrawerActivity {
    //================== RecyclerView Parts =========//
    private RecyclerView recyclerView;
    /**
     * Created in onPreExecute; dismissed once the feed is shown, or in onDestroy.
     */
    private ProgressDialog progressDialog;
    /**
     * A fresh list is made before each fetch, and the background work appends to it.
     */
    private ArrayList<Citation> newsItems;
    private String categoryName;
    private String title;
    private Toolbar toolbar;
    private FetchNewsTask fetchNewsTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newsfeed_recycler_view);
        drawerToggleEnabled = false;
        toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        setupToolbar(true, toolbar);
        // The toolbar's navigation icon acts as the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setupAdBanner();
        // catName is used both as the toolbar title and as an adapter argument.
        categoryName = getIntent().getStringExtra("catName");
        setToolbarTitle(categoryName);
        showFlyer = false;
        if (title == null) {
            title = "";
        }
        recyclerView = (RecyclerView) findViewById(R.id.event_cardList);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        fetchNewsTask = new FetchNewsTask();
        fetchNewsTask.execute();
    }

    @Override
    protected void onDestroy() {
        // A fetch still running is cancelled, so it neither shows the news nor dismisses a dialog of a gone window
        fetchNewsTask.cancel(true);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Whatever items were parsed are shown, which may be none after a failed fetch.
     */
    private void showNews() {
        EventListAdapter adapter = new EventListAdapter(newsItems, categoryName);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        try {
            AppHelper.getInstance(this).onInit(getApplicationContext());
            AppHelper.getInstance(this).logEvent(
                    "News List Page");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        try {
            AppHelper.getInstance(this).onLog(
                    "News List Page");
            AppHelper.getInstance(this)
                    .onRelease(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    class FetchNewsTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(NewsActivityNew.this, null,
                    "Fetching data", true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            newsItems = new ArrayList<Citation>();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                URL url = new URL("https://feeds.bbci.co.uk/news/world/africa/rss.xml");
                URLConnection connection = url.openConnection();

                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // Entities from the downloaded feed are not expanded, and no external DTD or entity is loaded
                factory.setExpandEntityReferences(false);
                DocumentBuilder builder = factory.newDocumentBuilder();
                builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
                Document document = builder.parse(connection.getInputStream());
                // Merges adjacent text nodes throughout the parsed tree.
                document.getDocumentElement().normalize();

                NodeList itemList = document.getElementsByTagName("item");
                for (int i = 0; i < itemList.getLength(); i++) {
                    Node node = itemList.item(i);

                    if (node.getNodeType() == Node.ELEMENT_NODE) {
                        Element element = (Element) node;

                        // Each item needs all four child tags; a missing one makes item(0) null,
                        // which throws into the catch below, and items added before that point are
                        // kept.
                        String title = element.getElementsByTagName("title").item(0).getTextContent();
                        String link = element.getElementsByTagName("link").item(0).getTextContent();
                        String description = element.getElementsByTagName("description").item(0).getTextContent();
                        String pubDate = element.getElementsByTagName("pubDate").item(0).getTextContent();
                        newsItems.add(new Citation(title, link, description, pubDate));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The result is always null; the parsed items reach the main thread through newsItems.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            onFeedFetched(result);
        }

        /**
         * The result argument is not read.
         */
        protected void onFeedFetched(String result) {
            showNews();
            // Dismissed only after the adapter is set, so the dialog covers the whole load.
            progressDialog.dismiss();
        }
    }
}
