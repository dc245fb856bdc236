/*
 * Filters typing in a JTextPane, caps the size of its text and enables an apply button once the
 * text changes. keyPressed saves the text before each keystroke and keyReleased compares against
 * it, so the adapter must be registered on a JTextPane only.
 */
package DE.allevel.ad.logo.dialog.comp.display;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.UnsupportedEncodingException;

import javax.swing.JButton;
import javax.swing.JTextPane;

public class EmailReceiverPaneKeyAdapter extends KeyAdapter {
    /**
     * Kept by the apply-button-only constructor; the length-only constructor leaves the button
     * null, so no button is enabled.
     */
    private int inputLength=1020;
    private JButton applyBtn;
    private String oldText;
    public EmailReceiverPaneKeyAdapter(int inputLength,JButton applyBtn){
        this.inputLength=inputLength;
        this.applyBtn=applyBtn;
    }
    public EmailReceiverPaneKeyAdapter(JButton applyBtn){
        this.applyBtn=applyBtn;
    }
    public EmailReceiverPaneKeyAdapter(int inputLength){
        this.inputLength=inputLength;
    }
    public void keyPressed(KeyEvent e){
        oldText=((JTextPane) e.getSource()).getText();
    }
    public void keyTyped(KeyEvent e){
        int keyChar=e.getKeyChar();
        // Only digits, ASCII letters, underscore, at sign, period, minus, semicolon, space, plus
        // and double quote get through; any other typed character is consumed and not inserted.
        if(keyChar>=KeyEvent.VK_0&&keyChar<=KeyEvent.VK_9||
           keyChar>=KeyEvent.VK_A&&keyChar<=KeyEvent.VK_Z||
           keyChar>='a'&&keyChar<='z'||
           keyChar=='_'||
           keyChar=='@'||
           keyChar==KeyEvent.VK_PERIOD||
           keyChar==KeyEvent.VK_MINUS||
           keyChar==KeyEvent.VK_SEMICOLON||
           keyChar==KeyEvent.VK_SPACE||
           keyChar=='+'||
           keyChar=='"'){
            return;
        }else{
            e.consume();
            return;
        }
    }
    public void keyReleased(KeyEvent e){
        JTextPane tp=(JTextPane)e.getSource();
        try {
            // Text whose UTF-8 byte count passes the limit is cut to its first inputLength
            // characters.
            if(tp.getText().getBytes("UTF-8").length>inputLength){
                tp.setText(tp.getText().substring(0, inputLength));
            }
            if(null!=applyBtn&&!tp.getText().equals(oldText)){
                applyBtn.setEnabled(true);
            }
        }catch(UnsupportedEncodingException ex){
            ex.printStackTrace();
        }
    }
}
