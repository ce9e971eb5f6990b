package org.calsaro.crtc.handlers;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;
import org.calsaro.crtc.actions.GetEmailAndPasswordPage;
import org.calsaro.crtc.actions.PrefWizard;
import org.calsaro.crtc.communication.PrimitiveConnections;
import org.osgi.service.prefs.Preferences;

/**
 * class to handel startup check on preferences
 * handles first time user
 * open preferences page
 * handles saved email and password
 * start connection
 */
public class Startup implements IStartup {

	@Override
	public void earlyStartup() {
		// Deferred to the UI thread because earlyStartup runs off it and the dialogs need it.
		Display.getDefault().asyncExec( new Runnable() {
            @Override
            public void run() {
                // runs on the UI thread
				// get saved preferences
				Preferences savedPrefs = InstanceScope.INSTANCE
						.getNode("org.calsaro.crtc");

				// check on first time opening the plugin
				boolean firstTime = savedPrefs.getBoolean("first_time", true);

				// check on login state at previous eclipse session
				boolean loggedin = savedPrefs.getBoolean("loggedin", false);

				// get saved email and password
				String mail = savedPrefs.get("email", "");
				// Both values default to the empty string when nothing has been saved.
				String pass = savedPrefs.get("pass", "");

				// check if first time opening the program
				if (firstTime) {
					// open preferences wizard
					PrefWizard wizard = new PrefWizard();
					// Opens only when first_time is still true; this code never clears it.
					WizardDialog dialog = new WizardDialog(new Shell(), wizard);
					dialog.create();
					dialog.open();

				} else if (loggedin) {

					// create connection to the server
					// with the saved email and password
					GetEmailAndPasswordPage.connection_object = new PrimitiveConnections(
							mail, pass);
					// Blocks the UI thread until the connection reports connected and retries
					// Connect with no limit, so an unreachable server hangs the workbench.
					GetEmailAndPasswordPage.connection_object.Connect();
					
					// wait for connection to be created
					while (!GetEmailAndPasswordPage.connection_object
							.getConnection().isConnected())
						GetEmailAndPasswordPage.connection_object.Connect();

					// set logged in to true
					savedPrefs.putBoolean("currloggedin",
							true);
					// set in session to false
					savedPrefs.putBoolean("insession", false);

				}

				// if not logged in
				if (!loggedin) {
					// set logged in to false
					savedPrefs.putBoolean("currloggedin", false);
				}// end if loggedin

				// set in session to false ( not in connection or user not
				// logged in )
				savedPrefs.putBoolean("insession", false);

            }
        });
		
	}

}
