package DE.allevel.ad.net.node;

import java.io.File;

public class SingleDiagramProtectedNodeInfo extends SingleDiagramNodeInfo implements ProtectedNodeInfo {
    /**
     * A new node starts locked, and only setLockedState changes that. isProtected stays true
     * either way.
     */
    private boolean isLocked = true;

    public SingleDiagramProtectedNodeInfo(File f, String ext) {
        super(f, ext);
    }

    /**
     * @return true if this file has password
     */
    public boolean isProtected() {
        return true;
    }


    /**
     * if this node locked.
     */
    public boolean isLocked() {
        return isLocked;
    }


    /**
     * set the locked status of this node.
     */
    public void setLockedState(boolean isLocked) {
        this.isLocked = isLocked;
    }

}
