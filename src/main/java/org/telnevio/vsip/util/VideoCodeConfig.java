/*
 * Video strategy: keys take the "video_codes" prefix, so keyFrag "_size" gives "video_codes_size";
 * defaults come from DEF_VIDEO_CODES and VideoCode parses each string.
 */
package org.telnevio.vsip.util;

import java.util.ArrayList;

import org.telnevio.vsip.model.Code;
import org.telnevio.vsip.model.VideoCode;

final class VideoCodeConfig  extends VsipConfigurationEntry.CodeConfig {

	public String getPrefKey(int index) {
		return VsipConfigurationEntry.VIDEO_CODES + index;
	}

	public String getPrefKey(String keyFrag) {
		return VsipConfigurationEntry.VIDEO_CODES + keyFrag;
	}

	public ArrayList getDefCodeStrings() {
		return VsipConfigurationEntry.DEF_VIDEO_CODES;
	}

	public Code string2Code(String codeStr) {
		return VideoCode.getFromStr(codeStr);
	}

}
