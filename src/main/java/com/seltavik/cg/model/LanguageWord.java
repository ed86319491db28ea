package com.seltavik.cg.model;

/**
 * A phrasebook entry: a word or phrase with its rendering, audio key and image; or just a language name.
 */
public class LanguageWord {

	private int id;
	private String name;
	private String word;
	private String rendering;
	private String audioKey;
	private String kount;
	private int isSample;
	private String image;
	private boolean favourite;

	public LanguageWord(String name) {
		this.name = name;
	}

	public LanguageWord(int id, String word, String rendering, String audioKey, String kount, int isSample,
			String image, boolean favourite) {
		this.id = id;
		this.word = word;
		this.rendering = rendering;
		this.audioKey = audioKey;
		this.kount = kount;
		this.isSample = isSample;
		this.image = image;
		this.favourite = favourite;
	}

	public String getName() {
		return name;
	}
}
