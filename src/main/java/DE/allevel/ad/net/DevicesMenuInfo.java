/*
 * Supplies the popup menu for the device drawing. On the first request it builds one
 * LogoJPopupMenu from the editor's action factory: copy and paste, then delete, then
 * import-create, split by separators. It returns that same menu on every later request.
 */
package DE.allevel.ad.net;

import DE.allevel.ad.logo.app.Editor;
import DE.allevel.ad.logo.app.action.ActionFactory;
import DE.allevel.ad.logo.app.action.LogoAction;
import DE.allevel.ad.logo.app.comp.LogoJPopupMenu;
import DE.allevel.ad.pdraw.app.MenuInfo;

import javax.swing.JPopupMenu;

public class DevicesMenuInfo extends MenuInfo
{
    /** 
     * Instantiates a new devices menu info.
     * 
     * @param editor the editor
     */
    public DevicesMenuInfo(Editor editor)
    {
        super(editor);
    }

    @Override
	public JPopupMenu getPopupMenu(Object obj)
    {
        // The menu is built on the first call and then reused; obj is ignored, so every object
        // gets the same menu.
        if (fPopupMenu == null)
            fPopupMenu = createDevicesMenu();
        return fPopupMenu;
    }

    /**
     * Creates devices menu.
     */
    private JPopupMenu createDevicesMenu()
    {
        ActionFactory actionFactory = fEditor.getActionFactory();

        // createDevicesMenu sets fPopupMenu itself as well as returning it.
        fPopupMenu = new LogoJPopupMenu();

        fPopupMenu.add(actionFactory.getAction("DE.allevel.ad.net.action.CopyDeviceAction"));
        LogoAction action = actionFactory.getAction("DE.allevel.ad.net.action.PasteDeviceAction");
        fPopupMenu.add(action);

        fPopupMenu.addSeparator();
        
        fPopupMenu.add(actionFactory.getAction("DE.allevel.ad.net.action.DeleteFiguresNetAction"));

        fPopupMenu.addSeparator();
        
        fPopupMenu.add(actionFactory.getAction("DE.allevel.ad.net.action.ImportCreateDeviceAction"));
        
        return fPopupMenu;
    }

}
