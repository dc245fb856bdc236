package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.CodeBlock;
import DE.allevel.ad.logo.util.Log;

import java.io.IOException;

/**
 * Ein Ausgang läßt sich wie eine Funktion beschreiben, die beliebig viele
 * Eingänge hat. Der Funktionswert in Abhängigkeit der Eingänge kann binär oder
 * analog sein. Z.B. AND: binäre Eingänge, binärer Ausgang; CMP: analoge
 * Eingänge, binärer Ausgang; ARITHM: analoge Eingänge, analoger Ausgang
 *  
 */
public class NetworkOutBlockConnector extends OutBlockConnector
        implements NetworkBlockConnector {

    private static final long serialVersionUID = 1L;

    /**
     * This connector computes no value itself. It carries a BlockParameter that is saved and
     * loaded with it.
     */
    public BlockParameter fParameter;

    public NetworkOutBlockConnector() {
        super();
    }

    public NetworkOutBlockConnector(Block aggregat, String connectorName) {
        super(aggregat);
        fConnectorName = connectorName;
        // This shares the owning block's parameter instance rather than creating a new one.
        fParameter = aggregat.getParameter();
    }

    /**
     * Erzeugt den Parameter per Reflection aus dem angegebenen Klassennamen.
     */
    public NetworkOutBlockConnector(Block aggregat, String paramClassName,
            String connectorName) {
        super(aggregat);
        fConnectorName = connectorName;
        // If the class has no matching constructor, the failure is only logged and fParameter
        // stays null.
        try {
            CodeBlock cb = new CodeBlock(paramClassName);
            cb.addParameter("DE.allevel.ad.logo.model.Block", fOwner);
            fParameter = (BlockParameter) cb.execConstructor();
        } catch (NoSuchMethodException e) {
            Log.error(e, e.getMessage());
        }
    }

    /**
     * Binaer Wert des Konnektors holen
     */
    public boolean getBinaryValue() {
        // No value is available here. Callers must read through the linked parameter instead.
        throw new RuntimeException(
                "ParameterOutBlockConnector: Kein binärer Wert zu ermitteln");
    }

    /**
     * Analogwert des Konnektors holen
     */
    public double calculateAnalogValue() {
        throw new RuntimeException(
                "ParameterOutBlockConnector: Kein analoger Wert zu ermitteln");
    }

    public boolean isConnectable() {
        return true;
    }

    public Block getLinkedBlock() {
        return null;
    }

    /**
     * Hole den internen Typ des Konnektors
     */
    public int getSignalType() {
        return 3;
    }

    /**
     * Kann nicht invertiert werden
     */
    public void setNegated(boolean negate) {
        // Negation is rejected at runtime rather than ignored.
        throw new UnsupportedOperationException(getClass().getName()
                + " supports no negativing");
    }

    public String getLocalizedName(boolean longDescription) {
        if (longDescription) {
            return getOwner().getNumberString() + "/" + fConnectorName;
        } else {
            return fConnectorName;
        }
    }

    public String getName() {
        return fConnectorName;
    }

    public BlockParameter getLinkedParameter() {
        return fParameter;
    }

    public void setParameter(BlockParameter param) {
        this.fParameter = param;
    }

    public void read(StorableInput dr) throws IOException {
        super.read(dr);
        // The superclass state comes first, then the parameter, mirroring write().
        fParameter = (BlockParameter) dr.readStorable();
    }

    public void write(StorableOutput dw) {
        super.write(dw);
        dw.writeStorable(fParameter);
    }
}
