/*
 * Classifies a string by its first character only: codes 0x41 to 0x7A give ENGLISH_WORD, Hangul
 * syllables U+AC00 to U+D7A3 give HANGUL_WORD, and anything else gives OTHER_WORD.
 */
package com.calnobex.app.helper;

public class ContryWord {
	
	/**
	 * 영어 = 111 <br>
	 * 한글 = 112 <br>
	 * 기타 = 113 <br>
	 */
	public final static int ENGLISH_WORD = 111;
	public final static int HANGUL_WORD = 112;
	public final static int OTHER_WORD = 113;
	
	/**
	 * An empty string throws ArrayIndexOutOfBoundsException and null throws NullPointerException.
	 */
	public static int wordCheck(String character){
		char[] strChar;
		strChar = character.toCharArray();
		
		if(strChar[0] < 0x41 || strChar[0] > 0x7A){
			if(strChar[0] < 0xAC00 || strChar[0] > 0xD7A3){
				return OTHER_WORD;
			}else{
				return HANGUL_WORD;
			}
		}else{
			return ENGLISH_WORD;
		}		
	}

}
