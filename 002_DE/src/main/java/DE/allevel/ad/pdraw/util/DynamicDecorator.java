package DE.allevel.ad.pdraw.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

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
	 * on this decorator, otherwise it runs on the decorated object. Always returns null; results
	 * of the forwarded calls are dropped.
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
				  && m.getParameterTypes().equals(method.getParameterTypes())
			     && m.getModifiers() == (method.getModifiers())){
			     System.out.println("method " + method 
			        + " implemented in " + this.getClass().getName());
				System.out.println("Invoking " + method + 
								   " in Decorator " + this + ".\n");	
				method.invoke(this, args);
			}else{
				System.out.println("! method " + method 
					+ " NOT implemented in " + this.getClass().getName());
				System.out.println("Invoking " + method + 
								   " in decorated Object " + 
									fDecoratedObject + ".\n");
				method.invoke(fDecoratedObject, args);
			}
		}
		return null;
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
