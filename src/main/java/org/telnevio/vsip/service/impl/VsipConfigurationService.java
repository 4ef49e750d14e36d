/*
 * Keeps the settings of a SIP and media stack in shared preferences, serving defaults for keys
 * never written and pushing some values straight to the native stack or engine. Audio codecs
 * (config key 0) and video codecs (key 1) are stored as a count entry plus one serialized string
 * per index. They are reconciled against the built-in defaults once, when the singleton is built,
 * and afterwards are read and rewritten under one lock. Setters follow three patterns: store only;
 * store and push at once, sometimes posted to the UI thread; or, when the value differs from the
 * stored one, add the matching handler group from ConfigCommitMap to commitSet. commit() later
 * runs that collected group on the UI thread.
 */
package org.telnevio.vsip.service.impl;

import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.oldap.oapi;
import org.telnevio.vsip.VsipEngine;
import org.telnevio.vsip.VsipNativeService;
import org.telnevio.vsip.VsipVersionType;
import org.telnevio.vsip.model.AudioCode;
import org.telnevio.vsip.model.Code;
import org.telnevio.vsip.model.VideoCode;
import org.telnevio.vsip.service.IVsipConfigurationService;
import org.telnevio.vsip.util.CmdManager;
import org.telnevio.vsip.util.ConfigCommitMap;
import org.telnevio.vsip.util.LastLinkedHashSet;
import org.telnevio.vsip.util.Log;
import org.telnevio.vsip.util.SharedpreferencesUtil;
import org.telnevio.vsip.util.VsipConfigurationEntry;
import org.telnevio.vsip.util.VsipStringUtils;
import org.vsip.vsua.vapi;

public final class VsipConfigurationService extends VsipBaseService implements IVsipConfigurationService {
	static final String TAG = VsipConfigurationService.class.getCanonicalName();
	/**
	 * Held around every read and rewrite of the indexed codec entries and their "_size" count, so
	 * a reader never sees a list while resetCodeStrings is halfway through replacing it.
	 */
	private final Object mCodeLock = new Object();

	/**
	 * Initialization-on-demand holder: INSTANCE is built on the first getInstance() call, so the
	 * constructor's codec reconciliation runs once, and class initialization makes that
	 * thread-safe.
	 */
	private static class VsipConfigurationServiceHolder {
		static final VsipConfigurationService INSTANCE = new VsipConfigurationService();
	}

	/**
	 * Collects the IConfigCommit handlers for settings that changed since the last commit().
	 * Setters only add to it; commit() runs and then clears it. A setter called twice before a
	 * commit adds the same group again, and the set type decides how that duplicate is kept.
	 */
	LastLinkedHashSet commitSet = new LastLinkedHashSet();

	/**
	 * The audio list is reconciled before the video list, and both finish before any caller can
	 * reach the instance through getInstance().
	 */
	private VsipConfigurationService() {
		// 0: 音频编码配置, 1: 视频编码配置
		checkAndInitCodes(0);
		checkAndInitCodes(1);
	}

	/**
	 * Loads the stored codec list for one config key and aligns it with the default list. The
	 * result is 0 if the stored names already match the defaults, -1 if nothing usable was stored
	 * and the defaults were written, and -2 if codecs were added or removed and the merged list
	 * was written back. For example, stored [A,B,X] against defaults [A,B,C] adds C, drops X, and
	 * rewrites [A,B,C] with the stored settings of A and B kept.
	 */
	private int checkAndInitCodes(int cofingKey) {
		VsipConfigurationEntry.CodeConfig codeConfig = (VsipConfigurationEntry.CodeConfig) VsipConfigurationEntry.CODE_CONFIG_MAP
				.get(cofingKey);
		List<String> defCodes = codeConfig.getDefCodeStrings();

		// If the count key was never written, the default list's length is used as the count. Each
		// indexed read then returns null, so on first start nothing parses and the defaults are
		// written.
		int size = SharedpreferencesUtil.getIntValue(codeConfig.getPrefKey("_size"),
				defCodes.size());
		List<Code> saveCodes = new ArrayList<Code>();

		for (int i = 0; i < size; i++) {
			String codeStr = SharedpreferencesUtil.getStringValue(codeConfig.getPrefKey(i),
					null);

			// Entries that are missing or fail to parse are skipped, so saveCodes can be shorter
			// than size.
			Code code = codeConfig.string2Code(codeStr);
			if (code != null)
				saveCodes.add(code);
		}

		int Result = 0;

		// An empty stored list, whether never written or wholly unparsable, is replaced by the
		// defaults as they stand.
		if (saveCodes.size() <= 0) {
			Log.e(TAG, "checkAndInitCodes save codes is null, will init code with default codes");
			resetCodeStrings(cofingKey, defCodes);
			Result = -1;
		} else {
			// Default strings that fail to parse are left out, so they never count as missing from
			// the stored list.
			List<Code> defaultCodes = new ArrayList<Code>();
			for (String string : defCodes) {
				Code code = codeConfig.string2Code(string);
				if (code != null)
					defaultCodes.add(code);
			}

			// Codecs are matched by name only. diffList tests for a result of 0, so the -1 for a
			// mismatch serves only to mean "different" and no ordering is implied.
			Comparator<Object> comparator = new Comparator<Object>() {
				@Override
				public int compare(Object object1, Object object2) {
					if (((Code) object1).name.equals(((Code) object2).name))
						return 0;
					else
						return -1;
				}
			};
			// Defaults whose name is not in the stored list: codecs new to the default set, to be
			// appended.
			List<Code> addCodes = diffList(saveCodes, defaultCodes, comparator);
			// Stored codecs whose name is not in the defaults: codecs dropped from the default
			// set, to be removed.
			List<Code> delCodes = diffList(defaultCodes, saveCodes, comparator);

			if (addCodes.size() > 0 || delCodes.size() > 0) {
				Log.e(TAG, "checkAndInitCodes the default code is change ,will save change codes...\n" + "addCodes: "
						+ Arrays.toString(addCodes.toArray()) + "\n" + "delCodes: " + Arrays.toString(delCodes.toArray()));

				// New defaults are appended after the stored codecs, so the user's existing order
				// and settings come first. Removal relies on Code equality and not on the name
				// comparator.
				saveCodes.addAll(addCodes);
				saveCodes.removeAll(delCodes);

				List<String> saveStrs = new ArrayList<String>();
				for (Code code : saveCodes) {
					saveStrs.add(code.formatToStr());
				}

				// Serializes the merged list and rewrites every index and the count in one locked
				// pass.
				resetCodeStrings(cofingKey, saveStrs);
				Result = -2;
			}
		}
		Log.e(TAG, "checkAndInitCodes key=" + cofingKey + ";result=" + Result);
		return Result;
	}

	/**
	 * Returns the elements of collection2 that match no element of collection1 under the
	 * comparator, keeping their order in collection2. It is a nested scan, quadratic in the list
	 * sizes, and an empty collection1 returns all of collection2.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static final List diffList(List collection1, List collection2, Comparator comparator) {
		List diff = new ArrayList();
		for (Object object2 : collection2) {
			boolean exist = false;
			for (Object object1 : collection1) {
				if (comparator.compare(object1, object2) == 0) {
					exist = true;
					break;
				}
			}
			if (!exist) {
				diff.add(object2);
			}
		}
		return diff;
	}

	/**
	 * 取得某一编码
	 * 
	 * @param configKey 配置key
	 * @param name
	 * @param updateInterface
	 * @return
	 */
	private Code filterCode(int configKey, String name, ICodeUpdate updateInterface) {
		// Scans the stored list in index order and acts on the first entry whose name equals name,
		// without parsing the rest. With a null callback it is a plain lookup. A callback that
		// returns true and a check() that passes make the changed string overwrite that same
		// index, so the codec keeps its position, and the key's commit group is queued. In every
		// other case the stored string is untouched, yet the returned object still carries any
		// fields the callback set. Null is returned when no stored entry has that name.
		VsipConfigurationEntry.CodeConfig codeConfig = (VsipConfigurationEntry.CodeConfig) VsipConfigurationEntry.CODE_CONFIG_MAP
				.get(configKey);
		List<String> defCodes = codeConfig.getDefCodeStrings();
		// The count and the indexed entries are read inside one lock so that a concurrent
		// resetCodeStrings cannot shift indexes between the read and the write-back.
		synchronized (mCodeLock) {
			int size = SharedpreferencesUtil.getIntValue(codeConfig.getPrefKey("_size"),
					defCodes.size());
			for (int i = 0; i < size; i++) {
				String codeStr = SharedpreferencesUtil.getStringValue(codeConfig.getPrefKey(i),
						null);
				Code code = codeConfig.string2Code(codeStr);
				if (code != null && code.name.equals(name)) {
					// 如果find成功则save用户更新了该编码值
					if (updateInterface != null && updateInterface.updateCode(code) && code.check()) {
						// 更新
						SharedpreferencesUtil.setStringValue(codeConfig.getPrefKey(i),
								code.formatToStr());
						// 登记需要提交的配置项
						HashSet<ConfigCommitMap.IConfigCommit> commitGroup = (HashSet<ConfigCommitMap.IConfigCommit>) ConfigCommitMap.CI_MAP
								.get(codeConfig.getPrefKey(""));
						commitSet.addAll(commitGroup);
					} else {
						Log.e(TAG, "filterCode no need update or check fail...");
					}
					return code;
				}
			}
			Log.e(TAG, "filterCode the code no exist ...name=" + name);
		}
		return null;
	}

	/**
	 * Reads without changing anything. A codec name not found gives 0, which callers cannot tell
	 * apart from a stored bitrate of 0.
	 */
	private int getBitrate(int configKey, String name) {
		Code code = filterCode(configKey, name, null);
		if (code != null)
			return code.bitRate;

		return 0;
	}

	/**
	 * Re-serializes each parsed codec, so unparsable stored entries do not appear and every string
	 * comes out in formatToStr form.
	 */
	private List<String> getCodeStrings(int configKey) {
		List<Code> codes = getCodes(configKey);
		List<String> codeStrings = new ArrayList<String>();

		for (Code code : codes) {
			if (code != null)
				codeStrings.add(code.formatToStr());
		}

		return codeStrings;
	}

	/**
	 * Rebuilds fresh Code objects from preferences on every call. Changing the returned objects
	 * does not touch the store until they go back through setCodes or filterCode. Unparsable
	 * entries are dropped, so the list may be shorter than the stored count.
	 */
	private List<Code> getCodes(int configKey) {
		VsipConfigurationEntry.CodeConfig codeConfig = (VsipConfigurationEntry.CodeConfig) VsipConfigurationEntry.CODE_CONFIG_MAP
				.get(configKey);
		List<String> defCodes = codeConfig.getDefCodeStrings();
		synchronized (mCodeLock) {
			int size = SharedpreferencesUtil.getIntValue(codeConfig.getPrefKey("_size"),
					defCodes.size());
			List<Code> codes = new ArrayList<Code>();

			for (int i = 0; i < size; i++) {
				String codeStr = SharedpreferencesUtil.getStringValue(codeConfig.getPrefKey(i),
						null);

				Code code = codeConfig.string2Code(codeStr);
				if (code != null)
					codes.add(code);
			}
			return codes;
		}
	}

	/**
	 * Picks the codec with the highest priority, and on a tie the earliest in the list keeps the
	 * place. Priorities [1,3,3] select the entry at index 1. An empty list gives null.
	 */
	private Code getFirstCode(int configKey) {
		List<Code> codes = getCodes(configKey);
		Code firstCode = null;

		for (Code code : codes) {
			if (firstCode == null || (code != null && code.priority > firstCode.priority))
				firstCode = code;
		}

		return firstCode;
	}

	public static VsipConfigurationService getInstance() {
		return VsipConfigurationServiceHolder.INSTANCE;
	}

	/**
	 * 重置编码值
	 * 
	 * @param configKey 配置key
	 * @param codeStrs
	 */
	private void resetCodeStrings(int configKey, List<String> codeStrs) {
		// Writes the new strings to indexes 0..size-1, removes the leftover indexes up to the old
		// count, then writes the new count. Going from 5 entries to 3, indexes 0-2 are rewritten,
		// 3 and 4 are removed, and the count becomes 3. An absent old count reads as 0, so nothing
		// is removed on first write.
		VsipConfigurationEntry.CodeConfig codeConfig = (VsipConfigurationEntry.CodeConfig) VsipConfigurationEntry.CODE_CONFIG_MAP
				.get(configKey);
		int size = codeStrs.size();
		synchronized (mCodeLock) {
			int oldSize = SharedpreferencesUtil.getIntValue(codeConfig.getPrefKey("_size"), 0);

			int i = 0;
			for (; i < size; i++)
				SharedpreferencesUtil.setStringValue(codeConfig.getPrefKey(i), codeStrs.get(i));

			for (; i < oldSize; i++)
				SharedpreferencesUtil.remove(codeConfig.getPrefKey(i));

			SharedpreferencesUtil.setIntValue(codeConfig.getPrefKey("_size"), size);
		}
	}

	/**
	 * 设置码率值
	 * 
	 * @param configKey 配置key
	 * @param name
	 * @param bitrate
	 */
	private void setBitrate(int configKey, String name, final int bitrate) {
		// The callback always reports a change, so the new bitrate is saved whenever the codec
		// exists and its check() accepts the value.
		filterCode(configKey, name, new ICodeUpdate() {
			@Override
			public boolean updateCode(Code code) {
				code.bitRate = bitrate;
				return true;
			}
		});
	}

	/**
	 * 设置编码集
	 * 
	 * @param configKey 配置key
	 * @param codes
	 * @return
	 */
	private int setCodes(int configKey, List<Code> codes) {
		// Replaces the whole list only when the number of valid codecs equals the stored count. A
		// null codec or one failing check() is logged and dropped, which makes the counts differ
		// and rejects the whole call with -1 and nothing written. On success the list is rewritten
		// in the given order, the key's commit group is queued, and 0 is returned. This keeps the
		// list length fixed: codecs can be reordered or changed but not added or removed here.
		VsipConfigurationEntry.CodeConfig codeConfig = (VsipConfigurationEntry.CodeConfig) VsipConfigurationEntry.CODE_CONFIG_MAP
				.get(configKey);
		int size = SharedpreferencesUtil.getIntValue(codeConfig.getPrefKey("_size"), 0);

		List<String> codeStrs = new ArrayList<String>();

		for (Code code : codes) {
			if (code != null && code.check())
				codeStrs.add(code.formatToStr());
			else
				Log.e(TAG, "setCodes get an invalid code. " + code);
		}

		int Result = 0;

		if (codeStrs.size() != size) {
			Log.e(TAG, "setCodes invalid size,set codes fail! new size = "
					+ codeStrs.size() + ";old size = " + size + "!!!");
			Result = -1;
		} else {
			resetCodeStrings(configKey, codeStrs);
			HashSet<ConfigCommitMap.IConfigCommit> commitGroup = (HashSet<ConfigCommitMap.IConfigCommit>) ConfigCommitMap.CI_MAP
					.get(codeConfig.getPrefKey(""));
			commitSet.addAll(commitGroup);
		}

		return Result;
	}

	/**
	 * Callback for filterCode. It edits the parsed codec in place and returns true only if
	 * something changed that must be saved. Returning false skips both the write and the commit
	 * registration.
	 */
	interface ICodeUpdate {
		public boolean updateCode(Code code);
	}

	/**
	 * Moves the named codec from priority soriginP to eoriginP and shifts the codecs in between by
	 * one, so the other priorities keep their relative order. With soriginP=3 and eoriginP=1, the
	 * named codec gets 1, and the others at 1 and 2 become 2 and 3. With soriginP=1 and
	 * eoriginP=3, the named codec gets 3, and the others at 2 and 3 become 1 and 2. Equal values
	 * only set the named codec.
	 */
	private void sortCode(int configKey, String name, int soriginP, int eoriginP) {
		// A null or empty name returns before any read or write.
		if (name == null || name.equals(""))
			return;

		List<Code> codes = getCodes(configKey);

		int size = codes.size();

		for (int i = 0; i < size; ++i) {
			Code code = codes.get(i);
			if (code != null) {
				if (code.name.equals(name)) {
					// Every codec with this name gets the target priority, not only the first.
					code.priority = eoriginP;
				} else if (soriginP > eoriginP) {
					// 当前的编码优先级介于目标区间内，则优先级都加1
					if (code.priority >= eoriginP && code.priority < soriginP)
						code.priority++;
				} else if (soriginP < eoriginP) {
					// The codec leaving the lower slot frees it, so the codecs above it, up to the
					// target, each move down by one.
					if (code.priority > soriginP && code.priority <= eoriginP)
						code.priority--;
				}
			}
		}

		// Saved through setCodes, so the whole reorder is discarded if any stored entry failed to
		// parse or any codec fails check(), because the counts then differ.
		setCodes(configKey, codes);
	}

	/**
	 * Hands the queued handlers to the UI thread and runs each configCommit() there.
	 */
	@Override
	public void commit() {
		Log.d(TAG, "commit():currentThread=" + Thread.currentThread());
		// vsua相关shuxing需要在uithread设置
		VsipNativeService.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				// The size is taken before the loop so that a handler added while the loop runs
				// can be noticed.
				int size = commitSet.size();
				for (ConfigCommitMap.IConfigCommit iConfigCommit : (Iterable<ConfigCommitMap.IConfigCommit>) commitSet) {
					if (iConfigCommit != null) {
						iConfigCommit.configCommit();
					}
				}

				// If the set grew or shrank during the run, it is left as it is. Every handler in
				// it, including those already run, will run again on the next commit(). Only an
				// unchanged set is cleared.
				if (size != commitSet.size()) {
					Log.e(TAG, "commit: commitSet size is change.");
				} else {
					commitSet.clear();
					Log.d(TAG, "commit end...");
				}
			}
		});
	}

	/**
	 * Config key 0 is the audio list.
	 */
	public void enableAudioCoding(String codeName, boolean benable) {
		enableCode(0, codeName, benable);
	}

	/**
	 * 开启/关闭编码
	 * 
	 * @param configKey 配置key
	 * @param name
	 * @param benable
	 */
	public void enableCode(int configKey, String name, final boolean benable) {
		// A codec counts as enabled when its priority is above 0. Enabling sets the priority to 1
		// and disabling sets it to 0, so the codec's previous rank is lost.
		Log.d(TAG, "enableCode : codeConfigKey=" + configKey + ";codeName=" + name + ";enable=" + benable);
		filterCode(configKey, name, new ICodeUpdate() {
			@Override
			public boolean updateCode(Code code) {
				// Already in the requested state: returning false skips the write and the commit
				// registration, so a codec at priority 3 keeps 3 when enabled again.
				if ((code.priority > 0) == benable)
					return false;

				code.priority = benable ? 1 : 0;
				return true;
			}
		});
	}

	/**
	 * Config key 1 is the video list.
	 */
	public void enableVideoCoding(String codeName, boolean benable) {
		enableCode(1, codeName, benable);
	}

	public String getACLAddress() {
		return SharedpreferencesUtil.getStringValue("VSIP_ACL_ADDRESS", "");
	}

	/**
	 * The stored address string is split on "/". An unset value gives a one-element array holding
	 * an empty string, not an empty array.
	 */
	public String[] getAclAddressList() {
		return getACLAddress().split("/");
	}

	public int getAecLevel() {
		// One device model, matched by Build.MODEL ignoring case, gets a default of 2. Every other
		// model defaults to 4. The stored value, once set, wins on any model.
		if (Build.MODEL.equalsIgnoreCase("Lenovo S968t")) {
			return SharedpreferencesUtil.getIntValue("VSIP_AEC_LEVEL", 2);
		}
		return SharedpreferencesUtil.getIntValue("VSIP_AEC_LEVEL", 4);
	}

	public int getAecMode() {
		return SharedpreferencesUtil.getIntValue("VSIP_AEC_MODE", 1);
	}

	public int getAgcTarget() {
		return SharedpreferencesUtil.getIntValue("VSIP_AGC_TARGET", 3);
	}

	/**
	 * Looks up the named audio codec without changing it. A missing codec gives 0.
	 */
	public int getAudioBitrate(String name) {
		return getBitrate(0, name);
	}

	public List<String> getAudioCodecs() {
		return getCodeStrings(0);
	}

	@Override
	public ArrayList<AudioCode> getAudioCodes() {
		// Relies on config key 0 parsing into AudioCode instances. Each element is cast as it is
		// copied.
		List<Code> codes = getCodes(0);
		ArrayList<AudioCode> audioCodes = new ArrayList<AudioCode>();
		for (Code code : codes) {
			audioCodes.add((AudioCode) code);
		}

		return audioCodes;
	}

	public int getCallSRTP() {
		return SharedpreferencesUtil.getIntValue("VSIP_CALL_SRTP", 1);
	}

	@Override
	public int getConsoleLogLevel() {
		// Returns the same live Log level as getLogLevel. Neither reads preferences.
		return Log.getLogLevel();
	}

	public int getCustomCameraOrientation() {
		return SharedpreferencesUtil.getIntValue("VSIP_CUSTOM_CAMERA_ORIENTATION", -1);
	}

	public int getDBCMaxBr() {
		return SharedpreferencesUtil.getIntValue("VSIP_DBC_MAX_BR", 30);
	}

	public int getDBCMinBr() {
		return SharedpreferencesUtil.getIntValue("VSIP_DBC_MIN_BR", 30);
	}

	@Override
	public int getDSCPValue() {
		return SharedpreferencesUtil.getIntValue("VSIP_DSCP_VAL", 26);
	}

	/**
	 * 获取DTMF模式
	 * 
	 * @return
	 */
	@Override
	public int getDTMFMode() {
		return SharedpreferencesUtil.getIntValue("VSIP_DTMF_MODE", 4);
	}

	public String getEabPasswd() {
		return SharedpreferencesUtil.getStringValue("EAB_PASSWD", "");
	}

	public int getEabPort() {
		return SharedpreferencesUtil.getIntValue("EAB_PORT", 8081);
	}

	public String getEabServer() {
		return SharedpreferencesUtil.getStringValue("EAB_SERVER", "");
	}

	public String getEabUserName() {
		return SharedpreferencesUtil.getStringValue("EAB_USERNAME", "");
	}

	public String getFirstAudioCodec() {
		Code code = getFirstCode(0);

		// Null when the audio list is empty or holds no codec.
		return code == null ? null : code.name;
	}

	public String getFirstVideoCodec() {
		Code code = getFirstCode(1);

		return code == null ? null : code.name;
	}

	public int getH263PAYLOAD() {
		return SharedpreferencesUtil.getIntValue("VSIP_H263_PAYLOAD", 34);
	}

	public int getH264PAYLOAD() {
		return SharedpreferencesUtil.getIntValue("VSIP_H264_PAYLOAD", 104);
	}

	public int getH264PackageMode() {
		return SharedpreferencesUtil.getIntValue("VSIP_H264_PACKAGE_MODE", 1);
	}

	@Override
	public int getIDR() {
		return SharedpreferencesUtil.getIntValue("VSIP_H246_IDR", 60);
	}

	public int getImageQuality() {
		return SharedpreferencesUtil.getIntValue("VSIP_VIDEO_IMAGE_QUALITY", 2);
	}

	public Boolean getIncomingRing() {
		return SharedpreferencesUtil.getBooleanValue("VSIP_MANUAL_INCOMING_RING", 
				false);
	}

	public Boolean getIncomingVirabate() {
		return SharedpreferencesUtil.getBooleanValue("VSIP_MANUAL_INCOMING_VIRABATE", 
				false);
	}

	public int getKeepAlivePara() {
		return SharedpreferencesUtil.getIntValue("VSIP_KEEP_ALIVE_PARA", 
				15);
	}

	public String getLdapBase() {
		return SharedpreferencesUtil.getStringValue("LDAP_BASE", "");
	}

	public String getLdapBindDn() {
		return SharedpreferencesUtil.getStringValue("LDAP_BIND_DN", "");
	}

	public String getLdapContactFilter() {
		return SharedpreferencesUtil.getStringValue("LDAP_CONTACT_FILTER", "(|(|(|(cn=%)(mobile=%))(givenName=%))(sn=%))");
	}

	public String getLdapHost() {
		return SharedpreferencesUtil.getStringValue("LDAP_HOST", "");
	}

	public String getLdapIncallFilter() {
		return SharedpreferencesUtil.getStringValue("LDAP_INCALL_FILTER", "(|(cn=%)(mobile=%))");
	}

	public String getLdapNameEntry() {
		return SharedpreferencesUtil.getStringValue("LDAP_NAME_ENTRY", "sn cn");
	}

	public String getLdapNameFilter() {
		return SharedpreferencesUtil.getStringValue("LDAP_NAME_FILTER", "(cn=*%)");
	}

	public String getLdapNumEntry() {
		return SharedpreferencesUtil.getStringValue("LDAP_NUM_ENTRY", "mobile");
	}

	public String getLdapNumberFilter() {
		return SharedpreferencesUtil.getStringValue("LDAP_NUMBER_FILTER", "(mobile=*%)");
	}

	public String getLdapOutcallFilter() {
		return SharedpreferencesUtil.getStringValue("LDAP_OUTCALL_FILTER", "(|(cn=%)(mobile=%))");
	}

	public String getLdapPasswd() {
		return SharedpreferencesUtil.getStringValue("LDAP_PASSWD", "");
	}

	public int getLdapPort() {
		return SharedpreferencesUtil.getIntValue("LDAP_PORT", 389);
	}

	public int getLdapTimeOut() {
		return SharedpreferencesUtil.getIntValue("LDAP_TIME_OUT", 10);
	}

	public int getLdapType() {
		return SharedpreferencesUtil.getIntValue("LDAP_TYPE", 0);
	}

	@Override
	public String getLevel() {
		return SharedpreferencesUtil.getStringValue("VSIP_H264_LEVEL", "3.0");
	}

	@Override
	public int getLogLevel() {
		// Same value as getConsoleLogLevel. The two setters differ only in which thread applies
		// the level.
		return Log.getLogLevel();
	}

	public boolean getManualRingMode() {
		return SharedpreferencesUtil.getBooleanValue("VSIP_MANUAL_RINGMODE", 
				false);
	}

	public int getMaxSessionTimer() {
		return SharedpreferencesUtil.getIntValue("VSIP_MAX_SESSION_TIMER", 
				100);
	}

	@Override
	public int getMediaFeedback() {
		return SharedpreferencesUtil.getIntValue("VSIP_MEDIA_FEEDBACK", 0);
	}

	public int getMeetingCallTimeoutTime() {
		return SharedpreferencesUtil.getIntValue("VSIP_MEETING_CALL_TIMEOUT_TIME", 30);
	}

	public int getMeetingCallType() {
		return SharedpreferencesUtil.getIntValue("VSIP_MEETING_CALL_TYPE", 0);
	}

	public int getMinSessionTimer() {
		return SharedpreferencesUtil.getIntValue("VSIP_MIN_SESSION_TIMER", 
				90);
	}

	@Override
	public int getOutgoingLine() {
		return SharedpreferencesUtil.getIntValue("VSIP_OUTGOING_LINE", 1);
	}

	@Override
	public int getProfile() {
		return SharedpreferencesUtil.getIntValue("VSIP_H264_PROFILE", 0);
	}

	@Override
	public int getRFC2833() {
		return SharedpreferencesUtil.getIntValue("VSIP_RFC2833_PAYLOAD", 101);
	}

	public int getRTPDSCP() {
		return SharedpreferencesUtil.getIntValue("VSIP_RTP_DSCP_VAL", 26);
	}

	@Override
	public int getRTPPort() {
		return SharedpreferencesUtil.getIntValue("VSIP_RTP_PORT", 50000);
	}

	public int getRtpMTU() {
		return SharedpreferencesUtil.getIntValue("VSIP_RTP_MTU", 1300);
	}

	public int getSessionTimerRefresher() {
		return SharedpreferencesUtil.getIntValue("VSIP_SESSION_TIMER_REFRESHER", 
				2);
	}

	public String getSipBakNameServer() {
		return SharedpreferencesUtil.getStringValue("VSIP_SIP_BAK_NAME_SERVER", 
				"8.8.8.8");
	}

	public String getSipNameServer() {
		return SharedpreferencesUtil.getStringValue("VSIP_SIP_NAME_SERVER", 
				"223.6.6.6");
	}

	@Override
	public String getStunServer() {
		return SharedpreferencesUtil.getStringValue("VSIP_STUN_SERVER", 
				"stun.counterpath.com");
	}

	@Override
	public int getTCPPort() {
		return SharedpreferencesUtil.getIntValue("VSIP_TCP_PORT", 
				5060);
	}

	@Override
	public int getTailLength() {
		return SharedpreferencesUtil.getIntValue("VSIP_TAIL_LENGTH", 
				0);
	}

	public int getTelnetPort() {
		return SharedpreferencesUtil.getIntValue("VSIP_TELNET_PORT", 
				5088);
	}

	public String getTlsCaFile() {
		return SharedpreferencesUtil.getStringValue("TLS_CA_FILE", "");
	}

	@Override
	public int getUDPPort() {
		return SharedpreferencesUtil.getIntValue("VSIP_UDP_PORT", 
				5060);
	}

	public String getUserAgent() {
		return SharedpreferencesUtil.getStringValue("VSIP_USER_AGENT", "APP1.0");
	}

	public int getVP8PAYLOAD() {
		return SharedpreferencesUtil.getIntValue("VSIP_VP8_PAYLOAD", 102);
	}

	public int getVideoBitrate(String codeName) {
		return getBitrate(1, codeName);
	}

	public List<String> getVideoCodecs() {
		return getCodeStrings(1);
	}

	@Override
	public ArrayList<VideoCode> getVideoCodes() {
		// Relies on config key 1 parsing into VideoCode instances. Each element is cast as it is
		// copied.
		List<Code> codes = getCodes(1);
		ArrayList<VideoCode> videoCodes = new ArrayList<VideoCode>();
		for (Code code : codes) {
			videoCodes.add((VideoCode) code);
		}

		return videoCodes;
	}

	public int getVideoDir() {
		return SharedpreferencesUtil.getIntValue("VSIP_USER_VIDEO_DIR", 0);
	}

	@Override
	public int getVideoProtection() {
		return SharedpreferencesUtil.getIntValue("VSIP_MEDIA_VIDEO_PROTECTION", 0);
	}

	public boolean getVlanLanPortEnable() {
		return SharedpreferencesUtil.getBooleanValue("VLAN_LAN_PORT_ENABLE",
				false);
	}

	public String getVlanLanPortID() {
		return SharedpreferencesUtil.getStringValue("VLAN_LAN_PORT_ID",
				"1");
	}

	public int getVlanLanPortPriority() {
		return SharedpreferencesUtil.getIntValue("VLAN_LAN_PORT_PRIORITY",
				0);
	}

	public boolean getVlanPcPortEnable() {
		return SharedpreferencesUtil.getBooleanValue("VLAN_PC_PORT_ENABLE",
				false);
	}

	public String getVlanPcPortID() {
		return SharedpreferencesUtil.getStringValue("VLAN_PC_PORT_ID",
				"1");
	}

	public int getVlanPcPortPriority() {
		return SharedpreferencesUtil.getIntValue("VLAN_PC_PORT_PRIORITY",
				0);
	}

	public String getVsipStackVersion() {
		VsipVersionType type = getVsipStackVersionType();
		// Type zxfj reports a fixed string and ignores the stored version string. Every other type
		// returns the stored string, "1.0" by default.
		switch (type) {
			case zxfj:
				return "zxfj";
			default:
				return SharedpreferencesUtil.getStringValue("VSIP_STACK_VERSION", "1.0");
		}
	}

	public VsipVersionType getVsipStackVersionType() {
		// The stored int is mapped to the enum through its swig value, and 0 is used when nothing
		// was stored.
		int value = SharedpreferencesUtil.getIntValue("VSIP_STACK_VERSION_CODE",
				0);
		return VsipVersionType.swigToEnum(value);
	}

	public int getXtBlfExpires() {
		return SharedpreferencesUtil.getIntValue("XT_BLF_EXPIRES",
				600);
	}

	@Override
	public boolean isCallPacketsWith() {
		return SharedpreferencesUtil.getBooleanValue("VSIP_IS_OPEN_CALL_PACKETS_WITH", 
				false);
	}

	@Override
	public boolean isIFrameRetransmission() {
		return SharedpreferencesUtil.getBooleanValue("VSIP_IS_OPEN_I_FRAME_RETRANSMISSION",
				false);
	}

	public boolean isInComingPlayRingTone() {
		return SharedpreferencesUtil.getBooleanValue("PSDK_INCOMMING_PLAY_RING_TONE",
				true);
	}

	@Override
	public boolean isKeepAlive() {
		return SharedpreferencesUtil.getBooleanValue("VSIP_IS_OPEN_KEEP_ALIVE", 
				false);
	}

	public boolean isNeedCallbackCallWaiting() {
		return SharedpreferencesUtil.getBooleanValue("PSDK_NEED_CALLBACK_CALL_WAITING",
				false);
	}

	public boolean isNeedComplexAceLevelCalc() {
		return SharedpreferencesUtil.getBooleanValue("PSDK_NEED_COMPLEX_ACE_LEVEL_CALC",
				false);
	}

	public boolean isNeedGetCallerInfo() {
		return SharedpreferencesUtil.getBooleanValue("PSDK_NEED_GET_CALLER_INFO", true);
	}

	public boolean isNeedNotifyCallState() {
		return SharedpreferencesUtil.getBooleanValue("PSDK_NEED_NOTIFY_CALL_STATE",
				true);
	}

	public boolean isNeedNotifyPhoneState() {
		return SharedpreferencesUtil.getBooleanValue("PSDK_NEED_NOTIFY_PHONE_STATE",
				true);
	}

	public boolean isNeedPlayDtmfTone() {
		return SharedpreferencesUtil.getBooleanValue("PSDK_NEED_PLAY_DTMF_TONE",
				true);
	}

	public boolean isNeedSetUserAgent() {
		return SharedpreferencesUtil.getBooleanValue("PSDK_NEED_SET_USER_AGENT",
				false);
	}

	public boolean isNeedSpeakerMuteWhenStartVoice() {
		return SharedpreferencesUtil.getBooleanValue("PSDK_NEED_SPEAKER_MUTE_WHEN_START_VOICE",
				false);
	}

	public boolean isNeedStartCamera() {
		return SharedpreferencesUtil.getBooleanValue("PSDK_NEED_START_CAMERA", true);
	}

	public boolean isNeedStartManualRinger() {
		return SharedpreferencesUtil.getBooleanValue("PSDK_NEED_START_MANUAL_RINGER",
				false);
	}

	public boolean isNeedStartVoiceWhenDirIsNot3() {
		return SharedpreferencesUtil.getBooleanValue("PSDK_NEED_START_VOICE_WHEN_DIR_IS_NOT3",
				true);
	}

	public boolean isOpen100Rel() {
		return SharedpreferencesUtil.getBooleanValue("VSIP_100_REL", 
				false);
	}

	@Override
	public boolean isOpenACL() {
		return SharedpreferencesUtil.getBooleanValue("VSIP_ENABLE_ACL", 
				false);
	}

	@Override
	public boolean isOpenAGC() {
		return SharedpreferencesUtil.getBooleanValue("VSIP_IS_OPEN_AGC", 
				false);
	}

	public boolean isOpenAgcRecv() {
		return SharedpreferencesUtil.getBooleanValue("VSIP_IS_OPEN_AGC_RECV",
				false);
	}

	public boolean isOpenAgcSend() {
		return SharedpreferencesUtil.getBooleanValue("VSIP_IS_OPEN_AGC_SEND",
				false);
	}

	public boolean isOpenCNG() {
		return SharedpreferencesUtil.getBooleanValue("VSIP_IS_OPEN_CNG", 
				false);
	}

	public boolean isOpenColorEnhancement() {
		return SharedpreferencesUtil.getBooleanValue("VSIP_COLOR_ENHANCEMENT",
				false);
	}

	public boolean isOpenDBC() {
		return SharedpreferencesUtil.getBooleanValue("VSIP_IS_OPEN_VP8_DBC", 
				true);
	}

	public boolean isOpenDecodecAcceleration() {
		return SharedpreferencesUtil.getBooleanValue("VSIP_H264_HARDWARE_DECODEC_ACCELERATION",
				false);
	}

	public boolean isOpenEndecAcceleration() {
		return SharedpreferencesUtil.getBooleanValue("VSIP_H264_HARDWARE_ENDEC_ACCELERATION",
				false);
	}

	public boolean isOpenErrorConceal() {
		return SharedpreferencesUtil.getBooleanValue("VSIP_ERROR_CONCEAL", false);
	}

	@Override
	public boolean isOpenFEC() {
		return SharedpreferencesUtil.getBooleanValue("VSIP_IS_OPEN_FEC", 
				false);
	}

	public int isOpenFir() {
		return SharedpreferencesUtil.getIntValue("VSIP_IS_OPEN_FIR", 1);
	}

	@Override
	public boolean isOpenICE() {
		return SharedpreferencesUtil.getBooleanValue("VSIP_IS_OPEN_ICE", 
				false);
	}

	@Override
	public boolean isOpenIPCALL() {
		// The default comes from VsipConfigurationEntry instead of a literal, so it is set in one
		// place.
		return SharedpreferencesUtil.getBooleanValue("VSIP_ENABLE_IPCALL", 
				VsipConfigurationEntry.DEFAULT_VSIP_ENABLE_IPCALL);
	}

	public boolean isOpenMediaSync() {
		return SharedpreferencesUtil.getBooleanValue("VSIP_IS_OPEN_MEDIA_SYNC",
				false);
	}

	@Override
	public boolean isOpenNACK() {
		return SharedpreferencesUtil.getBooleanValue("VSIP_IS_OPEN_NACK", 
				true);
	}

	@Override
	public boolean isOpenNS() {
		return SharedpreferencesUtil.getBooleanValue("VSIP_IS_OPEN_NS", 
				false);
	}

	public int isOpenNackPli() {
		return SharedpreferencesUtil.getIntValue("VSIP_IS_OPEN_NACK_PLI",
				1);
	}

	// QOS，默认关闭
	@Override
	public boolean isOpenQos() {
		return SharedpreferencesUtil.getBooleanValue("VSIP_IS_OPEN_QOS", 
				false);
	}

	public boolean isOpenResolutionControl() {
		return SharedpreferencesUtil.getBooleanValue("VSIP_RESOLUTION_CONTROL",
				false);
	}

	public boolean isOpenSecureSession() {
		return SharedpreferencesUtil.getBooleanValue("VSIP_IS_OPEN_SECURE_SESSION",
				false);
	}

	@Override
	public boolean isOpenSessionTimer() {
		return SharedpreferencesUtil.getBooleanValue("VSIP_IS_OPEN_SESSION_TIMER", 
				false);
	}

	public int isOpenSipInfo() {
		return SharedpreferencesUtil.getIntValue("VSIP_IS_OPEN_SIP_INFO", 
				0);
	}

	// 这里TCP默认开启
	@Override
	public boolean isOpenTCP() {
		// Returns true whatever VSIP_IS_OPEN_TCP holds. The value setOpenTCP stores is never read
		// here.
		return true;
	}

	public boolean isOpenTelnet() {
		return SharedpreferencesUtil.getBooleanValue("VSIP_IS_OPEN_TELNET", 
				true);
	}

	public int isOpenTmmbr() {
		return SharedpreferencesUtil.getIntValue("VSIP_IS_OPEN_TMMBR", 0);
	}

	@Override
	public boolean isOpenVAD() {
		return SharedpreferencesUtil.getBooleanValue("VSIP_IS_OPEN_VAD", 
				false);
	}

	public boolean isOpenVP8RPSI() {
		return SharedpreferencesUtil.getBooleanValue("VSIP_IS_OPEN_VP8_RPSL",
				false);
	}

	public boolean isOpenVoePlayout() {
		return SharedpreferencesUtil.getBooleanValue("VSIP_IS_OPEN_VOE_PLAYOUT",
				true);
	}

	public boolean isPnpEnable() {
		return SharedpreferencesUtil.getBooleanValue("PNP_ENABLE", false);
	}

	@Override
	public boolean isRegistrationPacketsWith() {
		return SharedpreferencesUtil.getBooleanValue("VSIP_IS_OPEN_REGISTRATION_PACKETS_WITH",
				false);
	}

	public boolean isSupportInbandWhenSendDtmf() {
		return SharedpreferencesUtil.getBooleanValue("PSDK_SUPPORT_INBAND_WHEN_SEND_DTMF",
				false);
	}

	// 透传
	@Override
	public boolean isTransform() {
		return SharedpreferencesUtil.getBooleanValue("VSIP_IS_OPEN_TRANSFORM", 
				false);
	}

	public boolean isUse3G() {
		return SharedpreferencesUtil.getBooleanValue("NETWORK_USE_3G", true);
	}

	public boolean isUseWifi() {
		return SharedpreferencesUtil.getBooleanValue("NETWORK_USE_WIFI", 
				true);
	}

	public void resetSessionTimmer() {
		Log.d(TAG, " reset sessionTimmer");

		// The on/off flag is pushed whatever its state. The limits and refresher are pushed only
		// when the timer is on, so turning it off keeps the stack's last limits.
		vapi.vsip_set_session_timer(isOpenSessionTimer() ? 1 : 0);

		if (isOpenSessionTimer()) {
			vapi.vsip_set_timer_se(getMaxSessionTimer(), getMinSessionTimer());
			vapi.vsip_set_timer_refresher(getSessionTimerRefresher());
		}

		// Runs in both branches, so the stack applies the new session timer state in either case.
		vapi.vsip_acc_mod_session_timer_all();
	}

	public void resetSipNameServer() {
		// Both servers go to the stack as one ";"-joined string with ";" as the separator
		// argument. An empty backup leaves only the primary. The primary is sent even when it is
		// empty.
		String bakNs = getSipBakNameServer();
		String ns = getSipNameServer();
		if (!VsipStringUtils.isNullOrEmpty(bakNs)) {
			ns = ns + ";" + bakNs;
		}
		vapi.vsip_tp_reset_nameserver(ns, ";");
	}

	public void restartTransport(boolean reset) {
		// Passes the current session timer settings along with the restart, so the restarted
		// transport uses the stored values.
		VsipEngine.getInstance().restartTransport(reset, isOpenSessionTimer(), getMaxSessionTimer(), getMinSessionTimer(),
				getSessionTimerRefresher());
	}

	@Override
	public void setACL(boolean enable) {
		// A commit is queued only on a real change, but the value is stored and the IP-call ACL is
		// reapplied on every call.
		if (isOpenACL() != enable) {
			HashSet<ConfigCommitMap.IConfigCommit> commitGroup = (HashSet<ConfigCommitMap.IConfigCommit>) ConfigCommitMap.CI_MAP
					.get("VSIP_ENABLE_ACL");
			commitSet.addAll(commitGroup);
		}

		SharedpreferencesUtil.setBooleanValue("VSIP_ENABLE_ACL", enable);

		// Runs after the new value is stored.
		VsipSipService.set_acl_foripcall();
	}

	public void setACLAddress(String aclAddress) {
		// aclAddress must not be null, since equals is called on it. An unchanged address neither
		// stores nor queues anything.
		if (!aclAddress.equals(getACLAddress())) {
			HashSet<ConfigCommitMap.IConfigCommit> commitGroup = (HashSet<ConfigCommitMap.IConfigCommit>) ConfigCommitMap.CI_MAP
					.get("VSIP_ACL_ADDRESS");
			commitSet.addAll(commitGroup);
			SharedpreferencesUtil.setStringValue("VSIP_ACL_ADDRESS", aclAddress);
		}
	}

	public void setAecLevel(int level) {
		SharedpreferencesUtil.setIntValue("VSIP_AEC_LEVEL", level);
	}

	public void setAecMode(int mode) {
		SharedpreferencesUtil.setIntValue("VSIP_AEC_MODE", mode);
	}

	public void setAgcTarget(int target) {
		SharedpreferencesUtil.setIntValue("VSIP_AGC_TARGET", target);
	}

	public void setAudioBitrate(String name, String bitrate) {
		// The bitrate string is parsed before anything is stored. A non-numeric value throws
		// NumberFormatException and leaves the codec as it was.
		setBitrate(0, name, Integer.parseInt(bitrate));
	}

	public void setAudioCodePtime(String name, final int time) {
		filterCode(0, name, new ICodeUpdate() {
			@Override
			public boolean updateCode(Code code) {
				// The codec comes from config key 0, so it can be cast to AudioCode here.
				AudioCode audioCode = (AudioCode) code;
				audioCode.ptime = time;
				return true;
			}
		});
	}

	@Override
	public int setAudioCodes(Collection audios) {
		// The raw collection is copied into a Code list. Its elements must be Code objects, and
		// its size must equal the stored audio count or setCodes returns -1.
		return setCodes(0, new ArrayList<Code>(audios));
	}

	public void setAudioPtime(String name, String ptimeStr) {
		// A non-numeric ptime string throws NumberFormatException before any lookup.
		setAudioCodePtime(name, Integer.parseInt(ptimeStr));
	}

	@Override
	public void setCallPacketsWith(boolean enable) {
		if (isCallPacketsWith() != enable) {
			HashSet<ConfigCommitMap.IConfigCommit> commitGroup = (HashSet<ConfigCommitMap.IConfigCommit>) ConfigCommitMap.CI_MAP
					.get("VSIP_IS_OPEN_CALL_PACKETS_WITH");
			commitSet.addAll(commitGroup);
			SharedpreferencesUtil.setBooleanValue("VSIP_IS_OPEN_CALL_PACKETS_WITH", enable);
		}
	}

	public void setCallSRTP(int callSRTP) {
		SharedpreferencesUtil.setIntValue("VSIP_CALL_SRTP", callSRTP);
		// Stored first and then pushed straight to the stack. No commit group is queued.
		vapi.vsip_set_call_srtp(callSRTP);
	}

	@Override
	public void setConsoleLogLevel(int consolelevel) {
		Log.setLogLevel(consolelevel);
	}

	public void setCustomCameraOrientation(int customCameraOrientation) {
		SharedpreferencesUtil.setIntValue("VSIP_CUSTOM_CAMERA_ORIENTATION", customCameraOrientation);
	}

	public void setDBCMaxBr(int max) {
		SharedpreferencesUtil.setIntValue("VSIP_DBC_MAX_BR", max);
		// Both the max and min setters call the same dynamic-rate routine after storing their own
		// value.
		VsipEngine.set_dynamicrate_control();
	}

	public void setDBCMinBr(int min) {
		SharedpreferencesUtil.setIntValue("VSIP_DBC_MIN_BR", min);
		VsipEngine.set_dynamicrate_control();
	}

	@Override
	public void setDSCPValue(int val) {
		// The new DSCP value is always stored. The commit group is queued only when the value
		// changes.
		if (val != getDSCPValue()) {
			HashSet<ConfigCommitMap.IConfigCommit> commitGroup = (HashSet<ConfigCommitMap.IConfigCommit>) ConfigCommitMap.CI_MAP
					.get("VSIP_DSCP_VAL");
			commitSet.addAll(commitGroup);
		}

		SharedpreferencesUtil.setIntValue("VSIP_DSCP_VAL", val);
		// With QoS off the stack gets 0 instead of the stored value, so the stored value only
		// takes effect while QoS is enabled.
		if (isOpenQos())
			vapi.vsip_tp_set_dscp(val);
		else
			vapi.vsip_tp_set_dscp(0);
	}

	/**
	 * 设置DTMF模式
	 * 
	 * @param dtmfmode
	 */
	@Override
	public void setDTMFMode(int dtmfmode) {
		SharedpreferencesUtil.setIntValue("VSIP_DTMF_MODE", dtmfmode);
		// Stored before the engine call, since it follows the write.
		VsipEngine.set_dtmfmode();
	}

	public void setEabPasswd(String eabPasswd) {
		SharedpreferencesUtil.setStringValue("EAB_PASSWD", eabPasswd);
	}

	public void setEabPort(int eabPort) {
		SharedpreferencesUtil.setIntValue("EAB_PORT", eabPort);
	}

	public void setEabServer(String eabServer) {
		SharedpreferencesUtil.setStringValue("EAB_SERVER", eabServer);
	}

	public void setEabUserName(String eabUserName) {
		SharedpreferencesUtil.setStringValue("EAB_USERNAME", eabUserName);
	}

	@Override
	public void setH264PAYLOAD(int payload) {
		SharedpreferencesUtil.setIntValue("VSIP_H264_PAYLOAD", payload);

		// 在UI线程设置H264负载类型
		VsipNativeService.runOnUIThread(new Runnable() {
			public void run() {
				// Called after the payload is stored, on the UI thread.
				VsipEngine.set_video_pt();
			}
		});
	}

	public void setH264PackageMode(int h264PackageMode) {
		SharedpreferencesUtil.setIntValue("VSIP_H264_PACKAGE_MODE", h264PackageMode);
		// Stored before the engine call.
		VsipEngine.set_h264_packagemod();
	}

	@Override
	public void setIDR(int iFrameRate) {
		SharedpreferencesUtil.setIntValue("VSIP_H246_IDR", iFrameRate);
		// Shared with setLevel and setProfile, and called after the new value is stored.
		VsipEngine.set_h264param();
	}

	@Override
	public void setIFrameRetransmission(boolean enable) {
		SharedpreferencesUtil.setBooleanValue("VSIP_IS_OPEN_I_FRAME_RETRANSMISSION", enable);
	}

	@Override
	public void setIPCALL(boolean enable) {
		// Like most commit-registering setters, this stores only on a change, so an unchanged
		// value writes nothing and queues nothing.
		if (isOpenIPCALL() != enable) {
			final HashSet<ConfigCommitMap.IConfigCommit> commitGroup = (HashSet<ConfigCommitMap.IConfigCommit>) ConfigCommitMap.CI_MAP
					.get("VSIP_ENABLE_IPCALL");
			commitSet.addAll(commitGroup);
			SharedpreferencesUtil.setBooleanValue("VSIP_ENABLE_IPCALL", enable);
		}
	}

	public void setImageQuality(int imageQuality) {
		SharedpreferencesUtil.setIntValue("VSIP_VIDEO_IMAGE_QUALITY", imageQuality);
		VsipEngine.set_video_quality();
	}

	public void setInComingPlayRingTone(boolean enable) {
		SharedpreferencesUtil.setBooleanValue("PSDK_INCOMMING_PLAY_RING_TONE", enable);
	}

	public void setIncomingRing(Boolean enable) {
		SharedpreferencesUtil.setBooleanValue("VSIP_MANUAL_INCOMING_RING", enable);
	}

	public void setIncomingVirabate(Boolean enable) {
		SharedpreferencesUtil.setBooleanValue("VSIP_MANUAL_INCOMING_VIRABATE", enable);
	}

	@Override
	public void setKeepAlive(boolean enable) {
		if (isKeepAlive() != enable) {
			HashSet<ConfigCommitMap.IConfigCommit> commitGroup = (HashSet<ConfigCommitMap.IConfigCommit>) ConfigCommitMap.CI_MAP
					.get("VSIP_IS_OPEN_KEEP_ALIVE");
			commitSet.addAll(commitGroup);
			SharedpreferencesUtil.setBooleanValue("VSIP_IS_OPEN_KEEP_ALIVE", enable);
		}
	}

	public void setKeepAlivePara(int keepAlivetime) {
		if (getKeepAlivePara() != keepAlivetime) {
			HashSet<ConfigCommitMap.IConfigCommit> commitGroup = (HashSet<ConfigCommitMap.IConfigCommit>) ConfigCommitMap.CI_MAP
					.get("VSIP_KEEP_ALIVE_PARA");
			commitSet.addAll(commitGroup);
			SharedpreferencesUtil.setIntValue("VSIP_KEEP_ALIVE_PARA", keepAlivetime);
		}
	}

	public void setLdapBase(String ldapBase) {
		SharedpreferencesUtil.setStringValue("LDAP_BASE", ldapBase);
		// Each LDAP setter below stores its value and, where a matching call exists, pushes it to
		// the LDAP layer at once, with no commit step.
		oapi.oldap_set_base(ldapBase);
	}

	public void setLdapBindDn(String ldapbind_dn) {
		SharedpreferencesUtil.setStringValue("LDAP_BIND_DN", ldapbind_dn);
		oapi.oldap_set_bind_dn(ldapbind_dn);
	}

	public void setLdapContactFilter(String ldapContactFilter) {
		SharedpreferencesUtil.setStringValue("LDAP_CONTACT_FILTER", ldapContactFilter);
		oapi.oldap_set_contact_filters(ldapContactFilter);
	}

	public void setLdapHost(String ldapHost) {
		SharedpreferencesUtil.setStringValue("LDAP_HOST", ldapHost);
		oapi.oldap_set_host(ldapHost);
	}

	public void setLdapIncallFilter(String ldapInCallFilter) {
		SharedpreferencesUtil.setStringValue("LDAP_INCALL_FILTER", ldapInCallFilter);
		oapi.oldap_set_incall_filter(ldapInCallFilter);
	}

	public void setLdapNameEntry(String ldapNameEntry) {
		SharedpreferencesUtil.setStringValue("LDAP_NAME_ENTRY", ldapNameEntry);
		oapi.oldap_set_name_entries(ldapNameEntry);
	}

	public void setLdapNameFilter(String ldapNameFilter) {
		// Stored only. No call is made to the LDAP layer.
		SharedpreferencesUtil.setStringValue("LDAP_NAME_FILTER", ldapNameFilter);
	}

	public void setLdapNumEntry(String ldapNumEntry) {
		SharedpreferencesUtil.setStringValue("LDAP_NUM_ENTRY", ldapNumEntry);
		oapi.oldap_set_phone_entries(ldapNumEntry);
	}

	public void setLdapNumberFilter(String ldapNumberFilter) {
		// Stored only. No call is made to the LDAP layer.
		SharedpreferencesUtil.setStringValue("LDAP_NUMBER_FILTER", ldapNumberFilter);
	}

	public void setLdapOutcallFilter(String ldapOutCallFilter) {
		SharedpreferencesUtil.setStringValue("LDAP_OUTCALL_FILTER", ldapOutCallFilter);
		oapi.oldap_set_outcall_filter(ldapOutCallFilter);
	}

	public void setLdapPasswd(String ldapPasswd) {
		SharedpreferencesUtil.setStringValue("LDAP_PASSWD", ldapPasswd);
		oapi.oldap_set_passwd(ldapPasswd);
	}

	public void setLdapPort(int ldapPort) {
		SharedpreferencesUtil.setIntValue("LDAP_PORT", ldapPort);
		oapi.oldap_set_port(ldapPort);
	}

	/**
	 * Pushed to the LDAP layer as its time limit.
	 */
	public void setLdapTimeOut(int ldapTimeOut) {
		SharedpreferencesUtil.setIntValue("LDAP_TIME_OUT", ldapTimeOut);
		oapi.oldap_set_time_limit(ldapTimeOut);
	}

	public void setLdapType(int ldapType) {
		SharedpreferencesUtil.setIntValue("LDAP_TYPE", ldapType);
	}

	@Override
	public void setLevel(String level) {
		SharedpreferencesUtil.setStringValue("VSIP_H264_LEVEL", level);
		VsipEngine.set_h264param();
	}

	@Override
	public void setLogLevel(int level) {
		final int inLevel = level;
		// Applied on the UI thread, so getLogLevel can return the old level until the posted task
		// runs. setConsoleLogLevel applies the level at once on the calling thread.
		VsipNativeService.runOnUIThread(new Runnable() {
			public void run() {
				Log.setLogLevel(inLevel);
			}
		});
	}

	public void setManualRingMode(Boolean enable) {
		SharedpreferencesUtil.setBooleanValue("VSIP_MANUAL_RINGMODE", enable);
	}

	public void setMaxSessionTimer(int maxtimer) {
		if (getMaxSessionTimer() != maxtimer) {
			HashSet<ConfigCommitMap.IConfigCommit> commitGroup = (HashSet<ConfigCommitMap.IConfigCommit>) ConfigCommitMap.CI_MAP
					.get("VSIP_MAX_SESSION_TIMER");
			commitSet.addAll(commitGroup);
			SharedpreferencesUtil.setIntValue("VSIP_MAX_SESSION_TIMER", maxtimer);
		}
	}

	@Override
	public void setMediaFeedback(int type) {
		SharedpreferencesUtil.setIntValue("VSIP_MEDIA_FEEDBACK", type);
		// The type is stored either way, but the engine is told only when it is non-zero. Storing
		// 0 leaves the engine's feedback settings as they were.
		if (type != 0)
			VsipEngine.set_media_feedback();
	}

	public void setMeetingCallTimeoutTime(int timeoutTime) {
		SharedpreferencesUtil.setIntValue("VSIP_MEETING_CALL_TIMEOUT_TIME", timeoutTime);
	}

	public void setMeetingCallType(int callType) {
		SharedpreferencesUtil.setIntValue("VSIP_MEETING_CALL_TYPE", callType);
	}

	public void setMinSessionTimer(int mintimer) {
		if (getMinSessionTimer() != mintimer) {
			HashSet<ConfigCommitMap.IConfigCommit> commitGroup = (HashSet<ConfigCommitMap.IConfigCommit>) ConfigCommitMap.CI_MAP
					.get("VSIP_MIN_SESSION_TIMER");
			commitSet.addAll(commitGroup);
			SharedpreferencesUtil.setIntValue("VSIP_MIN_SESSION_TIMER", mintimer);
		}
	}

	public void setNatTypeInSdp(int type) {
		// Passed straight to the stack and not stored, so it is not restored from preferences.
		vapi.vsip_set_nat_type_in_sdp(type);
	}

	public void setNeedCallbackCallWaiting(boolean enable) {
		SharedpreferencesUtil.setBooleanValue("PSDK_NEED_CALLBACK_CALL_WAITING", enable);
	}

	public void setNeedComplexAceLevelCalc(boolean enable) {
		SharedpreferencesUtil.setBooleanValue("PSDK_NEED_COMPLEX_ACE_LEVEL_CALC", enable);
	}

	public void setNeedGetCallerInfo(boolean enable) {
		SharedpreferencesUtil.setBooleanValue("PSDK_NEED_GET_CALLER_INFO", enable);
	}

	public void setNeedNotifyCallState(boolean enable) {
		SharedpreferencesUtil.setBooleanValue("PSDK_NEED_NOTIFY_CALL_STATE", enable);
	}

	public void setNeedNotifyPhoneState(boolean enable) {
		SharedpreferencesUtil.setBooleanValue("PSDK_NEED_NOTIFY_PHONE_STATE", enable);
	}

	public void setNeedPlayDtmfTone(boolean enable) {
		SharedpreferencesUtil.setBooleanValue("PSDK_NEED_PLAY_DTMF_TONE", enable);
	}

	public void setNeedSetUserAgent(boolean enable) {
		SharedpreferencesUtil.setBooleanValue("PSDK_NEED_SET_USER_AGENT", enable);
	}

	public void setNeedSpeakerMuteWhenStartVoice(boolean enable) {
		SharedpreferencesUtil.setBooleanValue("PSDK_NEED_SPEAKER_MUTE_WHEN_START_VOICE",
				enable);
	}

	public void setNeedStartCamera(boolean enable) {
		SharedpreferencesUtil.setBooleanValue("PSDK_NEED_START_CAMERA", enable);
	}

	public void setNeedStartManualRinger(boolean enable) {
		SharedpreferencesUtil.setBooleanValue("PSDK_NEED_START_MANUAL_RINGER", enable);
	}

	public void setNeedStartVoiceWhenDirIsNot3(boolean enable) {
		SharedpreferencesUtil.setBooleanValue("PSDK_NEED_START_VOICE_WHEN_DIR_IS_NOT3",
				enable);
	}

	public void setOpen100Rel(boolean enable) {
		SharedpreferencesUtil.setBooleanValue("VSIP_100_REL", enable);
	}

	@Override
	public void setOpenAGC(boolean enable) {
		SharedpreferencesUtil.setBooleanValue("VSIP_IS_OPEN_AGC", enable);
	}

	public void setOpenAgcRecv(boolean enable) {
		SharedpreferencesUtil.setBooleanValue("VSIP_IS_OPEN_AGC_RECV", enable);
	}

	public void setOpenAgcSend(boolean enable) {
		SharedpreferencesUtil.setBooleanValue("VSIP_IS_OPEN_AGC_SEND", enable);
	}

	public void setOpenCNG(boolean enable) {
		SharedpreferencesUtil.setBooleanValue("VSIP_IS_OPEN_CNG", enable);

		final boolean inBez = enable;
		// Posted to the UI thread. The stack gets 1 only when CNG is enabled and the engine check
		// returns true, and 0 otherwise.
		VsipNativeService.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				vapi.vsip_set_cng((inBez && VsipEngine.isUseIEngine()) ? 1 : 0);
			}
		});
	}

	public void setOpenColorEnhancement(boolean enable) {
		SharedpreferencesUtil.setBooleanValue("VSIP_COLOR_ENHANCEMENT", enable);
	}

	public void setOpenDBC(boolean dbc) {
		SharedpreferencesUtil.setBooleanValue("VSIP_IS_OPEN_VP8_DBC", dbc);
		// Stored before the dynamic-rate routine runs.
		VsipEngine.set_dynamicrate_control();
	}

	public void setOpenDecodecAcceleration(boolean decodecacceleration) {
		SharedpreferencesUtil.setBooleanValue("VSIP_H264_HARDWARE_DECODEC_ACCELERATION",
				decodecacceleration);
	}

	public void setOpenEndecAcceleration(boolean endecacceleration) {
		SharedpreferencesUtil.setBooleanValue("VSIP_H264_HARDWARE_ENDEC_ACCELERATION",
				endecacceleration);
	}

	public void setOpenErrorConceal(boolean errorconceal) {
		SharedpreferencesUtil.setBooleanValue("VSIP_ERROR_CONCEAL", errorconceal);
		// Stored before the engine call.
		VsipEngine.set_errorconceal();
	}

	@Override
	public void setOpenFEC(boolean enable) {
		SharedpreferencesUtil.setBooleanValue("VSIP_IS_OPEN_FEC", enable);

		VsipNativeService.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				// Posted to the UI thread after the flag is stored.
				VsipEngine.set_video_protection();
			}
		});
	}

	public void setOpenFir(int status) {
		SharedpreferencesUtil.setIntValue("VSIP_IS_OPEN_FIR", status);
		VsipNativeService.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				// Posted to the UI thread after the status is stored, sharing the media-feedback
				// routine with setOpenNACK and setOpenTmmbr.
				VsipEngine.set_media_feedback();
			}
		});
	}

	@Override
	public void setOpenICE(boolean enable) {
		if (isOpenICE() != enable) {
			HashSet<ConfigCommitMap.IConfigCommit> commitGroup = (HashSet<ConfigCommitMap.IConfigCommit>) ConfigCommitMap.CI_MAP
					.get("VSIP_IS_OPEN_ICE");
			commitSet.addAll(commitGroup);
			SharedpreferencesUtil.setBooleanValue("VSIP_IS_OPEN_ICE", enable);
		}
	}

	public void setOpenMediaSync(boolean enable) {
		SharedpreferencesUtil.setBooleanValue("VSIP_IS_OPEN_MEDIA_SYNC", enable);
		// Stored and pushed at once as 1 or 0.
		vapi.vsip_set_async_media(enable ? 1 : 0);
	}

	@Override
	public void setOpenNACK(boolean enable) {
		SharedpreferencesUtil.setBooleanValue("VSIP_IS_OPEN_NACK", enable);
		// Unlike setOpenFir and setOpenTmmbr, this calls the media-feedback routine directly on
		// the calling thread.
		VsipEngine.set_media_feedback();
	}

	@Override
	public void setOpenNS(boolean enable) {
		SharedpreferencesUtil.setBooleanValue("VSIP_IS_OPEN_NS", enable);
	}

	public void setOpenNackPli(int nack_pli) {
		SharedpreferencesUtil.setIntValue("VSIP_IS_OPEN_NACK_PLI", nack_pli);
		// The int is passed to the stack as it is, with no conversion.
		vapi.vsip_media_feedback_set_nack(nack_pli);
	}

	public void setOpenResolutionControl(boolean resolutionControl) {
		SharedpreferencesUtil.setBooleanValue("VSIP_RESOLUTION_CONTROL", resolutionControl);
		VsipEngine.set_resolution_control();
	}

	public void setOpenSecureSession(boolean secureSession) {
		SharedpreferencesUtil.setBooleanValue("VSIP_IS_OPEN_SECURE_SESSION", secureSession);
	}

	@Override
	public void setOpenSessionTimer(boolean enable) {
		if (isOpenSessionTimer() != enable) {
			HashSet<ConfigCommitMap.IConfigCommit> commitGroup = (HashSet<ConfigCommitMap.IConfigCommit>) ConfigCommitMap.CI_MAP
					.get("VSIP_IS_OPEN_SESSION_TIMER");
			commitSet.addAll(commitGroup);
			SharedpreferencesUtil.setBooleanValue("VSIP_IS_OPEN_SESSION_TIMER", enable);
		}
	}

	public void setOpenSipInfo(int sipinfo) {
		SharedpreferencesUtil.setIntValue("VSIP_IS_OPEN_SIP_INFO", sipinfo);
	}

	// TCP开关
	@Override
	public void setOpenTCP(boolean enable) {
		// Because isOpenTCP always returns true, only a false argument gets past this check. Each
		// such call queues the TCP group and stores false, and a call with true does nothing.
		if (enable != isOpenTCP()) {
			HashSet<ConfigCommitMap.IConfigCommit> commitGroup = (HashSet<ConfigCommitMap.IConfigCommit>) ConfigCommitMap.CI_MAP
					.get("VSIP_IS_OPEN_TCP");
			commitSet.addAll(commitGroup);
			SharedpreferencesUtil.setBooleanValue("VSIP_IS_OPEN_TCP", enable);
		}
	}

	public void setOpenTelnet(boolean telnet) {
		SharedpreferencesUtil.setBooleanValue("VSIP_IS_OPEN_TELNET", telnet);
	}

	public void setOpenTmmbr(int status) {
		SharedpreferencesUtil.setIntValue("VSIP_IS_OPEN_TMMBR", status);

		VsipNativeService.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				VsipEngine.set_media_feedback();
			}
		});

	}

	@Override
	public void setOpenVAD(boolean enable) {
		SharedpreferencesUtil.setBooleanValue("VSIP_IS_OPEN_VAD", enable);
	}

	public void setOpenVP8RPSI(boolean rpsi) {
		SharedpreferencesUtil.setBooleanValue("VSIP_IS_OPEN_VP8_RPSL", rpsi);
		VsipEngine.set_vp8_rpsi();
	}

	public void setOpenVoePlayout(boolean normalWay) {
		SharedpreferencesUtil.setBooleanValue("VSIP_IS_OPEN_VOE_PLAYOUT", normalWay);
	}

	@Override
	public void setOutgoingLine(int outgoing_line) {
		SharedpreferencesUtil.setIntValue("VSIP_OUTGOING_LINE", outgoing_line);
	}

	public void setPnpEnable(boolean enable) {
		Log.e(TAG, "setPnpEnable " + enable);
		SharedpreferencesUtil.setBooleanValue("PNP_ENABLE", enable);
		VsipEngine.getInstance().setInPnpEnable(enable);
	}

	@Override
	public void setProfile(int profile) {
		if (getProfile() != profile) {
			HashSet<ConfigCommitMap.IConfigCommit> commitGroup = (HashSet<ConfigCommitMap.IConfigCommit>) ConfigCommitMap.CI_MAP
					.get("VSIP_H264_PROFILE");
			commitSet.addAll(commitGroup);
			SharedpreferencesUtil.setIntValue("VSIP_H264_PROFILE", profile);
			// The engine is told only when the profile actually changes.
			VsipEngine.set_h264param();
		}
	}

	// 开启QOS
	@Override
	public void setQos(boolean enable) {
		// The QoS flag is stored and pushed on every call. Only a change queues its commit group.
		if (enable != isOpenQos()) {
			HashSet<ConfigCommitMap.IConfigCommit> commitGroup = (HashSet<ConfigCommitMap.IConfigCommit>) ConfigCommitMap.CI_MAP
					.get("VSIP_IS_OPEN_QOS");
			commitSet.addAll(commitGroup);
		}

		SharedpreferencesUtil.setBooleanValue("VSIP_IS_OPEN_QOS", enable);
		vapi.vsip_tp_set_qos(enable ? 1 : 0);
		// Reapplies the stored DSCP value after the QoS flag is saved, so the stack receives the
		// value with QoS on or 0 with QoS off. The value is unchanged, so no DSCP commit group is
		// queued.
		setDSCPValue(getDSCPValue());
	}

	@Override
	public void setRFC2833(int type) {
		SharedpreferencesUtil.setIntValue("VSIP_RFC2833_PAYLOAD", type);
		VsipEngine.set_rfc2833payload();
	}

	public void setRTPDSCP(int val) {
		if (getRTPDSCP() != val) {
			HashSet<ConfigCommitMap.IConfigCommit> commitGroup = (HashSet<ConfigCommitMap.IConfigCommit>) ConfigCommitMap.CI_MAP
					.get("VSIP_RTP_DSCP_VAL");
			commitSet.addAll(commitGroup);
		}

		// Stored on every call. The commit group is queued only on a change.
		SharedpreferencesUtil.setIntValue("VSIP_RTP_DSCP_VAL", val);
	}

	@Override
	public void setRTPPort(int port) {
		if (getRTPPort() != port) {
			HashSet<ConfigCommitMap.IConfigCommit> commitGroup = (HashSet<ConfigCommitMap.IConfigCommit>) ConfigCommitMap.CI_MAP
					.get("VSIP_RTP_PORT");
			commitSet.addAll(commitGroup);
		}

		SharedpreferencesUtil.setIntValue("VSIP_RTP_PORT", port);

		final int inRtpPort = port;
		// The port is stored and queued as in the other setters, and is also posted to the stack
		// on the UI thread at once.
		VsipNativeService.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				vapi.vsip_set_rtp_port(inRtpPort);
			}
		});
	}

	@Override
	public void setRegistrationPacketsWith(boolean enable) {
		if (isRegistrationPacketsWith() != enable) {
			HashSet<ConfigCommitMap.IConfigCommit> commitGroup = (HashSet<ConfigCommitMap.IConfigCommit>) ConfigCommitMap.CI_MAP
					.get("VSIP_IS_OPEN_REGISTRATION_PACKETS_WITH");
			commitSet.addAll(commitGroup);
			SharedpreferencesUtil.setBooleanValue("VSIP_IS_OPEN_REGISTRATION_PACKETS_WITH", enable);
		}
	}

	public void setRtpMTU(int mtu) {
		SharedpreferencesUtil.setIntValue("VSIP_RTP_MTU", mtu);
	}

	public void setSdpSessName(String name) {
		// Sent straight to the stack and not stored.
		vapi.vsip_set_sdp_sess_name(name);
	}

	public void setSessionTimerRefresher(int timerrefresher) {
		if (getSessionTimerRefresher() != timerrefresher) {
			HashSet<ConfigCommitMap.IConfigCommit> commitGroup = (HashSet<ConfigCommitMap.IConfigCommit>) ConfigCommitMap.CI_MAP
					.get("VSIP_SESSION_TIMER_REFRESHER");
			commitSet.addAll(commitGroup);
			SharedpreferencesUtil.setIntValue("VSIP_SESSION_TIMER_REFRESHER", timerrefresher);
		}
	}

	public void setSipBakNameServer(String bakNameServer) {
		// bakNameServer must not be null, since equals is called on it. An unchanged value writes
		// nothing and queues nothing.
		if (!bakNameServer.equals(getSipBakNameServer())) {
			HashSet<ConfigCommitMap.IConfigCommit> commitGroup = (HashSet<ConfigCommitMap.IConfigCommit>) ConfigCommitMap.CI_MAP
					.get("VSIP_SIP_BAK_NAME_SERVER");
			commitSet.addAll(commitGroup);
			SharedpreferencesUtil.setStringValue("VSIP_SIP_BAK_NAME_SERVER", bakNameServer);
		}
	}

	public void setSipNameServer(String nameServer) {
		// nameServer must not be null, since equals is called on it.
		if (!nameServer.equals(getSipNameServer())) {
			HashSet<ConfigCommitMap.IConfigCommit> commitGroup = (HashSet<ConfigCommitMap.IConfigCommit>) ConfigCommitMap.CI_MAP
					.get("VSIP_SIP_NAME_SERVER");
			commitSet.addAll(commitGroup);
			SharedpreferencesUtil.setStringValue("VSIP_SIP_NAME_SERVER", nameServer);
		}
	}

	@Override
	public void setStunServer(String stunServer) {
		// stunServer must not be null, since equals is called on it.
		if (!stunServer.equals(getStunServer())) {
			HashSet<ConfigCommitMap.IConfigCommit> commitGroup = (HashSet<ConfigCommitMap.IConfigCommit>) ConfigCommitMap.CI_MAP
					.get("VSIP_STUN_SERVER");
			commitSet.addAll(commitGroup);
			SharedpreferencesUtil.setStringValue("VSIP_STUN_SERVER", stunServer);
		}
	}

	public void setSupportInbandWhenSendDtmf(boolean enable) {
		SharedpreferencesUtil.setBooleanValue("PSDK_SUPPORT_INBAND_WHEN_SEND_DTMF",
				enable);
	}

	@Override
	public void setTCPPort(int port) {
		SharedpreferencesUtil.setIntValue("VSIP_TCP_PORT", port);
	}

	@Override
	public void setTailLength(int lenth) {
		SharedpreferencesUtil.setIntValue("VSIP_TAIL_LENGTH", lenth);
	}

	public void setTelnetPort(int telnetPort) {
		SharedpreferencesUtil.setIntValue("VSIP_TELNET_PORT", telnetPort);
	}

	// 透传
	@Override
	public void setTransform(boolean enable) {
		if (isTransform() != enable) {
			HashSet<ConfigCommitMap.IConfigCommit> commitGroup = (HashSet<ConfigCommitMap.IConfigCommit>) ConfigCommitMap.CI_MAP
					.get("VSIP_IS_OPEN_TRANSFORM");
			commitSet.addAll(commitGroup);
			SharedpreferencesUtil.setBooleanValue("VSIP_IS_OPEN_TRANSFORM", enable);
		}
	}

	// UDPPORT
	@Override
	public void setUDPPort(int port) {
		// An unchanged port does nothing. On a change the port is queued, stored, and bound in the
		// stack at once.
		if (getUDPPort() != port) {
			HashSet<ConfigCommitMap.IConfigCommit> commitGroup = (HashSet<ConfigCommitMap.IConfigCommit>) ConfigCommitMap.CI_MAP
					.get("VSIP_UDP_PORT");
			commitSet.addAll(commitGroup);
			SharedpreferencesUtil.setIntValue("VSIP_UDP_PORT", port);
			vapi.vsip_tp_set_bound_port(port);
		}
	}

	public void setUseCompactForm(boolean enable) {
		// Sent to the stack as 1 or 0 and not stored.
		vapi.vsip_use_compact_form(enable ? 1 : 0);
	}

	public void setUserAgent(String userAgent) {
		SharedpreferencesUtil.setStringValue("VSIP_USER_AGENT", userAgent);
	}

	public void setVideoBitrate(String name, String bitrate) {
		setBitrate(1, name, Integer.parseInt(bitrate));
	}

	@Override
	public int setVideoCodes(Collection videos) {
		return setCodes(1, new ArrayList<Code>(videos));
	}

	public void setVideoDir(int value) {
		Log.d("VsipConfigurationService", "set video dir= " + value);
		SharedpreferencesUtil.setIntValue("VSIP_USER_VIDEO_DIR", value);

		// Stored before the engine reads it.
		VsipEngine.set_vid_dir();
	}

	public void setVideoFramesize(String name, final String resolution) {
		filterCode(1, name, new ICodeUpdate() {
			@Override
			public boolean updateCode(Code code) {
				// The codec comes from config key 1, so it can be cast to VideoCode here.
				VideoCode videoCode = (VideoCode) code;
				videoCode.resolution = resolution;
				return true;
			}
		});
	}

	@Override
	public void setVideoProtection(int type) {
		SharedpreferencesUtil.setIntValue("VSIP_MEDIA_VIDEO_PROTECTION", type);
	}

	public void setVlan() {
		boolean vlanLanPortEnable = getVlanLanPortEnable();
		boolean vlanPcPortEnable = getVlanPcPortEnable();

		int priorityLan = getVlanLanPortPriority();
		int priorityPc = getVlanPcPortPriority();

		// A disabled port is sent with ID 0 and keeps its stored priority. An enabled port's
		// stored ID must be numeric, or Integer.valueOf throws NumberFormatException before
		// anything runs.
		int idLan = vlanLanPortEnable ? Integer.valueOf(getVlanLanPortID()) : 0;
		int idPc = vlanPcPortEnable ? Integer.valueOf(getVlanPcPortID()) : 0;

		// LAN enabled with ID "10" and priority 3, and PC disabled with priority 0, gives "vlan
		// 1:10,3 2:0,0".
		String command = String.format("vlan 1:%d,%d 2:%d,%d",
				idLan, priorityLan,
				idPc, priorityPc);

		Log.d(TAG, "setVlan " + command);
		// Runs the built command as a root command. Nothing is stored here, so the stored VLAN
		// values take effect only when this is called.
		CmdManager.runRootCommand(command);
	}

	public void setVlanLanPortEnable(boolean enable) {
		SharedpreferencesUtil.setBooleanValue("VLAN_LAN_PORT_ENABLE", enable);
	}

	public void setVlanLanPortID(String id) {
		SharedpreferencesUtil.setStringValue("VLAN_LAN_PORT_ID", id);
	}

	public void setVlanLanPortPriority(int priority) {
		SharedpreferencesUtil.setIntValue("VLAN_LAN_PORT_PRIORITY", priority);
	}

	public void setVlanPcPortEnable(boolean enable) {
		SharedpreferencesUtil.setBooleanValue("VLAN_PC_PORT_ENABLE", enable);
	}

	public void setVlanPcPortID(String id) {
		SharedpreferencesUtil.setStringValue("VLAN_PC_PORT_ID", id);
	}

	public void setVlanPcPortPriority(int priority) {
		SharedpreferencesUtil.setIntValue("VLAN_PC_PORT_PRIORITY", priority);
	}

	public void setVsipStackVersion(String value) {
		// Any string containing "zxfj" switches the version type and its flags instead of storing
		// the string, and getVsipStackVersion then reports the fixed name.
		if (value != null && value.contains("zxfj")) {
			setVsipStackVersionType(VsipVersionType.zxfj);
		} else {
			SharedpreferencesUtil.setStringValue("VSIP_STACK_VERSION", value);
		}
	}

	public void setVsipStackVersionType(VsipVersionType type) {
		// Each case only sets flags, and none resets flags set by an earlier call. Switching from
		// zxfj to another type keeps the zxfj flags until they are set again.
		switch (type) {
			case zxfj:
				// Sets the log level to a fixed value for this type.
				Log.setLogLevel(5);
				// 不需要notify call state
				setNeedNotifyCallState(false);
				// 不需要notify phone state
				setNeedNotifyPhoneState(false);
				// 需要向engine回调等待状态
				setNeedCallbackCallWaiting(true);
				// 需要手动控制铃声播放
				setNeedStartManualRinger(true);
				// 双向消息时建立语音
				setNeedStartVoiceWhenDirIsNot3(false);
				setNeedComplexAceLevelCalc(true);
				// 发送dtmf的时候支持inband
				setSupportInbandWhenSendDtmf(true);
				// 关闭自己播放dtmf铃声
				setNeedPlayDtmfTone(false);
				break;
			case vHome:
				// Sets the log level to its current value, so the level is left unchanged.
				Log.setLogLevel(Log.getLogLevel());

				// 不需要notify call state
				setNeedNotifyCallState(false);
				// 不需要notify phone state
				setNeedNotifyPhoneState(false);
				// 不需要启动摄像头
				setNeedStartCamera(false);
				setNeedComplexAceLevelCalc(true);

				// 需要在start voice的时候静音扬声器
				setNeedSpeakerMuteWhenStartVoice(true);
				// 需要在start voice的时候设置useragent
				setNeedSetUserAgent(true);
				break;
			default:
				Log.setLogLevel(Log.getLogLevel());
				// ===============默认属性===============
				break;
		}

		// The type code is written last, after its flag set has been applied.
		SharedpreferencesUtil.setIntValue("VSIP_STACK_VERSION_CODE", type.swigValue());
	}

	public void setXtBlfExpires(int blfExpires) {
		SharedpreferencesUtil.setIntValue("XT_BLF_EXPIRES", blfExpires);
	}

	public void sortAudioCode(String name, int soriginP, int eoriginP) {
		// Config key 0 is the audio list.
		sortCode(0, name, soriginP, eoriginP);
	}

	public void sortVideoCode(String name, int soriginP, int eoriginP) {
		// Config key 1 is the video list.
		sortCode(1, name, soriginP, eoriginP);
	}

	/**
	 * There is nothing to start or stop. Start and stop always return true.
	 */
	@Override
	public boolean start() {
		return true;
	}

	@Override
	public boolean stop() {
		return true;
	}

	/**
	 * 重设（已存在）某一音频支持的属性
	 * 
	 * @param name
	 * @param bitrate
	 * @param ptime
	 * @param pt
	 * @param channel
	 * @param avbps
	 * @param maxbps
	 */
	public void updateAudioCode(String name, final int bitrate, final int ptime, final int pt, final int channel,
			final int avbps, final int maxbps) {
		// All six fields are overwritten together, and the codec is saved only if the result
		// passes check(). A codec name that is not found changes nothing.
		filterCode(0, name, new ICodeUpdate() {
			@Override
			public boolean updateCode(Code code) {
				AudioCode audioCode = (AudioCode) code;

				audioCode.bitRate = bitrate;
				audioCode.ptime = ptime;
				audioCode.pt = pt;
				audioCode.channel = channel;
				audioCode.avbps = avbps;
				audioCode.maxbps = maxbps;
				return true;
			}
		});
	}

	public void updateAudioCodec(String name, String bitrate, String ptime, String pt, String channel, String avbps,
			String maxbps) {

		// All six strings are parsed before the lookup, so one bad number throws
		// NumberFormatException and nothing is changed.
		updateAudioCode(name,
				Integer.parseInt(bitrate),
				Integer.parseInt(ptime),
				Integer.parseInt(pt),
				Integer.parseInt(channel),
				Integer.parseInt(avbps),
				Integer.parseInt(maxbps));
	}

	public void updateVideoCodec(String name, final int bitrate, final String framesize) {
		// Bitrate and resolution are set together and saved at the codec's current index if
		// check() accepts them.
		filterCode(1, name, new ICodeUpdate() {
			@Override
			public boolean updateCode(Code code) {
				VideoCode vCode = (VideoCode) code;
				vCode.bitRate = bitrate;
				vCode.resolution = framesize;
				return true;
			}
		});
	}

	public void updateVideoCodec(String name, String bitrate, String framesize) {
		// A non-numeric bitrate throws NumberFormatException before the lookup, and the frame size
		// is passed on unchanged.
		updateVideoCodec(name, Integer.parseInt(bitrate), framesize);
	}
}
