/*
 * Holds copied content with its data type and any named attributes for the drawing framework's
 * copy and paste. A static helper turns copied content back into the diagram file.
 */
package DE.allevel.ad.pdraw.app;

import CH.ifa.draw.util.CopyDataTransfer;
import CH.ifa.draw.util.CopyDataType;

import DE.allevel.ad.logo.dialog.comp.display.PaletteTreeNode;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DiagramFileSelection implements CopyDataTransfer
{
    private Object fContent;
    private CopyDataType fDataType;
    
    /**
     * Named extra data for the copy; a repeated name replaces the earlier value.
     */
    private Map<String, Object> fAttributes;
    
    /**
     * The no-argument constructor leaves content and data type null until their setters are
     * called.
     */
    public DiagramFileSelection()
    {
        super();
        fAttributes = new HashMap();
    }
    
    public DiagramFileSelection(Object content, CopyDataType dataType)
    {
        super();
        fContent = content;
        fDataType = dataType;
        fAttributes = new HashMap();
    }

    /**
     * The file of a copied diagram: the content is its palette tree node or the plain File.
     */
    public static File getDiagramFile(Object content)
    {
        // Content that is neither a palette tree node nor a File fails the cast with a
        // ClassCastException, while null content returns null.
        return (File) (content instanceof PaletteTreeNode
                ? ((PaletteTreeNode) content).getPaletteTreeNodeInfo().getRealUserObject() : content);
    }
    
    
    @Override
    public Object getContent()
    {
        return fContent;
    }
    
    @Override
    public CopyDataType getDataType()
    {
        return fDataType;
    }
    
    @Override
    public void setDataType(CopyDataType dataType)
    {
        fDataType = dataType;
    }
    
    @Override
    public void setContent(Object content)
    {
        fContent = content;
    }

    @Override
    public void addAttribute(String name, Object value)
    {
        this.fAttributes.put(name, value);
    }

    @Override
    public Object getAttribute(String name)
    {
        // An unknown name yields null.
        return fAttributes.get(name);
    }
    
}
