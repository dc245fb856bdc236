package DE.allevel.ad.logo.util;

import java.io.File;
import java.io.IOException;

/**
 * LogoIOExceptions are used in case of Logo-specific errors
 * during IO.
 */
public class LogoIOException extends IOException implements IOExceptionConstants {
    
    public static final String CANT_WRITE = "cantWrite";
    public static final String CANT_CREATE_DIRECTORY = "cant create directory";
    public static final String GENERAL_IO_EXCEPTION = "general IOException";
    public static final String UNKNOWN_FILETYPE = "msg.unknownFileType";
    public static final String ACCESS_DENIED = "msg.accessDenied";

    /**
     * The shorter constructors set GENERAL_IO_EXCEPTION; otherwise it holds whatever string the
     * caller passed.
     */
    protected String type;
    /**
     * Set only by the four-argument constructor or setFile(), and null otherwise.
     */
    protected File fFile;

    /**
     * Constructor for LogoIOException.
     */
    public LogoIOException() {
        super();
		type = GENERAL_IO_EXCEPTION;
    }
    
    /**
     * Constructor for LogoIOException.
     * @param s
     */
    public LogoIOException(String s) {
        super(s);
		type = GENERAL_IO_EXCEPTION;
    }

    /**
     * Constructor for LogoIOException.
     * @param type
     * @param s
     */
    public LogoIOException(String type, String s) {
        super(s);
		this.type = type;
    }

    /**
     * Constructor for LogoIOException.
     * @param type
     * @param s
     * @param f
     */
    public LogoIOException(String type, String s, File f) {
		super(s);
		this.type = type;
		fFile = f;
    }

    /**
     * Gets the type.
     * @return Returns a String
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the type.
     * @param type The type to set
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @see Object#toString()
     */
    public String toString() {
		// E.g. type CANT_WRITE and message "disk full" give "LogoIOException (cantWrite): disk
		// full".
		return "LogoIOException (" + type + "): " + getMessage();
    }

	public File getFile() {
		return fFile;
	}

	public void setFile(File file) {
		this.fFile = file;
	}

}
