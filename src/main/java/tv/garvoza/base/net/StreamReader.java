/*
 * Reads a stream to its end in 1024-byte chunks and returns all the bytes as one array, leaving
 * the input stream open for the caller to close.
 */
package tv.garvoza.base.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamReader {
    public StreamReader() {
        super();
    }

    public byte[] readBytes(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while(true) {
            int read = input.read(buffer);
            if(read == -1) {
                break;
            }

            output.write(buffer, 0, read);
            output.flush();
        }

        output.close();
        return output.toByteArray();
    }
}
