/*
 * Orders CommandSet items by their index string read as an integer, for BaseCtrlFragment.sort. A
 * null or non-numeric index makes the comparison return -1.
 */
package com.sn.shome.app.base;

import com.sn.shome.lib.data.model.CommandSet;

import java.util.Comparator;

class IndexComparator implements Comparator {

	public int compareByIndex(CommandSet lhs, CommandSet rhs) {
		int flag = -1;
		try {
			int a = Integer.valueOf(lhs.getIndex()).intValue();
			int b = Integer.valueOf(rhs.getIndex()).intValue();

			if (a > b) {
				flag = 1;
			} else if ((a >= b)) {
				flag = 0;
			} else if (a < b) {
				flag = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	@Override
	public int compare(Object obj0, Object obj1) {
		return compareByIndex((CommandSet) obj0, (CommandSet) obj1);
	}

}
