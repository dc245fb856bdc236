package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.net.model.device.EthernetDevice;

import java.io.File;

/**
 * Wird von verschiedenen LOGO!-Medienobjekten verwendet. Bei Instanzierung
 * dieses Objektes empfängt man sofort einen unique Dateinamen.
 */
public class UntitledFile extends File {
  static final long serialVersionUID = -3270674551216262127L;

  // ~ Instanzvariablen
  // -----------------------------------------------
  private int serializedDataVersion = 1;

  protected static int cUntitledFileNumber = 1; // Nummerierung für 'UntitledProjekt'

  // ~ Konstruktoren
  // ----------------------------------------------
  public UntitledFile() {
    super(checkFileNumber(Global.UNTITLED_NAME)); // UntitledMediaObjekt
    // darf kein Dateisystemnamen haben!
  }

  /**
   * Überprüft den gebildeten Dateinamen nach Existenz innerhalb der zur Zeit
   * geöffneten MDI-Fenster und erhöht im negativen Fall den Zähler der
   * 'UNTITLED_PROJECT_NAME' Instanzen
   *
   * @param filename Grundname ohne Nummer
   * @return Grundname mit freier Nummer
   */
  private static String checkFileNumber(String filename) {
    // The counter is static, so numbers keep rising across instances and a freed number is never
    // handed out again.
    Object[] views = Application.getInstance().getMdiManager().getViews().toArray();

    View testView = null;

    for (int i = 0; i < views.length; i++) {
      testView = (View) views[i];

      String treeNodeName = Util.stripFileExtension(testView.getModel()
          .getFile()
          .getName());

      if (treeNodeName.equals(filename + cUntitledFileNumber)) {
        cUntitledFileNumber++; // bei erstem Mißerfolg abbrechen und neuen Suchprozeß starten
        // After each bump the scan restarts at the first view, because an earlier view may already
        // hold the new name. Example: with base1 and base2 open, the result is base3.
        i = -1;
      }
    }
    return filename + cUntitledFileNumber;
  }

  /**
   * Diese Art der Bildung eines 'UntitledProject'-Names wird für die
   * Bildung von virtuellen Geräten herangezogen
   *
   * @param device Logo_Device
   */
  public UntitledFile(EthernetDevice device) {
    // This name gets no number and is not checked against open views.
    super(device.getName() + " " + Global.UNTITLED_PROJECT_NAME);
  }

  public UntitledFile(String name) {
    super(name);
  }

  // ~ Methoden
  // --------------------------------------------------------
  @Override
  public String toString() {
    return this.getName();
  }

  @Override
  public String getPath() {
    // The path is only the name, so this file never has a directory part.
    return this.getName();
  }
}
