package org.calsaro.crtc.handlers;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.services.ISourceProviderService;
import org.calsaro.crtc.LogInOut;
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

				// get saved email
				String mail = savedPrefs.get("email", "");

				// check if first time opening the program
				if (firstTime) {
					// open preferences wizard
					PrefWizard wizard = new PrefWizard();
					// Opens only when first_time is still true; this code never clears it.
					WizardDialog dialog = new WizardDialog(new Shell(), wizard);
					dialog.create();
					dialog.open();

				} else if (loggedin) {

					// get the saved password, from the secure storage; like the email, it
					// defaults to the empty string when nothing has been saved
					String pass = "";
					try {
						pass = SecurePreferencesFactory.getDefault().node("org.calsaro.crtc").get("pass", "");
					} catch (StorageException e) {
						e.printStackTrace();
					}

					// create connection to the server
					// with the saved email and password
					GetEmailAndPasswordPage.connection_object = new PrimitiveConnections(
							mail, pass);
					// Blocks the UI thread while it connects; a server that can't be reached is
					// tried three times at most.
					boolean connected = GetEmailAndPasswordPage.connection_object.Connect();
					
					// wait for connection to be created
					for (int tries = 1; !connected && tries < 3 && !GetEmailAndPasswordPage.connection_object
							.getConnection().isConnected(); tries++)
						connected = GetEmailAndPasswordPage.connection_object.Connect();

					// set logged in to the log-in's result; a failed one shows the logged-out menu
					savedPrefs.putBoolean("currloggedin",
							connected);
					if (!connected)
						((LogInOut) PlatformUI.getWorkbench().getService(
								ISourceProviderService.class).getSourceProvider(LogInOut.LOGIN_STATE)).logout();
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
