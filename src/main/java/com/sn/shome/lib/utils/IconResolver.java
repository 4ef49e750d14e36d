/*
 * Turns element types, area and scene classes and command results into resource ids. It builds a
 * resource name from a fixed prefix, the value (mostly lowercased) and often a suffix, then looks
 * it up in the app package with getIdentifier, which gives 0 when no resource has that name. Some
 * lookups then retry with a placeholder value ("0C", "1", "2" or "FF"), while others return the 0.
 * A null context or value gives -1 without any lookup. createLabelBitmap separately draws a text
 * label onto the default button image.
 */
package com.sn.shome.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.call.SmartHomeManager;

import java.util.Locale;

public class IconResolver {

    public static int getStringId(Context context, String iconName) {
        return context.getResources().getIdentifier(iconName, "string",
                context.getPackageName());
    }

    public static int getDrawableId(Context context, String iconName) {
        return context.getResources().getIdentifier(iconName, "drawable",
                context.getPackageName());
    }

    /**
     * Example: type "1A" looks up elem_ic_type_1a_selector. If that gives 0, or the lookup threw
     * and left -1, the 0C selector is used instead.
     */
    public static int getElemIconId(Context context, String elemType) {
        int iconId = -1;
        if (elemType != null && context != null) {
            try {
                iconId = IconResolver
                        .getDrawableId(context, getElemIconName(elemType));
            } catch (Exception e) {

            }

            if (iconId <= 0) {
                String unknownIconName = getElemIconName("0C");
                iconId = getDrawableId(context, unknownIconName);
            }
        }
        return iconId;
    }

    /**
     * The name is list_elem_ic_<type>_<state>. Only a 0 result falls back to list_elem_ic_0c_0, so
     * a lookup that throws returns -1.
     */
    public static int getListIconId(Context context, String elemType,
            int elemState) {
        int list_drawid = -1;
        if (elemType == null || context == null) {
            return list_drawid;
        }
        try {
            list_drawid = IconResolver.getDrawableId(context,
                    listElemIconName(elemType, elemState));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list_drawid == 0) {
            list_drawid = IconResolver.getDrawableId(context,
                    listElemIconName("0C", 0));
        }
        return list_drawid;
    }

    /**
     * No fallback: a missing list_ic_widget_imageview_<type> drawable returns 0.
     */
    public static int getWidgetImageId(Context context, String elemType) {
        int list_drawid = -1;
        if (elemType == null || context == null) {
            return list_drawid;
        }
        try {
            list_drawid = IconResolver.getDrawableId(context,
                    getListWidgetName(elemType));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list_drawid;
    }

    /**
     * Tries ctrl_elem_ic_<type>_<state>_selector first, then the state-independent selector from
     * getCtrlElemIconId, which has its own 0C fallback.
     */
    @SuppressWarnings("unused")
    public static int getCtrlIconId(Context context, String elemType,
            String elemState) {
        int ctrl_drawid = -1;
        if (elemType == null || context == null) {
            return ctrl_drawid;
        }
        try {
            ctrl_drawid = getDrawableId(context,
                    ctrlElemIconName(elemType, elemState));
            if (ctrl_drawid <= 0) {
                ctrl_drawid = getCtrlElemIconId(context, elemType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ctrl_drawid;
    }

    /**
     * The name is cmd_type_ic_<cmdType>_<result>, plus _<data> when data is non-null. Unlike the
     * other names the type keeps its case, and a missing drawable returns 0.
     */
    @SuppressWarnings("unused")
    public static int getCmdIconId(Context context, String cmdType,
            String result, String data) {
        int ctrl_drawid = -1;

        if (cmdType == null || context == null || result == null) {
            return ctrl_drawid;
        }

        try {
            ctrl_drawid = getDrawableId(context,
                    cmdIconName(cmdType, result, data));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ctrl_drawid;
    }

    // Only the states "0" and "1" have an icon; any other state gives -1.
    public static int getCmdStateIconId(Context context, String cmdType,
            String state) {
        int iconId = -1;
        if (state != null && context != null) {
            if (state.equals("0")) {
                iconId = getDrawableId(context, "cmd_type_ic_2_1_1_0");
            } else if (state.equals("1")) {
                iconId = getDrawableId(context, "cmd_type_ic_2_1_1_1");
            }
        }
        return iconId;
    }

    /**
     * Falls back to the selector for area class "1" when the lookup gives 0 or throws.
     */
    public static int getAreaIconId(Context context, String areaClass) {
        int iconId = -1;
        if (areaClass != null && context != null) {
            try {
                String iconName = getAreaIconName(areaClass);
                iconId = getDrawableId(context, iconName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (iconId <= 0) {
                String unknownIconName = getAreaIconName("1");
                iconId = getDrawableId(context, unknownIconName);
            }
        }
        return iconId;
    }

    /**
     * Looks up ctrl_elem_ic_<type>_selector and retries with the 0C selector when that gives 0.
     */
    public static int getCtrlElemIconId(Context context, String elemType) {
        String selectorName = null;
        int bgDrawId = -1;
        if (elemType != null && context != null) {
            try {
                selectorName = getCtrlSelectorName(elemType);
                bgDrawId = getDrawableId(context, selectorName);
                if (bgDrawId <= 0) {
                    selectorName = getCtrlSelectorName("0C");
                    bgDrawId = getDrawableId(context, selectorName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bgDrawId;
    }

    /**
     * Builds scene_ic_type names from the class and falls back to scene class "2" only on a 0
     * result, so a lookup that throws returns -1.
     */
    public static int getClassIconId(Context context, String areaClass) {
        int iconId = -1;
        if (areaClass != null && context != null) {
            try {
                String iconName = getSceneIconName(areaClass);
                iconId = getDrawableId(context, iconName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (iconId == 0) {
                String unknownIconName = getSceneIconName("2");
                iconId = getDrawableId(context, unknownIconName);
            }
        }
        return iconId;
    }

    /**
     * Looks up color_light_<type>_selector with no fallback.
     */
    public static int getColorLightId(Context context, String elemType) {
        int iconId = -1;
        if (elemType != null && context != null) {
            try {
                String iconName = getColorLightName(elemType);
                iconId = getDrawableId(context, iconName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return iconId;
    }

    /**
     * Lowercases with the default locale, so "0C" becomes elem_ic_type_0c_selector.
     */
    public static String getElemIconName(String elemType) {
        return "elem_ic_type_" + elemType.toLowerCase(Locale.getDefault())
                + "_selector";
    }

    public static String getAreaIconName(String areaClass) {
        return "area_ic_type_" + areaClass.toLowerCase(Locale.getDefault())
                + "_selector";
    }

    public static String getSceneIconName(String sceneClass) {
        return "scene_ic_type_" + sceneClass.toLowerCase(Locale.getDefault())
                + "_selector";
    }

    private static String listElemIconName(String elemType, int elemState) {
        return "list_elem_ic_" + elemType.toLowerCase(Locale.getDefault())
                + "_" + elemState;
    }

    private static String ctrlElemIconName(String elemType, String elemState) {
        return "ctrl_elem_ic_" + elemType.toLowerCase(Locale.getDefault())
                + "_" + elemState + "_selector";
    }

    private static String cmdIconName(String type, String result, String data) {

        String ctrlIconName = "cmd_type_ic_" + type + "_" + result;

        if (data != null) {
            ctrlIconName += "_" + data;
        }

        return ctrlIconName;
    }

    public static int getCmdIconIdByType(Context context, String type,
            String result) {

        return getCmdIconId(context, type, result, null);
    }

    /**
     * Returns null for null input or when the string lookup throws. Otherwise a nickname from
     * SmartHomeManager wins. With no nickname, the ElemType_<type> string is used, or ElemType_FF
     * when that name has no resource. The key keeps the type's case.
     */
    public static String getElemTypeName(Context context, String elemType) {
        String elemTypeName = null;
        if (elemType != null && context != null) {
            int strId = -1;
            try {
                strId = getStringId(context, getElemTypeKey(elemType));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // getIdentifier yields 0 or a real id, so -1 remains only when it threw.
            if (strId != -1) {
                SmartHomeManager momoCall = SmartHomeManager.getInstance(context);
                elemTypeName = momoCall.getElemNickname(elemType);
                if (elemTypeName == null) {
                    if (strId == 0) {
                        strId = getStringId(context, getElemTypeKey("FF"));
                    }
                    elemTypeName = context.getString(strId);
                }
            }
        }
        return elemTypeName;
    }

    private static String getCtrlSelectorName(String elemType) {
        return "ctrl_elem_ic_" + elemType.toLowerCase(Locale.getDefault())
                + "_selector";
    }

    private static String getListWidgetName(String elemType) {
        return "list_ic_widget_imageview_"
                + elemType.toLowerCase(Locale.getDefault());
    }

    private static String getElemTypeKey(String elemType) {
        return "ElemType_" + elemType;
    }

    public static String getColorLightName(String elemType) {
        return "color_light_" + elemType.toLowerCase(Locale.getDefault())
                + "_selector";
    }

    /**
     * Decodes default_btn, copies it into an ARGB_8888 bitmap and draws the label centered on it
     * in white. When decoding fails, the decoded result itself, which may be null, is returned.
     */
    public static Bitmap createLabelBitmap(Context context, String labelStr,
            boolean isHH, boolean isEB8012) {

        Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), Resources2.Drawables.default_btn);

        // For EB8012 labels outside HH mode, only the text before the first dash is kept: "12-3"
        // gives "12". A leading dash leaves the label whole.
        if (isEB8012 && labelStr != null && labelStr.indexOf("-") != (-1)
                && !isHH) {
            int index = labelStr.indexOf("-");
            if (index != 0) {
                labelStr = labelStr.substring(0, index);
            }

        }
        if (iconBitmap != null) {
            int iconHeight = iconBitmap.getHeight();
            int width = iconBitmap.getWidth();
            Bitmap cloneBitmap = Bitmap.createBitmap(width, iconHeight,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(cloneBitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.drawBitmap(iconBitmap, 0, 0, paint);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setColor(context.getResources().getColor(Resources2.Colors.white));
            // The 14dp default relies on ScreenMetrics.initDisplayMetrics having set the density.
            // If the label would be wider than the image at that size, the size becomes width
            // divided by character count, using integer division. Example: width 120 and 10
            // characters at 28px each gives 12px.
            int defaultSize = ScreenMetrics.dpToPx(14.0f);
            int textLengthSize = labelStr.length() * defaultSize;
            if (textLengthSize > width) {
                paint.setTextSize(width / labelStr.length());
            } else {
                paint.setTextSize(defaultSize);
            }
            Paint.FontMetrics fontMetrics = paint.getFontMetrics(); // 测量文字函数
            // Ascent is negative, so (height - ascent)/2 puts the baseline half an ascent below
            // the middle, which roughly centers the glyphs vertically; the baseline then moves up
            // 2px. Example: height 100 and ascent -20 give 58.
            canvas.drawText(labelStr, iconBitmap.getWidth() / 2,
                    (iconBitmap.getHeight() - fontMetrics.ascent) / 2 - 2,
                    paint);
            return cloneBitmap;
        }
        return iconBitmap;
    }

}
