package com.seltavik.cg.model;

/**
 * The secret key and salt that an audio pack's download token is checked with.
 */
public class LanguageCredential {

	private final String key;
	private final String salt;

	/**
	 * Both values are fixed at construction and never change afterwards.
	 */
	public LanguageCredential(String key, String salt) {
		this.key = key;
		this.salt = salt;
	}

	public String getKey() {
		return key;
	}

	public String getSalt() {
		return salt;
	}
}
