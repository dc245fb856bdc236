/*
 * Prepares and runs a reflective call. The target class comes from an object or from a class name,
 * and each added parameter stores its value and its declared class in two parallel vectors.
 * execConstructor and execMethod resolve a matching constructor or public method and invoke it
 * with the collected values. Any failure is kept in fException and rethrown as a
 * NoSuchMethodException that carries only a text message.
 */
package DE.allevel.ad.logo.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

public class CodeBlock {
	protected String fClassName;
	protected Object fTargetObject;
	protected String fMethodName;
	protected Vector fParameter;
	protected Vector fParameterClasses;
	/**
	 * Set from the object, or loaded from fClassName on first use and then cached.
	 */
	protected Class fClassReference = null;
	protected Exception fException;
	protected ClassLoader fClassLoader;

	public CodeBlock() {
		fParameter = new Vector();
		fParameterClasses = new Vector();
		fClassReference = null;
		fException = null;
		fMethodName = null;
	}

	public CodeBlock(Object refObject) {
		this();
		fClassReference = refObject.getClass();
		fTargetObject = refObject;
	}

	public CodeBlock(Object refObject, String methodName) {
		this(refObject);
		fMethodName = methodName;
	}

	public CodeBlock(String aClassName) {
		this();
		fClassName = aClassName;
	}

	public CodeBlock(String aClassName, String methodName) {
		this();
		fClassName = aClassName;
		fMethodName = methodName;
	}

	public void addParameter(char c) {
		fParameter.addElement(new Character(c));
		fParameterClasses.addElement(char.class);
	}
	
	public void addParameter(float c) {
		fParameter.addElement(new Float(c));
		fParameterClasses.addElement(float.class);
	}
	
	public void addParameter(int i) {
		fParameter.addElement(new Integer(i));
		fParameterClasses.addElement(int.class);
	}

	/**
	 * A null value throws from getClass before either vector changes, so both vectors keep the
	 * same length.
	 */
	public void addParameter(Object value) {
		fParameterClasses.addElement(value.getClass());
		fParameter.addElement(value);
	}

	/**
	 * If the type name cannot be loaded, the exception is thrown before the value is added, so the
	 * vectors stay aligned.
	 */
	public void addParameter(String paramTypeClassName, Object value)
			throws NoSuchMethodException {
		try {
			fParameterClasses.addElement(Class.forName(paramTypeClassName));
		} catch (ClassNotFoundException e) {
			throwException(
					e,
					"The Class with the specified name could not be found.");
		}
		fParameter.addElement(value);
	}

	public void addParameter(boolean b) {
		fParameter.addElement(new Boolean(b));
		fParameterClasses.addElement(boolean.class);
	}

	/**
	 * Only the parameters are reset; the cached class, the target and the method name remain.
	 */
	public void clearParameters() {
		fParameterClasses = new Vector();
		fParameter = new Vector();
	}

	public Object execConstructor() throws NoSuchMethodException {
		Object object = null;
		try {
			Constructor constr = getConstructor();
			// Returns only on success, since throwException always throws.
			object = constr.newInstance(getParameterArray());
		} catch (IllegalAccessException iae) {
			iae.printStackTrace();
			throwException(
					iae,
					"The class with the specified Name is not accessible (probably in an other package an not public).");
		} catch (InstantiationException not) {
			not.printStackTrace();
			throwException(
					not,
					"The specified Class could not be instantiated (probable it is an interface or an abstract class)");
		} catch (InvocationTargetException ite) {
			ite.printStackTrace();
			ite.getTargetException().printStackTrace();
			throwException(ite,
					"An Exception occured in the invoked construrctor.");
		}
		return object;
	}

	public Object execMethod() throws NoSuchMethodException {
		Object returnValue = null;
		try {
			Method method = getMethodReference(fMethodName);
			// For a CodeBlock built from a class name the target is null, which Method.invoke
			// accepts only for static methods.
			returnValue = method.invoke(fTargetObject, getParameterArray());
		} catch (java.lang.reflect.InvocationTargetException ite) {
			ite.printStackTrace();
			throwException(ite,
					"An Exception occured in the invoked construrctor.");
		} catch (java.lang.IllegalAccessException iae) {
			throwException(
					iae,
					"The class with the specified Name is not accessible (probably in an other package an not public).");
		}
		return returnValue;
	}

	public Class[] getClassArray() {
		// Sized by the value vector but filled from the class vector, so both vectors must hold
		// the same number of entries.
		Class[] classes = new Class[fParameter.size()];
		fParameterClasses.copyInto(classes);
		return classes;
	}

	public Class getClassReference() throws NoSuchMethodException {
		if (fClassReference == null) {
			try {
				// A loader set after the class is cached has no effect.
				if (fClassLoader != null) {
					fClassReference = fClassLoader.loadClass(fClassName);
				} else {
					fClassReference = Class.forName(fClassName);
				}
			} catch (java.lang.ClassNotFoundException cnfe) {
				throwException(cnfe,
						"The class with the specified name '" + fClassName + "' could not be found.");
			}
		}
		return fClassReference;
	}

	public Constructor getConstructor() throws NoSuchMethodException {
		Constructor result = null;
		Class[] classes;
		boolean isFine = true;
		classes = getClassArray();
		int h = 0;
		// When the exact types fail, one position at a time is widened up its superclass chain,
		// with a retry after each step. When a position reaches null it is restored from a fresh
		// class array and the next position is widened. For (String) it tries String, then Object,
		// then gives up; no list with two widened positions is tried.
		while (isFine) {
			try {
				result = getClassReference().getConstructor(classes);
				isFine = false;
			} catch (NoSuchMethodException nsme) {
				boolean ok = classes.length > 0;
				isFine = ok;
				while (ok) {
					classes[h] = classes[h].getSuperclass();
					if (classes[h] == null) {
						classes[h] = getClassArray()[h];
						h++;
						if (h == classes.length) {
							isFine = false;
							ok = false;
						}
					} else
						ok = false;
				}
			}
		}
		// Stays null when every tried list failed, including an empty list for a class with no
		// public no-argument constructor.
		if (result == null) {
			NoSuchMethodException exc = new NoSuchMethodException(
					"Kein passender Konstruktor gefunden:\n" + fClassName + "(" + fParameterClasses + ")");
			fException = exc;
			throw exc;
		}
		return result;
	}

	public Exception getInternalException() {
		return fException;
	}

	public Method getMethodReference(String methodName)
			throws NoSuchMethodException {
		Method result = null;
		Class[] classes;
		boolean isFine = true;
		classes = getClassArray();
		int h = 0;
		// Uses the same widening search as getConstructor, applied to the public methods named
		// methodName.
		while (isFine) {
			try {
				result = getClassReference()
						.getMethod(methodName, classes);
				isFine = false;
			} catch (NoSuchMethodException nsme) {
				boolean ok = classes.length > 0;
				isFine = ok;
				while (ok) {
					classes[h] = classes[h].getSuperclass();
					if (classes[h] == null) {
						classes[h] = getClassArray()[h];
						h++;
						if (h == classes.length) {
							isFine = false;
							ok = false;
						}
					} else
						ok = false;
				}
			}
		}
		if (result == null) {
			NoSuchMethodException exc = new NoSuchMethodException(
					"Keine passende Methode gefunden:\n" + methodName + "(" + fParameterClasses + ")");
			fException = exc;
			throw exc;
		}
		return result;
	}

	public Object[] getParameterArray() {
		Object[] objekte = new Object[fParameter.size()];
		fParameter.copyInto(objekte);
		return objekte;
	}

	public void setMethod(String methods) {
		fMethodName = methods;
	}

	private void throwException(Exception e, String text)
			throws NoSuchMethodException {
		fException = e;
		throw new NoSuchMethodException(text);
	}

	public java.lang.ClassLoader getClassLoader() {
		return fClassLoader;
	}

	public void setClassLoader(ClassLoader aClassLoader) {
		fClassLoader = aClassLoader;
	}
}
