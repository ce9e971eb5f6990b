/*
 * Second page of a PrefWizard, with email and password fields and two checkboxes, "Always logged
 * in" and "Get compilation notifications". Key presses, focus changes and checkbox clicks all call
 * isPageComplete, which sets the wizard's can_finish flag and refreshes the buttons. Done builds a
 * PrimitiveConnections from the two fields and stores it in
 * GetEmailAndPasswordPage.connection_object, the same static field the login page fills.
 */
package org.calsaro.crtc.actions;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.calsaro.crtc.communication.PrimitiveConnections;

public class PrefPage extends WizardPage implements Listener {
	protected static final String PAGE_NAME = "CRTC Step 2/2";

	protected static final String PAGE_DESCRIPTION = "Choose your preferences.";

	/**
	 * The widgets are static, so each createControl replaces them for the whole class; Done and
	 * handleEvent read whichever widgets were created last.
	 */
	protected static Composite container;
	protected static Label email_label;
	protected static Label password_label;
	protected static Text email_text;
	protected static Text password_text;

	protected static Button compile;
	protected static Button loggedin;
	
	protected static TableViewer checkBoxList;


	protected PrefPage() {
		super(PAGE_NAME);
		setTitle(PAGE_NAME);
		
		setDescription(PAGE_DESCRIPTION);
		
	}

	public void createControl(Composite parent) {

		container = new Composite(parent, SWT.NONE);

		// Set the layout such that it will display
		// the controls vertically.
		RowLayout layout = new RowLayout();
		layout.type = SWT.VERTICAL;

		container.setLayout(layout);

		// This is just for the height and width of the text fields.
		RowData rd = new RowData();
		rd.height = 15;
		rd.width = 200;

		this.setControl(container);

		email_label = new Label(container, SWT.NONE);
		email_label.setText("Email:");

		// Starts empty, unlike the login page, which fills in the saved email, so the selection
		// below covers nothing.
		email_text = new Text(container, SWT.BORDER | SWT.SINGLE);
		email_text.setCursor(parent.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
		email_text.setLayoutData(rd);

		// Select all text of email_text field.
		email_text.setSelection(0, email_text.getText().length());
		email_text.setSize(10, 10);
		email_text.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent event) {
			}

			@Override
			public void focusGained(FocusEvent event) {
				email_text.selectAll();
				// isPageComplete has side effects, so each focus change marks the wizard
				// finishable and refreshes its buttons; the result is always true.
				setPageComplete(isPageComplete());
			}
		});
		email_text.addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
				// keyPressed fires before the character reaches the field, but that does not
				// matter here, since the result never depends on the text.
				setPageComplete(isPageComplete());
			}
		});
		email_text.setFocus();
		email_text.forceFocus();

		password_label = new Label(container, SWT.NONE);
		password_label.setText("Password:");

		// The password text field has password mode.
		// Characters will not be echoed when typed into
		// this field.
		password_text = new Text(container, SWT.BORDER | SWT.SINGLE
				| SWT.LEFT | SWT.PASSWORD);

		password_text.setLayoutData(rd);
		password_text.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent event) {
			}

			@Override
			public void focusGained(FocusEvent event) {
				password_text.selectAll();
				setPageComplete(isPageComplete());
			}
		});
		password_text.addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
				setPageComplete(isPageComplete());
			}
		});
		
		// Both boxes start unchecked whatever was saved before; the page does not read their state
		// itself.
		loggedin = new Button(container, SWT.CHECK);
		compile = new Button(container, SWT.CHECK);

		loggedin.setText("Always logged in");
		loggedin.setSelection(false);
		loggedin.addListener(SWT.Selection, this);
		compile.setText("Get compilation notifications");
		compile.setSelection(false);
		compile.addListener(SWT.Selection, this);
	}
	
	
	@Override
	 public boolean canFlipToNextPage(){
		// Never offers Next, so this page is the last one.
		return false;
	}
	// The page is always complete; marks the wizard as finishable.
    public boolean isPageComplete() {
        ((PrefWizard) this.getWizard()).can_finish = true;
        // getWizard is cast to PrefWizard, so this page works only inside a PrefWizard.
        this.getWizard().getContainer().updateButtons();
        return true;
    }
	/*
	 * Displays an error message if e-mail and password are incorrect.
	 */
	protected boolean Done() {
		// Stored in the login page's static field, so code that reads
		// GetEmailAndPasswordPage.connection_object sees the connection made here.
		GetEmailAndPasswordPage.connection_object = new PrimitiveConnections(
				email_text.getText(), password_text.getText());
		if (GetEmailAndPasswordPage.connection_object
				.Connect()) {
			return true;
		} else {
			this.getControl();
			// On a failed Connect the page stays open with this message and Done returns false.
			this.setErrorMessage("Incorrect email or password!");
			this.setControl(container);
			return false;

		}
	}
	@Override
	public void handleEvent(Event event) {
		Widget source;
		source = event.widget;
		// Both checkboxes only refresh completion; their checked state is not read here.
		if(source==compile){
			setPageComplete(isPageComplete());
		}
		if(source==loggedin){
			setPageComplete(isPageComplete());
		}
	}
}
