/*
 * Plain record for one area: its id, type code, nickname and the ElemRecord items it holds. copy
 * builds a new record with a new list and copies each element through ElemRecord.copy, so a change
 * to the copy's list or elements leaves the source as it was.
 */
package com.sn.shome;

import java.util.ArrayList;

public class AreaRecord {
    private String id;
    private String atype;
    /**
     * Starts as an empty list, so copy can loop over it unless setElemList has been given null.
     */
    private ArrayList<ElemRecord> elemList = new ArrayList<ElemRecord>();
    private String nickname;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAtype() {
        return atype;
    }

    public void setAtype(String atype) {
        this.atype = atype;
    }

    public ArrayList<ElemRecord> getElemList() {
        return elemList;
    }

    public void setElemList(ArrayList<ElemRecord> elemList) {
        this.elemList = elemList;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public AreaRecord copy() {
        AreaRecord arearecord = new AreaRecord();
        arearecord.setId(this.getId());
        arearecord.setAtype(this.getAtype());
        arearecord.setNickname(this.getNickname());
        ArrayList<ElemRecord> elemlist = new ArrayList<ElemRecord>();
        for (ElemRecord elem : this.getElemList()) {
            elemlist.add(elem.copy());
        }
        arearecord.setElemList(elemlist);
        return arearecord;
    }

}
