/*
 * Checks that CRTCEventSource tells its listener once a process of the watched name runs, and
 * stays silent for a process named java. Both programs are copies of /bin/sleep in temporary
 * directories, started with 30 so they outlive the waits. Both processes are destroyed in the
 * finally block, whatever the assertions give.
 */
package org.calsaro.crtc.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EventObject;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class CRTCEventSourceTest {

	@Test
	public void tellsItsListenerWhenAProcessOfTheWatchedNameStarts() throws Exception {
		BlockingQueue<EventObject> events = new LinkedBlockingQueue<EventObject>();
		// a program named java whose command line is too short to name a class
		Path java = Files.createTempDirectory("crtc").resolve("java");
		Files.copy(new File("/bin/sleep").toPath(), java);
		assertTrue(java.toFile().setExecutable(true));
		Process shortJava = new ProcessBuilder(java.toString(), "30").start();
		CRTCEventSource source = new CRTCEventSource();
		source.addEventListener(events::add, "CrtcWatched");
		// Two seconds without an event shows the short java command line is not taken for the
		// watched name.
		assertEquals(null, events.poll(2, TimeUnit.SECONDS));

		// a program named after the watched name: a copy of sleep
		Path program = Files.createTempDirectory("crtc").resolve("CrtcWatched");
		Files.copy(new File("/bin/sleep").toPath(), program);
		assertTrue(program.toFile().setExecutable(true));
		Process process = new ProcessBuilder(program.toString(), "30").start();
		try {
			// Twenty seconds give the source time to see the new process; the event's running()
			// must give the watched name.
			EventObject event = events.poll(20, TimeUnit.SECONDS);
			assertEquals("CrtcWatched", ((CRTCEventClass) event).running());
		} finally {
			process.destroy();
			shortJava.destroy();
		}
	}
}
