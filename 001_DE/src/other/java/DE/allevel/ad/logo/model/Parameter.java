package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.panel.ParameterPanel;

import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

/**
 * Basisklasse fuer Parameter. Diese Klasse wird i.A. nicht direkt im Block verwendet. Sie dient eigentlich nur als
 * Zwischenschicht fuer die Klasse BlockParameter
 * <p>
 * Diese Klasse stellt einige Grundoperationen fuer Parameter bereit. Vor allem die panelEvents werden hier
 * standardmaessig behandelt.
 * 
 */
public abstract class Parameter implements Serializable, Storable
{
  static final long serialVersionUID = -1974908105414663506L;

  private int parameterSerializedDataVersion = 1;

  /**
   * Alle angemeldeten ParameterSetListener
   */
  protected transient Vector fParameterSetListeners;

  /**
   * Fuegt eine ParameterSetListener hinzu. Ueber diesen Mechanismus koennen sich andere Panels oder die View am Model
   * anmelden.
   * 
   * @param l ParameterSetListener, der am ::fParameterSetListeners stack angemeldet wird.
   * @see ParameterSetListener#parameterSet
   * @see #fireParameterSetEvent
   * @see #removeAllParameterSetListeners
   * @see #removeParameterSetListener
   */
  public void addParameterSetListener(ParameterSetListener l)
  {
    Vector parameterSetListeners = getParameterSetListeners();
    // Adding the same listener twice has no effect.
    if (!parameterSetListeners.contains(l))
    {
      parameterSetListeners.addElement(l);
    }
  }

  /**
   * Benachrichtigt alle Parameterlistener, dass die Eigenschaften des Parameterobjektes neu gesetzt werden sollen
   * ::fireParameterSetEvent benutzt intern zur Bestimmung der Parameternachricht ::getParameterText
   * 
   * @see #getParameterText
   * @see #getParameterSetListeners
   * @see ParameterSetListener
   * @see #addParameterSetListener
   * @see #removeAllParameterSetListeners
   * @see #removeParameterSetListener
   */
  public void fireParameterSetEvent()
  {
    // Uses the subclass text, which is empty unless getParameterText is overridden.
    fireParameterSetEvent(getParameterText());
  }

  /**
   * Benachrichtigt alle Parameterlistener, dass die Eigenschaften des Parameterobjektes neu gesetzt werden sollen ! Die
   * Nachricht wird beim Aufruf uebergeben.
   * 
   * @param message Nachrichtentext, der den Parameterlistenern uebergeben wird
   * @see #addParameterSetListener
   * @see #removeAllParameterSetListeners
   * @see #removeParameterSetListener
   */
  public void fireParameterSetEvent(String message)
  {
    // The list is created lazily here. The copy is taken under the object's lock and iterated
    // outside it, so listeners may add or remove listeners while being notified without disturbing
    // this loop.
    if (!getParameterSetListeners().isEmpty())
    {
      Vector l;
      synchronized (this)
      {
        l = (Vector) fParameterSetListeners.clone();
      }
      for (int i = 0; i < l.size(); i++)
      {
        ParameterSetListener pul = (ParameterSetListener) l.elementAt(i);
        pul.parameterSet(this, message);
      }
    }
  }

  /**
   * List of all panels, which can be edited in the ParameterView. The panels are created by
   * {@link ParameterPanel#createPanels}; on an IOException an empty list is returned.
   * 
   * @param simulationMode if true, this method is called in simulation mode, otherwise in normal mode.
   * @return A new instance of each panel
   */
  public Vector getPanels(boolean simulationMode)
  {

    // Returned as-is when createPanels throws IOException, so on that failure the caller gets an
    // empty vector.
    Vector panels = new Vector();

    try
    {
      panels = ParameterPanel.createPanels(this, simulationMode);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    return panels;
  }

  /**
   * liefert die Parameterlistener, im Falle, dass dieser Vector noch nicht existiert, wird der Vector angelegt.
   * 
   * @see #addParameterSetListener
   * @see #removeAllParameterSetListeners
   * @see #removeParameterSetListener
   */
  protected Vector getParameterSetListeners()
  {
    // The field is transient, so it is null after deserialization as well as before the first
    // listener is added.
    if (fParameterSetListeners == null)
    {
      fParameterSetListeners = new Vector();
    }
    return fParameterSetListeners;
  }

  /**
   * Liefert einen Text, der zur Ausgabe in der Bibliothekssicht verwendet wird. Muss von Subklassen ueberschrieben
   * werden, die diese Funktionalitaet nutzen.
   * 
   * @see #fireParameterSetEvent
   */
  public String getParameterText()
  {
    return ""; //$NON-NLS-1$
  }

  /**
   * @param dr
   *          StorableInput
   */
  public void read(StorableInput dr) throws IOException
  { }

  /**
   * Entfernt alle Parameterlistener
   * 
   * @see #addParameterSetListener
   * @see #removeParameterSetListener
   */
  public void removeAllParameterSetListeners()
  {
    getParameterSetListeners().removeAllElements();
  }

  /**
   * Entfernt einen bestimmten Parameterlistener
   * 
   * @see #addParameterSetListener
   * @see #removeAllParameterSetListeners
   */
  public void removeParameterSetListener(ParameterSetListener l)
  {
    getParameterSetListeners().removeElement(l);
  }

  /**
   * @param dw
   *          StorableOutput
   */
  public void write(StorableOutput dw)
  { }

  /**
   * @return boolean
   *         <ul>
   *         <li><b>true</b> : Es handelt sich um einen Reference-Parameter
   *         <li><b>false</b> : Dieser Parameter verwaltet seine Werte selbst
   */
  public boolean isValueOrReference()
  {
    // By default a parameter manages its own values.
    return false;
  }
}
