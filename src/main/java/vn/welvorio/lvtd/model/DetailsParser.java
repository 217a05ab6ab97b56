/*
 * Turns one encoded entry string into a WordItem: parse splits it into records, startTag types a
 * new WordField by the record's first character, characters strips cross-reference markers and
 * keeps their spans as highlights, and endTag appends the field. The inField flag enforces that
 * start, characters, end order and throws BadDataException when it is broken. State lives on the
 * one shared instance, so getWordEntry returns the item from the latest parse.
 */
package vn.welvorio.lvtd.model;

import android.util.Log;

import java.util.LinkedList;

import vn.welvorio.lvtd.model.WordField.FieldType;

public class DetailsParser {
	private final static String DEBUG_TAG = "[DetailsParser]";
	/**
	 * Pairs of this character bracket a cross-reference word in field text; they are removed from
	 * the value and become highlight ranges.
	 */
	public static final char CROSS_REF_WORD_TAG = 0x02;

	private static final char PHONETIC_FIELD_TAG = 'a';
	private static final char SPELLING_FIELD_TAG = 'b';
	private static final char PART_OF_SPEECH_FIELD_TAG = 'c';
	private static final char MEANING_FIELD_TAG = 'd';
	private static final char EXAMPLE_FIELD_TAG = 'e';
	private static final char EXAMPLE_MEANING_FIELD_TAG = 'f';
	private static final char IDIOM_FIELD_TAG = 'g';
	private static final char IDIOM_MEANING_FIELD_TAG = 'h';
	private static final char IDIOM_EXAMPLE_FIELD_TAG = 'i';
	private static final char IDIOM_EXAMPLE_MEANING_FIELD_TAG = 'j';

	/**
	 * Ends a record; the character after it is the next record's tag.
	 */
	private static final char SEPARATED_TAG = 0x01;

	private static DetailsParser instance = null;

	public boolean inField = false;
	
	public WordField mField;
	public WordItem mItem;

	public WordItem getWordEntry()
	{
		return mItem;
	}
	
	private DetailsParser() {

	}

	/**
	 * Lazily creates the single shared parser.
	 */
	static public DetailsParser instance()
	{
		if (instance == null)
			instance = new DetailsParser();

		return instance;
	}
	
	private void reset()
	{
		inField = false;
		mField = null;
	}

	public void parse(String data) throws BadDataException {
		Log.i(DEBUG_TAG, "parsing: " + data);
		int pos = 0;
		
		reset();

		mItem = new WordItem();

		// Stops before the last character, so a lone trailing tag makes no field. Example: "aX",
		// separator, "bY" gives Phonetic "X" and Spelling "Y".
		while (pos < (data.length() - 1)) {
			char tag = data.charAt(pos);

			startTag(tag);

			int end = data.indexOf(SEPARATED_TAG, pos + 1);
			if (end < 0)
				end = data.length();

			characters(data, pos + 1, end);

			endTag();

			pos = end + 1;
		}
	}

	private void startTag(char tag) throws BadDataException {
		if (inField)
			throw new BadDataException();
		inField = true;
		mField = new WordField();
		
		// Any other tag leaves the field's type null.
		switch (tag) {
		case PHONETIC_FIELD_TAG:
			mField.setType(FieldType.Phonetic);
			break;
		case SPELLING_FIELD_TAG:
			mField.setType(FieldType.Spelling);
			break;
		case PART_OF_SPEECH_FIELD_TAG:
			mField.setType(FieldType.PartOfSpeech);
			break;
		case MEANING_FIELD_TAG:
			mField.setType(FieldType.Meaning);
			break;
		case EXAMPLE_FIELD_TAG:
			mField.setType(FieldType.Example);
			break;
		case EXAMPLE_MEANING_FIELD_TAG:
			mField.setType(FieldType.ExampleMeaning);
			break;
		case IDIOM_FIELD_TAG:
			mField.setType(FieldType.Idiom);
			break;
		case IDIOM_MEANING_FIELD_TAG:
			mField.setType(FieldType.IdiomMeaning);
			break;
		case IDIOM_EXAMPLE_FIELD_TAG:
			mField.setType(FieldType.IdiomExample);
			break;
		case IDIOM_EXAMPLE_MEANING_FIELD_TAG:
			mField.setType(FieldType.IdiomExampleMeaning);
			break;
		}
		
	}

	private void endTag() throws BadDataException {
		if (!inField)
			throw new BadDataException();
		
		mItem.addField(mField);
		
		inField = false;
	}

	private void characters(String data, int start, int end)
			throws BadDataException {
		if (!inField)
			throw new BadDataException();

		String plainText = data.substring(start, end);
		
		// Loại bỏ cross ref word tag
		LinkedList<WordField.Range> ranges = new LinkedList<WordField.Range>();
		int pos = 0;
		
		while (pos < plainText.length()) {
			int p = plainText.indexOf(CROSS_REF_WORD_TAG, pos);
			if (p >= 0) {
				WordField.Range range = new WordField.Range();
				range.from = p;
				p = plainText.indexOf(CROSS_REF_WORD_TAG, p + 1);
				// An opening marker without a closing one throws.
				if (p < 0)
					throw new BadDataException();
				range.to = p;
				ranges.add(range);
				pos = p + 1;
			} else
				pos = plainText.length();
		}
		
		// Maps offsets onto the marker-free text, since range i has 2i markers before its start
		// and 2i+1 before its end. Example, with ^ as marker: "a^bc^d^e^" gives raw ranges 1-4 and
		// 6-8, adjusted to 1-3 and 4-5, selecting "bc" and "e" of "abcde".
		for (int i = 0; i < ranges.size(); i++) {
			WordField.Range range = ranges.get(i);
			range.from -= i * 2;
			range.to -= (i * 2 + 1);
		}
		
		if (mField.getType() == FieldType.Phonetic)
			plainText = '[' + plainText + ']';
		
		mField.setValue(plainText.replaceAll(Character.toString(CROSS_REF_WORD_TAG), ""));
		mField.setHightlights(ranges);
	}
}
