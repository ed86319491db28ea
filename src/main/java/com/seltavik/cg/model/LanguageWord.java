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
	/**
	 * kount holds the phonetic text that getPhonetic returns.
	 */
	private String kount;
	private int isSample;
	private String image;
	private boolean favourite;

	/**
	 * Holds a language name only; every other field stays 0, null or false.
	 */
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

	public int getId() {
		return id;
	}

	public String getWord() {
		return word;
	}

	public String getRendering() {
		return rendering;
	}

	public String getAudioName() {
		return audioKey;
	}

	public String getImageName() {
		return image;
	}

	public boolean isFavourite() {
		return favourite;
	}

	public void setFavourite(boolean value) {
		this.favourite = value;
	}

	/** How the rendering is pronounced (the third part of the word's cell). */
	public String getPhonetic() {
		return kount;
	}

	/**
	 * Only an isSample of 1 unlocks; 0 and any other value stay locked.
	 */
	public boolean isUnlocked() {
		return isSample == 1;
	}
}
