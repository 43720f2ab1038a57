/*
 * Returns a copy of the array grown by one slot, with the new element in that last slot; the input
 * array is not modified.
 */
package com.telnetro.ecal.util;

import java.util.Arrays;

@Deprecated
public final class ArrayAppendUtils {
	public static String[] appendString(String[] array, String element) {
		String[] newArray = Arrays.copyOf(array, array.length + 1);
		newArray[array.length] = element;
		return newArray;
	}

	public static int[] appendInt(int[] array, int element) {
		// A null int array gives a one-element array holding just the element.
		if(array == null) {
			return new int[] {element};
		}

		int[] newArray = Arrays.copyOf(array, array.length + 1);
		newArray[array.length] = element;
		return newArray;
	}
}
