/*
 * Fixed default audio codec list, filled once in the constructor; each entry is an eight-field
 * slash-separated string led by a codec name, and list order follows the add calls.
 */
package org.telnevio.vsip.util;

import java.util.ArrayList;

final class DefaultAudioCodes extends ArrayList{

	private static final long serialVersionUID = 1L;

	DefaultAudioCodes() {
		add("PCMA/8000/20/130/8/1/64000/64000");
		add("PCMU/8000/20/129/0/1/64000/64000");
		add("G722/16000/20/0/9/1/8000/8000");
		add("G723/8000/30/0/4/1/6300/6300");
		add("G729/8000/20/0/18/1/8000/8000");
		add("AMR-NB/8000/20/0/124/1/4750/12200");
		add("AMR-WB/16000/20/0/125/1/4750/12200");
		add("OPUS/48000/20/0/126/1/6000/510000");
		add("iLBC/8000/20/0/122/1/15200/15200");
		add("aac-lc/16000/20/0/97/1/16000/32000");
		add("aac-eld/48000/10/0/107/1/48000/48000");
	}
}
