package cat.lib.utils;

/**
 * Replaces the maker's utility library cat.lib (not served by any registry): text as numbers.
 */
public class StringToNumber
{
	public static int intValue(String s)
	{
		return intValue(s,0);
	}


	public static int intValue(String s, int defaultValue)
	{
		try
		{
			return Integer.parseInt(StringUtils.blank(s));
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}
}
