package com.seltavik.cg.model;

/**
 * An entry of the navigation drawer: the title it shows and the key that tells which screen it opens.
 */
public class MenuItem2 {

	public String title;
	public String key;

	public MenuItem2(String title, String key) {
		this.title = title;
		this.key = key;
	}

	/**
	 * Compares key and title, which must both be non-null; a null key or title throws here or in
	 * hashCode.
	 */
	@Override
	public boolean equals(Object other) {
		return other instanceof MenuItem2 && key.equals(((MenuItem2) other).key) && title.equals(((MenuItem2) other).title);
	}

	@Override
	public int hashCode() {
		return key.hashCode() * 31 + title.hashCode();
	}
}
