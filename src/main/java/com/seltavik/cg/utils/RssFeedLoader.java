package com.seltavik.cg.utils;

import com.seltavik.cg.activity.ActivityHomeNew;
import com.seltavik.cg.model.Citation;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Loads the news feed in the background into ActivityHomeNew.countryList, for the news flyer.
 */
public class RssFeedLoader {

	public static final String FEED_URL = "https://feeds.bbci.co.uk/news/world/africa/rss.xml";

	public void loadFeed() {
		new Thread(() -> {
			ArrayList<Citation> items = new ArrayList<Citation>();
			try (InputStream in = new URL(FEED_URL).openStream()) {
				NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
						.getElementsByTagName("item");
				for (int i = 0; i < nodes.getLength(); i++) {
					Element item = (Element) nodes.item(i);
					items.add(new Citation(text(item, "title"), text(item, "link"), text(item, "description"),
							text(item, "pubDate")));
				}
				ActivityHomeNew.countryList = items;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
	}

	private static String text(Element item, String tag) {
		return item.getElementsByTagName(tag).item(0).getTextContent();
	}
}
