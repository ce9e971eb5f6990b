/*
 * Checks that a CRTCMessage written by toString and read back by toCRTCMessgae keeps its fields,
 * for ADD with text and for DELETE and SELECTION with empty text.
 */
package org.calsaro.crtc.communication;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The wire format of an edit: what toString writes, toCRTCMessgae reads back. */
public class CRTCMessageTest {

	/**
	 * The received message starts empty and takes every field from the sent one's string.
	 */
	private static CRTCMessage roundTrip(CRTCMessage sent) {
		CRTCMessage received = new CRTCMessage();
		received.toCRTCMessgae(sent.toString());
		return received;
	}

	@Test
	public void addKeepsOffsetLengthTypeAndText() {
		// The text holds a "<" and a trailing newline, which must come back unchanged.
		CRTCMessage received = roundTrip(new CRTCMessage(12, "if (a < b) {\n", 3, RecievedMessageType.ADD));
		assertEquals(12, received.getOffset());
		assertEquals(3, received.getLength());
		assertEquals(RecievedMessageType.ADD, received.getMsgType());
		assertEquals("if (a < b) {\n", received.getText());
	}

	@Test
	public void deleteAndSelectionKeepOffsetLengthAndType() {
		for (RecievedMessageType type : new RecievedMessageType[] { RecievedMessageType.DELETE,
				RecievedMessageType.SELECTION }) {
			CRTCMessage received = roundTrip(new CRTCMessage(40, "", 7, type));
			assertEquals(40, received.getOffset());
			assertEquals(7, received.getLength());
			assertEquals(type, received.getMsgType());
		}
	}
}
