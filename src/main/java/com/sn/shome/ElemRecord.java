/*
 * Holds one device's fields and converts them to and from a flat JSON object with elem-prefixed
 * keys, the form in which devices are passed between screens and sent over the data layer. copy
 * and the Parcelable pair each move six fields: id, etype, epid, ctype, areaId and nickname. val
 * is carried only through the JSON form.
 */
package com.sn.shome;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ElemRecord implements Parcelable {
    private static final String LOGTAG = ElemRecord.class.getCanonicalName();

    private String id;              //当前设备Id

    private String etype;           //设备类型
    private String val;             //设备数值

    /**
     * Key of this device's entry in ElemListAdapter's state map: used as it is for type "01", and
     * with a "-1" suffix for other types.
     */
    private String epid;
    private String ctype;
    private String areaId;          //此设备所属房间Id
    private String nickname;        //设备昵称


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

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    /**
     * elemVal is written only when val is set, and org.json leaves out any key whose value is
     * null, so fields that are not set are simply absent. A JSONException is only logged, and
     * whatever was put so far is still returned.
     */
    public String getJsonStr() {
        JSONObject jo = new JSONObject();

        try {
            jo.put("elemId", this.getId());

            if (this.getVal() != null) {
                jo.put("elemVal", this.getVal());
            }

            jo.put("elemNickname", this.getNickname());
            jo.put("elemAreaId", this.getAreaId());
            jo.put("elemCtype", this.getCtype());
            jo.put("elemEpid", this.getEpid());
            jo.put("elemEtype", this.getEtype());

        } catch (JSONException je) {
            Log.e(LOGTAG, "JSONException:" + je.toString());
        }
        return jo.toString();
    }

    /**
     * Keys are read in a fixed order. A missing required key or malformed text throws at that
     * point and is logged, and the fields set before it stay in place. elemVal is the only
     * optional key, so a record parsed without it keeps its previous val.
     */
    public void setJsonStr(final String str) {
        try {
            JSONObject jo = new JSONObject(str);
            // get followed by toString accepts numbers as well as strings, so an id sent as 5
            // becomes "5".
            this.setId(jo.get("elemId").toString());
            if (jo.has("elemVal")) {
                this.setVal(jo.getString("elemVal"));
            }

            this.setNickname(jo.get("elemNickname").toString());
            this.setAreaId(jo.get("elemAreaId").toString());
            this.setCtype(jo.get("elemCtype").toString());
            this.setEpid(jo.get("elemEpid").toString());
            this.setEtype(jo.get("elemEtype").toString());

        } catch (JSONException je) {
            Log.e(LOGTAG, "setJsonStr is error:" + str);
        }

    }

    /**
     * Copies the fields one by one into a new record; the Strings are immutable, so sharing the
     * references is enough.
     */
    public ElemRecord copy() {
        ElemRecord elem = new ElemRecord();
        elem.setEpid(this.getEpid());
        elem.setCtype(this.getCtype());
        elem.setNickname(this.getNickname());
        elem.setAreaId(this.getAreaId());
        elem.setId(this.getId());
        elem.setEtype(this.getEtype());

        return elem;
    }

    /**
     * Parcelable implementation; the order of written fields matters.
     */
    public int describeContents() {
        // Nothing special such as a file descriptor is written, so no content flags are set.
        return 0;
    }

    /**
     * The six strings are read back by CREATOR in the order id, etype, epid, ctype, areaId,
     * nickname. A new field must be added at the same place in both methods.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.id);
        out.writeString(this.etype);
        out.writeString(this.epid);
        out.writeString(this.ctype);
        out.writeString(this.areaId);
        out.writeString(this.nickname);
    }

    public static final Parcelable.Creator<ElemRecord> CREATOR = new Parcelable.Creator<ElemRecord>() {
        public ElemRecord createFromParcel(Parcel in) {
            ElemRecord elem = new ElemRecord();
            elem.setId(in.readString());
            elem.setEtype(in.readString());
            elem.setEpid(in.readString());
            elem.setCtype(in.readString());
            elem.setAreaId(in.readString());
            elem.setNickname(in.readString());
            return elem;
        }

        // Parcel uses this to build typed arrays; every entry starts as null.
        public ElemRecord[] newArray(int size) {
            return new ElemRecord[size];
        }
    };
}
