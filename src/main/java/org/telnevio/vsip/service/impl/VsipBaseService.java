/*
 * Abstract base that redeclares start and stop, leaving both to subclasses.
 */
package org.telnevio.vsip.service.impl;

import org.telnevio.vsip.service.IVsipBaseService;

/**
 * Base of the engine services.
 */
public abstract class VsipBaseService implements IVsipBaseService {
	@Override
	public abstract boolean start();

	@Override
	public abstract boolean stop();
}
