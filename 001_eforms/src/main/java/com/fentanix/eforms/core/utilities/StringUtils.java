package com.fentanix.eforms.core.utilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Utility class with string functioNS.
 * 
 */
public class StringUtils 
{

	/**
	 * 
	 * @param text
	 * @param delimeter
	 * @return
	 */
	public static final String[] split(String text, String delimeter) 
	{
		// StringTokenizer treats each character of delimeter as a separate delimiter and drops
		// empty tokens, so "a,,b" split on "," gives ["a","b"]. splitPattern below keeps empty
		// pieces instead.
		StringTokenizer tokenizer = new StringTokenizer(text, delimeter);
		List list = new ArrayList(tokenizer.countTokens());
		while (tokenizer.hasMoreTokens()) 
		{
			list.add(tokenizer.nextToken());
		}
		return (String[]) list.toArray(new String[list.size()]);
	}	

	/**
	 * 	This will break the text into chunks of the specified size.
	 * @param text
	 * @param size
	 * @return
	 */
	public static String[] split (String text, int size)  
	{
		String[] sa;
		if (text.length() == 0)
			sa = new String[0];
		else 
		{
			// A negative size returns the whole text as a single chunk.
			if (size < 0) 
			{
				sa = new String [1];
				sa[0] = text;					
				return sa;
			}
			int num, rem;
			// Integer division gives the number of chunks with dimension 'size'
			num = text.length() / size;
			// Modulo calculates the remaining part
			rem = text.length() - (num * size);
			// if remainder > 0 the number of chunks is "num" + 1; otherwise is "num"
			sa = new String[(rem > 0) ? num + 1 : num];
			// Example: a length of 10 with size 4 gives num 2 and rem 2, so the chunks are [0,4),
			// [4,8) and the tail [8,10).
			for (int i = 0; i < num; i++) 
			{
				sa[i] = text.substring (i * size, i * size + size);
			}
			if (rem > 0) 
			{
				// The last slot holds the shorter tail when the length is not a multiple of size.
				sa[sa.length - 1] = text.substring(num * size, num * size + rem);
			}
		}
		return sa;
	}

	/**
	 * @param text
	 * @param delimeter
	 * @return
	 */
	public static final String[] splitPattern(String text, String delimeter) 
	{
		// Matches the whole delimeter string. Empty pieces between delimiters are kept, but a
		// trailing empty piece is not: "a,,b," on "," gives ["a","","b"]. Empty text gives an
		// empty array.
		List list = new ArrayList();
		int newSubStr = 0;
		int newSubEnd = 0;
		
		// Do this to handle the case of nothing to split (no text)
		if (text.length() > 0) 
		{
			newSubEnd = text.indexOf(delimeter, newSubStr);
			while (newSubEnd != -1) 
			{
				list.add(text.substring(newSubStr, newSubEnd));
				newSubStr = newSubEnd + delimeter.length();
				newSubEnd = text.indexOf(delimeter, newSubStr);
			}
			if (newSubStr < text.length()) 
			{
				list.add( text.substring(newSubStr) );
			}
		}
		return (String[]) list.toArray(new String[list.size()]);
	}

	/**
	 * Removes ALL white spaces
	 */
	public static final String removeWhiteSpace(String source) 
	{
		// isWhitespace covers tabs and line breaks. removeSpace below uses isSpaceChar, which
		// covers Unicode space separators but not tabs or line breaks.
		StringBuilder sb = new StringBuilder(source.length());
		for (int i = 0; i < source.length(); i++) 
		{
			char c = source.charAt(i);
			if (!Character.isWhitespace(c)) 
			{
				sb.append(c);
			}
		}
		return sb.toString();
	}	
	
	/**
	 * Removes all space characters from the string
	 * @param source
	 * @return
	 */
	public static final String removeSpace(String source) 
	{
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < source.length(); i++) 
		{
			char c = source.charAt(i);
			if (!Character.isSpaceChar(c)) 
			{
				buf.append(source.charAt(i));
			}
		}
		return buf.toString();
	}

	/**
	 * Removes all leading spaces.
	 * @param source
	 * @return
	 */
	public static final String removeLeadingSpaces(String source) 
	{
		// Counts the leading run of isSpaceChar characters and strips it. Tabs are not space
		// chars, so they are kept.
		boolean atLeastOneChar = false;
		int nStartPointer = 0; 
		int i;
		for (i = 0; i < source.length(); i++) 
		{
			if (!Character.isSpaceChar(source.charAt(i))) 
			{
				atLeastOneChar = true;
			}
			if (atLeastOneChar == false) 
			{
				if (Character.isSpaceChar(source.charAt(i)) && i == 0) 
				{
					nStartPointer++;
				}
				if (Character.isSpaceChar(source.charAt(i)) && i > 0) 
				{
					if (Character.isSpaceChar(source.charAt(i - 1))) 
					{
						nStartPointer++;
					}
				}
			}
		}
		return new String(source.substring(nStartPointer));
	}

	/**
	 * @param arg
	 * @return
	 */
	public static String removeTrailingSpaces(String arg) 
	{
		// Walks back from the last character. On an empty or all-space string nEndPointer ends at
		// -1 and the result is "".
		int nEndPointer = arg.length() - 1;
		for (; nEndPointer >= 0; nEndPointer--) 
		{
			if (Character.isSpaceChar(arg.charAt(nEndPointer))) 
			{
			}
			else 
			{
				break;
			}
		}
		return new String(arg.substring(0, nEndPointer + 1));
	}


	/**
	 * Removes all the instances of the supplied character.
	 * 
	 * @param source
	 * @param charToRemove
	 * @return
	 */
	public static final String removeCharacter(String source, char charToRemove) 
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < source.length(); i++) 
		{
			if (source.charAt(i) != charToRemove) 
			{
				sb.append(source.charAt(i));
			}
		}
		return sb.toString();
	}

	/**
	 * Replaces all the instances of one character with another.
	 * 
	 * @param source
	 * @param oldChar
	 * @param newChar
	 * @return
	 */
	public static final String replaceCharacter(String source, char oldChar,char newChar) 
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < source.length(); i++) 
		{
			if (source.charAt(i) == oldChar) 
			{
				sb.append(newChar);// replace with the new char
			}
			else 
			{
				sb.append(source.charAt(i)); // append the old char
			}
		}
		return sb.toString();
	}

	/**
	 * Replace a string with another string inside a larger string.
	 *  
	 * @param source
	 * @param str
	 * @param newStr
	 * @return
	 */
	public static String replace(String source, String str, String newStr) 
	{
		// All three arguments must be non-null and str must be non-empty, otherwise
		// IllegalArgumentException is thrown.
		if (source != null && str != null && newStr != null) 
		{
			// 	Pattern to search for.
			String scan = str;
			// String to be scanned for the pattern.
			String tgt = source;
			if (scan.length() == 0) 
			{
				throw new IllegalArgumentException( "String to be replaced must not be empty");
			}
			int scanLen = scan.length();
			// Get the first occurrence of the string to be replaced.
			int p = tgt.indexOf(scan);
			if(p == -1)
			{
				return tgt;
			}
			else
			{
				StringBuffer buf;
				// If the pattern equals the replacement, the source is returned unchanged.
				if( newStr.length() >= scanLen )
				{
					if ( str.equals(newStr) )
					{
						return tgt;
					}
					buf = new StringBuffer(tgt.length());
				}
				else
				{
					buf = new StringBuffer();
				}
				int startPos = 0;
				char[] chars = tgt.toCharArray();
				// The search resumes after each match, so matches never overlap and inserted text
				// is not rescanned: replacing "aa" with "b" in "aaa" gives "ba".
				while (p != -1)
				{
					// Append the characters till the pattern match.
					buf.append(chars, startPos, p - startPos);
					// Append the replacement string.
					buf.append(newStr);
	
					// Compute the new start position.
					startPos = p + scanLen;
					// Check for replacement at startPos
					p = tgt.indexOf(scan, startPos);
				}
	
				// Append the remaining character.
				buf.append(chars, startPos, chars.length - startPos);
	
				return buf.toString();
			}
		}
		else 
		{
			throw new IllegalArgumentException("Strings passed to this funtion must not be null");
		}		
		
	}

	/**
	 * @param source
	 * @param nStartIndex
	 * @param nLength
	 * @return
	 */
	public static final String removeRange(String source,int nStartIndex, int nLength) 
	{
		StringBuffer buf = new StringBuffer(source);
		// Removes [nStartIndex, nStartIndex + nLength). StringBuffer.delete clamps an end past the
		// length, but throws when the start lies outside the string.
		buf.delete(nStartIndex, nStartIndex + nLength);
		return buf.toString();
	}

	/**
	 * @param source
	 * @param nStartIndex
	 * @param strToInsert
	 * @return
	 */
	public static final String addStringAt(String source, int nStartIndex, String strToInsert) 
	{
		StringBuffer buf = new StringBuffer(source);
		buf.insert(nStartIndex, strToInsert);
		return buf.toString();
	}

	/**
	 * Adds the supplied delimeter everywhere beside the last element.
	 * 
	 * @param delim
	 * @param strArr
	 * @return
	 */
	public static final String join(String delim, String[] strArr) 
	{
		// No delimiter is added after the last element. An empty array gives "".
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < strArr.length; i++) 
		{
			buf.append(strArr[i]);
			if (i != strArr.length - 1) 
			{
				buf.append(delim);
			}
		}
		return buf.toString();
	}
	
	/**
	 * Joins objects in the List with the delimiter
	 * @param alStorage
	 * @param delim
	 * @return
	 */
	public static String joinArrayListToString(ArrayList alStorage, String delim) 
	{
		StringBuffer sb = new StringBuffer();
		Iterator itr = alStorage.iterator();
		while( itr.hasNext() ) 
		{
			// toString is called on every element, so the list must not hold nulls.
			sb.append( itr.next().toString() );
			if( itr.hasNext() ) 
				sb.append(delim);
		}
		return sb.toString();
	}
	
	/**
	 * Pads the pad character to the left of the source string to fill the lenght
	 */
	public static String pad(String str, char padChar, int length) {
		String strValue = str;
		// Prepends one padChar per pass until the length is reached. Longer strings come back
		// unchanged. For example, pad("7", '0', 3) gives "007".
		while (strValue.length() < length) {
			strValue = (new StringBuffer()).append((new Character(padChar)).toString()).append(strValue).toString();
		}
		return strValue;
	}

	public static String removeWhitespaceSequence(String source)
	{
		// Removes each whitespace character that is followed by another one, so a run collapses to
		// its last character: "a \t b" becomes "a b".
		return source.replaceAll("\\s(?=\\s)","");
	}
	
	public static String trimSpaces(String source)
	{
		// Trims first, so only inner runs are left to collapse.
		String sTemp = source.trim();
		sTemp = removeWhitespaceSequence(sTemp);
		
		return sTemp;
			
	}
}
