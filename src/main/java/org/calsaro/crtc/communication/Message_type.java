/*
 * The kinds send_message switches on. The handshake kinds pass a Check_hand_type that the
 * constructor ignores.
 */
package org.calsaro.crtc.communication;

public enum Message_type {NORMAL,SYNC_REQ,COMPILE,SYNC_RECV,STOP,CHECKHAND_REQ(Check_hand_type.REQUEST),CHECKHAND_ACC(Check_hand_type.ACCEPT),CHECKHAND_REJ(Check_hand_type.REJ);

	Message_type() {}

	Message_type(Check_hand_type cshtype_par) {}
};
