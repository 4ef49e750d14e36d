/*
 * Registration outcomes, plus MAKECALL_408, used as it stands.
 */
package org.telnevio.vsip.events;

/** Account registration events. */
public enum VsipRegistrationEventTypes {
	REGISTRATION_INPROGRESS, REGISTRATION_OK, REGISTRATION_NOK, UNREGISTRATION_OK, UNREGISTRATION_NOK, MAKECALL_408
}
