package com.library.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileIOUtil
{
	/**
	 * 
	 * To read the file from the location @ the path provided <br>
	 * Store/access all the files within the asset folder<br>
	 * 
	 * <br>
	 * <b>Note:-</b> Ensure that the path provided with the method already exists within the asset folder.The correct 
	 * relative path of the file should be used to get the correct data output.
	 * 
	 * @param mContext
	 * @param pathname
	 * @return the file contents, or null if it could not be read
	 */
	public static String getTextFileString(Context mContext, String pathname)
	{
		// Stays null when the asset cannot be opened, which callers see as the null return.
		String jsonString = null;
		StringBuilder builder = new StringBuilder();

		try
		{
			InputStream inputStream = null;
			inputStream = mContext.getAssets().open(pathname);
			jsonString = generateString(inputStream);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return jsonString;
	}

	/**
	 * Decodes with the platform default charset and closes the stream when done. Each line gets a
	 * trailing "\n", so "\r\n" endings become "\n" and a last line without a newline gains one. A
	 * read error returns the text read so far.
	 */
	public static String generateString(InputStream stream)
	{
		InputStreamReader reader = new InputStreamReader(stream);
		BufferedReader bReader = new BufferedReader(reader);
		StringBuilder builder = new StringBuilder();
		String line;
		try
		{
			while ((line = bReader.readLine()) != null)
			{
				builder.append(line + "\n");
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		try
		{
			stream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return builder.toString();
	}
}
