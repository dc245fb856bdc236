/*
 * Contract for loading a diagram file into an editor, either with or without the password dialog.
 * The extended HasPasswordChecked supplies isHasPassword(String), which implementations answer
 * without touching the editor. CompilerObjectFactory picks the implementation per file.
 */
package DE.allevel.ad.logo.model.visitor.build.object;

import DE.allevel.ad.logo.app.AbstractLogoDrawingEditor;
import DE.allevel.ad.logo.util.ProgressListener;
import DE.allevel.ad.net.node.HasPasswordChecked;

import java.io.IOException;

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
    
}
