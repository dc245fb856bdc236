/*
 * Holds a call target, either an existing object or a class named by string, plus a method name
 * and an ordered list of arguments, and runs the matching public constructor or method through
 * reflection. addParameter keeps two vectors in step by index: the argument values and the classes
 * used for signature lookup. When no exact signature exists, lookup widens one argument class at a
 * time toward its superclasses. Checked reflection failures are rethrown as NoSuchMethodException,
 * with the cause kept for getInternalException. The class is resolved on first use and then
 * cached.
 */
package DE.allevel.ad.logo.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

/**
 * A code block represents a part of code, which can be invoked at runtime.
 *
 */

public class CodeBlock {

	/**
	 * Used only when the block was built from a class name; object-based blocks set
	 * fClassReference directly.
	 */
	protected String            fClassName;
	protected Object            fTargetObject;
	protected String            fMethodName;
	/**
	 * Argument values in call order; index i always pairs with fParameterClasses index i.
	 */
	protected Vector            fParameter;
	/**
	 * Declared types for signature lookup, which may differ from the runtime classes of the
	 * values.
	 */
	protected Vector            fParameterClasses;
	protected Class             fClassReference = null;
	/**
	 * Last cause recorded by throwException or by a failed lookup; it is not chained into the
	 * thrown exception.
	 */
	protected Exception         fException;
	/**
	 * Only consulted on first resolution, so it must be set before any lookup or exec call.
	 */
	protected ClassLoader       fClassLoader;
	
	public CodeBlock() {
		super();
		fParameter = new Vector();
		fParameterClasses = new Vector();
		fClassReference = null;
		fException = null;
		fMethodName = null;
		
	}

	public CodeBlock(Object object) {
		this();
		// Caching the class here means a later class loader is never used for this block.
		fClassReference = object.getClass();
		fTargetObject = object;
	}

	public CodeBlock(Object object, String methodName) {
		this(object);
		fMethodName = methodName;
	}

	public CodeBlock(String className) {
		this();
		fClassName = className;
	}

	public CodeBlock(String className, String methodName) {
		this();
		fClassName = className;
		fMethodName = methodName;
	}

	/**
	 * Primitive overloads record the primitive TYPE so lookups match parameters such as char, not
	 * Character.
	 */
	public void addParameter(char c) {
		fParameter.addElement(new Character(c));
		fParameterClasses.addElement(Character.TYPE);
	}
	public void addParameter(float f) {
		fParameter.addElement(new Float(f));
		fParameterClasses.addElement(Float.TYPE);
	}
	public void addParameter(int i) {
		fParameter.addElement(new Integer(i));
		fParameterClasses.addElement(Integer.TYPE);
	}
	/**
	 * The runtime class is recorded, so lookup starts from the concrete class and widens from
	 * there.
	 */
	public void addParameter(Object parameter) {
		fParameterClasses.addElement(parameter.getClass());
		fParameter.addElement(parameter);
	}
	/**
	 * Lets the caller choose the declared type, e.g. an interface, which superclass widening alone
	 * never reaches.
	 */
	public void addParameter(String className, Object parameter) throws NoSuchMethodException {
		try {
			fParameterClasses.addElement(Class.forName(className));
		} catch (ClassNotFoundException e) {
			// Throws before the value is added, so both vectors stay the same length on failure.
			throwException(e, "The Class with the specified name could not be found.");
		}
		fParameter.addElement(parameter);
	}
	public void addParameter(boolean b) {
		fParameter.addElement(new Boolean(b));
		fParameterClasses.addElement(Boolean.TYPE);
	}
	/**
	 * Keeps the target and method name, so the same block can be re-run with new arguments.
	 */
	public void clearParameters() {
		fParameterClasses = new Vector();
		fParameter = new Vector();
	}

	public Object execConstructor() throws NoSuchMethodException {
		Object returnValue = null;
		try {
			// Lookup and invocation both use the current argument order; a checked failure leaves
			// returnValue unset and throws.
			returnValue = getConstructor().newInstance(getParameterArray());
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			throwException(e,"The class with the specified Name is not accessible (probably in an other package an not public).");
		} catch (InstantiationException e) {
			e.printStackTrace();
			throwException(e, "The specified Class could not be instantiated (probable it is an interface or an abstract class)");
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			e.getTargetException().printStackTrace();
			throwException(e,"An Exception occured in the invoked construrctor.");
		}
		return returnValue;
	}

	public Object execMethod() throws NoSuchMethodException {
		Object returnValue = null;
		try {
			// For a block built from a class name fTargetObject is null, so Method.invoke can only
			// succeed for static methods.
			returnValue = getMethodReference(fMethodName).invoke(fTargetObject, getParameterArray());
		} catch (InvocationTargetException e) {
			throwException(e, "An Exception occured in the invoked construrctor.");
		} catch (IllegalAccessException e) {
			throwException(e, "The class with the specified Name is not accessible (probably in an other package an not public).");
		}
		return returnValue;
	}

	public Class[] getClassArray() {
		// Sized from the value vector; both vectors share a length because every addParameter adds
		// to both.
		Class[] parameterClassesArray = new Class[fParameter.size()];
		fParameterClasses.copyInto(parameterClassesArray);
		return parameterClassesArray;
	}

	public Class getClassReference() throws NoSuchMethodException {
		if (fClassReference == null) {
			try {
				// Class.forName is the fallback when no loader was given.
				if (fClassLoader != null) {
					fClassReference = fClassLoader.loadClass(fClassName);				
				} else {
					fClassReference = Class.forName(fClassName);
				}
			} catch (ClassNotFoundException e) {
				throwException(e, "The class with the specified name '" + fClassName + "' could not be found.");
			}
		}
		return fClassReference;
	}

	public Constructor getConstructor() throws NoSuchMethodException {
 		Constructor constructor = null;
		boolean loop = true;
		// A private copy that the widening loop below overwrites in place.
		Class classArr[] = getClassArray();
		int classIdx = 0;
		while (loop) {
			try {
				constructor = getClassReference().getConstructor(classArr);				
				loop = false;
			} catch (NoSuchMethodException e) {
				// With no arguments there is nothing to widen, so a missing no-arg constructor
				// ends the search at once.
				boolean loop2 = classArr.length > 0;
				loop = loop2;
				while (loop2) {
					// Widens only position classIdx; earlier positions were restored to their
					// original classes. For (Integer, String) the tries are (Integer, String),
					// (Number, String), (Object, String), then (Integer, Object).
					classArr[classIdx] = classArr[classIdx].getSuperclass();
					// Null past Object, and at once for primitives and interfaces, so those
					// positions are never widened.
					if (classArr[classIdx] == null) {
						// Restores the original class at this position from a fresh copy before
						// moving to the next one.
						classArr[classIdx] = getClassArray()[classIdx];
						classIdx = classIdx + 1;
						if (classIdx == classArr.length) {
							loop = false;
							loop2 = false;
						}
					} else {
						loop2 = false;
					}
				}
			}
		}
		// Reached when every single-position widening has failed, or at once when there are no
		// arguments.
		if (constructor == null) {
			NoSuchMethodException e = new NoSuchMethodException("Kein passender Konstruktor gefunden:\n" + fClassName + "(" + fParameterClasses + ")");
			fException = e;
			throw e;
		}
		return constructor;
	}

	public Exception getInternalException() {
		return fException;
	}

	public Method getMethodReference(String methodName) throws NoSuchMethodException {
		Method method = null;
		boolean loop = true;
		Class classArr[] = getClassArray();
		int classIdx = 0;
		while (loop) {
			try {
				// Uses the same one-position widening as getConstructor.
				method = getClassReference().getMethod(methodName, classArr);
				loop = false;
			} catch (NoSuchMethodException e) {
				boolean loop2 = classArr.length > 0;
				loop = loop2;
				while (loop2) {
					classArr[classIdx] = classArr[classIdx].getSuperclass();
					if (classArr[classIdx] == null) {
						//cannot find a 'better'  Method -> automaticaly try it with the next
						classArr[classIdx] = getClassArray()[classIdx];
						classIdx = classIdx + 1;
						if (classIdx == classArr.length) {
							loop = false;
							loop2 = false;
						}
					} else {
						loop2 = false;
					}
				}
			}
		}
		if (method == null) {
			//no (appropriate)  method found
			NoSuchMethodException e = new NoSuchMethodException("Keine passende Methode gefunden:\n" + methodName + "(" + fParameterClasses + ")");
			fException = e;
			throw e;
		}
		return method;
	}

	/**
	 * A fresh array each call, so callers may change it without touching the stored arguments.
	 */
	public Object[] getParameterArray() {
		Object parameterArray[] = new Object[fParameter.size()];
		fParameter.copyInto(parameterArray);
		return parameterArray;
	}

	public void setMethod(String methodName) {
		fMethodName = methodName;
	}

	/**
	 * Only the message reaches the caller; the original cause is available through
	 * getInternalException.
	 */
	private void throwException(Exception e, String message) throws NoSuchMethodException {
		fException = e;
		throw new NoSuchMethodException(message);
	}

	public ClassLoader getClassLoader() {
		return fClassLoader;
	}

	public void setClassLoader(ClassLoader loader) {
		fClassLoader = loader;
	}

}
