/*
 * Declares the contact service built on IVsipBaseService: group create, rename, delete and lookup
 * by long id or name, and contact add, move, update, remove, lookup and counting, with contacts
 * tied to groups through group ids.
 */
package org.telnevio.vsip.service;

import java.util.List;

import org.telnevio.vsip.model.SipBuddy;
import org.telnevio.vsip.model.SipBuddyGrp;

public interface IVsipBuddyService extends IVsipBaseService {
	
	/* 添加联系人组 */
	SipBuddyGrp addGroup(SipBuddyGrp grp);
	
	/* 删除联系人组 */
	void removeGroup(long grpId);
	
	/* 更新联系人组资料 */
	SipBuddyGrp updateGroup(SipBuddyGrp grp);
	
	/* 查询联系人组 */
	SipBuddyGrp getGroupById(long grpId);
	SipBuddyGrp getGroupByName(String grpName);
	/**
	 * The lists are raw, so each caller casts the elements to the model type it expects.
	 */
	List getGroupList();
	
	/* 添加联系人至组 */
	void addBuddy(SipBuddy b, long grpId);
	
	/* 移动联系人 */
	void moveBuddy(long buddyId, long destGrpId);
	
	/* 删除联系人 */
	void removeBuddy(long buddyId);
	
	/* 更新联系人资料 */
	void updateBuddy(SipBuddy buddy);
	
	/* 获取联系人 */
	SipBuddy getBuddyById(long buddyId);
	SipBuddy getBuddyByName(String name);
	
	List getBuddysByGrp(long grpId);
	
	List getBuddysAll();
	
	int getBuddysCount();
	
	int getBuddysCountByGrp(long grpId);
	
}
