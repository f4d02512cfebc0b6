package cat.lib.strings;

import java.util.ArrayList;
import java.util.List;

/**
 * Replaces the maker's utility library cat.lib (not served by any registry): the tokens of a text,
 * split by a separator, empty tokens skipped.
 */
public class ParamsList
{
	private final List<String> params=new ArrayList<String>();


	public ParamsList(String text, char separator)
	{
		if ( text!=null )
		{
			for (String param : text.split(java.util.regex.Pattern.quote(String.valueOf(separator))))
			{
				if ( param.length()>0 ) params.add(param);
			}
		}
	}


	public int paramCount()
	{
		return params.size();
	}


	public String getParam(int index)
	{
		return params.get(index);
	}
}
