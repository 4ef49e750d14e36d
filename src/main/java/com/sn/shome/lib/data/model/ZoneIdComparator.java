/*
 * Orders zones by their ids read as integers, as Area.parseXml uses it to sort each area's zones.
 */
package com.sn.shome.lib.data.model;

import java.util.Comparator;

class ZoneIdComparator implements Comparator {
	final Area area;

	ZoneIdComparator(Area area) {
		this.area = area;
	}

	public int compareById(Zone zone0, Zone zone1) {
		try {
			// Numeric order differs from string order: "3" against "10" gives -7, so zone 3 sorts
			// first.
			return Integer.valueOf(zone0.getId()) - Integer.valueOf(zone1.getId());
		} catch (Exception e) {
			// ids that are not numbers compare as equal
			return 0;
		}
	}

	@Override
	public int compare(Object o1, Object o2) {
		// Any argument that is not a Zone makes the cast throw ClassCastException.
		return compareById((Zone) o1, (Zone) o2);
	}
}
