/*
 * Audio strategy for codec settings: builds key names by prefixing "audio_codes", so index 2 gives
 * "audio_codes2", hands back the shared default list and parses strings through AudioCode.
 */
package org.telnevio.vsip.util;

import java.util.ArrayList;

import org.telnevio.vsip.model.AudioCode;
import org.telnevio.vsip.model.Code;

final class AudioCodeConfig extends VsipConfigurationEntry.CodeConfig {

	public String getPrefKey(int index) {
		return VsipConfigurationEntry.AUDIO_CODES + index;
	}

	public String getPrefKey(String keyFrag) {
		return VsipConfigurationEntry.AUDIO_CODES + keyFrag;
	}

	public ArrayList getDefCodeStrings() {
		return VsipConfigurationEntry.DEF_AUDIO_CODES;
	}

	public Code string2Code(String codeStr) {
		return AudioCode.getFromStr(codeStr);
	}
}
