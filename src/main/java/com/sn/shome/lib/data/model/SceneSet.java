/*
 * Parses a scene set node into its ids, names, picture URL and Scene list, and writes it back with
 * toXml. The area id is read from "aredid" and written back under the same name. Each Scene parses
 * and writes its own XML, and toXml appends them in list order.
 */
package com.sn.shome.lib.data.model;

import com.sn.shome.lib.service.connection.CommandUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * 场景基础信息对象
 */
public class SceneSet {
	private String id;

	private String name;

	private String floorId;

	private String areaId;
	
	private String nick;

	private String resUrl;
	
	private String resId;
	
	private String ord;


	private ArrayList scenes;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setScenes(ArrayList scenes) {
		this.scenes = scenes;
	}

	/**
	 * Does nothing unless sceneSet is non-null and its n() is "sceset". Only children whose n() is
	 * "scene" are parsed, and scenes is replaced with the new list on each successful call.
	 */
	public void loadFromXml(org.c.j sceneSet) {
		if (sceneSet != null) {
			if ("sceset".equals(sceneSet.n())) {
				setId(sceneSet.e("id"));
				setFloorId(sceneSet.e("floorid"));
				setName(sceneSet.e("name"));
				setNick(sceneSet.e("nick"));
				// The URL is read from "path", while toXml writes it as "resurl".
				setResUrl(sceneSet.e("path"));
				
				
				setAreaId(sceneSet.e("aredid"));

				ArrayList scenes = new ArrayList();

				Iterator iterator = sceneSet.i();
				while (iterator.hasNext()) {
					org.c.j scene = (org.c.j) iterator.next();
					if ("scene".equals(scene.n())) {
						Scene iScene = new Scene();
						iScene.parseXml(scene);
						scenes.add(iScene);
					}
				}
				setScenes(scenes);
			}
		}
	}
	
	public String getAreaId() {
		return areaId;
	}

	public void setFloorId(String floorId) {
		this.floorId = floorId;
	}

	public String getName() {
		return name;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public ArrayList getScenes() {
		return scenes;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public void setResUrl(String resUrl) {
		this.resUrl = resUrl;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	/**
	 * id, floorid, aredid and name are always written, so a null one appears as the text null.
	 * changed gets the current time in milliseconds only when nick, resId, resUrl or ord is
	 * non-null. Scenes are appended back to back with no separator.
	 */
	public String toXml() {
		StringBuilder buf = new StringBuilder();
		buf.append("<sceset id=\"" + id + "\"" + " floorid=\"" + floorId + "\"" + " aredid=\"" + areaId + "\"" + " name=\"" + name + "\"");
		String chgTime = "0";
		if (nick != null) {
			buf.append(" nick= \"" + nick + "\"");
			chgTime = "" + new Date().getTime();
		}
		
		if (resId != null) {
			buf.append(" resid= \"" + resId + "\"");
			chgTime = "" + new Date().getTime();
		}
		
		if (resUrl != null) {
			buf.append(" resurl= \"" + CommandUtils.escapeAmpersand(resUrl) + "\"");
			chgTime = "" + new Date().getTime();
		}
		
		if (ord != null) {
			buf.append(" ord= \"" + ord + "\"");
			chgTime = "" + new Date().getTime();
		}
		
		if(!"0".equals(chgTime)) {
			buf.append(" changed= \"" + chgTime + "\"");
		}

		
		buf.append(">");

		if (scenes != null && scenes.size() > 0) {
			for (Iterator iterator = scenes.iterator(); iterator.hasNext();) {
				Scene scene = (Scene) iterator.next();
				String sceenexml = scene.toXml();
				buf.append(sceenexml);
			}
		}
		buf.append("</sceset>");
		return buf.toString();
	}

    // Names the managers and screens use.
    public void parse(org.c.j sceneSet) {
        loadFromXml(sceneSet);
    }

    /**
     * Sets the same nick field that setNick sets.
     */
    public void setNickname(String value) {
        this.nick = value;
    }


    /**
     * Returns the same value as getAreaId.
     */
    public String getZoneId() {
        return areaId;
    }
}
