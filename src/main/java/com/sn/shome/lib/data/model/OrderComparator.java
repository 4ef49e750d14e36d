/*
 * Orders DeviceItem objects by their id read as an integer, so "9" sorts before "10".
 */
package com.sn.shome.lib.data.model;

import java.util.Comparator;

/**
 * 排序2个对象值
 */
class OrderComparator implements Comparator {
	final Element that;

	OrderComparator(Element that) {
		this.that = that;
	}

	public int compareOrder(DeviceItem cmdItem1, DeviceItem cmdItem2) {
		int serial1;
		int serial2;
		// A null or non-integer id makes valueOf throw. The trace is then printed and the pair
		// counts as equal.
		try {
			serial1 = Integer.valueOf(cmdItem1.getId());
			serial2 = Integer.valueOf(cmdItem2.getId());
			if (serial1 > serial2) {
				return 1;
			} else if (serial1 < serial2) {
				return -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	@Override
	public int compare(Object o1, Object o2) {
		return this.compareOrder((DeviceItem) o1, (DeviceItem) o2);
	}

}
