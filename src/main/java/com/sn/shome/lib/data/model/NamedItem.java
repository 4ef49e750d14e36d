/*
 * Gives each conf item two sets of names for the same data. Implementers supply only the nick, res
 * URL, res id and ord accessors, and every default method forwards to one of them. So an alias and
 * its core accessor always read and write the same value, and the res id has no getter alias.
 */
package com.sn.shome.lib.data.model;

/**
 * The names the managers and screens use for the nick, icon and order an area, element or element
 * type reads from the conf.
 */
public interface NamedItem {

    String getNick();

    void setNick(String nick);

    String getResUrl();

    void setResUrl(String resUrl);

    void setResId(String resId);

    String getOrd();

    void setOrd(String ord);

    default String getNickname() {
        return getNick();
    }

    default void setNickname(String value) {
        setNick(value);
    }

    default String getIconPath() {
        return getResUrl();
    }

    default void setIconPath(String value) {
        setResUrl(value);
    }

    default void setIconName(String value) {
        setResId(value);
    }

    default String getOrder() {
        return getOrd();
    }

    default void setOrder(String value) {
        setOrd(value);
    }
}
