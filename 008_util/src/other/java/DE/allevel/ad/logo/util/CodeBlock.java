package DE.allevel.ad.logo.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

/**
 * Calls methods and constructors through reflection.
 * You can create a CodeBlock using the name of the class where your code resides
 * or the object the code is to be run on, and set the name of the method you want
 * to call. Not only can you run an object method but also execute constructors
 * or access static methods through CodeBlock. If you need to access a method that
 * has parameters, simply add them to your CodeBlock object.
 */
public class CodeBlock
{
/**
 *  The name of the class where we will find the method to be executed.
 */
    protected String fClassName;
    /**
     * Null unless an Object constructor was used.
     */
    protected Object fTargetObject;
    protected String fMethodName;
/**
 *  This Vector comprises the objects that are to be used as parameters.
 *  It is not possible to set primitive data type values there,
 *  so they are stored as Integer, Boolean and the like.
 */
    protected Vector fParameter;
/**
 *  list of the parameters classes - necessary when retrieving a method.
 */
    protected Vector fParameterClasses;

/**
 *  the java.lang.Class reference of the class containing the method
 */
    protected Class fClassReference = null;
/**
 *  This object contains a possibly caused exception due to
 *  wrong method name or parameters.
 */
    protected Exception fException;
    /**
     * we may be able to use a predefined CL
     */
    protected ClassLoader fClassLoader;

/**
 *  Instantiates an empty Vector for the CodeBlock parameters.
 */
    public CodeBlock ()
    {
        fParameter = new Vector ();
        fParameterClasses = new Vector ();
        fClassReference = null;
        fException = null;
        fMethodName = null;
    }

    public CodeBlock ( Object targetObject ) {
        this ();
        // targetObject must not be null, because its runtime class becomes the class reference.
        fClassReference = targetObject.getClass();
        fTargetObject = targetObject;
    }

    /**
     *  Instantiates an empty Vector for the CodeBlock Parameters
     *  and sets the class name.
     *
     * @param className The name of the class comprising the method we want
     *                  to invoke.
     */
    public CodeBlock (String className)
    {
        this();
        fClassName = className;
    }
/**
 *  Instantiates an empty Vector for the CodeBlock Parameters and sets
 *  the owner class name as well as the name of the method that is to be invoked.
 *
 * @param className the name of the class to be handled with.
 * @param methodName the name of the method that is to be called.
 */
    public CodeBlock (String className, String methodName)
    {
        this();
        fClassName = className;
        fMethodName = methodName;
    }

/**
 *  Instantiates an empty Vector for the CodeBlock Parameters and sets the
 *  target object and the name of the method that is to be run.
 *
 * @param targetObject The object the method is invoked on.
 * @param methodName Name of the method we want to run.
 */
    public CodeBlock (Object targetObject, String methodName)
    {
        this(targetObject);
        fMethodName = methodName;
    }

/**
 *  Appends a primitive parameter together with its primitive class.
 *
 @param aParameter One of the Available CodeBlock parameters
*/
    public void addParameter (char aParameter)
    {
        fParameter.addElement (new Character(aParameter));
        fParameterClasses.addElement (char.class);
    }

/**
 @see CodeBlock#addParameter(char)
*/
    public void addParameter (float aParameter)
    {
        fParameter.addElement (new Float (aParameter));
        fParameterClasses.addElement (float.class);
    }

/**
 @see CodeBlock#addParameter(char)
*/
    public void addParameter (int aParameter)
    {
        fParameter.addElement (new Integer(aParameter));
        fParameterClasses.addElement (int.class);
    }

/**
 *  Appends the parameter together with its runtime class.
 *
 * @param aParameter the parameter which is to be added.
 */
    public void addParameter (Object aParameter)
    {
        // The class is taken first, so a null parameter throws before either vector grows and the
        // two vectors stay aligned.
        fParameterClasses.addElement (aParameter.getClass());
        fParameter.addElement (aParameter);
    }
/**
 *  Appends the parameter together with the class of the given name.
 *
 * @param aClassName The name of the class the parameter is declared as.
 * @param aParameter The object we want to append to the list for this CodeBlock
 *                   object.
 */
    public void addParameter (String aClassName, Object aParameter) throws NoSuchMethodException
    {
        try
        {   fParameterClasses.addElement (Class.forName (aClassName));
        }
        catch (ClassNotFoundException e)
        {  throwException (e, "The Class with the specified name could not be found.");
        }
        // This is reached only when the class was found, since throwException always throws.
        // Primitive type names cannot be resolved by Class.forName, so primitives need the typed
        // overloads.
        fParameter.addElement (aParameter);
    }
/**
 *  Appends a primitive parameter together with its primitive class.
 *
 @param aParameter the parameter which is to be added.
*/
    public void addParameter (boolean aParameter)
    {
        fParameter.addElement (new Boolean (aParameter));
        fParameterClasses.addElement (boolean.class);
    }


/**
 *  This method resets the parameters - must be used if the contents of this codeblock
 *  are to be changed.
 **/
    public void clearParameters ()
    {   fParameterClasses = new Vector();
        fParameter = new Vector();
    }

/**
 *  executes the constructor of the class specified at the creation of this CodeBlock
 *  A NoSuchMethodException is thrown when there is no constructor found for the given parameters.
 *
 *  @return The object created.
 */
    public Object execConstructor () throws NoSuchMethodException
    {   Object lObject = null;
        // Uses the same widening search as getMethodReference(), so a constructor declared with
        // superclass parameter types can be chosen.
        try
        {   lObject = getConstructor().newInstance (getParameterArray());
        }   // we have to encapsule this exception
        catch (IllegalAccessException e)
        {   e.printStackTrace ();
            throwException (e, "The class with the specified Name is not accessible (probably in an other package an not public).");
        }
        catch (InstantiationException e)
        {   e.printStackTrace ();
            throwException (e, "The specified Class could not be instantiated (probable it is an interface or an abstract class)");
        }
        catch (java.lang.reflect.InvocationTargetException e)
        {   e.printStackTrace ();
            // The exception thrown inside the constructor is reachable through the
            // InvocationTargetException stored in fException.
            e.getTargetException ().printStackTrace ();
            throwException (e, "An Exception occured in the invoked construrctor.");
        }
        return lObject;
    }

/**
 *  Execute the method using the parameters set before.
 *  throws a NoSuchMethodException.
 *
 * @return Value gained by the operating method.
 */
    public Object execMethod ()
    throws NoSuchMethodException
    {   Object lReturnValue = null;
      // fTargetObject stays null when the block was built from a class name, so only static
      // methods can be run that way. Instance methods need one of the Object constructors.
      try
      {   lReturnValue = getMethodReference (fMethodName) .invoke (fTargetObject, getParameterArray ());
      }
      catch (InvocationTargetException e)
       {   throwException (e, "An Exception occured in the invoked construrctor.");
     }
      catch (IllegalAccessException e)
      {   throwException (e, "The class with the specified Name is not accessible (probably in an other package an not public).");
      }
      return lReturnValue;
      }

/**
 *  The classes of the parameters listed in the CodeBlock
 *  are returned in an array.
 *
 * @return the classes of the parameters in an array
 */
    public Class[ ] getClassArray ()
    {   Class[ ] lClass = new Class[ fParameter.size()];
        // copyInto relies on both vectors having the same length. Every addParameter overload
        // appends to both, or to neither when it fails.
        fParameterClasses.copyInto (lClass);
        return lClass;
    }

/**
 *  Using this method, a Class object reference is returned, allowing to
 *  retrieve information on the class the method is contained in.
 *
 * @return The Class object reference for the CodeBlock class.
 */
    public Class getClassReference () throws NoSuchMethodException
    {   if (fClassReference == null)
        {   try
            {   if (fClassLoader != null)
                    fClassReference = fClassLoader.loadClass (fClassName);
                else
                    fClassReference = Class.forName (fClassName);
            }
            catch (ClassNotFoundException e)
            {   throwException (e, "The class with the specified name '" + fClassName + "' could not be found.");
            }
        }
        return fClassReference;
    }


/**
 *  searches a fitting constructor in the previously specified class and
 *  returns it. If no constructor with fitting parameters is found, a
 *  NoSuchMethodException is thrown.
 *
 * @return A java.lang.reflect.Constructor object reference to the constructor
 *                       we are looking for.
 */
    public Constructor getConstructor() throws NoSuchMethodException
    {   Constructor lConstr = null;
        boolean lStillLooking = true;
        Class[] lParameters = getClassArray();
        int i=0;

        // Only one parameter is widened at a time and the others keep their declared classes, so
        // combinations are never tried. For (Integer, String) the tries are (Integer, String),
        // (Number, String), (Object, String) and then (Integer, Object), after which the search
        // ends.
        while (lStillLooking)
        {
            try
            {
                lConstr = getClassReference().getConstructor(lParameters);
                lStillLooking = false;
            }
            catch(NoSuchMethodException e_ic)
            {
                // widen one parameter at a time to its superclass and retry
                boolean lStillFindingClass = i < lParameters.length;
                // With no parameters there is nothing to widen, so a failed lookup of the
                // no-argument constructor ends the search at once.
                if (!lStillFindingClass)
                    lStillLooking = false;
                while (lStillFindingClass)
                {
                    // Primitive classes and interfaces have a null superclass, so they are never
                    // widened and the search moves straight on to the next parameter.
                    lParameters[i] = lParameters[i].getSuperclass();
                    if (lParameters[i] == null)
                    {
                        // getClassArray() returns a fresh copy, so this puts back the original
                        // class once widening has passed Object.
                        lParameters[i] = getClassArray()[i];
                        i++;
                        if (i == lParameters.length)
                        {
                            lStillFindingClass = false;
                            lStillLooking = false;
                        }
                    }
                    else
                        lStillFindingClass = false;
                } // END of while(lStillFindingClass)
            } // END of catch
        } // end of while (lStillLooking)
        // The failure is also stored in fException, so getInternalException() reports it too.
        if (lConstr == null)
        {
            NoSuchMethodException e = new NoSuchMethodException
            ("Kein passender Konstruktor gefunden:\n" + fClassName + "(" + fParameterClasses + ")");
            fException = e;
            throw e;
        }
        return lConstr;
    }

/**
 *  If exceptions occurred, they are retained - this way it is possible to get access to them.
 *
 *  @return Exception associated with the last object.
 */
    public Exception getInternalException ()
    {   return fException;
    }

/**
 *  searches a fitting method in the previously specified class and
 *  returns it. If no method with the parameters and correct names is found, a
 *  NoSuchMethodException is thrown.
 *
 * @param methodName The name of the method we are looking for.
 * @return A java.lang.reflect.Method object reference to the method
 *                       we are looking for.
 */
    public Method getMethodReference (String methodName) throws NoSuchMethodException
    {   Method lM = null;
        boolean lStillLooking = true;
        Class[] lParameters = getClassArray();
        int i=0;

        // Same widening search as getConstructor(). Class.getMethod only finds public methods,
        // including inherited ones, so non-public methods are never found.
        while (lStillLooking)
        {
            try
            {
                lM = getClassReference().getMethod (methodName, lParameters);
                lStillLooking = false;
            }
            catch(NoSuchMethodException e_ic)
            {
                // widen one parameter at a time to its superclass and retry
                boolean lStillFindingClass = i < lParameters.length;
                if (!lStillFindingClass)
                    lStillLooking = false;
                while (lStillFindingClass)
                {
                    lParameters[i] = lParameters[i].getSuperclass();
                    if (lParameters[i] == null)
                    {
                        lParameters[i] = getClassArray()[i];
                        i++;

                        if (i == lParameters.length)
                        {   lStillFindingClass = false;
                            lStillLooking = false;
                        }
                    }
                    else
                        lStillFindingClass = false;
                } // END of while(lStillFindingClass)
            } // END of catch
        } // end of while (lStillLooking)
        if (lM == null)
        {
            NoSuchMethodException e = new NoSuchMethodException
            ("Keine passende Methode gefunden:\n" + methodName + "(" + fParameterClasses + ")");
            fException = e;
            throw e;
        }
        return lM;
    }


/**
 *  This method returns the parameters as an Object array.
 *
 * @return CodeBlock parameters in the array
 */
    public Object[] getParameterArray()
    {
        Object[] lObj = new Object[fParameter.size()];
        fParameter.copyInto(lObj);
        return lObj;
    }
/**
 *  It is possible to set the name of the method that is to be used at the CodeBlock.
 *
 * @param methodName Name of the method we want to execute.
 */
    public void setMethod (String methodName)
    {   fMethodName = methodName;
    }

/**
 *  Stores the given exception and throws a NoSuchMethodException instead.
 *
 @param e Exception that occurred while calling the method.
 @param aMessage The text you want to transmit with the thrown exception.
 @exception NoSuchMethodException Always thrown; it encapsulates the given exception.
	    Refer to the message thrown with this exception and getInternalException()
	    to get a detailed exception description.
 */
    private void throwException (Exception e, String aMessage)
    throws NoSuchMethodException
    {   fException = e;
        // This always throws, so callers never continue after it. The original cause is kept only
        // in fException, where it stays until the next failure replaces it.
        throw new NoSuchMethodException (aMessage);
    }

	/**
	 *  @return Returns the fClassLoader.
	 */
	public ClassLoader getClassLoader() {
		return fClassLoader;
	}
	/**
	 *  @param classLoader The fClassLoader to set.
	 */
	public void setClassLoader(ClassLoader classLoader) {
		// This only matters if it is set before the class is first resolved, and never for blocks
		// built from an object.
		fClassLoader = classLoader;
	}
} // END of CodeBlock
