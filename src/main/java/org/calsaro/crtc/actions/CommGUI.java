/*
 * Mirrors one shared file between an Eclipse editor and remote peers through a CRTC_paketManger.
 * Init opens the file in an editor, attaches document, key, selection and part listeners, and
 * registers with a CRTCEventSource. Local edits and selections become CRTCMessage strings sent
 * with send_message. Remote strings arrive in update as an Observer and are applied on the UI
 * thread with the listeners detached, so they are not echoed back. Hiding the shared editor calls
 * pause; showing it again re-adds the packet listener and requests a sync, and resume reloads the
 * document and reruns Init.
 */
package org.calsaro.crtc.actions;

import java.io.File;
import java.util.EventObject;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.TextEdit;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.calsaro.crtc.communication.CRTCEventSource;
import org.calsaro.crtc.communication.CRTCMessage;
import org.calsaro.crtc.communication.CRTC_paketManger;
import org.calsaro.crtc.communication.CTCEventClassListener;
import org.calsaro.crtc.communication.Message_type;
import org.calsaro.crtc.communication.RecievedMessageType;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;

public class CommGUI implements IDocumentListener, ISelectionListener,
		Observer, KeyListener, IPartListener2, CTCEventClassListener {

	/**
	 * Both observed, through the Observer registration in the constructor, and used to send; pause
	 * detaches its packet listener and file-transfer listener, and partVisible and resume attach
	 * them again.
	 */
	private CRTC_paketManger cm;
	private CRTCMessage send_msg;
	private CRTCMessage rec_msg;
	private IWorkbench wb;
	private IWorkbenchWindow win;
	private IWorkbenchPage page;
	private IEditorPart editor;
	private MultiTextEdit edit;
	private EditorPart editorPart;
	/**
	 * These four are taken from the editor in Init and replaced each time Init runs again from
	 * resume.
	 */
	private ITextEditor textEditor;	
	private IDocumentProvider provider;
	private IDocument document;
	private StyledText editorControl;
	private File file;
	/**
	 * Workspace resource for the file's location; partHidden and partVisible compare editor inputs
	 * against it, and resume refreshes it. getFileForLocation gives null when no project contains
	 * the path, and then no editor input matches.
	 */
	private IFile iFile;

	private CRTCEventSource event_generator;
	
	/**
	 * Listener key for files that are not Java sources; it is set only when a project's location
	 * plus the file name equals the file's absolute path.
	 */
	private String projName;

	/**
	 * Static, so every instance shares it; it is rewritten after each local change, each remote
	 * change and each Init.
	 */
	public static long docLen = 0;

	public static long getDocLen() {
		return docLen;
	}

	/**
	 * The observer is registered before Init, so cm can notify this object as soon as construction
	 * ends; Init uses the active workbench window and opens editors, and resume runs it through
	 * Display.asyncExec.
	 */
	public CommGUI(CRTC_paketManger cm, File file) {
		this.cm = cm;
		cm.addObserver(this);
		this.file = file;
		Init();
	}

	// Opens the shared file in an editor and registers the listeners on it
	public void Init() {
		boolean fileExist = false;
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceRoot root = workspace.getRoot();
		IProject[] projects = root.getProjects();
		for (int i = 0; i < projects.length; i++) {
			try {
				// Every project is refreshed, even after a match, so the workspace sees the file
				// on disk. A CoreException from one project is swallowed and the loop moves on.
				projects[i].refreshLocal(IResource.DEPTH_INFINITE, null);
				if (!fileExist) {
					// A project counts as the file's owner only when its location on disk plus the
					// file name equals the file's absolute path; otherwise projName stays null.
					String temp_path = projects[i].getLocation().toOSString() + "/"
							+ file.getName();
					if (temp_path.equals(file.getAbsolutePath())) {
						fileExist = true;
						System.out.println(fileExist);
						projName = projects[i].getName();
					}
				}
			} catch (CoreException e) {
			}
		}

		wb = PlatformUI.getWorkbench();
		win = wb.getActiveWorkbenchWindow();
		page = win.getActivePage();

		IPath location = Path.fromOSString(file.getAbsolutePath());
		iFile = ResourcesPlugin.getWorkspace().getRoot()
				.getFileForLocation(location);
		IFileStore fileOnLocalDisk = EFS.getLocalFileSystem().getStore(
				file.toURI());
		try {
			// Opened on the local file-system store rather than on iFile, so this step works even
			// when no project holds the file.
			editor = IDE.openEditorOnFileStore(page, fileOnLocalDisk);
		} catch (PartInitException e) {
			e.printStackTrace();
		}

		page.addSelectionListener(this);
		// Taken as the page's active editor right after opening.
		editorPart = (EditorPart) page.getActiveEditor();
		editorControl = (StyledText) editor.getAdapter(Control.class);
		editorControl.addKeyListener(this);
		textEditor = editor.getAdapter(ITextEditor.class);
		
		provider = textEditor.getDocumentProvider();
		document = provider.getDocument(editor.getEditorInput());
		document.addDocumentListener(this);
		// Starts from the length of the text as opened.
		docLen = document.getLength();

		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPartService()
				.addPartListener(this);

		event_generator = new CRTCEventSource();
		// Index of the first dot: for "Main.java" ind is 4, the suffix is "java" and the key is
		// "Main". For "a.b.java" the suffix is "b.java", so projName is used instead.
		int ind = file.getName().indexOf('.');

		if (file.getName().substring(ind + 1).equals("java"))
			event_generator.addEventListener(this, file.getName().substring(0,
					ind));
		else
			event_generator.addEventListener(this, projName);
	}

	/**
	 * Maps one edit to messages. A replacement (new text and a removed length) becomes DELETE then
	 * ADD at the same offset; a pure insert becomes ADD; empty text becomes DELETE. For example,
	 * selecting 3 characters at offset 10 and typing "x" sends DELETE(10, 3) and then ADD(10,
	 * "x").
	 */
	public void documentChanged(DocumentEvent event) {
		docLen = document.getLength();
		if (event.getText().length() > 0) {
			if (event.getLength() > 0) {
				send_msg = new CRTCMessage(event.getOffset(), event.getText(),
						event.getLength(), RecievedMessageType.DELETE);
				cm.send_message(send_msg.toString(), Message_type.NORMAL);
			}
			send_msg = new CRTCMessage(event.getOffset(), event.getText(),
					event.getLength(), RecievedMessageType.ADD);
			cm.send_message(send_msg.toString(), Message_type.NORMAL);

		} else {
			send_msg = new CRTCMessage(event.getOffset(), event.getText(),
					event.getLength(), RecievedMessageType.DELETE);
			cm.send_message(send_msg.toString(), Message_type.NORMAL);

		}
	}

	public void documentAboutToBeChanged(DocumentEvent event) {
		// not implemented yet
	}

	@Override
	public void update(Observable o, final Object obj) {
		if (obj instanceof String) {
			// The message is applied through Display.asyncExec, so changes to the document and
			// editor run on the SWT UI thread.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					// Remote changes are applied without being sent back; the listeners are
					// registered again for the next local change.
					document.removeDocumentListener(CommGUI.this);
					page.removeSelectionListener(CommGUI.this);
					String res = (String) obj;
					rec_msg = new CRTCMessage();
					rec_msg.toCRTCMessgae(res);
					if (rec_msg.getMsgType().equals(
							RecievedMessageType.DELETE)) {
						try {
							// Clamps a delete that runs past the end. With a document of length
							// 20, offset 15 and length 10, only the 5 characters from 15 to the
							// end are removed. If the offset lies past the end, nothing is
							// deleted.
							if (document.getLength() < rec_msg.getOffset()
									+ rec_msg.getLength()
									&& document.getLength() >= rec_msg
											.getOffset()) {
								document.replace(rec_msg.getOffset(),
										document.getLength()
												- rec_msg.getOffset(), "");
							} else if (document.getLength() >= rec_msg
									.getOffset() + rec_msg.getLength()) {
								document.replace(rec_msg.getOffset(),
										rec_msg.getLength(), "");
							}
						} catch (BadLocationException e) {
							e.printStackTrace();
						}
					} else if (rec_msg.getMsgType().equals(
							RecievedMessageType.ADD)) {
						try {
							edit = new MultiTextEdit();
							// Line breaks are changed to the local separator before inserting, so
							// "a\nb" becomes "a\r\nb" where the separator is "\r\n".
							String msg = rec_msg.getText().replaceAll(
									"\\r?\\n",
									System.getProperty("line.separator"));
							edit.addChild(new InsertEdit(rec_msg.getOffset(),
									msg));
							edit.apply(document, TextEdit.UPDATE_REGIONS);
						} catch (MalformedTreeException | BadLocationException e) {
							e.printStackTrace();
						}
					} else if (rec_msg.getMsgType().equals(
							RecievedMessageType.SELECTION)) {
						try {
							// Selects and scrolls to the range a peer selected.
							textEditor.selectAndReveal(rec_msg.getOffset(),
									rec_msg.getLength());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					docLen = document.getLength();
					document.addDocumentListener(CommGUI.this);
					page.addSelectionListener(CommGUI.this);
				}
			});
		}
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// not implemented yet
	}

	public void dispose() {

	}

	@Override
	public void keyPressed(KeyEvent event) {
		// Re-attaches the listeners on each key press, so the edit the key makes is reported.
		// IDocument ignores a listener that is already registered.
		document.addDocumentListener(this);
		page.addSelectionListener(this);
	}

	@Override
	public void keyReleased(KeyEvent event) {
		// Not implemented.
	}

	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		if (selection instanceof ITextSelection) {
			ITextSelection textSelection = (ITextSelection) selection;
			int length = textSelection.getLength();
			// Only a real range is sent; a bare caret move (length 0) is not.
			if (length > 0) {
				int offset = textSelection.getOffset();
				send_msg = new CRTCMessage(offset, "", length);
				send_msg.setMsgType(RecievedMessageType.SELECTION);
				cm.send_message(send_msg.toString(), Message_type.NORMAL);
			}
		}
	}

	/**
	 * Unlike DestroyGUI, this keeps the part listener and the observer, so partVisible can still
	 * react when the editor is shown again.
	 */
	public void pause() {
		document.removeDocumentListener(this);
		editorControl.removeKeyListener(this);
		page.removeSelectionListener(this);
		cm.getConnection().removePacketListener(cm);
		cm.getCrtcFileManger().getManager().removeFileTransferListener(cm.getCrtcFileManger());
		event_generator.removeEventListener(this);
	}

	public void resume() {

		// Init is queued on the UI thread because it opens editors, while the file-transfer
		// listener is added at once. Before it, the document takes the synced text from the file
		// with its listener off, as update() applies remote changes, so nothing is sent back.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				document.removeDocumentListener(CommGUI.this);
				try {
					iFile.refreshLocal(IResource.DEPTH_ZERO, null);
					provider.resetDocument(editor.getEditorInput());
				} catch (CoreException e) {
					e.printStackTrace();
				}
				Init();
			}
		});
		// Runs at once, before the queued Init.
		cm.getCrtcFileManger().getManager().addFileTransferListener(cm.getCrtcFileManger());
	}

	public void saveWorkspace() {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// Passing true asks the user before saving editors with unsaved changes.
				page.saveAllEditors(true);
			}
		});
	}

	public String getDocumentContent() {
		return document.get();
	}

	@Override
	public void partActivated(IWorkbenchPartReference partRef) {
		// Not implemented.
	}

	@Override
	public void partBroughtToTop(IWorkbenchPartReference partRef) {
		// Not implemented.
	}

	@Override
	public void partClosed(IWorkbenchPartReference partRef) {
		// Not implemented.
	}

	@Override
	public void partDeactivated(IWorkbenchPartReference partRef) {
		// Not implemented.
	}

	@Override
	public void partOpened(IWorkbenchPartReference partRef) {
		// Not implemented.
	}

	@Override
	public void partHidden(IWorkbenchPartReference partRef) {
		// Pauses only for an editor on iFile whose part id equals the shared editor's site id. The
		// id names the editor type, so another editor of the same type on the same file also
		// matches.
		if (partRef.getPart(true) instanceof EditorPart) {
			EditorPart curPart = (EditorPart) partRef.getPart(true);
			// Only an editor with a file-based input can be the shared file's editor.
			if (curPart.getEditorInput() instanceof IFileEditorInput
					&& ((IFileEditorInput) curPart.getEditorInput()).getFile().equals(
					iFile)) {
				if (partRef.getId().equals(editor.getSite().getId()))
					pause();
			}
		}
	}

	@Override
	public void partVisible(IWorkbenchPartReference partRef) {
		if (partRef.getPart(true) instanceof EditorPart) {
			EditorPart curPart = (EditorPart) partRef.getPart(true);
			if (curPart.getEditorInput() instanceof IFileEditorInput
					&& ((IFileEditorInput) curPart.getEditorInput()).getFile().equals(
					iFile)) {
				if (partRef.getId().equals(editor.getSite().getId())) {
					// Only Message packets reach cm. The sync request follows, so the peer's reply
					// is received. This does not call resume itself.
					cm.getConnection().addPacketListener(cm,
							new PacketTypeFilter(Message.class));
					cm.send_message("syncReq", Message_type.SYNC_REQ);
				}
			}
		}
	}

	@Override
	public void partInputChanged(IWorkbenchPartReference partRef) {
		// Not implemented.
	}

	@Override
	public void isRunning(EventObject e) {
		// Any event from event_generator sends a COMPILE message to the peer.
		cm.send_message("compile", Message_type.COMPILE);
	}

	/**
	 * Removes everything the constructor and Init registered, including the part listener and the
	 * observer, which pause leaves in place.
	 */
	public void DestroyGUI()
	{
		page.removeSelectionListener(this);
		editorControl.removeKeyListener(this);
		document.removeDocumentListener(this);
		event_generator.removeEventListener(this);
		win.getPartService().removePartListener(this);
		cm.deleteObserver(this);
	}

}
