/*
 * Routes taps on a VirtualSceneActivity row according to the activity's mode. In Show mode it
 * opens VirtualSceneLinkageActivity for the tapped item. In any other mode it opens
 * VirtualSceneSwitchActivity for a result, so the item can be edited.
 */
package com.sn.shome.app.activity.zdyScene;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.sn.shome.app.util.IntentKey;
import com.sn.shome.lib.data.model.DeviceItem;

import java.io.Serializable;

class SceneItemClickListener implements AdapterView.OnItemClickListener {
    final VirtualSceneActivity activity;

    SceneItemClickListener(VirtualSceneActivity virtualscenactivity) {
        activity = virtualscenactivity;
    }

    @SuppressWarnings("unchecked")
    @Override
	public void onItemClick(AdapterView adapterview, View view, int i, long l) {
        if(activity.mode == com.sn.shome.app.activity.zdyScene.VirtualSceneActivity.SceneMode.Show)
        {
            Intent intent = new Intent(activity.getApplicationContext(), VirtualSceneLinkageActivity.class);
            intent.putExtra(IntentKey.epid.getKeyName(), activity.elem.getEpid());
            intent.putExtra(IntentKey.value.getKeyName(), (Serializable)activity.items.get(i));
            // The saved record is sent only when recordMap has the item as a key, so the linkage
            // screen may receive no record extra.
            if(activity.recordMap.containsKey(activity.items.get(i)))
                intent.putExtra(IntentKey.record.getKeyName(), (Serializable)activity.recordMap.get(activity.items.get(i)));
            activity.startActivity(intent);
            return;
        } else
        {
            Intent intent1 = new Intent(activity.getApplicationContext(), VirtualSceneSwitchActivity.class);
            // VirtualSceneSwitchActivity reads this record extra in isReady and prefills the name
            // and icon from it.
            intent1.putExtra(IntentKey.record.getKeyName(), (Serializable)activity.items.get(i));
            // Integer.valueOf throws NumberFormatException if the item's id is not a decimal
            // number.
            activity.pendingCode = Integer.valueOf(((DeviceItem)activity.items.get(i)).getId());
            activity.startActivityForResult(intent1, 254);
            return;
        }
    }
}
