package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.model.Float2IntegerParameter;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.Util;

import java.awt.FlowLayout;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * This panel allows to edit the parameter datas of a float to integer block.
 * 
 */
public class Float2IntegerPanel extends AbstractProtectionPanel {


   private static final long serialVersionUID = -5503405597453346734L;


   private FloatIntegerDataPanel parameterPanel = null;


   /**
    * Leaves parameterPanel null; the load, store and check methods dereference it, so they need
    * the other constructor.
    */
   public Float2IntegerPanel() {
      this.setLayout(new FlowLayout());
   }


   /**
    * Creates the panel for the given parameter.
    */
   public Float2IntegerPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {

      super(panels, parameterReference, simulationMode);
      // Creates parameterPanel here, so the other methods can use the field directly instead of
      // calling this getter.
      addParameterPane(getParameterPanel());
      // hide the others panel
      othersPanel.setVisible(false);
   }


   /**
    * Returns the reference panel for the VD an the data type.
    * 
    * @return the reference panel for the VD an the data type
    */
   private JPanel getParameterPanel() {

      if (parameterPanel == null) {
         parameterPanel = new FloatIntegerDataPanel(Language.getString("dialog.parameter.FloatIngeter.DataInput",
               "Data Input"), false);

      }

      return parameterPanel;
   }


   /** Translate the labels **/
   public void setLabels() {
      super.setLabels();
   }


   /**
    * Stores the field contents of the dialog into the model.
    */
   public void storeFieldContents() {
      super.storeFieldContents();

      // Assumes the edited parameter is a Float2IntegerParameter; any other type throws
      // ClassCastException.
      Float2IntegerParameter model = (Float2IntegerParameter) fParameterReference;

      model.setAddress(parameterPanel.getVDValue());
      model.setDataType(parameterPanel.getTypeValue());
      model.getResolution().setCurrentValue(Util.float2Double((parameterPanel.getResolutionValue())));

      // The decimal panel is bound to this model before storing, so it writes into the model being
      // edited rather than a previously bound one.
      parameterPanel.getDecimalPanel().setDecimalParameter(model);
      parameterPanel.getDecimalPanel().storeFieldContents();
   }


   /**
    * Loads the field contents of the model into the dialog.
    */
   public void loadFieldContents() {
      super.loadFieldContents();

      Float2IntegerParameter model = (Float2IntegerParameter) fParameterReference;

      parameterPanel.setVDValue(model.getAddress());
      parameterPanel.setTypeValue(model.getDataType());
      parameterPanel.setResolutionValue(Util.double2Float(model.getResolution().getCurrentValue()));

      // Rebinding before loading keeps the decimal panel on the same model that store and
      // checkChanged use.
      parameterPanel.getDecimalPanel().setDecimalParameter(model);
      parameterPanel.getDecimalPanel().loadFieldContents();
   }


   /**
    * Checks if the field contents has been changed.
    * 
    * @return if the field contents has been changed
    */
   public boolean checkChanged() {

      // The inherited fields are compared first; any difference ends the check early.
      if (super.checkChanged()) {
         return true;
      }

      Float2IntegerParameter model = (Float2IntegerParameter) fParameterReference;
      if (model.getAddress().getCurrentValue() != parameterPanel.getVDValue().getCurrentValue()) {
         return true;
      }
      if (model.getDataType() != parameterPanel.getTypeValue()) {
         return true;
      }
      if (model.getResolution().getCurrentValue() != Util.float2Double(parameterPanel.getResolutionValue())) {
         return true;
      }
      if (parameterPanel.getDecimalPanel().checkChanged()) {
         return true;
      }

      return false;
   }


   /**
    * Checks the content from all elements. If the content is not valid a error dialog is shown.
    * 
    * @return if the content is valid
    */
   public boolean checkFieldContents() {

      // check resolution
      if (parameterPanel.getResolutionValue().floatValue() == 0) {
         // A zero resolution is rejected before the decimal places are checked, so only one error
         // dialog is shown per call.
         new LogoError(Language.getString("error.Float2IntegerPanel.illegalResValue", "Resolution could not be 0."))
               .display();
         return false;
      }
      // Reached only when the resolution is non-zero.
      if (!parameterPanel.getDecimalPanel().checkFieldContents()) {
         return false;
      }
      return true;
   }
}
