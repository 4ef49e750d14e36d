package com.sn.account.login;

import java.util.LinkedHashMap;

/**
 * The phone's details sent with a login: model, OS, device id and MAC address.
 */
public class ConfigMap extends LinkedHashMap<String, String> {

    public void setModel(String model) {
        put("model", model);
    }

    public void setOs(String os) {
        put("os", os);
    }

    public void setDeviceId(String deviceId) {
        put("deviceid", deviceId);
    }

    public void setMac(String mac) {
        put("mac", mac);
    }

    public void copyFrom(ConfigMap other) {
        if (other != null) {
            putAll(other);
        }
    }
}
