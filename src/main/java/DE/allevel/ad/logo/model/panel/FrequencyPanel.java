/*
 * Edits a frequency block's parameter: an on and an off threshold, each limited to 9999, in one
 * group, and a gate time panel that takes either a timer value or a reference to another block.
 * The constructor builds both groups. It converts the parameter's timer to high-resolution seconds
 * and wraps it in a TimeValueOrReferencePanel, whose own load, store and check methods handle the
 * gate time. loadFieldContents, checkFieldContents, checkChanged and storeFieldContents each
 * combine the superclass version, the gate time panel and the two threshold spinners.
 */
package DE.allevel.ad.logo.model.panel;

import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterGroupPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.LinePanel;
import DE.allevel.ad.logo.dialog.comp.TimeValueOrReferencePanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.FrequencyParameter;
import DE.allevel.ad.logo.model.HighResolutionSeconds;
import DE.allevel.ad.logo.model.Parameter;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.Timer;
import DE.allevel.ad.logo.util.Language;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class repesents a panel. For a frequency block a panel must be shown, which is able to edit
 * the typical parameters.
 * 
 */

public class FrequencyPanel extends AbstractProtectionPanel {

   RasterGroupPanel borderJPanel1;

   JLabel lOnThreshold, lOffThreshold;

   EditableNumericSpinner onThreshold, offThreshold;

   TimeValueOrReferencePanel gateTime;


   public FrequencyPanel(Vector panels, Parameter parameterReference, boolean simulationMode) {

      super(panels, parameterReference, simulationMode);

      JPanel panel = new LinePanel();
      addParameterPane(panel);

      borderJPanel1 = new RasterGroupPanel("raster.titlepanel.threshold", "Threshold");
      // The threshold group and the gate time group (see below) share the same size, 19 rasters
      // wide and 2 rasters plus 12 pixels high, so they line up.
      borderJPanel1.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 19, RasterConstants.RASTER_SIZE * 2
            + 12));
      VerticalRasterPanel verPanel = new VerticalRasterPanel();

      borderJPanel1.getContentPane().add(verPanel);
      panel.add(borderJPanel1.getSecondLevelRasterGroupPanel());

      lOnThreshold = new JLabel();
      // Temporary text; setLabels later replaces both labels using different keys ("On"/"Off").
      lOnThreshold.setText(Language.getString("model.panel.frequenzPanel.up", "up") + ":");
      onThreshold = new EditableNumericSpinner();
      onThreshold.setPeriodicDelay(25);
      // Only the maximum is set here; each spinner's full range comes from the model's properties
      // once loadFieldContents calls setProperties.
      onThreshold.setMax(9999);
      lOffThreshold = new JLabel();
      lOffThreshold.setText(Language.getString("model.panel.frequenzPanel.down", "down") + ":");
      offThreshold = new EditableNumericSpinner();
      offThreshold.setMax(9999);

      HorizontalRasterPanel horiPane1 = new HorizontalRasterPanel();
      verPanel.add(horiPane1);
      horiPane1.add(lOnThreshold);
      horiPane1.add(onThreshold);
      horiPane1.add(lOffThreshold);
      horiPane1.add(offThreshold);

      // get gate time
      Timer timer = ((FrequencyParameter) fParameterReference).getTimeInterval();
      // The timer from getTimeInterval is converted before the panel is built, so the panel shows
      // it in HighResolutionSeconds.
      timer.convertTimerTo(new TimeUnit[] { new HighResolutionSeconds() });
      gateTime = new TimeValueOrReferencePanel(timer) {


         // Restricts referenced values to the same single unit the timer was converted to above.
         protected TimeUnit[] getTimeUnitsForReference() {
            return new TimeUnit[] { new HighResolutionSeconds() };
         }
      };
      gateTime.setName("gateTime");
      // The value-or-reference choice is offered only when the parameter allows it.
      gateTime.setReferenceVisability(parameterReference.isValueOrReference());
      Block lBlock = ((BlockParameter) fParameterReference).getBlock();
      // The block comes from the parameter, and its wiring diagram supplies the blocks that may be
      // chosen as a gate time reference.
      gateTime.setReferenceList(lBlock.getWiringDiagram().getBlocksForReference(lBlock, true));

      gateTime.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 19, RasterConstants.RASTER_SIZE * 2
            + 12));
      panel.add(gateTime.getSecondLevelRasterGroupPanel());
      gateTime.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);
      borderJPanel1.setBackground(RasterConstants.RASTER_GROUP_BACKGROUND);

   }


   /**
    * Each check returns true at the first difference: on threshold, then off threshold, then gate
    * time, and the superclass last.
    */
   public boolean checkChanged() {

      FrequencyParameter tp = (FrequencyParameter) fParameterReference;
      if (onThreshold.getValue() != tp.getOnThreshold().getCurrentValue()) {
         return true;
      }
      if (offThreshold.getValue() != tp.getOffThreshold().getCurrentValue()) {
         return true;
      }
      if (gateTime.checkChanged()) {
         return true;
      }
      return super.checkChanged();
   }


   /**
    * Checks the content from all elements. If the content is not valid a error dialog is shown.
    * 
    * @return if the content is valid
    */
   public boolean checkFieldContents() {
      // Checks stop at the first failure in the order gate time, on threshold, off threshold,
      // superclass; a failing threshold spinner takes the focus.
      if (!gateTime.checkFieldContents()) {
         return false;
      }
      if (!onThreshold.checkValue(true)) {
         onThreshold.requestFocus();
         return false;
      }
      if (!offThreshold.checkValue(true)) {
         offThreshold.requestFocus();
         return false;
      }

      return super.checkFieldContents();
   }


   /**
    * Loads the field contents of the model into the dialog.
    */
   public void loadFieldContents() {

      // The superclass loads first, then the gate time panel, then the spinners take the model's
      // threshold properties.
      super.loadFieldContents();
      // load gate time
      gateTime.loadFieldContents();
      // load thresholds
      onThreshold.setProperties(((FrequencyParameter) fParameterReference).getOnThreshold());
      offThreshold.setProperties(((FrequencyParameter) fParameterReference).getOffThreshold());
   }


   /** Translate the labels **/
   public void setLabels() {
      super.setLabels();
      // These keys replace the "up"/"down" texts set in the constructor.
      borderJPanel1.setTitle(Language.getString("dialog.parameter.frequency.threshold", "Threshold"));
      gateTime.setTitle(Language.getString("dialog.parameter.frequency.gateTime", "Time interval"));
      lOnThreshold.setText(Language.getString("dialog.parameter.frequency.on", "On") + ":");
      lOffThreshold.setText(Language.getString("dialog.parameter.frequency.off", "Off") + ":");
      // Lets the gate time panel translate its own inner labels after its title is set.
      gateTime.setLabels();
   }


   /**
    * Stores the field contents of the dialog into the model.
    */
   public void storeFieldContents() {

      // The superclass stores first; the gate time panel then writes into the timer it was built
      // on, and the spinner values go to the model last.
      super.storeFieldContents();

      FrequencyParameter tp = (FrequencyParameter) fParameterReference;
      // transfer gate time from dialog
      gateTime.storeFieldContents();
      // store thresholds
      tp.setOnThreshold(onThreshold.getValue());
      tp.setOffThreshold(offThreshold.getValue());
   }

}
