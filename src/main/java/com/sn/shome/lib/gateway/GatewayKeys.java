/*
 * Maps Java constants to the short strings a gateway uses as JSON keys or coded values, grouped by
 * topic. Each enum, except UserRole, stores one string that getValue returns. GatewayInfoTask and
 * GatewayManager.parseDevice look up DeviceField and WanField keys, compare PortalState values,
 * and match UserRole names. Several strings ("Ssid", "Key", "Atyp", "Styp", "Ts", "Wip") appear in
 * more than one enum, so a key string alone does not say which enum it belongs to.
 */
package com.sn.shome.lib.gateway;

public class GatewayKeys {
    public enum SsidKey {
        /**
         * The trailing comma before the semicolon is legal and ends the constant list.
         */
        gwSSID("Ssid"),;

        private String value;
        
        SsidKey(String value) {
            this.value = value;
        }
        
        public String getValue() {
            return this.value;
        }
    }
    
    public enum PortalState {
        /**
         * GatewayInfoTask matches only on and off; com is never set there.
         */
        off("0"), on("1"), com("2");
        private String value = null;

        PortalState(String v) {
            value = v;
        }

        public String getValue() {
            return value;
        }
    }
    
    public enum LocationField {
        longitude("longitude"), latitude("latitude"), position("position");

        private final String value;

        LocationField(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * The codes differ from LinkState for similar names: Connected is "4" here but "2" there, and
     * AuthFailed is "2" here but "3" there. Do not mix them.
     */
    public static enum AuthState {
        Connectioning("0"),
        AuthSuccess("1"),
        AuthFailed("2"),
        DisConnected("3"),
        Connected("4");

        private String value;

        AuthState(String v) {
            value = v;
        }

        public String getValue() {
            return value;
        }
    }
    
    public static enum LinkState {
        UnConnected("0"),
        Connectioning("1"),
        Connected("2"),
        AuthFailed("3"),
        NetworkCableNotConn("4");
        private String value;
        
        LinkState(String v) {
            value = v;
        }
        
        public String getValue() {
            return value;
        }
    }
    
    /**
     * These constants carry no wire string. parseDevice compares their names, ignoring case, with
     * the Location field, so renaming a constant changes which gateway values match.
     */
    public enum UserRole {
        BeAdmin, BeUser, Admin, User,
    }
    
    /**
     * reported status fields
     */
    public enum StatusField {
        /**
         * Atyp, Styp and Ts are the same strings used in DataField.
         */
        hostMac("Mac"),
        statusActType("Atyp"),
        statusSubType("Styp"),
        dataTimestamp("Ts");

        private final String value;
        
        StatusField(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
    
    /**
     * data fields
     */
    public enum DataField {
        dataSeq("Seq"),
        dataMaxSeq("Maxseq"),
        dataCount("Count"),
        dataActType("Atyp"),
        dataSubType("Styp"),
        dataTimestamp("Ts"),
        dataUrl("Url"),
        dataEvent("Evt"),
        dataAcount("Aco"),
        dataTitle("Tit"),
        dataDuration("Dur"),
        dataKey("Key"),
        dataCode("Code");

        private final String value;
        
        DataField(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
    
    /**
     * score
     */
    public enum ScoreField {
        /**
         * Keys for the gateway's score values.
         */
        gwScore("Score"),
        gwSSIDPWScore("SPwSc"),
        gwWebPWScore("WPwSc"),
        gwFirewallScore("FirewSc"),
        gwPortalScore("PortalSc"),
        gwMemoryScore("MemSc");

        private final String value;

        ScoreField(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
    
    /**
     * Network Values
     */
    public enum NetworkType {
        wan("0"), wifi("1");

        private final String value;

        NetworkType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Wan fields
     */
    public enum WanField {
        /**
         * Ssid and Key duplicate WifiField keys, and Wip duplicates DeviceField.gwWanIPAddr.
         */
        gwWanType("Wtype"),
        gwWanUsername("Wuser"),
        gwWanPassword("Wpwd"),
        gwWanServiceNumer("WNum"),// Wan服务号
        gwWanIPAddr("Wip"),
        gwWanMask("Wmask"),
        gwWanGateway("Wgw"),
        gwWanDns("Wdns"),
        gwWanClone("WClone"),// Wan物理地址克隆
        gwWanCloneAddr("WAddr"),// Wan克隆地址
        gwWanStatus("Wst"),
        gwExtIp("ExtIp"),
        gwMode("Mod"),
        gwWifiSSIDName("Ssid"),// wifi SSID name
        gwWifiSSIDKey("Key"),// wifi key
        gwWifiStatus("Wfst");// wifi作为wan的一些状态参数

        private final String value;

        WanField(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
    
    /**
     * web page password (http password)
     */
    public enum WebField {
        gwWebKey("Webk");

        private final String value;

        WebField(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * AP; wifi fields
     */
    public enum WifiField {
        /**
         * Keys for the gateway's Wi-Fi access-point settings.
         */
        gwSSIDName("Ssid"),
        gwSSIDKey("Key"),
        gwIsSSIDBroadcasted("Broadcast"),
        gwIsWirelessOpened("Wenable"),
        gwChannel("Channel");

        private final String value;

        WifiField(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
    
    /**
     * bind
     */
    public enum BindField {
        /**
         * Keys for binding fields.
         */
        nexhomeID("Nid"),
        gwBid("Bid"),
        gwUserLimit("Ult");

        private final String value;

        BindField(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
    
    /**
     * Gateway Device fields
     */
    public enum DeviceField {
        /**
         * Keys inside the "_gwDevinf" object. parseDevice reads Did, Hver, Sver, Name, Dt, Owned
         * and Location. GatewayInfoTask reads the version, description, type, uptime, portal, flow
         * and capability keys.
         */
        gwDid("Did"),
        gwHardwareVersion("Hver"),
        gwSoftwareVersion("Sver"),
        gwOs("Os"),
        gwManufacture("Manf"),
        gwLanguage("Lang"),// Language of gateway
        gwName("Name"),// Name of gateway
        /**
         * Dt is parsed as an Integer by parseDevice, while Dtype below is kept as a decoded
         * string.
         */
        gwType("Dt"),
        gwDeviceType("Dtype"),// 代表路由器类型
        gwUptime("Upt"),
        /**
         * Parsed as an Integer; Flow and FlowDown are parsed as Long values.
         */
        gwHasNewVersion("Hasnv"),
        gwNewVersion("Nver"),
        gwNewdescription("Ndesc"),
        gwNewupgraderesult("Upres"),
        gwOwned("Owned"),
        gwLocation("Location"),
        gwPortal("Portal"),
        gwFlow("Flow"),
        gwMacs("Macs"),
        gwFlowDown("FlowDown"),
        gwWanIPAddr("Wip"),
        gwNow("Now"),
        gwCapability("Cap");

        private final String value;

        DeviceField(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
