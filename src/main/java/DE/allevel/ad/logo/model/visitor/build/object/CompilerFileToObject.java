package DE.allevel.ad.logo.model.visitor.build.object;

import DE.allevel.ad.logo.app.AbstractLogoDrawingEditor;
import DE.allevel.ad.logo.util.ProgressListener;
import DE.allevel.ad.net.node.HasPasswordChecked;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;

public interface CompilerFileToObject extends HasPasswordChecked
{
    /**
     * 有密码校验的加载
     * @param editor
     * @param file
     * @param progressListener
     * @throws IOException
     */
    void compilerFileToObjectWithPassword(AbstractLogoDrawingEditor editor, final String file,
                                          ProgressListener progressListener) throws IOException;
    
    /**
     * 无密码校验的加载
     * @param editor
     * @param file
     * @param progressListener
     * @throws IOException
     */
    void compilerFileToObjectWithoutPassword(AbstractLogoDrawingEditor editor, final String file,
                                             ProgressListener progressListener) throws IOException;
    
    /**
     * Opens saved diagram data for reading. Only the classes that diagrams hold are read: the
     * program's and the drawing framework's own, and the JDK types their fields use. Any other
     * class in the data is refused with an InvalidClassException.
     */
    static ObjectInputStream objectInput(InputStream in) throws IOException {
        ObjectInputStream input = new ObjectInputStream(in);
        input.setObjectInputFilter(ObjectInputFilter.Config.createFilter("DE.allevel.**;CH.ifa.draw.**;java.lang.*;"
                + "java.util.*;java.text.*;java.math.*;java.awt.*;java.awt.geom.*;java.awt.font.*;sun.util.calendar.ZoneInfo;!*"));
        return input;
    }
}
