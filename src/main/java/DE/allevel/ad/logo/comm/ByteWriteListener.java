/*
 * Callback interface that receives the number of bytes written.
 */
package DE.allevel.ad.logo.comm;

public interface ByteWriteListener {
    public void bytesWritten (int bytes);
}
