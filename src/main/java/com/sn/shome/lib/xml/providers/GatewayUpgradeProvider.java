package com.sn.shome.lib.xml.providers;

import com.sn.shome.lib.gateway.GatewayKeys;
import com.sn.shome.lib.connect.extension.system.PairRequest;
import com.sn.shome.lib.connect.extension.system.PairResponse;
import com.sn.shome.lib.connect.extension.system.VersionNotice;
import com.sn.shome.lib.connect.extension.system.VersionResult;
import org.jivesoftware.smack.c.g;
import org.jivesoftware.smack.d.b_2;
import org.jivesoftware.smack.g.a_2;
import org.xmlpull.v1.XmlPullParser;

/**
 * Turns the attributes of the current tag into one of four results, or null. A non-blank
 * description gives a VersionNotice. Otherwise a non-blank upgrade result gives a VersionResult,
 * then a non-blank name gives a PairResponse, then a non-blank portal id gives a PairRequest. The
 * checks run in that order, so the first attribute that is present decides the result.
 */
public class GatewayUpgradeProvider implements b_2 {
    @Override
    public g a(XmlPullParser parser) {
        VersionNotice versionNotice = new VersionNotice();
        VersionResult versionResult = new VersionResult();
        g response = versionNotice;//default version notice

        // Attribute names come from GatewayKeys.DeviceField; the literal "a" is read as the title
        // passed to both pairing results.
        String newVersion = parser.getAttributeValue("", GatewayKeys.DeviceField.gwNewVersion.getValue());
        String message = parser.getAttributeValue("", GatewayKeys.DeviceField.gwNewdescription.getValue());
        String result = parser.getAttributeValue("", GatewayKeys.DeviceField.gwNewupgraderesult.getValue());
        String name = parser.getAttributeValue("", GatewayKeys.DeviceField.gwName.getValue());
        String devId = parser.getAttributeValue("", GatewayKeys.DeviceField.gwPortal.getValue());
        String title = parser.getAttributeValue("", "a");

        // Blank means null or only whitespace, since trim runs before the length check. A
        // description of "  " falls through to the later checks.
        if (null != message && message.trim().length() > 0) {
            versionNotice.setVersion(newVersion);
            // the description arrives encoded; it is only set once decoding succeeds
            try {
                String enMsg = new String(a_2.a(message));
                message = enMsg;
                versionNotice.setMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Version and level are set even when decoding fails, so the returned notice then
            // carries no message.
            versionNotice.setLevel(1);
        } else if (null != result && result.trim().length() > 0) {
            versionResult.setVersion(newVersion);
            versionResult.setResult(result);
            // Example: no description and result="ok" give a VersionResult with version
            // gwNewVersion, result "ok" and code 1.
            versionResult.setCode(1);
            response = versionResult;
        } else if (null != name && name.trim().length() > 0) {
            PairResponse pr = new PairResponse(name, title);
            response = pr;
        } else if (null != devId && devId.trim().length() > 0) {
            PairRequest pr = new PairRequest(devId, title);
            response = pr;
        } else {
            // With every checked attribute blank the element yields null; the unused VersionNotice
            // and VersionResult objects are dropped.
            response = null;
        }

        return response;
    }
}
