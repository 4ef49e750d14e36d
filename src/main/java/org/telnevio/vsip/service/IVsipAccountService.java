/*
 * Marker interface: an account service adds nothing to start and stop.
 */
package org.telnevio.vsip.service;

public interface IVsipAccountService extends IVsipBaseService {
}
