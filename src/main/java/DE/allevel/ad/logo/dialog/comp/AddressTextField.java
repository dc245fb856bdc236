/*
 * Address input that puts the text field in the centre and a narrow button on its right. Getting
 * and setting the text go straight to the field.
 */
package DE.allevel.ad.logo.dialog.comp;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Address input: a text field with a small button beside it that opens an address selection (for
 * example the list of VM addresses). The button runs the action set with setButtonAction.
 */
public class AddressTextField extends JPanel {

    private static final long serialVersionUID = 1L;

    protected JTextField fTextField = new JTextField();

    protected JButton fButton = new JButton("...");

    public AddressTextField() {
        super(new BorderLayout(0, 0));
        // The field's own border is replaced by a 2-pixel left inset.
        fTextField.setBorder(new EmptyBorder(0, 2, 0, 0));
        // The button can't take focus, so tabbing moves from field to field.
        fButton.setFocusable(false);
        // Only the width of 20 counts, because BorderLayout gives the east button the panel's full
        // height.
        fButton.setPreferredSize(new Dimension(20, 0));
        add(fTextField, BorderLayout.CENTER);
        add(fButton, BorderLayout.EAST);
    }

    /**
     * The button keeps its "..." label whatever the action's name.
     */
    public void setButtonAction(Action action) {
        fButton.setAction(action);
        // setAction replaces the button text with the action's name, so the label is set again
        // afterwards.
        fButton.setText("...");
    }

    public void setText(String text) {
        fTextField.setText(text);
    }

    public String getText() {
        return fTextField.getText();
    }
}
