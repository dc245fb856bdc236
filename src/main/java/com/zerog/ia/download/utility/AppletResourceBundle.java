/*
 * Keeps two static tables of localized strings, each keyed by a class's full name joined directly
 * to a keyword. Lookups try the localized table first and fall back to the defaults table when the
 * entry is missing or empty. initialize fills the localized table from a classpath resource named
 * after the locale, so it must run before lookups can see those strings; the setters can add
 * entries at any time.
 */
package com.zerog.ia.download.utility;

import com.zerog.util.ZGProperties;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

public class AppletResourceBundle {

	private static ZGProperties localizedStrings = new ZGProperties();
	private static ZGProperties defaultLocalizedString = new ZGProperties();
		
	/**
	 * The key has no separator: class a.B with keyword "Title" gives "a.BTitle". The runtime class
	 * is used, so a subclass instance looks up under the subclass name. A null or empty localized
	 * value falls through to the defaults, which may also yield null.
	 */
	public static String getLocalizedString(Object source, String keyword){
		String s = localizedStrings.getProperty(source.getClass().getName()+keyword);
		if ((s == null)
	 		|| ((s != null) && (s.length() == 0))){
			s = defaultLocalizedString.getProperty(source.getClass().getName()+keyword);
		}
		return s;
	}	//getLocalizedString(Object, String)

	public static String getLocalizedString(Class source, String keyword){
		String s = localizedStrings.getProperty(source.getName()+keyword);
		if ((s == null)
	 		|| ((s != null) && (s.length() == 0))){
			s = defaultLocalizedString.getProperty(source.getName()+keyword);
		}
		return s;
	}	//getLocalizedString(Class, String)

	/**
	 * Writes only the localized table, so for the same key it takes priority over any default.
	 */
	public static void setLocalizedString(Class clazz, String keyword, String text){
		localizedStrings.put(clazz.getName()+keyword, text);
	}	//setLocalizedString(Class, String, String)

	public static void setLocalizedString(Object source, String keyword, String text){
		localizedStrings.put(source.getClass().getName()+keyword, text);
	}	//setLocalizedString(Object, String, String)
	
	public static void setDefaultLocalizedString(Class clazz, String keyword, String text){
		defaultLocalizedString.put(clazz.getName()+keyword, text);
	}	//setDefaultLocalizedString(Class, String, String)

	/**
	 * Filled on first use in initialize, so the class lookup happens once.
	 */
	static Class appletResourceBundleClass;

	public static void initialize(String locale){
		System.out.println("initializing AppletResourceBundle strings for "+locale);
		String customWeb = "i18nweb/";
		// For example, locale "fr" gives the resource "i18nweb/custom_fr".
		String fileName = customWeb + "custom_" + locale;
		try {
			InputStream is = null;
			is = ((appletResourceBundleClass == null) ? (appletResourceBundleClass = classForName("com.zerog.ia.download.utility.AppletResourceBundle")) : appletResourceBundleClass).getClassLoader().getResourceAsStream(fileName);						
			// A missing resource or an IOException is only logged, so lookups keep falling back to
			// the default strings.
			if (is != null){
				System.out.println("starting loading strings.");
				localizedStrings.load(is);
				printStrings();
				System.out.println("finished loading strings.");
			} else { 
				System.out.println("input stream is null");
			}  
		}catch (IOException e) {
			System.out.println(e.getClass().getName()+": "+e.getMessage());
		}	//try
	}	//initialize(String)

	private static void printStrings(){
		System.out.println(" --- strings --- ");
		Enumeration keys = localizedStrings.keys();
		while (keys.hasMoreElements()){
			String key = (String)keys.nextElement();
			System.out.println(key+"="+localizedStrings.getProperty(key));
		}	//while
		System.out.println(" --- /strings --- ");
	}	//printStrings()
	
	/**
	 * Turns the checked exception into an error so the inline lookup in initialize needs no extra
	 * catch.
	 */
	static Class classForName(String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
	
}	//AppletResourceBundle
