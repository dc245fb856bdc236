package DE.allevel.ad.logo.dialog.comp.display;

import DE.allevel.ad.logo.model.Mode;
import DE.allevel.ad.logo.model.ModeFriday;
import DE.allevel.ad.logo.model.ModeMonday;
import DE.allevel.ad.logo.model.ModeSaturday;
import DE.allevel.ad.logo.model.ModeSunday;
import DE.allevel.ad.logo.model.ModeThursday;
import DE.allevel.ad.logo.model.ModeTuesday;
import DE.allevel.ad.logo.model.ModeUniversal;
import DE.allevel.ad.logo.model.ModeWednesday;
import DE.allevel.ad.logo.model.ParameterItem;

import java.awt.Component;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 Cell editor for modes.
 It shows the mode as checkboxes with the initials of Mon, Tue, ....
 Every day, which is included in the mode, is checked.
 */
public class ModeCellEditor extends ParameterItemDisplayCellEditor {

  /**
   * The order is Monday to Sunday. Checkbox i always stands for fDayModes[i].
   */
  protected static final Mode[] fDayModes = {
     new ModeMonday(),
     new ModeTuesday(),
     new ModeWednesday(),
     new ModeThursday(),
     new ModeFriday(),
     new ModeSaturday(),
     new ModeSunday() };

   protected JCheckBox[] fCheckBoxes;

  /**
   * the editor component
   */
  protected JPanel fEditorComponent = new JPanel();

  /**
     The edited mode
  */
  private Mode fMode;

  /**
    Default constructor.
  */
  public ModeCellEditor() {
    fEditorComponent.setLayout(new BoxLayout(fEditorComponent, BoxLayout.X_AXIS));
    fEditorComponent.setFocusCycleRoot(true);
    fCheckBoxes = new JCheckBox[fDayModes.length];
    for (int i = 0; i < fDayModes.length; i++) {
      // The label is the first letter of the abbreviation; the tooltip shows the full mode name.
      fCheckBoxes[i] = new JCheckBox(fDayModes[i].getAbbreviation().substring(0,1));
      fCheckBoxes[i].setVerticalTextPosition(SwingConstants.TOP);
      fCheckBoxes[i].setHorizontalTextPosition(SwingConstants.CENTER);
      fCheckBoxes[i].setIconTextGap(0);
      fCheckBoxes[i].setToolTipText( fDayModes[i].toString() );
      fEditorComponent.add(fCheckBoxes[i]);
    }
  }


  /**
    Selects the check boxes of the days contained in the mode
    of the parameter item and returns the editor.

    @param value the edited parameter item.

    @return the panel with the check boxes
  */
  public Component getDisplayCellEditorComponent(LogoDisplay logoDisplay, Object value,
                                                 boolean isSelected, int row, int column)
  {
    super.getDisplayCellEditorComponent(logoDisplay, value, isSelected, row, column);
    if (fParameterItem != null) {
      // The value is cast to ParameterItem, so it must be one whenever fParameterItem is set.
      Object aValue = ((ParameterItem) value).getValue();
      if (aValue instanceof Mode) {
        fMode = (Mode) aValue;
        for (int i = 0; i < 7; i++) {
          // Each day mode is tested by its first day only.
          if (fMode.contains(fDayModes[i].getDays()[0]))
            fCheckBoxes[i].setSelected(true);
          else
            fCheckBoxes[i].setSelected(false);
        }
      }
    }
    // The panel is returned even when the value is not a Mode. The checkboxes then keep their
    // previous state.
    return fEditorComponent;
  }


  /**
   Stores a universal mode, which represents the check boxes which are selected,
   into the parameter item.

   @return the parameter item
   */
  public Object getCellEditorValue() {
    // The bits of all checked days are ORed together, so no checked day gives mode 0.
    int logoMode = 0;
    for (int i = 0; i < fDayModes.length; i++)
       if (fCheckBoxes[i].isSelected())
         logoMode |= fDayModes[i].getLogoMode();
    // A ModeUniversal is always stored, whatever mode type the item held before.
    ModeUniversal universalMode = new ModeUniversal();
    universalMode.setLogoMode(logoMode);
 fParameterItem.setValue(universalMode);
 // Each call to getCellEditorValue writes into the model and fires a set event.
 fParameterItem.getParameter().fireParameterSetEvent();
    return fParameterItem;
 }


} // endof class
