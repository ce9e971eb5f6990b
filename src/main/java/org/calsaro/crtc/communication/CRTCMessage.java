package org.calsaro.crtc.communication;

/*** 
 *  
 * @ Description : this is the CRTC regular Message object ...
 * It works on the concept of delimiters .... delm is what is used to initialize these 
 * 
 * The CRTCMessage is then send in the following scheme :  
 * 								     offset DELIMITER length DELIMITER msgType DELIMITER text
 * 
 * */

public class CRTCMessage {
	private int offset ;
	private int length ;
	private RecievedMessageType msgType ;
	private String text ;
	/**
	 * A text that contains this character is cut at it when parsed, since only field 3 is kept as
	 * text.
	 */
	private char delm = '»';
	
	/**
	 * This encodes the message fields into a single delimited string ..
	 * 
	 * */
	@Override
	public String toString( ){ 
		// For example, offset 5, length 0, ADD and text "ab" give "5»0»ADD»ab"; a null type is
		// written as "null".
		return String.valueOf(offset) 
		+ delm 
		+ String.valueOf(length)
		+ delm
		+ String.valueOf(msgType)
		+ delm
		+ text ;
	} 
	
	/*** 
	 *  
	 * @ Description:
	 * 	this parses a delimited string produced by toString back into the message fields ..
	 * 
	 * */
	
	public void toCRTCMessgae(String msg ){
		// A type name that is not a constant of RecievedMessageType makes valueOf throw. DELETE
		// and SELECTION ignore any text and set it empty.
		String [] fields = msg.split(String.valueOf(delm));
		if(RecievedMessageType.valueOf(fields[2]).equals(RecievedMessageType.ADD)){
			this.offset = Integer.valueOf(fields[0]);
			this.length =   Integer.valueOf(fields[1]);
			this.msgType = RecievedMessageType.valueOf(fields[2]) ;
			this.text = fields[3] ;
		}
		else if (RecievedMessageType.valueOf(fields[2]).equals(RecievedMessageType.DELETE)){
			this.offset = Integer.valueOf(fields[0]);
			this.length =   Integer.valueOf(fields[1]);
			this.text = "";
			this.msgType = RecievedMessageType.valueOf(fields[2]) ;
		}
		else if (RecievedMessageType.valueOf(fields[2]).equals(RecievedMessageType.SELECTION)){
			this.offset = Integer.valueOf(fields[0]);
			this.length =   Integer.valueOf(fields[1]);
			this.text = "";
			this.msgType = RecievedMessageType.valueOf(fields[2]) ;
		}
		
	}


	public CRTCMessage (){
		
	}
	
	/**
	 * The message type is left null here.
	 */
	public CRTCMessage (int offset,String text,int length){
		this.offset = offset ;
		this.text = text ;
		this.length =  length ;
	}
	public CRTCMessage (int offset,String text,int length,RecievedMessageType msgType){
		this.offset = offset ;
		this.text = text ;
		this.length =  length ;
		this.msgType = msgType ; 
	}
	
	public RecievedMessageType getMsgType() {
		return msgType;
	}
	public void setMsgType(RecievedMessageType msgType) {
		this.msgType = msgType;
	}
	public int getOffset() {
		return offset;
	}
	public void setOffset(int offset) {
		this.offset = offset;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public int getLength() {
		return length;
	}
	public void setLength(int length) {
		this.length = length;
	}
}
