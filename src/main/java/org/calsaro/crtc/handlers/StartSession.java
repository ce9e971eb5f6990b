package org.calsaro.crtc.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.calsaro.crtc.actions.GetEmailAndPasswordPage;
import org.calsaro.crtc.actions.StartSessionWizard;
import org.osgi.service.prefs.Preferences;

/**
 * class for handling session start / stop button
 */
public class StartSession extends AbstractHandler {
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// get saved preferences
		Preferences savedPrefs = InstanceScope.INSTANCE
				.getNode("org.calsaro.crtc");

		// check current login state
		boolean currloggedin = savedPrefs.getBoolean("currloggedin", false);
		// check on session state
		boolean insession = savedPrefs.getBoolean("insession", false);

		// A new session needs the handler enabled, a current login and no running session.
		if (isEnabled() && (currloggedin && !insession)) {

			StartSessionWizard wizard = new StartSessionWizard();

			WizardDialog dialog = new WizardDialog(new Shell(), wizard);
			dialog.create();
			int result = dialog.open();

			// Only Finish (return OK) starts a session; cancelling leaves the session flag false.
			if (result == Window.OK) {
				
				GetEmailAndPasswordPage.connection_object.setNewSession(wizard.getDestination());
				savedPrefs.putBoolean("insession", true);

			}
		}else if (insession) {
			
			// Any running session is stopped here, even when the handler is not enabled.
			GetEmailAndPasswordPage.connection_object.stopSession();
			savedPrefs.putBoolean("insession", false);

		} 
		
		return null;

	}

}
