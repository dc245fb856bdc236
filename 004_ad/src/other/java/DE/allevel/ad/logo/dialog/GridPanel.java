package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.layout.raster.DefaultTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRightRasterPanel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.pdraw.util.GridIfc;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Options page that edits a GridIfc: grid distance, attraction, connection attraction, visibility,
 * and an optional save as default.
 */
public class GridPanel extends DataInputPanel {
   private JCheckBox fCbxGridAttraction;
   private JCheckBox fCbxGridConnectionAttraction;
   private JCheckBox fCbxGridVisibility;
   private JCheckBox fCbxUseAsDefault;
   private EditableNumericSpinner fSpinnerGridDistance;
   private JLabel fLblGridDistance;
   private GridIfc fModel;

   // ///////////////////////////////////////////////////////////////////////
   /**
    * constructor - sets the model and initializes the panel
    */
   public GridPanel(GridIfc gridIfc) {
      fModel = gridIfc;
      initialize();
   }

   // ////////////////////////////////////////////////////////////////////
   // public methods
   // checkFieldContents
   // /////////////////////////////////////////////////////////////////////
   /**
    * all entries of the settings will be checked at first. In case of a faulty
    * value the focus returns to this component.
    */
   @Override
   public boolean checkFieldContents() {
      // On an invalid distance, focus returns to the spinner and false marks the page as not
      // acceptable.
      if (!fSpinnerGridDistance.checkValue(false)) {
         fSpinnerGridDistance.requestFocus();
         return false;
      }
      return true;
   }

   // ///////////////////////////////////////////////////////////////////////
   /**
    * Returns the page title
    * 
    * @return page title
    */
   @Override
   public String getTitle() {
      return Language.getString("dialog.grid.title", "Grid");
   }

   // ///////////////////////////////////////////////////////////////////////
   /**
    * The "inner" initialized method.
    */
   private void initialize() {
      setLayout(new BorderLayout());

      // erzeugen des RasterPanels (das beinhalt die Titlepanels)
      VerticalRasterPanel mother = new VerticalRasterPanel();

      // Erzeugen des DistanceTitlePanels
      DefaultTitlePanel topTitlePanel = new DefaultTitlePanel("dialog.grid.gridspacing",
            "Grid Spacing");
      JPanel contentPane = topTitlePanel.getContentPane();

      // Erzeugen des SpinnerPanels
      VerticalRasterPanel spinnerPanel = new VerticalRasterPanel();

      // Erzeugen der 1. horizontalRasterPanels
      HorizontalRasterPanel firstRowPanel = new HorizontalRasterPanel();
      {
         // Erzeugen der beiden Panels
         VerticalRightRasterPanel panel1 = new VerticalRightRasterPanel();
         {
            VerticalRasterPanel panel2 = new VerticalRasterPanel();
            {
               // Created with English text; setLabels replaces it with the translated text.
               fLblGridDistance = new javax.swing.JLabel("Grid distance");
               panel1.add(fLblGridDistance);
               fSpinnerGridDistance = new EditableNumericSpinner();
               panel2.add(fSpinnerGridDistance);
            }
            firstRowPanel.add(panel1);
            firstRowPanel.add(panel2);

         }

         spinnerPanel.add(firstRowPanel);

      }

      contentPane.add(spinnerPanel);

      mother.add(topTitlePanel);

      // Erzeugen des GridSettingPanels
      DefaultTitlePanel cbTitlePanel = new DefaultTitlePanel("dialog.grid.gridsetting",
            "Grid Setting");
      JPanel cbContentPane = cbTitlePanel.getContentPane();

      // Elemente
      VerticalRasterPanel cbPanel = new VerticalRasterPanel();
      {

         // Erzeugen von Attraktion
         fCbxGridAttraction = new javax.swing.JCheckBox("Attraction");
         cbPanel.add(fCbxGridAttraction);

         // Erzeugen von ConnectionAttraktion
         fCbxGridConnectionAttraction = new javax.swing.JCheckBox("ConnectionAttraction");
         cbPanel.add(fCbxGridConnectionAttraction);

         // Erzeugen von Sichtbarkeit
         fCbxGridVisibility = new javax.swing.JCheckBox("Visibility");
         cbPanel.add(fCbxGridVisibility);

         // Erzeugen von UseAsDefault
         fCbxUseAsDefault = new javax.swing.JCheckBox("Use as default");
         // Not filled by loadFieldContents; it only decides whether storeFieldContents also saves
         // the settings as default.
         cbPanel.add(fCbxUseAsDefault);

      }

      cbContentPane.add(cbPanel);

      mother.add(cbTitlePanel);

      JPanel motherContentPane = new JPanel(new BorderLayout(0, 0));
      motherContentPane.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
      motherContentPane.add(Box.createVerticalStrut(12), BorderLayout.NORTH);
      motherContentPane.add(mother, BorderLayout.CENTER);
      add(motherContentPane);
   }

   // ///////////////////////////////////////////////////////////////////////
   /**
    * inserts the values from the model to the components
    */
   @Override
   public void loadFieldContents() {
      // Zahlenbereich für Abstände Grafikelementen auf dem Raster
      fSpinnerGridDistance.setMax(100);
      // Range 5 to 100 in steps of 5, set before the value is loaded. These limits must match the
      // numbers in the error message built in setLabels.
      fSpinnerGridDistance.setMin(5);
      // Schrittweite, mit der der Abstand im Dialog eingestellt werden kann
      fSpinnerGridDistance.setIncrement(5);
      // Setzt den StartText
      fSpinnerGridDistance.setValue(fModel.getDistance());
      // Setzt der Rasterattraktion
      fCbxGridAttraction.setSelected(fModel.gridAttractionIsOn());
      // Setzt der Rasterattraktion für Verbindungen
      fCbxGridConnectionAttraction.setSelected(fModel.gridConnectionAttractionIsOn());
      // Zeigt Raster an
      fCbxGridVisibility.setSelected(fModel.gridIsVisible());
   }

   // ///////////////////////////////////////////////////////////////////////
   /**
    * sets the labels of the grid panel according to the currently
    * selected language
    */
   @Override
   public void setLabels() {
      fCbxGridAttraction.setText(Language.getString("dialog.grid.attraction", "Attraction"));
      fCbxGridConnectionAttraction.setText(Language.getString("dialog.grid.connectionAttraction",
            "ConnectionAttraction"));

      fCbxGridVisibility.setText(Language.getString("dialog.grid.visibility", "Visibility"));

      fLblGridDistance.setText(Language.getString("dialog.grid.horizontal", "Distance(Points):"));

      // Placeholder values for the error message (minimum, maximum, step); keep them equal to the
      // spinner limits in loadFieldContents.
      Object[] values = new Object[3];
      values[0] = new Integer(5);
      values[1] = new Integer(100);
      values[2] = new Integer(5);

      fSpinnerGridDistance.setError(new LogoError(fSpinnerGridDistance,
            "error.dialog.invalidValueIncrement",
            "Please enter an integer between 5 and 100 in the distance of 5", values, 2, 0));
      // Unlike the other labels, this one has no fallback text.
      fCbxUseAsDefault.setText(Language.getString("dialog.useAsDefault"));
   }

   // ///////////////////////////////////////////////////////////////////////
   /**
    * stores the values from the components to the model
    */
   @Override
   public void storeFieldContents() {
      // All model values are written before the repaint, so the surface shows the new grid.
      fModel.setDistance(fSpinnerGridDistance.getValue());
      fModel.setGridAttraction(fCbxGridAttraction.isSelected());
      fModel.setGridConnectionAttraction(fCbxGridConnectionAttraction.isSelected());
      fModel.setGridVisibility(fCbxGridVisibility.isSelected());
      // Repaints only the active application surface.
      Application.getInstance().getActiveApplicationSurface().repaint();
      // Runs after the setters, so the saved default holds the values just entered.
      if (fCbxUseAsDefault.isSelected()) {
         fModel.saveAsDefault();
      }
   }
}
