/*
 * Stand-in for the vsip native SIP user agent (libvsip, SWIG module class org.vsip.vsua.vapi).
 * It keeps the accounts, calls and settings it is given and answers from them; registration and
 * call progress come back through the Callback object the way the native stack reports them, on
 * the stand-in's own worker thread, against the registrar and devices of SipNetwork. No media
 * flows. Setters only record their values.
 */
package org.vsip.vsua;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.telnevio.vsip.util.CpnpCallBack;

/**
 * Every method here runs in plain Java against static maps and loads no native library. A SWIG
 * module class instead forwards each function to native methods of its JNI class, which fail with
 * UnsatisfiedLinkError until the library is loaded.
 */
public class vapi {
	private static final int MAX_ACC = 8;
	private static final int MAX_CALLS = 4;
	private static final long ROUND_TRIP_MS = 100;
	/* stack states, as VsipStackState numbers them */
	private static final int STACK_IDLE = 0, STACK_INIT = 1, STACK_CONFIG = 2, STACK_RUNNING = 3;
	/* call states, as VsipInviteState numbers them */
	private static final int INPROGRESS = 1, EARLY = 3, CONNECTING = 4, CONNECTED = 5, TERMINATED = 6;

	private static final class Acc {
		final int id;
		acc_param param;

		Acc(int id, acc_param param) {
			this.id = id;
			this.param = param;
		}
	}

	private static final class Call {
		final int id;
		final int accId;
		final String remote;
		final boolean incoming;
		final SipNetwork.Device device;
		boolean video;
		int state;
		boolean streams;
		long secure;

		Call(int id, int accId, String remote, boolean video, boolean incoming, SipNetwork.Device device) {
			this.id = id;
			this.accId = accId;
			this.remote = remote;
			this.video = video;
			this.incoming = incoming;
			this.device = device;
		}
	}

	private static Callback sCallback;
	private static CpnpCallBack sPnp;
	private static int sStackState = STACK_IDLE;
	private static final Map<Integer, Acc> sAccounts = new TreeMap<Integer, Acc>();
	private static final Map<Integer, Call> sCalls = new TreeMap<Integer, Call>();
	private static final Map<Integer, String> sBuddies = new TreeMap<Integer, String>();
	private static final Map<String, Object> sSettings = new HashMap<String, Object>();
	private static int sNextCallId;
	private static int sNextBuddyId;
	private static ScheduledExecutorService sWorker;

	public static synchronized void setCallbackObject(Callback cb) {
		sCallback = cb;
	}

	public static synchronized void setPnpObject(CpnpCallBack pnp) {
		sPnp = pnp;
	}

	/* ---- stack ---- */

	public static int vsip_init() {
		Callback cb;
		synchronized (vapi.class) {
			if (sStackState != STACK_IDLE) {
				return -1;
			}
			sStackState = STACK_INIT;
			sWorker = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "vsua-worker");
					t.setDaemon(true);
					return t;
				}
			});
			cb = sCallback;
		}
		// the stack asks its owner for its configuration while it initialises
		if (cb != null) {
			cb.on_stack_state(STACK_CONFIG);
		}
		return 0;
	}

	public static int vsip_start() {
		synchronized (vapi.class) {
			if (sStackState != STACK_INIT) {
				return -1;
			}
			sStackState = STACK_RUNNING;
		}
		post(new Runnable() {
			public void run() {
				sCallback.on_stack_state(STACK_RUNNING);
			}
		});
		return 0;
	}

	public static void vsip_destory() {
		ScheduledExecutorService worker;
		synchronized (vapi.class) {
			sStackState = STACK_IDLE;
			sAccounts.clear();
			sCalls.clear();
			sBuddies.clear();
			worker = sWorker;
			sWorker = null;
		}
		if (worker != null) {
			worker.shutdown();
			try {
				worker.awaitTermination(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public static int vsip_external_thread_register() {
		return 0;
	}

	/**
	 * Runs r on the stack's worker thread, as the native stack runs its callbacks, one network
	 * round trip (ROUND_TRIP_MS) later.
	 */
	private static synchronized void post(final Runnable r) {
		if (sWorker == null || sCallback == null) {
			return;
		}
		sWorker.schedule(new Runnable() {
			public void run() {
				try {
					r.run();
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}, ROUND_TRIP_MS, TimeUnit.MILLISECONDS);
	}

	/* ---- accounts ---- */

	public static void vsip_acc_default_param(acc_param p) {
		p.setTransport_type(0);
		p.setExpires(300);
		p.setKa_interval(15);
		p.setKa_method(1);
	}

	public static int vsip_acc_add(acc_param p, int[] id) {
		final Acc acc;
		synchronized (vapi.class) {
			if (sStackState == STACK_IDLE || p == null || p.getId() == null || p.getRegistrar() == null) {
				return -1;
			}
			int free = freeAccId();
			if (free < 0) {
				return -1;
			}
			acc = new Acc(free, p);
			sAccounts.put(free, acc);
			id[0] = free;
		}
		register(acc);
		return 0;
	}

	/** Adds the local account for calls by IP address; it does not register. */
	public static int vsip_acc_add_local(int transport, int isDefault, int[] id) {
		synchronized (vapi.class) {
			int free = freeAccId();
			if (sStackState == STACK_IDLE || free < 0) {
				return -1;
			}
			sAccounts.put(free, new Acc(free, null));
			id[0] = free;
			return 0;
		}
	}

	private static int freeAccId() {
		for (int i = 0; i < MAX_ACC; i++) {
			if (!sAccounts.containsKey(i)) {
				return i;
			}
		}
		return -1;
	}

	public static int vsip_acc_modify(int id, acc_param p) {
		Acc acc;
		synchronized (vapi.class) {
			acc = sAccounts.get(id);
			if (acc == null || acc.param == null) {
				return -1;
			}
			acc.param = p;
		}
		register(acc);
		return 0;
	}

	public static int vsip_acc_set_registration(int id) {
		Acc acc;
		synchronized (vapi.class) {
			acc = sAccounts.get(id);
		}
		if (acc == null || acc.param == null) {
			return -1;
		}
		register(acc);
		return 0;
	}

	public static synchronized int vsip_acc_del(int id) {
		return sAccounts.remove(id) != null ? 0 : -1;
	}

	public static long vsip_acc_get_max_count() {
		return MAX_ACC;
	}

	public static int vsip_acc_mod_session_timer_all() {
		return setting("acc_mod_session_timer_all", sAccounts.size());
	}

	/** REGISTER at the account's registrar, which accepts it for the expiry asked. */
	private static void register(final Acc acc) {
		final acc_param p = acc.param;
		if (p.getExpires() <= 0) {
			return;
		}
		post(new Runnable() {
			public void run() {
				synchronized (vapi.class) {
					if (sAccounts.get(acc.id) != acc) {
						return;
					}
				}
				String hostPort = p.getRegistrar().replaceFirst("^sips?:", "");
				int semi = hostPort.indexOf(';');
				if (semi >= 0) {
					hostPort = hostPort.substring(0, semi);
				}
				String host = hostPort;
				int port = 5060;
				int colon = hostPort.lastIndexOf(':');
				if (colon >= 0) {
					host = hostPort.substring(0, colon);
					port = Integer.parseInt(hostPort.substring(colon + 1));
				}
				sCallback.on_reg_state(acc.id, 200, p.getExpires(), p.getId(), host, port, 0);
			}
		});
	}

	/* ---- calls ---- */

	public static void vsip_call_default_param(call_param p) {
		p.setAcc_id(-1);
		p.setOptions(0);
		p.setTo_param("");
		p.setIn_order(0);
		p.setHangup_timeval(0);
	}

	public static int vsip_call_make_call2(int accId, String dest, long options, int[] callId, String toParam,
			String identity, String resid) {
		return makeCall(accId, dest, options, callId);
	}

	public static int vsip_call_make_call3(int accId, String dest, long options, int[] callId, String toParam,
			String identity, String resid, String user, String password) {
		return makeCall(accId, dest, options, callId);
	}

	public static int vsip_call_make_call5(call_param p, int[] callId) {
		return makeCall(p.getAcc_id(), p.getDest(), p.getOptions(), callId);
	}

	private static int makeCall(int accId, String dest, long options, int[] callId) {
		final Call call;
		synchronized (vapi.class) {
			if (sStackState != STACK_RUNNING || !sAccounts.containsKey(accId) || dest == null
					|| sCalls.size() >= MAX_CALLS) {
				return -1;
			}
			call = new Call(sNextCallId++, accId, dest, options == 1, false, SipNetwork.find(dest));
			call.state = INPROGRESS;
			sCalls.put(call.id, call);
			callId[0] = call.id;
		}
		post(new Runnable() {
			public void run() {
				sCallback.on_call_state2(call.id, call.accId, INPROGRESS, 0, "");
				if (call.device == null) {
					end(call, 404, "Not Found");
				} else if (call.device.busy) {
					end(call, 486, "Busy Here");
				} else {
					call.video &= call.device.video;
					setState(call, EARLY, 180, "Ringing");
					connect(call);
					announceMic(call);
				}
			}
		});
		return 0;
	}

	/** The far end calls: on_incoming_call3 on the worker thread. */
	static int incoming(SipNetwork.Device from, int accId) {
		final Call call;
		synchronized (vapi.class) {
			if (sStackState != STACK_RUNNING || !sAccounts.containsKey(accId) || sCalls.size() >= MAX_CALLS) {
				return -1;
			}
			call = new Call(sNextCallId++, accId, "sip:" + from.user + "@" + from.host + ":" + from.port,
					from.video, true, from);
			call.state = INPROGRESS;
			sCalls.put(call.id, call);
		}
		post(new Runnable() {
			public void run() {
				incoming_param p = new incoming_param();
				p.setAcc_id(call.accId);
				p.setCall_id(call.id);
				p.setRemote(call.remote);
				p.setRaddr(call.device.host);
				p.setRport(call.device.port);
				p.setDest(call.device.user);
				p.setResid("");
				p.setAnswer_after(0);
				sCallback.on_incoming_call3(p);
			}
		});
		return call.id;
	}

	public static int vsip_call_answer(int callId, final int code, int mediaType, final String reason) {
		final Call call = call(callId);
		if (call == null || !call.incoming) {
			return -1;
		}
		post(new Runnable() {
			public void run() {
				if (call.state == TERMINATED) {
					return;
				}
				if (code >= 300) {
					end(call, code, reason);
				} else if (code >= 200) {
					if (call.state < CONNECTING) {
						connect(call);
					}
				} else if (call.state < EARLY) {
					setState(call, EARLY, code, "");
				}
			}
		});
		return 0;
	}

	public static int vsip_call_hangup(int callId, final int code, final String reason) {
		final Call call = call(callId);
		if (call == null) {
			return -1;
		}
		post(new Runnable() {
			public void run() {
				if (call.state == TERMINATED) {
					return;
				}
				if (call.state == CONNECTED) {
					end(call, 200, "Normal call clearing");
				} else if (code >= 300) {
					end(call, code, reason);
				} else {
					end(call, 487, "Request Terminated");
				}
			}
		});
		return 0;
	}

	/* worker thread only */
	private static void setState(Call call, int state, int status, String reason) {
		call.state = state;
		sCallback.on_call_state2(call.id, call.accId, state, status, reason);
	}

	/* worker thread only: 200 OK / ACK, media up, streams created, confirmed */
	private static void connect(Call call) {
		setState(call, CONNECTING, 200, "OK");
		sCallback.on_call_media_state(call.id, 1, call.video ? 1 : 0);
		call.streams = true;
		sCallback.on_stream_create(call.id, 0, stream(call, "PCMA", 8000, 8));
		if (call.video) {
			sCallback.on_stream_create(call.id, 1, stream(call, "H264", 90000, 99));
		}
		if (call.state == CONNECTING) {
			setState(call, CONNECTED, 200, "OK");
		}
	}

	private static stream_param stream(Call call, String codec, int clockRate, int pt) {
		stream_param p = new stream_param();
		p.setLaddr("127.0.0.1");
		p.setLport(4000 + 4 * call.id);
		p.setRaddr(call.device.host);
		p.setRport(call.device.port + 1000);
		p.setDir(3);
		p.setCodec_name(codec);
		p.setClock_rate(clockRate);
		p.setRx_pt(pt);
		p.setSecure((int) call.secure);
		return p;
	}

	/* worker thread only */
	private static void end(Call call, int status, String reason) {
		if (call.streams) {
			call.streams = false;
			sCallback.on_stream_destroy(call.id, 0);
			if (call.video) {
				sCallback.on_stream_destroy(call.id, 1);
			}
		}
		synchronized (vapi.class) {
			sCalls.remove(call.id);
		}
		setState(call, TERMINATED, status, reason);
	}

	static synchronized boolean hasCallWith(SipNetwork.Device device) {
		for (Call c : sCalls.values()) {
			if (c.device == device && c.state != TERMINATED) {
				return true;
			}
		}
		return false;
	}

	private static synchronized Call call(int callId) {
		Call c = sCalls.get(callId);
		return c != null && c.state != TERMINATED ? c : null;
	}

	public static synchronized long vsip_call_get_count() {
		return sCalls.size();
	}

	public static long vsip_call_get_max_count() {
		return MAX_CALLS;
	}

	public static String vsip_call_get_remote_info(int callId) {
		Call c = call(callId);
		return c == null ? "" : c.remote;
	}

	public static int vsip_call_has_video(int callId) {
		Call c = call(callId);
		return c == null ? -1 : (c.video ? 1 : 0);
	}

	/** hold != 0 puts the call on hold, else resumes it. */
	public static int vsip_call_set_hold(final int callId, final int hold) {
		final Call c = call(callId);
		if (c == null || c.state != CONNECTED) {
			return -1;
		}
		post(new Runnable() {
			public void run() {
				sCallback.on_call_media_state(callId, hold != 0 ? 2 : 1, c.video ? 1 : 0);
			}
		});
		return 0;
	}

	public static int vsip_call_reinvite_with_srtp(int callId, long mediaType, long secureType) {
		return reinvite(callId, mediaType, secureType);
	}

	public static int vsip_call_reanswer_with_srtp(int callId, long mediaType, long secureType) {
		return reinvite(callId, mediaType, secureType);
	}

	private static int reinvite(final int callId, final long mediaType, final long secureType) {
		final Call c = call(callId);
		if (c == null || c.state != CONNECTED) {
			return -1;
		}
		post(new Runnable() {
			public void run() {
				boolean secureChanged = c.secure != secureType;
				c.video = mediaType == 1 && c.device.video;
				c.secure = secureType;
				sCallback.on_call_media_state(callId, 1, c.video ? 1 : 0);
				if (secureChanged) {
					sCallback.on_call_srtp_request(callId, 1, (int) secureType);
				}
			}
		});
		return 0;
	}

	public static int vsip_call_xfer(final int callId, String dest, String param, int options) {
		return transfer(callId);
	}

	public static int vsip_call_xfer_replace(int callId, int destCallId, int options, long mediaType) {
		return transfer(callId);
	}

	private static int transfer(final int callId) {
		if (call(callId) == null) {
			return -1;
		}
		post(new Runnable() {
			public void run() {
				sCallback.on_call_transfer_status(callId, 100, 0);
				sCallback.on_call_transfer_status(callId, 200, 1);
			}
		});
		return 0;
	}

	/** An out-of-dialog REFER asking dest to call; accepted when the device exists. */
	public static int vsip_call_make_refer(int accId, String dest, String toParam) {
		synchronized (vapi.class) {
			if (sStackState != STACK_RUNNING || !sAccounts.containsKey(accId)) {
				return -1;
			}
		}
		SipNetwork.Device d = SipNetwork.find(dest);
		if (d == null) {
			return -1;
		}
		d.received.add("REFER " + dest);
		return 0;
	}

	/** A request (INFO) in the call's dialog; the device takes it and answers 200. */
	public static int vsip_call_send_request(final int callId, final String method, final String type, final String body) {
		final Call c = call(callId);
		if (c == null || c.state != CONNECTED) {
			return -1;
		}
		c.device.received.add(method + " " + type + " " + body);
		post(new Runnable() {
			public void run() {
				sCallback.on_info_status(callId, c.remote, c.remote.length(), type, type.length(), body,
						body.length(), 200, "OK", 2);
			}
		});
		takeMic(c, method, body);
		return 0;
	}

	/** A caller takes the device's microphone ("a=<user>") or gives it back ("a="). */
	private static void takeMic(Call c, String method, String body) {
		if ("INFO".equals(method) && body.startsWith("a=")) {
			c.device.micHolder = body.substring(2);
			announceMic(c);
		}
	}

	/** The called device tells the caller who holds its microphone: INFO "m=<user>", empty when free. */
	private static void announceMic(final Call call) {
		post(new Runnable() {
			public void run() {
				if (call(call.id) == null || call.state != CONNECTED) {
					return;
				}
				String body = "m=" + call.device.micHolder;
				sCallback.on_request_info(call.id, "text/simple", 11, body, body.length());
			}
		});
	}

	/** A MESSAGE in the call's dialog. */
	public static int vsip_call_send_im(final int callId, final String type, final String body) {
		final Call c = call(callId);
		if (c == null || c.state != CONNECTED) {
			return -1;
		}
		c.device.received.add("MESSAGE " + type + " " + body);
		post(new Runnable() {
			public void run() {
				sCallback.on_pager_status(callId, c.remote, c.remote.length(), type, type.length(), body,
						body.length(), 200, "OK", 2);
			}
		});
		return 0;
	}

	/** A MESSAGE outside any call. */
	public static int vsip_im_send(int accId, final String to, final String type, final String body) {
		synchronized (vapi.class) {
			if (sStackState != STACK_RUNNING || !sAccounts.containsKey(accId)) {
				return -1;
			}
		}
		SipNetwork.Device d = SipNetwork.find(to);
		if (d != null) {
			d.received.add("MESSAGE " + type + " " + body);
		}
		final int status = d != null ? 200 : 404;
		post(new Runnable() {
			public void run() {
				sCallback.on_pager_status(-1, to, to.length(), type, type.length(), body, body.length(), status,
						status == 200 ? "OK" : "Not Found", status == 200 ? 2 : 9);
			}
		});
		return 0;
	}

	/** Pings ip:port; it answers when a device is there. */
	public static int vsip_p2p_ping(final String ip, final int port) {
		synchronized (vapi.class) {
			if (sStackState != STACK_RUNNING) {
				return -1;
			}
		}
		final boolean up = SipNetwork.findByAddress(ip, port) != null;
		post(new Runnable() {
			public void run() {
				sCallback.on_ping_completed(ip, port, 4, up ? 4 : 0, up ? 0f : 100f, up ? 1 : 0, up ? 0 : -1);
			}
		});
		return 0;
	}

	/* ---- buddies ---- */

	public static synchronized int vsip_add_buddy(String uri, int subscribe, int[] id) {
		id[0] = sNextBuddyId++;
		sBuddies.put(id[0], uri);
		return 0;
	}

	public static synchronized int vsip_del_buddy(int id) {
		return sBuddies.remove(id) != null ? 0 : -1;
	}

	public static synchronized long vsip_get_buddy_count() {
		return sBuddies.size();
	}

	/* ---- settings ---- */

	public static int vsip_add_aud_codec(String a0, int a1, int a2, int a3, int a4, int a5, int a6) {
		return setting("add_aud_codec:" + a0, java.util.Arrays.asList((Object) a0, a1, a2, a3, a4, a5, a6));
	}

	public static int vsip_aud_set_aac_param(int a0, String a1, String a2, int a3, int a4, int a5, String a6) {
		return setting("aud_set_aac_param:" + a0, java.util.Arrays.asList((Object) a0, a1, a2, a3, a4, a5, a6));
	}

	public static int vsip_fec_enable(int a0) {
		return setting("fec_enable", a0);
	}

	public static int vsip_ice_enable(int a0) {
		return setting("ice_enable", a0);
	}

	public static int vsip_media_feedback_set_fir(int a0) {
		return setting("media_feedback_set_fir", a0);
	}

	public static int vsip_media_feedback_set_nack(int a0) {
		return setting("media_feedback_set_nack", a0);
	}

	public static int vsip_media_feedback_set_tmmbr(int a0) {
		return setting("media_feedback_set_tmmbr", a0);
	}

	public static int vsip_reset_transport_udp() {
		return setting("reset_transport_udp", Boolean.TRUE);
	}

	public static int vsip_restart_transport() {
		return setting("restart_transport", Boolean.TRUE);
	}

	public static int vsip_set_100rel(int a0) {
		return setting("set_100rel", a0);
	}

	public static int vsip_set_async_media(int a0) {
		return setting("set_async_media", a0);
	}

	public static int vsip_set_aud_codec_priority(String a0, int a1, int a2, int a3) {
		return setting("set_aud_codec_priority:" + a0, java.util.Arrays.asList((Object) a0, a1, a2, a3));
	}

	public static int vsip_set_call_srtp(int a0) {
		return setting("set_call_srtp", a0);
	}

	public static int vsip_set_cng(int a0) {
		return setting("set_cng", a0);
	}

	public static int vsip_set_console(int a0) {
		return setting("set_console", a0);
	}

	public static int vsip_set_h264_profile(int a0) {
		return setting("set_h264_profile", a0);
	}

	public static int vsip_set_nat_type_in_sdp(int a0) {
		return setting("set_nat_type_in_sdp", a0);
	}

	public static int vsip_set_pound_switch(int a0) {
		return setting("set_pound_switch", a0);
	}

	public static int vsip_set_private_crypto(int a0) {
		return setting("set_private_crypto", a0);
	}

	public static int vsip_set_rfc2833(int a0) {
		return setting("set_rfc2833", a0);
	}

	public static int vsip_set_rtp_port(int a0) {
		return setting("set_rtp_port", a0);
	}

	public static int vsip_set_sdp_sess_name(String a0) {
		return setting("set_sdp_sess_name", a0);
	}

	public static int vsip_set_session_timer(int a0) {
		return setting("set_session_timer", a0);
	}

	public static int vsip_set_srtp(int a0) {
		return setting("set_srtp", a0);
	}

	public static int vsip_set_srtp_crypto_priority(int a0, int a1) {
		return setting("set_srtp_crypto_priority", java.util.Arrays.asList((Object) a0, a1));
	}

	public static int vsip_set_srtp_secure(int a0) {
		return setting("set_srtp_secure", a0);
	}

	public static int vsip_set_telnet(int a0, int a1) {
		return setting("set_telnet", java.util.Arrays.asList((Object) a0, a1));
	}

	public static int vsip_set_telphone_event(int a0) {
		return setting("set_telphone_event", a0);
	}

	public static int vsip_set_timer_refresher(int a0) {
		return setting("set_timer_refresher", a0);
	}

	public static int vsip_set_timer_se(int a0, int a1) {
		return setting("set_timer_se", java.util.Arrays.asList((Object) a0, a1));
	}

	public static int vsip_set_user_agent(String a0) {
		return setting("set_user_agent", a0);
	}

	public static int vsip_set_vid_codec_bitrate(String a0, int a1, int a2) {
		return setting("set_vid_codec_bitrate:" + a0, java.util.Arrays.asList((Object) a0, a1, a2));
	}

	public static int vsip_set_vid_codec_priority(String a0, int a1, int a2) {
		return setting("set_vid_codec_priority:" + a0, java.util.Arrays.asList((Object) a0, a1, a2));
	}

	public static int vsip_set_vid_codec_size(String a0, int a1, int a2) {
		return setting("set_vid_codec_size:" + a0, java.util.Arrays.asList((Object) a0, a1, a2));
	}

	public static int vsip_set_vid_dir(int a0) {
		return setting("set_vid_dir", a0);
	}

	public static int vsip_set_video_codec_pt(String a0, int a1) {
		return setting("set_video_codec_pt:" + a0, java.util.Arrays.asList((Object) a0, a1));
	}

	public static int vsip_tp_disable_tcp() {
		return setting("tp_disable_tcp", Boolean.TRUE);
	}

	public static int vsip_tp_disable_udp() {
		return setting("tp_disable_udp", Boolean.TRUE);
	}

	public static int vsip_tp_reset_nameserver(String a0, String a1) {
		return setting("tp_reset_nameserver", java.util.Arrays.asList((Object) a0, a1));
	}

	public static int vsip_tp_set_bound_port(int a0) {
		return setting("tp_set_bound_port", a0);
	}

	public static int vsip_tp_set_dscp(int a0) {
		return setting("tp_set_dscp", a0);
	}

	public static int vsip_tp_set_nameserver(String a0) {
		return setting("tp_set_nameserver", a0);
	}

	public static int vsip_tp_set_qos(int a0) {
		return setting("tp_set_qos", a0);
	}

	public static int vsip_tp_set_stun_srv(String a0) {
		return setting("tp_set_stun_srv", a0);
	}

	public static int vsip_tp_set_tls_ca_file(String a0) {
		return setting("tp_set_tls_ca_file", a0);
	}

	public static int vsip_tp_set_tls_cert_file(String a0) {
		return setting("tp_set_tls_cert_file", a0);
	}

	public static int vsip_tp_set_tls_privkey_file(String a0) {
		return setting("tp_set_tls_privkey_file", a0);
	}

	public static int vsip_tp_set_tls_renegotiate(int a0) {
		return setting("tp_set_tls_renegotiate", a0);
	}

	public static int vsip_tp_set_tls_verify_client(int a0) {
		return setting("tp_set_tls_verify_client", a0);
	}

	public static int vsip_tp_set_tls_verify_server(int a0) {
		return setting("tp_set_tls_verify_server", a0);
	}

	public static int vsip_tp_set_udp_enc_seed(int a0) {
		return setting("tp_set_udp_enc_seed", a0);
	}

	public static int vsip_tp_use_tls(int a0) {
		return setting("tp_use_tls", a0);
	}

	public static int vsip_turn_use_tcp() {
		return setting("turn_use_tcp", Boolean.TRUE);
	}

	public static int vsip_use_cli(int a0) {
		return setting("use_cli", a0);
	}

	public static int vsip_use_compact_form(int a0) {
		return setting("use_compact_form", a0);
	}



	private static synchronized int setting(String name, Object value) {
		sSettings.put(name, value);
		return 0;
	}
}
