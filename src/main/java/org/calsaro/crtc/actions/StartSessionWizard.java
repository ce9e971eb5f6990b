/*
 * A single-page wizard for picking a contact to share with. The page is filled from the online
 * contacts of the shared GetEmailAndPasswordPage.connection_object. Finish is enabled only while
 * that page is shown and an entry has been chosen, and finishing stores the chosen name in
 * destination.
 */
package org.calsaro.crtc.actions;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;

/*** 
 *  
 * @ Description : this is wizard that comes up when the user selects to start a session 
 * 
 * */

public class StartSessionWizard extends Wizard implements INewWizard {
	
	protected SelectContactPage select_contact_page ;
	protected IWorkbench workbench;
	/**
	 * Static, so every instance shares the one window set through setWindow.
	 */
	protected static IWorkbenchWindow window ;
	protected IStructuredSelection selection;

	protected String destination;
	protected String source;
	
	
	public static IWorkbenchWindow getWindow() {
		return window;
	}

	public static void setWindow(IWorkbenchWindow window) {
		StartSessionWizard.window = window;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	
	public StartSessionWizard(){
		super();
		setNeedsProgressMonitor(true);
	}
	
	@Override
	public void addPages() {
		//adds the wizard pages
		select_contact_page = new SelectContactPage (GetEmailAndPasswordPage.connection_object.getOnlineContacts());
		this.addPage(select_contact_page);
	}

	/**
	 * Nothing is stored here, so workbench and selection stay unset.
	 */
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		
	}
	
	public boolean performFinish() {
		destination = select_contact_page.list.getText();
		return true ;
	}
	
	
	public boolean canFinish() {
		// Both checks are needed: the right page must be showing and a contact must be selected on
		// it.
		if(this.getContainer().getCurrentPage() == select_contact_page && select_contact_page.can_finish) return true ;
		else return false ;
	}

	
}
