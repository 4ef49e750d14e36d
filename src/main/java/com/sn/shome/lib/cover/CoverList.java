/*
 * Parses a JSON cover payload into a total count and a list of CoverItem entries, and compares two
 * such lists. The payload is read once, in the constructor. Total is taken if present, and Rows is
 * read as a string and parsed again as a JSON array whose objects each become a CoverItem.
 * Equality checks the total, then the item counts, then that each item here has a url-equal item
 * in the other list.
 */
package com.sn.shome.lib.cover;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoverList {

    private int total;

    private List items = new ArrayList();

    public CoverList() {
    }

    /**
     * A null payload leaves total at 0 and the list empty. A JSON error stops parsing but keeps
     * any items already added.
     */
    public CoverList(String payload) {
        if (payload != null) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(payload);
                if (jsonObject.has(CoverListKey.Total.getValue())) {
                    total = jsonObject.getInt(CoverListKey.Total.getValue());
                }
                if (jsonObject.has(CoverListKey.Rows.getValue())) {
                    String rows = jsonObject.getString(CoverListKey.Rows.getValue());
                    JSONArray array = new JSONArray(rows);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        // Rows missing either image or link are skipped, so positions in items
                        // need not match row positions in the payload.
                        if (obj.has(CoverListKey.image.getValue()) && obj.has(CoverListKey.link.getValue())) {
                            CoverItem item = new CoverItem();
                            item.url = obj.getString(CoverListKey.image.getValue());
                            item.link = obj.getString(CoverListKey.link.getValue());
                            items.add(item);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public List getItems() {
        return items;
    }

    public enum CoverListKey {

        Rows("Rows"),

        image("image"),

        link("link"),

        Total("Total")
        ;

        private String value;

        CoverListKey(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof CoverList) {
            CoverList list = (CoverList) o;
            if (total != list.total) {
                return false;
            }
            // Order is ignored: each item only needs some url-equal match in the other list, found
            // by a linear scan of that list.
            if (items.size() == list.getItems().size()) {
                result = true;
                for (CoverItem item : (List<CoverItem>)items) {
                    //check out each item
                    boolean found = false;
                    for (CoverItem cItem: (List<CoverItem>)list.getItems()) {
                        if (item.equals(cItem)) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        result = false;
                        break;
                    }
                }
            }
        }
        return result;
    }
}
