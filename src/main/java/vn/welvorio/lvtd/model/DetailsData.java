/*
 * Wraps the fields of a WordItem into display lines, splits each line into plain and highlighted
 * pieces, and answers selection and lookup queries over that layout. reloadContent runs wrap on
 * each field after the first; wrap asks findBreak for each line break, and each new Line cuts its
 * span into Pieces at the paragraph's highlight ranges. Lines and pieces are kept per paragraph
 * and, for paragraphs that wrap, in flat document-wide lists. Selections are stored as [line,
 * piece-in-line, caret] triples, where LOWER_BOUND and UPPER_BOUND stand for before and after all
 * content. The justify methods order these triples, make them real positions and snap them to word
 * edges before getSelectionText, getSelectionStart, getSelectionEnd and isValidSelection use them.
 */
package vn.welvorio.lvtd.model;

import java.security.InvalidParameterException;
import java.util.LinkedList;
import java.util.List;

import vn.welvorio.lvtd.Util;
import vn.welvorio.lvtd.model.DetailsData.Paragraph.Line;
import vn.welvorio.lvtd.model.DetailsData.Paragraph.Piece;
import vn.welvorio.lvtd.model.WordField.FieldType;
import vn.welvorio.lvtd.model.WordField.Range;
import vn.welvorio.lvtd.ui.DetailsHelper;

public class DetailsData {

	/**
	 * Lines of loaded paragraphs in display order; line indices in selection triples and in
	 * getPiece refer to this list.
	 */
	private List<Line> mDataLines;
	/**
	 * Pieces in document order, so the pieces between two selection endpoints form a contiguous
	 * run of indices.
	 */
	private List<Piece> mDataPieces;
	/**
	 * Triple [line index, piece index within line, caret within piece]; it may lie after
	 * mSelectionEnd, since the justify methods pick the earlier endpoint themselves.
	 */
	private int[] mSelectionStart;
	private int[] mSelectionEnd;
	private float mPageWidth;
	private WordItem mItem;
	private DetailsHelper mHelper;
	/**
	 * Sentinel for a position before all content; being far below any index, compare orders it
	 * first without a special case.
	 */
	private final static int LOWER_BOUND = -255;
	/**
	 * Sentinel for a position after all content; compare needs explicit checks for it because -1
	 * would otherwise sort before index 0.
	 */
	private final static int UPPER_BOUND = -1;
	/**
	 * When true, a selection with both endpoints in one highlighted piece grows to cover that
	 * whole highlight range.
	 */
	private boolean isAutoSelecting;
	
	public DetailsData(int width, DetailsHelper helper) {
		super();
		mHelper = helper;
		mPageWidth = width;
		mDataLines = new LinkedList<Line>();
		mDataPieces = new LinkedList<Piece>();
		// Both endpoints start at LOWER_BOUND, which validDecrease turns into null, so no
		// selection text exists until endSelection is called.
		mSelectionEnd = new int[]{LOWER_BOUND, LOWER_BOUND, LOWER_BOUND};
		mSelectionStart = new int[]{LOWER_BOUND, LOWER_BOUND, LOWER_BOUND};
	}
	
	public void setPageWidth(float width) {
		mPageWidth = width;
		// Re-wraps at once, because every line break depends on the width.
		reloadContent(mHelper);
	}
	
	public void setItem(WordItem item) {
		if (item == null)
			throw new InvalidParameterException();
		mItem = item;
		// Rebuilds lines and pieces for the new item; the selection triples are not reset and now
		// index into the new layout.
		reloadContent(mHelper);
	}
	
	public DetailsHelper getHelper() {
		return mHelper;
	}

	public void startSelection(int lineIndex, int pieceIndex, int caretPos) {
		mSelectionStart[0] = lineIndex;
		mSelectionStart[1] = pieceIndex;
		mSelectionStart[2] = caretPos;
	}
	
	public void endSelection(int lineIndex, int pieceIndex, int caretPos) {
		mSelectionEnd[0] = lineIndex;
		mSelectionEnd[1] = pieceIndex;
		mSelectionEnd[2] = caretPos;
	}
	
	/**
	 * Position in the flat piece list, or -1 if the piece is not in the current layout.
	 */
	public int getIndexOfPiece(Piece piece) {
		return mDataPieces.indexOf(piece);
	}
	
	public int getLineIndexOf(Piece piece) {
		return piece.getLineIndex();
	}
	
	public int getIndexInLine(Piece piece) {
		return piece.getLine().getPieces().indexOf(piece);
	}
	
	// lineIndex, pieceIndex, caretpos
	private int compare(int[] pos1, int[] pos2) {
		// Orders two triples by line, then piece, then caret, returning -1, 0 or 1, with
		// UPPER_BOUND above any real index at each level. Example: [2, 0, 3] against [2, 1, 0]
		// differ at the piece and give -1; [-1, 0, 0] against [5, 2, 2] gives 1.
		int result = -1;
		if (pos1[0] == pos2[0]) {
			if (pos1[1] == pos2[1]) {
				if (pos1[2] == pos2[2]) {
					result = 0;
				} else if (pos1[2] == UPPER_BOUND || (pos2[2] != UPPER_BOUND && pos1[2] > pos2[2])) {
					result = 1;
				}
			} else if (pos1[1] == UPPER_BOUND || (pos2[1] != UPPER_BOUND && pos1[1] > pos2[1])) {
				result = 1;
			}
		} else if (pos1[0] == UPPER_BOUND || (pos2[0] != UPPER_BOUND && pos1[0] > pos2[0])) {
			result = 1;
		}
		return result;
	}
	
	/**
	 * True only when both endpoints lie in the same existing piece and that piece is a highlight;
	 * carets are not compared.
	 */
	public boolean isSelectionHighlighted() {
		boolean result = false;
		if (mSelectionEnd != null && mSelectionStart != null 
				&& mSelectionStart[0] == mSelectionEnd[0] && mSelectionStart[1] == mSelectionEnd[1]
					&& mSelectionStart[0] >=0 && mSelectionStart[0] < mDataLines.size()) {
			Line line = mDataLines.get(mSelectionStart[0]);
			if (mSelectionStart[1] >= 0 && mSelectionStart[1] < line.getPieces().size()) {
				Piece piece = line.getPieces().get(mSelectionStart[1]);
				result = piece.isHighlight();
			}
		}
		return result;
	}
	
	private int[] validDecrease(int[] pos) {
		int[] pEnd = null;
		if (pos == null) {
			return null;
		}
		pEnd = new int[3];
		System.arraycopy(pos, 0, pEnd, 0, 3);
		if (pEnd[0] == LOWER_BOUND) {
			return null;
		} else if (getLineCount() == 0) {
			return null;
		}
		// A whole-document end maps to the end of the last line.
		if (pEnd[0] == UPPER_BOUND) {
			pEnd[0] = getLineCount() - 1;
			pEnd[1] = UPPER_BOUND;
		}
		if (pEnd[1] < 0 ) {
			if (pEnd[1] == LOWER_BOUND) {
				pEnd[0] --;
			}
			while (pEnd[0] >= 0 && getPieceCountAtLine(pEnd[0]) == 0) {
				pEnd[0]--;
			}
			if (pEnd[0] < 0) {
				return null;
			} else {
				pEnd[1] = getPieceCountAtLine(pEnd[0]) -1;
				pEnd[2] = getPieceString(pEnd[0], pEnd[1]).length();
			}
		}
		return pEnd;
	}
	
	private int[] validIncrease(int[] pos) {
		int[] pStart = null;
		if (pos == null) {
			return null;
		}
		pStart = new int[3];
		System.arraycopy(pos, 0, pStart, 0, 3);
		if (pStart[0] == UPPER_BOUND) {
			return null;
		} else if (getLineCount() == 0) {
			return null;
		}
		if (pStart[0] == LOWER_BOUND) {
			pStart[0] = 0;
			pStart[1] = LOWER_BOUND;
		}
		if (pStart[1] < 0) {
			if (pStart[1] == UPPER_BOUND) {
				pStart[0]++;
			}
			while (pStart[0] < getLineCount() && getPieceCountAtLine(pStart[0]) == 0) {
				pStart[0]++;
			}
			if (pStart[0] >= getLineCount()) {
				return null;
			} else {
				pStart[1] = 0;
				pStart[2] = 0;
			}
		}
		return pStart;
	}
	
	/**
	 * Returns null when either endpoint normalizes to null and an empty string when the start is
	 * not before the end. Across pieces it joins the tail of the start piece, each whole piece
	 * between, and the head of the end piece with a space at every piece boundary, and normalize
	 * collapses the doubled spaces this can produce.
	 */
	public String getSelectionText() {
		String result = null;
		int[] pStart = justifySelectionStart(isAutoSelecting);
		int[] pEnd = justifySelectionEnd(isAutoSelecting);
		if (pStart == null || pEnd == null) {
			return result;
		}
		if (compare(pStart, pEnd) >= 0) {
			return "";
		}
		if (pStart[0] == pEnd[0] && pStart[1] == pEnd[1]) {
			return getPieceString(pStart[0], pStart[1]).substring(pStart[2], pEnd[2]);
		}
		String start = getPieceString(pStart[0], pStart[1]).substring(pStart[2]);
		String end = getPieceString(pEnd[0], pEnd[1]).substring(0, pEnd[2]);
		StringBuffer buf = new StringBuffer(start + " ");
		// The middle pieces are found by position in the flat list, which holds pieces in document
		// order.
		int iStart = mDataPieces.indexOf(getPiece(pStart[0], pStart[1])) + 1;
		
		int iEnd = mDataPieces.indexOf(getPiece(pEnd[0], pEnd[1]));
		for (int i = iStart; i < iEnd; i++) {
			buf.append(mDataPieces.get(i).getText()).append(" ");
		}
		buf.append(end);
		return normalize(buf.toString());
	}
	
	/**
	 * Trims the string and collapses each run of spaces to one, so "  look   up " becomes "look
	 * up"; other whitespace is kept.
	 */
	private String normalize(String s) {
		if (s != null) {
			StringBuffer buf = new StringBuffer();
			String s1 = s.trim();
			int i = 0;
			int j = s1.indexOf(' ');
			while (j != -1) {
				buf.append(s1.substring(i, j)).append(" ");
				// Skips the rest of the space run so only one space is kept.
				while (j < s1.length() && s1.charAt(j) == ' ') {
					j++;
				}
				i = j;
				j = s1.indexOf(' ', i);
			}
			j = s1.length();
			if (j > i) {
				buf.append(s1.substring(i, j));
			} else {
				buf.deleteCharAt(buf.length() - 1);
			}
			return buf.toString();
		} else {
			return null;
		}
	}
	
	/**
	 * Normalized selection start: the earlier endpoint is made real by validIncrease, then either
	 * widened to the start of its highlight (auto mode, both endpoints in one highlighted piece)
	 * or moved back to the start of its word. Returns null when there is no position or the caret
	 * is not inside the piece.
	 */
	private int[] justifySelectionStart(boolean isAuto) {
		int[] nStart = validIncrease((compare(mSelectionStart, mSelectionEnd) <= 0) ? mSelectionStart : mSelectionEnd);
		if (nStart == null) {
			return null;
		}
		if (mSelectionEnd != null && mSelectionStart[0] == mSelectionEnd[0] && mSelectionStart[1] == mSelectionEnd[1] && isAuto) {
			Piece p = getPiece(nStart[0], nStart[1]);
			if (p.isHighlight()) {
				nStart[2] = 0;
				Paragraph para = p.getLine().getPara();
				// The highlight is looked up by the piece's start offset; ret[0] is its first
				// piece as a paragraph piece index, turned back into line and piece-in-line below.
				Range r = para.getHighlightForPosition(p.getFrom());
				
				int[] ret = para.getPiecesInRange(r);
				if (ret == null) {
					return null;
				}
				nStart[0] = getLineIndexOf(para.getPieces().get(ret[0]));
				nStart[1] = getIndexInLine(para.getPieces().get(ret[0]));
				nStart[2] = 0;
				return nStart;
			}
		}
		String s = getPieceString(nStart[0], nStart[1]);
		int caret = nStart[2];
		if (caret >= s.length() || caret < 0) {
			return null;
		}
		// A Chinese character is a word by itself, so the caret stays. Otherwise it steps forward
		// off punctuation, then back to just after the previous delimiter; the second set leaves
		// out hyphen and apostrophe so such words stay whole. Example: in "well-known word" caret
		// 7 walks back through the hyphen to 0, and caret 10 (the space) moves to 11, steps back
		// to 10 and ends at 11.
		if (!Util.ischinese(s.charAt(caret))) {
			while (caret < s.length() -1 && "-'+(){}[]>=<\\,;:_&#!?%/\"$. ".indexOf(s.charAt(caret)) >= 0) {
				caret++;
			}
			while (caret > 0 && "+(){}[]>=<\\,;:_&#!?%/\"$. ".indexOf(s.charAt(caret)) < 0) {
				caret--;
			}
			if ("+(){}[]>=<\\,;:_&#!?%/\"$. ".indexOf(s.charAt(caret)) >= 0) {
				caret++;
			}
		}
		nStart[2] = caret;
		return nStart;
	}

	/**
	 * Normalized selection end, built like justifySelectionStart but from the later endpoint
	 * through validDecrease: auto mode widens to the end of the highlight's last piece, otherwise
	 * the caret moves to the end of its word. The caret is exclusive, so one equal to the piece
	 * length is already a word end.
	 */
	private int[] justifySelectionEnd(boolean isAuto) {
		int[] nEnd = validDecrease((compare(mSelectionStart, mSelectionEnd) > 0) ? mSelectionStart : mSelectionEnd);
		if (nEnd == null) {
			return null;
		}
		String s = getPieceString(nEnd[0], nEnd[1]);
		if (mSelectionStart != null && mSelectionStart[0] == mSelectionEnd[0] && mSelectionStart[1] == mSelectionEnd[1] && isAuto) {
			Piece p = getPiece(nEnd[0], nEnd[1]);
			if (p.isHighlight()) {
				nEnd[2] = s.length();
				Paragraph para = p.getLine().getPara();
				Range r = para.getHighlightForPosition(p.getFrom());
				
				int[] ret = para.getPiecesInRange(r);
				if (ret == null) {
					return null;
				}
				nEnd[0] = getLineIndexOf(para.getPieces().get(ret[2]));
				nEnd[1] = getIndexInLine(para.getPieces().get(ret[2]));
				nEnd[2] = getPieceString(nEnd[0], nEnd[1]).length();
				return nEnd;
			}
		}
		int caret = nEnd[2];
		if (caret > s.length() || caret < 0) {
			return null;
		}
		if (caret == s.length()) {
			return nEnd;
		}
		// Steps back off punctuation, then forward to the next delimiter; in "well-known word"
		// caret 7 ends at 10, just after "well-known". A Chinese character is taken whole by
		// moving past it.
		if (!Util.ischinese(s.charAt(caret))) {
			while (caret > 0 && "-'+(){}[]>=<\\,;:_&#!?%/\"$. ".indexOf(s.charAt(caret)) >= 0) {
				caret--;
			}
			while (caret < s.length() && "+(){}[]>=<\\,;:_&#!?%/\"$. ".indexOf(s.charAt(caret)) < 0) {
				caret++;
			}
		} else {
			caret++;
		}
		nEnd[2] = caret;
		return nEnd;
	}
	
	/**
	 * Returns up to count space-separated words from the word at the normalized selection start,
	 * ignoring auto mode; punctuation other than a space ends the phrase early. Offsets switch to
	 * the paragraph text, so the phrase may run past the piece and line.
	 */
	public String getPhraseWithWordCount(int count) {
		String string = null;
		int[] nStart = justifySelectionStart(false);
		if (nStart != null) {
			Piece p = getPiece(nStart[0], nStart[1]);
			Paragraph para = p.getLine().getPara();
			
			int start = p.getFrom() + nStart[2];
			String paraText = para.getText();
			while (start < paraText.length() 
					&& paraText.charAt(start) == ' ') {
				start++;
			}
			int end = start;
			while (end < paraText.length() 
					&& ("+(){}[]>=<\\,;:_&#!?%/\"$. ".indexOf(paraText.charAt(end)) < 0 
							|| paraText.charAt(end) == ' ')) {
				end++;
				// count drops at each word-to-space step: in "to look up a word" from offset 3
				// with count 2 it drops at offsets 7 and 10, giving "look up". A count at or below
				// zero never reaches zero, so the scan runs to the next other delimiter or the
				// paragraph end.
				if (end != paraText.length() && paraText.charAt(end - 1) != ' ' 
						&& paraText.charAt(end) == ' ') {
					count--;
					if (count == 0) {
						break;
					}
				}
			}
			// A Chinese first character yields just that character, taken from the unskipped start
			// offset.
			if (Util.ischinese(paraText.substring(start, start + 1).charAt(0))) {
				start = p.getFrom() + nStart[2];
				end = start + 1;
			}
			string = paraText.substring(start, end).trim();
		}
		return string;
	}
	
	/**
	 * Discards the layout and rebuilds it from the item's fields; field 0 is never laid out, and a
	 * field whose wrapping fails adds no lines. Lines and pieces are appended paragraph by
	 * paragraph so the two flat lists agree.
	 */
	public void reloadContent(DetailsHelper helper) {
		if (helper == null)
			throw new InvalidParameterException();
		mHelper = helper;
		mDataLines.clear();
		mDataPieces.clear();
		if (mItem != null) {
			for (int i = 1; i < mItem.getFields().size(); i++) {
				Paragraph para = wrap(mItem.getFields().get(i));
				if (para != null) {
					for (int j = 0; j < para.mParaLines.size(); j++) {
						mDataLines.add(para.mParaLines.get(j));
					}
					mDataPieces.addAll(para.getPieces());
				}
			}
		}
	}

	/**
	 * Breaks one field into a Paragraph of lines. The first line also leaves room for the bullet,
	 * later lines only for the indent. After each break, newline, carriage return and tab
	 * characters are skipped so they start no line. Returns null as soon as findBreak gives no
	 * characters for a line.
	 */
	private Paragraph wrap(WordField field) {
		String value = field.getValue();
		List<Range> hightlights = field.getHighlights();
		FieldType type = field.getType();
		Paragraph para = new Paragraph(type, value, hightlights);
		int start = 0;
		
        float width = mPageWidth - mHelper.getIndentFor(type);
        int end = start + findBreak(field.getValue().substring(start), width - mHelper.getBulletWidthFor(type));
        if (end > start) { // The first line is not empty.
        	para.createLine(start, end);
		
			while (end < value.length() 
					&& (value.charAt(end) == '\n' || value.charAt(end) == '\r' || value.charAt(end) == '\t')) 
				end++;
			start = end;
		
			while (start < value.length()) {
				end = start + findBreak(field.getValue().substring(start), width);
				if (end > start) {
					para.createLine(start, end);
				} else {
					return null;
				}
				while (end < value.length() 
						&& (value.charAt(end) == '\n' || value.charAt(end) == '\r' || value.charAt(end) == '\t'))
					end++;
				start = end;
			}
			return para;
	    } else {
	    	return null;
	    }
	}

	/**
	 * Returns how many leading characters of t fit on one line. Text that fits whole ends at its
	 * first newline or carriage return. Otherwise growing prefixes are measured and the break
	 * falls just after the last punctuation seen up to the first overflowing character, plus
	 * following spaces; with no punctuation it cuts before that character. Example: if "ab c" fits
	 * but "ab cd" overflows, 3 is returned.
	 */
	private int findBreak(String t, float pageWidth) {
		int result = 0;
		if (t == null || pageWidth <= 0) {
			return 0;
		}

		String punctuations = "-'+(){}[]>=<\\,;:_&#!?%/\"$. ";
		if (mHelper.getStringWidth(t) < pageWidth) {
		    int end1 = t.indexOf('\n');
		    if (end1 == -1)
		    	end1 = t.length();
		    int end2 = t.indexOf('\r');
		    if (end2 == -1)
		    	end2 = t.length();
		    return Math.min(end1, end2);
		}
		
		int breakPosition = -1;
		int i = 0;
		int l = t.length();
		while (i < l) {
			char c = t.charAt(i);
			// The punctuation check runs before the width test, so the overflowing character
			// itself can be the break point.
			if (punctuations.indexOf(c) >= 0)
				breakPosition = i;
			if (mHelper.getStringWidth(t.substring(0, i + 1)) > pageWidth)
				break;
			i++;
		}
		// No prefix overflowed, so the whole text is taken.
		if (i == l)
			return l;
		if (breakPosition == -1)
			return i;
		result = breakPosition + 1;
		while (result < l && t.charAt(result) == ' ') {
			result++;
		}
		return result;
	}

	/**
	 * Compares by identity with the first line of the line's own paragraph.
	 */
	public boolean isFirstLineOfPara(int index) {
		boolean result = false;
		if (index >= 0 && index < mDataLines.size()) {
			Line l = mDataLines.get(index);
			Line first = l.getPara().mParaLines.get(0);
			if (l == first) {
				result = true;
			}
		}
		return result;
	}
	
	public String getLineString(int index) {
		if (index < 0 || index >= mDataLines.size()) {
			return (""); 
		}
		Line l = mDataLines.get(index);
		return l.getValue();
	}
	
	public FieldType getLineType(int index) {
		if (index < 0 || index >= mDataLines.size()) {
			return FieldType.Undefined; 
		}
		Line l = mDataLines.get(index);
		return l.getPara().getType();
	}

	/**
	 * Returns null for an out-of-range line or piece index; getPieceString turns that into an
	 * empty string.
	 */
	public Piece getPiece(int line, int piece) {
		if (line < 0 || line >= mDataLines.size() || piece < 0 || piece >= getPieceCountAtLine(line)) {
			return null;
		}
		Line l = mDataLines.get(line);
		return l.mPieces.get(piece);
	}
	
	/**
	 * Index into the flat piece list; unlike the two-index overload it has no range check.
	 */
	public Piece getPiece(int pos) {
		return mDataPieces.get(pos);
	}
	
	public String getPieceString(int line, int piece) {
		String value;
		Piece p = getPiece(line, piece);
		if (p == null) {
			value = "";
		} else {
			value = p.getText();
		}
		return value;
	}

	public float getPieceWidth(int line, int piece) {
		String s = getPieceString(line, piece);
		return mHelper.getStringWidth(s);
	}
	
	/**
	 * Returns candidate phrases at character pos of a line, setting isHighlight[0] to say whether
	 * a highlight matched; the array needs one slot. Inside a highlight the range's whole text is
	 * the only entry. Otherwise entries start at the word containing pos and each adds one more
	 * space-separated word, up to count. Example: "look up a word." at offset 0 with count 3 gives
	 * "look", "look up", "look up a".
	 */
	public String[] getPhraseAt(int lineIndex, int pos, int count, boolean[] isHighlight) {
		String[] result = null;
		if (lineIndex < 0 || lineIndex >= mDataLines.size()) {
			isHighlight[0] = false;
			return result;
		}
		Line line = mDataLines.get(lineIndex);
		// pos is relative to the line, so adding the line's start offset makes it a paragraph
		// offset.
		int caret = pos + line.mFrom;
		if (line.getPara().mParaHighlights != null) {
			for (int i = 0; i < line.getPara().mParaHighlights.size(); i++) {
				Range range = line.getPara().mParaHighlights.get(i);
				if (caret >= range.from && caret < range.to) {
					String ret = line.getPara().string.substring(range.from, range.to);
					isHighlight[0] = true;
					return new String[]{ret};
				}
			}
		}
		String v = line.getPara().string;
		if (caret >= v.length()) {
			isHighlight[0] = false;
			return null;
		}
		// A caret on a delimiter is not in a word, so there is no phrase.
		if ("+(){}[]>=<\\,;:_&#!?%/\"$. ".indexOf(v.charAt(caret)) >= 0) {
			isHighlight[0] = false;
			return null;
		}
		// Walks back to the delimiter before the word, or to -1, then steps forward to the word's
		// first character.
		while (caret >= 0 && "+(){}[]>=<\\,;:_&#!?%/\"$. ".indexOf(v.charAt(caret)) < 0) {
			caret--;
		}
		caret++;
		int start = caret;
		String[] temp = new String[count];
		int l = 0;
		while (true) {
			if ("+(){}[]>=<\\,;:_&#!?%/\"$. ".indexOf(v.charAt(caret)) >= 0) {
				temp[l] = v.substring(start, caret);
				l++;
				// Only a space continues the phrase; other punctuation ends it.
				if (v.charAt(caret) != ' ') {
					break;
				}
			}
			caret++;
			if (caret >= v.length() || l >= count) {
				break;
			}
		}
		// The text ended without a delimiter, so the last word is closed here if there is room.
		if (caret == v.length() && l < count) {
			temp[l] = v.substring(start, v.length());
			l++;
		}
		result = new String[l];
		System.arraycopy(temp, 0, result, 0, l);
		isHighlight[0] = false;
		return result;
	}
	
	public boolean isPieceHighlight(int line, int piece) {
		boolean result = false;
		if (line < 0 || line >= mDataLines.size() || piece < 0 || piece >= getPieceCountAtLine(line)) {
			return result;
		}
		Line l = mDataLines.get(line);
		Piece p = l.mPieces.get(piece);
		return p.isHighlight();
	}

	/**
	 * Zero for an out-of-range line index as well as for an empty line.
	 */
	public int getPieceCountAtLine(int number) {
		int value = 0;
		if (number >= 0 && number < mDataLines.size()) {
			Line l = mDataLines.get(number);
			value = l.mPieces.size();
		}
		return value;
	}

	public int getLineCount() {
		return mDataLines.size();
	}

	/**
	 * The justified position in the current auto mode, or null; it is a fresh array, so changing
	 * it does not move the selection.
	 */
	public int[] getSelectionStart() {
		return justifySelectionStart(isAutoSelecting);
	}
	
	public int[] getSelectionEnd() {
		return justifySelectionEnd(isAutoSelecting);
	}
	
	/**
	 * Equal endpoints count as valid, although getSelectionText returns an empty string for them.
	 */
	public boolean isValidSelection() {
		int[] end = justifySelectionEnd(isAutoSelecting), start = justifySelectionStart(isAutoSelecting);
		return end != null && start != null && compare(end, start) >= 0;
	}

	/**
	 * Changes how the public selection getters and getSelectionText treat a selection inside one
	 * highlighted piece.
	 */
	public void setAutoSelecting(boolean isAuto) {
		isAutoSelecting = isAuto;
	}
	
	/**
	 * One field's text, type and highlight ranges with the lines wrap cut from it; line and piece
	 * offsets index into string.
	 */
	class Paragraph {
		private List<Piece> mParaPieces;
		private List<Line> mParaLines;
		private String string;
		private FieldType mType;
		private List<Range> mParaHighlights;
	
		public Paragraph(FieldType type, String string, List<Range> hightligths) {
			super();
			mType = type;
			this.string = string;
			mParaLines = new LinkedList<Line>();
			mParaPieces = new LinkedList<Piece>();
			mParaHighlights = hightligths;
		}

		/**
		 * Lines are created in text order, which keeps the piece list sorted by offset for the
		 * binary search in getPiecesInRange.
		 */
		private void createLine(int from, int end) {
			Line line = new Line(from, end);
			mParaLines.add(line);
			mParaPieces.addAll(line.getPieces());
		}

		public List<Line> getLines() {
			return mParaLines;
		}
		
		/**
		 * Index of this paragraph's first line in the document line list, or -1 when it has no
		 * lines or is not loaded.
		 */
		public int getStartLine() {
			if (mParaLines == null || mParaLines.size() == 0) {
				return -1;
			}
			return mDataLines.indexOf(mParaLines.get(0));
		}
		
		public int getLineCount() {
			return mParaLines.size();
		}

		public List<Piece> getPieces() {
			return mParaPieces;
		}
		
		/**
		 * Returns the highlight containing the paragraph offset, or null; the first range ending
		 * after the offset decides, so the list is read as ordered by position.
		 */
		public Range getHighlightForPosition(int posInPara) {
			if (mParaHighlights != null) {
				for (Range r : mParaHighlights) {
					if (r.to > posInPara) {
						if (r.from <= posInPara) {
							return r;
						} else {
							return null;
						}
					}
				}
			}
			return null;
		}
		
		// piece index , caret index in piece, piece index and caret index
		public int[] getPiecesInRange(Range range) {
			// A binary search finds the piece containing range.from, then a forward scan finds the
			// first piece reaching range.to; the result holds paragraph piece indices with offsets
			// inside them. Example: pieces [0,5), [5,9), [9,20) and range [5,9) give {1, 0, 1, 4}.
			// Returns null when range.from is before the first piece or at or past the last one's
			// end.
			if (range == null || range.from > range.to) {
				throw new InvalidParameterException();
			}
			if (mParaPieces == null || mParaPieces.size() == 0) {
				return null;
			} else if (mParaPieces.get(0).getFrom() > range.from) {
				return null;
			} else if (mParaPieces.get(mParaPieces.size() -1).getTo() <= range.from) {
				return null;
			}
			int startIndex = 0;
			int endIndex = mParaPieces.size() - 1;
			int index = 0;
			boolean bFound = false;
			while (startIndex <= endIndex) {
				index = (startIndex + endIndex) / 2;
				if (mParaPieces.get(index).getFrom() > range.from) {
					endIndex = index - 1;
				} else if (mParaPieces.get(index).getTo() > range.from) {
					bFound = true;
					break;
				} else {
					startIndex = index + 1;
				}
			}
			if (!bFound) {
				return null;
			}
			startIndex = index;
			endIndex = startIndex;
			
			for (; endIndex < mParaPieces.size() && mParaPieces.get(endIndex).getTo() < range.to; endIndex++) {
				
			}
			int startLocalPos = range.from - mParaPieces.get(startIndex).getFrom();
			int endLocalPos;
			// A range running past the last piece is clipped to that piece's full length.
			if (endIndex >= mParaPieces.size()) {
				endIndex = mParaPieces.size() - 1;
				endLocalPos = mParaPieces.get(endIndex).getTo() - mParaPieces.get(endIndex).getFrom();
			} else {
				if (mParaPieces.get(endIndex).getFrom() <= range.to) {
					endLocalPos = range.to - mParaPieces.get(endIndex).getFrom();
				} else {
					endIndex--;
					endLocalPos = mParaPieces.get(endIndex).getTo() - mParaPieces.get(endIndex).getFrom();
				}
			}
			return new int[] {startIndex, startLocalPos, endIndex, endLocalPos};
		}
		
		public String getText() {
			return string;
		}

		public List<Range> getHighlights() {
			return mParaHighlights;
		}

		public FieldType getType() {
			return mType;
		}
		
		/**
		 * One display line covering [mFrom, mTo) of the paragraph text, cut into pieces at
		 * highlight edges.
		 */
		class Line {
			private List<Piece> mPieces;
			private int mFrom, mTo;
			
			public Line(int from, int to) {
				super();
				mPieces = new LinkedList<Piece>();
				mFrom = from;
				mTo = to;
				// Skips highlights that end at or before the line start; the rest are consumed in
				// order.
				int i = 0;
				for (i = 0; i < mParaHighlights.size(); i++) {
					Range p = mParaHighlights.get(i);
					if (p.to > from) {
						break;
					}
				}

				// Alternates plain gaps and highlight spans, clipping each to the line end.
				// Example: line [0,12) with highlight [4,8) gives [0,4) plain, [4,8) highlight,
				// [8,12) plain. A highlight [10,15) crossing into the next line [12,20) ends this
				// line as [10,12) and starts the next as [12,15), so one highlight can span
				// several pieces.
				while (true) {
					boolean isHighlight;
					if (i < mParaHighlights.size()) {
						Range range = mParaHighlights.get(i);
						if (from < range.from) {
							isHighlight = false;
							mPieces.add(new Piece(this, from, Math.min(to, range.from), isHighlight));
							from = Math.min(to, range.from);
						} else {
							isHighlight = true;
							mPieces.add(new Piece(this, from, Math.min(to, range.to), isHighlight));
							from = Math.min(to, range.to);
							i++;
						}
					} else {
						isHighlight = false;
						mPieces.add(new Piece(this, from, to, isHighlight));
						from = to;
					}
					if (from >= to) {
						break;
					}
				}
			}
			
			public Paragraph getPara() {
				return Paragraph.this;
			}

			public String getValue() {
				return string.substring(mFrom, mTo);
			}
			
			public List<Piece> getPieces() {
				return mPieces;
			}

		}
		
		/**
		 * A run [mFrom, mEnd) of paragraph text that is wholly plain or wholly inside one
		 * highlight.
		 */
		class Piece {
			private boolean mIsHighlight;
			private int mFrom;
			private int mEnd;
			private Line mLine;
			
			public Piece(Line line, int fr, int en, boolean isHighlight) {
				super();
				mLine = line;
				mFrom = fr;
				mEnd = en;
				mIsHighlight = isHighlight;
			}
			
			public String getText() {
				return string.substring(mFrom, mEnd);
			}

			public boolean isHighlight() {
				return mIsHighlight;
			}

			public int getFrom() {
				return mFrom;
			}

			public int getTo() {
				return mEnd;
			}

			public Line getLine() {
				return mLine;
			}
			
			/**
			 * Linear search in the document line list; -1 if the line is not in the current
			 * layout.
			 */
			public int getLineIndex() {
				return mDataLines.indexOf(mLine);
			}
		}
	}

}
