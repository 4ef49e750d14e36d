/*
 * Groups the string codes and field keys exchanged with the host. Each enum wraps one fixed string
 * returned by getValue. Callers put that string into request maps or look it up in JSON replies,
 * rather than using the enum constant's name. SensorField keys address the "_shSensorT" table,
 * LinkageField keys address the "_shLinkageT" table, and LinkageKey holds the lowercase keys of
 * wired linkages.
 */
package com.sn.shome.lib.sensor;

public class SensorConstants {

    /**
     * Sensor type
     */
    public enum SensorType {
        /**
         * Codes are sent as the DType field; switchSensor uses "255" rather than continuing the 1
         * to 8 sequence.
         */
        unknow("0"), doorSensor("1"), infraredSensor("2"), smogSensor("3"),
        humitureSensor("4"), beamSensor("5"), emergencyBtnSensor("6"), doorbellSensor("7"),
        telecontrolSensor("8"), switchSensor("255");

        private final String value;

        private SensorType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Passed by SensorController.setSensorSwitch to SetSensorDefenceTask.
     */
    public enum SwitchState {
        OFF("0"), ON("1");

        private final String value;

        private SwitchState(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Door sensor open or close state
     */
    public enum DoorState {
        CLOSE("0"), OPEN("1");

        private final String value;

        private DoorState(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

    }

    public enum PickupState {
        IDLE("0"), PICKUP("1");

        private final String value;

        private PickupState(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

    }

    public enum HandleState {
        IDLE("0"), PUTDOWN("1");

        private final String value;

        private HandleState(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

    }

    /**
     * Sensor communication type
     */
    public enum WireType {
        /**
         * Sent as the Wire field when adding a sensor and read back by parseSensor through
         * setModeByName.
         */
        wireless("0"), wiredRight("1"), wiredLeft("2");

        private final String value;

        private WireType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public enum RequestKey {
        msg("msg"), ipc("ipc"), sn("sn"), did("did"), action("action");

        private String value;

        private RequestKey(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Sentinel id string "-1"; invalidValue below holds the same string.
     */
    public static String invalidId = "-1";

    public static String invalidValue = "-1";

    public enum ViewMode {
        alarm("1"), view("2");

        private String value;

        private ViewMode(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Adds ct, cs, epid, val and oid to the keys also found in RequestKey.
     */
    public enum ResponseKey {
        ct("ct"), cs("cs"), epid("epid"), val("val"), oid("oid"), msg("msg"), ipc("ipc"), sn(
                "sn"), did("did"), action("action");

        private String value;

        private ResponseKey(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Keys of wired linkages, read by parseLinkage and sent by DelLinkageTask for the "linkage"
     * table. Lname maps to "name" rather than its own spelling.
     */
    public enum LinkageKey {
        Epid("epid"), Reactor("reactor"), Lid("lid"), Lname("name"), Lalarm("alarm"), Lif(
                "if"), Leps("eps");

        private final String value;

        private LinkageKey(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Keys of the "_shLinkageT" table; shSensorID shares the "Did" string with
     * SensorField.shSensorID.
     */
    public enum LinkageField {
        shLinkID("LId"), shLinkName("LName"), shSensorID("Did"), shLinkOptions("Opts"), shLinkActions(
                "Acts");

        private final String value;

        private LinkageField(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Column keys of "_shSensorT", used by every sensor task and by parseSensor. Name values
     * travel URL-encoded in both directions.
     */
    public enum SensorField {
        shSensorID("Did"), shAreaID("Aid"), shSensorName("Name"), shSensorWire("Wire"),
        shSensorDeviceType("DType"), shSensorValue("Value"),
        shSensorDefence("Def"), shActiveTime("ActiveTime");

        private final String value;

        private SensorField(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
