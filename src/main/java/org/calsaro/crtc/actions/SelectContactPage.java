/*
 * A wizard page that lists the contact names it is given in a read-only combo box under a short
 * label. Choosing an entry sets can_finish and asks the wizard container to refresh its buttons.
 * StartSessionWizard.canFinish reads that flag, and its performFinish reads the combo's text as
 * the chosen contact.
 */
package org.calsaro.crtc.actions;

import java.util.ArrayList;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.calsaro.crtc.communication.PrimitiveConnections;

/*** 
 *  
 * @ Description : this class is the page which has all the online contacts listed
 * 
 * */


public class SelectContactPage extends WizardPage implements Listener {

	protected final static String PAGE_NAME = "Start a new session";
	protected final static String PAGE_DESCRIPTION = "All your online contacts are shown below.";
	
	protected Composite container;
	protected Combo list;
	protected boolean can_finish;
	protected ArrayList<String> contacs;
	protected PrimitiveConnections connection_obj;
	protected Label combo_box_description_label;
	protected String combo_box_description = "Select the contact you want to share with" ;
	
	protected SelectContactPage(ArrayList<String> contacts) {
		super(PAGE_NAME);
		setTitle(PAGE_NAME);
        setDescription(PAGE_DESCRIPTION);        
        // Only the reference is kept, and createControl reads it later, so the list must be filled
        // and not null by then.
        contacs = contacts;
	}
	
	@Override
	public void createControl(Composite parent) {
		container = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        container.setLayout(layout);
        // Reset each time the controls are built, so finishing stays blocked until a fresh
        // selection.
        can_finish=false;
        combo_box_description_label = new Label(container, SWT.NULL);
        combo_box_description_label.setText(combo_box_description);
        // READ_ONLY means getText can only return one of the listed contacts, or nothing before a
        // choice is made.
        list = new Combo(container, SWT.BORDER | SWT.SIMPLE | SWT.READ_ONLY);
        list.addListener(SWT.Selection, this);
        list.setText("                                                                      ");
        list.removeAll();
        
        //add the online contacts in the combo box
        for (int i=0;i<contacs.size();i++){
        	list.add(contacs.get(i));
        }

 
        setControl(container);
        // The page stays incomplete, so the wizard's canFinish override decides when Finish is
        // enabled.
        setPageComplete(false);

	}

	@Override
	public void handleEvent(Event event) {
		if (event.widget == list){
			can_finish=true ;
			// updateButtons makes the container call canFinish again, which now sees can_finish
			// set to true.
			getWizard().getContainer().updateButtons(); //to activate the finish button
		}
	}
	
	public boolean canFlipToNextPage() {
		return super.canFlipToNextPage();
	}
	
	public IWizardPage getNextPage() {
		return super.getNextPage();
	}
	
}
