/*
 * Builds a vertical stack of titled groups for editing a float/integer conversion: a data group
 * with a type combo box and a VD address spinner, a resolution group with an editable combo box,
 * and, only when requested, an extended-input (eAx) group. The private get...Panel methods create
 * their components lazily, and the constructor calls them in display order. addListeners depends
 * on typeComboBox and vdField, which exist only after getDataPanel has run. Owning panels read and
 * write values through the public getters and setters, and fetch the decimal place panel through
 * getDecimalPanel, because this panel never adds it to its own layout.
 */
package DE.allevel.ad.logo.model.panel;

import CH.ifa.draw.util.Storable;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.FloatIntegerDecimalPlacePanel;
import DE.allevel.ad.logo.dialog.comp.IntegerOrReferenceRasterGroupPanel;
import DE.allevel.ad.logo.model.FloatIntegerParameter;
import DE.allevel.ad.logo.model.IntegerOrBlockReference;
import DE.allevel.ad.logo.textedit.FloatComboBoxEditor;
import DE.allevel.ad.logo.util.IntValueProperties;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Util;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * This is the parameter panel for float to integer and integer to float block.
 */

public class FloatIntegerDataPanel extends VerticalRasterPanel {


   private static final long serialVersionUID = -566167050273379743L;

   // default dimensions for all panels and titles
   protected final Dimension PANEL_SIZE = new Dimension(RasterConstants.RASTER_SIZE * 20,
         (int) (RasterConstants.RASTER_SIZE * 3.5));
   protected final Dimension TITLE_SIZE = new Dimension(RasterConstants.RASTER_SIZE * 4 - 2,
         RasterConstants.LABEL_HEIGHT);
   protected final Dimension COMBOX_SIZE = new Dimension(RasterConstants.RASTER_SIZE * 3,
         RasterConstants.JTEXT_COMOBOX_HEIGHT);

   // The decimal separator of the active locale.
   private static char fDecimalSeparator = new DecimalFormat().getDecimalFormatSymbols().getDecimalSeparator();
   /**
    * Built from the active locale's separator, so the listed values match what the user types.
    * This field must stay declared after fDecimalSeparator, because static initializers run in
    * textual order. Index 4 is the "0<separator>1" entry, which getResPanel selects by default.
    */
   protected static final String[] RES_DATA = { "1000", "100", "10", "1", "0" + fDecimalSeparator + "1",
         "0" + fDecimalSeparator + "01", "0" + fDecimalSeparator + "001" };

   /**
    * dataPanel holds the type and VD rows; resolutionPanel holds the resolution row.
    */
   private RasterGroupPanel dataPanel, resolutionPanel;

   private HorizontalRasterPanel resPanel;

   /**
    * Stays null unless the constructor gets isWithEax true, so getEaxValue, setReferenceList and
    * setEaxProperties need a panel built with eAx.
    */
   private IntegerOrReferenceRasterGroupPanel eaxPanel;

   private JLabel resTitle;

   private JComboBox resComboBox;

   private HorizontalRasterPanel addressPanel;

   private JLabel vdTitle;

   private EditableNumericSpinner vdField;

   private HorizontalRasterPanel typePanel;

   private JLabel typeTitle;

   private JComboBox typeComboBox;

   /**
    * Used by getDataPanel as both the language key and the fallback text of the data group.
    */
   private String title;

   private FloatIntegerDecimalPlacePanel decimalPanel;


   /**
    * The groups are added top to bottom: data, then resolution, then eAx when requested.
    * addListeners must come after getDataPanel, which creates the combo box and spinner that the
    * listener uses.
    */
   public FloatIntegerDataPanel(String title, boolean isWithEax) {
      this.title = title;

      add(getDataPanel().getSecondLevelRasterGroupPanel());
      add(getResolutionPanel().getSecondLevelRasterGroupPanel());
      if (isWithEax) {
         add(getEaxPanel().getSecondLevelRasterGroupPanel());
      }
      // Created here but not added to this layout; owning panels reach it through getDecimalPanel.
      decimalPanel = new FloatIntegerDecimalPlacePanel();
      addListeners();

   }


   /**
    * The index points into FloatIntegerParameter.TYPE_DATA, and JComboBox returns -1 when nothing
    * is selected.
    */
   public int getTypeValue() {
      return typeComboBox.getSelectedIndex();
   }


   public IntValueProperties getVDValue() {
      return vdField.getValueProperties();
   }


   /**
    * Reads the editor rather than the selected item, so a value the user typed counts as well as
    * one picked from RES_DATA.
    */
   public Float getResolutionValue() {
      return ((FloatComboBoxEditor) resComboBox.getEditor()).getValue();
   }


   public void setVDValue(IntValueProperties value) {

      // The spinner gets the result of Util.deepCopy, not the object the caller passed in.
      IntValueProperties copyOfValue = (IntValueProperties) Util.deepCopy((Storable) value);

      vdField.setProperties(copyOfValue);

   }


   public void setResolutionValue(float value) {

      ((FloatComboBoxEditor) resComboBox.getEditor()).setValue(value);
   }


   /**
    * If the index differs from the current one, JComboBox fires an item event and the listener in
    * addListeners resets the VD maximum.
    */
   public void setTypeValue(int value) {

      typeComboBox.setSelectedIndex(value);
   }


   public IntegerOrBlockReference getEaxValue() {

      return eaxPanel.getValue();
   }


   /**
    * This method sets the list of integer block references to the eax panel, so the eax value of
    * a signal is chosen out of integer blocks.
    * 
    * @param referenceList The list with all (integer)blocks.
    */
   public void setReferenceList(ArrayList referenceList) {
      eaxPanel.setReferenceList(referenceList);
   }


   /**
    * Loads the field contents of the model into the dialog.
    * 
    * @param eax The IntegerOrBlockReference object to load into the field.
    */
   public void setEaxProperties(IntegerOrBlockReference eax) {
      eaxPanel.setProperties(eax);
   }


   private RasterGroupPanel getEaxPanel() {

      if (eaxPanel == null) {
         eaxPanel = new IntegerOrReferenceRasterGroupPanel(new JLabel(Language.getString(
               "dialog.parameter.analog.extendedInput", "Extended Input (eAx)")
               + " :"));
         eaxPanel.setPreferredSize(PANEL_SIZE);

      }
      // Unlike the creation step above, these style calls run on every call, not only the first.
      eaxPanel.setPreferredSize(PANEL_SIZE);
      eaxPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
      eaxPanel.getContentPane().setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
      return eaxPanel;
   }


   private RasterGroupPanel getDataPanel() {

      if (dataPanel == null) {
         // title serves as both key and default text; compare getResolutionPanel, which passes a
         // real key and an English fallback.
         dataPanel = new RasterGroupPanel(title, title);
         dataPanel.setName("DataPanel");
         VerticalRasterPanel verPanel = new VerticalRasterPanel();
         verPanel.add(getTypePanel());
         verPanel.add(getVDPanel());
         dataPanel.getContentPane().add(verPanel);
         dataPanel.setPreferredSize(PANEL_SIZE);
         dataPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
         dataPanel.getContentPane().setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
      }
      return dataPanel;
   }


   private RasterGroupPanel getResolutionPanel() {

      if (resolutionPanel == null) {
         resolutionPanel = new RasterGroupPanel("dialog.parameter.FloatIngeter.Resolution", "Resolution");
         resolutionPanel.setName("ResolutionPanel");
         VerticalRasterPanel verPanel = new VerticalRasterPanel();
         verPanel.add(getResPanel());
         resolutionPanel.getContentPane().add(verPanel);
      }
      // The size and colours are reapplied on every call, whereas getDataPanel sets them only at
      // creation.
      resolutionPanel.setPreferredSize(PANEL_SIZE);
      resolutionPanel.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
      resolutionPanel.getContentPane().setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
      return resolutionPanel;
   }


   private HorizontalRasterPanel getResPanel() {
      if (resPanel == null) {
         resPanel = new HorizontalRasterPanel();
         resTitle = new JLabel(Language.getString("dialog.parameter.FloatIngeter.Resolution", "Resolution") + ":");
         resTitle.setPreferredSize(TITLE_SIZE);
         resTitle.setHorizontalAlignment(SwingConstants.RIGHT);
         resComboBox = new JComboBox(RES_DATA);
         resComboBox.setPreferredSize(COMBOX_SIZE);
         // Selects the "0<separator>1" entry as the starting resolution.
         resComboBox.setSelectedIndex(4);
         // Editable with a FloatComboBoxEditor, so getResolutionValue and setResolutionValue work
         // on the editor's Float, not on the item strings.
         resComboBox.setEditable(true);
         resComboBox.setEditor(new FloatComboBoxEditor());
         resPanel.add(resTitle);
         resPanel.add(resComboBox);
      }
      return resPanel;
   }


   private HorizontalRasterPanel getVDPanel() {
      if (addressPanel == null) {
         addressPanel = new HorizontalRasterPanel();
         vdTitle = new JLabel(Language.getString("dialog.parameter.FloatIngeter.VD", "VD") + ":");
         vdTitle.setPreferredSize(TITLE_SIZE);
         vdTitle.setHorizontalAlignment(SwingConstants.RIGHT);
         vdField = new EditableNumericSpinner();
         // 850 applies only until the type selection changes. The JComboBox constructor already
         // selects the first item before the listener exists, so no event fires then; after a
         // change, the listener sets 847 or 843.
         vdField.setMax(850);
         vdField.setMin(0);
         vdField.setSpinnerWidth(3);
         addressPanel.add(vdTitle);
         addressPanel.add(vdField);

      }
      return addressPanel;
   }


   private HorizontalRasterPanel getTypePanel() {

      if (typePanel == null) {
         typePanel = new HorizontalRasterPanel();
         typeTitle = new JLabel(Language.getString("dialog.parameter.FloatIngeter.Type", "Type") + ":");
         typeTitle.setPreferredSize(TITLE_SIZE);
         typeTitle.setHorizontalAlignment(SwingConstants.RIGHT);
         // The selected index of this box is the data type that Float2IntegerPanel stores in the
         // model.
         typeComboBox = new JComboBox(FloatIntegerParameter.TYPE_DATA);
         typePanel.add(typeTitle);
         typePanel.add(typeComboBox);
         typeComboBox.setPreferredSize(COMBOX_SIZE);
      }
      return typePanel;
   }


   private void addListeners() {

      // the highest allowed VD address depends on the selected data type
      typeComboBox.addItemListener(new ItemListener() {


         public void itemStateChanged(ItemEvent e) {

            // Example: changing to TYPE_DATA[0] sets the maximum to 847, and any other entry sets
            // 843. Reselecting the current entry fires no change, so the maximum stays as it was.
            if (typeComboBox.getSelectedItem().equals(FloatIntegerParameter.TYPE_DATA[0])) {
               vdField.setMax(847);
            } else {
               vdField.setMax(843);
            }
         }
      });

   }


   public FloatIntegerDecimalPlacePanel getDecimalPanel() {
      return decimalPanel;
   }
}
