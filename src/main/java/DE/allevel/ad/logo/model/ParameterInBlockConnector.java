package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.util.CodeBlock;
import DE.allevel.ad.logo.util.Log;

import java.io.IOException;

/**
 * Erbt von InBlockConnector und ist dazu gedacht, die Aufgabe eines InBlockConnectors mit der Funktionalitaet eines
 * BlockParameterProxy zu verbinden. Es ist somit ein betreten eines Parameter ueber einen Connector moeglich. Pro
 * Parameter ist ein eigenes Connector-Objekt notwendig.
 */
public class ParameterInBlockConnector extends InBlockConnector
{
  static final long serialVersionUID = 288419638431223961L;

  private int serializedDataVersion = 1;

  /**
   * Null after the default constructor until setParameter or read assigns it. It also stays null
   * when reflective construction fails.
   */
  public BlockParameter fParameter;

  /**
   * Standardkonstruktor, es wird kein BlockParameter-Objekt angehaengt.
   */
  public ParameterInBlockConnector()
  {
    super();
  }

  /**
   * Erzeugt einen ParameterInblockConnector mit dem uebergebenen Namen fuer den Block aggregat. Ferner wird beim
   * Erzeugen des Connectors das BlockParameter-Objekt paramObj angehaengt.
   */
  public ParameterInBlockConnector(Block aggregat, BlockParameter paramObj, String connectorName)
  {
    super(aggregat, connectorName);
    fParameter = paramObj;
  }

  /**
   * Erzeugt einen ParameterInblockConnector mit dem uebergebenen Namen fuer den Block aggregat. Ferner wird beim
   * Erzeugen des Connectors ein BlockParameter-Objekt der uebergebenen Klasse erzeugt.
   */
  @SuppressWarnings("hiding")
  // Gleiches in Parameter
  public ParameterInBlockConnector(Block aggregat, String paramClassName, String connectorName)
  {
    super(aggregat, connectorName);
    try
    {
      // The parameter class is instantiated reflectively with the owning block as its single
      // constructor argument.
      CodeBlock cb = new CodeBlock(paramClassName);
      cb.addParameter("DE.allevel.ad.logo.model.Block", fOwner); //$NON-NLS-1$
      fParameter = (BlockParameter) cb.execConstructor();
    }
    catch (NoSuchMethodException e)
    {
      // Only logged: the connector is still created, with fParameter null.
      Log.error(e, e.getMessage());
    }
  }

  /**
   * es wird immer eine RuntimeException geworfen, da ein Parameterobjekt keinen binaeren Wert liefert
   */
  public boolean getBinaryValue()
  {
    throw new RuntimeException("ParameterInBlockConnector: Kein binärer Wert zu ermitteln"); //$NON-NLS-1$
  }

  /**
   * es wird immer eine RuntimeException geworfen, da ein Parameterobjekt keinen analogen Wert liefert
   */
  public double calculateAnalogValue()
  {
    throw new RuntimeException("ParameterInBlockConnector: Kein analoger Wert zu ermitteln"); //$NON-NLS-1$
  }

  /**
   * liefert das verlinkte Block-Parameter-Objekt
   */
  public BlockParameter getLinkedParameter()
  {
    return fParameter;
  }

  /**
   * Ueberpruefen ob ein Parameter anstelle einer Verdrahtung mit einem InBlockConnector eines Aggregates verbunden
   * werden kann.<br>
   * Dies ist nicht der Fall.
   * 
   * @return true - Der InBlockConnector ist mit kompatiblen Parametern verbindbar.<br>
   *         false - Der InBlockConnector ist mit kompatiblen Parametern nicht verbindbar.
   */
  public boolean isConnectable()
  {
    return false;
  }

  /**
   * @param dr
   *          StorableInput
   */
  public void read(StorableInput dr) throws IOException
  {
    super.read(dr);
    // Read after the superclass data, in the same order write() uses.
    fParameter = (BlockParameter) dr.readStorable();
  }

  /**
   * @param dw
   *          StorableOutput
   */
  public void write(StorableOutput dw)
  {
    super.write(dw);
    dw.writeStorable(fParameter);
  }

  /**
   * Ein Parameterobjet ist kein Block und besitzt daher immer ein null als linkedBlock.
   */
  public Block getLinkedBlock()
  {
    return null;
  }

  /**
   * liefert den Verbindungstyp, diese Verbindung ist vom Type InBlockParameterConnection
   */
  public int getSignalType()
  {
    return 2;
  }

  /**
   * negiert das Verbindungssignal, dies funktioniert hier nicht
   */
  @Override
  public void setNegated(boolean negate)
  {
    // Parameter connections cannot be negated, and any call throws, including setNegated(false).
    throw new UnsupportedOperationException(getClass().getName() + " supports no negativing"); //$NON-NLS-1$
  }

  /**
   * this method initiates fParameter.
   * 
   * @param param
   *          BlockParameter, which will be assigned to this connector
   */
  public void setParameter(BlockParameter param)
  {
    fParameter = param;
  }
}
