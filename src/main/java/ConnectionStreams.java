import java.io.InputStream;
import java.io.OutputStream;

/**
 * Connection input and output streams.
 */
public final class ConnectionStreams {
	/** Input stream. */
	public InputStream input;
	/** Output stream. */
	public OutputStream output;
	
	/**
	 * Pairs the two streams of one connection.
	 */
	public ConnectionStreams(InputStream is, OutputStream os) {
		input = is;
		output = os;
	}
}
