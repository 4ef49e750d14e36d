/*
 * Keeps the process's SIP accounts in one shared, insertion-ordered map and mirrors the active
 * ones into the native stack through vapi. On their active path, addAccount, updateAccount and
 * activateAccount build an acc_param from the account and the configuration service, send a
 * registration-in-progress callback, call the native add or modify, keep the native index in
 * Account.id and open a VsipRegistrationSession. The map is keyed by client_accid everywhere
 * except addAccount3, which keys by native id. start must run before any method that reaches
 * mVsipService, because that field is assigned only there.
 */
package org.telnevio.vsip.service.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.telnevio.vsip.VsipEngine;
import org.telnevio.vsip.events.VsipRegistrationEventArgs;
import org.telnevio.vsip.events.VsipRegistrationEventTypes;
import org.telnevio.vsip.model.Account;
import org.telnevio.vsip.service.IVsipAccountService;
import org.telnevio.vsip.service.impl.ethernet.reflect.SystemProperties;
import org.telnevio.vsip.sip.VsipRegistrationSession;
import org.telnevio.vsip.util.Log;
import org.telnevio.vsip.util.VsipStringUtils;
import org.vsip.vsua.acc_param;
import org.vsip.vsua.vapi;

public class VsipAccountService extends VsipBaseService implements
		IVsipAccountService {

	/**
	 * Set by addAccount2 and cleared when reregistrationAll takes its re-add branch; while it is
	 * set, that branch opens a registration session for each account it re-adds.
	 */
	private boolean isAddSession = false;

	private final static String TAG = VsipAccountService.class
			.getCanonicalName();

	private VsipSipService mVsipService;

	/**
	 * System property read in createAccParam for the contact source-port value when secure
	 * sessions are on; the default is 1.
	 */
	private static final String SYS_USE_SRC_PORT = "sys.xoa.use_src_port";

	/**
	 * System property read in createAccParam when keep-alive is off; it chooses between setting
	 * method 0 and setting an interval of 0.
	 */
	private static final String SYS_STOP_KA_METHOD = "sys.xoa.stop_ka_method";

	private static VsipAccountService instance;

	/**
	 * Static, but assigned in the private constructor, so it stays null until getInstance first
	 * builds the instance; createAccParam reads it.
	 */
	private static VsipConfigurationService mConfigService;

	/* client_accid (or native account id for addAccount3) -> Account */
	public static Map accountMap = new LinkedHashMap();

	private VsipAccountService() {
		mConfigService = VsipEngine.getInstance()
				.getConfigurationService();
	}

	/**
	 * Double-checked creation: the inner null test stops two threads that both saw null from each
	 * building an instance.
	 */
	public static VsipAccountService getInstance() {
		if (instance == null) {
			synchronized (VsipAccountService.class) {
				if (instance == null) {
					instance = new VsipAccountService();
				}
			}
		}
		return instance;
	}

	/**
	 * Add new account to Account list.
	 */
	public int addAccount(Account a) {
		// Results: -5 for a negative client_accid, -2 for an equal Account already stored, -6 over
		// the size limit, -3 for an inactive account or a failed native add (the account is stored
		// in both of those cases), otherwise the native add's result.
		int ret = -1;

		/* 入参校验 */
		if (a.client_accid < 0) {
			return -5;
		}
		/* 相同ID则不能重复添加 */
		if (accountMap.containsValue(a)) {
			// containsValue compares through Account.equals over the values, not by client_accid
			// key.
			return -2;
		}

		if (accountMap.size() > getMaxAccCount()) {
			return -6;
		}

		boolean triggerReg = a.active;

		if (triggerReg) {
			int[] ar_accid = { -1 };
			acc_param meid = createAccParam(a);
			// mVsipService is dereferenced here, so start must have run; progress code 100 is
			// reported before the native add is attempted.
			if (mVsipService.MyCallback != null && a.active) {
				mVsipService.MyCallback.callbackReg(new VsipRegistrationEventArgs(
						a.client_accid, VsipRegistrationEventTypes.REGISTRATION_INPROGRESS,
						(short) 100));
			}
			ret = vapi.vsip_acc_add(meid, ar_accid);
			// vsip_acc_add writes the native index into ar_accid[0]; only -1 counts as failure,
			// and then the account is still stored with its id unchanged.
			if (ret != -1) {
				a.id = ar_accid[0];
			} else {
				accountMap.put(a.client_accid, a);
				return -3;
			}

			// The session is opened only after the account is stored with its new native id.
			VsipRegistrationSession sipSession = new VsipRegistrationSession();
			accountMap.put(a.client_accid, a);
			sipSession.register(a);
			return ret;
		} else {
			accountMap.put(a.client_accid, a);
		}
		return -3;
	}

	/**
	 * Add new account to the account map without registering it.
	 */
	public int addAccount2(Account a) {
		/* 入参校验 */
		if (a.client_accid < 0) {
			// Stores the account as given, without a native add or a limit check; it fails with -5
			// or -2 on the same tests as addAccount and otherwise returns -3.
			return -5;
		}
		/* 相同ID则不能重复添加 */
		if (accountMap.containsValue(a)) {
			return -2;
		}
		// Marks the next re-add pass of reregistrationAll to open registration sessions, since
		// this path opens none.
		isAddSession = true;
		Log.e(TAG,
				"add account 2 : " + a.id + " c " + Integer.toString(a.client_accid));
		accountMap.put(a.client_accid, a);

		return -3;
	}

	/**
	 * Skips the client_accid and duplicate checks, sends no progress callback, and keys the map by
	 * native id: the new id after a successful add, otherwise whatever a.id held on entry.
	 */
	public int addAccount3(Account a) {
		int ret = -1;

		if (accountMap.size() > getMaxAccCount()) {
			return -6;
		}

		boolean triggerReg = a.active;

		if (triggerReg) {
			int[] ar_accid = { -1 };
			acc_param meid = createAccParam(a);
			ret = vapi.vsip_acc_add(meid, ar_accid);
			if (ret != -1) {
				a.id = ar_accid[0];
			} else {
				accountMap.put(a.id, a);
				return -3;
			}

			VsipRegistrationSession sipSession = new VsipRegistrationSession();
			accountMap.put(a.id, a);
			sipSession.register(a);
			return ret;
		} else {
			accountMap.put(a.id, a);
		}
		return -3;
	}

	/**
	 * The int is boxed to Integer, which matches keys stored by client_accid; entries added by
	 * addAccount3 are keyed by native id instead.
	 */
	public static Account getAccountByClientID(int client_accid) {
		return (Account) accountMap.get(client_accid);
	}

	/**
	 * Update an existing account in account list, For modification.
	 */
	public int updateAccount(Account a) {
		// Returns -5 for a negative client_accid; an entry with this client_accid must already be
		// stored, because its active flag is read on the next lines.
		if (a.client_accid < 0) {
			return -5;
		}

		Account oldAccount = (Account) accountMap.get(a.client_accid);

		boolean activThisAcc = a.active != (oldAccount).active;

		// A change of the active flag goes through activateAccount first. For example, going from
		// false to true adds the account natively, and the block below then also modifies it and
		// opens a second registration session.
		if (activThisAcc) {
			activateAccount(a);
		}

		accountMap.put(a.client_accid, a);

		// Stays -3 for an inactive account; otherwise it becomes the result of vsip_acc_modify on
		// the stored native id.
		int ret = -3;
		if (a.active) {
			// the account is active, so need to change the login information!
			acc_param param = createAccParam(a);

			if (mVsipService.MyCallback != null && a.active) {
				mVsipService.MyCallback.callbackReg(new VsipRegistrationEventArgs(
						a.client_accid, VsipRegistrationEventTypes.REGISTRATION_INPROGRESS,
						(short) 100));
			}
			ret = vapi.vsip_acc_modify(a.id, param);

			VsipRegistrationSession sipSession = new VsipRegistrationSession();
			sipSession.register((Account) accountMap.get(a.client_accid));
			Log.e("VsipAccountService", "ths mody account id is " + a.id + ",ret  :"
					+ ret);

		}

		return ret;
	}

	/**
	 * False until the first reregistrationAll finishes its re-add branch, then true; this class
	 * never sets it back.
	 */
	public static boolean ischange = false;

	/**
	 * First call: each active account is deleted natively if it has an id, re-added with fresh
	 * parameters and given the new id, then ischange is set. Later calls only report progress for
	 * active accounts and reset the native UDP transport. Returns 0 in both cases.
	 */
	public int reregistrationAll() {
		if (ischange) {
			Iterator it = accountMap.entrySet().iterator();
			while (it.hasNext()) {
				Account oldAccount = (Account) ((Map.Entry) it.next())
						.getValue();
				if (mVsipService.MyCallback != null && oldAccount.active) {
					Log.d(TAG, "reregistrationAll set inprocess");
					mVsipService.MyCallback.callbackReg(new VsipRegistrationEventArgs(
							oldAccount.client_accid,
							VsipRegistrationEventTypes.REGISTRATION_INPROGRESS,
							(short) 100));
				}
			}

			// The transport is reset once, after the callbacks for all accounts.
			vapi.vsip_reset_transport_udp();
		} else {
			Iterator it = accountMap.entrySet().iterator();
			while (it.hasNext()) {
				Log.e(TAG, "!reregistrationAll");
				Account oldAccount = (Account) ((Map.Entry) it.next())
						.getValue();

				if (oldAccount.active) {

					if (oldAccount.id >= 0) {

						vapi.vsip_acc_del(oldAccount.id);

						// An id of -1 marks the account as having no native entry; if the add
						// below fails, the id stays -1.
						oldAccount.id = -1;
						// Putting an existing key into a LinkedHashMap only replaces the value, so
						// the live iterator stays usable.
						accountMap.put(oldAccount.client_accid, oldAccount);
					}
					int[] ar_accid = { -1 };
					acc_param meid = createAccParam(oldAccount);
					if (mVsipService.MyCallback != null && oldAccount.active) {
						mVsipService.MyCallback.callbackReg(new VsipRegistrationEventArgs(
								oldAccount.client_accid,
								VsipRegistrationEventTypes.REGISTRATION_INPROGRESS,
								(short) 100));
					}
					int ret = vapi.vsip_acc_add(meid, ar_accid);

					if (ret != -1) {
						Log.d("VsipAccountService", "ths new account id is "
								+ ar_accid[0] + ",ret  :" + ret);
						oldAccount.id = ar_accid[0];
						accountMap.put(oldAccount.client_accid, oldAccount);

						// Sessions are opened here only if addAccount2 has run since the last
						// re-add pass.
						if (isAddSession) {
							VsipRegistrationSession sipSession = new VsipRegistrationSession();
							sipSession.register((Account) accountMap
									.get(oldAccount.client_accid));
						}
					}
				}
			}
			isAddSession = false;
			ischange = true;
		}
		return 0;
	}

	/**
	 * Asks the native stack to re-register each active account by its stored id, without
	 * rebuilding its parameters; results are only logged and 0 is returned.
	 */
	public int reregistrationAllAcc() {
		Log.d(TAG, "reregistrationAllAcc ");

		Iterator it = accountMap.keySet().iterator();
		while (it.hasNext()) {
			Object key = it.next();
			Account oldAccount = (Account) accountMap.get(key);
			if (oldAccount != null) {
				if (oldAccount.active) {
					int ret = vapi.vsip_acc_set_registration(oldAccount.id);
					Log.d(TAG, "reregistrationAllAcc result : " + ret
							+ "  . username = " + oldAccount.username
							+ "  reg_server = " + oldAccount.reg_server);
				}
			}
		}

		return 0;
	}

	/**
	 * True when an account with a different client_accid has the same accid and reg_server, or,
	 * for a non-empty displayname, the same display_name. e.accid and e.reg_server must be
	 * non-null, and so must e.display_name in the second case. Example: client 2 asking about user
	 * 100 on srv gets true if client 1 holds 100 and srv.
	 */
	public boolean checkSameAccount(String user, String server,
			int client_accid, String displayname) {
		boolean ret = false;
		Iterator it = accountMap.entrySet().iterator();

		while (it.hasNext()) {
			Account e = (Account) ((Map.Entry) it.next()).getValue();

			if ((e.accid.equals(user)) && (e.reg_server.equals(server))
					&& ((client_accid != e.client_accid))) {

				ret = true;
				break;
			} else if (client_accid != e.client_accid
					&& (e.accid.equals(user) && e.reg_server.equals(server))) {

				ret = true;
				break;
				// 追加显示名称重复判断
			} else if (client_accid != e.client_accid
					&& (!VsipStringUtils.isNullOrEmpty(displayname))
					&& (e.display_name.equals(displayname))) {
				ret = true;
				break;
			}

		}
		return ret;
	}

	/**
	 * Same test, except that accounts whose active flag differs from isget are skipped before any
	 * comparison.
	 */
	public boolean checkSameAccount(String user, String server,
			int client_accid, String displayname, boolean isget) {
		boolean ret = false;
		Iterator it = accountMap.entrySet().iterator();

		while (it.hasNext()) {
			Account e = (Account) ((Map.Entry) it.next()).getValue();

			if (e.active != isget) {
				continue;
			}

			if ((e.accid.equals(user)) && (e.reg_server.equals(server))
					&& ((client_accid != e.client_accid) && (e.active == isget))) {

				ret = true;
				break;
			} else if (client_accid != e.client_accid
					&& (e.accid.equals(user) && e.reg_server.equals(server))) {

				ret = true;
				break;
				// 追加显示名称重复判断
			} else if (client_accid != e.client_accid
					&& (!VsipStringUtils.isNullOrEmpty(displayname))
					&& (e.display_name.equals(displayname))) {
				ret = true;
				break;
			}

		}
		return ret;
	}

	/**
	 * Returns account via accountid.
	 * 
	 * @param id
	 *            Account ID.
	 * @return The account matched with the ID.
	 */
	public static Account getAccountByID(int id) {
		// Linear search on native id that returns the first match in insertion order, or null. An
		// id of -1 therefore matches the first account with no native entry.
		if (accountMap != null) {
			if (accountMap.size() > 0) {
				Iterator it = accountMap.entrySet().iterator();
				while (it.hasNext()) {
					Account a = (Account) ((Map.Entry) it.next()).getValue();
					if (a.id == id) {
						return a;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Same form as the id built in createAccParam, but without the transport suffix: display name
	 * Bob, accid 100 and reg_server srv give "Bob"<sip:100@srv>. An empty reg_server uses the
	 * proxy host. reg_server must be non-null because length() is called on it.
	 */
	private static String getAccountUri(Account account) {
		String accountUser = account.accid;
		String accountDomain = account.reg_server;
		String dispName = "";
		String sipUrl = null;
		if (!VsipStringUtils.isNullOrEmpty(account.display_name)) {
			dispName = "\"" + account.display_name + "\"";
		}

		if (!"".equals(accountDomain) && accountDomain.length() != 0) {
			sipUrl = dispName + "<sip" + ":" + accountUser + "@" + accountDomain
					+ ">";
		} else {
			sipUrl = dispName + "<sip" + ":" + accountUser + "@"
					+ account.proxy + ">";
		}
		return sipUrl;
	}

	/**
	 * Returns account via accountid.
	 * 
	 * @param accid
	 *            Account user ID.
	 * @return The account matched with the ID.
	 */
	public static Account getAccountByAccID(String accid) {
		// Exact, case-sensitive match on accid; returns the first hit in insertion order.
		if (accountMap != null) {

			Iterator it = accountMap.entrySet().iterator();
			while (it.hasNext()) {
				Account a = (Account) ((Map.Entry) it.next()).getValue();
				if (a.accid.equals(accid)) {
					return a;
				}
			}
		}
		return null;
	}

	/**
	 * Returns account via uri.
	 * 
	 * Return The account matched with the URI.
	 */
	public static Account getAccountByUri(String uri) {
		// Compares whole getAccountUri strings, so a URI that carries a transport suffix or a
		// different display name does not match.
		if (accountMap != null) {

			Iterator it = accountMap.entrySet().iterator();
			while (it.hasNext()) {
				Account a = (Account) ((Map.Entry) it.next()).getValue();
				if (getAccountUri(a).equals(uri))
					return a;
			}
			Log.e(TAG, "not match account!");
		}
		return null;
	}

	/**
	 * Get account via accountid and regserver.
	 */
	public Account getAccountByAccID(String[] accuserinfo) {
		// accuserinfo[0] must equal accid exactly; an optional accuserinfo[1] only needs to appear
		// inside reg_server, so srv matches srv:5060. An account that fails the server test is
		// skipped and the search continues.
		if (accountMap != null) {
			Iterator it = accountMap.entrySet().iterator();
			while (it.hasNext()) {
				Account a = (Account) ((Map.Entry) it.next()).getValue();
				if (a.accid.equals(accuserinfo[0])) {
					if (accuserinfo.length > 1) {
						if (a.reg_server.contains(accuserinfo[1])) {

						} else {
							Log.e(TAG, "not match server!");
							continue;
						}
					}
					Log.d(TAG,
							"match! " + a.accid + "/" + a.reg_server + "/id:"
									+ Integer.toString(a.client_accid));
					return a;
				}
			}
			Log.e(TAG, "not match account!");
		}
		return null;
	}

	/**
	 * Get the first account that is not editable (the SPC account).
	 */
	public Account getSPCAccount() {
		// Returns the first account in insertion order whose editable flag is false, or null.
		if (accountMap != null) {
			Iterator it = accountMap.entrySet().iterator();
			while (it.hasNext()) {
				Account a = (Account) ((Map.Entry) it.next()).getValue();
				if (a.editable == false) {
					Log.d(TAG,
							"match! " + a.accid + "/" + a.reg_server + "/id:"
									+ Integer.toString(a.client_accid));
					return a;
				}
			}
		}
		return null;
	}

	/**
	 * Remove Account.
	 */
	public void removeAccount(int client_accid) {
		// Removes only the map entry and leaves any native account in place; the boxed key matches
		// entries keyed by client_accid.
		synchronized (accountMap) {
			accountMap.remove(client_accid);
		}
	}

	/**
	 * Sync remove Account.
	 */
	public int syncDeleteAccount(Account a) {
		synchronized (accountMap) {
			// Returns 0 whenever an entry was removed, whatever vsip_acc_del returned, and -1 when
			// client_accid was not mapped. The native delete runs only for an active account that
			// has an id.
			int res = -1;

			Account old = (Account) accountMap.remove(a.client_accid);
			if (old != null) {

				if ((old).active && (old).id >= 0) {
					res = vapi.vsip_acc_del((old).id);
				}

				res = 0;
			} else {
				res = -1;
			}
			return res;
		}
	}

	/**
	 * Delete account by AccID.
	 */
	public int deleteAccount(int accountId) {

		// Returns the native delete's result, or -1 for a negative id; the map scan still runs
		// then and can remove an account whose id is -1.
		int e = -1;

		if (accountId >= 0) {
			e = vapi.vsip_acc_del(accountId);

		}
		Iterator it = accountMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			Account curvalue = (Account) entry.getValue();
			if (curvalue.id == accountId) {
				Object key = entry.getKey();
				// The loop breaks straight after this remove, so the iterator is never advanced
				// over the changed map.
				accountMap.remove(key);
				break;
			}
		}
		return e;
	}

	/**
	 * Delete account by expected account instance.
	 */
	public int deleteAccount(Account a) {
		// Deletes natively only for an active account with an id, ignores that result, and returns
		// 0 even when client_accid was not mapped.
		int e = -1;
		if ((a).active && (a).id >= 0) {
			vapi.vsip_acc_del((a).id);
		}
		accountMap.remove(a.client_accid);
		e = 0;
		return e;
	}

	/**
	 * Adds the account to the native stack when it is active, otherwise
	 * removes it from there.
	 */
	public int activateAccount(Account a) {
		// Returns -5 for a negative client_accid. Active: native add, then store and register on
		// success, returning the add's result. Inactive with an id: native delete, id reset to -1,
		// returning the delete's result. Inactive without an id: -3.
		int partAcc = a.client_accid;

		int ar_accid = -1;
		int res = -3;

		if (partAcc >= 0) {

			if (a.active) {
				// The index array starts at -1, and vsip_acc_add fills it.
				int[] index = { ar_accid };
				acc_param param = createAccParam(a);

				if (mVsipService.MyCallback != null && a.active) {
					mVsipService.MyCallback.callbackReg(new VsipRegistrationEventArgs(
							a.client_accid, VsipRegistrationEventTypes.REGISTRATION_INPROGRESS,
							(short) 100));
				}

				res = vapi.vsip_acc_add(param, index);

				if (res != -1) {

					a.id = index[0];

					accountMap.put(a.client_accid, a);

					VsipRegistrationSession session = new VsipRegistrationSession();
					session.register((Account) accountMap.get((a.client_accid)));
				}
			} else {
				if (a.id >= 0) {
					res = vapi.vsip_acc_del(a.id);

					a.id = -1;
					accountMap.put(a.client_accid, a);
				}
			}
		} else {
			res = -5;
		}

		return res;
	}

	public Account[] getAllAcount() {
		// Copies the values into a new array in insertion order; the array is separate, but the
		// Account objects are shared with the map.
		Account[] accountArray = null;
		if (accountMap != null) {
			List userList = new ArrayList();
			if (accountMap != null) {
				Iterator it = accountMap.entrySet().iterator();
				while (it.hasNext()) {
					Account a = (Account) ((Map.Entry) it.next()).getValue();
					userList.add(a);
				}
			}
			accountArray = (Account[]) userList.toArray(new Account[0]);
		}

		return accountArray;

	}

	/**
	 * Takes the instance lock and then the map lock, the same map lock removeAccount and
	 * syncDeleteAccount use, so those removals wait until the copy is done.
	 */
	public synchronized LinkedList getAllAcountList() {
		LinkedList userList = new LinkedList();
		if (accountMap != null) {
			synchronized (accountMap) {
				Iterator it = accountMap.entrySet().iterator();
				while (it.hasNext()) {
					Account a = (Account) ((Map.Entry) it.next()).getValue();
					userList.add(a);
				}
			}
		}

		return userList;

	}

	public int getMaxAccCount() {
		return VsipEngine.MAX_ACC_COUNT;
	}

	/**
	 * Fills native defaults first, then overrides them. Example: type 1, accid 100, display Bob,
	 * reg_server srv and proxy px give transport ;transport=tcp, proxy sip:px;transport=tcp, id
	 * "Bob"<sip:100@srv;transport=tcp> and registrar sip:srv;transport=tcp. Types other than 1 and
	 * 2 add no suffix.
	 */
	public acc_param createAccParam(Account a) {
		acc_param meid = new acc_param();
		vapi.vsip_acc_default_param(meid);

		String user_name = a.accid;
		String auth_user_name = a.username;
		String password = a.password;
		int reg_timeout = a.reg_expires;
		String transport = "";
		String proxy = null;
		String bak_proxy = null;

		if (a.type == 1) {
			transport += ";transport=tcp";
		} else if (a.type == 2) {
			transport += ";transport=tls";
		}

		// proxy and bak_proxy stay null when the account's value is null or empty.
		if (a.proxy != null && !a.proxy.equals("")) {
			proxy = "sip:" + a.proxy + transport;
		}

		if (a.bak_proxy != null && !a.bak_proxy.equals("")) {
			bak_proxy = "sip:" + a.bak_proxy + transport;
		}

		String domain = null;
		domain = a.reg_server;
		// A negative type leaves the native default transport.
		if (a.type >= 0) {
			// 设置传输类型  0:UDP 1:TCP 2:TLS
			meid.setTransport_type(a.type);
		}

		String dispName = "";
		// From here on domain carries the suffix, so the registrar gets it too; with an empty
		// reg_server the registrar is sip: followed by just the suffix.
		domain = domain + transport;

		if (!VsipStringUtils.isNullOrEmpty(a.display_name)) {
			dispName = "\"" + a.display_name + "\"";
		}

		// Precondition: reg_server is non-null. When it is empty, the id uses the account's proxy
		// host with the transport suffix instead.
		if ("".equals(a.reg_server) || a.reg_server.length() == 0) {
			meid.setId(dispName + "<sip:" + user_name + "@" + a.proxy + transport + ">");
		} else {
			meid.setId(dispName + "<sip:" + user_name + "@" + domain + ">");
		}
		meid.setUsername(auth_user_name); // auth_user_name
		meid.setRegistrar("sip:" + domain);
		meid.setPassword(password);
		meid.setExpires(reg_timeout);
		meid.setProxy(proxy);
		meid.setBakproxy(bak_proxy);

		meid.setUser_phone(mConfigService.isRegistrationPacketsWith() ? 1 : 0);
		// The interval comes from the configuration service and can be replaced by 0 below.
		meid.setKa_interval(mConfigService.getKeepAlivePara());
		// 设置注册请求的Call-ID
		meid.setForce_callid(a.forceCallId);

		// With keep-alive on, method 1 is set. With it off, the system property (default true)
		// either sets method 0 or sets the interval to 0 and leaves the default method.
		if (mConfigService.isKeepAlive()) {
			meid.setKa_method(1);
		} else {
			if (SystemProperties.getBoolean(SYS_STOP_KA_METHOD, true)) {
				meid.setKa_method(0);
			} else {
				meid.setKa_interval(0);
			}
		}

		// Secure sessions also set the contact source-port option from the system property
		// (default 1) and switch on xtblf subscription with the configured xtblf expiry.
		if (mConfigService.isOpenSecureSession()) {
			meid.setContact_use_src_port(SystemProperties.getInt(SYS_USE_SRC_PORT, 1));
			meid.setXtblf_sub_enabled(1);
			meid.setXtblf_expires(mConfigService.getXtBlfExpires());
		}
		return meid;

	}

	/**
	 * Sends freshly built parameters for each active account to vsip_acc_modify, using its stored
	 * native id; the results are discarded.
	 */
	public void updateAll(boolean bMonitor) {
		Iterator it = accountMap.entrySet().iterator();
		while (it.hasNext()) {
			Account oldAccount = (Account) ((Map.Entry) it.next()).getValue();
			if (oldAccount.active) {
				acc_param meid = createAccParam(oldAccount);
				vapi.vsip_acc_modify(oldAccount.id, meid);
			}
		}

	}

	@Override
	public boolean start() {
		// Assigned here, not in the constructor; each progress callback in this class dereferences
		// it.
		mVsipService = VsipEngine.getInstance()
				.getSipService();
		return true;
	}

	@Override
	public boolean stop() {
		return true;
	}

}
