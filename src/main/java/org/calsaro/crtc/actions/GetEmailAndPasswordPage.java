package org.calsaro.crtc.actions;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.calsaro.crtc.communication.PrimitiveConnections;
import org.osgi.service.prefs.Preferences;

/**
 * First login page; the email field is filled in from the saved preference "email". The password
 * field reads the preference "pass", which PrefWizard no longer writes (it keeps the password in the
 * secure storage), so it starts empty.
 */
public class GetEmailAndPasswordPage extends WizardPage {
	protected static final String PAGE_NAME = "Log in";

	protected final String PAGE_DESCRIPTION = "Please, insert your e-mail and password!";

	protected Composite container;
	protected Label email_label;
	protected Label password_label;
	protected Text email_text;
	protected Text password_text;

	/***
	 * Keeps the connection object in memory so that other pages can use it.
	 */
	public static PrimitiveConnections connection_object;

	protected SelectContactPage next_page;

	public Text getEmail_text() {
		return email_text;
	}

	protected GetEmailAndPasswordPage() {
		super(PAGE_NAME);
		setTitle(PAGE_NAME);
		setDescription(PAGE_DESCRIPTION);
	}

	public void createControl(Composite parent) {
		
		Preferences node = InstanceScope.INSTANCE.getNode("org.calsaro.crtc");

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

		email_text = new Text(container, SWT.BORDER | SWT.SINGLE);
		// Filled in from the saved preference, with the empty string when none is stored.
		email_text.setText(node.get("email", ""));
		email_text.setCursor(parent.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
		email_text.setLayoutData(rd);
		
		email_text.setFocus();
		email_text.forceFocus();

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
			}
		});
		email_text.addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Makes the wizard call canFinish again once the key has changed the text, so
				// Finish becomes available as soon as both fields hold text.
				getWizard().getContainer().updateButtons();
			}

			@Override
			public void keyPressed(KeyEvent e) {
			}
		});

		password_label = new Label(container, SWT.NONE);
		password_label.setText("Password:");

		// The password text field has password mode.
		// Characters will not be echoed when typed into
		// this field.
		password_text = new Text(container, SWT.BORDER | SWT.SINGLE
				| SWT.LEFT | SWT.PASSWORD);
		password_text.setText(node.get("pass", ""));
		password_text.setLayoutData(rd);
		password_text.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent event) {
			}

			@Override
			public void focusGained(FocusEvent event) {
				password_text.selectAll();
			}
		});
		password_text.addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(KeyEvent e) {
				getWizard().getContainer().updateButtons();
			}

			@Override
			public void keyPressed(KeyEvent e) {
			}
		});
	}

	/*
	 * Connects with the entered e-mail and password; displays an error
	 * message if they are incorrect.
	 */
	protected boolean Done() {
		// A new connection is created on every attempt and replaces any earlier one, even when
		// this attempt fails.
		connection_object = new PrimitiveConnections(email_text.getText(),
				password_text.getText());
		if (connection_object.Connect()) {
			return true;
		} else {
			this.getControl();
			// Returning false keeps the wizard open with the error shown, so the user can try
			// again.
			this.setErrorMessage("Incorrect email or password!");
			this.setControl(container);
			return false;
		}


	}
}
