/*
 * Mutable account record whose public fields are set directly; setRegState folds a registration
 * result into state, statusCode and status.
 */
package org.telnevio.vsip.model;

/**
 * A SIP account. id is the engine's account id (-1 until the engine has added it); client_accid
 * is the application's own id for it.
 */
public class Account {
	public int id = -1;
	public int client_accid = -1;
	public String accid;
	public String reg_server;
	public String username;
	public String password;
	public String display_name;
	public String proxy;
	public String bak_proxy;
	public String forceCallId;
	public int reg_expires;
	/** transport: 0 UDP, 1 TCP, 2 TLS. */
	public int type;
	public boolean active;
	/**
	 * New accounts start editable.
	 */
	public boolean editable = true;
	public int state;
	/** 1 while registered, else 0. */
	public int status;
	/** SIP status code of the last registration. */
	public int statusCode;

	public void setRegState(int state, int statusCode, int expires) {
		this.state = state;
		this.statusCode = statusCode;
		// Registered only on a 2xx with positive expiry: 200 with 3600 gives 1, 200 with 0
		// (unregistered) gives 0, 403 gives 0.
		this.status = (statusCode / 100 == 2 && expires > 0) ? 1 : 0;
	}

	@Override
	public String toString() {
		return "Account[id=" + id + ", client_accid=" + client_accid + ", " + accid + "@" + reg_server
				+ ", active=" + active + ", status=" + status + ", statusCode=" + statusCode + "]";
	}
}
