/*
 * Parses one element node into view attributes, command settings and a sorted list of DeviceItem
 * commands, and writes the same node back with toXml. loadFromXml reads the view section and,
 * inside it, the cmd section. Each parsed item receives the element's epid, which is stored just
 * before the items are built. toElementViews and toUiItemList turn the items into screen objects,
 * and the getters near the end return the same fields under second names. getItems and
 * getInstructions hand out the items list itself, so changes to it show up in the next toXml.
 */
package com.sn.shome.lib.data.model;

import android.graphics.Bitmap;

import com.sn.shome.lib.service.connection.CommandUtils;
import com.sn.shome.lib.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.g.o;

/**
 * One element with its view attributes and command items. loadFromXml fills it, and toXml writes
 * the same attribute names back except isFav: favorites are saved in the app's favorite list.
 */
public class Element implements Serializable, NamedItem {
	private static final String TAG = Element.class.getCanonicalName();

	private String id;

	private String etype;

	private String name;

	private String epid;

	private String ctype;

	private String rw;

	/**
	 * Holds DeviceItem entries: the ccmd ones with visible false, then the mcmd ones with visible
	 * true, sorted together by numeric id. toXml splits them back by isVisible.
	 */
	private ArrayList items;

	private String remark;

	private String nick;

	private Bitmap icon;

	private String resUrl;

	private String ord;

	private String resId;

	private boolean favorite = false;

	/**
	 * shape, count, distrib and dir start as null, and toXml writes each one only when it is
	 * non-null.
	 */
	private String shape = null;

	private String count = null;

	private String distrib = null;

	private String dir = null;
	/**
	 * hidden and reactorEps keep these defaults when e returns null for them. toXml always writes
	 * both as "1" or "0".
	 */
	private boolean hidden = false;
	private boolean reactorEps = true;
	// View flags the control screens read as "1": pick a value from a list, hide the screen row,
	// learning A/C.
	private String ctrlMode, hideScreen, studyType;

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public void setItems(ArrayList items) {
		this.items = items;
	}

	/**
	 * Does nothing unless elem is non-null and its n() is "elem". The cmd section is read only
	 * when a view child exists, and items is replaced only when cmd exists, so otherwise the
	 * earlier items stay.
	 */
	public void loadFromXml(org.c.j elem) {
		if (elem != null) {
			if ("elem".equals(elem.n())) {
				setId(elem.e("id"));
				org.c.j view = elem.f("view");

				if (view != null) {
					setEtype(view.e("etype"));
					// An empty or null resid leaves the previous resId in place.
					if (view.e("resid") != null && view.e("resid").length() > 0) {
						setResId(view.e("resid"));
					}
					setName(view.e("name"));
					setNick(view.e("nick"));
					// Any value other than "1", including null, clears the favorite flag.
					if ("1".equals(view.e("isFav"))) {
						this.setFavorite(true);
					} else {
						this.setFavorite(false);
					}
					// resurl is applied after respath, so it wins when both are non-empty. When
					// neither is non-empty, resUrl keeps its prior value.
					if (view.e("respath") != null && view.e("respath").length() > 0) {
						setResUrl(view.e("respath"));
					}
					if (view.e("resurl") != null && view.e("resurl").length() > 0) {
						setResUrl(view.e("resurl"));
					}
					setShape(view.e("shape"));
					setDir(view.e("dir"));
					setCount(view.e("count"));
					setDistrib(view.e("distrib"));
					setOrd(view.e("ord"));
					// These three are stored raw, and toXml writes each back only when it is
					// non-null.
					ctrlMode = view.e("ctrlMode");
					hideScreen = view.e("hideScreen");
					studyType = view.e("studyType");

					if (view.e("hidden") != null) {
						if ("1".equals(view.e("hidden"))) {
							setHidden(true);
						} else {
							setHidden(false);
						}
					}
					if (view.e("reactorEps") != null) {
						// Only an explicit "0" turns reactorEps off; any other non-null value
						// turns it on.
						if ("0".equals(view.e("reactorEps"))) {
							setReactorEps(false);
						} else {
							setReactorEps(true);
						}
					}

					org.c.j cmd = elem.f("cmd");
					if (cmd != null) {
						// epid must be set before the items are parsed, because each item copies
						// this.epid.
						setEpid(cmd.e("epid"));
						setCtype(cmd.e("ctype"));
						setRw(cmd.e("rw"));
						ArrayList items = new ArrayList();
						org.c.j ccmd = cmd.f("ccmd");

						if (ccmd != null) {
							Iterator icmds = ccmd.i();
							while (icmds.hasNext()) {
								org.c.j i = (org.c.j) icmds.next();
								if ("i".equals(i.n())) {
									DeviceItem item = new DeviceItem();
									// ccmd items get visible false before parseXml. toXml uses
									// that flag to write them back under ccmd, while mcmd items
									// below get true and go under mcmd.
									item.setVisible(false);
									item.parseXml(i);
									item.setEpid(this.epid);
									items.add(item);
								}
							}
						}

						org.c.j mcmd = cmd.f("mcmd");
						if (mcmd != null) {
							Iterator imcmds = mcmd.i();
							while (imcmds.hasNext()) {
								org.c.j i = (org.c.j) imcmds.next();
								if ("i".equals(i.n())) {
									DeviceItem item = new DeviceItem();
									item.setVisible(true);
									item.parseXml(i);
									item.setEpid(this.epid);
									items.add(item);
								}
							}
						}
						
						// Sorts by numeric id, so ids "2", "10", "1" end up as 1, 2, 10. Ids that
						// fail to parse compare as equal, and because Collections.sort is stable
						// they keep their ccmd-then-mcmd order.
						Collections.sort(items, new OrderComparator(this));
						setItems(items);
					}
				}
			}
		}
	}

	/**
	 * Changes the object returned by toCommandSet and returns it. Its current value and nickname each become
	 * the single entry of a new list, and kind is set to 0.
	 */
	public static CommandSet buildUiItem(DeviceItem cmdItem) {
		CommandSet item = cmdItem.toCommandSet();

		ArrayList id = new ArrayList();
		ArrayList name = new ArrayList();

		id.add(item.getValue());
		name.add(item.getNickname());
		item.setIds(id);
		item.setNames(name);
		item.setKind(0);
		return item;
	}
	
	/**
	 * Returns an empty list for null input. Every entry must be a DeviceItem or the cast throws,
	 * and each CommandSet comes from buildUiItem in input order.
	 */
	public static ArrayList toUiItemList(List cmdItemList) {
		ArrayList itemList = new ArrayList();
		if (cmdItemList != null) {
			LogUtils.debug(TAG, "getUIItemList cmdItemList size : " + cmdItemList.size());
			
			for (Iterator iterator = cmdItemList.iterator(); iterator.hasNext();) {
				DeviceItem cmdItem = (DeviceItem) iterator.next();
				itemList.add(buildUiItem(cmdItem));
			}
		}
		LogUtils.debug(TAG, "getUIItemList size : " + itemList.size());
		return itemList;
	}

	public void setDistrib(String distrib) {
		this.distrib = distrib;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setReactorEps(boolean reactorEps) {
		this.reactorEps = reactorEps;
	}

	public boolean isReactorEps() {
		return reactorEps;
	}

	public void setShape(String shape) {
		this.shape = shape;
	}

	public String getShape() {
		return this.shape;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getCount() {
		return this.count;
	}

	public void setOrd(String ord) {
		this.ord = ord;
	}

	public String getOrd() {
		return this.ord;
	}

	public String getDistrib() {
		return this.distrib;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}
	

	public boolean isFavorite() {
		return favorite;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEtype() {
		return etype;
	}

	public void setEtype(String etype) {
		this.etype = etype;
	}

	public void setResId(String resId) {
		this.resId = resId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEpid() {
		return epid;
	}

	public void setEpid(String epid) {
		this.epid = epid;
	}

	public String getCtype() {
		return ctype;
	}

	public void setCtype(String ctype) {
		this.ctype = ctype;
	}

	public String getRw() {
		return rw;
	}

	public void setRw(String rw) {
		this.rw = rw;
	}

	public ArrayList getItems() {
		return items;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRemark() {
		return remark;
	}

	public String getResUrl() {
		return resUrl;
	}

	public void setResUrl(String resUrl) {
		this.resUrl = resUrl;
	}

	/**
	 * Builds one new ElementView per item, in items order. Every view gets this element's rw,
	 * etype, epid, ctype and icon. Returns an empty list when items is null.
	 */
	public List toElementViews() {
		List list = new ArrayList();
		if (items != null) {
			for (Iterator iterator = items.iterator(); iterator.hasNext();) {
				DeviceItem item = (DeviceItem) iterator.next();
				ElementView view = new ElementView();
				view.setOrder(item.getOrd());
				view.setName(item.getName());
				view.setResPath(item.getNickname());
				view.setCmdText(item.getIconPath());
				view.setResId(item.getIconName());
				view.setRw(rw);
				view.setFavorite(item.isFavorite());
				view.setResUrl(item.getIconPath());
				view.setCommand(item);
				view.setNick(item.getOrd());
				view.setType(etype);
				view.setEpid(epid);
				view.setCtype(ctype);
				view.setIcon(icon);
				list.add(view);
			}
		}
		return list;
	}
	


	public String getNick() {
		return nick;
	}

	/**
	 * id, etype and name are written as is, so a null one appears as the text null. changed holds
	 * the current time in milliseconds and is written only when nick, resUrl, resId or ord is
	 * non-null. For example, with only ord set the view gets ord and changed; with none of them
	 * set it gets neither.
	 */
	public String toXml() {
		StringBuilder buf = new StringBuilder();

		buf.append("<elem id=\"" + id + "\">");
		buf.append("<view etype=\"" + etype + "\"" + " name=\"" + name + "\"");
		
		if (this.getShape() != null) {
			buf.append(" shape=\"" + this.getShape() + "\"");
		}

		if (this.getDir() != null) {
			buf.append(" dir=\"" + this.getDir() + "\"");
		}

		if (this.getCount() != null) {
			buf.append(" count=\"" + this.getCount() + "\"");
		}

		if (this.getDistrib() != null) {
			buf.append(" distrib=\"" + this.getDistrib() + "\"");
		}
		if (ctrlMode != null) {
			buf.append(" ctrlMode=\"" + ctrlMode + "\"");
		}
		if (hideScreen != null) {
			buf.append(" hideScreen=\"" + hideScreen + "\"");
		}
		if (studyType != null) {
			buf.append(" studyType=\"" + studyType + "\"");
		}
		
		String chgTime = "0";
		if (nick != null) {
			buf.append(" nick= \"" + o.escapeForXML(nick) + "\"");
			chgTime = "" + new Date().getTime();
		}
		if (resUrl != null) {
			buf.append(" resurl= \"" + CommandUtils.escapeAmpersand(resUrl) + "\"");
			chgTime = "" + new Date().getTime();
		}
		if (resId != null) {
			buf.append(" resid= \"" + resId + "\"");
			chgTime = "" + new Date().getTime();
		}
		
		if (this.getOrd() != null) {
			buf.append(" ord= \"" + this.getOrd() + "\"");
			chgTime = "" + new Date().getTime();
		}
		
		if(!"0".equals(chgTime)) {
			buf.append(" changed= \"" + chgTime + "\"");
		}
		
		buf.append(" reactorEps= \"" + (this.isReactorEps() ? "1" : "0") + "\"");
		buf.append(" hidden= \"" + (this.isHidden() ? "1" : "0") + "\"");
		buf.append(" />");

		buf.append("<cmd epid=\"" + epid + "\" ctype=\"" + ctype + "\" rw=\"" + rw + "\">");

		StringBuilder ccmdBuf = new StringBuilder();
		StringBuilder mcmdBuf = new StringBuilder();
		// Visible items go to mcmd and the others to ccmd, each followed by a newline. A group
		// with no items is left out, so an element without items writes an empty cmd.
		if (items != null && items.size() > 0) {
			for (Iterator iterator = items.iterator(); iterator.hasNext();) {
				DeviceItem cmdItem = (DeviceItem) iterator.next();
				if (cmdItem.isVisible()) {
					mcmdBuf.append(cmdItem.toXml()).append("\n");
				} else {
					ccmdBuf.append(cmdItem.toXml()).append("\n");
				}
			}
		}
		
		String ccmd = ccmdBuf.toString();
		String mcmd = mcmdBuf.toString();

		if (!"".equals(ccmd)) {
			buf.append("<ccmd>");
			buf.append(ccmd);
			buf.append("</ccmd>");
		}

		if (!"".equals(mcmd)) {
			buf.append("<mcmd>");
			buf.append(mcmd);
			buf.append("</mcmd>");
		}

		buf.append("</cmd>");
		buf.append("</elem>");
		return buf.toString();
	}

    // Names the managers and screens use.
    public void parse(org.c.j elem) {
        loadFromXml(elem);
    }

    /**
     * Returns the same list as getItems, not a copy.
     */
    public ArrayList getInstructions() {
        return items;
    }

    /**
     * Builds fresh views on every call, so changes to a returned view do not reach the element.
     */
    public List getRules() {
        return toElementViews();
    }

    /** The area the element is in: AreaDetail sets it as the remark. */
    public String getAreaId() {
        return remark;
    }

    public String getDtype() {
        return ctype;
    }

    /**
     * getDtype and getCmd both return ctype.
     */
    public String getCmd() {
        return ctype;
    }

    public String getType() {
        return etype;
    }

    /**
     * getType and getTypeCode both return etype.
     */
    public String getTypeCode() {
        return etype;
    }

    /** The nick the user gave, shown instead of the name when set. */
    public String getAlias() {
        return nick;
    }

    public String getTitle() {
        return nick;
    }

    /**
     * Returns the remark, the same value as getAreaId.
     */
    public String getZoneId() {
        return remark;
    }

    /**
     * Returns true unless the hidden flag is set; there is no separate enabled field.
     */
    public boolean isEnabled() {
        return !hidden;
    }

    /**
     * Returns the ord value read from the view.
     */
    public String getIndex() {
        return ord;
    }

    // The view's lamp attributes: shape is the lamp type, count the number of lamps, distrib the
    // "x,y,w,h" rectangle, dir the direction.
    public String getLampType() {
        return shape;
    }

    public String getLampNum() {
        return count;
    }

    public String getRectSize() {
        return distrib;
    }

    public String getDirection() {
        return dir;
    }

    public String getCtrlMode() {
        return ctrlMode;
    }

    public String getHideScreen() {
        return hideScreen;
    }

    public String getStudyType() {
        return studyType;
    }
}
