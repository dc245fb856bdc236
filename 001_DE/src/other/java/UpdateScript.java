/*
 * Before an update on Mac OS X, ensures Start.lax exists by writing a single class-path line, and
 * aborts with an error dialog if writing fails; postUpdate defers to the base class.
 */
import DE.allevel.ad.logo.dialog.wizard.update.AbstractUpdateScript;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JOptionPane;

public class UpdateScript extends AbstractUpdateScript {
  
  private File fLaxFile;
  private boolean fCreated;

  public boolean preUpdate() {
    // The "unknown" default keeps a missing os.name from causing a null comparison and routes it
    // to the non-Mac path.
    if (System.getProperty("os.name", "unknown").equals("Mac OS X")) {
      // es wird eine neue start.lax erzeugt, damit waehrend des Updates zugegriffen werden kann...
      fLaxFile = new File("Start.lax");
      // An existing file is left untouched and fCreated stays false.
      if (!fLaxFile.exists()) {
        try {
          FileWriter writer = new FileWriter(fLaxFile);
          writer.write("lax.class.path=.");
          writer.close();
        } catch (IOException ioe) {
          JOptionPane.showMessageDialog(getComponent(), "MAC: Cannot create 'start.lax' to make update possible!",
                                        "Error", JOptionPane.ERROR_MESSAGE);
          return false;
        }
        fCreated = true;
      }
    }
    return true;
  }

  public boolean postUpdate() {
    if (fCreated) {
    }
    return super.postUpdate();
  }
}
