/*
 * Reads or writes a whole UTF-8 file: reset or rewrite opens the path, read drains the reader into
 * one string, and close shuts whichever stream is open.
 */
package cat.lib.files;

import cat.lib.errors.ErrorEx;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Replaces the maker's utility library cat.lib (not served by any registry): a UTF-8 text file opened to read or to write.
 */
public class TextFile
{
	private Reader reader=null;
	private Writer writer=null;


	public void reset(String path, ErrorEx error)
	{
		try
		{
			reader=Files.newBufferedReader(Paths.get(path),StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			error.setError("FILE_ERROR","DESCRIPTION: can't open "+path,"EXCEPTION: "+e.getMessage());
		}
	}


	public String read(ErrorEx error)
	{
		StringBuilder res=new StringBuilder();
		char[] buffer=new char[8192];
		int len;
		try
		{
			while ( (len=reader.read(buffer))!=-1 ) res.append(buffer,0,len);
		}
		catch (IOException e)
		{
			error.setError("FILE_ERROR","EXCEPTION: "+e.getMessage());
		}
		return res.toString();
	}


	public void rewrite(String path, ErrorEx error)
	{
		try
		{
			writer=Files.newBufferedWriter(Paths.get(path),StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			error.setError("FILE_ERROR","DESCRIPTION: can't write "+path,"EXCEPTION: "+e.getMessage());
		}
	}


	public void write(String text)
	{
		try
		{
			writer.write(text);
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}


	public void close(ErrorEx error)
	{
		try
		{
			if ( reader!=null ) reader.close();
			if ( writer!=null ) writer.close();
		}
		catch (IOException e)
		{
			error.setError("FILE_ERROR","EXCEPTION: "+e.getMessage());
		}
		reader=null;
		writer=null;
	}
}
