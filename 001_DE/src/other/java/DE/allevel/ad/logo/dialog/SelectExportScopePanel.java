/*
 * Lets the user choose between exporting the whole drawing or only the current selection, using
 * two radio buttons inside a titled BorderJPanel. The ButtonGroup keeps exactly one of them
 * chosen, and getScope turns that choice into one of the two int constants.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class SelectExportScopePanel extends DataInputPanel
{
    protected BorderJPanel fBorder;
    protected JRadioButton fWholeDrawingButton;
    protected JRadioButton fSelectionButton;
    
    // Konstanten fr die einzelnen Mglichkeiten (RadioButtons)
    public static final int WHOLE_DRAWING = 1;
    public static final int SELECTION = 0;

    
    public SelectExportScopePanel ()
    {
        super ();
        setLayout (new BorderLayout ());
        fBorder = new BorderJPanel ();
        fBorder.setLayout (new BoxLayout (fBorder, BoxLayout.Y_AXIS));
        fWholeDrawingButton = new JRadioButton ("Whole Drawing");
        fSelectionButton = new JRadioButton ("Selection");
        ButtonGroup buttonGroup = new ButtonGroup ();
        buttonGroup.add (fWholeDrawingButton);
        buttonGroup.add (fSelectionButton);

        fBorder.add (fWholeDrawingButton);
        fBorder.add (fSelectionButton);

        // Whole drawing is chosen when the panel opens.
        fWholeDrawingButton.setSelected (true);
        
        add (fBorder);
    }

    public int getScope ()
    {
        // Any state other than the selection button being chosen yields WHOLE_DRAWING, so the
        // result is 0 only for the selection button and 1 otherwise.
        if (fSelectionButton.isSelected ())
            return SELECTION;
        else
            return WHOLE_DRAWING;
    }
    
    public String getTitle ()
    {
        return Language.getString ("dialog.selectExportScope.title", "Export graphic");
    }

    public void setLabels ()
    {
        // Replaces the fixed English texts from the constructor with localized ones, using the
        // second argument as the fallback text.
        fBorder.setTitle (Language.getString ("dialog.selectExportScope.scope", "Scope"));
        fWholeDrawingButton.setText (Language.getString ("dialog.selectExportScope.wholeDrawing", "Whole drawing"));
        fSelectionButton.setText (Language.getString ("dialog.selectExportScope.selection", "Selection"));
    }
}
