/*
 * Mutable holder for a list of name strings, a list of tag strings and a list of integer ids; each
 * list is kept as the reference given and is null until its setter is called.
 */
package com.seltavik.cg.model;

import java.util.ArrayList;

public class FilterLists {

	private ArrayList<String> names;
	private ArrayList<String> tags;
	private ArrayList<Integer> ids;

	public ArrayList<String> getNames() {
		return names;
	}
	public void setNames(ArrayList<String> names) {
		this.names = names;
	}
	public ArrayList<String> getTags() {
		return tags;
	}
	public void setTags(ArrayList<String> tags) {
		this.tags = tags;
	}
	public ArrayList<Integer> getIds() {
		return ids;
	}
	public void setIds(ArrayList<Integer> ids) {
		this.ids = ids;
	}
}
