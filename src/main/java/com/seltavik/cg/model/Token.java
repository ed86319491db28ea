/*
 * Wraps one string value; the no-argument constructor leaves it null.
 */
package com.seltavik.cg.model;

public class Token {

	private String value;

	public Token(){

	}

	public Token(String value){
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
