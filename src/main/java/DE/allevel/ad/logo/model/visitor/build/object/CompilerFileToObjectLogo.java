/*
 * Loads a saved diagram file into an editor through the filtered object stream from
 * CompilerFileToObject. The layout read is two version ints, a zoom factor, a count of leading
 * objects that are read and discarded, then the StandardDrawing itself. Both public load methods
 * delegate to one private routine that differs only in whether passwordCheck runs once the drawing
 * is read. isHasPassword walks the same layout to report whether the drawing holds a non-empty
 * password, without touching any editor.
 */
package DE.allevel.ad.logo.model.visitor.build.object;

import CH.ifa.draw.standard.StandardDrawing;

import DE.allevel.ad.kop.app.LogoDrawingKOP;
import DE.allevel.ad.logo.app.AbstractLogoDrawing;
import DE.allevel.ad.logo.app.AbstractLogoDrawingEditor;
import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoIOException;
import DE.allevel.ad.logo.util.ProgressListener;
import DE.allevel.ad.logo.util.security.SecurityUtil;
import DE.allevel.ad.udf.LogoDrawingUDF;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInput;

public class CompilerFileToObjectLogo implements CompilerFileToObject
{
    
    /**
     * Checks password and extension against the drawing type before the editor is changed; the
     * zoom is applied before setDrawing. The old drawing is released before reading, so that
     * happens even when the load then fails.
     */
    private void compilerFileToObject(AbstractLogoDrawingEditor editor, final String file, ProgressListener progressListener, boolean isNeedPassword) throws IOException
    {
        // Takes the text after the last dot, e.g. "a.lsc" gives "lsc"; with no dot, lastIndexOf
        // gives -1 and the whole name is used.
        String fileExtension = file.substring(file.lastIndexOf(".") + 1);
        int major = 0;
        int minor = 0;
        FileInputStream f_in = null;
        ObjectInput s_in = null;
        
        try
        {
            f_in = new FileInputStream(file);
            
            s_in = CompilerFileToObject.objectInput(f_in);
            
            if (editor.drawing() != null)
            {
                editor.drawing().release();
            }
            
            major = s_in.readInt();
            minor = s_in.readInt();
            // Set before any check, so it keeps this file's major version even if the load fails
            // afterwards.
            Global.latestFileCreaterVersion = major;
            int zoomf = s_in.readInt();
            int counter = s_in.readInt();
            
            if (progressListener != null)
            {
                progressListener.setMinimum(0);
                // The maximum is counter + 1, so the final setValue after validation marks the
                // load as complete.
                progressListener.setMaximum(counter + 1);
                progressListener.setValue(0);
            }
            
            int step = 1;
            
            // Limits progress updates to about 100; e.g. counter 1050 gives step 10 (values 0, 10,
            // ..., 1040), while any counter up to 199 keeps step 1, which also avoids a modulo by
            // zero.
            if (counter > 100)
            {
                step = counter / 100;
            }
            
            for (int i = 0; i < counter; i++)
            {
                if ((progressListener != null) && ((i % step) == 0))
                {
                    progressListener.setValue(i);
                }
                // The leading objects are read only to move the stream to the drawing; their
                // values are dropped.
                s_in.readObject();
            }
            // Any other object type throws ClassCastException, which neither catch below handles.
            StandardDrawing drawing = (StandardDrawing)s_in.readObject();
            
            // 密码校验
            if (isNeedPassword)
            {
                // 密码校验失败将抛出异常返回
                passwordCheck(drawing, file);
            }

            // An .lsc file must not hold a ladder or UDF drawing, and an .lld file must hold a
            // LogoDrawingKOP; other extensions are not checked.
            if ("lsc".equals(fileExtension) && (drawing instanceof LogoDrawingKOP || drawing instanceof LogoDrawingUDF))
            {
                String errorMessage =
                    Language.getString("msg.errNotFbdDiagram", "% is not a FBD diagram, please check it", file);
                throw new LogoIOException("msg.errDiagramType", errorMessage);
            }

            if ("lld".equals(fileExtension) && (!(drawing instanceof LogoDrawingKOP)))
            {
                String errorMessage =
                    Language.getString("msg.errNotLadDiagram", "% is not a lad diagram, please check it", file);
                throw new LogoIOException("msg.errDiagramType", errorMessage);
            }
            
            if (progressListener != null)
            {
                progressListener.setValue(counter + 1);
            }
            
            editor.view().getZoomManager().setZoom(zoomf);
            
            editor.setDrawing(drawing);
        }
        catch (IOException e)
        {
            // Reopens the file and reads its first object only to diagnose it: if it equals
            // "prog.kop" the status bar names it. The exception thrown there and any other failure
            // are swallowed by the empty catch, so the original exception is rethrown.
            try
            {
                f_in = new FileInputStream(file);
                s_in = CompilerFileToObject.objectInput(f_in);
                Object o = s_in.readObject();
                
                if (o.equals("prog.kop"))
                {
                    editor.showStatus(Language.getString("msg.unknownFileType", "Unknown file content") + ": " + o);
                    
                    throw new IOException(Language.getString("msg.unsupportedFileContent",
                        "Unsupported filecontent: ") + ": " + o);
                }
            }
            catch (Exception ee)
            {
            }
            System.err.println("File written with Softwareversion: " + major + "." + minor);
            throw e;
        }
        catch (ClassNotFoundException e)
        {
            String s;
            // The message "SuitableHardware" becomes a localized hardware message; any other
            // message is shown in the status bar and printed. Both cases surface as IOException.
            if (e.getMessage().equals("SuitableHardware"))
            {
                s = Language.getString("log.msg.noSuitableHardware", "No suitable Hardware found");
            }
            else
            {
                s = "Class not found: " + e;
                editor.showStatus(s);
                System.out.println(s);
            }
            throw new IOException(s);
        }
        finally
        {
            // The object stream is closed before the file stream under it.
            if (s_in != null)
            {
                s_in.close();
            }
            if (f_in != null)
            {
                f_in.close();
            }
        }
    }
    
    /**
     * 检查密码是否存在，如果存在则相应的弹出密码校验框，
     * 不存在则直接返回true
     *
     * @param drawing
     * @return 校验成功返回true, 否则抛出密码校验异常
     * @throws LogoPasswordException
     */
    private boolean passwordCheck(StandardDrawing drawing, String filePath) throws LogoPasswordException
    {
        // Drawings that are not AbstractLogoDrawing, and drawings with a null or empty password,
        // pass without a dialog. Otherwise the outcome depends on verify82Password, so the method
        // returns true whenever it returns at all.
        if (!(drawing instanceof AbstractLogoDrawing))
        {
            return true;
        }
        AbstractLogoDrawing abDrawing = (AbstractLogoDrawing)drawing;
        String password = abDrawing.getDrawingProperties().getPassword();
        if (null != password && !password.isEmpty()) // 程序有密码, 则进行密码框校验, 输入密码与打开的密码相同
        {
            String titleKey = null;
            String infoKey = null;
            String additionalInfo = null;
            // The network-load flag is cleared here so it applies to this one load only; in that
            // case the device name, not the file path, is shown in the dialog. Both branches use
            // the same title and content keys.
            if (Application.getInstance().isLoadNetWorkDiagram())
            {
                Application.getInstance().setLoadNetWorkDiagram(false);
                titleKey = "dialog.info.diagram.password.confirm.title";
                infoKey = "dialog.info.diagram.password.confirm.content";
                additionalInfo = Application.getInstance().getLoadNetworkDeviceName();
            }
            else
            {
                titleKey = "dialog.info.diagram.password.confirm.title";
                infoKey = "dialog.info.diagram.password.confirm.content";
                additionalInfo = filePath;
            }
            SecurityUtil.verify82Password(titleKey, infoKey, additionalInfo, password, true);
            return true;
        }
        else
        {
            // 程序没有密码
            return true;
        }
    }

    @Override
    public void compilerFileToObjectWithoutPassword(AbstractLogoDrawingEditor editor, String file,
            ProgressListener progressListener) throws IOException
    {
        compilerFileToObject(editor, file, progressListener, false);
    }

    @Override
    public void compilerFileToObjectWithPassword(AbstractLogoDrawingEditor editor, String file,
            ProgressListener progressListener) throws IOException
    {
        compilerFileToObject(editor, file, progressListener, true);
    }

    @Override
    public boolean isHasPassword(String filePath) throws IOException
    {
        // Reads the same layout as the load routine but without a progress listener or an editor.
        // A ClassNotFoundException yields false, while IOExceptions propagate to the caller.
        FileInputStream f_in = null;
        ObjectInput s_in = null;
        try
        {
            f_in = new FileInputStream(filePath);
            s_in = CompilerFileToObject.objectInput(f_in);

            s_in.readInt();
            s_in.readInt();
            s_in.readInt();
            int counter = s_in.readInt();

            for (int i = 0; i < counter; i++)
            {
                s_in.readObject();
            }

            StandardDrawing drawing = (StandardDrawing) s_in.readObject();

            if (!(drawing instanceof AbstractLogoDrawing))
            {
                return false;
            }

            AbstractLogoDrawing abDrawing = (AbstractLogoDrawing) drawing;
            String password = abDrawing.getDrawingProperties().getPassword();
            if (null == password || password.isEmpty()) // 程序没有密码
            {
                return false;
            }
            else
            {
                // 程序有密码
                return true;
            }
        }
        catch (ClassNotFoundException e)
        {
            return false;
        }
        finally
        {
            if (s_in != null)
            {
                s_in.close();
            }

            if (f_in != null)
            {
                f_in.close();
            }
        }

    }
}
