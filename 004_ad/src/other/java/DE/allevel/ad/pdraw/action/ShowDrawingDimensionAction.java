/*
 * Opens a dialog built around a DrawingDimensionPanel for the owner's current drawing, which must
 * be a LogoDrawing. The action always returns true.
 */
package DE.allevel.ad.pdraw.action;

import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.dialog.comp.DrawingDimensionPanel;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.pdraw.app.LogoComfort;
import DE.allevel.ad.pdraw.standard.LogoDrawing;

import javax.swing.Action;

/**
 * This action lets the user modify the drawing dimension.
 */
public class ShowDrawingDimensionAction extends LogoAction {
  
  public ShowDrawingDimensionAction() {
    super();
    
    putValue(Action.SMALL_ICON, Global.getIcon("PageLayout.png"));
    putValue(Action.NAME, "drawingDim");
    putValue("textKey", "action.drawingDimension");
  }
  
  public boolean doIt() {
    
    LogoComfort editor = (LogoComfort)getOwner();   
    
    // The dialog is created and shown in one expression, and no reference to it is kept.
    SplittedDlg.create(editor.getApplicationSurface().getWindow(), 
      new DrawingDimensionPanel((LogoDrawing)editor.drawing()), 11).show();

    return true;
  } // doIt

}
