package DE.allevel.ad.kop.model.kopfupcompiler;

/**
 * Abstrakte Basisklasse für alle Operatoren-Knoten.
 */
public abstract class OperatorNode extends BooleanExpressionNode
{
}
