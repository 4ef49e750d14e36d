/*
 * Wraps a row view with four item slots, each with an icon, a label and a clickable frame, and
 * fills the slots from data objects. The constructor finds the slots by fixed ids. Click and
 * long-click callbacks receive the slot index 0 to 3 and a type value. bindItem picks an icon for
 * each kind of data, trying a cached image file first, then a named drawable, then a default icon.
 * For element-view properties it also records the slot's ImageView in a caller-supplied map keyed
 * by epid.
 */
package com.sn.shome.app.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sn.shome.R;
import com.sn.shome.app.util.ImageViewUtil;
import com.sn.shome.lib.call.SmartHomeManager;
import com.sn.shome.lib.data.model.AreaDetail;
import com.sn.shome.lib.data.model.Element;
import com.sn.shome.lib.data.model.ElementView;
import com.sn.shome.lib.data.model.ProjectInfo;
import com.sn.shome.lib.data.model.Property;
import com.sn.shome.lib.data.model.Scene;
import com.sn.shome.lib.service.connection.CommandUtils;
import com.sn.shome.lib.utils.BitmapUtils;
import com.sn.shome.lib.utils.FileUtils;
import com.sn.shome.lib.utils.IconResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *
 * 这是一个包含了四个主要item的layout <br/>
 * 每个item包含的元素为：图标、名称、外边框
 * <p>
 * 使用步骤，在对应的Adapter中初始化该view，然后设置Item的点击（长按）监听器<br/>
 * 提供了bindItem()方法把数据对象绑定到指定的item上
 * 
 */
public class FourItemLayout implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Taken from the container's child count and used as the upper bound when slot indexes are
     * checked.
     */
    private int count;
    private ImageView images[];
    private TextView labels[];
    private View items[];
    /**
     * Holds the type value passed most recently to either listener setter. It is handed back as
     * the first argument of every click and long-click callback, so the two setters share and
     * overwrite it.
     */
    private int position = 0;
    private ItemClickListener itemClickListener;
    private ItemLongClickListener itemLongClickListener;
    private Context context;
    public FourItemLayout(Context context, View view) {
        this.context = context;
        init(context, view);
    }

    /**
     * Ignores indexes outside 0 to count − 1. Otherwise it shows the drawable and label and marks
     * the icon selected, just as the bitmap variant below does.
     */
    private void setItemWithResource(int index, int img_res, String label) {
        if (index >= 0 && index < count) {
        	ImageViewUtil.setImageResourceOrClear(images[index], img_res);
            labels[index].setText(label);
            images[index].setSelected(true);
        }
    }
    private void setItemWithBitmap(int index, Bitmap bitmap, String label) {
        if (index >= 0 && index < count) {
        	ImageViewUtil.setImageBitmapOrClear(images[index], bitmap);
            labels[index].setText(label);
            images[index].setSelected(true);
        }
    }

    private void init(Context context, View view) {

        bindViews(view);
    }

    /**
     * Expects R.id.container plus the item, image and text ids 1 to 4 in the view. Each item frame
     * gets this object as its click and long-click listener, so onClick and onLongClick can map
     * the frame id back to a slot.
     */
    private void bindViews(View view) {
        LinearLayout container = (LinearLayout) view.findViewById(R.id.container);
        count = container.getChildCount();
        images = new ImageView[count];
        items = new View[count];
        labels = new TextView[count];

        items[0] = view.findViewById(R.id.item1);
        items[1] = view.findViewById(R.id.item2);
        items[2] = view.findViewById(R.id.item3);
        items[3] = view.findViewById(R.id.item4);

        images[0] = (ImageView) view.findViewById(R.id.image1);
        images[1] = (ImageView) view.findViewById(R.id.image2);
        images[2] = (ImageView) view.findViewById(R.id.image3);
        images[3] = (ImageView) view.findViewById(R.id.image4);

        labels[0] = (TextView) view.findViewById(R.id.text1);
        labels[1] = (TextView) view.findViewById(R.id.text2);
        labels[2] = (TextView) view.findViewById(R.id.text3);
        labels[3] = (TextView) view.findViewById(R.id.text4);
        for (int i = 0; i < count; i++) {
            items[i].setOnClickListener(this);
            items[i].setOnLongClickListener(this);
        }
    }

    /**
     * 设置显示多少个item
     * 如果小于 4 个则会隐藏其它item 如果大于 4 个则还是显示4个item
     * 
     * @param visibleCount : count number of item.
     */
    public void setVisibleCount(int visibleCount) {
        // INVISIBLE keeps a hidden slot's space in the row, so visible items stay in place. A
        // visibleCount of 2 shows slots 0 and 1 and hides 2 and 3; any value of count or more
        // shows all slots.
        for (int i = 0; i < count; i++) {
            if (i < visibleCount) {
                items[i].setVisibility(View.VISIBLE);
            } else {
                items[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Receives the type value set with the listener, the clicked item view and its slot index.
     */
    public interface ItemClickListener {
        public void onItemClick(int type, View view, int index);
    }

    /**
     * Long-click counterpart with the same arguments; its method is also named onItemClick.
     */
    public interface ItemLongClickListener {
        public void onItemClick(int type, View view, int index);
    }

    /**
     * Also replaces the type value reported to the long-click listener.
     */
    public void setOnItemClickListener(int type, ItemClickListener listener) {
        this.position = type;
        this.itemClickListener = listener;
    }

    /**
     * Also replaces the type value reported to the click listener.
     */
    public void setOnItemLongClickListener(int type, ItemLongClickListener listener) {
        this.position = type;
        this.itemLongClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Maps the item frame id to slot index 0 to 3; any other id does nothing.
        switch (v.getId()) {
            case R.id.item1:
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, v, 0);
                }
                break;
            case R.id.item2:
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, v, 1);
                }
                break;
            case R.id.item3:
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, v, 2);
                }
                break;
            case R.id.item4:
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, v, 3);
                }
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns true for every view, which consumes the long press so no ordinary click follows
        // it.
        switch (v.getId()) {
            case R.id.item1:
                if (itemLongClickListener != null) {
                    itemLongClickListener.onItemClick(position, v, 0);
                }
                break;
            case R.id.item2:
                if (itemLongClickListener != null) {
                    itemLongClickListener.onItemClick(position, v, 1);
                }
                break;
            case R.id.item3:
                if (itemLongClickListener != null) {
                    itemLongClickListener.onItemClick(position, v, 2);
                }
                break;
            case R.id.item4:
                if (itemLongClickListener != null) {
                    itemLongClickListener.onItemClick(position, v, 3);
                }
                break;
        }
        return true;
    }
    /**
     * 把一个数据对象绑定到指定的View上
     * 
     * @param position item 的索引
     * @param object 要绑定的数据对象
     * @param cachedImageMap 按键值分组保存 ImageView 的映射表
     */
    public void bindItem(int position, Object object, Map cachedImageMap) {
        int resId = 0;
        Bitmap bitmap = null;
        // AreaDetail: a resource URL is used in place of a resource id. If the cached file is
        // missing or does not decode, or the id resolves to no drawable, the default icon for the
        // area type is shown. The label is the nick, or the name when the nick is null.
        if (object instanceof AreaDetail) {
            // 使用 AreaDetail 生成图标
            AreaDetail data = (AreaDetail) object;
            if (data.getResUrl() != null) {
                // 先尝试读取缓存图片
                String name = CommandUtils.extractUrlParam(data.getResUrl());
                File file = FileUtils.getCachedFile(context, name);
                if (file != null && file.exists()) {
                    bitmap = BitmapUtils.decodeFileRotated(file.getPath(), 16384);
                    if (bitmap != null) {
                        setItemWithBitmap(position, bitmap, data.getNick() == null ? data.getName() : data.getNick());
                        return;
                    }
                }
            } else if (data.getResId() != null) {
                // Strips the prefix and every _selector, so area_ic_type_kitchen_selector becomes
                // kitchen. The result is written back to the data object, so a later bind of the
                // same object skips this step.
                if (data.getResId().startsWith("area_ic_type_"))
                    data.setResId(data.getResId().replace("area_ic_type_", "")
                            .replace("_selector", ""));
                resId =
                        IconResolver.getDrawableId(context,
                                IconResolver.getAreaIconName(data.getResId()));
                // 0 means the icon name matched no drawable; the default area icon below is used
                // instead.
                if (resId != 0) {
                    setItemWithResource(position, resId, data.getNick() == null ? data.getName() : data.getNick());
                    return;
                }
            }
            // 读取图片失败，使用默认图标
            setItemWithResource(position, IconResolver.getAreaIconId(context, data.getAtype()),
                    data.getNick() == null ? data.getName() : data.getNick());
        } else if (object instanceof String) {
            // 使用类型字符串生成图标
            String elemType = (String) object;
            SmartHomeManager smartHomeManager = SmartHomeManager.getInstance(context);
            // When loadEtypeIcon returns true, the icon is left as that call set it; only the
            // label and the selected state are updated.
            boolean async = smartHomeManager.loadEtypeIcon(images[position], elemType);
            int drawableResId = IconResolver.getElemIconId(context, elemType);
            String name = IconResolver.getElemTypeName(context, elemType);
            // When loadEtypeIcon returns false, the slot gets the type's local drawable and its
            // display name from IconResolver.
            if (!async) {
                setItemWithResource(position, drawableResId, name);
            } else {
                images[position].setSelected(true);
                labels[position].setText(name);
                return;
            }
        } else if (object instanceof Property) {
            // A Property wraps an ElementView, a Scene or an Element; any other value fills the
            // slot with resource 0 and a null label.
            Object propObj = ((Property) object).getValue();
            if (propObj instanceof ElementView) {
                int imageDrawable = 0;
                ElementView data = (ElementView) propObj;
                // ElementView: a cmdText names a cached image file. Otherwise resId is mapped to a
                // scene icon after the same prefix and _selector stripping as for areas, so
                // scene_ic_type_movie_selector becomes movie.
                if (data.getCmdText() != null) {
                    // 先尝试读取缓存图片
                    String name = CommandUtils.extractUrlParam(data.getCmdText());
                    File file = FileUtils.getCachedFile(context, name);
                    if (file != null && file.exists()) {
                        bitmap = BitmapUtils.decodeFileRotated(file.getPath(), 16384);
                    }
                } else if (data.getResId() != null) {
                    if (data.getResId().startsWith("scene_ic_type_"))
                        data.setResId(data.getResId().replace("scene_ic_type_", "")
                                .replace("_selector", ""));
                    imageDrawable =
                            IconResolver.getDrawableId(context,
                                    IconResolver.getSceneIconName(data.getResId()));
                }
                // When neither the file nor the resId gave an icon, the class icon looked up by
                // resUrl is used.
                if (bitmap == null && imageDrawable == 0) {
                    imageDrawable = IconResolver.getClassIconId(context, data.getResUrl());
                }
                String label = data.getResPath() != null ? data.getResPath() : data.getName();

                // 以 epid 为键登记该 ImageView
                String key = CommandUtils.joinKey(data.getEpid(), "0");
                // The map groups ImageViews by epid key, and each view carries its command oid as
                // its tag. A key seen before gets the view added to its list; a new key gets a new
                // one-element list.
                if (cachedImageMap.containsKey(key)) {
                    images[position].setTag(data.getCommand().getOid());
                    ((List<Object>) cachedImageMap.get(key)).add(images[position]);
                } else {
                    List<ImageView> list = new ArrayList<ImageView>();
                    images[position].setTag(data.getCommand().getOid());
                    list.add(images[position]);
                    cachedImageMap.put(key, list);
                }
                // -------------setting ui-----------------
                if (position >= 0 && position < count) {
                    if (bitmap != null) {
                    	ImageViewUtil.setImageBitmapOrClear(images[position], bitmap);
                    } else {
                    	ImageViewUtil.setImageResourceOrClear(images[position], imageDrawable);
                    }
                    labels[position].setText(label);
                    // Unlike the other branches, element-view icons are left unselected.
                    images[position].setSelected(false);
                }
                return;
            } else if (propObj instanceof Scene) {
                // 使用 Scene 生成图标
                Scene data = (Scene) propObj;
                String label = data.getNick() != null ? data.getNick() : data.getName();
                // Scene: a resource URL again is used in place of a resource id. With a resId, the
                // scene icon name is only used to test that it resolves, and the drawable shown is
                // looked up by the raw resId. When that test fails, or there is no resId, the
                // class icon for the scene id is used.
                if (data.getResUrl() != null) {
                    // 先尝试读取缓存图片
                    String name = CommandUtils.extractUrlParam(data.getResUrl());
                    File file = FileUtils.getCachedFile(context, name);
                    if (file != null && file.exists()) {
                        bitmap = BitmapUtils.decodeFileRotated(file.getPath(), 16384);
                    }
                } else if (data.getResId() != null) {
                    resId = (IconResolver.getDrawableId(context,
                            IconResolver.getSceneIconName(data.getResId())) != 0) ? IconResolver.getDrawableId(context,
                            data.getResId()) : IconResolver.getClassIconId(context, data.getId());
                } else {
                    resId = IconResolver.getClassIconId(context, data.getId());
                }
                // Also covers a cached file that is missing or undecodable, and a raw resId lookup
                // that returns 0.
                if (bitmap == null && resId == 0) {
                    resId = IconResolver.getClassIconId(context, data.getId());
                }
                if (bitmap != null) {
                    setItemWithBitmap(position, bitmap, label);
                    return;
                }
                setItemWithResource(position, resId, label);
            } else if (propObj instanceof Element) {
                // 生成图标
                Element data = (Element) propObj;
                // Element: a URL leads only to the cached file. Without a URL, the icon comes from
                // the element type, and the same type icon is the fallback when the cached image
                // cannot be loaded.
                if (data.getResUrl() != null) {
                    // 先尝试读取缓存图片
                    String name = CommandUtils.extractUrlParam(data.getResUrl());
                    File file = FileUtils.getCachedFile(context, name);
                    if (file != null && file.exists()) {
                        bitmap = BitmapUtils.decodeFileRotated(file.getPath(), 16384);
                    }
                } else {
                    resId = IconResolver.getElemIconId(context, data.getEtype());
                }
                if (bitmap == null && resId == 0) {
                    resId = IconResolver.getElemIconId(context, data.getEtype());
                }
                String label = data.getNick() != null ? data.getNick() : data.getName();
                if (bitmap != null) {
                    setItemWithBitmap(position, bitmap, label);
                    return;
                }
                setItemWithResource(position, resId, label);
            } else {
                setItemWithResource(position, 0, null);
            }
        } else if (object instanceof ProjectInfo) {
            ProjectInfo data = (ProjectInfo) object;
            // Integer.valueOf throws NumberFormatException unless the icon field is a decimal
            // integer string. Turning the number back into text normalises forms such as 07 to 7
            // before the light color lookup.
            int ic = Integer.valueOf(data.getIcon());
           
            setItemWithResource(
                    position,
                    IconResolver.getColorLightId(context, "" + ic),
                    data.getName());
        }

    }

}
