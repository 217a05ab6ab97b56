/*
 * Converts Vietnamese text using character tables that stay in step. Each toned vowel sits in
 * VieACCENTED at index base*5 + tone, where base is the vowel's position in VieORIGINAL and tone
 * is its mark's position in ACCENT. RemoveAccent divides by five to drop the tone, ConvertFrom1258
 * multiplies back to merge a vowel with the mark after it, and ToLower maps between two tables
 * that match entry by entry.
 */
package vn.welvorio.lvtd.engine;

public class VieUtil {
	/**
	 * The five combining tone marks, in the same order as each group of five characters in
	 * VieACCENTED.
	 */
	private static String ACCENT = "\u0300\u0301\u0309\u0303\u0323";
	public static String VieACCENTED = "ÀÁẢÃẠẰẮẲẴẶẦẤẨẪẬÈÉẺẼẸỀẾỂỄỆÌÍỈĨỊÒÓỎÕỌỒỐỔỖỘỜỚỞỠỢÙÚỦŨỤỪỨỬỮỰỲÝỶỸỴàáảãạằắẳẵặầấẩẫậèéẻẽẹềếểễệìíỉĩịòóỏõọồốổỗộờớởỡợùúủũụừứửữựỳýỷỹỵ";
	public static String VieORIGINAL = "AĂÂEÊIOÔƠUƯYaăâeêioôơuưy";
	public static String VieALPHABET = "AaĂăÂâBbCcDdĐđEeÊêFfGgHhIiJjKkLlMmNnOoÔôƠơPpQqRrSsTtUuƯưVvWwXxYyZz";
	public static String VieALPHABETFULL = "AaÀàÁáẢảÃãẠạĂăẰằẮắẲẳẴẵẶặÂâẦầẤấẨẩẪẫẬậBbCcDdĐđEeÈèÉéẺẻẼẽẸẹÊêỀềẾếỂểỄễỆệFfGgHhIiÌìÍíỈỉĨĩỊịJjKkLlMmNnOoÒòÓóỎỏÕõỌọÔôỒồỐốỔổỖỗỘộƠơỜờỚớỞởỠỡỢợPpQqRrSsTtUuÙùÚúỦủŨũỤụƯưỪừỨứỬửỮữỰựVvWwXxYyỲỳÝýỶỷỸỹỴỵZz";

	public static String VieALPHABETLOWER = "aàáảãạăằắẳẵặâầấẩẫậbcdđeèéẻẽẹêềếểễệfghiìíỉĩịjklmnoòóỏõọôồốổỗộơờớởỡợpqrstuùúủũụưừứửữựvwxyỳýỷỹỵz";
	public static String VieALPHABETUPPER = "AÀÁẢÃẠĂẰẮẲẴẶÂẦẤẨẪẬBCDĐEÈÉẺẼẸÊỀẾỂỄỆFGHIÌÍỈĨỊJKLMNOÒÓỎÕỌÔỒỐỔỖỘƠỜỚỞỠỢPQRSTUÙÚỦŨỤƯỪỨỬỮỰVWXYỲÝỶỸỴZ";

	public static String RemoveAccent(String str) {
		char[] _str = str.toCharArray();
		for (int i = 0; i < _str.length; i++) {
			int index = VieUtil.VieACCENTED.indexOf(str.charAt(i));
			if (index != -1) {
				// Only the tone is dropped. For example, Ắ at index 6 gives 6/5 = 1, the base Ă,
				// so breve, circumflex and horn survive and Đ is left unchanged.
				_str[i] = VieUtil.VieORIGINAL.charAt(index / 5);
			}
		}
		return new String(_str);
	}

	public static String ToLower(String str) {
		char[] _str = str.toCharArray();
		for (int i = 0; i < _str.length; i++) {
			// VieALPHABETUPPER and VieALPHABETLOWER must keep the same length and order;
			// characters in neither table, such as digits, are copied unchanged.
			int index = VieUtil.VieALPHABETUPPER.indexOf(str.charAt(i));
			if (index != -1) {
				_str[i] = VieUtil.VieALPHABETLOWER.charAt(index);
			}
		}
		return new String(_str);
	}

	public static int AlphabetIndex(char ch) {
		// Upper and lower case interleave in VieALPHABETFULL, so this index sorts letters in
		// Vietnamese alphabet order; -1 means the character is not a Vietnamese letter.
		return VieUtil.VieALPHABETFULL.indexOf(ch);
	}

	public static boolean IsVieChar(char ch) {
		return VieUtil.VieALPHABETFULL.indexOf(ch) != -1;
	}

	/** Combines a vowel followed by a combining tone mark (as in CP1258) into the precomposed character. */
	public static String ConvertFrom1258(String text) {
		String result = "";
		if (text.length() > 1) {
			result = "";
			char currentCh = ' ';
			boolean accentAdded = false;
			char previousCh = text.charAt(0);
			for (int i = 1; i < text.length(); i++) {
				currentCh = text.charAt(i);
				if (accentAdded) {
					accentAdded = false;
				} else {
					int accentIndex = VieUtil.ACCENT.indexOf(currentCh);
					int originIndex = VieUtil.VieORIGINAL
							.indexOf(previousCh);
					if (accentIndex != -1) {
						if (originIndex != -1) {
							// For a followed by U+0301: a is at 12 in VieORIGINAL and the mark is
							// at 1 in ACCENT, so 12*5+1 = 61 picks á.
							result += VieUtil.VieACCENTED.charAt(originIndex
									* 5 + accentIndex);
							accentAdded = true;
						} else
							result += previousCh;
					} else
						result += previousCh;
				}
				previousCh = currentCh;
			}
			// The last character is appended only if it was not a mark already merged; the result
			// is then trimmed, while input of one character or less is returned untrimmed.
			if (!accentAdded)
				result += currentCh;
			return result.trim();
		} else
			return text;
	}

}
