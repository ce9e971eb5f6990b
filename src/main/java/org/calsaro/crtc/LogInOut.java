package org.calsaro.crtc;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.ui.AbstractSourceProvider;
import org.eclipse.ui.ISources;
import org.osgi.service.prefs.Preferences;

/**
 * Provides the login, logout and session state variables used to enable
 * and disable the plug-in's menu contributions.
 */
public class LogInOut extends AbstractSourceProvider {

	/**
	 * These three names are the variables this provider publishes; getProvidedSourceNames and both
	 * state-building methods must list the same set.
	 */
	public static final String LOGIN_STATE = "org.calsaro.crtc.loginvar";
	public static final String LOGOUT_STATE = "org.calsaro.crtc.logoutvar";

	public static final String ACTIVATE_SESSION = "org.calsaro.crtc.sessionvar";

	public static final String ENABLED = "ENABLED";
	/**
	 * The spelling "DISENABLED" is the value sent out, so anything testing for the disabled state
	 * has to match it exactly.
	 */
	public static final String DISABLED = "DISENABLED";
	
	public static final String LOGGEDIN = "LOGGEDIN";
	public static final String NOTLOGGEDIN = "NOTLOGGEDIN";

	/*
	 * The saved "loggedin" preference decides the state when the current
	 * state is queried.
	 */


	public boolean enabled = true;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.ISourceProvider#dispose()
	 */
	@Override
	public void dispose() {
		/*
		 * The source provider doesn't do anything when it is disposed. There
		 * are no listeners.
		 */
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.ISourceProvider#getProvidedSourceNames()
	 */
	@Override
	public String[] getProvidedSourceNames() {
		return new String[] { LOGIN_STATE, LOGOUT_STATE, ACTIVATE_SESSION };
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.ISourceProvider#getCurrentState()
	 */
	@Override
	public Map<String, String> getCurrentState() {
		Preferences node = InstanceScope.INSTANCE.getNode("org.calsaro.crtc");
		// With no saved "loggedin" preference the state falls back to logged out, so login is
		// enabled and logout disabled.
		boolean loggedin = node.getBoolean("loggedin", false);
		if (!loggedin) {
			enabled = true;
		} else {
			enabled = false;
		}
		Map<String, String> map = new HashMap<>(1);
		String loginValue = enabled ? ENABLED : DISABLED;
		// The login and logout variables always take opposite values, so exactly one of the two
		// menu actions is enabled at a time.
		String logoutValue = enabled ? DISABLED : ENABLED;
		String sessionValue = enabled ? NOTLOGGEDIN : LOGGEDIN;
		map.put(LOGIN_STATE, loginValue);
		map.put(LOGOUT_STATE, logoutValue);
		map.put(ACTIVATE_SESSION, sessionValue);
		return map;
	}

	public void toogleEnabled() {
		enabled = !enabled;
		String loginValue = enabled ? ENABLED : DISABLED;
		String logoutValue = enabled ? DISABLED : ENABLED;
		String sessionValue = enabled ? NOTLOGGEDIN : LOGGEDIN;
		// Listeners get three separate change events; between the first and the last they can see
		// the new session value alongside the old login values.
		fireSourceChanged(ISources.WORKBENCH, ACTIVATE_SESSION, sessionValue);
		fireSourceChanged(ISources.WORKBENCH, LOGIN_STATE, loginValue);
		fireSourceChanged(ISources.WORKBENCH, LOGOUT_STATE, logoutValue);
	}
	public void login(){
		// enabled is set to the opposite of the target first because toogleEnabled flips it before
		// firing; after this call enabled is false and the state is LOGGEDIN.
		enabled = true;
		toogleEnabled();
	}
	public void logout(){
		// Set to false here so the flip in toogleEnabled leaves it true, which fires NOTLOGGEDIN
		// with login enabled again.
		enabled = false;
		toogleEnabled();
	}

}
