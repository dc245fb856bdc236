/*
 * Saves the editor's drawing as one object stream in the layout that CompilerFileToObjectLogo
 * reads back: major, minor, zoom, figure count, each figure, then the drawing. The figures are
 * enumerated twice, because the count must be written before them.
 */
package DE.allevel.ad.logo.model.visitor.build.object;

import CH.ifa.draw.framework.Figure;
import CH.ifa.draw.framework.FigureEnumeration;

import DE.allevel.ad.logo.app.AbstractLogoDrawingEditor;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.ProgressListener;
import DE.allevel.ad.logo.util.Version;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

/**
 * @Description: LOGO保存文件 如果错误直接抛出异常 格式：版本号major的Int + 版本号minor的Int + 显示比例Int + Figure列表的大小size的Int + FigureList的Object…… +
 *            StandardDrawing类型的Diagram的Object
 *
 */
public class CompilerObjectToFileLogo implements CompilerObjectToFile
{
    /**
     * 保存为文件
     * 
     * @throws IOException
     */
    @Override
    public void compilerObjectToFile(File file, AbstractLogoDrawingEditor editor, ProgressListener progressListener) throws IOException
    {
        ObjectOutput s_out = null;
        try
        {
            FileOutputStream f_out = new FileOutputStream(file);
            s_out = new ObjectOutputStream(f_out);
            
            FigureEnumeration enumeration = editor.drawing().figures();
            
            // The first pass only counts figures. The count must be in the stream before the
            // figures, and progress needs it as its maximum.
            int counter = 0;
            
            while (enumeration.hasMoreElements())
            {
                enumeration.nextFigure();
                counter++;
            }
            
            if (progressListener != null)
            {
                progressListener.setNote(Language.getString("msg.saveMessage", "Saving program..."));
                progressListener.setMinimum(0);
                progressListener.setMaximum(counter + 1);
                progressListener.setVisible(true);
            }
            
            Version version = Version.getCurrentVersion();
            
            s_out.writeInt(version.getMajorVersion());
            s_out.writeInt(version.getMinorVersion());
            s_out.writeInt(editor.view().getZoomManager().getZoom());
            s_out.writeInt(counter);
            
            // counter is reused as the progress position, starting at 1. The maximum counter + 1
            // corresponds to the drawing written last.
            counter = 1;
            
            enumeration = editor.drawing().figures();
            
            while (enumeration.hasMoreElements())
            {
                if (progressListener != null)
                {
                    progressListener.setValue(counter);
                }
                
                // 异常直接抛出给上面处理
                Figure f = enumeration.nextFigure();
                s_out.writeObject(f);
                counter++;
            }
            // The drawing goes last, after its figures. Within one object stream, objects already
            // written are emitted again only as back-references.
            s_out.writeObject(editor.drawing());
            s_out.flush();
        }
        catch (FileNotFoundException e)
        {
            // A missing or unwritable target is rethrown unchanged, and every other IOException
            // also propagates. Only errors raised while closing are swallowed below.
            throw e;
        }
        finally
        {
            try
            {
                if (s_out != null)
                {
                    s_out.close();
                }
            }
            catch (Exception ee)
            {
            }
        }
    }
    
}
