package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.app.StatusLine;

import java.awt.Window;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Repräsentiert einen Fehler der dem Benutzer angezeigt werden soll.
 *
 * <p>Beispiel für das verwenden dieser Klasse:</p>
 *
 * <pre>
 * <code> try {
 *                if (etwas.schlechtist()) {
 *                   throw new ProgramException("Ich kann dieses Dokument
 *                                                nicht öffnen. Bitte prüfen,
 *                                                Sie, ob es existiert.");
 *                }
 *      } catch (ProgramException pE) {
 *                pE.display(parent, statusLine);
 *      }
 * </code>
 * </pre>
 *
 * <p>Obiger Code zeigt in einem Dialog die Meldung dem Benutzer. Die Log-Version dieses
 * Fehlers beinhaltet ebenfalls diese Meldung, kann aber zusätzliche Informationen
 * für Entwickler enthalten.</p>
 */
public class ProgramException extends Exception {

    /** die Exception als Text */
    private Hashtable hash = null;
    /** die originale Ausnahme */
    private Exception fOriginalException = null;

    /** flag, ob der dialog angezeigt werden soll. */
    private boolean fShowDialog = true;

    /**
     * Keys of the three text lists: shown to the user, printed for technicians, written to the
     * log.
     */
    private static final String USER   = "USER";
    private static final String EXPERT = "EXPERT";
    private static final String LOG    = "LOG";

    /**
     * Erzeugt eine neue Programmausnahme.
     */
    public ProgramException() {

    }

    /**
     * Erzeugt eine neue Programmausnahme mit der angegebenen Meldung als Fehlertext.
     *
     * @param s - Fehlerbeschreibung
     */
    public ProgramException(String s) {
        this();
        // setUser adds the text to both the user and log lists, so display logs it even without
        // setLog.
        setUser(s);
    }

    /**
     * Zeigt den Fehler in einem Ausnahmedialog. Der Log bekommt falls möglich die
     * Logmeldung und <b>nicht</b> die User-Meldung.
     *
     * @param parent - Fenster-Objekt, welches das Dialog-Fenster öffnet
     * @param statusLine - Statuszeile fuer die letzte Benutzermeldung, oder <code>null</code>
     */
    public void display(Window parent, StatusLine statusLine) {
    	
        // The log text is preferred over the user text. Expert text goes to standard output, not
        // to Log.
        String s = getLog();
        if(s == null) s = getUser();
        if(s != null) {
		    Log.println(s);
        }
        if(getExpert() != null) {
	        System.out.println(getExpert());
        }
        // try to display only if there is a fehlermessage
        s = getUser();
        // The dialog and status line appear only when a user text exists. The status line gets
        // only the last user line; the dialog gets all lines joined.
        if(s != null) {
            if(statusLine != null) {
                statusLine.setText(getLastLine(USER));
            }
            if(fShowDialog) {
    	        new LogoError(parent, s).display();
            }
        }
    }

    /**
     * Liefert den assoziierten Fehlertext mit dem übergebenen String zurück.
     *
     * @param key mit welchem der Fehlertext assoziiert ist.
     * @return Das Fehlerobjekt als Text oder <code>null</code> falls kein Fehler in der
     *         Hashmap assoziiert ist oder der key falsch ist.
     */
    public String get(String key) {
        // Lines are joined with "\n" and the trailing newline is cut. Example: ["a", "b"] gives
        // "a\nb".
        String value = null;
        if ( hash!=null ) {
            Vector vec = (Vector) (Vector) hash.get(key);
            if (vec != null && !vec.isEmpty()) {
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < vec.size(); i++) {
                    buffer.append( ((String) vec.elementAt(i)) + "\n" );
                }
                value = buffer.substring(0, buffer.length()-1); // knips newline am schluss weg
            }
        }
        return value;
    }


    /**
     * Liefert den Technikerblick auf den Fehler, ohne Usermeldung zurück.
     *
     * @return Das Fehlerobjekt als Text,<code>null</code> falls kein Fehler in der
     *         Hashmap assoziiert ist.
     */

    public String getExpert() {
        return get(EXPERT);
    }
    
    /**
     * Liefert die Schlüssel (Keys) im Fehler. Also eigentlich die Zuordnungen im Fehler,
     * welche mit set(Hinweistext, Schlüssel) angelegt wurden. 
     */
    public Vector getKeys() {
    	// Order follows the Hashtable enumeration, not the order keys were added.
    	Vector ret = new Vector();
        if(hash != null) {
        	Enumeration e = hash.keys();
        	while( e.hasMoreElements() ) {
        		ret.add( e.nextElement() );
        	}
        }
    	return ret;
    }
    
    /**
     * Liefert die letzte Zeile des mit dem übergebenen String assoziierten Fehlertextes zurück.
     *
     * @param key mit welchem der Fehlertext assoziiert ist.
     * @return Die letzte Zeile als Text oder <code>null</code> falls kein Fehler in der
     *         Hashmap assoziiert ist oder der key falsch ist.
     */
    public String getLastLine(String key) {
        String value = null;
        if ( hash!=null ) {
            Vector v = (Vector) (Vector) hash.get(key);
            if (v != null) {
            	// A key made by newKey has no lines; the exception from elementAt(-1) is caught
            	// and null is returned.
            	try{
                	value = (String) v.elementAt(v.size()-1);
            	} catch(Exception e) {
            		e.printStackTrace();
            	}
            }
        }
        return value;
    }

    /**
     * Liefert den Log-Text auf den Fehler zurück.
     *
     * @return Das Fehlerobjekt als Text,<code>null</code> falls kein Fehler in der
     *         Hashmap assoziiert ist.
     */
    public String getLog(){
        return get(LOG);
    }

    /**
     * Liefert die Originalausnahme des Fehlers.
     *
     *@return die Originalausnahme.
     */
    public Exception getOriginalException() {
        if (fOriginalException != null){
            return fOriginalException;
        } else {
            return null;
        }
    }

    /**
     * Liefert den Benutzerblick auf den Fehler (also ohne Techniker-Blick) zurück.
     *
     * @return Das Fehlerobjekt als Text,<code>null</code> falls kein Fehler in der
     *         Hashmap assoziiert ist.
     */
    public String getUser(){
        return get(USER);
    }

    /**
     * Ist Schlüssel im Fehlerobjekt bekannt?
     *
     * @param key Schlüssel
     *
     * @return <code>True</code>  Schlüssel gibt es.
     */
    public boolean isKey(String key) {
        // Also true for a key from newKey that has no text yet.
        if ( hash!=null && hash.get(key)!=null )
            return true;
        else
            return false;
    }

    /**
     * Erzeugt einen neuen key im Fehlerobjekt. Der key hat keinen Text.
     *
     * @param key Schlüssel
     */
    public void newKey(String key) {
        // An existing key loses all its lines, because its list is replaced by an empty one.
        if ( hash==null )
            hash = new Hashtable(20);
        Vector vec = new Vector();
        hash.put(key, vec);
    }

    /**
     * Fügt dem Fehler ein neuen Fehlertext unter dem angegebenen key hinzu.
     *
     * @param exception Fehlertext
     * @param key Schlüssel
     */
    public void set(String exception, String key) {
        // Appends to the list for the key, creating it if needed. Hashtable rejects a null key
        // with a NullPointerException.
        if ( hash==null )
            hash = new Hashtable(20);

        Vector vec = (Vector)hash.get(key);
        if ( vec==null )
            vec = new Vector();

        vec.add(exception);
        hash.put(key, vec);
    }

    /**
     * Schaltet die Anzeige des Dialoges.
     */
    public void setDialog(boolean visible) {
        fShowDialog = visible;
    }

    /**
     * Fügt eine Fehlermeldung zum Technikerfehlertext hinzu.
     *
     * @param fehlerText - Fehlerbeschreibung
     */
    public ProgramException setExpert(String fehlerText) {

        set(fehlerText, EXPERT);
        return this;
    }


    /**
     * Fügt einen Text zum Log-Fehlertext hinzu.
     */
    public ProgramException setLog( String text){

        set(text, LOG);
        return this;
    }

    /**
     * Setzt die Originalausnahme des Fehlers, sofern noch keine gesetzt ist.
     *
     *@param exception die Ausnahme.
     */
    public void setOriginalException(Exception exception) {
        // Only the first non-null exception is kept. Passing null leaves the field empty for a
        // later call.
        if (fOriginalException == null){
            fOriginalException = new Exception();
            fOriginalException = exception;
        }
    }

    /**
     * Fügt den Text zum Benutzer-Blick und zum Log-Text des Fehlers hinzu.
     */
    public ProgramException setUser( String text){
        set(text, USER);
        set(text, LOG);
        return this;
    }

    /**
     * One line per key, e.g. "USER\t: a ; b ; \n". Keys come in Hashtable order.
     */
    public String toString() {
    	String ret = "";
    	Vector keys = getKeys();
    	for(int i = 0; i < keys.size(); i++) {
    		ret += (String)keys.elementAt(i) + "\t: ";
    		String value = "";

    		Object element = hash.get(keys.elementAt(i));
    		if(element instanceof Vector) {
    			Vector fehlerText = (Vector)element;
    			for(int d = 0; d < fehlerText.size(); d++) {
    				String meldung = (String)fehlerText.elementAt(d);
    				value += meldung + " ; ";
    			}
    		}
    		ret += value + "\n";
    	}
    	return ret;
    }
}
