/*
 * Lists the given open views as check boxes, all ticked at first, so the user can choose which
 * documents to save. The constructor builds one IconCheckBox per view and records it with its view
 * in fCheckboxViewDictionary. A "select all" box ticks or clears every entry in that map.
 * storeFieldContents rebuilds fSelectedViews from the ticked boxes, and getSelectedViews calls it
 * first, so the result always matches the current ticks. setLabels supplies the localized texts;
 * until it runs the description label is empty.
 */
package DE.allevel.ad.logo.dialog;

import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LeftHorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.TopRasterTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.dialog.comp.IconCheckBox;
import DE.allevel.ad.logo.util.Language;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * User interface to select one or many editors (views).
 * 
 */
public class SelectDocumentsToSavePanel extends DataInputPanel
{
    protected   JPanel      fViewsPanel;

    /**
     * Maps each IconCheckBox to the View it stands for. Its keys drive select all, deselect all
     * and the collection of chosen views.
     */
    protected   Hashtable   fCheckboxViewDictionary;

    protected   JButton fSelectAllButton;
    protected   JButton fDeselectAllButton;

    protected   JLabel fDescription;

    /**
     * Replaced by a new Vector on each storeFieldContents call; it is empty until the first call.
     */
    public      Collection  fSelectedViews;

    /** The "select all" checkbox */
    protected JCheckBox fSelectAllCheckBox;

    /**
     * Constructor.
     */
    public SelectDocumentsToSavePanel( Collection views )
    {

        setBackground( RasterConstants.RASTER_COMPONENT_BACKGROUND );

        this.setLayout( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );

        fCheckboxViewDictionary = new Hashtable();

        fDescription            = new JLabel();

        //
        // ===========================================
        //
        TopRasterTitlePanel titlePanel = new TopRasterTitlePanel( "raster.titlepanel.closealldiagrams", "Close All Diagrams" );
        VerticalRasterPanel hPanel = new VerticalRasterPanel();
        hPanel.setPreferredSize( new Dimension( 384, 216 ) );
        titlePanel.add( hPanel );
        add( titlePanel );

        //
        // --------------------------------------------
        //
        LeftHorizontalRasterPanel lPanel = new LeftHorizontalRasterPanel();
        lPanel.add(fDescription);
        hPanel.add( lPanel );

        //
        // --------------------------------------------
        //
        {
            fViewsPanel  = new JPanel();
            fViewsPanel.setBackground( Color.white );
            fViewsPanel.setLayout( new BoxLayout( fViewsPanel, BoxLayout.Y_AXIS ) );
            fViewsPanel.setPreferredSize( new Dimension( 336, 156 ) );

            JPanel p0 = new JPanel();
            p0.setLayout( new BoxLayout( p0, BoxLayout.Y_AXIS ) );
            // The check boxes go into p0 inside a scroll pane, so long lists scroll within the
            // fixed 336 by 156 area.
            fViewsPanel.add( new JScrollPane( p0 ) );
            hPanel.add( fViewsPanel );

            Iterator      e = views.iterator();
            IconCheckBox  icbox;
            View          view = null;

            while ( e.hasNext() )
            {
                view    = (View) e.next();
                // A view whose file name or editor icon lookup throws is only logged. It gets no
                // check box, so it can never appear among the selected views.
                try
                {
                    icbox   = new IconCheckBox (
                        view.getModel().getFile().getName(),
                        view.getEditor().getEditorInfo().getIcon()
                    );
                    icbox.setSelected( true );
                    icbox.setAlignmentX( Component.LEFT_ALIGNMENT );

                    icbox.setOpaque(false);

                    fCheckboxViewDictionary.put( icbox, view );
                    p0.add( icbox );
                }
                catch ( Exception ex )
                {
                    ex.printStackTrace();
                }
            }
        }

        /* the "select all" checkbox */
        fSelectAllCheckBox = new JCheckBox( "select all", true );
        fSelectAllCheckBox.setBackground( RasterConstants.RASTER_COMPONENT_BACKGROUND );
        fSelectAllCheckBox.setOpaque( false );
        // The select-all box has no focus, so keyboard focus stays on the other controls of the
        // dialog.
        fSelectAllCheckBox.setFocusable(false);
        fSelectAllCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae)
            {
                // The select-all box only pushes its state to the other boxes; ticking or clearing
                // single boxes does not change it.
                if (fSelectAllCheckBox.isSelected()) {
                    selectAll();
                } else {
                    deselectAll();
                }
            }
        });
        hPanel.add(fSelectAllCheckBox);

        //
        // --------------------------------------------
        //
        fSelectedViews  = new Vector(5);
    }

    private void deselectAll()
    {
        // Clears every box in the map, and with it every view from the next stored selection.
        Enumeration e = fCheckboxViewDictionary.keys();
        while( e.hasMoreElements()) {
            ((IconCheckBox) e.nextElement()).setSelected(false);
        }
    }

    /**
     * return list of views the user selected.
     */
    public Collection getSelectedViews()
    {
        // The views are collected at call time, so ticks made after an earlier storeFieldContents
        // call are included.
        storeFieldContents();
        return fSelectedViews;
    }

    /** 
     * panel title
     */
    public String getTitle()
    {
        return Language.getString( "dialog.selectDocumentsToSave.title","Save documents");
    }

    /**
     * select all
     */
    private void selectAll()
    {
        Enumeration e = fCheckboxViewDictionary.keys();
        while( e.hasMoreElements() )
        {
            ((IconCheckBox) e.nextElement()).setSelected( true );
        }
    }

    /**
     * set language dependent labels
     */
    public void setLabels()
    {
        fDescription.setText( Language.getString( "dialog.selectDocumentsToSave.documentsToSave","Documents to save:") +":" );
		fSelectAllCheckBox.setText(Language.getString("dialog.selectDocumentsToSave.selectAll", "select all"));
	}

    /** 
     * store inserted values into member variables
     */
    public void storeFieldContents()
    {
        // A new Vector is made on each call, so a collection returned earlier is not changed by
        // later calls.
        fSelectedViews = new Vector();
        // Hashtable keys come out in no fixed order, so the selected views need not keep the order
        // of the views passed to the constructor.
        Enumeration e =  fCheckboxViewDictionary.keys();
        IconCheckBox cbox = null;

        while ( e.hasMoreElements() )
        {
            cbox = (IconCheckBox) e.nextElement();
            if ( cbox.isSelected() )
            {
                fSelectedViews.add( fCheckboxViewDictionary.get( cbox ) );
            }
        }
    }
    
    /**
     * Always returns true.
     */
    public boolean checkChanged()
    {
        return true;
    }        
    
}
