package DE.allevel.ad.logo.util;

import java.lang.reflect.Method;

import org.dom4j.Element;

/**
 * Provides the functionality to store and execute a method with an
 * {@link org.dom4j.Element} - parameter.
 */
public class ElementCodeBlock extends CodeBlock {

	/**
	 * Constructs an <code>ElementCodeBlock</code> which contains the specified
	 * method.
	 * 
	 * @param target
	 *            the object containing the method
	 * @param method
	 *            the name of the method
	 */
	public ElementCodeBlock(Object target, String method) {
		super(target, method);
	}

	/**
	 * Returns the <code>Method</code> with the specified method-name from the
	 * class-reference. If the first parameter class does not match, its
	 * superclasses are tried. If no method can be found, a
	 * <code>NoSuchMethodException</code> is thrown.
	 * 
	 * @param methodName
	 *            the name of the method
	 * @return the found method
	 * @throws NoSuchMethodException
	 *             if no method for the given method-name was found
	 */
	@Override
	public Method getMethodReference(String methodName) throws NoSuchMethodException {
		Method method = null;
		boolean loop = true;

		// Only the first parameter class is widened during the search. The second stays Element.
		Class classArr[] = getClassArray();

		while (loop) {
			try {
				method = getClassReference().getMethod(methodName, classArr);
				loop = false;
			} catch (NoSuchMethodException e) {
				boolean searching = true;
				while (searching) {
					// Climbs one superclass per failed lookup. For Integer it tries Integer,
					// Number, then Object. Past Object it restores the original class and stops
					// with method still null.
					classArr[0] = classArr[0].getSuperclass();
					if (classArr[0] == null) {
						classArr[0] = getClassArray()[0];
						loop = false;
						searching = false;
					} else {
						searching = false;
					}
				}
			}
		}

		if (method == null) {
			NoSuchMethodException e = new NoSuchMethodException("Keine passende Methode gefunden:\n" + methodName + "(" + fParameterClasses + ")");
			// Kept in fException before throwing, so the failure stays recorded on this block.
			fException = e;
			throw e;
		}

		return method;
	}

	/**
	 * Returns an array which contains the classes of the parameters needed by
	 * the method stored in this <code>ElementCodeBlock</code>. The second
	 * parameter is set to <code>Element</code>.
	 * 
	 * @return an array which contains the parameter-classes
	 */
	@Override
	public Class[] getClassArray() {
		// Needs at least two parameters. With fewer, index 1 is out of bounds.
		Class[] classArr = new Class[fParameter.size()];
		fParameterClasses.copyInto(classArr);

		// Lookup always uses Element for the second parameter, whatever the actual argument's
		// class.
		classArr[1] = Element.class;

		return classArr;
	}
}
