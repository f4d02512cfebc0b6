package cat.lib.utils;

import cat.lib.errors.ErrorEx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Replaces the maker's utility library cat.lib (not served by any registry): reads a stream as text.
 */
public class StreamUtils
{
	/**
	 * The whole stream in the given charset, then closed; null with the error set when there is no stream or it fails.
	 */
	public static String inputStreamToString(InputStream in, String charset, ErrorEx error)
	{
		if ( in==null )
		{
			error.setError("STREAM_ERROR","DESCRIPTION: no stream");
			return null;
		}
		try (InputStream is=in)
		{
			ByteArrayOutputStream out=new ByteArrayOutputStream();
			is.transferTo(out);
			return out.toString(charset);
		}
		catch (IOException e)
		{
			error.setError("STREAM_ERROR","EXCEPTION: "+e.getMessage());
			return null;
		}
	}
}
