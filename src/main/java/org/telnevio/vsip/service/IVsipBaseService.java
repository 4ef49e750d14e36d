/*
 * start and stop each report success as a boolean.
 */
package org.telnevio.vsip.service;

/**
 * An engine service that VsipEngine starts and stops.
 */
public interface IVsipBaseService {
	boolean start();

	boolean stop();
}
