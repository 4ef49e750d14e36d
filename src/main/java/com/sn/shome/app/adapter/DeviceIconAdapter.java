/*
 * Fills grid cells for Property entries whose value is an ElementView, a Scene or an Element. For
 * each it chooses an icon, a selected or grayscale look, and a label. An icon prefers a cached
 * image file named by a resource URL, then a drawable from a resource id, then a type or class
 * icon. The look depends on stateMap. putStates merges into it, and its entries stay until
 * replaced. Element views are matched by epid, and elements by a key joined from their epid and
 * the open state code. setImageView and setName cast each item to Property and delegate.
 */
package com.sn.shome.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.sn.shome.app.base.GridAdapter;
import com.sn.shome.app.elem.ElemType;
import com.sn.shome.app.util.ImageViewUtil;
import com.sn.shome.lib.data.model.Element;
import com.sn.shome.lib.data.model.ElementView;
import com.sn.shome.lib.data.model.Property;
import com.sn.shome.lib.data.model.Scene;
import com.sn.shome.lib.service.connection.CommandUtils;
import com.sn.shome.lib.utils.BitmapUtils;
import com.sn.shome.lib.utils.FileUtils;
import com.sn.shome.lib.utils.IconResolver;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceIconAdapter extends GridAdapter
{
    /**
     * Shared by every cell. Values are cast to String when read, so callers must store Strings.
     */
    private Map stateMap = new HashMap();
    public DeviceIconAdapter(Context context, List list)
    {
        super(context, list);
    }

    /**
     * bitmap and resIcon collect the chosen image across the branches. The last step shows the
     * bitmap if one was decoded, otherwise the resource id. A value of any other type leaves both
     * empty and the selection untouched.
     */
    public void loadIcon(ImageView imageView, Property property) {
        Bitmap bitmap = null;
        int resIcon = 0;
        Object obj = property.getValue();

        if(obj instanceof ElementView) {
            ElementView view = (ElementView)obj;

            // When cmdText is set, resIcon stays 0, so the class icon is looked up as well. That
            // icon is used only if no bitmap is decoded.
            if(view.getCmdText() != null) {
                String imgUrl = CommandUtils.extractUrlParam(view.getCmdText());
                File localFile = FileUtils.getCacheFile(context, imgUrl);
                if (localFile != null && localFile.exists()) {
                    bitmap = BitmapUtils.decodeFileRotated(localFile.getPath(), 16 * 1024);
                }
            } else if(view.getResId() != null) {
                // Strips the prefix and the selector suffix, so "scene_ic_type_home_selector"
                // becomes "home". The short form is stored back into the view.
                if(view.getResId().startsWith("scene_ic_type_")) {
                    String resId = view.getResId().replace("scene_ic_type_", "").replace("_selector", "");
                    view.setResId(resId);
                }
                resIcon = IconResolver.getDrawableId(context, IconResolver.getSceneIconName(view.getResId()));
            }
            if(resIcon == 0) {
                resIcon = IconResolver.getClassIconId(context, view.getResUrl());
            }

            // The view looks active only when the stored state for its epid equals its command's
            // epid. A missing entry means inactive and grayscale.
            String cmdState = (String) stateMap.get(view.getEpid());
            if ((cmdState != null) && (cmdState.equals(view.getCommand().getEpid()))) {
                imageView.setSelected(true);
                ImageViewUtil.setGrayscale(imageView, false);
            } else {
                imageView.setSelected(false);
                ImageViewUtil.setGrayscale(imageView, true);
            }

        } else if(obj instanceof Scene) {
            Scene scene = (Scene)obj;
            if(scene.getResUrl() != null) {
                String imgUrl = CommandUtils.extractUrlParam(scene.getResUrl());
                File localFile = FileUtils.getCacheFile(context, imgUrl);
                if (localFile != null && localFile.exists()) {
                    bitmap = BitmapUtils.decodeFileRotated(localFile.getPath(), 16 * 1024);
                }
            } else if(scene.getResId() != null) {
                // id only tests whether the scene icon name resolves. If it does, resIcon is
                // looked up from the raw resource id; otherwise the class icon keyed by the scene
                // id is used.
                int id = IconResolver.getDrawableId(context, IconResolver.getSceneIconName(scene.getResId()));
                if(id != 0) {
                    resIcon = IconResolver.getDrawableId(context, scene.getResId());
                } else {
                    resIcon = IconResolver.getClassIconId(context, scene.getId());
                }
            } else {
                resIcon = IconResolver.getClassIconId(context, scene.getId());
            }

            // Scenes always look active.
            imageView.setSelected(true);
            ImageViewUtil.setGrayscale(imageView, false);
        } else if(obj instanceof Element) {
            Element element = (Element)obj;
            if(element.getResUrl() != null) {
                String imgUrl = CommandUtils.extractUrlParam(element.getResUrl());
                File localFile = FileUtils.getCacheFile(context, imgUrl);
                if (localFile != null && localFile.exists()) {
                    bitmap = BitmapUtils.decodeFileRotated(localFile.getPath(), 16 * 1024);
                }
            } else {
                resIcon = IconResolver.getElemIconId(context, element.getEtype());
            }

            // Handles a resource URL whose cached file is missing or fails to decode, by using the
            // element type icon.
            if(bitmap == null && resIcon == 0) {
                resIcon = IconResolver.getElemIconId(context, element.getEtype());
            }

            boolean checked = false;
            // Open's state code is "1", so the key joins the epid and "1". An entry whose value is
            // "1" marks the element as on.
            String key = CommandUtils.joinKey(element.getEpid(), SwitchState.open.getStateCode());
            if(stateMap.containsKey(key)) {
                String state = (String) stateMap.get(key);
                if(state != null && state.equals(SwitchState.open.getStateValue())) {
                    checked = true;
                }
            }

            // Only lights and curtains show their switch state; other elements always appear active
            if(!ElemType.Light.getCode().equals(element.getEtype())
                    && !ElemType.Curtain.getCode().equals(element.getEtype())) {
                checked = true;
            }
            if(checked) {
                imageView.setSelected(true);
                ImageViewUtil.setGrayscale(imageView, false);
            } else {
                imageView.setSelected(false);
                ImageViewUtil.setGrayscale(imageView, true);
            }

        }
        if(bitmap != null) {
            ImageViewUtil.setImageBitmapOrClear(imageView, bitmap);
        } else {
            ImageViewUtil.setImageResourceOrClear(imageView, resIcon);
        }

    }

    public void loadName(TextView textView, Property property) {
        Object obj = property.getValue();
        if(obj instanceof ElementView) {
            ElementView view = (ElementView)obj;
            // ElementView labels prefer resPath over name; scenes and elements prefer a non-null
            // nickname.
            if(view.getResPath() != null) {
                textView.setText(view.getResPath());
            } else {
                textView.setText(view.getName());
            }
        } else if(obj instanceof Scene) {
            Scene scene = (Scene)obj;
            if(scene.getNick() != null) {
                textView.setText(scene.getNick());
            } else {
                textView.setText(scene.getName());
            }
        } else if(obj instanceof Element) {
            Element element = (Element)obj;
            if(element.getNick() != null) {
                textView.setText(element.getNick());
            } else {
                textView.setText(element.getName());
            }
        }
    }

    /**
     * A null map is ignored. Entries are merged, never removed, and a refresh is requested so
     * visible cells rebind with the new states.
     */
    public void putStates(Map states) {
        if(states != null) {
            this.stateMap.putAll(states);
            notifyDataSetChanged();
        }
    }

    @Override
    public void setImageView(ImageView imgView, Object obj) {
        loadIcon(imgView, (Property)obj);
    }

    @Override
    public void setName(TextView txtView, Object obj) {
        loadName(txtView, (Property)obj);
    }


    /**
     * Both states share the code "1" and differ only in their value: "1" for open and "0" for
     * close.
     */
    private enum SwitchState {
        open("1", "1"), close("1", "0");

        private String stateCode;
        private String stateValue;

        private SwitchState(String code, String stateValue) {
            this.stateCode = code;
            this.stateValue = stateValue;
        }

        public String getStateCode() {
            return this.stateCode;
        }

        public String getStateValue() {
            return this.stateValue;
        }
    }
}
