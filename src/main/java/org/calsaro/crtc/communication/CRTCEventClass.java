package org.calsaro.crtc.communication;

import java.util.EventObject;

/*** 
 *  
 * @ Description : this class extends EventObject just to hold the file name to be tracked
 * 
 * */

public class CRTCEventClass extends EventObject{
	private static final long serialVersionUID = 1L;
	
	protected String fName;
	
	public CRTCEventClass(Object source,String fName){
		super(source);
		this.fName =fName ; 
	}
	
	/**
	 * Returns the executable name given at construction, not a running state.
	 */
	public String running() { 
		return fName; 
	}
	

}
