package DE.allevel.ad.pdraw.standard;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JToolTip;
import javax.swing.Timer;
import javax.swing.border.LineBorder;

/**
 * <p>Tooltip mit definierbarem Icon und beliebiger Textzahl</p>
 */
public class IconTextTooltip extends JToolTip {

  /**
   * Timer, um das Tooltip nach einer bestimmten Zeit automatisch auszublenden
   */
  private Timer fAutoHideTimer;
  /**
   * Timeout, nachdem das Tooltip ausgeblendet wird, in Millisekunden
   */
  private int fAutoHideTimeout;

  /**
   * Runs on the Swing event thread, because javax.swing.Timer fires there.
   */
  private class AutoHideHandler implements ActionListener {
      public void actionPerformed(ActionEvent e) {
        hideTooltip();
      }
    }

  /**
   * Anzeigt den angegebenen Text mit einem Standard-Font
   */
  private JLabel fLabel = null;


  /**
   * Standard-Hintergrundfarbe
   */
  public static Color DEFAULT = null;


  /**
   * Fixed light background for warning tooltips.
   */
  public static final Color WARNING = new Color(255, 242, 238);

  /**
   * Layout für diesen Container
   */
  private FlowLayout fFlowLayout = new FlowLayout(FlowLayout.LEADING, 2, 0);


  // ============================================================
  // @@ Konstruktoren

  /**
   * Konstruktor
   */
  public IconTextTooltip() {

    super();
    fLabel = new JLabel();
    add(fLabel);
    setBorder(new LineBorder(Color.black));
    // DEFAULT is static, so each new tooltip overwrites it with its own background; it holds the
    // last constructed instance's value.
    DEFAULT = getBackground();
  }


  // ============================================================
  // @@ Methoden

  /**
   * Setzt den Tooltiptext im Label
   */
  public void setText(String text) {

    fLabel.setText(text);
    // The layout is reapplied on every text change: leading alignment, 2 px horizontal gap, no
    // vertical gap.
    this.setLayout(fFlowLayout);
  }


  /**
   * Setzt das Icon
   */
  public void setIcon(Icon icon) {
    fLabel.setIcon(icon);
  }
  
  // Wird ignoriert; der Text wird über setText gesetzt
  public void setTipText(String text) {
    
  }


  /**
   * Gibt die minimale Größe zurück
   */
  public Dimension getPreferredSize() {

    // Reports the layout's minimum size so the tooltip fits the label tightly.
    return getLayout().minimumLayoutSize(this);
  }




  /**
   * Anpassen der Groesse des Tooltips
   * (ersetzt pack fuer Swing-Komponenten)
   */
  public void pack(){

    // Frame wird an die Inhalte angepasst
    setSize(getPreferredSize());

    // Groessenaenderungen an Layout-Manager weiterreichen
    validate();
  }

  /**
   * Gibt den Timeout zurück, nachdem das Tooltip ausgeblendet wird
   * @return in Millisekunden
   */
  public int getAutoHideTimeout() {
    return fAutoHideTimeout;
  }

  /**
   * Setzt den Timeout, nachdem das Tooltip ausgeblendet wird
   * @param timeout in Millisekunden
   */
  public void setAutoHideTimeout(int timeout) {
    this.fAutoHideTimeout = timeout;
  }

  /**
   * Setzt den Timer, der nach einer bestimmten Zeit das Tooltip wieder ausblendet
   */
  public void startAutoHide() {
    if (fAutoHideTimer==null) {
      // Created once, on the first start. Line 500 reapplies the delay so later setAutoHideTimeout
      // values take effect.
      fAutoHideTimer = new Timer(getAutoHideTimeout(), new AutoHideHandler());
      // Nur ein Timeout
      fAutoHideTimer.setRepeats(false);
    }
    // Falls schon läuft, altes stoppen
    if (fAutoHideTimer.isRunning()) {
      // Stopping and then starting restarts the countdown from the full timeout instead of the
      // time left.
      fAutoHideTimer.stop();
    }
    // (neu) starten
    fAutoHideTimer.setDelay(fAutoHideTimeout);
    fAutoHideTimer.start();
  }

  /**
   * Löscht das Tooltip, stoppt aber ggf. noch den Timer,
   * der das Tooltip nach einer bestimmten Zeit ausblendet
   */
  public void hideTooltip() {
    // Ist noch ein Timer gestartet, Löschen
    if (fAutoHideTimer!=null && fAutoHideTimer.isRunning()) {
      fAutoHideTimer.stop();
    }
    // Übergeordnete Komponente auslesen, und Tooltip daraus entfernen
    Container parent = getParent();
    if (parent!=null) {
      // Does nothing when the tooltip is not attached to a parent.
      parent.remove(this);
      parent.repaint();
    }
  }
}
