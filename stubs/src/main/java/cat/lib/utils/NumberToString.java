package cat.lib.utils;

import java.util.Locale;

/**
 * Replaces the maker's utility library cat.lib (not served by any registry): numbers as text.
 */
public class NumberToString
{
	public static String toString(long number)
	{
		return Long.toString(number);
	}


	/**
	 * Zero-padded to digits characters: toString(5, 2) gives "05".
	 */
	public static String toString(int number, int digits)
	{
		return String.format(Locale.ROOT,"%0"+digits+"d",number);
	}


	public static String toNumber(int number)
	{
		return Integer.toString(number);
	}


	/**
	 * With a dot and the given decimals: toNumber(12.345, 2) gives "12.35", toNumber(123, 0) gives "123".
	 */
	public static String toNumber(double number, int decimals)
	{
		return String.format(Locale.ROOT,"%."+decimals+"f",number);
	}
}
