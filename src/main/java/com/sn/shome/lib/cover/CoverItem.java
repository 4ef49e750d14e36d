/*
 * Holds one cover entry, an image url and the link paired with it.
 */
package com.sn.shome.lib.cover;

public class CoverItem {
    public String url;

    public String link;

    /**
     * Equality compares url only, so two items with different links still match.
     */
    public boolean equals(Object item) {
        boolean result = false;

        if (item instanceof CoverItem) {
            CoverItem another = (CoverItem) item;
            if (url.equals(another.url)) {
                result = true;
            }
        }

        return result;
    }

    public String toString() {
        return "url=" + url + "&link="+ link;
    }
}
