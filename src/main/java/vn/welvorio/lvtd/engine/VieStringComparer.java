package vn.welvorio.lvtd.engine;

public class VieStringComparer {	
	
	public int Compares(String obj1, String obj2) {		
		return CompareStrings(obj1, obj2);
	}
	
	public int CompareStrings(String str1, String str2){					
		int result = 0;		
		String[] tokens1 = str1.split(" ");
		String[] tokens2 = str2.split(" ");
		
		int wordCount1 = tokens1.length;
		int wordCount2 = tokens2.length;
		
		int count = Math.min(wordCount1, wordCount2);
		
		String word1, word2;
		String origin1, origin2;
		for (int index = 0; index < count; index++) {
			word1 = tokens1[index];
			word2 = tokens2[index];
			
			if(word1.equals(word2))
				continue;
			
			origin1 = VieUtil.RemoveAccent(word1);
			origin2 = VieUtil.RemoveAccent(word2);
			
			if(!origin1.equals(origin2))//Nếu phần gốc (đã bỏ dấu) của word1 và word2 khác nhau thì ưu tiên xét origin 
				result = CompareWord(origin1, origin2);
			
			if(result == 0)
				result = CompareWord(word1, word2);
			
			if(result != 0)
				return result;
		}
		
		if(result == 0){
			if(wordCount1 == wordCount2)
				result = 0;
			else if(wordCount1 > wordCount2)//Nếu str1 dài hơn thì ưu tiên hơn(xuống sau)
				result = 1;
			else result = -1;//Nếu str1 ngắn hơn thì ưu tiên hơn(lên trước)
		}
		
		return result;
	}
	
	private int CompareWord(String word1, String word2){
		int result = 0;	
		int count = Math.min(word1.length(), word2.length());
		
		for (int i = 0; i < count; i++) {						
			result = CompareChar(word1.charAt(i), word2.charAt(i));
			if(result != 0)//Có sự khác biệt giữa hai chữ cái tại vị trí i
				return result;
		}
		if(result == 0){
			if(word1.length() == word2.length())
				result = 0;
			else if(word1.length() > word2.length())//Nếu word1 dài hơn, word2 là gốc thì ưu tiên hơn(xuống sau)
				result = 1;
			else result = -1;//Nếu word1 ngắn hơn thì ưu tiên hơn(lên trước)
		}			
		
		return result;
	}
	
	private int CompareChar(char ch1, char ch2){
		int result = 0;
		
		if(ch1 == ch2)
			result =  0;
		else {
			int index1 = VieUtil.AlphabetIndex(ch1);
			int index2 = VieUtil.AlphabetIndex(ch2);
			
			if(index1 == -1 || index2 == -1)//Nếu có một ký tự không thuộc bảng chữ cái thì so sánh theo mã ký tự
				result = ch1 - ch2;
			else {
				result = index1 - index2;//> 0 thì ch1 sau ch2. < 0 thì ngược lại.
			}
			
		}
		return result;
	}
}
