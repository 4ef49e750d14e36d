/*
 * Maps contact operations onto the native vapi buddy calls. Each contact is addressed as
 * name@reg_server, and its native index is kept in the contact's id so later removal and update
 * can refer to it. The class holds one static instance and a subscribe flag that is passed
 * unchanged to each native add.
 */
package org.telnevio.vsip.service.impl;

import java.util.List;

import org.telnevio.vsip.model.SipBuddy;
import org.telnevio.vsip.model.SipBuddyGrp;
import org.telnevio.vsip.service.IVsipBuddyService;
import org.vsip.vsua.vapi;

public class VsipBuddyService extends VsipBaseService implements IVsipBuddyService {
	
	/**
	 * Passed as the subscribe argument of every vsip_add_buddy call; no method here changes it
	 * from 0.
	 */
	private int subscribe=0;
	private static VsipBuddyService instance;
	
	private VsipBuddyService() {
		
	}
	
	public static VsipBuddyService getInstance() {
		if ( instance == null ) {
			synchronized ( VsipBuddyService.class ){
				instance = new VsipBuddyService();
			}			
		}
		
		return instance;
	}
	

	@Override
	public void addBuddy(SipBuddy b, long grpId) {
		// The contact is addressed as name@reg_server. grpId plays no part, and the native index
		// written into arrinde is kept as b.id.
		String d=b.name+"@"+b.reg_server;
		int [] arrinde=new int[1];
		arrinde[0]=-1;
		vapi.vsip_add_buddy(d, subscribe, arrinde);
		b.id = arrinde[0];
	}
	
	@Override
	public void removeBuddy(long buddyId) {
		// The long id is narrowed to int, matching the index addBuddy stored from an int array.
		vapi.vsip_del_buddy((int) buddyId);
	}
	
	@Override
	public void updateBuddy(SipBuddy buddy) {
		// Uses the same address form as addBuddy. The array is preset to -1, and that value
		// becomes buddy.id if the native add writes nothing.
		String d=buddy.name+"@"+buddy.reg_server;
		int [] arrinde=new int[1];
		arrinde[0]=-1;
		// An update deletes by the old id and then adds the new address; buddy.id is set to
		// the new index.
		vapi.vsip_del_buddy((int) buddy.id);
		vapi.vsip_add_buddy(d, subscribe, arrinde);
		buddy.id = arrinde[0];
	}

	@Override
	public int getBuddysCount() {
		// The native count arrives as a long and is narrowed to int.
		long value = vapi.vsip_get_buddy_count();
		int result = (int)value;
		return result;
	}

	@Override
	public SipBuddyGrp addGroup(SipBuddyGrp grp) {
		return null;
	}

	@Override
	public SipBuddy getBuddyById(long id) {
		return null;
	}

	@Override
	public SipBuddy getBuddyByName(String name) {
		return null;
	}

	@Override
	public List getBuddysAll() {
		return null;
	}

	@Override
	public List getBuddysByGrp(long grpId) {
		return null;
	}

	@Override
	public int getBuddysCountByGrp(long grpId) {
		return 0;
	}

	@Override
	public SipBuddyGrp getGroupById(long id) {
		return null;
	}

	@Override
	public SipBuddyGrp getGroupByName(String name) {
		return null;
	}

	@Override
	public List getGroupList() {
		return null;
	}

	@Override
	public void moveBuddy(long buddyId, long destGrpId) {
		
	}

	@Override
	public void removeGroup(long grpId) {
		
	}

	@Override
	public SipBuddyGrp updateGroup(SipBuddyGrp grp) {
		return null;
	}
	
	/* 启停 */
	@Override
	public boolean start() {
		return true;
	}
	
	@Override
	public boolean stop() {
		return true;
	}
}
