/*
 * Checks the byte protocol two phones speak by wiring ConnectionStreams to in-memory or piped
 * streams and comparing what Protocol writes and reads. The name exchange runs its answering side
 * on a second thread over a pair of pipes. A reader thread is fed a stream that fails after one
 * byte. Moves and pings are checked as raw bytes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import org.junit.Test;

/** The byte protocol two phones speak. */
public class ProtocolTest {
	/**
	 * Gives fixed input and captures output, which written reads back.
	 */
	static ConnectionStreams streams(byte... input) {
		return new ConnectionStreams(new ByteArrayInputStream(input), new ByteArrayOutputStream());
	}

	static byte[] written(ConnectionStreams streams) {
		return ((ByteArrayOutputStream) streams.output).toByteArray();
	}

	@Test
	public void namesAreExchangedOnRequest() throws Exception {
		// Each pipe carries one direction, so the host reads what the client writes and the other
		// way round.
		PipedOutputStream toHost = new PipedOutputStream(), toClient = new PipedOutputStream();
		ConnectionStreams host = new ConnectionStreams(new PipedInputStream(toHost), toClient);
		ConnectionStreams client = new ConnectionStreams(new PipedInputStream(toClient), toHost);
		final boolean[] sent = new boolean[1];
		// sendStringOnRequest blocks until the host's request arrives, so it must run off the test
		// thread.
		Thread joining = new Thread(() -> {
			try {
				sent[0] = Protocol.sendStringOnRequest(client, "BOB");
			}
			catch (Exception error) {}
		});
		joining.start();
		assertEquals("BOB", Protocol.readString(host));
		joining.join();
		assertTrue(sent[0]);
		// A name can arrive a byte at a time.
		byte[] name = { 3, 'B', 'O', 'B' };
		ConnectionStreams slow = new ConnectionStreams(new ByteArrayInputStream(name) {
			public synchronized int read(byte[] bytes, int offset, int length) {
				// At most one byte per call, so readString has to keep reading until all three
				// name bytes are in.
				return super.read(bytes, offset, Math.min(length, 1));
			}
		}, new ByteArrayOutputStream());
		assertEquals("BOB", Protocol.readString(slow));
	}

	@Test
	public void onlyARequestIsAnswered() throws Exception {
		ConnectionStreams peer = streams((byte) Protocol.pingCode);
		assertFalse(Protocol.sendStringOnRequest(peer, "BOB"));
		assertEquals(0, written(peer).length);
		peer = streams((byte) Protocol.requestCode);
		assertTrue(Protocol.sendStringOnRequest(peer, "BOB"));
		assertArrayEquals(new byte[] { 3, 'B', 'O', 'B' }, written(peer));
		// A peer that has gone gives an empty name.
		peer = streams();
		assertEquals("", Protocol.readString(peer));
		// The request byte is written before the empty read.
		assertArrayEquals(new byte[] { (byte) Protocol.requestCode }, written(peer));
	}

	@Test
	public void readerHandsOnEachByteAndStopsWhenTheConnectionFails() throws Exception {
		ConnectionReader reader = new ConnectionReader(new ConnectionStreams(new InputStream() {
			boolean sent;

			public int read() throws IOException {
				if (sent)
					throw new IOException("connection lost");
				sent = true;
				return Protocol.moveCode;
			}
		}, null));
		Phone.waitFor(() -> reader.dataPending, 2000);
		assertEquals(Protocol.moveCode, reader.lastByte);
		// Clearing the flag lets the reader read again; that read throws, and the thread should
		// end.
		reader.dataPending = false;
		reader.join(2000);
		assertFalse(reader.isAlive());
	}

	@Test
	public void movesAreMirroredAndPingsAreOneByte() throws Exception {
		ConnectionStreams peer = streams();
		Protocol.sendMove(peer, 0);
		Protocol.sendMove(peer, 4);
		Protocol.sendPing(peer);
		// A move is 4 followed by 5 minus the pit, so pit 0 sends 5 and pit 4 sends 1.
		assertArrayEquals(new byte[] { 4, 5, 4, 1, 2 }, written(peer));
	}
}
