/*
 * Only add is overridden, so the order follows the most recent add of each element.
 */
package org.telnevio.vsip.util;

import java.util.LinkedHashSet;

/**
 * An ordered set in which adding an element that is already there moves it to the end, so the
 * order is that of the last additions.
 */
public class LastLinkedHashSet<E> extends LinkedHashSet<E> {
	private static final long serialVersionUID = 1L;

	@Override
	public boolean add(E e) {
		// Removing first is what moves an existing element to the end, e.g. adding b to [a, b, c]
		// gives [a, c, b] and returns false.
		boolean had = remove(e);
		super.add(e);
		return !had;
	}
}
