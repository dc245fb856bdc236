package DE.allevel.ad.pdraw.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;

/**
 * Invocation handler that forwards a call either to this decorator
 * or to the decorated object.
 */
public class DynamicDecorator implements InvocationHandler {

	/**
	 * Filled on first use by getMethods and kept from then on.
	 */
	private Method[] fMethods;
	private Object fDecoratedObject;
	
	public DynamicDecorator(Object decoratedObject) {
		fDecoratedObject = decoratedObject;
	}

	/**
	 * Each public method of this class is compared with the called method. A match runs the call
	 * on this decorator, otherwise it runs on the decorated object. Returns the result of the
	 * forwarded call.
	 */
	public Object invoke(Object proxy, Method method, Object[] args) 
	throws Throwable{
		//wenn Methode in eigener Klasse implementiert wurde, dann rufe diesen auf.
		//Wenn Methode in eigener Klasse nicht implementiert wurde, rufe die
		//decorierte Methode auf.
		Method[] methods = getMethods();
		for (int i = 0; i < methods.length; i++) {
			Method m = methods[i];
			if ( m.getName().equals(method.getName()) 
				  && Arrays.equals(m.getParameterTypes(), method.getParameterTypes())
			     && (m.getModifiers() & ~Modifier.ABSTRACT) == (method.getModifiers() & ~Modifier.ABSTRACT)){
			     System.out.println("method " + method 
			        + " implemented in " + this.getClass().getName());
				System.out.println("Invoking " + method + 
								   " in Decorator " + this + ".\n");	
				return m.invoke(this, args);
			}
		}
		System.out.println("! method " + method 
			+ " NOT implemented in " + this.getClass().getName());
		System.out.println("Invoking " + method + 
						   " in decorated Object " + 
							fDecoratedObject + ".\n");
		return method.invoke(fDecoratedObject, args);
	}	
	
	private Method[] getMethods(){
		// getClass() gives the runtime subclass, so its own public methods and inherited ones are
		// included.
		if(fMethods == null){
			//get methods from the subclass
			fMethods = this.getClass().getMethods();
		}
		return fMethods;
	}

	public Object getDecoratedObject(){
		return fDecoratedObject;
	}
	

	
}
