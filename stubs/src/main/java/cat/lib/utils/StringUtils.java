/*
 * Null-tolerant string helpers: null reads as empty in copy, blank and getParam, out-of-range
 * indexes are clamped instead of throwing, and case changes use the root locale except
 * firstCharToUpperCase, which uses the default one.
 */
package cat.lib.utils;

import java.util.Locale;

/**
 * Replaces the maker's utility library cat.lib (not served by any registry): the string helpers the app calls.
 */
public class StringUtils
{
	public static boolean isEmpty(String s)
	{
		return s==null || s.length()==0;
	}


	public static boolean isNotEmpty(String s)
	{
		return !isEmpty(s);
	}


	public static String notNull(String s)
	{
		return s==null ? "" : s;
	}


	public static String copy(String s, int n)
	{
		return copy(s,0,n);
	}


	public static String copy(String s, int start, int n)
	{
		s=notNull(s);
		start=Math.max(0,Math.min(start,s.length()));
		return s.substring(start,Math.max(start,Math.min(s.length(),start+n)));
	}


	public static String blank(String s)
	{
		return notNull(s).trim();
	}


	public static boolean equals(String a, String b, boolean ignoreCase)
	{
		if ( a==null || b==null ) return a==b;
		return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
	}


	public static String toLowerCase(String s)
	{
		return s==null ? null : s.toLowerCase(Locale.ROOT);
	}


	public static String toUpperCase(String s)
	{
		return s==null ? null : s.toUpperCase(Locale.ROOT);
	}


	public static String firstCharToUpperCase(String s)
	{
		if ( isEmpty(s) ) return s;
		return s.substring(0,1).toUpperCase()+s.substring(1);
	}


	/**
	 * The index-th field of s split by separator, or "" when there are fewer fields.
	 */
	public static String getParam(String s, char separator, int index)
	{
		String[] params=notNull(s).split(java.util.regex.Pattern.quote(String.valueOf(separator)),-1);
		return index>=0 && index<params.length ? params[index] : "";
	}


	public static String substString(String text, String find, String replacement)
	{
		return substString(text,find,replacement,(byte)1,0,false);
	}


	public static String substString(String text, String find, String replacement, byte mode)
	{
		return substString(text,find,replacement,mode,0,false);
	}


	public static String substString(String text, String find, String replacement, byte mode, int start)
	{
		return substString(text,find,replacement,mode,start,false);
	}


	/**
	 * Replaces find by replacement from start on: every occurrence, or only the first when mode is 0.
	 */
	public static String substString(String text, String find, String replacement, byte mode, int start, boolean ignoreCase)
	{
		if ( isEmpty(text) || isEmpty(find) ) return text;
		replacement=notNull(replacement);
		StringBuilder res=new StringBuilder(text.substring(0,Math.max(0,Math.min(start,text.length()))));
		int pos=res.length();
		int found;
		while ( (found=indexOf(text,find,pos,ignoreCase))!=-1 )
		{
			res.append(text,pos,found).append(replacement);
			pos=found+find.length();
			if ( mode==0 ) break;
		}
		return res.append(text.substring(pos)).toString();
	}


	private static int indexOf(String text, String find, int from, boolean ignoreCase)
	{
		if ( !ignoreCase ) return text.indexOf(find,from);
		for (int cont1=from; cont1+find.length()<=text.length(); cont1++)
		{
			if ( text.regionMatches(true,cont1,find,0,find.length()) ) return cont1;
		}
		return -1;
	}
}
