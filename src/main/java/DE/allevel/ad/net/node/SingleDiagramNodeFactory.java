/*
 * Builds the tree node info for a single diagram file and answers whether a view or a palette tree
 * node is password protected. For a file path, it picks the protected node subclass only when the
 * file exists, a password checker is found for the path, and that checker reports a password. In
 * every other case it returns a plain node. The View check reads the password from the drawing
 * itself rather than from the file on disk.
 */
package DE.allevel.ad.net.node;

import DE.allevel.ad.logo.app.AbstractLogoDrawingView;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.dialog.comp.PaletteTreeNodeInfo;
import DE.allevel.ad.logo.dialog.comp.display.PaletteTreeNode;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.pdraw.standard.LogoDrawing;
import DE.allevel.ad.udf.LogoDrawingViewUDF;
import DE.allevel.ad.udf.UDFBlock;
import DE.allevel.ad.udf.WiringDiagramUDF;

import java.io.File;
import java.io.IOException;

public class SingleDiagramNodeFactory {
    /**
     * Create Single Diagram TreeNodeInfo based on project File.
     */
    public static SingleDiagramNodeInfo getSingleDiagramNode(String fileName) {
        final File f = new File(fileName);
        // A missing file skips the password check entirely, so it always gets a plain node.
        if (!f.exists()) {
            return new SingleDiagramNodeInfo(f, Util.getFileExtension(f.getName()));
        }
        // The factory may return null, for example when no checker handles this file, and the
        // ternary below treats that as unprotected.
        HasPasswordChecked checker = HasPasswordCheckedFactory.getHasPasswordChecked(fileName);
        try {
            return (checker != null && checker.isHasPassword(fileName)) ?
                    new SingleDiagramProtectedNodeInfo(f,
                            Util.getFileExtension(f.getName())) :
                    new SingleDiagramNodeInfo(f, Util.getFileExtension(f.getName()));
        } catch (IOException e) {
            // If the password cannot be read, the node falls back to unprotected and the exception
            // is dropped.
            return new SingleDiagramNodeInfo(f, Util.getFileExtension(f.getName()));
        }
    }

    /**
     * Used when the caller already knows the protection state, so no file access happens here.
     */
    public static SingleDiagramNodeInfo getSingleDiagramNode(File f,
                                                             boolean hasPwd) {
        return hasPwd ? new SingleDiagramProtectedNodeInfo(f,
                Util.getFileExtension(f.getName())) :
                new SingleDiagramNodeInfo(f, Util.getFileExtension(f.getName()));
    }


    public static boolean isProtected(View view) {
        if (!(view instanceof AbstractLogoDrawingView)) {
            return false;
        }

        String psw = null;
        // UDF views keep the password on the UDF block of their wiring diagram, and the cast
        // assumes that diagram is a WiringDiagramUDF.
        if (view instanceof LogoDrawingViewUDF) {
            LogoDrawing drawing = ((LogoDrawingViewUDF) view).drawing();
            UDFBlock udfBlock = ((WiringDiagramUDF) drawing.getWiringDiagram()).getUDFBlock();
            psw = udfBlock.getPassword();
        } else {
            psw =
                    ((AbstractLogoDrawingView) view).drawing().getDrawingProperties()
                            .getPassword();
        }

        // Both null and empty passwords count as unprotected.
        return psw != null && !psw.isEmpty();
    }

    /**
     * Get the node has password
     */
    public static boolean isProtected(PaletteTreeNode t) {
        PaletteTreeNodeInfo info = t.getPaletteTreeNodeInfo();
        // Protection here depends only on the node info class, not on its locked state.
        return info instanceof SingleDiagramProtectedNodeInfo;
    }
}
