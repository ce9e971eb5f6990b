package org.calsaro.crtc.communication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.calsaro.crtc.actions.CommGUI;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;

/**
 * The credentials, connection and roster are static, so every instance shares them. A new instance
 * overwrites the credentials of earlier ones.
 */
public class PrimitiveConnections {
	
	
	protected static String email;
	protected static String password;
	protected static Roster roster;
	protected static Collection<RosterEntry> rosterEntries;
	protected static XMPPConnection connection;
	protected static String path="";
	protected String destination;
	protected CRTC_paketManger cm;
	protected int request_accepted=5;
	protected String selected_file="";
	protected String myFile="";
	public CommGUI commGUI;
	
	
	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public CRTC_paketManger getCm() {
		return cm;
	}

	public void setCm(CRTC_paketManger cm) {
		this.cm = cm;
	}

	public XMPPConnection getConnection() {
		return connection;
	}

	/**
	 * 
	 * @param e Email
	 * @param p Password
	 */
	public PrimitiveConnections(String e,String p){
		email=e;
		password=p;
	}
	
	/**
	 * Disconnects the user and frees the resources.
	 * @return false if the user was not connected, true otherwise
	 */
	public boolean disConnect()
	{
		// Returns false, doing nothing more, when the connection is already down.
		if(!connection.isConnected())
			return false;
		connection.disconnect();
		// a connection whose log-in failed has no packet manager
		if (cm != null) {
			cm.deactivateCommGUI();
			cm.destroyComm();
		}
		// After this, every session call needs a new Connect first.
		cm = null;
		return true ;
		
	}
	
	
	/**
	 * This method is responsible to make user connect to the server
	 * 
	 * @return true : if the user is connected successfully
	 * 
	 * @return false : user can't connect to the server due to an XMPPException
	 * 
	 */
	public boolean Connect()
	{
		Boolean result =false;
		// The system property "crtc.server" names the host of the XMPP server, which serves gmail.com
		ConnectionConfiguration  connectionConfiguration = 
		   new ConnectionConfiguration(System.getProperty("crtc.server", "talk.google.com"),5222, "gmail.com");
		connection= new XMPPConnection(connectionConfiguration); 
		try {
	
			connection.connect();
			// Must run before login to take effect. Index 0 puts PLAIN first among the preferred
			// SASL mechanisms.
			SASLAuthentication.supportSASLMechanism("PLAIN", 0);
			connection.login(email, password);
			cm = new CRTC_paketManger(connection,destination);
			connection.addPacketListener(cm, new PacketTypeFilter(Message.class));
			result = true;
		
		} catch (XMPPException e) {
			final String exp = e.getMessage();
			Display.getDefault().asyncExec(new Runnable() {
	            public void run() {
	                MessageBox m = new MessageBox(new Shell(), SWT.ICON_ERROR | SWT.OK );
	                m.setMessage(exp);
	                m.setText("ERROR");
	                m.open();
	                // Disposes the temporary Shell the box was created on.
	                m.getParent().dispose();
	            }
	        });
			result = false;
		}
		
		// only a logged-in connection announces itself and reads its roster
		if (result) {
			Presence p = new Presence(Presence.Type.available);
			p.setStatus("CRTC Mood .. Coding right now !");
			connection.sendPacket(p);
			roster = connection.getRoster();
			rosterEntries = roster.getEntries();
		}
		
		return result;
	
	}

	/**
	 * This method is responsible to get the online Contacts.
	 * 
	 * Notice :the method "Connect"  should have been called before calling
	 * 		this method , because the roster entries are only loaded there.
	 * 
	 */
	public  ArrayList<String> getOnlineContacts()
	{
		// Lists every roster entry whose presence is not unavailable, sorted by address, for
		// example ["a@x", "b@x"].
		ArrayList<String> result=new ArrayList<String>();
		String contact="";
		for ( RosterEntry r: rosterEntries )
		{
			contact = r.getUser();
		    if( !roster.getPresence(contact).getType().equals(Presence.Type.unavailable))
		    {
		    	result.add(r.getUser());
		    }
		   
		}
		Collections.sort(result);
		return result;
	}
	
	/*
	 * Sends session request
	 */
	public void setNewSession(String dest) {
		setDestination(dest);
		cm.setDestination(dest);
		cm.send_message("REQ", Message_type.CHECKHAND_REQ);
		cm.getCrtcFileManger().getManager().removeFileTransferListener(cm.getCrtcFileManger());
		cm.setCrtcFileManger(new CRTC_fileManager(connection));
		cm.getCrtcFileManger().addObserver(cm);
	}
	
	/*
	 * Stop communication session
	 */
	public void stopSession() {
		// STOP must go out before the destination is cleared, because send_message drops
		// everything once it is empty.
		cm.send_message("STOP", Message_type.STOP);
		setDestination("");
		cm.setDestination("");
		cm.deactivateCommGUI();
		CRTC_paketManger.selected_file = "";
		CRTC_fileManager.init = true;
	}
	
}
