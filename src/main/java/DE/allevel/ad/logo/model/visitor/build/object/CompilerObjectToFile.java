/*
 * Contract for saving an editor's drawing to a file with progress reporting. CompilerObjectFactory
 * picks the implementation per hardware.
 */
package DE.allevel.ad.logo.model.visitor.build.object;

import DE.allevel.ad.logo.app.AbstractLogoDrawingEditor;
import DE.allevel.ad.logo.util.ProgressListener;

import java.io.File;
import java.io.IOException;

public interface CompilerObjectToFile
{
    /**
     * 保存为文件
     * @throws IOException
     */
    void compilerObjectToFile(File file, AbstractLogoDrawingEditor editor, ProgressListener progressListener) throws IOException;
}
