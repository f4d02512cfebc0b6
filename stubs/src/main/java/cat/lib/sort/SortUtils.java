package cat.lib.sort;

import java.util.Collections;
import java.util.Vector;

/**
 * Replaces the maker's utility library cat.lib (not served by any registry): ordering helpers.
 */
public class SortUtils
{
	/**
	 * Puts the vector in a random order, in place.
	 */
	public static <T> void shuffle(Vector<T> vector)
	{
		Collections.shuffle(vector);
	}
}
