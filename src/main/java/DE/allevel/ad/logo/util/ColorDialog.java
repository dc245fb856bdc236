package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.comp.layout.raster.DefaultVerticalRule;
import DE.allevel.ad.logo.app.comp.layout.raster.HorizontalRasterPanel;
import DE.allevel.ad.logo.app.comp.layout.raster.LogoSettingTitlePanel;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterConstants;
import DE.allevel.ad.logo.app.comp.layout.raster.RasterFlowLayout;
import DE.allevel.ad.logo.app.comp.layout.raster.VerticalRasterPanel;
import DE.allevel.ad.logo.app.dialog.ControlPanel;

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

/** Stellt den Dialog zum Ändern der Farben für Simulation, Hintergrund
  * und der Verbindungen in der LOGO Designer Simulation dar.
  */
public class ColorDialog implements ActionListener, ListSelectionListener
{
	private JPanel ivjColorContentPane = null;
	private JList ivjColorList = null;
	private JFrame ivjFarbauswahl = null;
	private LogoColorChooserPanel fColorChooserPanel = null;
	private Color fSelectedColor = new Color(204,204,204);
	private JButton ivjnewFCButton = null;
	private JButton ivjSColorButton = null;
	private JPanel ivjPreviewPanel = null;
	// Die zur Zeit gedrückte Optionsauswahl
	public JRadioButton fPressedRadioButton = null;
	private JDialog fColorDialog= null;
	
	/**
	 * Holds the LogoPreviewPanel entries. Their order is the order of the list entries and of the
	 * cards, and a reset selects index 0.
	 */
	private Vector fLogoPreviewPanelsVector = new Vector();
	
	/**
	 * Background colours passed to every newly built preview. They are updated by
	 * initDefaultPreviews and checkGlobalColorSettings.
	 */
	private Color fPreviewBackground = Color.white;
	private Color fFBBackground = Color.white;
	private Color fSFBackground = Color.white;

	LogoSettingTitlePanel prevContent;

	/** Erzeuft einen neuen Farbdialog. Dieser ist jedoch ohne alle Vorschaufenster und somit
	 * fÃ¼r ausgezeichnete Farben nicht zu gebrauchen. Es wird empfohlen, ein neues Objekt mit
	 * dem Parameter <i>true</i> zu benutzen, dadurch wird ein Farbdialog mit bereits gefÃ¼llten
	 * Vorschaufenstern erzeugt.
	 */
	public ColorDialog() { }

	/** Erzeuft einen neuen Farbdialog. Die Zahl der Vorschaufenster hÃ¤ngt davon ab, ob der
	 * Parameter wahr oder falsch ist. Bei <i>false</i> wird ein Farbdialog mit nicht gefÃ¼llten
	 * Vorschaufenstern erzeugt, bei <i>true</i> (empfohlen!) jedoch mit bereits erzeugten
	 * Standard-Vorschaufenstern.
	 */
	public ColorDialog(boolean defaultPreviews)
	{
		if (defaultPreviews)
			initDefaultPreviews();
	}

	/** Der ActionListener Ã¼berprÃ¼ft, ob und wodurch das Ereignis erzeugt wurde und behandelt
	 * die Situation auch.
	 */
	public void actionPerformed(ActionEvent e)
	{
		// The colour button only acts when the list selection resolves to a preview. The reset
		// button needs no selection.
		if(e.getSource() == getnewFCButton() && getSelectedListItem()!=null)
		{
			openColorChooser(e);
		}
		if(e.getSource() == getStandardColorButton())
			setStandardColors();
	}

	/** FÃ¼gt ein weiteres LogoPreviewPanel dem Dialog hinzu.
	 */
	private void addLogoPreviewPanel(LogoPreviewPanel additionalPreview)
	{
		fLogoPreviewPanelsVector.add(additionalPreview);
	}

	/** Verwaltet normalerweise die Farbauswahl, hier wird sie so verwendet, dass
	 * der LogoColorChooser bei Linefarben aufgerufen wird.
	 */
	private void openColorChooser(ActionEvent event)
	{
		// Any failure while opening the chooser goes to handleException, which ignores it, so
		// nothing changes.
		try
		{
			// This is null when the button is not inside a JFrame, for example when the panel is
			// embedded in a JDialog.
			JFrame frame = (JFrame)SwingUtilities.getAncestorOfClass(
				JFrame.class, getnewFCButton());
			
			// The chooser is reused until okPressed clears it, so the call after an OK builds a
			// fresh one.
			if (fColorChooserPanel == null)
				fColorChooserPanel = new LogoColorChooserPanel();
			fColorChooserPanel.setLogoPreview(getSelectedListItem());

			SplittedDlg dialog = SplittedDlg.create( frame, fColorChooserPanel,ControlPanel.OK_CANCEL_HELP);
			dialog.show();
			// Only a result of 1 takes the chosen colour over. Any other result leaves the
			// previews as they were.
			int rw = dialog.getControlPanel().getResult();
			
			if (rw==ControlPanel.OK){
				okPressed();
			}	
		} catch (Throwable ivjExc)
		{
			handleException(ivjExc);
		}
	}

	/** Liefert den Inhalt der einzelnen Panels des Farbdialogs zurÃ¼ck.
	 * Andrerseits erzeugt die Methode auch die Panels der Dialogeinheit.
	 * @return der Dialoginhalt
	 */
	private JPanel getColorContentPane()
	{
		if (ivjColorContentPane == null)
		{
			ivjColorContentPane = new JPanel(
				new RasterFlowLayout(new DefaultVerticalRule()));
			ivjColorContentPane.setBackground(RasterConstants.RASTER_COMPONENT_BACKGROUND);

			// Components for the list with buttons
			HorizontalRasterPanel buttonRasterPanel = new HorizontalRasterPanel();
			buttonRasterPanel.add(getnewFCButton());
			buttonRasterPanel.addHorizontalRasterGap();
			buttonRasterPanel.add(getStandardColorButton());

			// Components for the right side list
			LogoSettingTitlePanel colorContent = new LogoSettingTitlePanel(
				"raster.titlepanel.colors","Colors");
			VerticalRasterPanel vrp= new VerticalRasterPanel();

			JScrollPane jScrollPane = new JScrollPane(getColorList());
			jScrollPane.setPreferredSize(new Dimension(RasterConstants.RASTER_SIZE * 18 + 12, 
				RasterConstants.RASTER_SIZE * 6 - 4));

			vrp.add(jScrollPane);
			vrp.add(buttonRasterPanel);
			colorContent.add(vrp);
			ivjColorContentPane.add(colorContent);
			
			prevContent = new LogoSettingTitlePanel(
				"raster.titlepanel.preview","Preview");
			prevContent.setPreferredSize(new Dimension
				(RasterConstants.RASTER_SIZE * 20,RasterConstants.RASTER_SIZE * 4));
			// The card panel is filled once, from the previews registered so far. Panels added
			// later get no card until repaintAllPreviews rebuilds them.
			prevContent.add(this.getPreviewPanel());
			ivjColorContentPane.add(prevContent);			
		}
		return ivjColorContentPane;
	}

	/** Dies ist nun die Hauptmethode, um den Farbdialog zu benutzen. Hier wird ein kompletter
	 * Dialog um die Preze herum gebastelt, sodass man ihn auch in andere Dialoge einbinden
	 * kann.
	 * @return das fertige Dialogobjekt der Klasse JPanel
	 */
	public JPanel getColorDialogPanel()
	{
		// The list is filled before the content pane is built, and both read the preview vector,
		// so previews have to be registered before this call.
		setList();

		try
		{
			initConnections();
		} catch (Throwable ivjExc)
		{
			handleException(ivjExc);
		}
		JPanel retPanel = new JPanel();
		retPanel.setPreferredSize(new Dimension(332, 279));
		retPanel.setLayout(new BorderLayout());
		retPanel.add(getColorContentPane());
		return retPanel;
	}

	/** Liefert die Liste der auswÃ¤hlbaren Vorschaufenster zurÃ¼ck.
	 * Die Liste wird hier angelegt.
	 * @return die Liste der Vorschaufenster
	 */
	private JList getColorList()
	{
		if (ivjColorList == null)
		{
			try
			{
				ivjColorList = new JList();
				ivjColorList.setName("ColorList");
				ivjColorList.addListSelectionListener(this);
			} catch (Throwable ivjExc)
			{
				handleException(ivjExc);
			}
		}
		return ivjColorList;
	}

	/** Liefert eine Liste mit allen vorhandenen Vorschaufenstern zurÃ¼ck.
	 * @return eine Liste aller Vorschaufenster
	 */
	public Vector getLogoPreviewPanels()
	{
		return fLogoPreviewPanelsVector;
	}

	/** Liefert den Button zurÃ¼ck, mit dem die Farbpalette gestartet werden kann.
	 * Mit diesem Button ist auch folgender Ereignisse verbunden:
	 * {@link #openColorChooser(ActionEvent) openColorChooser}
	 * @return der Button zum Starten der Farbpalette
	 */
	private JButton getnewFCButton()
	{
		if (ivjnewFCButton == null)
		{
			try
			{
				ivjnewFCButton = new JButton();
				ivjnewFCButton.setPreferredSize(new Dimension(
					RasterConstants.RASTER_SIZE * 4,RasterConstants.BUTTON_HEIGHT));
				ivjnewFCButton.setName("newFCButton");
				// The button stays disabled until getSelectedListItem first matches a selection.
				// Nothing in this class disables it again.
				ivjnewFCButton.setEnabled(false);

				String text = Language.getString("dialog.options.color", "Color");
				ivjnewFCButton.setText (text + "...");				
			} catch (Throwable ivjExc)
			{
				handleException(ivjExc);
			}
		}
		return ivjnewFCButton;
	}

	/** Liefert das Panel (CardLayout) mit allen Vorschaufenstern zurÃ¼ck. Die
	 * Vorschaufenster werden in einer eigenen Methode erzeugt
	 * (s. {@link #initDefaultPreviews() initDefaultPreviews}).
	 * @return das Panel mit den Vorschaufenstern
	 */
	private JPanel getPreviewPanel()
	{
		if (ivjPreviewPanel == null)
		{
			try
			{
				ivjPreviewPanel = new JPanel();
				ivjPreviewPanel.setLayout(new CardLayout());

				Vector previews = getLogoPreviewPanels();
				for (int i = 0; i < previews.size(); i++)
				{
					LogoPreviewPanel comp = (LogoPreviewPanel)previews.get(i);
					JPanel vorschau = getPreviewPanel(comp);
					// Each card is stored under the preview's key, and CardLayout.show switches by
					// that same key. Callers remove the old card before adding a new one under the
					// same key.
					ivjPreviewPanel.add(vorschau, comp.getKey());
				}
			} catch (Throwable ivjExc)
			{
				handleException(ivjExc);
			}
		}
		return ivjPreviewPanel;
	}

	/**
	 * This method converts the selected color of the colorchooser to the correct string.
	 * java.awt.Color[r=x,g=y,b=z] to x,y,z
	 *
	 * @return returns a String with the rgb values like
	 *    255,216,152
	 */
	public static String getRGBofColor(Color color)
	{
		// Example: "java.awt.Color[r=255,g=216,b=152]" gives "255" and leaves "g=216,b=152]", then
		// "216", then "152", which yields "255,216,152". This depends on that toString format.
		String d = color.toString();  // java.awt.Color[r=x,g=y,b=z]
		String retValue="";
			
		for (int i=0;i<3;i++) {
			int sub1 = d.indexOf("=");
			int sub2 = d.indexOf(",");
			// The last value has no comma after it, so it ends at the closing ']'.
			if (sub2==-1) sub2=(d.length()-1);
			retValue+= d.substring(sub1+1,sub2)+",";
			d = d.substring(sub2+1);
		}
		// Drops the trailing comma.
		return retValue.substring(0,retValue.length()-1);
	}

	/** Liefert die aktuelle Farbe zurÃ¼ck.
	 * @return die aktuelle Farbe
	 */
	private Color getSelectedColor()
	{
		return fSelectedColor;
	}

	/** Liefert das aktuelle Vorschaufenster zurÃ¼ck.
	 * @return das aktuelle Vorschaufenster
	 */
	public LogoPreviewPanel getSelectedListItem()
	{
		String auswahl = null;

		try
		{
			// Matching is by display name, so if two previews share a name the first one in the
			// vector wins. A match also enables the colour button as a side effect.
			auswahl = (String) getColorList().getSelectedValue();
			if (auswahl == null)
				return null;
			Vector previews = getLogoPreviewPanels();
			for (int i = 0; i < previews.size(); i++)
			{
				LogoPreviewPanel prevPanel = (LogoPreviewPanel)previews.get(i);
				if (auswahl.equals(prevPanel.getPreviewName()))
				{
					getnewFCButton().setEnabled(true);
					return prevPanel;
				}
			}
		} catch (ClassCastException exp)
		{
			// das wäre gar nicht passiert unter normalen Umstaenden
			System.out.println("Cast Exception in ColorDialog.getSelectedListItem");
			return null;
		}
		return null;
	}

	/** Zum Anfagen von Daten ist folgende Methode vorgesehen. Innerhalb eines Dialogs kann man
	 * mit dieser Methode auf bestimmte Vorschaufenster zugreifen, sie verÃ¤ndern und dann z.B.
	 * ausspeichern.
	 * @return das Vorschaufenster, das angefragt wurde
	 */
	public LogoPreviewPanel getPreveiwPanelByKey(String previewName)
	{
		// Compares with getPreviewName, the localized display text, not with getKey. No match
		// returns null.
		try
		{
			Vector previews = getLogoPreviewPanels();
			for (int i = 0; i < previews.size(); i++)
			{
				LogoPreviewPanel prevPanel = (LogoPreviewPanel)previews.get(i);
				if (previewName.equals(prevPanel.getPreviewName()))
					return prevPanel;
			}
		} catch (ClassCastException exp)
		{
			// das wäre gar nicht passiert unter normalen Umstaenden
			System.out.println("Cast Exception in ColorDialog.getSelectedListItem");
			return null;
		}
		return null;
	}

	/** Liefert den RÃ¼cksetz-Button zurÃ¼ck.
	 * Mit diesem Button ist auch ein ActionListener verbunden: {@link #actionPerformed(ActionEvent) actionPerformed}
	 * @return der RÃ¼cksetz-Button
	 */
	private JButton getStandardColorButton()
	{
		if (ivjSColorButton == null)
		{
			try
			{
				ivjSColorButton = new JButton();
				ivjSColorButton.setPreferredSize(new Dimension(
					RasterConstants.RASTER_SIZE * 4,RasterConstants.BUTTON_HEIGHT));
				ivjSColorButton.setName("StandardButton");
				// Localize
				String text = Language.getString("view.colorDialog.default",
					"~Standard");
				// A leading '~' is dropped, so the default "~Standard" shows as "Standard".
				if (text.startsWith("~")) text = text.substring(1);
				ivjSColorButton.setText (text);
			} catch (Throwable ivjExc)
			{
				handleException(ivjExc);
			}
		}
		return ivjSColorButton;
	}

	/** Methode zum Behandeln von Ausnahmesituationen; Ausnahmen werden ignoriert. */
	private void handleException(Throwable exception)
	{
	}

	/** Hier sind die sichtbaren Buttons mit ihren zugehÃ¶rigen Ereignissen verbunden.
	 */
	private void initConnections() throws Exception
	{
		getnewFCButton().addActionListener(this);
		getStandardColorButton().addActionListener(this);
	}

	/**
	 * Dies ist unsere initialisierungs-Methode. Hier werden die Standard-Vorschaufenster erzeugt und
	 * den Designer-Variablen zugewiesen, so dÃ¶rfen sie dann in den Dialog eingebunden werden.
	 */
	public void initDefaultPreviews()
	{
		// Creation order fixes the list and card order. The background stays first because a reset
		// selects index 0.
		BackgroundPanel background = new BackgroundPanel();
		background.setColor(Global.BACKGROUND_COLOR);
		this.addLogoPreviewPanel(background);

		ConnectionPanel connectionLow = new ConnectionLowPanel();
		connectionLow.setColor(Global.SIMULATION_COLOR_LOW);
		this.addLogoPreviewPanel(connectionLow);

		ConnectionPanel connectionHigh = new ConnectionHighPanel();
		connectionHigh.setColor(Global.SIMULATION_COLOR_HIGH);
		this.addLogoPreviewPanel(connectionHigh);

		// Built after the high and low panels because it takes their colours.
		// checkGlobalColorSettings keeps them in step afterwards.
		ConnectionUDFPanel connectionUDF = new ConnectionUDFPanel(
			connectionHigh.getColor(), connectionLow.getColor());
		connectionUDF.setColor(Global.SIMULATION_COLOR_UDF);		
		this.addLogoPreviewPanel(connectionUDF);

		// Twelve marker panels, each given its index.
		for (int i = 0; i < 12; i++)
		{
			ConnectionMarkerPanel markerPanel = new ConnectionMarkerPanel(i);
			markerPanel.setColor(markerPanel.getColor());
			this.addLogoPreviewPanel(markerPanel);
		}

		// erzeugen unter Beachtung der Implementation der Klasse (Globalwerte!)
		FunctionBlockBackGroundPanel fbGgPanel = new FunctionBlockBackGroundPanel();
		fbGgPanel.setColor(fbGgPanel.getColor());
		this.addLogoPreviewPanel(fbGgPanel);
		SpecialFlagBackGroundPanel sfGgPanel = new SpecialFlagBackGroundPanel();
		sfGgPanel.setColor(sfGgPanel.getColor());

		ConnectionParameterBoxPanel connectionParameterBox	= new ConnectionParameterBoxPanel();
		connectionParameterBox.setColor(connectionParameterBox.getColor());
		this.addLogoPreviewPanel(connectionParameterBox);

		// Read once all panels are set up, so that the first previews built use these backgrounds.
		fPreviewBackground = background.getColor();
		fFBBackground = fbGgPanel.getColor();
		fSFBackground = sfGgPanel.getColor();
	}

	/** Übernimmt die im Farbauswahl-Panel gewählte Farbe in das aktuelle Vorschaufenster.
	 * Ausserdem werden die verwendeten Objekte wieder auf null gesetzt, um Speicher freizugeben.
	 */
	public void okPressed()
	{
		fSelectedColor = fColorChooserPanel.getCurrentColor();
		if (fColorChooserPanel != null)
		{
			// Writes the colour into the selected preview, then rebuilds its card to show it.
			this.setSelectedColor(fSelectedColor);
			this.repaintPreview();
		}
		// Clearing this makes the next openColorChooser create a new chooser.
		fColorChooserPanel = null;
		if (ivjFarbauswahl != null)
		{
			ivjFarbauswahl.setVisible(false);
			ivjFarbauswahl = null;
		}
		if (fColorDialog != null)
		{
			fColorDialog.setVisible(false);
			fColorDialog = null;
		}
	}

	/** Es ist nÃ¶tig, alle Vorschaufenster neu zu zeichnen, z.B. wenn die StandardfÃ¤rben wieder
	 * hergestellt werden sollen.
	 */
	private void repaintAllPreviews()
	{
		Vector previews = getLogoPreviewPanels();
		// All cards are dropped and rebuilt so that every preview picks up the reset backgrounds.
		getPreviewPanel().removeAll();

		for (int i = 0; i < previews.size(); i++)
		{
			LogoPreviewPanel preview = (LogoPreviewPanel)previews.get(i);
			// A null entry ends the rebuild. Entries after it are not re-added, and the selection
			// steps below are skipped.
			if (preview == null)
				return;			
			getPreviewPanel().add(this.getPreviewPanel(preview),preview.getKey());
			CardLayout cl = (CardLayout)(getPreviewPanel().getLayout());
			cl.show(getPreviewPanel(), preview.getKey());
		}
		// This may fire valueChanged, which rebuilds that card once more. The show call below
		// brings it to the front.
		getColorList().setSelectedIndex(0);
		LogoPreviewPanel preview=this.getSelectedListItem();
		CardLayout cl = (CardLayout)(getPreviewPanel().getLayout());
		cl.show(getPreviewPanel(), preview.getKey());
	}

	/**
	 * Erstellt das aktuelle Vorschaufenster neu.
	 */
	private void repaintPreview()
	{
		LogoPreviewPanel preview = this.getSelectedListItem();
		// Runs before the null check, and instanceof is false for null, so no global colour
		// changes in that case. It runs before the card is rebuilt so the new preview uses the
		// updated backgrounds.
		this.checkGlobalColorSettings(preview);
			
		if (preview == null)
			return;
		// The old card is removed first so that only one component stays registered under the key.
		getPreviewPanel().remove(preview.getCurPreview()); // alte Vorschau entfernen
		preview.setColor(this.getSelectedColor());
		getPreviewPanel().add(this.getPreviewPanel(preview),preview.getKey());// Vorschau neu erstelen
		CardLayout cl = (CardLayout)(getPreviewPanel().getLayout());
		cl.show(getPreviewPanel(), preview.getKey());
	}
	
	/** Übernimmt die Farbe des Vorschaufensters in die globalen Hintergrundfarben bzw.
	 * in die UDF-Vorschau.
	 */
	private void checkGlobalColorSettings(LogoPreviewPanel preview)
	{
		if (preview instanceof BackgroundPanel)
			fPreviewBackground = preview.getColor();

		if (preview instanceof FunctionBlockBackGroundPanel)
			fFBBackground = preview.getColor();

		// The UDF panel is found by its display name, so this key and default text have to give
		// the same string the UDF panel reports as its preview name.
		if (preview instanceof ConnectionHighPanel)
			((ConnectionUDFPanel) getPreveiwPanelByKey(
				Language.getString("dialog.options.color.simulation.udf",
				"Simulation UDF block outline"))).
				setHighColor(((ConnectionHighPanel) preview).getColor ());

		if (preview instanceof ConnectionLowPanel)
			((ConnectionUDFPanel) getPreveiwPanelByKey(
				Language.getString("dialog.options.color.simulation.udf",
				"Simulation UDF block outline"))).
				setLowColor(((ConnectionLowPanel) preview).getColor ());

		if (preview instanceof SpecialFlagBackGroundPanel)
			fSFBackground = preview.getColor();
		
	}

	/** Diese Methode sollte mindestens einmal zu Beginn aufgerufen werden. Hier wird die
	 * Liste der AuswÃ¤hlbaren Vorschaufenster von allen vorhandenen Exemplaren gefÃ¼llt.
	 */
	protected void setList()
	{
		Vector useablePanels = getLogoPreviewPanels();
		// Entries follow the vector order, so list index i is preview i.
		String[] properties = new String[useablePanels.size()];

		for (int i = 0; i < properties.length; i++)
		{
			LogoPreviewPanel preview = (LogoPreviewPanel)useablePanels.get(i);
			properties[i] = preview.getPreviewName();
		}
		getColorList().setListData(properties);
		getColorList().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getColorList().addListSelectionListener(this);
	}

	/** Diese Methode setzt die Farbe, welche aus dem Palette Fenster zurÃ¼ckgeschickt wird.
	 * @param   color die neue Farbe
	 */
	private void setSelectedColor(Color color)
	{
		fSelectedColor = color;
		LogoPreviewPanel preview = getSelectedListItem();
		preview.setColor(getSelectedColor());
	}

	/** Setzt die Standardfarben fÃ¼r alle Vorschaufenster.
	 */
	public void setStandardColors()
	{
		Vector previews = this.getLogoPreviewPanels();
		for (int i = 0; i < previews.size(); i++)
		{
			LogoPreviewPanel preview = (LogoPreviewPanel) previews.get(i);
			// The default is applied before the sync so that the backgrounds and the UDF high/low
			// colours take default values. High and low come before the UDF panel in the vector,
			// and the UDF panel then gets its own default.
			preview.setColor(preview.getDefaultColor());
			this.checkGlobalColorSettings((LogoPreviewPanel)previews.get(i));
		}
		this.repaintAllPreviews();
	}
	
	/** Der ListSelectionListener sorgt dafÃ¼r, das bei Auswahl eines Listeneintrages gleich eine
	 * neue Vorschau der ausgewÃ¤hlten Farbe angezeigt wird.
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		LogoPreviewPanel selectedItem = getSelectedListItem();
		if (selectedItem == null)
			return;
		getPreviewPanel().remove(selectedItem.getCurPreview());
		getPreviewPanel().add(this.getPreviewPanel(selectedItem), selectedItem.getKey());
		// The parameter-box preview needs a taller area than the others.
		if (selectedItem instanceof ConnectionParameterBoxPanel)
		{
			prevContent.setPreferredSize(
			new Dimension(RasterConstants.RASTER_SIZE*20,RasterConstants.RASTER_SIZE*5+ 15));		
			ivjColorList.ensureIndexIsVisible(ivjColorList.getSelectedIndex());
		}
		else
		{
			prevContent.setPreferredSize(
			new Dimension(RasterConstants.RASTER_SIZE*20,RasterConstants.RASTER_SIZE*4));
		}
		CardLayout cl = (CardLayout)(getPreviewPanel().getLayout());
		cl.show(getPreviewPanel(), selectedItem.getKey());
	}

	/** Liefert das anzuzeigende Panel zurÃ¼ck.
	 * Es wird eine neue Vorschau des Vorschaufensters mit den aktuellen Hintergrundfarben erzeugt.
	 * @param   preview das Vorschaufenster
	 * @return  die neu erzeugte Vorschau
	 */
	JPanel getPreviewPanel(LogoPreviewPanel preview)
	{
		// Every call builds a new component from the three current backgrounds, so those have to
		// be updated before this is called.
		return preview.getNewPreview( fPreviewBackground ,fFBBackground, fSFBackground);
	}
	
	public static void main(String[] argv)
	{
		// Standalone demo. Previews are registered before getColorDialogPanel, as that method
		// requires.
		ColorDialog cd = new ColorDialog();
		cd.initDefaultPreviews();
		JFrame frame = new JFrame();
		frame.getContentPane().add(cd.getColorDialogPanel());
		frame.setSize(300, 300);
		frame.setVisible(true);
	}
}
