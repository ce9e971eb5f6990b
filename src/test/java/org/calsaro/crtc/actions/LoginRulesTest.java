/*
 * Checks two rules: the log-in wizard can finish only once both fields of its page hold text, and
 * the LogInOut provider's menu state follows the saved "loggedin" flag, with login and logout
 * telling listeners opposite values. The wizard test builds the page on a shell it disposes at the
 * end. The menu test first reads state straight from the preference node, then records what a
 * listener is told. assertLoggedIn holds the three expected entries for both cases.
 */
package org.calsaro.crtc.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.calsaro.crtc.LogInOut;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.osgi.service.prefs.Preferences;

/** The rules that the menu and the log-in wizard rest on. */
public class LoginRulesTest {

	@Test
	public void loginWizardFinishesOnlyWhenBothFieldsHoldText() {
		Shell shell = new Shell(Display.getDefault());
		LoginWizard wizard = new LoginWizard();
		wizard.addPages();
		GetEmailAndPasswordPage page = wizard.getGet_email_and_password_page();
		// The page's controls are built on the shell before its text fields are written.
		page.createControl(shell);
		page.email_text.setText("alice");
		page.password_text.setText("");
		// Email alone, then password alone, both leave the wizard unable to finish; only with both
		// filled does canFinish turn true.
		assertFalse(wizard.canFinish());
		page.email_text.setText("");
		page.password_text.setText("alicepass");
		assertFalse(wizard.canFinish());
		page.email_text.setText("alice");
		assertTrue(wizard.canFinish());
		shell.dispose();
	}

	@Test
	public void menuStateFollowsTheSavedLoginAndLoginLogoutGiveOppositeValues() {
		Preferences prefs = InstanceScope.INSTANCE.getNode("org.calsaro.crtc");
		LogInOut provider = new LogInOut();
		prefs.putBoolean("loggedin", true);
		// getCurrentState is expected to reflect the flag written just before, with no login call.
		assertLoggedIn(true, provider.getCurrentState());
		prefs.putBoolean("loggedin", false);
		assertLoggedIn(false, provider.getCurrentState());

		// Collects entries from both forms of sourceChanged, so single-name and map notifications
		// are checked alike.
		Map<Object, Object> fired = new HashMap<Object, Object>();
		provider.addSourceProviderListener(new org.eclipse.ui.ISourceProviderListener() {
			public void sourceChanged(int priority, String name, Object value) {
				fired.put(name, value);
			}

			public void sourceChanged(int priority, @SuppressWarnings("rawtypes") Map values) {
				fired.putAll(values);
			}
		});
		provider.login();
		assertLoggedIn(true, fired);
		provider.logout();
		assertLoggedIn(false, fired);
	}

	private static void assertLoggedIn(boolean loggedIn, Map<?, ?> state) {
		// Logged in means login DISABLED, logout ENABLED and LOGGEDIN; logged out gives the
		// reverse and NOTLOGGEDIN.
		assertEquals(loggedIn ? LogInOut.DISABLED : LogInOut.ENABLED, state.get(LogInOut.LOGIN_STATE));
		assertEquals(loggedIn ? LogInOut.ENABLED : LogInOut.DISABLED, state.get(LogInOut.LOGOUT_STATE));
		assertEquals(loggedIn ? LogInOut.LOGGEDIN : LogInOut.NOTLOGGEDIN, state.get(LogInOut.ACTIVATE_SESSION));
	}
}
