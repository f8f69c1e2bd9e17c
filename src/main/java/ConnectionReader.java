public final class ConnectionReader extends Thread {
	public ConnectionStreams connection;
	public volatile boolean dataPending;
	public volatile int lastByte;
	
	public ConnectionReader(ConnectionStreams cs) {
		connection = cs;
		// Starts reading as soon as it is built.
		start();
	}
	
	public final void run() {
		dataPending = false;
		for (;;) {
			try {
				lastByte = connection.input.read();
				if (lastByte == -1)
					break;
				// Waits until the consumer clears dataPending; the loop ends at end of stream or
				// when the connection fails.
				dataPending = true;
				// Wait until the byte has been handled.
				while (dataPending)
					sleep(100);
			}
			catch (Exception error) {
				break;
			}
		}
	}
}
