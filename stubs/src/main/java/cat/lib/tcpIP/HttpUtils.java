package cat.lib.tcpIP;

import cat.lib.errors.ErrorEx;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Replaces the maker's utility library cat.lib (not served by any registry): HTTP requests over HttpURLConnection.
 */
public class HttpUtils
{
	public static final int METHOD_GET=0;
	public static final int METHOD_POST=1;


	/**
	 * Opens the connection and, for POST, sends the form params; the session id goes as the cookie.
	 * Returns null, with the error set, only for an address that can't be opened.
	 */
	public static HttpURLConnection requestUrlConnection(String sUrl, int method, String params, String contentType, String sessionId, int timeout, ErrorEx error)
	{
		HttpURLConnection connection=null;
		try
		{
			connection=(HttpURLConnection)new URL(sUrl).openConnection();
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			if ( sessionId!=null && sessionId.length()>0 ) connection.setRequestProperty("Cookie",sessionId);
			if ( method==METHOD_POST )
			{
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type",contentType!=null ? contentType : "application/x-www-form-urlencoded; charset=utf-8");
				try (OutputStream out=connection.getOutputStream())
				{
					out.write((params==null ? "" : params).getBytes(StandardCharsets.UTF_8));
				}
			}
		}
		catch (IOException | ClassCastException e)
		{
			error.setError("HTTP_ERROR","DESCRIPTION: can't reach "+sUrl,"EXCEPTION: "+e.getMessage());
		}
		return connection;
	}


	public static String encodeParams(Map<String, Object> params)
	{
		StringBuilder res=new StringBuilder();
		for (Map.Entry<String, Object> param : params.entrySet())
		{
			if ( res.length()>0 ) res.append('&');
			res.append(URLEncoder.encode(param.getKey(),StandardCharsets.UTF_8)).append('=');
			res.append(URLEncoder.encode(String.valueOf(param.getValue()),StandardCharsets.UTF_8));
		}
		return res.toString();
	}


	/**
	 * The server's session cookie (name=value), or null when it set none.
	 */
	public static String getSessionId(HttpURLConnection connection)
	{
		String cookie=connection==null ? null : connection.getHeaderField("Set-Cookie");
		if ( cookie==null ) return null;
		int end=cookie.indexOf(';');
		return end==-1 ? cookie : cookie.substring(0,end);
	}


	/**
	 * The response body; null with the error set on an HTTP error status or an unreachable server.
	 */
	public static InputStream getInputStream(HttpURLConnection connection, String sUrl, ErrorEx error)
	{
		if ( connection==null ) return null;
		try
		{
			int status=connection.getResponseCode();
			if ( status>=400 )
			{
				error.setError("HTTP_ERROR","DESCRIPTION: "+sUrl+" answered "+status);
				return null;
			}
			return connection.getInputStream();
		}
		catch (IOException e)
		{
			error.setError("HTTP_ERROR","DESCRIPTION: can't reach "+sUrl,"EXCEPTION: "+e.getMessage());
			return null;
		}
	}


	public static void disconnect(HttpURLConnection connection, ErrorEx error)
	{
		if ( connection!=null ) connection.disconnect();
	}
}
