/*
 * Orders brand names only by the uppercased first letter of the pinyin of their first character.
 * Names with the same initial compare equal and keep their relative order, since Collections.sort
 * is stable. Each name and its pinyin result must be non-empty.
 */
package com.sn.shome.app.activity.study;

import com.sn.shome.app.util.PinyinHelper;

import java.util.Comparator;

class BrandComparator implements Comparator {
    final BrandListActivity activity;

    BrandComparator(BrandListActivity activity){
        this.activity = activity;
    }

    public int compareBrands(String lhs, String rhs) {
        lhs = PinyinHelper.getInstance().toPinyin(lhs.substring(0, 1)).
                substring(0, 1).toUpperCase();
        rhs = PinyinHelper.getInstance().toPinyin(rhs.substring(0, 1)).
                substring(0, 1).toUpperCase();
        char c1 = lhs.charAt(0);
        char c2 = rhs.charAt(0);
        // Returns -1, 0 or 1 by comparing the two initial characters.
        return c1 <= c2 ? c1 < c2 ? -1 : 0 : 1;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareBrands((String) lhs, (String) rhs);
    }
}
