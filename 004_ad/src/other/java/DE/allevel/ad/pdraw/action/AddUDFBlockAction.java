/*
 * Menu action named "UDF" that builds a UDF option panel sized 400 by 300, wraps it in a
 * SplittedDlg owned by the active application surface's window, and shows it.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.dialog.UDFOptionPanel;

import java.awt.Dimension;

import javax.swing.Action;

public class AddUDFBlockAction extends LogoAction {
  private static final long serialVersionUID = 8705534076628175173L;

  public static final String ACTION_NAME = "UDF";

  public AddUDFBlockAction() {
    putValue(Action.NAME, ACTION_NAME);
  }


  public boolean doIt(){
    boolean result = true;

    UDFOptionPanel udfOptionPanel =
      new UDFOptionPanel();
    udfOptionPanel.setPreferredSize(new Dimension(400, 300));
    SplittedDlg dialog = SplittedDlg.create(Application.getInstance().
        getActiveApplicationSurface().getWindow(), udfOptionPanel, 11);
    dialog.show();

    // Always true, because the dialog's outcome is never read.
    return result;
  }
}
