/*
 * Only a container of interfaces: one empty marker and four single-purpose listeners. Implementing
 * a listener does not make an object an EventListener, so SmartEvents ignores it unless it also
 * implements the marker.
 */
package com.sn.shome.lib.service.callback;

import android.view.SurfaceView;

/**
 * Listener interfaces for the player and door bell events that ListenerRegistry dispatches.
 */
public class PlayerEvents {

	/**
	 * Marks the objects SmartEvents keeps; it carries no callbacks.
	 */
	public interface EventListener {
	}

	/**
	 * ListenerRegistry.setIncomingCall: true when a call rings in, false when it stops.
	 */
	public interface PlayerStartListener {

		/**
		 * One method covers both the start and the end of a ring, told apart by the flag.
		 */
		void onDoorBellRing(boolean ring);

	}

	/**
	 * ListenerRegistry.notifyCallTerminated.
	 */
	public interface PlayerStopListener {

		void onUpdate();

	}

	/**
	 * ListenerRegistry.notifyRemoteViewSize and notifyLocalViewSize.
	 */
	public interface PlayerSurfaceListener {

		void onSurfaceChanged(SurfaceView surface, int width, int height);

		void onSurfaceCleared(SurfaceView surface, int width, int height);

	}

	/**
	 * ListenerRegistry.notifyIncomingFailure.
	 */
	public interface PlayerErrorListener {

		void onRemoved(String message);

	}

}
