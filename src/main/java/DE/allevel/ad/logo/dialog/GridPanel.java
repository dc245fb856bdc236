/*
 * Builds a dialog page for editing a GridIfc model's grid settings: a numeric spinner for the grid
 * distance, and check boxes for attraction, connection attraction, visibility and saving as
 * default. The constructor keeps the model and lays out the widgets once. loadFieldContents copies
 * the model's values into the widgets, checkFieldContents validates the spinner, and
 * storeFieldContents writes the widgets back into the model. The spinner's range of 5 to 100 in
 * steps of 5 is set in loadFieldContents, and the same three numbers are given to the error
 * message in setLabels, so the two must be changed together.
 */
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
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class GridPanel extends DataInputPanel
{

    /**
     * These check boxes mirror the model's on/off grid flags; each one is read back in
     * storeFieldContents.
     */
    private JCheckBox fCbxGridAttraction;

    private JCheckBox fCbxGridConnectionAttraction;

    private JCheckBox fCbxGridVisibility;

    /**
     * loadFieldContents does not fill this box from the model; only its state at store time
     * decides whether the model is saved as the default.
     */
    private JCheckBox fCbxUseAsDefault;

    /**
     * Holds the grid distance in points; its limits are set in loadFieldContents, not at
     * construction.
     */
    private EditableNumericSpinner fSpinnerGridDistance;

    private JLabel fLblGridDistance;

    /**
     * The grid model edited by this panel; it is read on load and written on store.
     */
    private GridIfc fModel;


    public GridPanel( GridIfc gridIfc )
    {
        super();
        fModel = gridIfc;
        initialize();
    }


    /**
     * Returns false and moves focus to the spinner when its value fails the check, so the user
     * lands on the bad field; otherwise returns true.
     */
    public boolean checkFieldContents()
    {
        if ( !fSpinnerGridDistance.checkValue( false ) )
        {
            fSpinnerGridDistance.requestFocus();
            return false;
        }
        return true;
    }


    public String getTitle()
    {
        return Language.getString( "dialog.grid.title", "Grid" );
    }


    private void initialize()
    {
        VerticalRasterPanel mother;
        DefaultTitlePanel topTitlePanel;
        DefaultTitlePanel cbTitlePanel;
        JPanel cbContentPane;
        VerticalRasterPanel cbPanel;
        VerticalRasterPanel spinnerPanel;
        HorizontalRasterPanel firstRowPanel;
        VerticalRightRasterPanel panel1;
        VerticalRasterPanel panel2;
        JPanel motherContentPane;
        JPanel contentPane;

        // BorderLayout lets the single content pane added at the end of this method fill the whole
        // panel, because an add without a constraint goes to CENTER.
        setLayout( new BorderLayout() );

        mother = new VerticalRasterPanel();

        // spacing panel ----------------------------------------------------------------
        topTitlePanel = new DefaultTitlePanel( "dialog.grid.gridspacing", "Grid Spacing" );
        contentPane = topTitlePanel.getContentPane();

        spinnerPanel = new VerticalRasterPanel();

        // first row
        firstRowPanel = new HorizontalRasterPanel();

        // 1th cell. label
        panel1 = new VerticalRightRasterPanel();

        // This is placeholder text; setLabels replaces it with the localized string.
        fLblGridDistance = new JLabel( "Grid distance" );
        panel1.add( fLblGridDistance );
        // 2sd cell. spinner
        panel2 = new VerticalRasterPanel();

        fSpinnerGridDistance = new EditableNumericSpinner();
        panel2.add( fSpinnerGridDistance );

        firstRowPanel.add( panel1 );
        firstRowPanel.add( panel2 );
        // add first row panel into spinner panel
        spinnerPanel.add( firstRowPanel );
        // spinner panel added into title panel
        contentPane.add( spinnerPanel );
        // title panel added into mother panel
        mother.add( topTitlePanel );

        // Checkbox Panel
        // ------------------------------------------------------------------
        cbTitlePanel = new DefaultTitlePanel( "dialog.grid.gridsetting", "Grid Setting" );
        cbContentPane = cbTitlePanel.getContentPane();

        cbPanel = new VerticalRasterPanel();

        fCbxGridAttraction = new JCheckBox( "Attraction" );
        // All four check boxes get the same preferred size, eight raster units wide and one check
        // box height tall, so they line up in the vertical raster.
        fCbxGridAttraction.setPreferredSize( new Dimension( 8 * RasterConstants.RASTER_SIZE,
                RasterConstants.JCHECK_BOX_HEIGHT ) );
        cbPanel.add( fCbxGridAttraction );

        fCbxGridConnectionAttraction = new JCheckBox( "ConnectionAttraction" );
        fCbxGridConnectionAttraction.setPreferredSize( new Dimension( 8 * RasterConstants.RASTER_SIZE,
                RasterConstants.JCHECK_BOX_HEIGHT ) );
        cbPanel.add( fCbxGridConnectionAttraction );

        fCbxGridVisibility = new JCheckBox( "Visibility" );
        fCbxGridVisibility.setPreferredSize( new Dimension( 8 * RasterConstants.RASTER_SIZE,
                RasterConstants.JCHECK_BOX_HEIGHT ) );
        cbPanel.add( fCbxGridVisibility );

        fCbxUseAsDefault = new JCheckBox( "Use as default" );
        fCbxUseAsDefault.setPreferredSize( new Dimension( 8 * RasterConstants.RASTER_SIZE,
                RasterConstants.JCHECK_BOX_HEIGHT ) );
        cbPanel.add( fCbxUseAsDefault );

        cbContentPane.add( cbPanel );

        mother.add( cbTitlePanel );

        // Mother panel
        // ---------------------------------------------------------------
        motherContentPane = new JPanel( new BorderLayout( 0, 0 ) );
        motherContentPane.setBackground( RasterConstants.RASTER_COMPONENT_BACKGROUND );

        // A 12-pixel strut above the content leaves a gap at the top of the page.
        motherContentPane.add( Box.createVerticalStrut( 12 ), BorderLayout.NORTH );
        motherContentPane.add( mother, BorderLayout.CENTER );

        add( motherContentPane );
    }


    public void loadFieldContents()
    {
        // Sets a range of 5 to 100 in steps of 5, which allows twenty values (5, 10, ..., 100);
        // keep these in step with the error values in setLabels.
        fSpinnerGridDistance.setMax( 100 );
        fSpinnerGridDistance.setMin( 5 );
        fSpinnerGridDistance.setIncrement( 5 );
        fSpinnerGridDistance.setValue( fModel.getDistance() );

        fCbxGridAttraction.setSelected( fModel.gridAttractionIsOn() );

        fCbxGridConnectionAttraction.setSelected( fModel.gridConnectionAttractionIsOn() );

        fCbxGridVisibility.setSelected( fModel.gridIsVisible() );
    }


    public void setLabels()
    {
        Object[] values;

        fCbxGridAttraction.setText( Language.getString( "dialog.grid.attraction", "Attraction" ) );
        fCbxGridConnectionAttraction.setText( Language.getString( "dialog.grid.connectionAttraction",
                "ConnectionAttraction" ) );
        fCbxGridVisibility.setText( Language.getString( "dialog.grid.visibility", "Visibility" ) );
        fLblGridDistance.setText( Language.getString( "dialog.grid.horizontal", "Distance(Points):" ) );
        // The three values are minimum 5, maximum 100 and increment 5. They go with the message
        // and match the limits set in loadFieldContents.
        values = new Object[3];
        values[0] = new Integer( 5 );
        values[1] = new Integer( 100 );
        values[2] = new Integer( 5 );
        fSpinnerGridDistance.setError( new LogoError( fSpinnerGridDistance,
                "error.dialog.invalidValueIncrement",
                "Please enter an integer between 5 and 100 in the distance of 5",
                values, JOptionPane.WARNING_MESSAGE, LogoError.OK ) );

        // Unlike the other lookups, this one passes no English fallback text.
        fCbxUseAsDefault.setText( Language.getString( "dialog.useAsDefault" ) );
    }


    public void storeFieldContents()
    {
        // All four model values are written before the repaint, so the application surface redraws
        // with the new grid.
        fModel.setDistance( fSpinnerGridDistance.getValue() );

        fModel.setGridAttraction( fCbxGridAttraction.isSelected() );

        fModel.setGridConnectionAttraction( fCbxGridConnectionAttraction.isSelected() );

        fModel.setGridVisibility( fCbxGridVisibility.isSelected() );

        Application.getInstance().getApplicationSurface().repaint();

        // The model is saved as default only when the box is ticked, and only after it has the new
        // values, so the saved defaults are the ones just entered.
        if ( fCbxUseAsDefault.isSelected() )
        {
            fModel.saveAsDefault();
        }
    }

}
