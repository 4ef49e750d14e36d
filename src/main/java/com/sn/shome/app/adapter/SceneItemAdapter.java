/*
 * Grid adapter that draws scene elements, choosing each icon and marking whether the element's
 * command value is currently selected. GridAdapter calls setImageView and setName for each item;
 * these cast the item to ElementView and delegate to bindIcon and bindName. updateSelection merges
 * epid-to-value pairs into selectedValues and refreshes the grid, so selection state builds up
 * across calls.
 */
package com.sn.shome.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.sn.shome.app.base.GridAdapter;
import com.sn.shome.app.util.ImageViewUtil;
import com.sn.shome.lib.data.model.DeviceItem;
import com.sn.shome.lib.data.model.ElementView;
import com.sn.shome.lib.service.connection.CommandUtils;
import com.sn.shome.lib.utils.BitmapUtils;
import com.sn.shome.lib.utils.FileUtils;
import com.sn.shome.lib.utils.IconResolver;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SceneItemAdapter extends GridAdapter {

    /**
     * Maps an epid to its current value; an item counts as enabled when its command value equals
     * the entry for its epid.
     */
    private Map selectedValues = new HashMap();

    public SceneItemAdapter(Context context, List items) {
        super(context, items);
    }

    public void bindIcon(ImageView imageView, ElementView action) {
        // 无图片，也无ResId 直接用备用图
        // 无图片，但有ResId 以ResId为准
        // 有图片，无ResId, 以图片为准
        // 有图片，也有ResId 有效的ResId图标覆盖图片
        boolean hasIcon = false;
        // True once a cached bitmap is decoded; it stays true even if a resource icon then
        // replaces the image, and it chooses grayscale over selected state below.
        boolean isCacheFile = false;
        if (action.getCmdText() != null || action.getResId() != null) {
            if (action.getCmdText() != null) {
                String picUrl = CommandUtils.extractUrlParam(action
                        .getCmdText());
                File cacheFile = FileUtils.getCacheFile(context, picUrl);
                // A missing file or a failed decode leaves hasIcon false, so a resource icon or
                // the fallback can still apply.
                if (cacheFile != null && cacheFile.exists()) {
                    Bitmap bM = BitmapUtils.decodeFileRotated(cacheFile
                            .getPath(), 128 * 128);
                    if (bM != null) {
                        ImageViewUtil.setImageBitmapOrClear(imageView, bM);
                        hasIcon = true;
                        isCacheFile = true;
                    }
                }
            }

            if (action.getResId() != null) {
                // Example: "scene_ic_type_home_selector" becomes "home". The action itself is
                // changed, so later binds see the short name and skip this step.
                if (action.getResId().startsWith("scene_ic_type_")) {
                    action.setResId(action.getResId().replace("scene_ic_type_", "").replace("_selector", ""));
                }
                String iID = IconResolver
                        .getSceneIconName(action.getResId());
                int icon = IconResolver.getDrawableId(context, iID);
                // A zero id means no drawable was found, which leaves any cached bitmap in place.
                if (icon != 0) {
                    ImageViewUtil.setImageResourceOrClear(imageView, icon);
                    hasIcon = true;
                }
            }
        }

        // With neither a cached picture nor a resolvable resource, the class icon for the resUrl
        // is used.
        if (!hasIcon) {
            int iconResId = IconResolver.getClassIconId(context, action
                              .getResUrl());
            ImageViewUtil.setImageResourceOrClear(imageView, iconResId);
        }

        DeviceItem item = action.getCommand();
        boolean isEnabled = false;
        // Enabled only when selectedValues holds the command's epid with exactly its value; an
        // element without a command stays disabled.
        if (item != null && selectedValues != null) {
            String key = item.getEpid();
            String selected = (String) selectedValues.get(key);
            if (selected != null && selected.equals(item.getValue())) {
                isEnabled = true;
            }
        }
        // A decoded bitmap shows state through grayscale; resource icons use the view's selected
        // state instead.
        if (isEnabled) {
            if (isCacheFile) {
                ImageViewUtil.setGrayscale(imageView, false);
            } else {
                imageView.setSelected(true);
            }
        } else {
            if (isCacheFile) {
                ImageViewUtil.setGrayscale(imageView, true);
            } else {
                imageView.setSelected(false);
            }

        }
    }

    public void bindName(TextView textView, ElementView action) {
        // The nickname wins over the name; unlike bindIcon, this assumes getCommand() is not null.
        if (action.getCommand().getNickname() != null) {
            textView.setText(action.getCommand().getNickname());
        } else {
            textView.setText(action.getCommand().getName());
        }
    }

    public void updateSelection(Map values) {
        // Later values replace earlier ones for the same epid, then the grid redraws.
        if (selectedValues != null) {
            selectedValues.putAll(values);
            notifyDataSetChanged();
        }
    }

    @Override
    public void setImageView(ImageView imageView, Object elem) {
        bindIcon(imageView, (ElementView) elem);

    }

    @Override
    public void setName(TextView textView, Object elem) {
        bindName(textView, (ElementView) elem);
    }

}
