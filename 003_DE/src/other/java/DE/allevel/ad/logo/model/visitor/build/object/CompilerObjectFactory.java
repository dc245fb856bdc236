/*
 * Maps a file to its reader and a hardware object to its writer. PrepareCompilerFileToObject
 * returns a hardware id. -1 yields no reader, 0 yields the plain CompilerFileToObjectLogo, and a
 * positive id whose hardware is a Logo8Update2 yields the encrypted reader.
 */
package DE.allevel.ad.logo.model.visitor.build.object;

import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.hardware.Logo8Update2;

import java.io.IOException;

/**
 * 描述:文件的读写(序列化/反序列化)类工厂（作为入口）
 */
public class CompilerObjectFactory
{
    public static CompilerFileToObject getCompilerFileToObject(String file) throws IOException
    {
        int hardwareID = PrepareCompilerFileToObject.prepareParseHardware(file);
        
        if (hardwareID == -1)
        {
            return null;
        }
        if (hardwareID == 0)
        {
            return new CompilerFileToObjectLogo();
        }
        // A positive id for any other hardware, or a negative id other than -1, returns null, so
        // callers must handle null.
        if (hardwareID > 0)
        {
            Hardware hardware = HardwareFactory.getInstance().getHardware(hardwareID);
            if (hardware instanceof Logo8Update2)
            {
                return new CompilerFileToObjectLogo8Update3();
            }
            else
            {
                return null;
            }
        }
        else
        {
            return null;
        }
    }
    
    public static CompilerObjectToFile getCompilerObjectToFile(Hardware hardware)
    {
        // instanceof is false for null, so a null hardware gets the plain writer.
        if (hardware instanceof Logo8Update2)
        {
            return new CompilerObjectToFileLogo8Update3();
        }
        else
        {
            return new CompilerObjectToFileLogo();
        }
    }
    
}
