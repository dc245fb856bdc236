package DE.allevel.ad.pdraw.app;

import CH.ifa.draw.util.CopyDataTransfer;
import CH.ifa.draw.util.CopyDataType;

import java.util.HashMap;
import java.util.Map;

/**
 * This is the transferable object for a fbs block
 */
public class DiagramFileSelection implements CopyDataTransfer {


    /**
     * Content and data type stay null after the no-argument constructor until their setters are
     * called.
     */
    private Object fContent;
    private CopyDataType fDataType;
    /**
     * Attributes are keyed by name. Adding an existing name replaces its value, and an unknown
     * name reads back as null.
     */
    private Map<String,Object> fAttributes;

    public DiagramFileSelection() {
        fAttributes = new HashMap<String, Object>();
    }

    /**
     * Creates a selection with the given content and data type.
     *
     * @param dataType supported flavors.
     * @param content  content to be passed to the clipboard.
     */
    public DiagramFileSelection(Object content, CopyDataType dataType) {
        fContent = content;
        fDataType = dataType;
        fAttributes = new HashMap<String, Object>();
    }

    public Object getContent() {
        return fContent;
    }

    public CopyDataType getDataType() {
        return fDataType;
    }

    public void setDataType(CopyDataType dataType) {
        fDataType = dataType;
    }

    public void setContent(Object content) {
        fContent = content;
    }

    public void addAttribute(String name, Object value) {
        fAttributes.put(name,value);
    }

    public Object getAttribute(String name) {
        return fAttributes.get(name);
    }
}
