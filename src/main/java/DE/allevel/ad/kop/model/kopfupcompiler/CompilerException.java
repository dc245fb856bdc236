/*
 * Checked exception that carries a message and, optionally, the underlying cause, so a failing
 * conversion step can be reported together with where it came from.
 */
package DE.allevel.ad.kop.model.kopfupcompiler;

/**
 * Thrown when a conversion between ladder and block diagram fails in one of its steps.
 */
public class CompilerException extends Exception {

    private static final long serialVersionUID = 2127512405357140981L;

    public CompilerException(String message) {
        super(message);
    }

    public CompilerException(String message, Throwable cause) {
        super(message, cause);
    }
}
