/*
 * Builds the child XML of a password query from one optional field: a() always writes the wrapper
 * and adds pwd only when password is non-null, passing it through o.escapeForXML first.
 */
package com.sn.shome.lib.iq;

import org.jivesoftware.smack.c.d;
import org.jivesoftware.smack.g.o;

/**
 * <q xmlns="nq:pwd"><pwd>...</pwd></q>; a get leaves out pwd.
 */
public class PasswordPacket extends d {
    private String password;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String a() {
        StringBuilder buf = new StringBuilder("<q xmlns=\"nq:pwd\">");
        if (password != null) {
            buf.append("<pwd>").append(o.escapeForXML(password)).append("</pwd>");
        }
        return buf.append("</q>").toString();
    }
}
