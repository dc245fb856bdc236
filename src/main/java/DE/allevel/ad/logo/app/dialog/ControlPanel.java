package DE.allevel.ad.logo.app.dialog;

import DE.allevel.ad.logo.app.action.ShowHelpContextAction;
import DE.allevel.ad.logo.app.comp.ControlPanelEvent;
import DE.allevel.ad.logo.app.comp.ControlPanelListener;
import DE.allevel.ad.logo.app.comp.DataInputPanel;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.pdraw.app.LogoHelp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Button IDs are single bits so that a mode can combine them; the combined constants add distinct
 * bits, so "+" gives the same result as "|".
 */
public class ControlPanel extends JPanel implements ControlPanelListener {
    public static final int NOTHING = 0;
    public static final int OK = 1;
    public static final int CANCEL = 2;
	public static final int APPLY = 4;
	public static final int HELP = 8;
	public static final int DETAILS = 16;
	public static final int CLOSE = 32;
	public static final int CLOSE_HELP = CLOSE + HELP;
	public static final int OK_HELP = OK + HELP;
	public static final int OK_CANCEL = OK + CANCEL;
	public static final int OK_CLOSE = OK + CLOSE;
	public static final int OK_CANCEL_HELP = OK_CANCEL + HELP;
	public static final int APPLY_OK_CANCEL = OK_CANCEL + APPLY;
	public static final int APPLY_OK_CANCEL_HELP = APPLY_OK_CANCEL + HELP;
	/**
	 * Eine Liste der Listener, die null, einen oder mehrere ControlPanelListener halten
	 */
	protected Vector fControlPanelListeners;
	/**
	 * Wenn ControlPanel in SplittedDlg eingebettet ist, ist dies eine Referenz auf den SplittedDlg,
	 * andernfalls null.
	 */
	public SplittedDlg fSplittedDlg;
	/**
	 * Das Ergebnis des ControlPanels
	 * Eins der statischen Konstanten
	 */
	protected int fResult = NOTHING;
	/**
	 * Alle Buttons der Classe ControlPanel, um sie im Bedarfsfall zu manipulieren
	 */
	protected Hashtable fControlButtons = new Hashtable(20);

/**
 * Erzeugt die Buttons entsprechend der in mode gesetzten Bits.
 */
public ControlPanel(int mode) {
	super();
	//Jetzt kommen alle Buttons rein, die uns bekannt sind
	if ((mode & APPLY) != 0) {
		add(createControlButton("global.apply", "Apply", ControlPanel.APPLY));
	}
	if ((mode & OK) != 0) {
		add(createControlButton("global.ok", "OK", ControlPanel.OK));
	}	
	if ((mode & CANCEL) != 0) {
		add(createControlButton("global.cancel", "Cancel", ControlPanel.CANCEL));
	}
	if ((mode & DETAILS) != 0) {
		add(createControlButton("global.details", "Details", ControlPanel.DETAILS));
	}
	if ((mode & CLOSE) != 0) {
		add(createControlButton("global.close", "Close", CLOSE));
	}	
	
	if ((mode & HELP) != 0) {
		JButton button=createControlButton("global.help", "Help", HELP);
		// The Help button is still created and registered, but it is disabled when no help is
		// available.
		if (!LogoHelp.isAvailable())
			button.setEnabled(false);
		add(button);
	}
		
}
	

/**
 * Wird aufgerufen, wenn der APPLY_BUTTON gedrückt wurde.
 * Geänderte und gültige Feldinhalte werden gespeichert.
 */
public void applyPressed(ControlPanelEvent cpe) {

	// fSplittedDlg must be set through setSplittedDlg before any button that uses it is pressed.
	DataInputPanel dataInputPanel = fSplittedDlg.getDataInputPanel();
	if (dataInputPanel == null)
		return;
	// Apply stores valid changes but never closes the dialog.
	if (dataInputPanel.checkChanged() && dataInputPanel.checkFieldContents())
			dataInputPanel.storeFieldContents();
}
/**
 * Diese Methode wird automatisch aufgerufun, wenn innerhalb des Panels der CANCEL_BUTTON gedrückt wird.
 */
public void cancelPressed(ControlPanelEvent cpe) {
	fSplittedDlg.close();
}
/**
 * Wird aufgerufen, wenn der CLOSE_BUTTON gedrückt wurde.
 */
public void closePressed(ControlPanelEvent cpe) {
	fSplittedDlg.close();
}
/**
 * Diese Methode wird automatisch vom ControlPanel aufgerufen, wenn ein Button des ControlPanel
 * gedrückt wurde. Zuerst wird der Returncode gesetzt.
 * Danach wird entsprechend dem gedrückten Button die entsprechende Methode
 * des ControlPanels aufgerufen.
 */
public void controlPanelButtonPressed(ControlPanelEvent controlPanelEvent) {
	int buttonID = controlPanelEvent.getButtonId();
	// The result is set before the handler runs, so getResult reports the pressed button even when
	// the handler closes the dialog.
	this.fResult = buttonID;
	switch (buttonID)
	{
		case OK : 
			okPressed(controlPanelEvent);
			break;
		case CANCEL : 
			cancelPressed(controlPanelEvent);
			break;
		case APPLY : 
			applyPressed(controlPanelEvent);
			break;
		case HELP :
			helpPressed(controlPanelEvent);
			break;
		case DETAILS :
			detailsPressed(controlPanelEvent);
			break;
		case CLOSE :
			closePressed(controlPanelEvent);
			break;
		// Only single-bit IDs are dispatched; any other ID, including a combined constant, ends up
		// here.
		default : unknownButtonPressed(controlPanelEvent);
	}
}
/**
 * In dieser Funktion lassen sich Buttons erzeugen.
 */
protected JButton createControlButton(String key, String defaultString, final int buttonId) {
	JButton controlButton = new JButton();
	String buttonLabel = Language.getString(key, defaultString);
	controlButton.setText(buttonLabel);
	controlButton.addActionListener(
		new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				ControlPanelEvent cpe = new ControlPanelEvent(controlButton);
				cpe.setButtonId(buttonId);
				fireControlPanelEvent(cpe);
			}
		}
	);
	// A second button with the same ID replaces the earlier entry in the table, so
	// getControlButton returns only the most recent one.
	fControlButtons.put(new Integer(buttonId), controlButton);
	return controlButton;
}
/**
 * Diese Methode wird automatisch ausgeführt, wenn im ControlPanel der DETAILS_BUTTON
 * gedrückt wurde. 
 */
public void detailsPressed(ControlPanelEvent cpe) {

}
/**
 * Feuere das Cntrol-Panel-Event, welches an alle Listener verschickt wird
 */
protected void fireControlPanelEvent(ControlPanelEvent cpe) {
	// The listeners are iterated over a copy, so a listener can remove itself or others during
	// dispatch without disturbing the loop.
	Vector listenerTmp =(Vector) getControlPanelListeners().clone();
	Enumeration e = listenerTmp.elements();
	while (e.hasMoreElements()) {
		((ControlPanelListener)e.nextElement()).controlPanelButtonPressed(cpe);
	}
}

public JButton getControlButton(int buttonId){
	return (JButton) fControlButtons.get(new Integer(buttonId));
}
/**
 * Liste der Listener holen (create on demand)
 */
public Vector getControlPanelListeners() {
	if (fControlPanelListeners == null) {
		fControlPanelListeners = new Vector();
		// The panel registers itself as the first listener, so its own handlers run before any
		// listener added later. Removing it with removeControlPanelListener stops the built-in
		// button handling.
		fControlPanelListeners.add(this);
	}
	return fControlPanelListeners;
}
/**
 * Diese Methode liefert das Ergebnis der verlassenen Dialogfelds als Konstante zurück.
 * Eines der folgenden Werte mit der entsprechenden Bedeutung:
 * <ul>
 *   <li> OK : Eingaben vom Programmierer verarbeiten!
 *   <li> Cancel : Keine Eingaben verarbeiten!
 *   <li> Apply : Eingaben vom Programmierer verarbeiten!
 *   <li> Help : Keine Eingaben verarbeiten!
 *   <li> Default : Keine Eingaben verarbeiten!
 * </ul>
 */
public int getResult() {
	return fResult;
}
public void setResult(int result) {
	fResult = result;
}
/**
 * Event-Behandlungsmethode für HELP_BUTTON.
 * @param cpe DE.allevel.ad.logo.app.comp.ControlPanelEvent
 */
public void helpPressed(ControlPanelEvent cpe) {

	String helpID=null;
	// When there is no data input panel, the help ID stays null.
	DataInputPanel dataInputPanel = fSplittedDlg.getDataInputPanel();
	if (dataInputPanel != null) {
		helpID = dataInputPanel.getHelpIdString();
	}
	ShowHelpContextAction action = new ShowHelpContextAction();
	action.setHelpID(helpID);
	// The activation window is the nearest enclosing JDialog, or null if the panel is not inside
	// one.
	action.setActivationWindow((JDialog)SwingUtilities.getAncestorOfClass(JDialog.class, this));
	ShowHelpContextAction.setStatus(0);
	action.doIt();
}
/**
 * Wird aufgerufen, wenn der OK_BUTTON gedrückt wurde.
 * <ul> 
 *   <li/> Wurde nicht geändert => Dialog wird sofort geschlossen.
 *   <li/> Wurde geändert und Feldinhalt ist in Ordnung => Feldinhalte speichern und Dialog schließen.
 *   <li/> Wurde geändert und Feldinhalt ist nicht in Ordnung => Dialog bleibt offen.
 * </ul>
 */
public void okPressed(ControlPanelEvent cpe) {
	DataInputPanel dataInputPanel = fSplittedDlg.getDataInputPanel();
	// Without a data input panel, OK does nothing and the dialog stays open.
	if (dataInputPanel == null)
		return;
	if (!dataInputPanel.checkChanged()) {
		fSplittedDlg.close();
	} else {
		// Invalid changed contents are neither stored nor closed, so the dialog stays open.
		if (dataInputPanel.checkFieldContents()) { //Feldinhalt geändert, weiterverarbeiten
			dataInputPanel.storeFieldContents();
			fSplittedDlg.close();
		}
	}

}
/**
 * Diese Funktion dient dem Entfernen der Control-Panel-Listener.
 */
public void removeControlPanelListener(ControlPanelListener l) {
	getControlPanelListeners().remove(l);
}
public void setSplittedDlg(SplittedDlg splittedDlg) {
	fSplittedDlg = splittedDlg;
}
/**
 * Diese Methode wird automatisch ausgeführt, wenn im ControlPanel ein nicht definierter Button
 * gedrückt wurde. Diese Funktion ist leer.
 */
public void unknownButtonPressed(ControlPanelEvent cpe) {

}
}
