/*
 * Runnable that walks a list of element names and asks the owning SmartHomeManager to sync each
 * one's picture, in list order, on whatever thread runs it.
 */
package com.sn.shome.lib.call;

import java.util.Iterator;
import java.util.List;

class ItemLoadTask implements Runnable {
    final SmartHomeManager owner;
    final List itemList;

    ItemLoadTask(SmartHomeManager owner, List itemList) {
        this.owner = owner;
        this.itemList = itemList;
    }

    @Override
    public void run() {
        Iterator iterator = this.itemList.iterator();

        while(iterator.hasNext()) {
            // Entries must be Strings; any other type throws ClassCastException outside the try.
            String item = (String)iterator.next();

            // Each failure is caught and logged, so one bad item does not stop the rest of the
            // list.
            try {
                this.owner.syncElemPicture(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
