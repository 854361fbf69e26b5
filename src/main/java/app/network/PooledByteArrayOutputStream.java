/*
 * A ByteArrayOutputStream that borrows its backing array from a ByteArrayPool instead of
 * allocating one. The constructor takes an initial array from the pool, each write grows it
 * through ensureCapacity, and close or finalize hands it back to the pool.
 */
package app.network;

import com.android.volley.toolbox.ByteArrayPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PooledByteArrayOutputStream extends ByteArrayOutputStream {
	private final ByteArrayPool pool;

	@Override
    public synchronized void write(byte[] data, int off, int len) {
        ensureCapacity(len);
        super.write(data, off, len);
    }

	@Override
    public synchronized void write(int i) {
    	ensureCapacity(1);
    	super.write(i);
    }

    public PooledByteArrayOutputStream(ByteArrayPool pool, int initialBufferSize) {
    	this.pool = pool;
    	// Asks for at least 256 bytes; the pool may hand out a larger array.
    	buf = pool.getBuf(Math.max(initialBufferSize, 256));
    }

    // Grows the buffer from the pool to twice the needed size and returns the old one
    private void ensureCapacity(int i) {
    	if ((count + i) > buf.length) {
    		// Example: with count 300 and a 512-byte buf, a 300-byte write needs 600, so an array
    		// of at least 1200 bytes is requested.
    		byte[] bArr = pool.getBuf((count + i) * 2);
    		System.arraycopy(buf, 0, bArr, 0, count);
    		pool.returnBuf(buf);
    		buf = bArr;
    	}
    }

	@Override
    public void close() throws IOException {
    	pool.returnBuf(buf);
    	// With buf null, any later write fails in ensureCapacity instead of touching an array the
    	// pool may already have given out.
    	buf = null;
    	super.close();
    }

    @Override
    public void finalize() {
    	pool.returnBuf(buf);
    }
}
