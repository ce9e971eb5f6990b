/*
 * A wizard page that shows a fixed welcome text in a single label and always lets the user move on
 * to the next page.
 */
package org.calsaro.crtc.actions;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/*** 
 *  
 * @ Description : the welcome page of the CRTC plugin
 * 
 * */

public class WelcomePage extends WizardPage {
	
	protected final static String PAGE_NAME = "CRTC Step 1/2";
	protected final static String PAGE_DESCRIPTION = "";
	protected final static String PLUGIN_DESCRIPTION = "Welcome to the Collaborative Real-time Coding plugin. This plugin is made for you!\nCoding with your fellow distant team-mates is as easy as never before!\nClick Next to finish setting up your plugin and start coding.";
	
	protected Composite container;

	public WelcomePage() {
		super(PAGE_NAME);
		setTitle(PAGE_NAME);
        setDescription(PAGE_DESCRIPTION);        
	}
	
	@Override
	public void createControl(Composite parent) {
        container = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        container.setLayout(layout);
        // GridLayout reads numColumns when it lays out the composite, so setting it after
        // setLayout still takes effect. The label fills one cell of the two columns.
        layout.numColumns = 2;
        Label plugin_description_label = new Label(container, SWT.NULL);
        plugin_description_label.setText(PLUGIN_DESCRIPTION);             
        setControl(container);
	}
	
	@Override
	public boolean canFlipToNextPage() {
		// Unlike the WizardPage default, this ignores whether the page is complete and whether a
		// next page exists.
		return true ;
	}

}
