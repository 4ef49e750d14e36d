/*
 * Collects connection details (host, port, user, password) and request-signing values (timestamp,
 * key, sign) through setters only. setPort parses its text, and null or non-numeric text leaves
 * the port at its previous value, 0 at first.
 */
package com.sn.shome.lib.device.info;

public class DeviceProperties {
    private String host;
    private int port;
    private String user;
    private String password;

    private Long timestamp;
    private String key;
    private String sign;

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(String port) {
        try {
            this.port = Integer.parseInt(port);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.password = password;
    }


    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
