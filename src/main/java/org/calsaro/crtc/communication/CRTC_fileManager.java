package org.calsaro.crtc.communication;

import java.io.File;
import java.io.IOException;
import java.util.Observable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferNegotiator;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;

/*** 
 *  
 * @ Description : this is the general purpose Crtc File Manager class which is 
 * responsible for the sending and recieving of files
 * an observable object is also used because of asynchronous events 
 * 
 * */

public class CRTC_fileManager extends Observable implements FileTransferListener  {

	/**
	 * 
	 * the manager is what manages the sending and recieving files 
	 * the manager sends the file through an "XMPPConnection"
	 * 
	 * */
	
	protected FileTransferManager manager ;
	public String canSave="";
	protected String myFile;
	protected XMPPConnection connection;
	/**
	 * Static, so it is shared by all managers. It is cleared after a complete receive, and further
	 * requests are then ignored until a new manager is made.
	 */
	protected static boolean init;
	
	public FileTransferManager getManager() {
		return manager;
	}

	public void setManager(FileTransferManager manager) {
		this.manager = manager;
	}

	public CRTC_fileManager(XMPPConnection connection){//intialization
		this.connection=connection ;
		// Enables the file transfer service on this connection; this is repeated before each
		// transfer.
		FileTransferNegotiator.setServiceEnabled(connection, true);//enable the file transfer service
		manager = new FileTransferManager(connection);
		manager.addFileTransferListener(this);
		init=true ;
	
	}
	
	/*** 
	 *  
	 * @ Description: this overrides the fileTransferRequest from the FileTransferListener supper class
	 * the incoming file is accepted and the user is asked where to save it,
	 * then the observers are notified with the result
	 * 
	 * */
	public void fileTransferRequest(final FileTransferRequest request) {
		System.out.println("in file li stener");
		if(request != null && init){
			FileTransferNegotiator.setServiceEnabled(connection, true);
			// The request is accepted before the user picks a place to save, so a cancelled dialog
			// still follows an accepted transfer.
			final IncomingFileTransfer transfer = request.accept();	
			myFile=request.getFileName();
			// SWT widgets may only be built on the UI thread, so the dialog runs there.
			Display.getDefault().asyncExec(new Runnable() {
				
				@Override
				public void run() {
					FileDialog fd = new FileDialog(new Shell(),SWT.SAVE);
					fd.setText("Save");
					fd.setFileName(myFile);
					fd.setOverwrite(true);

					// A null path means the dialog was cancelled.
					CRTC_paketManger.selected_file = fd.open();
					// Disposes the temporary Shell made for the dialog.
					fd.getParent().dispose();
					if(CRTC_paketManger.selected_file!=null && !CRTC_paketManger.selected_file.equals("")){
						final File file;
						try {
							file = new File(CRTC_paketManger.selected_file);
							file.createNewFile();
							transfer.recieveFile(file);				
							// the transfer is waited for off the UI thread, which stays free meanwhile
							new Thread(new Runnable() {
								public void run() {
									int i = 0;
									// Waits at most about 25 seconds, checking once a second; an
									// interrupted sleep does not count.
									while(!transfer.isDone()){
										if(i<25){
											try {
												Thread.sleep(1000);
												i++;
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
										else break ;
									}
									// Observers are called only if the object was first marked
									// changed.
									setChanged(); 
									// a transfer that failed or did not end in time gives no file
									boolean complete = transfer.getStatus().equals(FileTransfer.Status.complete);
									Result result = new Result(complete ? file : null,true);
									init=!complete ;
									CRTC_fileManager.this.notifyObservers(result);
								}
							}).start();
						} catch (XMPPException e) {
							MessageBox m = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.OK);
							m.setMessage(e.getMessage());
							m.setText("ERROR");
							m.open();
							m.getParent().dispose();
						} catch (IOException e) {
							MessageBox m = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.OK);
							m.setMessage(e.getLocalizedMessage());
							m.setText("ERROR");
							m.open();
							m.getParent().dispose();
						}
					}
					else{
						setChanged(); 
						// A cancelled dialog reports no file and leaves init as it was.
						Result result = new Result(null,init);
						CRTC_fileManager.this.notifyObservers(result);
					}
						
				}
			});
		}
	}
	
	/**
	 * Blocks the calling thread for up to about 15 seconds.
	 */
	public boolean send_file(String filePath, String destination) throws XMPPException {//sending the file...
		FileTransferNegotiator.setServiceEnabled(connection, true);
        OutgoingFileTransfer transfer = manager.createOutgoingFileTransfer(destination);
		transfer.sendFile(new File(filePath), "Send a file");

		int i=0 ;

		// Polls once a second for up to 15 passes, and returns false early once the status is
		// error.
		while( !(transfer.isDone()) && i<15) {
			
			try { 
					i++;
					Thread.sleep(1000);
			 }
			catch (Exception e) { } 
			if (transfer.getStatus().equals(FileTransfer.Status.error)) { 
				return false ; 
			} 
		}
		// only a transfer that ended complete has sent the file
		return transfer.getStatus().equals(FileTransfer.Status.complete);
	}
	
	/**
	 * The file is null when nothing was received; result_init carries the init value.
	 */
	public class Result{
		File file ;
		boolean result_init ;
		public Result (File file, boolean result_init){
			this.file = file ;
			this.result_init = result_init ;
		}
	}

}
