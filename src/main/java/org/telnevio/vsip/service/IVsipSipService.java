/*
 * A startable service that also hands out its SIP stack.
 */
package org.telnevio.vsip.service;

import org.telnevio.vsip.sip.VsipSipStack;

public interface IVsipSipService extends IVsipBaseService {
	VsipSipStack getSipStack();
}
