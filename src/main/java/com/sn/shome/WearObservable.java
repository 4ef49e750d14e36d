/*
 * Declares the two callback interfaces WearObserver dispatches to: area-list updates and
 * element-state results.
 */
package com.sn.shome;

import java.util.ArrayList;
import java.util.Map;

public class WearObservable {
    public interface IAreaListener {
        public void onAreaDataChanged(ArrayList<AreaRecord> areaList);
    }
    public interface IStateListener {
        public void onElemStateSuccess(Map<String, String> map);
    }
}
