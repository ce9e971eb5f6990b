/*
 * Sends and receives CRTC messages over an XMPP connection, where each message carries a "CRTC"
 * DefaultPacketExtension whose key picks its kind: CHtype for the handshake, syncReq and syncRecv
 * for document sync, stop, compile, or msg for an edit. Outgoing traffic goes through send_message
 * to the current dest. Incoming Message packets reach processPacket, which updates dest, the
 * "insession" preference, the shared selected_file and the CommGUI. Edit texts start with a
 * decimal offset followed by '»'; they wait in a priority queue ordered by that offset and pass to
 * observers only once the document is long enough. The class also observes its file manager and
 * opens the GUI when a received file reports it is initialised.
 */
package org.calsaro.crtc.communication;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Comparator;
import java.util.Observable;
import java.util.Observer;
import java.util.PriorityQueue;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.calsaro.crtc.actions.CommGUI;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;
import org.osgi.service.prefs.Preferences;

public class CRTC_paketManger extends Observable implements PacketListener, Observer {

	private XMPPConnection con;
	private PacketCollector pc;
	private PriorityQueue<Packet> packetQueue;

	/**
	 * A comparator for the packet priority queue to order the packets
	 * according to the character offset carried in their message.
	 */
	private class PacketComparable implements Comparator<Packet> {

		public int compare(Packet p1, Packet p2) {
			// Both packets must carry the CRTC extension with a "msg" value; otherwise the cast or
			// the parse fails.
			String msg1 = ((DefaultPacketExtension)p1.getExtension("CRTC", "http://crtcnamspace")).getValue("msg");
			String msg2 = ((DefaultPacketExtension)p2.getExtension("CRTC", "http://crtcnamspace")).getValue("msg");
			// The offset is the digits before the first '»', so "12»abc" yields 12 and sorts
			// before "40»x".
			int off1 = Integer.parseInt(msg1.substring(0, msg1.indexOf('»')));
			int off2 = Integer.parseInt(msg2.substring(0, msg2.indexOf('»')));
			return ((off1 < off2) ? -1 : (off1 == off2) ? 0 : 1);
		}
		
	}
	
	/**
	 * Written by the SWT dialog runnable and read by the waiting loop in processPacket, hence
	 * volatile; 1 is neither SWT.OK nor SWT.CANCEL, so it means "no answer yet".
	 */
	private volatile int request_accepted = 1;
	private CRTC_fileManager crtcFileManger;
	private CommGUI commGUI;
	private String dest;
	/**
	 * Static and shared with other code. "" means no file has been chosen yet, and null means the
	 * file dialog was cancelled.
	 */
	public static volatile String selected_file="";

	/**
	 * Holds the "insession" and "compile" flags read and written below.
	 */
	Preferences savedPrefs = InstanceScope.INSTANCE.getNode("org.calsaro.crtc");
	
	public CRTC_fileManager getCrtcFileManger() {
		return crtcFileManger;
	}

	public void setCrtcFileManger(CRTC_fileManager crtcFileManger) {
		this.crtcFileManger = crtcFileManger;
	}

	public CRTC_paketManger(XMPPConnection connection, String destination)
			throws XMPPException {
		con = connection;
		dest = destination;
		crtcFileManger = new CRTC_fileManager(connection);
		crtcFileManger.addObserver(this);
		pc = connection.createPacketCollector(new PacketTypeFilter(
				Message.class));
		 // Every incoming Message, CRTC or not, reaches processPacket.
		 connection.addPacketListener(this, new PacketTypeFilter(
				Message.class));
		 // Sorts queued edit packets by their leading offset, smallest first.
		 packetQueue = new PriorityQueue<Packet>(11, new PacketComparable());
		 selected_file="";
		 request_accepted = 1;
		 
	}

	public String getDestination() {
		return dest;
	}

	public void setDestination(String dest) {
		this.dest = dest;
	}

	public PacketCollector getPc() {
		return pc;
	}

	public void setPc(PacketCollector pc) {
		this.pc = pc;
	}

	public XMPPConnection getConnection() {
		return con;
	}

	public void setConnection(XMPPConnection con) {
		this.con = con;
	}

	public void send_message(String msg_content, Message_type Mtype) {

		// An empty dest means no peer is set, so nothing is sent.
		if (dest.equals(""))
			return;

		Message msg = new Message(dest);
		msg.setType(Message.Type.normal);

		if (Mtype.equals(Message_type.NORMAL)) {
			DefaultPacketExtension pe = new DefaultPacketExtension("CRTC",
					"http://crtcnamspace");
			// The edit text is XML-escaped before it goes into the extension; SYNC_RECV content is
			// treated the same way.
			pe.setValue("msg", StringUtils.escapeForXML(msg_content));
			msg.addExtension(pe);
			con.sendPacket(msg);
		} else if (Mtype.equals(Message_type.CHECKHAND_REQ)) {
			DefaultPacketExtension pe = new DefaultPacketExtension("CRTC",
					"http://crtcnamspace");
			pe.setValue("CHtype", Check_hand_type.REQUEST.toString());
			msg.addExtension(pe);
			con.sendPacket(msg);
		} else if (Mtype.equals(Message_type.CHECKHAND_ACC)) {
			DefaultPacketExtension pe = new DefaultPacketExtension("CRTC",
					"http://crtcnamspace");
			pe.setValue("CHtype", Check_hand_type.ACCEPT.toString());
			msg.addExtension(pe);
			con.sendPacket(msg);
		} else if (Mtype.equals(Message_type.COMPILE)) {
			DefaultPacketExtension pe = new DefaultPacketExtension("CRTC",
					"http://crtcnamspace");
			pe.setValue("compile", Message_type.COMPILE.toString());
			msg.addExtension(pe);
			con.sendPacket(msg);
		} else if (Mtype.equals(Message_type.SYNC_REQ)) {
			DefaultPacketExtension pe = new DefaultPacketExtension("CRTC",
					"http://crtcnamspace");
			pe.setValue("syncReq", Message_type.SYNC_REQ.toString());
			msg.addExtension(pe);
			con.sendPacket(msg);
		} else if (Mtype.equals(Message_type.SYNC_RECV)) {
			DefaultPacketExtension pe = new DefaultPacketExtension("CRTC",
					"http://crtcnamspace");
			pe.setValue("syncRecv", StringUtils.escapeForXML(msg_content));
			msg.addExtension(pe);
			con.sendPacket(msg);
		} else if (Mtype.equals(Message_type.STOP)) {
			DefaultPacketExtension pe = new DefaultPacketExtension("CRTC",
					"http://crtcnamspace");
			pe.setValue("stop", Message_type.STOP.toString());
			msg.addExtension(pe);
			con.sendPacket(msg);
		} else if (Mtype.equals(Message_type.CHECKHAND_REJ)) {
			DefaultPacketExtension pe = new DefaultPacketExtension("CRTC",
					"http://crtcnamspace");
			pe.setValue("CHtype", Check_hand_type.REJ.toString());
			msg.addExtension(pe);
			con.sendPacket(msg);
		}

	}

	@Override
	public void processPacket(Packet packet) {

		// 1-checking the type of the pkt
		if (packet instanceof Message) {
			Message message = (Message) packet;

			// an ordinary chat message carries no CRTC extension and is no CRTC message
			if (message != null
					&& !message.getType().equals(Message.Type.error)
					&& message.getExtension("CRTC", "http://crtcnamspace") != null) {
				// Replies go back to whoever sent the last CRTC message.
				dest = message.getFrom();

				
				DefaultPacketExtension pe = (DefaultPacketExtension) message
						.getExtension("CRTC", "http://crtcnamspace");

				if (pe.getValue("CHtype") != null) {


					if (Check_hand_type.valueOf(
							pe.getValue("CHtype")).equals(Check_hand_type.REQUEST)) 			
					{
						System.out.println("REQUEST");
						// The dialog must run on the SWT UI thread, and its answer comes back only
						// through request_accepted.
						Display.getDefault().asyncExec(new Runnable() {
				            public void run() {
							    
				                // open dialog
				                MessageBox m = new MessageBox(new Shell(), SWT.OK|SWT.CANCEL|SWT.ICON_QUESTION);
				                String username = message.getFrom().substring(0, message.getFrom().indexOf('@'));
				                m.setMessage(username + " wants to code with you !");
				                m.setText("Let's code");
				                request_accepted = m.open();
				            }
				        });
						
						
						// Blocks this thread, checking once per second, until the dialog stores OK
						// or CANCEL.
						while (request_accepted != SWT.OK && request_accepted != SWT.CANCEL) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

						if (request_accepted == SWT.OK)
						{ // Accept..now select the file
							send_message("ACC", Message_type.CHECKHAND_ACC);
							savedPrefs.putBoolean("insession", true); 
						}
						else
						{// announce the reject of the session
							send_message("REJ", Message_type.CHECKHAND_REJ);
							savedPrefs.putBoolean("insession", false);
						}
						// Restores the "no answer" value so the next request waits again.
						request_accepted=1;
						
					} else if (Check_hand_type.valueOf(
							pe.getValue("CHtype")).equals(Check_hand_type.ACCEPT)) {
						
						// The side that sent the request picks the file to share. The dialog
						// stores a path, or null if cancelled, into selected_file.
						Display.getDefault().asyncExec(new Runnable() {
				            public void run() {
				            	//open a dialog to select the file 
				            	FileDialog fd = new FileDialog(new Shell(), SWT.OPEN);
								fd.setText("Open");
								selected_file = fd.open();
				            }
						});
						
						// The wait relies on selected_file being "" beforehand, which is why each
						// reject and stop path resets it.
						while(selected_file != null && selected_file.equals("")) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						if(selected_file != null){ 
							try {
								// The GUI opens and the shared init flag is cleared only when
								// send_file reports success. REJ and stop set the flag back to
								// true.
								boolean sent = crtcFileManger.send_file(selected_file, message.getFrom());
								if(sent) {
									activateCommGUI(this, new File(selected_file));
									CRTC_fileManager.init = false;
								}
							} 
							catch (XMPPException e){
								final String exp = e.getMessage();
								Display.getDefault().asyncExec(new Runnable() {
						            public void run() {
						                MessageBox m = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.OK );
						                m.setMessage(exp);
						                m.setText("ERROR");
						                m.open();
						            }
						        });
							}
						}else {
							// Cancelling the file choice rejects the session and resets
							// selected_file so the next wait works.
							send_message("REJ", Message_type.CHECKHAND_REJ);
							savedPrefs.putBoolean("insession", false);
							selected_file="";
						}
						
					} else if (Check_hand_type.valueOf(
							pe.getValue("CHtype")).equals(Check_hand_type.REJ)) {

						Display.getDefault().asyncExec(new Runnable() {
				            public void run() { 
				            	MessageBox m = new MessageBox(new Shell(), SWT.OK | SWT.ICON_INFORMATION);
				            	m.setMessage("Session cancelled\t\t");
				            	m.setText("CRTC Notification");
				            	m.open();
				            }
						});
						
						selected_file = "";
						savedPrefs.putBoolean("insession", false);
						CRTC_fileManager.init =  true;
						deactivateCommGUI();
					}
					
				} else if (pe.getValue("syncReq") != null) {
					// The workspace is saved before its content is read and returned as SYNC_RECV.
					commGUI.saveWorkspace();
					send_message(commGUI.getDocumentContent(),Message_type.SYNC_RECV);
				}
				else if (pe.getValue("stop") != null) {
					dest="";
					savedPrefs.putBoolean("insession", false);					
					selected_file = "";
					CRTC_fileManager.init = true;
					deactivateCommGUI();
					Display.getDefault().asyncExec(new Runnable() {
			            public void run() {
			            	MessageBox m = new MessageBox(new Shell(), SWT.ICON_QUESTION|SWT.OK );
			            	m.setText("CRTC Notification"); 
			            	m.setMessage("Session closed\t\t");
			            	m.open(); 
			            	
			            }});
				}
				else if (pe.getValue("syncRecv") != null) {
				        // Overwrites the selected file with the received text. The writer is
				        // closed in finally even if the write fails, errors are shown in an SWT
				        // dialog, and resume runs either way.
				        File curFile = new File(selected_file); 
				        try {
							FileOutputStream is = new FileOutputStream(curFile);
							OutputStreamWriter osw = new OutputStreamWriter(is);    
							Writer w = new BufferedWriter(osw);
							try {
								w.write(pe.getValue("syncRecv"));
							} finally {
								w.close();
							}
						} catch (FileNotFoundException e) {
							final String exp = e.getLocalizedMessage();
							Display.getDefault().asyncExec(new Runnable() {
					            public void run() {
					                MessageBox m = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.OK );
					                m.setMessage(exp);
					                m.setText("ERROR");
					                m.open();
					            }
					        });
						} catch (IOException e) {
							final String exp = e.getLocalizedMessage();
							Display.getDefault().asyncExec(new Runnable() {
					            public void run() {
					                MessageBox m = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.OK );
					                m.setMessage(exp);
					                m.setText("ERROR");
					                m.open();
					            }
					        });
						}     
				        commGUI.resume();
				}
	     		else if (pe.getValue("compile") != null) {
	     			// The notice appears only when the "compile" preference is true, and it
	     			// defaults to false.
	     			boolean compile = savedPrefs.getBoolean("compile", false);
	     			if (compile) {
	     				JOptionPane pane = new JOptionPane(message.getFrom().substring(0, message.getFrom().indexOf('@')) + " is compiling now !");
	     				final JDialog dialog = pane.createDialog("CRTC Notification");
						// The dialog from createDialog is modal, so setVisible(true) blocks. The
						// one-shot 3000 ms timer is started first so it can hide the dialog and
						// release the thread.
						Timer timer = new Timer(3000, new ActionListener() {
						    public void actionPerformed(ActionEvent e) { dialog.setVisible(false); }
						});
						timer.setRepeats(false);
						timer.start();
						dialog.setVisible(true);
	     			}
	     		}
				else {
					// otherwise this is a normal message
					packetQueue.add(packet);
					// The new packet is queued, then packets are delivered in offset order while
					// the smallest offset is at most the document length. For example, with docLen
					// 10 and queued offsets 8 and 15, offset 8 is delivered and offset 15 stays
					// queued until a later packet arrives after the document has grown.
					while(packetQueue.size() != 0) { // Try to empty queue.
						long docLen = CommGUI.getDocLen();
						Packet normalMsg = packetQueue.peek();
						String parsedPacket = ((DefaultPacketExtension) normalMsg
								.getExtension("CRTC", "http://crtcnamspace"))
								.getValue("msg");
						if(Integer.parseInt(parsedPacket.substring(0, parsedPacket.indexOf('»'))) > docLen)
							return; // If document length is still lower than the required offset return.
						// Removes the head that was just checked, then the observers receive the
						// raw "offset»…" string.
						packetQueue.poll();
						setChanged();
						notifyObservers(parsedPacket); // Send string packet to editor for commit.
					}// end while.
				}
			}
		}
	}

	/**
	 * Called by the file manager with a Result. A null file rejects the session; a file whose
	 * result_init is set opens the GUI on it.
	 */
	public void update(Observable o, Object arg) {
		CRTC_fileManager.Result result = (CRTC_fileManager.Result) arg;
		if(result.file == null) {
			send_message("REJ", Message_type.CHECKHAND_REJ);
			savedPrefs.putBoolean("insession", false);
		}else {
			// init mean that the sender have synchronized the receiver
			// now he can send his modifications 
			if(result.result_init)
				activateCommGUI(this, result.file);
		}
		
	}
	
	/*
	 * Activates the communication GUI
	 */
	public void activateCommGUI(final CRTC_paketManger cm, final File file) {
		// CommGUI is built on the UI thread, so the commGUI field is assigned there and not at
		// once.
		Display.getDefault().asyncExec(new Runnable() {
            public void run() {
				commGUI = new CommGUI(cm, file);
            }});
	}
	
	/*
	 * Destroy assets used to perform communication
	 */
	public void destroyComm(){
		// Unhooks this packet listener and the file manager's transfer listener.
		con.removePacketListener(this);
		crtcFileManger.getManager().removeFileTransferListener(crtcFileManger);
	}
	
	/*
	 * Removes the communication GUI
	 */
	public void deactivateCommGUI() {
		// The null check happens on this thread; the GUI is destroyed and the field cleared later
		// on the UI thread.
		if(commGUI !=null)
			Display.getDefault().asyncExec(new Runnable() {
	            public void run() {
	            	commGUI.DestroyGUI();
	            	commGUI= null;
	            }});
	}

}
