package com.seltavik.cg.config;

/**
 * The AES key that decrypts the audio-pack download token. It is a secret kept out of the sources: none is
 * made here, so the token check fails and no pack is downloaded.
 */
public class KeyConstants {

	/**
	 * The field is public and not final, so it can be replaced at run time.
	 */
	public static byte[] KEY_BYTES = new byte[0];
}
