/*
 * Copies everything from a readable channel into a file channel, flushes the file's content to
 * storage and closes both channels, even when the copy throws.
 */
package app.db;

import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;

public abstract class ChannelCopier {

    @SuppressWarnings("resource")
    public static final void copyChannel(ReadableByteChannel input, FileChannel output) throws IOException {
        try {
            // Up to API 23 the bytes go through stream wrappers in 4096-byte chunks, and the loop
            // ends when read returns -1 at end of stream.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                InputStream inputStream = Channels.newInputStream(input);
                OutputStream outputStream = Channels.newOutputStream(output);

                byte[] buffer = new byte[4096];
                while (true) {
                    int size = inputStream.read(buffer);
                    if (size <= 0)
                        break;

                    outputStream.write(buffer, 0, size);
                }

            } else {
                // Writes from file offset 0, with Long.MAX_VALUE only as an upper bound on the
                // byte count.
                output.transferFrom(input, 0, Long.MAX_VALUE);
            }

            // force(false) syncs the file content but not its metadata before the channels close.
            output.force(false);

        } finally {
            input.close();
            output.close();
        }
    }

}
