package cat.lib.files;

import cat.lib.errors.ErrorEx;

import java.io.File;

/**
 * Replaces the maker's utility library cat.lib (not served by any registry): paths and folders.
 */
public class FileUtils
{
	public static String concatFolder(String folder, String name)
	{
		if ( folder.endsWith("/") ) return folder+name;
		return folder+"/"+name;
	}


	/**
	 * Makes the folder with its parents; the error is set when it can't be made.
	 */
	public static boolean createFolder(String path, boolean parents, boolean failIfExists, ErrorEx error)
	{
		File folder=new File(path);
		if ( folder.isDirectory() ) return !failIfExists;
		boolean res=parents ? folder.mkdirs() : folder.mkdir();
		if ( !res ) error.setError("FOLDER_ERROR","DESCRIPTION: can't make "+path);
		return res;
	}
}
