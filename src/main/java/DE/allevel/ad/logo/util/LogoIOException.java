/*
 * An IOException that carries a type string and, optionally, the File involved, besides its
 * message. Callers pass one of the constants as the type and can read or change type and file
 * later through the getters and setters.
 */
package DE.allevel.ad.logo.util;

import java.io.File;
import java.io.IOException;

public class LogoIOException extends IOException implements IOExceptionConstants {
    
    public static final String CANT_WRITE = "cantWrite";
    public static final String CANT_CREATE_DIRECTORY = "cant create directory";
    public static final String GENERAL_IO_EXCEPTION = "general IOException";
    public static final String UNKNOWN_FILETYPE = "msg.unknownFileType";
    public static final String ACCESS_DENIED = "msg.accessDenied";
    public static final String CANT_READ = "cantRead";
    public static final String ERR_DIAGRAM_TYPE = "msg.errDiagramType";
    
    protected String type;
    protected File fFile;
    
    /**
     * Constructors without an inType argument set the type to GENERAL_IO_EXCEPTION. Only the
     * four-argument constructor sets fFile; otherwise it stays null until setFile is called.
     */
    public LogoIOException() {
        super();
        type = GENERAL_IO_EXCEPTION;
    }
    /**
     * @param message java.lang.String
     */
    public LogoIOException(String message) {
        super(message);
        type = GENERAL_IO_EXCEPTION;
    }
    /**
     * @param inType java.lang.String
     * @param message java.lang.String
     */
    public LogoIOException(String inType, String message) {
        super(message);
        type = inType;
    }    
    /**
     * @param inType inType
     * @param message message
     * @param file file
     */
    public LogoIOException(String inType, String message, File file) {
       super(message);
       type = inType;
       fFile = file;
    }
    /**
     * @return java.lang.String
     */
    public String getType() {
        return type;
    }
    /**
     * @param newType java.lang.String
     */
    public void setType(String newType) {
        type = newType;
    }
    @Override
    public String toString() {
        // Example: type CANT_READ with message "x" gives "LogoIOException (cantRead): x".
        return "LogoIOException (" + type + "): " + getMessage();
    }
    /**
     * @return java.io.File
     */
    public File getFile() 
    {
        return fFile;
    }
    /**
     * @param file The fFile to set
     */
    public void setFile(File file) 
    {
        fFile = file;
    }
}
