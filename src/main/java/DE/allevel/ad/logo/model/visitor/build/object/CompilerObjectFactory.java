/*
 * Chooses the reader or writer implementation for a compiled program file: by the hardware ID
 * found in the file when reading, and by the given Hardware when writing.
 */
package DE.allevel.ad.logo.model.visitor.build.object;

import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.hardware.Logo8Update2;
import DE.allevel.ad.logo.model.hardware.Logo8Update4;

import java.io.IOException;

public class CompilerObjectFactory {
	public static CompilerFileToObject getCompilerFileToObject(String file) throws IOException{
		int hardwareID = PrepareCompilerFileToObject.prepareParseHardware(file);
		if(hardwareID == -1)
			return null;
		if(hardwareID == 0)
			return new CompilerFileToObjectLogo();
		// A positive ID is resolved through HardwareFactory. Logo8Update4 is tested before
		// Logo8Update2, and any other hardware type falls through to null.
		if(hardwareID > 0){
			Hardware hardware = HardwareFactory.getInstance().getHardware(hardwareID);
			if(hardware instanceof Logo8Update4)
				return new CompilerFileToObjectLogo8Update4();
			else if(hardware instanceof Logo8Update2)
				return new CompilerFileToObjectLogo8Update3();
		}
		return null;
	}
	
	/**
	 * A null or unrecognised hardware also gets the plain Logo writer, because instanceof is false
	 * for null.
	 */
	public static CompilerObjectToFile getCompilerObjectToFile(Hardware hardware){
		if(hardware instanceof Logo8Update4)
			return new CompilerObjectToFileLogo8Update4();
		else if (hardware instanceof Logo8Update2)
			return new CompilerObjectToFileLogo8Update3();
		else
		 return new CompilerObjectToFileLogo();
	}
}
