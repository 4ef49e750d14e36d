/*
 * Holds two shared zero-length int arrays; because they are empty, they can be shared without
 * copying.
 */
package com.sn.shome.lib.service.connection;

public class EmptyIntArrays {

	public static final int[] emptyIntsA = new int[0];
	public static final int[] emptyIntsB = new int[0];

}
