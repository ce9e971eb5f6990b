package org.calsaro.crtc.actions;

import java.io.IOException;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.eclipse.jface.wizard.Wizard;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/*** 
 *  
 * @ Description : this is the wizard that hold the PrefPage as well as the wlcome page.
 * */

public class PrefWizard extends Wizard {
	
	/**
	 * Finish is enabled only through this flag, which canFinish returns; it starts false, so
	 * Finish stays off until the flag is set.
	 */
	boolean can_finish = false ;
	PrefPage prefPage = new PrefPage();
	
	
	/*
	 * this is what is done whene the finish button is pressed*/
	
	public boolean performFinish() {
		// Nothing is stored and the wizard stays open unless the preference page reports that it
		// is done.
		if (prefPage.Done()){
			Preferences store = InstanceScope.INSTANCE.getNode("org.calsaro.crtc");
			store.putBoolean("first_time", false);
			store.put("email", PrefPage.email_text.getText());
			store.putBoolean("compile", PrefPage.compile.getSelection());
			store.putBoolean("loggedin", PrefPage.loggedin.getSelection());
			// The current-login and session flags always start false after setup.
			store.putBoolean("currloggedin", false);
			store.putBoolean("insession", false);
			// the password is kept encrypted, in the secure storage
			ISecurePreferences secureStore = SecurePreferencesFactory.getDefault().node("org.calsaro.crtc");
			try {
				secureStore.put("pass", PrefPage.password_text.getText(), true);
				// written to disk now, so that the next start finds them
				store.flush();
				secureStore.flush();
			} catch (BackingStoreException | StorageException | IOException e) {
				// A failed write is only printed; the wizard still closes.
				e.printStackTrace();
			}
			// The shared connection held by GetEmailAndPasswordPage is closed before the wizard
			// closes.
			GetEmailAndPasswordPage.connection_object.disConnect();
			return true ;
		}
		else{
			return false ;
		}
	}

	
	@Override
	public void addPages() {
		super.addPages();
		
		//adds the wizard pages and fields
		
		WelcomePage welcome_page = new WelcomePage();
		this.addPage(welcome_page);
		this.addPage(prefPage);
	}
	
	public boolean canFinish() {
		return can_finish;
	}
}
