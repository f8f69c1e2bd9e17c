/**
 * Sends small byte messages over ConnectionStreams. readString sends a request code and then reads
 * a one-byte length followed by that many bytes. The peer must answer through sendStringOnRequest,
 * which waits for the request code and replies with the length and the bytes. sendPing sends a
 * single code byte; sendMove sends the move code followed by 5 - selected, which maps hole 0 to 5
 * and hole 5 to 0.
 */
public final class Protocol {
    public static int requestCode= 1;
    public static int pingCode= 2;
    public static int replyCode= 3;
    
    public static int moveCode= 4;
    
    public static final String readString(ConnectionStreams streams) throws Exception {
        streams.output.write(requestCode);
        streams.output.flush();

        int len;
        // End of stream gives an empty string instead of an error.
        if((len= streams.input.read()) != -1) {
            byte[] bytes= new byte[len];
            // A string can arrive in several reads.
            int got= 0, n;
            while(got < len && (n= streams.input.read(bytes, got, len - got)) != -1)
                got+= n;
            
            return new String(bytes);
        }
        else return "";
    }

    public static final boolean sendStringOnRequest(ConnectionStreams streams, String text) throws Exception {
        // Any byte other than the request code is consumed, and false is returned.
        if(streams.input.read() == requestCode) {
            byte[] bytes= text.getBytes();
            // write(int) sends only the low byte, so the text must be at most 255 bytes.
            streams.output.write(bytes.length);
            streams.output.write(bytes);
            streams.output.flush();
            
            return true;
        }
        else return false;
    }

    public static final void sendPing(ConnectionStreams streams) throws Exception {
        streams.output.write(pingCode);
        streams.output.flush();
    }
    
    public static final void sendMove(ConnectionStreams streams, int selected) throws Exception {
        streams.output.write(moveCode);
        streams.output.write(5 - selected);
        streams.output.flush();
    }
}
