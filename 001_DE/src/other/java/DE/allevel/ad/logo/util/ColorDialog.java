/*
 * Builds a panel that lists LogoPreviewPanel entries by preview name, shows a card-layout preview
 * for the selected one, and offers buttons to pick a new color or restore all defaults. Entries
 * must be registered, for example by initDefaultPreviews, before getColorDialogPanel, because the
 * list and the preview cards are built from the vector at that point. Selecting an entry enables
 * the color button and rebuilds its card; the color button opens a SplittedDlg holding a
 * LogoColorChooserPanel, and a result of 1 applies the chosen color to that entry. Background and
 * function-block background colors are kept in shared fields because every preview card is drawn
 * with them.
 */
package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.app.comp.BorderJPanel;
import DE.allevel.ad.logo.app.comp.SplittedDlg;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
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
 * This dialog is for setting of user-defined colors.
 *
 */
public class ColorDialog implements ActionListener, ListSelectionListener {
	private JPanel ivjColorContentPane = null; // Panel, das alle Komponenten enth‰lt

	private JList ivjColorList = null; // Liste, in der die verwendeten Objekte gelistet sind
											// (color, lineColor,...)

	private JFrame ivjFarbauswahl = null; // Stellt die Userdefined Farben zur Auswahl bereit

	/**
	 * Created when the chooser opens and cleared in okPressed, so each opening starts with a new
	 * panel.
	 */
	private LogoColorChooserPanel fColorChooserPanel = null; //erzeugt die Farbauswahl

	private Color fSelectedColor = new Color(204, 204,204); // Enth‰lt die  neu ausgew‰hlte Farbe

	private JButton ivjnewFCButton = null; // Button, um USR-Farbdialog zu starten

	private JButton ivjSColorButton = null; // Button, setzt Standardfarben

	private BorderJPanel ivjPreviewPanel = null; // Panel in der alle Grafiken der
												// LogoPreviewPanels zu sehen sind

	public JRadioButton fPressedRadioButton = null;

	private JDialog fColorDialog = null;
	/**
	 * Registration order is the list order and the card order.
	 */
	private Vector fLogoPreviewPanelsVector = new Vector();
	/**
	 * Passed to every getNewPreview call; updated from BackgroundPanel and
	 * FunctionBlockBackGroundPanel entries through checkGlobalColorSettings.
	 */
	private Color fPreviewBackground = Color.white;
	private Color fFBBackground = Color.white;

public ColorDialog() {
	super();
}

/**
 * With true the ten default entries are registered, so getColorDialogPanel can follow directly.
 */
public ColorDialog(boolean defaultPreviews) {
	super();
	if (defaultPreviews) {
		initDefaultPreviews();
	}
}

/**
 * Reagiert nur auf die Buttons
 */
public void actionPerformed(ActionEvent e) {
	if (e.getSource() == getnewFCButton()) {
		// getSelectedListItem returns null when nothing is selected, so the chooser only opens for
		// a selected entry.
		if (getSelectedListItem() != null) {
			openColorChooser(e);
		}
	}
	if (e.getSource() == getStandardColorButton()) {
		setStandardColors();
	}
}

/** Diese Methode nimmt eine Preview Grafik in die Liste der Previews auf */
private void addLogoPreviewPanel(LogoPreviewPanel additionalPreview) {
	fLogoPreviewPanelsVector.add(additionalPreview);
}

private void openColorChooser(ActionEvent arg1) {
	try {
		// The frame owning the button becomes the parent of the chooser dialog; it is null if the
		// panel is not inside a JFrame.
		JFrame frame = (JFrame)SwingUtilities.getAncestorOfClass(JFrame.class, getnewFCButton());
	
		if (fColorChooserPanel == null) {
			fColorChooserPanel = new LogoColorChooserPanel();
		}
		fColorChooserPanel.setLogoPreview(getSelectedListItem());
		SplittedDlg dialog = SplittedDlg.create(frame, fColorChooserPanel, 11);
		dialog.show();

		// The result is read right after show returns; any value other than 1 leaves every color
		// unchanged.
		int rw = dialog.getControlPanel().getResult();
		if (rw == 1) {
			okPressed();
		}
	} catch (java.lang.Throwable ivjExc) {
		// handleException is empty, so any failure while opening the chooser is silently dropped.
		handleException(ivjExc);
	}
}

/** 
  * Erstellt das contentPane, das alle bisher erzeugten Objekte anzeigt
  */
private JPanel getColorContentPane() {
	// Built only once; list entries added after this have no card until repaintAllPreviews or
	// valueChanged adds one.
	if (ivjColorContentPane == null) {
		ivjColorContentPane = new JPanel(new BorderLayout());

		JPanel buttonPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.insets = new Insets(5, 5, 0, 0);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		
		buttonPanel.add(getnewFCButton(), gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.insets = new Insets(5, 5, 0, 0);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		buttonPanel.add(getStandardColorButton(), gbc);

		//Filler, um Schalt-Flächen nach Oben zu schieben
		JPanel filler = new JPanel();
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.weightx = 0.0;
		gbc.weighty = 1.0;
		buttonPanel.add(filler, gbc);

		//Normale Zusammenbauarbeiten
		ivjColorContentPane.add(buttonPanel, BorderLayout.EAST);
		// The list sits in the center and grows with the panel; the buttons stay in the east
		// column.
		ivjColorContentPane.add(new JScrollPane(getColorList()), BorderLayout.CENTER);
		ivjColorContentPane.add(getPreviewPanel(), BorderLayout.SOUTH);
		
	}
	return ivjColorContentPane;
}

/**
 * Arranges the contentpane.
 */
public JPanel getColorDialogPanel() {
	// Refills the list from the current preview vector on each call.
	setList(); // Aufr‰umen

	try {
		// Registers this object as listener of both buttons; calling getColorDialogPanel again
		// adds a further registration.
		initConnections();
	} catch (java.lang.Throwable ivjExc) {
		handleException(ivjExc);
	}
	JPanel retPanel = new JPanel();
	retPanel.setPreferredSize(new Dimension(332, 279));
	retPanel.setLayout(new BorderLayout());
	retPanel.add(getColorContentPane());
	return retPanel;
}

/**
 * Setzt die ColorList-Komponente in der Farbauswahl
 */
private JList getColorList() {
	// Created once; this object becomes its selection listener here.
	if (ivjColorList == null) {
		try {
			ivjColorList = new JList();
			ivjColorList.setName("ColorList");

			ivjColorList.addListSelectionListener(this);
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjColorList;
}

public Vector getLogoPreviewPanels() {
	return fLogoPreviewPanelsVector;
}

private JButton getnewFCButton() {
	if (ivjnewFCButton == null) {
		try {
			ivjnewFCButton = new javax.swing.JButton();
			ivjnewFCButton.setName("newFCButton");
			// Starts disabled; getSelectedListItem enables it once an entry is selected, and
			// nothing here disables it again.
			ivjnewFCButton.setEnabled(false);
			String text = Language.getString("dialog.options.color", "Color");
			ivjnewFCButton.setText(text + "...");
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjnewFCButton;
}

private JPanel getPreviewPanel() {
	if (ivjPreviewPanel == null) {
		try {
			//Layout, um zu jeder Farbauswahl eine Vorschau malen zu kˆnnen
			ivjPreviewPanel = new BorderJPanel();
			ivjPreviewPanel.setName("PreviewPanel");
			// Cards are keyed by getKey of each entry, the same key later used for show.
			ivjPreviewPanel.setLayout(new CardLayout());
			ivjPreviewPanel.setTitle(Language.getString("dialog.options.color.preview", "Preview"));
			
			// One preview per color element
			Vector previews = getLogoPreviewPanels();
			for (int i = 0;	i <	previews.size(); i++) {
				LogoPreviewPanel comp = (LogoPreviewPanel) previews.get(i);
				JPanel vorschau = getPreviewPanel(comp);
				ivjPreviewPanel.add(vorschau, comp.getKey());
			}
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjPreviewPanel;
}

/**
 * Gibt zu einer Farbe die RGB-Werte als "r,g,b" zurück
 */
public static String getRGBofColor(Color color) {
	// Parses the text of Color.toString. For java.awt.Color[r=204,g=204,b=204] each pass takes the
	// text between the first '=' and the next ',', giving "204," twice; on the third pass there is
	// no ',' so the closing ']' ends the slice, and the last ',' is then cut, giving
	// "204,204,204".
	String colorString = color.toString();
	String retValue = "";
	for (int i = 0; i < 3; i++) {
		int startIndex = colorString.indexOf("=");
		int endIndex = colorString.indexOf(",");
		// Only the blue value has no following comma; length minus 1 skips the closing bracket.
		if (endIndex == -1)
			endIndex = colorString.length() - 1;

		retValue = retValue + colorString.substring(startIndex + 1, endIndex) + ",";
		colorString = colorString.substring(endIndex + 1);
	}
	return retValue.substring(0, retValue.length() - 1);
}

private Color getSelectedColor() {
	return fSelectedColor;
}

/**
 * Matches the selected list string against preview names and returns the first entry whose name is
 * equal; null when nothing is selected or no name matches.
 */
public LogoPreviewPanel getSelectedListItem() {
	String auswahl = null;
	try {
		auswahl = (String)getColorList().getSelectedValue();
		if (auswahl == null) {
			return null;
		}
		
		Vector previews = getLogoPreviewPanels();
		for (int i = 0; i < previews.size(); i++) {
			LogoPreviewPanel prevPanel = (LogoPreviewPanel) previews.get(i);
			if (auswahl.equals(prevPanel.getPreviewName())) {
				// Side effect: any successful lookup enables the color button, which is how
				// selection activates it.
				getnewFCButton().setEnabled(true);			
				return prevPanel;
			}
		}
		
	} catch (ClassCastException exp) {
		System.out.println("Cast Exception in ColorDialog.getSelectedListItem");
	}
	return null;
}

private JButton getStandardColorButton() {
	if (ivjSColorButton == null) {
		try {
			ivjSColorButton = new javax.swing.JButton();
			ivjSColorButton.setName("StandardButton");
			String text = Language.getString("view.toolbars.standard", "~Standard");
			// A leading '~' in the resource text is removed before the text becomes the label.
			if (text.startsWith("~")) text = text.substring(1);
			ivjSColorButton.setText(text);
			
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}
	return ivjSColorButton;
}

/**
 * Called whenever the part throws an exception; the exception is ignored.
 */
private void handleException(Throwable exception) {
}

private void initConnections() throws Exception {
	getnewFCButton().addActionListener(this);
	getStandardColorButton().addActionListener(this);
}

/** Diese Methode nimmt die Standard-Preview Grafiken in die Liste der Previews auf */
public void initDefaultPreviews() {
	// Registers ten entries in fixed order: background, low and high connection, five markers
	// numbered 0 to 4, and function-block background; calling it twice adds each again.
	BackgroundPanel background = new BackgroundPanel();
	background.setColor(DE.allevel.ad.logo.util.Global.BACKGROUND_COLOR);
	addLogoPreviewPanel(background);
	
	ConnectionPanel connectionLow = new ConnectionLowPanel();
	connectionLow.setColor(DE.allevel.ad.logo.util.Global.SIMULATION_COLOR_LOW);
	addLogoPreviewPanel(connectionLow);
	
	ConnectionPanel connectionHigh = new ConnectionHighPanel();
	connectionHigh.setColor(DE.allevel.ad.logo.util.Global.SIMULATION_COLOR_HIGH);
	addLogoPreviewPanel(connectionHigh);
		
	for(int i = 0;i < 5;i++){ // 5 special colors for marking
		ConnectionMarkerPanel mPanel = new ConnectionMarkerPanel(i);
		mPanel.setColor(mPanel.getColor());
		addLogoPreviewPanel(mPanel);
	}
	
	FunctionBlockBackGroundPanel fbGgPanel = new FunctionBlockBackGroundPanel();
	fbGgPanel.setColor(fbGgPanel.getColor());
	addLogoPreviewPanel(fbGgPanel);
	
	// Copies the two shared background colors from their entries so the first cards are drawn with
	// them.
	fPreviewBackground = background.getColor();
	fFBBackground = fbGgPanel.getColor();
}

/** Diese Methode übernimmt die neue Farbe in das aktuelle Preview Panel (+ Repaint) */
public void okPressed() {
	//Auslesen der gewählten Farbe
	fSelectedColor = fColorChooserPanel.getCurrentColor();

	//Übernehmen der Farbe
	if (fColorChooserPanel != null) {
		// Sets the color on the selected entry before repaintPreview, so checkGlobalColorSettings
		// there sees the new color.
		setSelectedColor(fSelectedColor);
		// Nachzeichnen
		repaintPreview();
	}
	
	// Dropping the chooser panel makes openColorChooser create a new one next time.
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

/** Diese Methode übernimmt alle Preview Grafiken neu in das Preview Panel */
private void repaintAllPreviews() {
	// Rebuilds every card with the current shared backgrounds, which setStandardColors has just
	// reset.
	Vector previews = getLogoPreviewPanels();
	getPreviewPanel().removeAll();
	for (int i = 0; i < previews.size(); i++) {
		LogoPreviewPanel nextPreview = (LogoPreviewPanel)previews.get(i);
		// A null entry ends the rebuild at once, skipping the final selection.
		if (nextPreview == null)
			return;
		getPreviewPanel().add(getPreviewPanel(nextPreview), nextPreview.getKey());
		CardLayout cl = (CardLayout)getPreviewPanel().getLayout();
		cl.show(getPreviewPanel(), nextPreview.getKey());
	}
	// Selecting the first entry fires valueChanged and enables the color button through
	// getSelectedListItem.
	getColorList().setSelectedIndex(0);
	LogoPreviewPanel preview = getSelectedListItem();
	CardLayout cl = (CardLayout)getPreviewPanel().getLayout();
	cl.show(getPreviewPanel(), preview.getKey());
}
/** Diese Methode zeichnet das aktuelle Preview Panel neu */
private void repaintPreview() {
	LogoPreviewPanel preview = getSelectedListItem();
	// Runs before the null check; instanceof is false for null, so the shared fields are untouched
	// when nothing is selected.
	checkGlobalColorSettings(preview);
	if (preview == null) {
		return;
	}
	// The old card is replaced by a new one with the new color; only this card is rebuilt, others
	// pick up a changed background when next selected.
	getPreviewPanel().remove(preview.getCurPreview());
	preview.setColor(getSelectedColor());
	getPreviewPanel().add(getPreviewPanel(preview), preview.getKey());
	CardLayout cl = (CardLayout)getPreviewPanel().getLayout();
	cl.show(getPreviewPanel(), preview.getKey());
}

private void checkGlobalColorSettings(LogoPreviewPanel preview) {
	if (preview instanceof BackgroundPanel) {
		fPreviewBackground = preview.getColor();
	}
	if (preview instanceof FunctionBlockBackGroundPanel) {
		fFBBackground = preview.getColor();
	}
}

/**
 * Setzt die ColorList-Komponente in der Farbauswahl
 */
protected void setList() {
	// Names are taken in vector order, so list index i shows entry i.
	Vector useablePanels = getLogoPreviewPanels();
	String[] properties = new String[useablePanels.size()];
	for (int i = 0; i < properties.length; i++) {
		LogoPreviewPanel preview = (LogoPreviewPanel)useablePanels.get(i);
		properties[i] = preview.getPreviewName();
	}

	getColorList().setListData(properties);
	getColorList().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	getColorList().addListSelectionListener(this);
}

private void setSelectedColor(Color color) {
	fSelectedColor = color;
	LogoPreviewPanel preview = getSelectedListItem();
	// Needs an existing selection; getSelectedListItem returns null otherwise.
	preview.setColor(getSelectedColor());
}

/**
 * setzt die Standard-Farben für alle gewählten Objekte
 */
public void setStandardColors() {
	Vector previews = getLogoPreviewPanels();
	for (int i = 0;	i <	previews.size(); i++) {
		LogoPreviewPanel preview = (LogoPreviewPanel)previews.get(i);
		preview.setColor(preview.getDefaultColor());
		// Shared backgrounds are updated while looping, but all cards are rebuilt afterwards, so
		// every card uses the final values.
		checkGlobalColorSettings((LogoPreviewPanel)previews.get(i));
	}
	repaintAllPreviews();
}

/**
 * ListSelectionListener für die Farbliste
 */
public void valueChanged(ListSelectionEvent e) {
	// A new card is built on each selection, so it always reflects the current color and shared
	// backgrounds.
	LogoPreviewPanel selectedItem = getSelectedListItem();
	if (selectedItem == null) {
		return;
	}
	
	getPreviewPanel().remove(selectedItem.getCurPreview());
	getPreviewPanel().add(getPreviewPanel(selectedItem), selectedItem.getKey());
	CardLayout cl = (CardLayout)getPreviewPanel().getLayout();
	cl.show(getPreviewPanel(), selectedItem.getKey());
}

/**
 * preparing preview of a panel
 */
JPanel getPreviewPanel(LogoPreviewPanel preview) {
	// Each call makes a new panel; callers remove the entry's current card before adding this one.
	return preview.getNewPreview(fPreviewBackground, fFBBackground);
}


/**
 * Shows the panel with the default entries in a plain 300 by 300 frame.
 */
public static void main(String[] argv) {
	
	ColorDialog cd = new ColorDialog();
	cd.initDefaultPreviews();
	
	JFrame frame = new JFrame();
	frame.getContentPane().add(cd.getColorDialogPanel());
	frame.setSize(300, 300);
	frame.setVisible(true);
 
}

}
