/*
 * Action whose prepareAction always returns true and whose doIt returns false, carrying a public
 * insertedFigure field.
 */
package DE.allevel.ad.net;

import CH.ifa.draw.framework.Figure;

import DE.allevel.ad.logo.app.action.LogoAction;

public class InsertDeviceAction extends LogoAction {

    public Figure insertedFigure;

    public InsertDeviceAction() {
        super();
    }

    @Override
    public boolean prepareAction() {
        return true;
    }
    
    @Override
    public boolean doIt() {
        return false;
    }
}
