/*
 * Wraps an Apache HttpClient entity so that copying its bytes reports progress through a
 * ProgressCallback. writeTo sends the entity's output through ProgressFilterOutputStream, which
 * forwards the data in 1024-byte chunks and reports after each chunk. toBytesArray instead reads
 * the content into an array of a given size and reports after each read. Both paths report the
 * rounded percentage of bytes done minus 10.
 */
package DE.allevel.ad.logo.dialog.comp;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

public class ProgressHttpEntityWrapper extends HttpEntityWrapper {

    private final ProgressCallback progressCallback;

    public ProgressHttpEntityWrapper(final HttpEntity entity, final ProgressCallback progressCallback) {
        super(entity);
        this.progressCallback = progressCallback;
    }
    
    /**
     * Copies each read to offset start of an array of exactly totalSize bytes, so the content must
     * be no longer than totalSize. Example: with totalSize 2048, the first 1024 bytes report
     * round(50.0) - 10 = 40.
     */
    public byte[] toBytesArray(final int totalSize) throws IOException {
    	byte[] data = new byte[totalSize];
        final InputStream is = wrappedEntity.getContent();
        byte[] buf = new byte[1024];
        int read = 0;
    	int start = 0;
        while ((read = is.read(buf, 0, buf.length)) != -1) {
        	System.arraycopy(buf, 0, data, start, read);
        	start += read;
        	final int value = Math.round( (float)start/totalSize * 100);
            progressCallback.progress(value - 10);
        }
    	return data;
    }
    
    @Override
    public void writeTo(final OutputStream out) throws IOException {
        // An output stream that is already a ProgressFilterOutputStream is used as it is, so its
        // bytes are not counted by a second wrapper.
        wrappedEntity.writeTo(out instanceof ProgressFilterOutputStream ? out :
            new ProgressFilterOutputStream(out, progressCallback, getContentLength()));
    }
 
    public interface ProgressCallback {
        void progress(int progress);
    }

    /**
     * transferred keeps growing across all write calls on this stream and is measured against
     * totalBytes, the wrapped entity's content length taken when writeTo created the stream.
     */
    static class ProgressFilterOutputStream extends FilterOutputStream {
        private final ProgressCallback progressCallback;
        private long transferred;
        private final long totalBytes;
 
        ProgressFilterOutputStream(final OutputStream out, final ProgressCallback progressCallback, final long totalBytes) {
            super(out);
            this.progressCallback = progressCallback;
            this.transferred = 0;
            this.totalBytes = totalBytes;
        }
 
        @SuppressWarnings("unused")
		public void write(final byte[] b, final int off, final int len) throws IOException {
        	int length = len;
        	int offSet = off;
        	int SIZE = 1024;
        	// Splits the block so the callback fires at least once per 1024 bytes. Example: len
        	// 2500 writes 1024, 1024 and 452 bytes, with three callbacks.
        	while (length > 0) {
        		if (length >= SIZE) {
        			out.write(b, offSet, SIZE); 
        			transferred += SIZE;
                    progressCallback.progress(getCurrentProgress());
                    length = length - SIZE;
                    offSet = offSet + SIZE;
        		} else {
        			out.write(b, offSet, length);
        			transferred += length;
                    progressCallback.progress(getCurrentProgress());
                    length = 0;
        		}
        	}
        }
        
        private int getCurrentProgress() {
            final int value = Math.round( (float)transferred/totalBytes * 100);
			return value - 10;
		}
    }

}
