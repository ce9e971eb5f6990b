package org.calsaro.crtc.actions;

import org.eclipse.jface.wizard.Wizard;

public class LoginWizard extends Wizard {
	protected GetEmailAndPasswordPage get_email_and_password_page;

	/*
	 * This method will be called if the wizard is finished 
	 * by clicking the "Finish" button available on the wizard.
	 */
	@Override
	public boolean performFinish() {
		//Returns true if the wizard is done.
		if (get_email_and_password_page.Done()) {
			return true;
		}
		return false;
	}

	public GetEmailAndPasswordPage getGet_email_and_password_page() {
		return get_email_and_password_page;
	}

	public void setGet_email_and_password_page(
			GetEmailAndPasswordPage get_email_and_password_page) {
		this.get_email_and_password_page = get_email_and_password_page;
	}

	@Override
	public void addPages() {
		super.addPages();

		get_email_and_password_page = new GetEmailAndPasswordPage();
		addPage(get_email_and_password_page);
	}

	@Override
	public boolean canFinish() {

		// Reads the page's fields directly, so this must not run before the page's createControl
		// has created them.
		if (get_email_and_password_page.email_text.getText().equals("")
				|| get_email_and_password_page.password_text.getText().equals(
						"")) {
			return false;
		} else {
			return true;
		}
	}
}
