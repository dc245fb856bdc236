/*
 * Swing toolbar UI that floats its toolbar in a separate frame and docks it back when a drag point
 * lies near any edge of the target component. The floating frame is a FrameDialog owned by the
 * main window when the toolbar is always-on-top, and a plain JFrame otherwise. Title and icon are
 * stored so they apply to frames built later, and they are also pushed to a frame that already
 * exists. The owner window is resolved lazily, falling back to the application's surface window.
 */
package DE.allevel.ad.logo.app.comp;

import DE.allevel.ad.logo.app.Application;

import java.awt.Component;
import java.awt.Frame;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.WindowListener;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JToolBar;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicToolBarUI;

public class TitledToolBarUI  extends BasicToolBarUI {
    /**
     * Cached owner, set through setOwnerWindow or filled on the first call to getOwnerWindow.
     */
    protected Window         fOwnerWindow;

    protected JFrame         floatFrame;
    protected String         floatTitle = "";
    protected ImageIcon      fFloatImageIcon;

    protected LayoutManager  dockedLayout;

    /**
     * Set only by the one-argument constructor and used as the starting point for the owner-window
     * lookup.
     */
    public  JComponent        fToolBar;

     public TitledToolBarUI(JComponent titlePanel){
     	 super();
     	 fToolBar = titlePanel;
     }

     public TitledToolBarUI() {
     }

    /**
     * The edge band is the toolbar's height when its orientation is 0 (horizontal), otherwise its
     * width. Example: a horizontal toolbar 30 px high over a 400x300 component docks at (200,20)
     * because 20<30, and at (200,290) because 290>270, but not at (200,150). Points outside c
     * never dock.
     */
    @Override
    public boolean canDock(Component c, Point p) {

        boolean result = false;
        if (c.contains(p)) {
            int dockingSensitivity = toolBar.getOrientation() == 0 ? toolBar.getSize().height
                                     : toolBar.getSize().width;
            if (p.y < dockingSensitivity) {
                result = true;
            }
            if (p.y > c.getSize().height - dockingSensitivity) {
                result = true;
            }
            if (p.x < dockingSensitivity) {
                result = true;
            }

            if (p.x > c.getSize().width - dockingSensitivity) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Setter des Icons des schwebenden Fensters.
     *
     * @param icon
     */
    public void setImageIcon(ImageIcon icon) {
        fFloatImageIcon=icon;
        if (floatFrame != null) {
            floatFrame.setIconImage(icon.getImage());
        }
    }

    @Override
    public JFrame createFloatingFrame(JToolBar toolbar) {
        Window owner;
        WindowListener wl;

        owner=SwingUtilities.getWindowAncestor(toolbar);

        wl = createFrameListener();
        HideableToolBar h;
        // The cast requires a HideableToolBar; any other JToolBar throws ClassCastException here.
        h=(HideableToolBar)toolbar;

        Window mainWindow=this.getOwnerWindow();
        if (h.isAlwaysOnTop()) {
          floatFrame = new FrameDialog(mainWindow);
          ((FrameDialog)floatFrame).setAutoResized(h.isFloatingFrameAutoResized());
        }  else {
          // The toolbar's window ancestor supplies the graphics configuration; with no ancestor,
          // null is passed.
          floatFrame = new JFrame(toolbar.getName(),
                                owner != null ? owner.getGraphicsConfiguration() : null);
        }

        floatFrame.addWindowListener(wl);
        floatFrame.setResizable(h.isFloatingFrameResizable());
        // floatTitle starts as "", so the frame gets an empty title until setTitle is called.
        if (floatTitle != null) {
            floatFrame.setTitle(floatTitle);
        }

        if(fFloatImageIcon!=null){
          floatFrame.setIconImage(fFloatImageIcon.getImage());
        } else {
          // Without a stored icon, the frame borrows the main window's icon when that window is a
          // Frame; otherwise it keeps its default.
          if(mainWindow instanceof Frame){
            floatFrame.setIconImage(((Frame)mainWindow).getIconImage());
          }
        }

        return floatFrame;
    }


    /**
     * Seeds the owner with the nearest Frame ancestor of c. A null result leaves getOwnerWindow to
     * resolve the owner later.
     */
    public static ComponentUI createUI(JComponent c) {
        TitledToolBarUI ui=new TitledToolBarUI();

        // gewrapptes holt sich Ancestor window
        Frame appFrame=(Frame)SwingUtilities.getAncestorOfClass(java.awt.Frame.class, c);
        ui.setOwnerWindow(appFrame);

        return ui;
    }

    @Override
    public void dragTo(Point hotspot, Point origin) {
       super.dragTo(hotspot,origin);
    }

    @Override
    protected RootPaneContainer createFloatingWindow(JToolBar toolBar) {
        return createFloatingFrame(toolBar);
    }

    public JFrame getFrame() {
        return floatFrame;
    }

    public Window getOwnerWindow() {

        // Lookup order: cached value, then the Window ancestor of fToolBar, then the application
        // surface's window.
        if(fOwnerWindow==null){
          fOwnerWindow=
             (Window)SwingUtilities.getAncestorOfClass(java.awt.Window.class, fToolBar);
        }

        if(fOwnerWindow==null){
          fOwnerWindow =
            Application.getInstance().getApplicationSurface().getWindow();
        }

        return fOwnerWindow;
    }

    @Override
    public void setFloating(boolean b, Point p) {
        // The floating location is stored before the superclass call, so floating at p places the
        // frame there. Docking, or a null point, keeps the previous location.
        if(b&p!=null){
          this.setFloatingLocation(p.x,p.y);
        }

        super.setFloating(b,p);
    }

    public void setFrame(JFrame floatFrame) {
        this.floatFrame = floatFrame;
    }

    public void setOwnerWindow(Window ownerWindow) {
        fOwnerWindow=ownerWindow;
    }

    /**
     * The title is kept for frames created later and also applied to the current frame if one
     * exists.
     */
    public void setTitle(String title) {
        this.floatTitle = title;
        if (floatFrame != null) {
            floatFrame.setTitle(title);
        }
    }
}
