/*
 * Picks the UI classes for smart-home elements. A control fragment is chosen at run time from the
 * element's control type, list row widgets come from the element type, and the list fragment class
 * comes from the element type too. Each choice falls back to a default when nothing matches.
 */
package com.sn.shome.app.util;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sn.shome.app.elem.ElemType;
import com.sn.shome.app.fragment.DeviceListFragment;
import com.sn.shome.app.fragment.SceneGridFragment;
import com.sn.shome.app.fragment.SensorListFragment;
import com.sn.shome.app.fragment.ctrl.CtrlType999Fragment;
import com.sn.shome.app.widgets.list.ArmListItem;
import com.sn.shome.app.widgets.list.CheckBoxWidget;
import com.sn.shome.app.widgets.list.CurtainWidget;
import com.sn.shome.app.widgets.list.ImageWidget;
import com.sn.shome.app.widgets.list.ListWidget;
import com.sn.shome.app.widgets.list.PlayWidget;
import com.sn.shome.app.widgets.list.ValueWidget;
import com.sn.shome.lib.alarm.model.DeviceInfo;
import com.sn.shome.lib.data.model.Element;

public class UiFactory {
	public static Fragment createControlFragment(Context context, Bundle bundle, Element element) {
		Class<?> cls;
		// Changes the caller's bundle: the element is stored under the clz key and becomes the
		// fragment's arguments.
		bundle.putSerializable(IntentKey.clz.getKeyName(), element);

		String ctype = element.getCtype();
		// ctype "7" gives CtrlType7Fragment. A null ctype becomes "CtrlTypenullFragment", which
		// fails to load like any other missing class.
		String fragmentCls = "com.sn.shome.app.fragment.ctrl.CtrlType" + ctype + "Fragment";

		try {
			cls = context.getClassLoader().loadClass(fragmentCls);
		} catch (ClassNotFoundException e) {
			// Any control type without a matching class uses CtrlType999Fragment.
			cls = CtrlType999Fragment.class;
		}
		
		// The bundle becomes the new fragment's arguments.
		return Fragment.instantiate(context, cls.getName(), bundle);
    }

    /**
     * Every non-null room device gets an ImageWidget; null gives null.
     */
    public static ListWidget createListItem(Context context, DeviceInfo device) {
    	ListWidget listItem = null;
    	
    	if (device == null) {
    		return listItem;
    	}

		listItem = new ImageWidget(context, device);

		return listItem;
    }

    public static ListWidget createDeviceItem(Context context, Element device) {
    	ListWidget item = null;

        if (device == null) {
            return item;
        }

        // Checked in order: alarm, light, background music, curtain, sensor. A null or unmatched
        // etype gets an ImageWidget, since each check needs a non-null type.
        String type = device.getEtype();
        if (isAlarmType(type)) {
            item = new ArmListItem(context, device);
        } else if (isLightType(type)) {
            item = new CheckBoxWidget(context, device);
        } else if (isBackgroundMusicType(type)) {
            item = new PlayWidget(context, device);
        } else if (isCurtainType(type)) {
            item = new CurtainWidget(context, device);
        } else if (isSensorType(type)) {
            item = new ValueWidget(context, device);
        } else {
            item = new ImageWidget(context, device);
        }

        return item;
    }

    /**
     * SensorListFragment unless the etype is the scenes code, which gives SceneGridFragment, or
     * the ZDY code, which gives DeviceListFragment.
     */
    public static Class fragmentClassFor(String etype) {
        Class fragmentClass = SensorListFragment.class;
        if (isScenesType(etype)) {
            fragmentClass = SceneGridFragment.class;
        } else if (isZdyType(etype)) {
            fragmentClass = DeviceListFragment.class;
        }
        return fragmentClass;
    }

    private static boolean isScenesType(String type) {
        return ElemType.Scenes.getCode().equals(type);
    }
	
	private static boolean isZdyType(String type) {
		return ElemType.ZDY.getCode().equals(type);
	}
	
	/**
	 * The same shape as the other etype checks: a null type is false, otherwise the type must
	 * equal the type's code.
	 */
	private static boolean isLightType(String type) {
		boolean v = false;
		
		if (type != null && ElemType.Light.getCode().equals(type)) {
			v = true;
		}
		
		return v;
	}
	
	private static boolean isBackgroundMusicType(String type) {
		boolean v = false;
		
		if (type != null && ElemType.BackgroundMusic.getCode().equals(type)) {
			v = true;
		}
		
		return v;
	}
	
	private static boolean isCurtainType(String type) {
		boolean v = false;
		
		if (type != null && ElemType.Curtain.getCode().equals(type)) {
			v = true;
		}
		
		return v;
	}
	
	private static boolean isSensorType(String type) {
		boolean v = false;
		
		if (type != null && ElemType.Sensor.getCode().equals(type)) {
			v = true;
		}
		
		return v;
	}
	
	private static boolean isAlarmType(String type) {
		boolean v = false;
		
		if (type != null && ElemType.Alarm.getCode().equals(type)) {
			v = true;
		}
		
		return v;
	}
}
