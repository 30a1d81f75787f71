/*
 * Finds a bitmap's most common pixel color by copying every pixel row by row into an array and
 * counting occurrences in a hash map.
 */
package com.library.util;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class ColorUtils
{
	public int getMostProminentColor(Bitmap bmp)
	{
		int imgHeight = bmp.getHeight();
		int imgWidth = bmp.getWidth();
		int[] rgb = new int[imgWidth * imgHeight];

		for (int i = 0; i < imgHeight; i++)
		{
			for (int j = 0; j < imgWidth; j++)
			{
				bmp.getPixel(j, i);
				rgb[i * imgWidth + j] = bmp.getPixel(j, i);
			}
		}
		return getMostFrequent(rgb);
	}

	int getMostFrequent(int... input)
	{
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		for (int i : input)
		{
			Integer freq = map.get(i);
			map.put(i, freq == null ? 1 : freq + 1);
		}

		// On a tie, the first entry reached in hash map order wins; an empty bitmap returns -1.
		int max = -1, elem = -1;
		for (Map.Entry<Integer, Integer> entry : map.entrySet())
		{
			if (entry.getValue() > max)
			{
				elem = entry.getKey();
				max = entry.getValue();
			}
		}
		return elem;
	}
}
