package DE.allevel.ad.logo.util;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FilenameFilter;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.KeyStroke;
import javax.swing.UIManager;

    /**
     * Holds one ResourceBundle for the whole application, chosen once when the class loads. If no
     * bundle is found, cResourceBundle stays null: getString(key) then returns null and the other
     * lookups return their defaults.
     */
    public class Language {
    
    static protected ResourceBundle cResourceBundle = null;
    
    static protected Locale cLocale = null;
        
    public static final String KEYEVENT = "KeyEvent";
    public static final String KEYSTROKE = "KeyStroke";
    public static String BEGIN_MACRO_TAG;
    public static String END_MACRO_TAG;
    
    
    static {
        // initialize() must not expand macros, because the tags are only assigned after it
        // returns.
        initialize();
        BEGIN_MACRO_TAG = "<$";
        END_MACRO_TAG = "$>";
    }
    
    /**
     * Liefert die Sprache und Landesversion unter der LOGO installiert wurde.
     * Dies geschieht, indem der Name der Lanuguage-Propertytable im {@link Global#PATHBASE}
     * Pfad ermittelt wird.
     */
    protected static String getLanguageCountryFromInstall() {
        
        // The order of this list sets the priority, not the directory order. With
        // Language_fr_FR.properties and Language_de_DE.properties present, "de_DE" is chosen. If
        // none of these six is installed, the first file from File.list is used, and that order is
        // unspecified.
        String[] languages = {"en_US", "de_DE", "pt_PT", "es_ES", "fr_FR", "it_IT"};
        String languageCountry = "en_US";
                    
        int resourceBundlePrefixLength = Global.RESOURCE_BUNDLE_NAME.length();
        
        File directory = new File(Global.PATHBASE); 
        directory = new File(directory.getAbsolutePath());
        
        FilenameFilter filter = new FilenameFilter() {
       
            public boolean accept(File dir, String name) {
            
                if(name.endsWith(".properties")
                        && name.startsWith(Global.RESOURCE_BUNDLE_NAME + "_")
                        && name.length() == (resourceBundlePrefixLength + "_xx_XX.properties".length())) 
                {
                    return true;
                }
                else {
                    return false;
                }        
            }
        };
        
        // null when the directory cannot be listed. If no file matches, the result is "".
        String[] properties = directory.list(filter);
        
        if (properties != null && properties.length > 0) {
            int size = languages.length;
            int springsChen = properties.length;                
            String languageKey;  
        
            for (int i = 0; i < size; i++) {
                
                for (int j = 0; j < springsChen; j++) {
                    
                    // Takes characters 9 to 13, e.g. "de_DE" from Language_de_DE.properties.
                    languageKey = properties[j].substring(resourceBundlePrefixLength + 1,
                                  resourceBundlePrefixLength + 1 + "xx_XX".length() );
                    if (languages[i].equals(languageKey)) {
                        return languageKey;
                    }
                }
                
            }
            
            // Sprache nicht in der Hitliste. Nimm die erste Bibliothek
            languageCountry = properties[0].substring(resourceBundlePrefixLength + 1,
                           resourceBundlePrefixLength + 1 + "xx_XX".length() );
        }
        else {
            System.out.println("Wrong working-directory. No property-file found in: " +
                               directory.getAbsolutePath());
            languageCountry = "";
        }
    
        return languageCountry;
    }
    
    
    public static Locale getLocale() {
        return cLocale;
    }
    
    
    public static String getString(String key) {
        
        if (cResourceBundle == null) {
            return null;            
        } else {
            
            try {
                String retValue = cResourceBundle.getString(key);
                retValue = replaceMacros(retValue);

                return(retValue);
            }
            catch(MissingResourceException mre) {
                return(null);
            }
            
        }
    }
    
    
    public static String getString(String key, String defaultValue) {
        
        String result = Language.getString(key);
        if (result == null) {
            result = defaultValue;
        }
        
        return(result);
    }
    
    
    public static String getString(String baseKey,
                                   String defaultValue,
                                   Object[] parameter) {
        
        // With no parameters, four empty strings are used, so up to four % markers simply
        // disappear.
        if (parameter == null) {
            parameter = new String[]{"","","",""};
        }
        
        // Each % is replaced by the next parameter in turn, e.g. "Value % of %" with {3, 7} gives
        // "Value 3 of 7". StringTokenizer skips empty tokens, so an adjacent "%%" counts as one
        // marker. Markers beyond the last parameter are dropped.
        String retValue = getString(baseKey, defaultValue);
        if (retValue.length() != 0) {
            int counter = 0;
            
            StringTokenizer tokenizer = new StringTokenizer(retValue, "%");
            
            String tmpString = tokenizer.nextToken();
            
            StringBuffer buffer = new StringBuffer();
            
            // The tokenizer skips a leading %, so its parameter has to be inserted before the
            // first token. A trailing % below is handled the same way.
            if (retValue.startsWith("%") && counter < parameter.length) {
                buffer.append(parameter[counter]);
                counter++;
            }
            
            buffer.append(tmpString);
            
            while (tokenizer.hasMoreTokens()) {
                
                if (counter < parameter.length) {
                    buffer.append(parameter[counter]);
                    counter++;
                }
                
                tmpString = tokenizer.nextToken();
                buffer.append(tmpString);
            }
            
            if (retValue.endsWith("%") && counter < parameter.length) {
                buffer.append(parameter[counter]);
            }
            
            retValue = buffer.toString();
        }
        
        return retValue;
    }
    
    
    /**
     * @semantic
     *       Liest einen String und nimmt den Parameter "%" und "%" setzt diesen ResourceBundle
     */
    public static String getString(String key, String defaultString, int value) {
        
        Object[] obj = new Object[1];
        obj[0] = new Integer(value);
        
        return Language.getString(key, defaultString, obj);
    }
    
    /**
     * @semantic
     *     Liest einen String und nimmt den Parameter "%" und "%" setzt diesen ResourceBundle
     */
    public static String getString(String key, String defaultString, Object value) {
        
        Object[] obj = new Object[1];
        obj[0] = value;
        
        return Language.getString(key, defaultString, obj);
    }
    
    /**
     * Liefert Text mit einen Accelerator-String im Format "baseKey.xxx" mit
     * "xxx" als Platzhalter für einen ASCII-String. "accelKey" muss nach der
     * Doku der {@link KeyEvent}-Klasse formatiert sein.<p/>
     *
     * Sollte der Text ein Tilde enthalten (~), wird aus dem Representant des
     * nachfolgenden Zeichens ein Key Event generiert (nur Key- und nicht
     * Char-Vergleich).<p/>
     *
     * Der Parameter "ht" muss mit key1 und key2 gefuellt sein:<p>
     *
     * ht.put(KEYEVENT, new Integer(KeyEvent.))<br/>
     * ht.put(KEYSTROKE, KeyStroke)
     */
    public static String getStringAndAccelerator(String baseKey,
                                                 String defaultValue,
                                                 Hashtable ht) {                                     
        
        // Nicht initialisiert ?
        if (cResourceBundle == null) {
            // Returned untouched, so any '~' stays in the text and ht gets no entries.
            return defaultValue;
        }
        
        String retValue = Language.getStringAndMnemonic(baseKey, defaultValue, ht);
        String accelString;
        
        try {
            // Without a .accel entry the text is returned with no KEYSTROKE in ht, so callers must
            // allow that key to be absent.
            accelString = cResourceBundle.getString(baseKey + ".accel");
        }
        catch(MissingResourceException mre) {
            return retValue;
        }
        
        ht.put(KEYSTROKE, KeyConverter.getKeyStroke(accelString));
        
        return retValue;
    }
    
    
    /**
     * Liefert Text mit einen Accelerator-String im Format "baseKey.xxx" mit
     * "xxx" als Platzhalter für einen ASCII-String. "accelKey" muss nach der
     * Doku der {@link KeyEvent}-Klasse formatiert sein.<p/>
     *
     * Sollte der Text ein Tilde enthalten (~), wird aus dem Representant des
     * nachfolgenden Zeichens ein Key Event generiert (nur Key- und nicht
     * Char-Vergleich).<p/>
     *
     * Der Accelerator-String wird in Klammern angehaengt (nur einstellige
     * Accelerators).
     * Der Parameter "ht" muss mit key1 und key2 gefuellt sein:<p>
     *
     * ht.put(KEYEVENT, new Integer(KeyEvent.))<br/>
     * ht.put(KEYSTROKE, KeyStroke)
     */
    public static String getStringWithAccelerator(String baseKey,
                                                  String defaultValue,
                                                  Hashtable ht) {
        
        // Nicht initialisiert ?
        if (cResourceBundle == null) {
            return defaultValue;
        }
        
        String retValue = Language.getStringAndMnemonic(baseKey, defaultValue, ht);
        String accelString;
        
        try {
            
            accelString = cResourceBundle.getString(baseKey + ".accel");
            
            if (accelString != null) {
                KeyStroke keyStroke = KeyConverter.getKeyStroke(accelString);
                ht.put(KEYSTROKE, keyStroke);
                
                StringBuffer buffer = new StringBuffer(retValue);
                
                // E.g. "~Save" with an accelerator of Ctrl and S and the delimiter "-" gives "Save
                // (Ctrl-S)".
                buffer
                        .append("   (")
                        .append(Language.getAcceleratorText(keyStroke))
                        .append(")");
                retValue = buffer.toString();
            }
        }
        catch(MissingResourceException mre) {}
        
        return retValue;
    }
    
    
    /**
     * A null stroke yields "". Without modifiers the text starts with the delimiter, e.g. "-F5".
     */
    private static String getAcceleratorText(KeyStroke keyStroke) {
        
        String controlKeyStr = "";        
        
        if(keyStroke != null) {        
            int mod = keyStroke.getModifiers();
            
            String acceleratorDelimiter = UIManager.getString( "MenuItem.acceleratorDelimiter");
            if (acceleratorDelimiter == null) {
                acceleratorDelimiter = "-";
            }
            
            controlKeyStr = KeyEvent.getKeyModifiersText(mod) + acceleratorDelimiter +
                    KeyEvent.getKeyText(keyStroke.getKeyCode());
        }
        
        return controlKeyStr;
    }
    
    
    /**
     * Callers must check cResourceBundle first, because it is dereferenced here. Only the first
     * '~' is handled: "~File" becomes "File" with KEYEVENT for "F". A '~' in the last position
     * stays in the text and sets nothing.
     */
    private static String getStringAndMnemonic(String baseKey,
                                               String defaultValue,
                                               Hashtable ht) {
        
        String retValue;
        
        try {
            
            retValue = cResourceBundle.getString(baseKey);
            retValue = Language.replaceMacros(retValue);
        }
        catch(MissingResourceException mre) {
            retValue = defaultValue;
        }
        
        int index;
        
        // Wenn der String mehr als ein Zeichen lang ist, darf ein Tilde
        // nicht an der letzten Stelle stehen
        if( ((index = retValue.indexOf('~')) != -1) &&
        (index != (retValue.length() - 1)) ) {
            
            
            ht.put(KEYEVENT, new Integer(KeyConverter.getKeyEvent(retValue.substring(index + 1, index + 2))));
            
            String temp = retValue.substring(0, index);
            temp += retValue.substring(index + 1);
            retValue = temp;
        }
        
        return retValue;
    }
    
    /**
     * Liefert Text mit einen Accelle
     * ohne die Displaymnemonic
     */
    public static String getStringNoTilde(String key, String defaultValue) {
        // Nicht initialisiert ?
        if (cResourceBundle == null) {
            return defaultValue;
        }
        
        try {
            
            String retValue = cResourceBundle.getString(key);
            retValue = Language.replaceMacros(retValue);
            
            int index;
            // Removes only the first '~', even in the last position, unlike getStringAndMnemonic.
            // A default text returned above keeps its '~'.
            if ((index = retValue.indexOf('~')) != -1) {
                String temp = retValue.substring(0, index);
                temp += retValue.substring(index + 1);
                retValue = temp;
            }
            
            return(retValue);
        }
        catch(MissingResourceException mre) {
            return(defaultValue);
        }
    }
    
    /**
     * Initialisiert den ResourceBundle
     */
    private static void initialize() {
        
        String languageCountry = LogoProperties.instance().getProperty("language");
        
        // An unset language is detected from the installation once and then saved, so later starts
        // use the stored value.
        if (languageCountry == null || languageCountry.equals("")) {
            languageCountry = getLanguageCountryFromInstall();
            LogoProperties.instance().setProperty("language", languageCountry);
            LogoProperties.instance().saveProperties();
        }
        
        StringTokenizer tokenizer = new StringTokenizer(languageCountry, "_");
        
        // No language known: the empty language falls back like a missing bundle below.
        String language = tokenizer.hasMoreTokens() ? tokenizer.nextToken() : "";
        String country;
        
        // A value without a country, e.g. "de", becomes Locale de_US. ResourceBundle then falls
        // back through its candidate chain to Language_de when no Language_de_US exists.
        if (tokenizer.hasMoreTokens()) {
            country = tokenizer.nextToken();
        } else {
            country = "US";
        }
        
        try {
            cLocale = new Locale(language, country);
            cResourceBundle = ResourceBundle.getBundle(Global.RESOURCE_BUNDLE_NAME,
                                                       cLocale);            
        }
        catch (MissingResourceException mre) {            
            // cResourceBundle is still null here, so this logs the default text.
            Log.println(Language.getString("log.err.languagePropertyNotFound",
                                           "Language-Property not found"));
            Log.out.println("Language not found");
            cResourceBundle = null;
        }
    }
    
    /**
     * Ersetzt Macros in einem String, die eingeklammert sind, wie z.B. <$devReitOpt.title$>
     * ersetzt wird dies dann mit dem Inhalt der Variable "devReitOpt.title" aus dem String.
     */
    public static String replaceMacros(String source) {
        if (source == null) return null;
        int beginMacroPosition = 0;
        beginMacroPosition = source.indexOf(BEGIN_MACRO_TAG);
        if (beginMacroPosition == -1) return source;
        int endMacroPosition = 0;
        // The search starts at the beginning of the string, so a "$>" ahead of the first "<$"
        // leaves the whole string unexpanded.
        endMacroPosition = source.indexOf(END_MACRO_TAG);
        if (endMacroPosition==-1 || endMacroPosition <= beginMacroPosition + 1) // Wenn das letzte Macro nicht korrekt abgeschl.
            return source;                                                    // wurde oder die Macros eine negative L#nge hat
        String macroName = source.substring(beginMacroPosition + 2, endMacroPosition);
        // An unknown macro expands to its bare name, e.g. "<$a.b$>" becomes "a.b". Expansion
        // recurses through getString, so a value may contain further macros but must not lead back
        // to its own key.
        String expandedMacro = Language.getString(macroName, macroName);
        return source.substring(0,beginMacroPosition) + expandedMacro +
        replaceMacros(source.substring(endMacroPosition + 2));
    }
    
}
