/*
 * Builds a color-settings panel: a list of named logo preview panels, a button to pick a color for
 * the selected entry, a button to reset all entries to their defaults, and a card-layout preview
 * of the selected entry. The preview panels are held in a Vector, normally filled by
 * initDefaultPreviews. They must be in place before getColorDialogPanel is first called, because
 * the list rows and the preview cards are built from them then. Selecting a row enables the color
 * button and shows that panel's card; confirming the chooser stores the color on the selected
 * panel and rebuilds its card. Three background colors are shared state: every preview card is
 * rendered against them, and color changes on the matching panels update them.
 */
package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.layout.raster.DefaultVerticalRule;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterFlowLayout;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Serves as listener for both buttons and for the color list; all widgets are created lazily by
 * their getters and cached in the ivj fields.
 */
public class ColorDialog implements ActionListener, ListSelectionListener {

    private JPanel ivjColorContentPane = null;
    private JList ivjColorList = null;
    private JFrame ivjFarbauswahl = null;

    /** Color choose dialog. */
    private LogoColorChooserPanel fColorChooserPanel = null;
    /**
     * Last color taken from the chooser; the initial grey is only used until the first confirmed
     * choice replaces it.
     */
    private Color fSelectedColor = new Color(204, 204, 204);
    private JButton ivjnewFCButton = null;
    private JButton ivjSColorButton = null;
    private JPanel ivjPreviewPanel = null;
    public JRadioButton fPressedRadioButton = null;
    private JDialog fColorDialog = null;



    /**
     * Holds LogoPreviewPanel objects in insertion order; list rows, preview cards and lookups by
     * name all iterate it in this order, so list row i names element i.
     */
    private Vector fLogoPreviewPanelsVector = new Vector();

    /**
     * Backgrounds passed to every new preview card; initDefaultPreviews and
     * checkGlobalColorSettings keep them in step with the background, function block and special
     * flag panels.
     */
    private Color fPreviewBackground = Color.WHITE;
    private Color fFBBackground = Color.WHITE;
    private Color fSFBackground = Color.WHITE;


     /**
      * Titled preview frame, assigned only when getColorContentPane builds the pane; valueChanged
      * resizes it, so selection handling needs the pane to exist already.
      */
     LogoSettingTitlePanel prevContent;


	/**
	 * Leaves the preview list empty; callers such as main must call initDefaultPreviews before
	 * building the panel.
	 */
	public ColorDialog() {
		super();
	}

    /**
     * Konstruktor des ColorDialogs.
     * @param initPanels True: die Standard-Vorschauen werden angelegt.
     */
	public ColorDialog(boolean initPanels) {
		super();

        if (initPanels) {
            initDefaultPreviews();
        }
	}


public void actionPerformed(ActionEvent e) {
	// The color button only acts when the selected row maps to a preview panel;
	// getSelectedListItem also enables the button as a side effect.
	if (e.getSource() == getnewFCButton() && getSelectedListItem() != null) {
        openColorChooser(e);
    }
	if (e.getSource() == getStandardColorButton()) {
        setStandardColors();
    }
}

/**
 * Adds the given logo preview panel to the internal list.
 *
 * @param additionalPreview Preview panel to add to the internal list.
 */
private void addLogoPreviewPanel(LogoPreviewPanel additionalPreview) {
    fLogoPreviewPanelsVector.add(additionalPreview);
}


/**
 * Opens the color chooser for the selected list item and applies the
 * chosen color if the dialog was confirmed.
 */
private void openColorChooser(ActionEvent arg1) {
	// Any failure while building or showing the chooser goes to handleException, which discards
	// it, so the click then has no effect.
	try {
        JFrame frame = (JFrame)SwingUtilities.getAncestorOfClass
                             (JFrame.class, getnewFCButton());

        // The chooser panel is reused after a cancelled dialog; okPressed sets it back to null, so
        // a new one is created after each confirmed choice.
        if (fColorChooserPanel == null) {
            fColorChooserPanel = new LogoColorChooserPanel();
        }

        fColorChooserPanel.setLogoPreview(getSelectedListItem());

        SplittedDlg dialog = SplittedDlg.create(frame, fColorChooserPanel, 11);
        dialog.show();
        // A result of 1 counts as confirmation; any other result leaves all colors unchanged.
        int rw = dialog.getControlPanel().getResult();

        if (rw == 1) {
           okPressed();
        }

	} catch (Throwable ivjExc) {
		handleException(ivjExc);
	}
}

	/**
	 * Returns the colorContentPane property value.
	 * @return javax.swing.JPanel
	 */
	private JPanel getColorContentPane() {
		if (ivjColorContentPane == null) {
			// Stacks two titled sections vertically: the scrolling color list with its buttons,
			// then the preview.
			ivjColorContentPane = new JPanel(new RasterFlowLayout(new DefaultVerticalRule()));
			ivjColorContentPane.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);

          HorizontalRasterPanel buttonRasterPanel = new HorizontalRasterPanel();
          buttonRasterPanel.add(getnewFCButton());
          buttonRasterPanel.addHorizontalRasterGap();
          buttonRasterPanel.add(getStandardColorButton());

          LogoSettingTitlePanel colorContent =
                    new LogoSettingTitlePanel("raster.titlepanel.colors", "Colors");

          VerticalRasterPanel vrp = new VerticalRasterPanel();

          JScrollPane jScrollPane = new JScrollPane(getColorList());
          jScrollPane.setPreferredSize(new Dimension(444, 140));
          vrp.add(jScrollPane);
          vrp.add(buttonRasterPanel);
          colorContent.add(vrp);


          ivjColorContentPane.add(colorContent);

          prevContent =
                    new LogoSettingTitlePanel("raster.titlepanel.preview", "Preview");
          // 96 pixels is the normal preview height; valueChanged switches to 135 for the parameter
          // box preview and back again for other entries.
          prevContent.setPreferredSize(new Dimension(480, 96));
          prevContent.add(getPreviewPanel());
          ivjColorContentPane.add(prevContent);
        }
		return ivjColorContentPane;
    }

	/**
	 * Builds the panel holding the color list and the preview.
	 * @return The color dialog panel.
	 */
  public JPanel getColorDialogPanel() {

    // setList fills the list before getColorContentPane wraps it in a scroll pane, and
    // initConnections hooks both buttons to actionPerformed.
    setList();
    try {
      initConnections();
    } catch (Throwable ivjExc) {
      handleException(ivjExc);
    }

    JPanel retPanel = new JPanel();
    retPanel.setPreferredSize(new Dimension(332, 279));
    retPanel.setLayout(new BorderLayout());
    retPanel.add(getColorContentPane());
    return retPanel;
  }

	/**
	 * Returns the ColorList property value.
	 * @return javax.swing.JList
	 */
	private JList getColorList() {
		if (ivjColorList == null) {
			try {
				ivjColorList = new JList();
				ivjColorList.setName("ColorList");

				ivjColorList.addListSelectionListener(this);

			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjColorList;
	}

/**
 * This returns a Vector of every preview panel that should be displayed
 * by the color dialog.
 *
 * @return All logo preview panels that should be displayed by the color dialog.
 */
public Vector getLogoPreviewPanels() {
    return fLogoPreviewPanelsVector;
}

	/**
	 * Returns the newFCButton property value.
	 * @return javax.swing.JButton
	 */
	private JButton getnewFCButton() {
		if (ivjnewFCButton == null) {
			try {
				ivjnewFCButton = new JButton();
				ivjnewFCButton.setPreferredSize(new Dimension(96, 22));
				ivjnewFCButton.setName("newFCButton");
				// Starts disabled and stays so until getSelectedListItem finds a panel for the
				// selected row.
				ivjnewFCButton.setEnabled(false);

				String text = Language.getString("dialog.options.color", "Color");
				ivjnewFCButton.setText(text+ "...");

			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjnewFCButton;
	}

	/**
	 * Returns the previewPanel property value.
	 * @return javax.swing.JPanel
	 */
	private JPanel getPreviewPanel() {
		if (ivjPreviewPanel == null) {
			try {
				ivjPreviewPanel = new JPanel();
				ivjPreviewPanel.setLayout(new CardLayout());

                // Each preview panel becomes one card named by its getKey; only panels added
                // before this first call get a card here.
                Vector previews = getLogoPreviewPanels();
                for(int i=0; i<previews.size(); i++) {
                  LogoPreviewPanel comp =(LogoPreviewPanel)previews.get(i);
                  JPanel vorschau = getPreviewPanel(comp);

                  ivjPreviewPanel.add(vorschau, comp.getKey());
                }

			} catch (Throwable ivjExc) {
				handleException(ivjExc);
			}
		}
		return ivjPreviewPanel;
	}


/**
  * Returns a string defining some rgb-values from a color.
  * @param color A color object.
  * @return String such as "255,255,255".
  */
 public static String getRGBofColor(Color color) {
	// Parses Color.toString, for example java.awt.Color[r=255,g=0,b=128]. Each pass takes the text
	// between the first '=' and the next ',' and then drops everything up to that comma. Pass one
	// yields 255 and leaves g=0,b=128]; pass two yields 0; in pass three no comma remains, so the
	// end is the closing bracket and 128 is taken.
	String colorString = color.toString();
	String retValue = "";

	for (int i=0;i<3;i++)
    {
	    int startIndex = colorString.indexOf("=");
	    int endIndex = colorString.indexOf(",");
	    if (endIndex == -1) {
            endIndex = colorString.length()-1;
        }
	    retValue +=  colorString.substring(startIndex+1, endIndex) + ",";
	    colorString = colorString.substring(endIndex+1);
	}

	// Drops the comma appended after the third value, giving 255,0,128.
	return retValue.substring(0, retValue.length()-1);
}


private Color getSelectedColor() {
    return fSelectedColor;
}

	/**
	 * Returns the first list item selected.
	 *
	 * @return The first selected list item, null if none is selected.
	 */
	public LogoPreviewPanel getSelectedListItem()
    {
    String auswahl = null;
		try {
			// The list holds preview names, so the selected value is matched against
			// getPreviewName and the first matching panel is returned.
			auswahl =  (String) getColorList().getSelectedValue();
      if (auswahl == null) {
          return null;
      }
      Vector previews = getLogoPreviewPanels();
      LogoPreviewPanel prevPanel;
      for( int i=0; i<previews.size(); i++ )
                {
          prevPanel = (LogoPreviewPanel)previews.get(i);
                if ( auswahl.equals(prevPanel.getPreviewName()) ) {
                    // Enables the color button once a row resolves to a panel; nothing in this
                    // class disables it again.
                    getnewFCButton().setEnabled(true);
                    return prevPanel;
                }
      }

      return null;
		} catch ( ClassCastException exp) {
			System.out.println("Cast Exception in ColorDialog.getSelectedListItem");
			return null;
		}
	}

  /**
  * Returns the preview panel with the given preview name, null if none matches.
  */
 public LogoPreviewPanel getPreveiwPanelByKey(String previewName)
     {
    try {
     Vector previews = getLogoPreviewPanels();
     LogoPreviewPanel prevPanel;
     for( int i=0; i<previews.size(); i++ )
               {
         prevPanel = (LogoPreviewPanel)previews.get(i);
               // Matches on the display name, not on getKey, so the argument must be the same
               // localized text that the panel returns.
               if ( previewName.equals(prevPanel.getPreviewName()) ) {
                 return prevPanel;
               }
     }

     return null;
    } catch( ClassCastException exp) {
     System.out.println("Cast Exception in ColorDialog.getSelectedListItem");
     return null;
    }
 }

    /**
     * Returns the StandardColorButton property value.
     * @return javax.swing.JButton
     */
    private JButton getStandardColorButton() {
      if (ivjSColorButton == null) {
        try {
          ivjSColorButton = new JButton();
          ivjSColorButton.setPreferredSize(new Dimension(96, 22));
          ivjSColorButton.setName("StandardButton");

          String text = Language.getString("view.colorDialog.default", "~Standard");
            // The fallback text begins with a tilde; it is removed before display, as is any tilde
            // a translation starts with.
            if( text.startsWith("~") )
                text = text.substring(1);
          ivjSColorButton.setText(text);
        } catch (Throwable ivjExc) {
          handleException(ivjExc);
        }
      }
      return ivjSColorButton;
    }

    /**
     * Error handler; exceptions are ignored.
     *
     * @param exception The raised exception object.
     */
    private void handleException(Throwable exception) {}


/**
 * Registers this dialog as action listener of its buttons.
 */
private void initConnections() throws Exception {
    getnewFCButton().addActionListener(this);
    getStandardColorButton().addActionListener(this);


}

public void initDefaultPreviews() {

    BackgroundPanel background;
    ConnectionPanel connectionLow, connectionHigh;
    ConnectionUDFPanel connectionUDF;
    ConnectionMarkerPanel markerPanel;
    FunctionBlockBackGroundPanel fbGgPanel;
    SpecialFlagBackGroundPanel sfGgPanel;
    ConnectionParameterBoxPanel connectionParameterBox;

    // The order of these additions sets the order of the list rows; the background panel comes
    // first, so row 0 shows it.
    background = new BackgroundPanel();
    background.setColor(Global.BACKGROUND_COLOR);
    addLogoPreviewPanel(background);

    connectionLow = new ConnectionLowPanel();
    connectionLow.setColor(Global.SIMULATION_COLOR_LOW);
    addLogoPreviewPanel(connectionLow);

    connectionHigh = new ConnectionHighPanel();
    connectionHigh.setColor(Global.SIMULATION_COLOR_HIGH);
    addLogoPreviewPanel(connectionHigh);

    // The UDF preview receives the current high and low colors; checkGlobalColorSettings later
    // pushes changes of either into it.
    connectionUDF = new ConnectionUDFPanel(connectionHigh.getColor(),
                                           connectionLow.getColor());
    connectionUDF.setColor(Global.SIMULATION_COLOR_UDF);
    addLogoPreviewPanel(connectionUDF);

    /* Connection markers */
    for (int i=0; i<12; i++) {
        // Twelve marker panels, indexes 0 to 11, one for each connector position known to
        // ConnectionMarkerPanel.
        markerPanel = new ConnectionMarkerPanel(i);
        markerPanel.setColor(markerPanel.getColor());
        addLogoPreviewPanel(markerPanel);
    }

    fbGgPanel= new FunctionBlockBackGroundPanel();
    fbGgPanel.setColor(fbGgPanel.getColor());
    addLogoPreviewPanel(fbGgPanel);

    sfGgPanel= new SpecialFlagBackGroundPanel();
    sfGgPanel.setColor(sfGgPanel.getColor());

    connectionParameterBox = new ConnectionParameterBoxPanel();
    connectionParameterBox.setColor(connectionParameterBox.getColor());
    addLogoPreviewPanel(connectionParameterBox);

    /* Save current settings regarding background colors */
    fPreviewBackground = background.getColor();
    // Captures the starting backgrounds so cards created afterwards use these panels' colors
    // instead of the white initial values.
    fFBBackground = fbGgPanel.getColor();
    fSFBackground = sfGgPanel.getColor();
}

/**
 * Hook for reacting on dialog actions.
 */
public void okPressed() {


  // Reads the color from the chooser before it is discarded below; setSelectedColor stores it on
  // the selected panel and repaintPreview rebuilds that panel's card.
  fSelectedColor = fColorChooserPanel.getCurrentColor();

  if (fColorChooserPanel != null) {

    setSelectedColor(fSelectedColor);
    repaintPreview();
  }

  // Forgets the chooser so openColorChooser creates a new one on the next click.
  fColorChooserPanel = null;

  if (ivjFarbauswahl != null) {
    ivjFarbauswahl.setVisible(false);
    ivjFarbauswahl = null;
  }

  if (fColorDialog != null) {
    fColorDialog.setVisible(false);
    fColorDialog = null;
  }
}

    /**
     * This repaints all the color preview panels based on the
     * current color settings of all LogoPreviewPanels.
     */
    private void repaintAllPreviews() {
 

      Vector previews = getLogoPreviewPanels();

      // Empties all cards, then re-adds one new card per panel so every card reflects the reset
      // colors and the current backgrounds.
      getPreviewPanel().removeAll();

      for( int i=0; i<previews.size(); i++ ) {

        LogoPreviewPanel preview = (LogoPreviewPanel)previews.get(i);
        if (preview == null) {
          return;
        }

        getPreviewPanel().add( getPreviewPanel( preview ), preview.getKey() );
        CardLayout cl = (CardLayout)(getPreviewPanel().getLayout());
        cl.show(getPreviewPanel(), preview.getKey());

      }

      // Afterwards the first row is selected and its card is shown last, so the reset ends on the
      // first entry.
      getColorList().setSelectedIndex(0);
      LogoPreviewPanel preview = getSelectedListItem();

      CardLayout cl = (CardLayout)(getPreviewPanel().getLayout());
      cl.show(getPreviewPanel(), preview.getKey());
    
    }

	/**
	 * Repaints the preview of the currently selected logo element.
	 */
	private void repaintPreview()
    { 

      LogoPreviewPanel preview = getSelectedListItem();


    // Abhangigkeiten bei "Hintergrund"
    /* depending on background */
    checkGlobalColorSettings(preview);

    if( preview == null ) {
      return;
    }

        // The old card is removed through getCurPreview before a new one is added under the same
        // key.
        getPreviewPanel().remove(preview.getCurPreview() );
        preview.setColor(getSelectedColor());

        getPreviewPanel().add( getPreviewPanel( preview ), preview.getKey() );
        CardLayout cl = (CardLayout)(getPreviewPanel().getLayout());
        cl.show(getPreviewPanel(), preview.getKey());
}

/**
 * Checks global color settings and stores the new settings accordingly.
 * @param preview Changed color preview panel.
 */
private void checkGlobalColorSettings(LogoPreviewPanel preview) {
    // Only these three panel types feed the shared backgrounds; high and low connection colors
    // instead update the UDF preview, found by its localized preview name.
    if (preview instanceof BackgroundPanel) {
        fPreviewBackground = preview.getColor();
    }

    if(preview instanceof FunctionBlockBackGroundPanel) {
        fFBBackground = preview.getColor();
    }

    if(preview instanceof ConnectionHighPanel) {
        ((ConnectionUDFPanel) getPreveiwPanelByKey(Language.getString("dialog.options.color.simulation.udf", "Simulation UDF block outline")))
                                  .setHighColor(((ConnectionHighPanel)preview).getColor());
    }


    if(preview instanceof ConnectionLowPanel) {
        ((ConnectionUDFPanel) getPreveiwPanelByKey(Language.getString("dialog.options.color.simulation.udf", "Simulation UDF block outline")))
                                  .setLowColor(((ConnectionLowPanel)preview).getColor());
    }


    if(preview instanceof SpecialFlagBackGroundPanel) {
        fSFBackground = preview.getColor();
    }
}



    /**
     * Fills the color list with the names of all preview panels.
     */
    protected void setList() {

        LogoPreviewPanel preview;

        Vector useablePanels = getLogoPreviewPanels();
        // One row per preview panel, in Vector order, so row i names panel i.
        String[] properties = new String[useablePanels.size()];

        for (int i=0; i<properties.length; i++) {
            preview = (LogoPreviewPanel)useablePanels.get(i);
            properties[i] = preview.getPreviewName();
        }


        getColorList().setListData(properties);
        getColorList().setSelectionMode(ListSelectionModel.SINGLE_SELECTION); 
        getColorList().addListSelectionListener(this);

    }


    
/**
 * Applies the color to whichever panel is currently selected; okPressed calls this only after a
 * confirmed chooser, which is opened only while a row is selected.
 */
private void setSelectedColor(Color color) {
    fSelectedColor = color;

    LogoPreviewPanel preview = getSelectedListItem();
    preview.setColor (getSelectedColor());

}

    /**
	 * Resets every preview panel to its default color.
	 */
	public void setStandardColors() {

      Vector previews = getLogoPreviewPanels();

      for( int i=0; i<previews.size(); i++ ) {
        LogoPreviewPanel preview = (LogoPreviewPanel)previews.get(i);
       // Each reset is followed by checkGlobalColorSettings, so the shared backgrounds and the UDF
       // high and low colors follow the defaults before repaintAllPreviews rebuilds every card.
       preview.setColor(preview.getDefaultColor());
          checkGlobalColorSettings((LogoPreviewPanel)previews.get(i));
      }

      repaintAllPreviews();

}


public void valueChanged(ListSelectionEvent e) {

    /* Modify preview panel and state of "New f/c" button */
    LogoPreviewPanel selectedItem = getSelectedListItem();
    // A cleared selection or an unmatched name leaves the preview unchanged.
    if (selectedItem == null) {
        return;
    }
    // Each selection rebuilds the selected panel's card so it picks up the current shared
    // backgrounds.
    getPreviewPanel().remove( selectedItem.getCurPreview());
    getPreviewPanel().add( getPreviewPanel( selectedItem ), selectedItem.getKey() );
      // The parameter box preview gets a taller frame, 135 instead of 96 pixels, and its row is
      // kept scrolled into view.
      if(selectedItem instanceof ConnectionParameterBoxPanel ) {
          prevContent.setPreferredSize(new Dimension(480, 135));
          ivjColorList.ensureIndexIsVisible(ivjColorList.getSelectedIndex());
      } else {
          prevContent.setPreferredSize(new Dimension(480, 96));
      }
    CardLayout cl = (CardLayout)(getPreviewPanel().getLayout());
    cl.show(getPreviewPanel(), selectedItem.getKey());

}

/* Creates a new preview for the given panel using the current
 * background colors.
 */
JPanel getPreviewPanel(LogoPreviewPanel preview) {
    // Each call creates a new component; callers add it as the card for the panel's key.
    return preview.getNewPreview( fPreviewBackground, fFBBackground, fSFBackground);
}

/* Test-Methode */
 public static void main (String[] argv)  {
  // Uses the no-argument constructor and fills the previews afterwards, which has to happen before
  // getColorDialogPanel builds the list and the cards.
  ColorDialog cd = new ColorDialog();
   cd.initDefaultPreviews();
 JFrame frame = new JFrame(); 
  frame.getContentPane().add(cd.getColorDialogPanel());
 frame.setSize(300,300);
 frame.setVisible(true);
 }

}
