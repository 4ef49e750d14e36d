/*
 * Add or remove a view kind, or an audio source failure.
 */
package org.telnevio.vsip.events;

/** Media view events. */
public enum VsipMediaControlEventTypes {
	addRemoteView, addLocalView, removeLocalPreView, createAudioSourceFailed, addLocalPreView
}
