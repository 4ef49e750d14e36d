/*
 * Stand-in for the vsip native SIP stack's callback director (SWIG class org.vsip.vsua.Callback of
 * libvsip): the engine calls these on_* methods; an application overrides the ones it handles.
 */
package org.vsip.vsua;

/**
 * Every handler here does nothing and every int handler returns 0, so a subclass sees only the
 * calls it overrides, and nothing reaches the SIP stack through this base.
 */
public class Callback {
	public void on_call_state2(int call_id, int acc_id, int state, int status, String last_reason) {
	}

	public void on_buddy_state(int buddy_id, String uri, int status, String status_text) {
	}

	public void on_call_state(int call_id, int acc_id, int state, int status) {
	}

	public void on_cli_state(int state) {
	}

	public void on_notify_event_status(int status) {
	}

	public void on_call_redirected(int call_id, String target, int[] cmd) {
	}

	public void on_call_replace_request(int call_id, int[] st_code, int[] st_text_len) {
	}

	public void on_call_replaced(int old_call_id, int new_call_id) {
	}

	public void on_call_transfer_request(int call_id, String refer_to, int refer_to_len, int[] st_code, int[] st_text_len) {
	}

	public void on_call_transfer_status(int call_id, int status_code, int final_) {
	}

	public void on_call_media_state(int call_id, int media_status, int media_mode_type) {
	}

	public void on_call_srtp_request(int call_id, int media_status, int secure_type) {
	}

	public void on_dtmf_digit(int call_id, int digit) {
	}

	public void on_incoming_call3(incoming_param p) {
	}

	public void on_incoming_call(int acc_id, int call_id, String remote, String dest, int has_video) {
	}

	public void on_incoming_call2(int acc_id, int call_id, String remote, String dest, int has_video, String identity_param, String resid_param) {
	}

	public void on_ping_completed(String ip, int port, int send, int recv, float loss, int max_rtt, int status) {
	}

	public void on_reg_state(int acc_id, int status, int expires, String sipuri, String raddr, int rport, int reg_rtt) {
	}

	public void on_reg_subject_info(int acc_id, int dnd, int ms, int rc, int nm) {
	}

	public void on_loging(int level, String data, int len) {
	}

	public int on_request_i_frame(int call_id) {
		return 0;
	}

	public int on_request_info(int call_id, String mime_type, int mime_len, String body, int body_length) {
		return 0;
	}

	public void on_info_status(int call_id, String to, int to_len, String mime_type, int mime_len, String body, int body_length, int status, String reason, int reason_len) {
	}

	public void on_pager(int call_id, String from, int from_len, String to, int to_len, String contact, int contact_len, String mime_type, int mime_len, String body, int body_len) {
	}

	public void on_pager_status(int call_id, String to, int to_len, String mime_type, int mime_len, String body, int body_length, int status, String reason, int reason_len) {
	}

	public void on_typing(int call_id, String from, int from_len, String to, int to_len, String contact, int contact_len, int is_typing) {
	}

	public int on_stack_state(int state) {
		return 0;
	}

	public int on_stream_create(int call_id, int type, stream_param param) {
		return 0;
	}

	public int on_stream_destroy(int call_id, int type) {
		return 0;
	}

	public void on_xtblf_notify(int acc_id, String mime_type, String body, int len) {
	}

	public void on_xtblf_status(int acc_id, int status, String status_text) {
	}

	public void on_mwi_info(int acc_id, String mime_type, String body, int len) {
	}
}
