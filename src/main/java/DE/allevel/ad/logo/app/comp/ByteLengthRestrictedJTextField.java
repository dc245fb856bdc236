/*
 * Single-line version of the same UTF-8 byte cap: a key listener rejects typed characters and
 * Ctrl+V pastes whose result would pass the limit. The result's length is current bytes minus
 * selected bytes plus inserted bytes. The limit exists only as the constructor parameter captured
 * by the listener, and a blocked paste shows a warning dialog.
 */
package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Util;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.UnsupportedEncodingException;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class ByteLengthRestrictedJTextField extends JTextField {
    private static final long serialVersionUID = -1940366138581834387L;

    /**
     * @param maxByteLength
     *            maximum length of the content in UTF-8 bytes
     */
    public ByteLengthRestrictedJTextField(final int maxByteLength) {
        super();
        // The anonymous listener captures maxByteLength, so the limit is fixed for the life of the
        // field.
        this.addKeyListener(new KeyAdapter() {
            // Consuming the event here stops the character from being inserted. Example: "ab" with
            // nothing selected and a limit of 2, typing "é" (2 bytes) gives 2 - 0 + 2 = 4 > 2, so
            // it is dropped; typing it over a selected "b" gives 2 - 1 + 2 = 3, still dropped.
            public void keyTyped(KeyEvent ke) {
                try {
                    String value = ByteLengthRestrictedJTextField.this.getText();

                    String selectValue = (null == ByteLengthRestrictedJTextField.this.getSelectedText()) ? ""
                            : ByteLengthRestrictedJTextField.this.getSelectedText();
                    String newVal = Character.toString(ke.getKeyChar());

                    int length = (value.getBytes("UTF-8").length - selectValue.getBytes("UTF-8").length)
                            + newVal.getBytes("UTF-8").length;
                    if (length > maxByteLength) {
                        ke.consume();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void keyPressed(KeyEvent ke) {
                // Only Ctrl+V is checked on press; all other keys are left to keyTyped.
                if (ke.isControlDown() && ke.getKeyCode() == KeyEvent.VK_V) {
                    try {
                        String value = ByteLengthRestrictedJTextField.this.getText();
                        String selectValue = (null == ByteLengthRestrictedJTextField.this.getSelectedText()) ? ""
                                : ByteLengthRestrictedJTextField.this.getSelectedText();
                        // The full clipboard text is counted as the insertion.
                        String ret = Util.getSysClipboardText();
                        int length = (value.getBytes("UTF-8").length - selectValue.getBytes("UTF-8").length)
                                + ret.getBytes("UTF-8").length;
                        if (length > maxByteLength) {
                            JOptionPane
                                    .showMessageDialog(
                                            SwingUtilities.getWindowAncestor(ByteLengthRestrictedJTextField.this
                                                    .getParent()),
                                            Language.getString("dialog.logoSetting.error.maxByteLength",
                                                    "The length of content must be less than " + maxByteLength
                                                            + " bytes. Paste blocked.", new Object[] { maxByteLength }),
                                            Language.getString("raster.titlepanel.info", "Info"),
                                            JOptionPane.WARNING_MESSAGE);
                            ke.consume();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });

    }

}
