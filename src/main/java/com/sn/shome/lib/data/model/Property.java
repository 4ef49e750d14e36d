/*
 * Holds a key, a value of any type, a title and a type string, built through create; hint is only
 * read here, as nothing shown assigns it.
 */
package com.sn.shome.lib.data.model;

import java.io.Serializable;

public class Property implements Serializable {

	private String key;
	private Object value;
	private String title;
	private String type;
	private String hint;

	/**
	 * Sets key, value, title and type; hint stays null.
	 */
	public static Property create(String key, Object value, String title,
			String type) {
		Property p = new Property();
		p.setValue(value);
		p.setKey(key);
		p.setType(type);
		p.setTitle(title);
		return p;
	}

	public Object getValue() {
		return this.value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getHint() {
		return hint;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getType() {
		return type;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getKey() {
		return this.key;
	}

	public String getTitle() {
		return this.title;
	}


    // Names the managers and screens use.
    public Object getTarget() {
        // getTarget and getItem return the value, and setTarget replaces it just as setValue does.
        return value;
    }

    public Object getItem() {
        return value;
    }

    public void setTarget(Object value) {
        this.value = value;
    }


    /** The position the property was created with. */
    public String getIndex() {
        // Returns the key string passed to create.
        return key;
    }
}
