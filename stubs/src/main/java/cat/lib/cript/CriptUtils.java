package cat.lib.cript;

import cat.lib.errors.ErrorEx;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * Replaces the maker's utility library cat.lib (not served by any registry): the digest and the
 * score's encoding of the leaderboard protocol (Base64 of the text, reversed).
 */
public class CriptUtils
{
	public static String md5Cript(String s)
	{
		try
		{
			StringBuilder res=new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
			{
				res.append(String.format("%02x",b));
			}
			return res.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}


	public static String bookCript(String s, ErrorEx error)
	{
		if ( s==null )
		{
			error.setError("CRIPT_ERROR","DESCRIPTION: nothing to encode");
			return null;
		}
		return new StringBuilder(Base64.getUrlEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8))).reverse().toString();
	}
}
