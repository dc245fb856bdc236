package DE.allevel.ad.pdraw.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;

/**
 * Handler for a dynamic proxy. Calls go either to the decorator itself or to the decorated object.
 */
public class DynamicDecorator implements InvocationHandler {

	private Method[] fMethods;
	private Object  fDecoratedObject;

	public DynamicDecorator(Object decoratedObject) {
		fDecoratedObject = decoratedObject;
	}

	/**
	 * Implementierung für das Interface InvocationHandler (java.lang.reflect).
	 * 
	 * Vergleicht die aufgerufene Methode mit den Methoden der Dekorator-Klasse
	 * und ruft sie je nach Übereinstimmung am Decorator oder am dekorierten
	 * Objekt auf.
	 */
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

		// Methods stammen aus der Dekorator-Klasse
		Method methods[] = getMethods();   

		for (int i=0; i<methods.length; i++) {

			Method m = methods[i];

			// Aufruf am Decorator nur, falls die gleichnamige Methode
			// in der Dekorator-Klasse implementiert ist.
			if (    m.getName().equals(method.getName()) 
					&& Arrays.equals(m.getParameterTypes(), method.getParameterTypes())
					&& !Modifier.isAbstract(m.getModifiers()) ) {  

				System.out.println("method "+ method +" implemented in " + 
						getClass().getName());
				// Every dispatch is written to standard output.
				System.out.println("Invoking "+method+" in Decorator "+this+".\n"); 

				return m.invoke(this, args);
			} else if (i == methods.length - 1) {
				System.out.println("! method "+ method +" NOT implemented in " + 
						getClass().getName());
				System.out.println("Invoking "+method+" in decorated Object "+fDecoratedObject+".\n"); 
				return method.invoke(fDecoratedObject, args);
			}
		}
		return null;
	}

	/**
	 * Read once and then reused. getClass() is the runtime class, so public methods of subclasses,
	 * including inherited ones, are listed.
	 */
	private Method[] getMethods() {
		if (fMethods == null) {
			fMethods = getClass().getMethods();
		}
		return fMethods;
	}

	public Object getDecoratedObject() {
		return fDecoratedObject;
	}
}
