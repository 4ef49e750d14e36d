/*
 * Takes range updates from a RangeSelectorSeekBar and writes the chosen bounds into the first two
 * slots of L514ValRangeSet's values array, which must hold at least two entries; start and end
 * events are ignored.
 */
package com.sn.shome.app.activity.L514Sensor;

import com.sn.shome.app.widgets.RangeSelectorSeekBar;

public final class RangeChangeListener implements RangeSelectorSeekBar.OnRangeChangeListener  {

    final L514ValRangeSet outer;

    RangeChangeListener(L514ValRangeSet a)
    {
        outer = a;
    }
    @Override
    public void onRangeStart(int minValue, int maxValue) {

    }

    @Override
    public void onRangeEnd(int minValue, int maxValue) {

    }

    @Override
    public void onRangeChanged(int minValue, int maxValue) {
        // formaldehyde values are stored scaled down by 1000
        if(outer.getValueType() == L514ValRangeSet.ValueType.formaldehyde){
            // Trace for 1234: 1234 * 1000f / 1000 is 1234f, rounding gives 1234, and dividing by
            // 1000f gives 1.234, so the net effect is dividing by 1000.
            outer.getValues()[0] = Math.round(minValue * 1000f / 1000) / 1000f;
            outer.getValues()[1] = Math.round(maxValue * 1000f / 1000) / 1000f;
        }else {
            outer.getValues()[0] = minValue;
            outer.getValues()[1] = maxValue;
        }
    }
}
