package org.calsaro.crtc.communication;

/***
 *
 * @ Description : tells which operating system the plugin runs on, from the "os.name" system property,
 * so that CRTCEventSource knows how to list the running processes
 *
 * */

public class OSValidator {

	/**
	 * Lowercased once when the class loads, so each check below is a case-free substring match on
	 * the name.
	 */
	private static String OS = System.getProperty("os.name").toLowerCase();

	public static boolean isWindows() {
		return OS.contains("win");
	}

	public static boolean isMac() {
		return OS.contains("mac");
	}

	public static boolean isUnix() {
		return OS.contains("nix") || OS.contains("nux") || OS.contains("aix");
	}
}
