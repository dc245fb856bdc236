package DE.allevel.ad.logo.app.action;

import DE.allevel.ad.logo.app.ActionOwner;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

/**
 * Base for all application actions. The Swing enabled state is derived from two flags: activated
 * (set by the user) and enabledInCurrentContext. It is true only when both are true.
 */
public abstract class LogoAction extends AbstractAction
{
	// Zu benutzende Schlüssel:
	// Name und Beschreibung:
	public static final String TEXT_KEY =  "textKey"; //$NON-NLS-1$
	public static final String DEFAULT_TEXT =  "defaultText"; //$NON-NLS-1$

	public static final String FOREGROUND_COLOR = "foreground";//$NON-NLS-1$

	// War der Eintrag früher Enabled:
	protected boolean rescuedEnabledState = true;

	// Liste von Klassen oder Interfaces, in deren Kontext die Action abgeschaltet wird.
	// Null ==> Die activated - Einstellung bleibt
	protected List disabledContextVector = null;

	// In der aktuellen Situation empfindlich:
	protected boolean enabledInCurrentContext = true;

	// Vom Benutzer abgeschaltet:
	protected boolean activated = true;

	// Zeichenfläche auf der Action funktioniert:
	protected LogoDrawingView drawingView;
	private Application fApplication;
	protected ActionOwner fOwner;
	protected Vector fPropertyChangeListeners = new Vector();

	/**
	 * Every action starts with the placeholder icon and enabled. Subclass constructors run after
	 * this one, so they can replace SMALL_ICON.
	 */
	public LogoAction()
	{
		putValue(SMALL_ICON,Global.getIcon("Placeholder.gif")); //$NON-NLS-1$
		setEnabled(true);
	}

	public void actionPerformed(ActionEvent e)
	{
		// Execution goes through the owner's action manager rather than calling doIt directly.
		// setOwner must have been called before the action fires, or this throws a
		// NullPointerException.
		getOwner().getActionManager().invokeAction(this);
	}

	// Fügt einen Listener nur hinzu, wenn er noch nicht eingetragen ist.
	public synchronized void addPropertyChangeListener(PropertyChangeListener listener)
	{
		if( !fPropertyChangeListeners.contains( listener ) )
			fPropertyChangeListeners.add( listener );
	}

	/**
	Ändert die Empfindlichkeit der Action abhängig von der Kontext-Klasse.
	Ist keine Liste abgeschalteter Kontexte gesetzt, bleibt der Zustand unverändert.
	*/
	public void changeContext(Class contextClass)
	{
		if( disabledContextVector == null)
			return;

		if (containedInDisabledContextVector(contextClass))
		{
			// Bin in diesem Kontext nicht empfindlich:
			setActivatedInCurrentContext(false);
		}
		else
		{
			// OK, helle mich auf:
			setActivatedInCurrentContext(true);
		}
	}

	/** F?r alle Super-Klassen der Context-Klasse wird gepr?ft,
	*   ob sie enthalten sind.
	*   @return  <b>true</b> wenn im Context enthalten <br>
			 <b>false</b> wenn nicht.
	*/
	private boolean containedInDisabledContextVector(Class contextClass)
	{
		// F?r alle Super-Klassen der Context-Klasse wird gepr?ft, ob sie enthalten sind:
		Class tmpClass;
		// Walks up the superclass chain from contextClass, so listing a superclass also disables
		// the action for all of its subclasses.
		for (tmpClass = contextClass;
			!disabledContextVector.contains(tmpClass);
				 tmpClass = tmpClass.getSuperclass())
		{
			// Reaching Object.class ends the walk, and the result treats ending there as not
			// found.
			if (tmpClass == Object.class )
				break;
		}

		// Einen gefunden ==> nicht weitersuchen:
		return (tmpClass != Object.class);

	}

	public boolean destroysUndo()
	{
		return false;
	}

	/**
	Führt die zur Aktion gehörige Tätigkeit durch.
	Muß von abgeleiteten Klassen überschrieben werden.
	Diese Methode übernimmt tatsächlich die Aufgabe,
	die von der Aktion durchgeführt werden soll.

	Returnwert:
	Gibt an, ob die Ausführung erfolgreich war oder nicht.
	<li> true: Erfolgreich</li>
	<li> false: Es trat ein Fehler auf oder die Ausführung wurde abgebrochen.</li>
	*/
	public abstract boolean doIt();

	// Bezogen auf Javabeans 1.0
	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue)
	{
		// copy the vector so that listeners can be added or removed in an event dispatch
		Iterator i = ((Vector)fPropertyChangeListeners.clone()).iterator();
		PropertyChangeEvent pce = new PropertyChangeEvent(this, propertyName, oldValue, newValue);
		while(i.hasNext())
			((PropertyChangeListener)i.next()).propertyChange(pce);
	}

	/*
	Liefert die Zeichenfläche der aktiven View des Owners.
	*/
	public LogoDrawingView getDrawingView()
	{
		// The owner must be a LogoComfort whose view is a LogoDrawingView, otherwise this throws a
		// ClassCastException. The field is refreshed on every call, so it always holds the last
		// lookup.
		drawingView = (LogoDrawingView) ( ( LogoComfort )getOwner() ).view();
		return drawingView;
	}

	// Damit man leicht Zugriff auf verschiedene höhere Ebenen hat
	// die Owner haben.
	public ActionOwner getOwner()
	{
		return fOwner;
	}

	public ImageIcon getPlaceholder()
	{
		return Global.getIcon( "Placeholder.gif" ); //$NON-NLS-1$
	}

	/**
	 * Default for actions without slow work; document and file actions override this to return
	 * true.
	 */
	public boolean needsWaitCursor()
	{
		return false;
	}

	/**
	Führt standardisierte Tätigkeiten nach der Ausführung von LogoAction.doIt() durch.

	Übergebene Parameter:
	actionExecuted: Gibt an, ob die Ausführung von doIt() erfolgreich war. (true: Erfolgreich)

	Bedeutung:
	Sie muß von der LogoAction überschrieben werden, wenn ein automatischer Neuzeichenvorgang
	der von der LogoAction betroffenen Views benötigt wird.
	*/
	public void postAction(boolean actionExecuted)
	{}

	/**
	Führt vorbereitende Aktivitäten durch,
	bevor die Aktion ausgeführt werden kann.
	Kann von abgeleiteten Klassen überschrieben werden.

	Return-Wert:
	Gibt an, ob alle vorbereitenden Tätigkeiten erfolgreich waren oder nicht.

	<li>true:  Vorbereitung erfolgreich.</li>
	<li>false: Es trat ein Fehler auf oder der Benutzer hat die Ausführung abgebrochen.</li>
	*/
	public boolean prepareAction()
	{
		// Nothing to prepare by default, so execution always proceeds.
		return true;
	}

	// nur noch mit dem Namen aus Javabeans 1.0.
	public synchronized void removePropertyChangeListener(PropertyChangeListener listener)
	{
		// Removing a listener that was never added has no effect.
		fPropertyChangeListeners.remove( listener ) ;
	}


	/**
	Setzt die activated - Einstellung der Aktion.
	Die Aktion ist nur dann enabled, wenn sie aktiviert und
	im aktuellen Kontext empfindlich ist.
	*/
	public void setActivated(boolean newState)
	{
		// Both setters recompute enabled from the same pair of flags, so the order of user and
		// context changes does not matter.
		activated = newState;

		if(activated == true && enabledInCurrentContext == true )
		{
			setEnabled( true );
		}
		else
		{
			setEnabled( false );
		}
	}

	/**
	Ändert die situative Willigkeit zur Ausführung.
	Die Aktion ist nur dann enabled, wenn sie im aktuellen Kontext
	empfindlich und aktiviert ist.
	*/
	protected void setActivatedInCurrentContext(boolean newState)
	{
		enabledInCurrentContext = newState;

		if(enabledInCurrentContext == true
		   && activated == true )
			{
				setEnabled( true );
			}
		else
			{
				setEnabled( false );
			}
	}

	public void setOwner(ActionOwner owner)
	{
		// Must be set before the action is executed or getDrawingView is used, since both
		// dereference the owner.
		fOwner = owner;
	}

}
