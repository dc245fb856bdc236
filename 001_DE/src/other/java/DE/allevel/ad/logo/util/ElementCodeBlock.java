package DE.allevel.ad.logo.util;

import java.lang.reflect.Method;

import org.dom4j.Element;

/**
 * CodeBlock, dessen zweiter Parameter bei der Methodensuche als
 * org.dom4j.Element angenommen wird.
 */
public class ElementCodeBlock extends CodeBlock {

/**
 * Konstruktor. Erzeugt eine Instanz des CodeBlocks.
 * @param object Klasse oder Objekt, dessen Methode aufgerufen wird
 * @param methodName Name der Methode
 */
public ElementCodeBlock(Object object, String methodName) {
    super(object, methodName);
}
/**
 * Gibt eine zu methodName passende Methode zurück. Wird keine gefunden, wird der
 * erste Parameter schrittweise durch seine Superklasse ersetzt.
 * @param methodName String: Name der Methode
 * @return method java.lang.reflect.Method: gefundene Methode
 * @exception java.lang.NoSuchMethodException Wenn keine passende Methode gefunden wurde
 */
public Method getMethodReference(String methodName) throws NoSuchMethodException {
    Method method = null;
    boolean loop = true;
    // Each search starts from a fresh array, so widening the first parameter never changes the
    // stored classes.
    Class[] classArr = getClassArray();
    while (loop) {
        try {
            method =
                getClassReference().getMethod(methodName, classArr);
            loop = false;
        } catch (NoSuchMethodException e) {
            // ersten Parameter durch seine Superklasse ersetzen und erneut suchen
            boolean loop2 = true;
            while (loop2) {
                // Widens only the first parameter, one superclass per failed lookup. It ends when
                // Object or an interface yields null.
                classArr[0] = classArr[0].getSuperclass();
                if (classArr[0] == null) {
                    // keine Superklasse mehr: ursprüngliche Klasse wiederherstellen
                    classArr[0] = getClassArray()[0];
                    // Schleifen abbrechen, und damit Fehlermeldung erzeugen
                    loop = false;
                    loop2 = false;
                } else {
                    loop2 = false;
                }
            }
        }
    }
    // Reached only when no superclass of the first parameter matched. The exception is kept in
    // fException before it is thrown.
    if (method == null) {
        NoSuchMethodException e =
            new NoSuchMethodException("Keine passende Methode gefunden:\n"
                + methodName + "(" + this.fParameterClasses + ")");
        fException = e;
        throw e;
    }
    return method;

}
/**
 * Liefert die Parameterklassen
 * @return Class[] Parameterklassen
 */
public Class[] getClassArray() {
    Class[] parameterClassesArray = new Class[fParameter.size()];
    this.fParameterClasses.copyInto(parameterClassesArray);
    // zweiter Parameter wird als Element angegeben
    parameterClassesArray[1] = Element.class;
    return parameterClassesArray;
}
}
