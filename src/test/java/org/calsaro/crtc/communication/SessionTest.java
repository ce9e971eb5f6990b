package org.calsaro.crtc.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.calsaro.crtc.actions.CommGUI;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.widgets.Display;
import org.jivesoftware.smack.packet.Message;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.service.prefs.Preferences;

/**
 * alice and bob, logged in at once to the prosody of server/start (crtc.server=127.0.0.1), as the
 * plug-in joins them: PrimitiveConnections.Connect() gives each its CRTC_paketManger.
 */
public class SessionTest {

	private static PrimitiveConnections bob;
	private static PrimitiveConnections alice;
	private static boolean bobConnected;
	/**
	 * Connect results are kept and asserted in a test, so a failed log-in shows as a test failure.
	 */
	private static boolean aliceConnected;
	private static final BlockingQueue<Object> bobReceived = new LinkedBlockingQueue<Object>();
	private static final Preferences prefs = InstanceScope.INSTANCE.getNode("org.calsaro.crtc");

	@BeforeClass
	public static void logInBoth() {
		// the plug-in's message boxes need the display; it belongs to this thread
		Display.getDefault();
		bob = new PrimitiveConnections("bob", "bobpass");
		bobConnected = bob.Connect();
		alice = new PrimitiveConnections("alice", "alicepass");
		aliceConnected = alice.Connect();
		// Every message bob's packet manager passes on lands in this queue.
		bob.getCm().addObserver((observable, message) -> bobReceived.add(message));
	}

	private static void sendToBob(String text, Message_type type) {
		// Clearing first keeps a leftover message from an earlier send from answering the next
		// poll.
		bobReceived.clear();
		alice.getCm().setDestination("bob@gmail.com");
		alice.getCm().send_message(text, type);
	}

	private static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Checks up to 100 times, 100 ms apart (about 10 seconds), then once more for the result.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		return condition.getAsBoolean();
	}

	@Test
	public void logInListsTheOnlineContactAndRefusesAWrongPassword() {
		assertTrue(bobConnected);
		assertTrue(aliceConnected);
		assertTrue(alice.getOnlineContacts().contains("bob@gmail.com"));
		PrimitiveConnections refused = new PrimitiveConnections("alice", "wrong");
		assertFalse(refused.Connect());
		refused.disConnect(); // its connection is open, with no packet manager
		String server = System.getProperty("crtc.server");
		System.setProperty("crtc.server", "127.0.0.2"); // nothing listens there
		try {
			assertFalse(new PrimitiveConnections("alice", "alicepass").Connect());
		} finally {
			// Restored in finally so later tests still reach the local server.
			System.setProperty("crtc.server", server);
		}
	}

	@Test
	public void editsReachThePeerAsSent() throws Exception {
		Message chat = new Message("bob@gmail.com"); // an ordinary chat message, without the CRTC extension
		chat.setFrom("alice@gmail.com/Smack");
		chat.setBody("hello");
		// A message without the CRTC extension must not stop the edit that follows from arriving.
		bob.getCm().processPacket(chat);
		// 100 keeps offset 3 inside the document, so the edit is delivered at once.
		CommGUI.docLen = 100;
		String edit = new CRTCMessage(3, "if (a < b && c) {", 0, RecievedMessageType.ADD).toString();
		sendToBob(edit, Message_type.NORMAL);
		assertEquals(edit, bobReceived.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void anEditPastTheDocumentEndWaitsUntilTheDocumentIsLongEnough() throws Exception {
		CommGUI.docLen = 0;
		// Offset 5 lies past a document of length 0, so x is held back while y at offset 0 passes.
		sendToBob("5»0»ADD»x", Message_type.NORMAL);
		sendToBob("0»0»ADD»y", Message_type.NORMAL);
		assertEquals("0»0»ADD»y", bobReceived.poll(10, TimeUnit.SECONDS));
		// bob's listener takes one message after the other: once it has taken a STOP, it is done with y
		sendToBob("STOP", Message_type.STOP);
		assertTrue(waitFor(() -> bob.getCm().getDestination().isEmpty()));
		// With length 10, z is delivered first and then the held x, in that order.
		CommGUI.docLen = 10;
		sendToBob("1»0»ADD»z", Message_type.NORMAL);
		assertEquals("1»0»ADD»z", bobReceived.poll(10, TimeUnit.SECONDS));
		assertEquals("5»0»ADD»x", bobReceived.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void aStopSentOrReceivedLeavesBothSidesReadyForANewSession() throws Exception {
		// getBoolean below defaults to true, so only an explicit reset to false passes.
		prefs.putBoolean("insession", true);
		bob.getCm().setDestination("alice@gmail.com");
		alice.getCm().setDestination("bob@gmail.com");
		alice.stopSession();
		assertTrue(waitFor(() -> bob.getCm().getDestination().isEmpty()));
		assertFalse(prefs.getBoolean("insession", true));
		// a new session then waits for a new pick of the file and takes a new incoming file
		CRTC_paketManger.selected_file = "Shared.java";
		CRTC_fileManager.init = false;
		bob.stopSession(); // bob has no destination left, so only his own state is reset
		assertEquals("", CRTC_paketManger.selected_file);
		assertTrue(CRTC_fileManager.init);
		CRTC_paketManger.selected_file = "Shared.java";
		CRTC_fileManager.init = false;
		sendToBob("STOP", Message_type.STOP);
		assertTrue(waitFor(() -> CRTC_fileManager.init));
		assertEquals("", CRTC_paketManger.selected_file);
		// the file manager of a new session reports the received file to the packet manager
		alice.setNewSession("nobody@gmail.com");
		// Exactly one observer: the packet manager, registered once per new session.
		assertEquals(1, alice.getCm().getCrtcFileManger().countObservers());
	}

	@Test
	public void syncRecvWritesTheTextToTheSelectedFile() throws Exception {
		File file = File.createTempFile("Shared", ".java");
		CRTC_paketManger.selected_file = file.getPath();
		String text = "class Shared {\n\tboolean b = 1 < 2 && true;\n}\n";
		sendToBob(text, Message_type.SYNC_RECV);
		// Polls until the file holds exactly the sent text.
		assertTrue(waitFor(() -> {
			try {
				return new String(Files.readAllBytes(file.toPath()), Charset.defaultCharset()).equals(text);
			} catch (java.io.IOException e) {
				return false;
			}
		}));
	}
}
