package com.seltavik.cg.config;

import com.seltavik.cg.model.LanguageCredential;

import java.util.HashMap;
import java.util.Map;

/**
 * The key and salt of each audio pack, by pack id. They are secrets kept out of the sources: none is made here,
 * so a pack's token check fails and its download is refused.
 */
public class LanguageRegistry {

	/**
	 * This is a plain HashMap. A pack id absent from it has no credential.
	 */
	public static final Map<String, LanguageCredential> LANGUAGES = new HashMap<String, LanguageCredential>();
}
