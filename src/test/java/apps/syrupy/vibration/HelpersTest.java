/*
 * Unit checks for small helpers in the app's support packages: listener dispatch in
 * ContextRegistry, channel copying, SQL placeholder building and a fixed-size object pool. Each is
 * driven directly, without the activity.
 */
package apps.syrupy.vibration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.context.ContextRegistry;
import app.db.ChannelCopier;
import app.db.PlaceholderUtil;
import app.pool.SynchronizedPool;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class HelpersTest extends AppTestBase {

    @Test
    public void contextRegistryDispatchesToListenersAndLateOnesUntilCleared() {
        ContextRegistry registry = new ContextRegistry();
        List<Context> seen = new ArrayList<>();
        androidx.activity.contextaware.OnContextAvailableListener listener = seen::add;
        registry.addListener(listener);
        // Adding the same listener twice still yields a single delivery below.
        registry.addListener(listener);
        assertTrue(seen.isEmpty());
        registry.dispatchContext(app);
        assertEquals(List.of(app), seen);
        // A listener added after dispatch gets the stored context at once.
        registry.addListener(seen::add);
        assertEquals(2, seen.size());
        registry.clearContext();
        // After clearContext no context is stored, so a new listener is not called.
        registry.addListener(seen::add);
        assertEquals(2, seen.size());
    }

    @Test
    public void channelCopierCopiesEverythingAndClosesBothChannels() throws Exception {
        byte[] data = new byte[10000];
        for (int i = 0; i < data.length; i++) {
            // The cast wraps every 256 bytes, giving a repeating pattern that exposes bytes
            // written out of place.
            data[i] = (byte) i;
        }
        File file = new File(app.getCacheDir(), "copy");
        ReadableByteChannel input = Channels.newChannel(new ByteArrayInputStream(data));
        FileChannel output = new RandomAccessFile(file, "rw").getChannel();
        ChannelCopier.copyChannel(input, output);
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
        // copyChannel closes both channels itself, so the caller must not reuse them.
        assertFalse(input.isOpen());
        assertFalse(output.isOpen());
    }

    @Test
    public void placeholdersAreJoinedByCommas() {
        StringBuilder builder = PlaceholderUtil.newStringBuilder();
        PlaceholderUtil.appendPlaceholders(builder, 3);
        assertEquals("?,?,?", builder.toString());
        // A count of zero appends nothing, not even a comma.
        PlaceholderUtil.appendPlaceholders(builder, 0);
        assertEquals("?,?,?", builder.toString());
    }

    @Test
    public void synchronizedPoolKeepsReleasedInstancesUpToItsSize() {
        SynchronizedPool pool = new SynchronizedPool(1);
        assertNull(pool.acquire());
        Object first = new Object();
        assertTrue(pool.release(first));
        // Releasing an instance already in the pool throws rather than storing it twice.
        assertThrows(IllegalStateException.class, () -> pool.release(first));
        // With the single slot full, a further release is refused and returns false.
        assertFalse(pool.release(new Object()));
        assertSame(first, pool.acquire());
        // acquire removes the instance, leaving the pool empty again.
        assertNull(pool.acquire());
    }
}
