/*
 * Wraps another stream and counts every byte returned by read or skipped, so getProgress tells how
 * far a file has been consumed. Registered listeners are called on the reading thread each time
 * the count has grown by at least chunk bytes since the last call. With chunk 262144 and reads of
 * 100000 bytes, the calls come at 300000 and 600000.
 */
package DortaTix;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Eingabestrom, der die gelesenen Bytes zählt und nach jedem weiteren Block
 * seine Zuhörer (Fortschrittsanzeige) benachrichtigt
 */
public class MonitoredInputStream extends FilterInputStream {

    public interface StreamChangeListener {
        void stateChanged(MonitoredInputStream evt);
    }

    public final String name;               // Name der Datei
    private final int chunk;                // Blockgröße für die Benachrichtigung
    private long position = 0;
    private long lastNotified = 0;
    private final List<StreamChangeListener> listeners = new ArrayList<>();

    public MonitoredInputStream(InputStream in, String name, int chunk) {
        super(in);
        this.name = name;
        this.chunk = chunk;
    }

    public void addChangeListener(StreamChangeListener l) {
        listeners.add(l);
    }

    public long getProgress() {
        return position;
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        // The end-of-stream result -1 is not counted.
        if (b >= 0) {
            count(1);
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        if (n > 0) {
            count(n);
        }
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        long s = super.skip(n);
        count(s);
        return s;
    }

    private void count(long n) {
        position += n;
        // The distance from the last notification is compared, so one large read that spans
        // several chunks still notifies only once; a chunk of zero or less notifies on every
        // counted read.
        if (position - lastNotified >= chunk) {
            lastNotified = position;
            for (StreamChangeListener l : listeners) {
                l.stateChanged(this);
            }
        }
    }
}
