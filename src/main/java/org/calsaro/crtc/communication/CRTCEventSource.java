package org.calsaro.crtc.communication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/*** 
 *  
 * @ Description : this class is responsible for launching the necessary objects to check if the IM module is running or not.
 * When an event is fired.. the object is intiated to hold the name of the executable which sont have to be checked ..
 * 
 * */

public class CRTCEventSource{
	private List<CTCEventClassListener> _listeners = new ArrayList<CTCEventClassListener>();
	/**
	 * Volatile because it is written on the caller's thread and read by the polling thread.
	 */
	volatile String fName;
	boolean curr_run = false;

	/**
	 * Polling starts at once, before any name is set, so fName is null until addEventListener is
	 * called.
	 */
	public CRTCEventSource (){ 
		this.isRunning();
	}
	
	
	/**
	 * tells the observer that instantMessaging needs to be checked for.
	 * 
	 * 
	 * */
	
	public synchronized void addEventListener(CTCEventClassListener listener, String ExeName) { 
		_listeners.add(listener);
		// Each new listener replaces the watched name for all listeners; only the last name given
		// is checked.
		fName= ExeName;
	}

	public synchronized void removeEventListener(CTCEventClassListener listener) { 
		_listeners.remove(listener);
	}

	/* this is where the IM object checks if the instant messaging module is running*/
	public void isRunning() {
		final Thread tr = new Thread(new Runnable(){
			@Override
			public void run() {	
				boolean running ;
				// Polls with no pause and no exit, starting a new process listing on each pass.
				while(true){
					running = false ;
					/*** 
					 *  
					 * this method is used to get the running processes on a windows machine
					 * 
					 * */
					if( OSValidator.isWindows()) { 
						try 
						{ 
							Process proc = Runtime.getRuntime( ).exec( "wmic.exe" ); 
							BufferedReader input = new BufferedReader(new InputStreamReader(proc.getInputStream( ))); 
							OutputStreamWriter oStream = new OutputStreamWriter(proc.getOutputStream( )); 
							oStream.write( "process" ); 
							oStream.flush( ); 
							oStream.close( ); 
							String line; 
							// The first line of output is skipped before matching.
							input.readLine( ); 
							while ((line = input.readLine( )) != null) 
							{ 
								if( line.equals("") || line.equals("wmic:root\\cli>")) continue ;
								// The first word of the line, the image name, is compared to fName
								// plus ".exe".
								if(line.substring(0,line.indexOf(" ")).equals(fName+".exe")){//works only when the process was created using a .exe file
									running=true ;
									break ;
								}
								else if(line.substring(0,line.indexOf(" ")).equals("javaw.exe") && line.matches(".*?\\b"+fName+"\\b.*?")){//works when the process is a java application launched with javaw
								//  for example if the argument to order the java appication to be run was Instantmessaging and the name of the file 
								//	 of the instantmessaging module is InstantMessaging.java then instead of using the compiled object to launch the process 
								//    you can use the following command javaw InstantMessaging
									running = true ;
									break ;
								}
							} 
							input.close( ); 
						} //try 
						catch( IOException ioe ) 
						{ 
							ioe.printStackTrace( ); 
						} //catch 
					} //if wmic
					else if( OSValidator.isUnix() || OSValidator.isMac()) { 
						try 
						{ 
							Process proc = Runtime.getRuntime( ).exec( "ps -ux " ); 
							BufferedReader input = new BufferedReader(new InputStreamReader(proc.getInputStream( ))); 
							String line; 
							while ((line = input.readLine( )) != null) 
							{ 
								// In ps -ux output, column 11 is the command; its last path part
								// is compared with fName. The header line also goes through this
								// check.
								String path = line.split("\\s+")[10];
								String pName = path.split("/")[path.split("/").length-1]; 
								if(pName.equals("java")){
									// a java command line may be too short to hold the program's name
									if(line.split("\\s+").length > 14 && line.split("\\s+")[14].equals(fName)){
										running = true ;
										break ;
									}
								}
								else if(pName.equals(fName)){
									running = true ;
									break ;
								}
							}
							input.close( ); 
						} //try 
						catch( IOException ioe ) 
						{ 
							ioe.printStackTrace( ); 
						} //catch 
					}// if mac
					// The event fires only on the change from not running to running, and again
					// only after the process was seen gone.
					if(running && !curr_run) {
						curr_run = true ;
						fireEvent();//the instant Messaging module is just running now)
					}
					if(!running && curr_run) curr_run = false;
				}
				
			}
			
		});
		
		tr.start();//the object that will check if the IM module is running should be launched as a seperate thread

	}


	/**
	 * Listeners run on the polling thread while this object's lock is held, so add and remove wait
	 * until they return.
	 */
	private synchronized void fireEvent() { 
		CRTCEventClass event = new CRTCEventClass(this,fName);
		Iterator<CTCEventClassListener> i = _listeners.iterator( ); 
		while(i.hasNext( ))  { 
			i.next( ).isRunning(event); 
		} 
	} 
}
