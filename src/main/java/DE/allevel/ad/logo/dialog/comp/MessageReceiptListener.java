/*
 * Callback interface for being told when a message display is received.
 */
package DE.allevel.ad.logo.dialog.comp;

public interface MessageReceiptListener {
    public void messageReceipt(MessageDisplay md);
}
