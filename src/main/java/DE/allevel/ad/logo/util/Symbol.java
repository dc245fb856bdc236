package DE.allevel.ad.logo.util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Symbol is an abstraction for symbols (like a symbol in Lisp).
 * Each String is mapped to exactly one Symbol instance, so Symbols can be
 * compared by object identity.
 */
public class Symbol
{
	/**
	 * Shared by all Symbols; entries are never removed.
	 */
	protected static Hashtable dict = new Hashtable();
	protected String value;


	/**
	 * Returns print representation (without leading #) for Symbol.
	 */
	public String asString()
	{
		// Found by a linear search over all symbols. A Symbol made with new instead of create
		// yields null here, and toString then gives "#null".
		return (String)getKeyForValue(this);
	}

	/**
	 * Statischer Konstruktor. Bildet einen String auf ein Symbol ab.
	 */
	public static Symbol create(String string)
	{
		// Returns the existing instance for an equal string, so create("a") == create("a").
		Symbol obj = (Symbol) dict.get(string);

		if (obj == null)
		{
			obj = new Symbol();
			dict.put(string, obj);
			obj.value = string;
		}

		return obj;
	}

	/**
	 * Vergleicht nur nach Object-Identität.
	 */
	public boolean equals(Symbol symbol)
	{
		// Overloads equals(Object) rather than overriding it. Both compare identity, so their
		// results agree.
		return (this == symbol);
	}

	/**
	 * Prueft, ob der String auf dieses Symbol abgebildet ist.
	 */
	public boolean equals(String string)
	{
		return (dict.get(string) == this);
	}

	/**
	 * Returns the key under which the given object is stored, or null.
	 */
	protected Object getKeyForValue(Object object)
	{
		//Keys and elements are enumerated in the same order.
		int max = dict.size() - 1;
		Enumeration k = dict.keys();
		Enumeration e = dict.elements();
		Object keyObj;

		for (int i = 0; i <= max; i++)
		{
			keyObj = k.nextElement();
			if (e.nextElement() == object)
				return keyObj;
		}
		return null;
	}

	public String toString()
	{
		return "#" + asString();
	}
}
