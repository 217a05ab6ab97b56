/*
 * Holds a dictionary entry as an ordered list of fields whose first two slots are reserved for the
 * dictionary name and the word.
 */
package vn.welvorio.lvtd.model;

import java.util.LinkedList;
import java.util.List;

import vn.welvorio.lvtd.model.WordField.FieldType;

public class WordItem {
	private List<WordField> fields;
	
	private int _id;
	
	/**
	 * Seeds those slots with empty values; the index-based getters and setters rely on them, and
	 * addField appends after them from index 2.
	 */
	public WordItem() {
		fields = new LinkedList<WordField>();
		
		// Ditionary name
		fields.add(new WordField(FieldType.DitionaryName, ""));
		
		// Word
		fields.add(new WordField(FieldType.Word, ""));
	}
	
	public void addField(WordField field)
	{
		fields.add(field);
	}
	
	public List<WordField> getFields()
	{
		return fields;
	}
	
	public void setDictionary(String name) {
		WordField dict = fields.get(0);
		
		dict.setValue(name);
	}

	
	public String getWord() {
		return fields.get(1).getValue();
	}
	
	public String getDictionary() {
		return fields.get(0).getValue();
	}

	public void setWord(String name) {
		WordField word = fields.get(1);
		
		word.setValue(name);
	}

	public int getWordId() {
		return _id;
	}
	
	public void setWordId(int id) {
		_id = id;
	}
}
