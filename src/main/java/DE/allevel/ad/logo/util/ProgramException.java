package DE.allevel.ad.logo.util;

import DE.allevel.ad.logo.app.StatusLine;

import java.awt.Window;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * this class represents the failed operation all information which is
 * necessary and useful for us to find the reason and to correct the error.
 */
public class ProgramException extends Exception 
{

  /**
   * place to storing the messages, a list of texts for each key
   */
  private Hashtable hash = null;

  /**
   * place to storing the original exception The default value is null.
   */
  private Exception fOriginalException = null;

  /**
   * place to storing if a modal dialog becomes visible The default value is
   * true.
   */
  private boolean fShowDialog = true;

  /**
   * the key for user messages. User messages will be shown in a
   * modal dialog and in the statusline.
   */
  private static final String USER = "USER";

  /**
   * the key for messages for a specialist. The message will be printed on
   * the standard output.
   */
  private static final String EXPERT = "EXPERT";

  /**
   * the key for log information. The message will be written to the log.
   */
  private static final String LOG = "LOG";

  /**
   * the key for error information
   */
  private static final String ERROR_INFO = "ERROR_INFO";

  /**
   * constructor
   */
  public ProgramException() 
  {
    super();
  }

  /**
   * constructor
   * 
   * @param s
   *          the user message
   */
  public ProgramException(String s) 
  {
    this();
    // Stores s under both USER and LOG.
    setUser(s);
  }

  /**
   * constructor to packaging of exception
   * 
   * @param t
   *          the exception which we want to wrap in this exception
   */
  public ProgramException(Throwable t) 
  {
    // The wrapped throwable becomes only the cause. getOriginalException stays null until
    // setOriginalException is called.
    super(t);
  }

  /**
   * method for displaying the exception by different location. If have a
   * status line then we can display the message in the status line.
   * 
   * @param parent
   *          for the display of the dialog
   * @param statusLine
   *          the place where we want to display the user message
   */
  public void display(Window parent, StatusLine statusLine) 
  {

    // --- Print LOG-Message at LOG-Console

    String s = getLog();
    // Without a LOG entry, the user message is logged instead.
    if (s == null)
      // --- Kein LOG-Eintrag vorhanden
      s = getUser();

    if (s != null)
      Log.println(s);

    // --- Print EXPERT at SystemOut

    if (getExpert() != null)
      System.out.println(getExpert());

    // --- USER-Message at StatusLine and Dialog
    s = getUser();
    // The status line gets only the last USER line, while the dialog gets all lines joined.
    if (s != null) 
    {
      if (statusLine != null) 
      {
        // --- have we a Statusline
        statusLine.setText(getLastLine(USER));
      }

      // A dialog is shown only when a user message exists and setDialog(false) has not been
      // called.
      if (fShowDialog) 
      {
        // --- have we to show the Dialog
        new LogoError(parent, s).display();
      }
    }
  }

  /**
   * query for the field in the hash with the special key
   * 
   * @param key
   *          the key of the field which we lookfor
   * @return the value in the HashTable
   */
  public String get(String key) 
  {

    // Lines are joined with newlines and the trailing one is dropped. A missing key or an empty
    // list gives null.
    String value = null;

    if (hash != null) 
    {
      Vector vec = (Vector) hash.get(key);
      if (vec != null && vec.size() > 0) 
      {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < vec.size(); i++)
          buffer.append( (String) vec.elementAt(i) + "\n");
        value = buffer.substring(0, buffer.length() - 1);
      }
    }
    return value;
  }

  /**
   * query for the message for a specialist
   * 
   * @return the message for a specialist
   */
  public String getExpert() 
  {
    return get(EXPERT);
  }

  /**
   * method for the detect all keys in the hash
   * 
   * @return a votor with all keys in the hash
   */
  public Vector getKeys() 
  {
    Vector ret = new Vector();
    if (hash != null) 
    {
      Enumeration enumeration = hash.keys();
      while (enumeration.hasMoreElements())
        ret.add(enumeration.nextElement());
    }
    return ret;
  }

  /**
   * get the last line of a key for the location by displaying
   * 
   * @param key
   *          the key by which we search inside the hashtable
   * @return the error text of the las stored field of the hashtable with the
   *         key
   */
  public String getLastLine(String key) 
  {
    String value = null;
    if (hash != null) 
    {
      Vector v = (Vector) hash.get(key);
      if (v != null) 
      {
        try 
        {
          // An empty list makes elementAt(-1) throw; the exception is printed and null is
          // returned.
          value = (String) v.elementAt(v.size() - 1);
        } 
        catch (Exception e) 
        {
          // --- for debug
          e.printStackTrace();
        }
      }
    }
    return value;
  }

  /**
   * query for the log message for the logging env.
   * 
   * @return the log message for the logging env.
   */
  public String getLog() 
  {
    return get(LOG);
  }

  public Exception getOriginalException() 
  {
    if (fOriginalException != null)
      return fOriginalException;

    return null;

  }

  /**
   * query for the user message which is shown in a dialog
   * 
   * @return the user message which is shown in a dialog
   */
  public String getUser() 
  {
    return get(USER);
  }

  /**
   * method to detect if a key exist in the hash
   * 
   * @param key
   *          the key which we are looking for
   * @return true if the key exist
   */
  public boolean isKey(String key) 
  {

    if (hash != null && hash.get(key) != null)
      return true;

    return false;
  }

  /**
   * creating of a new field wit the key in the hash
   * 
   * @param key
   *          the key for the new field
   */
  public void newKey(String key) 
  {
    if (hash == null)
      hash = new Hashtable(20);

    // Replaces any list already stored under key, dropping its messages.
    Vector vec = new Vector();
    hash.put(key, vec);
  }

  /**
   * the error message that is to set
   * 
   * @param exception
   *          the text that is to indicate
   * @param key
   *          the key to which is to add
   */
  public void set(String exception, String key) 
  {
    if (hash == null)
      hash = new Hashtable(20);

    // Messages accumulate per key in insertion order.
    Vector vec = (Vector) hash.get(key);
    if (vec == null)
      vec = new Vector();

    vec.add(exception);
    hash.put(key, vec);
  }

  /**
   * the method for changing of the indicator for displaying the error message
   * dialog
   * 
   * @param visible
   *          the indicator for displaying the error message dialog
   */
  public void setDialog(boolean visible) 
  {
    fShowDialog = visible;
  }

  /**
   * query for the indicator for displaying the error message dialog
   * 
   * @return boolean
   */
  public boolean isShowDialog() 
  {
    return fShowDialog;

  }

  /**
   * the method for changing of the text for a specialist
   * 
   * @param fehlerText
   *          the text that have to indicate for a specialist
   */
  public ProgramException setExpert(String fehlerText) 
  {
    set(fehlerText, EXPERT);
    return this;
  }

  /**
   * the method for changing of the message by logging env.
   * 
   * @param text
   *          that is to indicate for the logging env.
   */
  public ProgramException setLog(String text) 
  {
    set(text, LOG);
    return this;
  }

  /**
   * sets the original exception if none is stored yet
   * 
   * @param exception
   *          the original exception
   */
  public void setOriginalException(Exception exception) 
  {
    // Only the first non-null exception is kept, and later calls are ignored. Passing null leaves
    // the slot open.
    if (fOriginalException == null) 
    {
      fOriginalException = new Exception();
      fOriginalException = exception;
    }

  }

  /**
   * method for setting the user message with the LOG info The user message
   * should be setting before the log message.
   * 
   * @param text
   *          that is to indicate for the logging env.
   */
  public ProgramException setUser(String text) 
  {
    set(text, USER);
    set(text, LOG);
    return this;
  }

  /**
   * method for stellen all the data in the texteform
   * 
   * @return string with all information of the exception
   */
  public String toString() 
  {
    String ret = "";
    // Key order follows the Hashtable enumeration and is not fixed. Each key's lines are joined
    // with " ; ".
    Vector keys = getKeys();
    for (int i = 0; i < keys.size(); i++) 
    {
      ret += keys.elementAt(i) + "\t: ";
      String value = "";
      Object element = hash.get(keys.elementAt(i));
      if (element instanceof Vector) 
      {
        Vector fehlerText = (Vector) element;
        for (int d = 0; d < fehlerText.size(); d++) 
        {
          String meldung = (String) fehlerText.elementAt(d);
          value += meldung + " ; ";
        }
      }
      ret += value + "\n";
    }
    return ret;
  }
  
  /**
   * Error info is kept apart from USER, EXPERT and LOG, and display never shows it.
   */
  public ProgramException setError(String error)
  {
  	set(error, ERROR_INFO);
  	return this;
  }
  
  public String getLastError()
  {
  	// Returns only the most recent error, or null if none was set.
  	return getLastLine(ERROR_INFO);
  }
}
