package com.data;

import java.io.Serializable;

/**
 * One rhyme of a language list. It travels to ReadActivity inside the key_rhyme_list extra, so it
 * is Serializable.
 */
public class Rhyme implements Serializable {

	private static final long serialVersionUID = 1L;

	private String rhymeName;
	private String rhyme;
	private String writer;

	public String getRhymeName() {
		return rhymeName;
	}

	public void setRhymeName(String rhymeName) {
		this.rhymeName = rhymeName;
	}

	public String getRhyme() {
		return rhyme;
	}

	public void setRhyme(String rhyme) {
		this.rhyme = rhyme;
	}

	public String getWriter() {
		return writer;
	}

	public void setWriter(String writer) {
		this.writer = writer;
	}
}
