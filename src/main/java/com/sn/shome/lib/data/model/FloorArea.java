/*
 * Holds one area's command list, read from and written to a JSON form with keys floorid, areaid,
 * epid, name and cmd, and turns it into screen or gateway objects. parseJson fills the fields and
 * appends one DeviceItem per cmd entry, and toJsonString writes them back as a one-element JSON
 * array. toItems builds one ElementView per command, enriched from a matching Element, and toTask
 * fills an Element with this area's fields and commands. Both converters stamp epId onto every
 * held command, so epId should be set before either is called.
 */
package com.sn.shome.lib.data.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FloorArea implements Serializable {
    private String floorId = null, areaId = null, epId = null, name = null;

    private List commands = new ArrayList();

    public String getFloorId() {
        return floorId;
    }

    public void addCommand(DeviceItem o) {
        commands.add(o);
    }

    public void setFloorId(String o) {
        floorId = o;
    }

    public void setCommands(List l) {
        commands = l;
    }

    /**
     * Returns true only when a cmd array is present and read to its end; a missing top-level key
     * is simply skipped, and an exception is printed and yields false.
     */
    public boolean parseJson(JSONObject json) {
        boolean ret = false;

        try {
            if (json.has("floorid"))
                setFloorId(json.getString("floorid"));
            if (json.has("areaid"))
                setAreaId(json.getString("areaid"));
            if (json.has("epid"))
                setEpId(json.getString("epid"));
            if (json.has("name"))
                setName(json.getString("name"));
            // Entries are appended to the current list, so parsing twice keeps the first set too.
            // Each entry needs all six keys: getString throws for a missing one, and the inner
            // catch drops only that entry.
            if (json.has("cmd")) {
                JSONArray jArr = json.getJSONArray("cmd");
                for (int j = 0; j < jArr.length(); j++) {
                    JSONObject cmdObj = jArr.getJSONObject(j);
                    try {
                        DeviceItem dev = new DeviceItem();
                        dev.setId(cmdObj.getString("id"));
                        dev.setDtype(cmdObj.getString("dtype"));
                        dev.setOid(cmdObj.getString("oid"));
                        dev.setValue(cmdObj.getString("val"));
                        dev.setIconName(cmdObj.getString("icon"));
                        dev.setName(cmdObj.getString("name"));
                        addCommand(dev);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public String getAreaId() {
        return areaId;
    }

    /**
     * Commands are matched to the task's items by value, and only when the task has this area's
     * epid; with a null or foreign task each view gets just the command's own fields. When the
     * task's items share a value, the later one wins in the map.
     */
    public List toItems(Element task) {
        Map devs = new HashMap();
        if (task != null && task.getEpid() != null
                && task.getEpid().equals(epId)) {
            final ArrayList tDevs = task.getItems();
            for (Iterator it = tDevs.iterator(); it.hasNext(); ) {
                DeviceItem dev = (DeviceItem) it.next();
                devs.put(dev.getValue(), dev);
            }
        }
        List ret = new ArrayList();

        for (Iterator it = getCommands().iterator(); it.hasNext(); ) {
            DeviceItem o = (DeviceItem) it.next();
            ElementView f = new ElementView();
            f.setOrder(o.getId());
            f.setEpid(epId);
            f.setName(o.getName());
            f.setResUrl(o.getIconName());
            o.setEpid(epId);
            f.setCommand(o);

            DeviceItem sceneDev = (DeviceItem) devs.get(o.getValue());
            if (sceneDev != null) {
                f.setResPath(sceneDev.getNickname());
                f.setCmdText(sceneDev.getIconPath());
                f.setResId(sceneDev.getIconName());
                f.setNick(sceneDev.getOrd());
            }
            ret.add(f);
        }
        return ret;
    }

    /**
     * Fills the given Element in place and returns it, or a fresh one when null. The type codes
     * set below are the same for every area, and areaId is carried as the remark.
     */
    public Element toTask(Element scene) {
        if (scene == null) {
            scene = new Element();
        }
        scene.setEpid(epId);
        scene.setEtype("01");
        scene.setRemark(areaId);
        scene.setRw("2");
        scene.setCtype("14");
        scene.setName(name);
        // Stamps epId on each command before handing the list over, since parseJson gives the
        // items no epid.
        for (Iterator it = commands.iterator(); it.hasNext(); ) {
            DeviceItem elem = (DeviceItem) it.next();
            elem.setEpid(epId);
        }
        scene.setItems((ArrayList) commands);
        return scene;
    }

    public void setAreaId(String o) {
        areaId = o;
    }

    public String getEpId() {
        return epId;
    }

    public void setEpId(String epId) {
        this.epId = epId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List getCommands() {
        return commands;
    }

    /**
     * Writes each command with its own id, name, value and icon, but with dtype always 6 and oid
     * always 0 whatever the item holds; a command that fails to serialize is left out. The result
     * is a one-element array such as [{"floorid":...,"cmd":[...]}].
     */
    public String toJsonString() {
        JSONArray a = new JSONArray();
        JSONObject o = new JSONObject();
        try {
            JSONArray cmds = new JSONArray();
            List cmdList = getCommands();

            for (Iterator iterator = cmdList.iterator(); iterator.hasNext(); ) {
                DeviceItem d = (DeviceItem) iterator.next();
                JSONObject cmdo = new JSONObject();
                try {
                    cmdo.put("id", d.getId());
                    cmdo.put("name", d.getName());
                    cmdo.put("dtype", "6");
                    cmdo.put("oid", "0");
                    cmdo.put("val", d.getValue());
                    cmdo.put("icon", d.getIconName());
                    cmds.put(cmdo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            o.put("floorid", getFloorId());
            o.put("areaid", getAreaId());
            o.put("epid", getEpId());
            o.put("name", getName());
            o.put("cmd", cmds);
        } catch (Exception e) {
            e.printStackTrace();
        }
        a.put(o);
        return a.toString();
    }


    // Names the managers and screens use.
    public String getElemId() {
        return epId;
    }

    public void setElemId(String value) {
        this.epId = value;
    }

    public Element toElement(Element template) {
        return toTask(template);
    }

    public List getRules(Element template) {
        return toItems(template);
    }

}
