/*
 * Lets the user pick a zoom percentage for a ZoomIfc object, either from six preset radio buttons
 * or by typing a value into a spinner limited to 25 to 400. The spinner holds the working value:
 * loadFieldContents copies the object's zoom into it, preset buttons write their percentage into
 * it, and storeFieldContents writes it back with setZoom. The radio button selection is derived
 * from the spinner by checkPercent, which runs after loading and on each spinner change event.
 * Button clicks reach their handlers through one shared SymAction listener, and spinner events
 * arrive through SymNumericSpinner.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.EditableNumericSpinner;
import DE.allevel.ad.logo.app.comp.NumericSpinnerListener;
import DE.allevel.ad.logo.app.comp.layout.raster.DefaultTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.SpinnerChangedEvent;
import DE.allevel.ad.logo.model.ZoomIfc;
import DE.allevel.ad.logo.util.Language;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 *  Dialog panel for choosing the zoom percentage.
 *
 */
public class ZoomPanel extends DataInputPanel
{
    //~ Instance variables -----------------------------------------------------

    ZoomIfc app;
    boolean fComponentsAdjusted = false;
    BorderJPanel zoomPanel;
    /**
     * The preset buttons are not added to a ButtonGroup here, so checkPercent and
     * manual_ItemStateChanged keep them mutually exclusive by clearing them explicitly.
     */
    JRadioButton rb400percent;
    JRadioButton rb200percent;
    JRadioButton rb100percent;
    JRadioButton rb75percent;
    JRadioButton rb50percent;
    JRadioButton rb25percent;
    /**
     * Selected by checkPercent whenever the spinner value matches no preset, for example 150.
     */
    JRadioButton manual;
    JLabel lPercent;
    
    /**
     * Holds the zoom value that is shown and stored; the constructor limits it to 25..400, so
     * every preset lies inside that range.
     */
    EditableNumericSpinner   nsPercent;
    
    /**
     * Forwards spinner events to nsPercent_spinnerChanged only when they come from nsPercent,
     * compared by identity.
     */
    class SymNumericSpinner
    implements NumericSpinnerListener
    {
    public void spinnerChanged(DE.allevel.ad.logo.dialog.comp.SpinnerChangedEvent event)
        {
    	    Object object = event.getSource();
    		if ( object == ZoomPanel.this.nsPercent )
    		    nsPercent_spinnerChanged(event);
        }
    }    
    
    //~ Constructors -----------------------------------------------------------

    /**
     *  Constructor for the zoomPanel object
     *
     * @param  obtainZoom  the object whose zoom is edited
     */
    public ZoomPanel( ZoomIfc obtainZoom )
    {
        // Kept for loadFieldContents and storeFieldContents, which read and write its zoom.
        app = obtainZoom;

        setLayout(new BorderLayout());

        DefaultTitlePanel titlePanel = new DefaultTitlePanel( "dialog.zoom.zoomPanel.label", "Zoom" );
        JPanel contentPane = titlePanel.getContentPane();
        
        VerticalRasterPanel verticalRasterPanel = new VerticalRasterPanel();
        
        rb400percent = new JRadioButton();
        rb400percent.setText( "400 %" );
        
        rb200percent = new JRadioButton();
        rb200percent.setText( "200 %" );
        
        
        rb100percent = new JRadioButton();
        rb100percent.setText( "100 %" );
        
        rb75percent = new JRadioButton();
        rb75percent.setText( "75 %" );
        
        rb50percent = new JRadioButton();
        rb50percent.setText( "50 %" );
        
        rb25percent = new JRadioButton();
        rb25percent.setText( "25 %" );
        
        manual = new JRadioButton();
        // Only the manual label goes through Language; the preset labels are plain percentages.
        manual.setText( Language.getString( "dialog.zoom.zoomPanel.manual","Manual" ) );
       
        verticalRasterPanel.add( rb400percent );
        verticalRasterPanel.add( rb200percent );
        verticalRasterPanel.add( rb100percent );
        verticalRasterPanel.add( rb75percent );
        verticalRasterPanel.add( rb50percent );
        verticalRasterPanel.add( rb25percent );
        
        // The last row puts the manual button and the spinner side by side, each in its own
        // vertical panel.
        HorizontalRasterPanel lastRowPanel = new HorizontalRasterPanel();
        VerticalRasterPanel panel1 = new VerticalRasterPanel();
        panel1.add( manual );
        VerticalRasterPanel panel2 = new VerticalRasterPanel();
        nsPercent = new EditableNumericSpinner();
        nsPercent.setColumns( 4 );
        nsPercent.setSpinnerWidth( 2 );
        panel2.add( nsPercent );
        lastRowPanel.add( panel1 );
        lastRowPanel.add( panel2 );
        
        verticalRasterPanel.add( lastRowPanel );
      
        contentPane.add(verticalRasterPanel);
        
        
        // Wraps the title panel with a 12-pixel strut above it, on the raster background colour.
        JPanel motherContentPane = new JPanel(new BorderLayout(0, 0) );
        motherContentPane.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);
        motherContentPane.add(Box.createVerticalStrut(12),BorderLayout.NORTH);
        motherContentPane.add(titlePanel, BorderLayout.CENTER);
        add(motherContentPane);
       
        // The limits equal the smallest and largest presets, 25 and 400.
        nsPercent.setMin( 25 );
    	nsPercent.setMax( 400 );
    	
        
        // Listeners are registered only after the components and limits are set up, so that setup
        // does not reach checkPercent or the button handlers.
        SymNumericSpinner lSymNumericSpinner = new SymNumericSpinner();
    	nsPercent.addNumericSpinnerListener(lSymNumericSpinner);		
        
        
        // One SymAction instance serves all seven buttons and dispatches by event source.
        SymAction lSymAction = new SymAction();
        
        rb25percent.addActionListener(lSymAction);
        rb50percent.addActionListener(lSymAction);
        rb75percent.addActionListener(lSymAction);
        rb100percent.addActionListener(lSymAction);
        rb200percent.addActionListener(lSymAction);
        rb400percent.addActionListener(lSymAction);
        manual.addActionListener(lSymAction);

        
        
    }

    /**
     *  Selects the radio button matching the spinner value,
     *  or the manual button if no preset matches.
     */
    void checkPercent()
    {
        // Clears all seven buttons first, then selects exactly one: the preset equal to the value,
        // or manual otherwise. For example, 75 selects rb75percent, while 80 falls to the default
        // case and selects manual.
        int value = nsPercent.getValue();

        rb400percent.setSelected(false);
        rb200percent.setSelected(false);
        rb100percent.setSelected(false);
        rb75percent.setSelected(false);
        rb50percent.setSelected(false);
        rb25percent.setSelected(false);
        manual.setSelected( false );
        
        switch( value )
        {
            case 25: // 25
            {
                rb25percent.setSelected( true );
                break;
            }
            case 50: // 50
            {
                rb50percent.setSelected( true );
                break;
            }
            case 75: // 75
            {
                rb75percent.setSelected( true );
                break;
            }
            case 100: // 100
            {
                rb100percent.setSelected( true );
                break;
            }
            case 200: // 200
            {
                rb200percent.setSelected( true );
                break;
            }
            case 400: // 400
            {
                rb400percent.setSelected( true );
                break;
            }
            default:
            {
                rb400percent.setSelected( false );
                rb200percent.setSelected( false );
                rb100percent.setSelected( false );
                rb75percent.setSelected( false );
                rb50percent.setSelected( false );
                rb25percent.setSelected( false );
                manual.setSelected( true );
                break;
            }
        }
    }

    //~ Methods ----------------------------------------------------------------

    /**
     *  Gets the title attribute of the zoomPanel object
     *
     * @return  The title value
     */
    public String getTitle()
    {
        return Language.getString( "dialog.zoom.title","Zoom" );
    }

    public void loadFieldContents()
    {
        // checkPercent is called here directly, so the buttons match the loaded value whether or
        // not setValue raises a spinner event.
        nsPercent.setValue( app.getZoom() );
        checkPercent();
    }

	void nsPercent_spinnerChanged(SpinnerChangedEvent event)
	{
	    // Re-derives the button selection after each spinner change, so typing 200 selects the 200
	    // % button.
	    checkPercent();
	}
	
    void rb100percent_ItemStateChanged( ActionEvent event )
    {
        // Preset handlers only set the spinner value; that value is what storeFieldContents later
        // writes to the object.
        nsPercent.setValue( 100 );
    }


    void rb75percent_ItemStateChanged( ActionEvent event )
    {
        nsPercent.setValue( 75 );
    }


    void rb200percent_ItemStateChanged( ActionEvent event )
    {
        nsPercent.setValue( 200 );
    }


    void rb25percent_ItemStateChanged( ActionEvent event )
    {
        nsPercent.setValue( 25  );
    }


    void rb400percent_ItemStateChanged( ActionEvent event )
    {
        nsPercent.setValue( 400 );
    }

    void rb50percent_ItemStateChanged( ActionEvent event )
    {
        nsPercent.setValue( 50 );
    }
    
    public void manual_ItemStateChanged(java.awt.event.ActionEvent event)
    {   
        // Deselects every preset but leaves the spinner value unchanged, so the current value
        // remains as the starting point for manual entry.
        rb400percent.setSelected(false);
        rb200percent.setSelected( false );
        rb100percent.setSelected( false );
        rb75percent.setSelected( false );
        rb50percent.setSelected( false );
        rb25percent.setSelected( false );
    }

    public void storeFieldContents()
    {
        
        // Writes the spinner's current value back to the object, however it was set; nothing
        // reaches the object until this is called.
        app.setZoom(nsPercent.getValue());
    }
    
    //~ Inner Classes ----------------------------------------------------------

    class SymAction
        implements ActionListener
    {
        public void actionPerformed( ActionEvent event )
        {
            // The source is compared by identity with each button in turn; events from any other
            // source fall through and are ignored.
            Object object = event.getSource();

            if ( object == rb25percent )
            {
                rb25percent_ItemStateChanged( event );
            }
            else if ( object == rb50percent )
            {
                rb50percent_ItemStateChanged( event );
            }
            else if ( object == rb75percent )
            {
                rb75percent_ItemStateChanged( event );
            }
            else if ( object == rb100percent )
            {
                rb100percent_ItemStateChanged( event );
            }
            else if ( object == rb200percent )
            {
                rb200percent_ItemStateChanged( event );
            }
            else if ( object == rb400percent )
            {
                rb400percent_ItemStateChanged( event );
            }
            else if ( object == manual )
            {
                manual_ItemStateChanged( event );
            }
        }
    }
    
    }
