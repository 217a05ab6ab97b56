/*
 * Holds one typed piece of an entry's text plus the ranges within it to highlight.
 */
package vn.welvorio.lvtd.model;

import java.util.LinkedList;
import java.util.List;

public class WordField {
	public enum FieldType {
		Undefined, 
		DitionaryName,
		Word,
		Phonetic,
		Spelling,
		Meaning,
		PartOfSpeech,
		Example,
		ExampleMeaning,
		Idiom,
		IdiomMeaning,
		IdiomExample,
		IdiomExampleMeaning,
		Text,
		Highlight
	}
	
	public WordField() 
	{
	}
	
	/**
	 * Interns the value, so a null value throws NullPointerException.
	 */
	public WordField(FieldType type, String value)
	{
		this.type = type;
		this.value = value.intern();
	}
	
	/**
	 * A half-open span of character positions: from is included, to is not.
	 */
	public static class Range {
		public int from;
		public int to;
		
		public Range() {}
		
		public boolean isInRange(int pos)
		{
			return ((pos >= from) && (pos < to));
		}
	}
	
	private String value;
	private FieldType type;
	/**
	 * Starts empty; setHightlights replaces it with the caller's own list object, not a copy.
	 */
	private List<Range> hightlights = new LinkedList<WordField.Range>();
	
	public void setValue(String value) {
		this.value = value;
	}

	public void setType(FieldType type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public FieldType getType() {
		return type;
	}

	public void setHightlights(List<Range> hightlights) {
		this.hightlights = hightlights;
	}
	
	public List<Range> getHighlights() {
		return hightlights;
	}
}
