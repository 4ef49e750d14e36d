/*
 * Stand-in for the host program's root-shell runner. It runs nothing (no su here) and reports
 * that the command did not run.
 */
package org.telnevio.vsip.util;

public class CmdManager {
	public static boolean runRootCommand(String command) {
		Log.w("CmdManager", "no root shell, not run: " + command);
		return false;
	}
}
