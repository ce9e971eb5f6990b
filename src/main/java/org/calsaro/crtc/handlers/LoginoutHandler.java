package org.calsaro.crtc.handlers;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.services.ISourceProviderService;
import org.calsaro.crtc.LogInOut;
import org.calsaro.crtc.actions.GetEmailAndPasswordPage;
import org.calsaro.crtc.actions.LoginWizard;
import org.osgi.service.prefs.Preferences;

/**
 * This class will handle click event, open login page or log out depending on the current state of login
 */
public class LoginoutHandler extends AbstractHandler {

	/**
	 * Set on every execute call, so it holds the service of the window that last ran this command.
	 */
	public static ISourceProviderService sourceProviderService;

	public Object execute(ExecutionEvent event) throws ExecutionException {

		sourceProviderService =  HandlerUtil.getActiveWorkbenchWindow(event)
				.getService(ISourceProviderService.class);
		// The provider's enabled flag means logged out here: true opens the login wizard, false
		// logs out.
		LogInOut command_state_service =  (LogInOut) sourceProviderService.getSourceProvider(LogInOut.LOGIN_STATE);

		// get saved preferences
		Preferences savedPrefs = InstanceScope.INSTANCE.getNode("org.calsaro.crtc");
		
		// check current login state
		if (command_state_service.enabled) {
			// if not logged in
			// open login dialog
			LoginWizard login_wizard = new LoginWizard();
			WizardDialog dialog = new WizardDialog(HandlerUtil.getActiveShell(event), login_wizard);
			dialog.create();
			// A return code of OK means the wizard was closed with Finish; a cancel leaves the
			// state unchanged.
			int ret = dialog.open();

			// if dialog closed due to finish
			if (ret == Window.OK) {
				// get saved email
				String email = savedPrefs.get("email", "");
				
				// if no email is saved
				if(email.equals("")){
					// The email is written only when none is saved yet, so an earlier saved email
					// is never replaced.
					savedPrefs.put("email", login_wizard.getGet_email_and_password_page()
							.getEmail_text().getText());
				}

				// Toggled only after a finished login, so a cancelled dialog keeps the logged-out
				// state.
				command_state_service.toogleEnabled();
				savedPrefs.putBoolean("currloggedin", true);
				}
		} else {
			// Assumes a connection was created by an earlier login or at startup.
			GetEmailAndPasswordPage.connection_object.disConnect();
			savedPrefs.putBoolean("currloggedin", false);
			// Logging out also ends the session flag, so StartSession cannot later try to stop a
			// session on a closed connection.
			savedPrefs.putBoolean("insession", false);
			command_state_service.toogleEnabled();
		}

		return null;
	}
}
