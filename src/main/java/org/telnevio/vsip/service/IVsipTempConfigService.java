/*
 * Marker interface adding nothing to start and stop.
 */
package org.telnevio.vsip.service;

public interface IVsipTempConfigService extends IVsipBaseService {
}
