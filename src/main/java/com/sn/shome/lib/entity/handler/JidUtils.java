package com.sn.shome.lib.entity.handler;

import com.sn.shome.lib.utils.PrefsUtils;

import org.jivesoftware.smack.g.o;

/**
 * 用户JID的工具类。
 */
public class JidUtils {
    /**
     * 去掉前缀。
     * @param jid 用户JID
     * @return 去掉"vhome."后的JID
     */
    public static String stripVhome(String jid){
        jid = o.f(jid);
        // Removes every "vhome." occurrence, not only a leading one.
        return jid.replace("vhome.", "");
    }

    /**
     * 去掉DOMAIN后缀。
     * @param jid 用户JID
     * @return '@'之前的部分，jid为空时返回null
     */
    public static String stripDomain(String jid){
        if(jid == null){
            return null;
        }
        int index = jid.indexOf('@');
        // A jid without '@' is returned unchanged.
        if(index >= 0){
            jid = jid.substring(0, jid.indexOf('@'));
        }
        return jid;
    }

    /**
     * Full JID 实体，不包含资源。
     * @param to 目标JID
     * @return 带"@vhome."域的JID，to为空时返回null
     */
    public static String toFullJid(String to) {
        if(to != null) {
            // Gives name@vhome. followed by the configured service name, e.g. from name@host.
            to = stripDomain(to) + "@vhome." + PrefsUtils.getPreferences("nexuc_preferences").getString("XMPP_SERVICE_NAME", "");
        }
        return to;
    }
}
