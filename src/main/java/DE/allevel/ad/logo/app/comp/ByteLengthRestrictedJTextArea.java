/*
 * Swing text area that caps its content at a given number of UTF-8 bytes by checking keystrokes
 * before they change the text. A key listener works out the length the text would have after the
 * edit, as current bytes minus the bytes of any selection the edit replaces plus the bytes
 * inserted. It consumes the event when that total exceeds the limit. Typed characters, Enter and
 * Ctrl+V pastes are checked this way, and a blocked paste also shows a warning dialog.
 */
package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Util;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.UnsupportedEncodingException;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class ByteLengthRestrictedJTextArea extends JTextArea {
    private static final long serialVersionUID = -1940366138581834387L;

    /**
     * Limit that every check compares against; it is set once, by the constructor.
     */
    private int maxLength;

    /**
     * @param maxByteLength
     *            maximum length of the content in UTF-8 bytes
     */
    public ByteLengthRestrictedJTextArea(final int maxByteLength) {
        super();
        this.maxLength = maxByteLength;
        this.addKeyListener(new KeyAdapter() {
            // Runs before the character is inserted, so consuming the event keeps it out of the
            // text. Example: text "abc" (3 bytes) with "b" selected, typing "ü" (2 bytes) gives 3
            // - 1 + 2 = 4; with a limit of 3 the key is dropped.
            public void keyTyped(KeyEvent ke) {
                try {
                    String value = ByteLengthRestrictedJTextArea.this.getText();

                    // A typed character replaces the selection, so the selection's bytes are
                    // subtracted; with nothing selected getSelectedText is null, counted as zero
                    // bytes.
                    String selectValue = (null == ByteLengthRestrictedJTextArea.this.getSelectedText()) ? ""
                            : ByteLengthRestrictedJTextArea.this.getSelectedText();
                    String newVal = getKeyChar(ke);
                    int length = (value.getBytes("UTF-8").length - selectValue.getBytes("UTF-8").length)
                            + newVal.getBytes("UTF-8").length;
                    if (length > maxLength) {
                        ke.consume();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void keyPressed(KeyEvent ke) {
                try {
                    String value = ByteLengthRestrictedJTextArea.this.getText();
                    // Paste is checked on key press because Swing's paste binding acts on that
                    // event, and consuming it before the bindings run stops the paste.
                    if (ke.isControlDown() && ke.getKeyCode() == KeyEvent.VK_V) {
                        try {
                            String selectValue = (null == ByteLengthRestrictedJTextArea.this.getSelectedText()) ? ""
                                    : ByteLengthRestrictedJTextArea.this.getSelectedText();
                            // The whole clipboard text counts as the insertion that replaces the
                            // selection.
                            String ret = Util.getSysClipboardText();
                            int length = (value.getBytes("UTF-8").length - selectValue.getBytes("UTF-8").length)
                                    + ret.getBytes("UTF-8").length;
                            if (length > maxLength) {
                                JOptionPane
                                        .showMessageDialog(
                                                SwingUtilities.getWindowAncestor(ByteLengthRestrictedJTextArea.this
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
                    } else {
                        // Enter is also checked on press, since the line break is inserted by the
                        // key binding rather than as a typed character.
                        if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
                            String selectValue = (null == ByteLengthRestrictedJTextArea.this.getSelectedText()) ? ""
                                    : ByteLengthRestrictedJTextArea.this.getSelectedText();
                            String newVal = getKeyChar(ke);
                            int length = (value.getBytes("UTF-8").length - selectValue.getBytes("UTF-8").length)
                                    + newVal.getBytes("UTF-8").length;
                            if (length > maxLength) {
                                ke.consume();
                            }
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * @param keyEvent
     * @return the character of the key event as a string
     */
    protected String getKeyChar(KeyEvent keyEvent) {
        // Overridable hook for the character that is counted as the insertion.
        return Character.toString(keyEvent.getKeyChar());
    }
}
