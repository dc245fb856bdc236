package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.model.visitor.build.Visitor;
import DE.allevel.ad.logo.util.CodeBlock;
import DE.allevel.ad.logo.util.DifferenceTableModel;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;
import DE.allevel.ad.logo.util.Logger.LocalizedInfo;
import DE.allevel.ad.logo.util.LogoProperties;
import DE.allevel.ad.logo.util.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <p>
 * <code>Block</code> ist die Basisklasse fuer ALLE LOGO!-Bloecke.
 * </p>
 *
 */
public abstract class Block implements Cloneable, Serializable, Storable,
        Visitable, EqualsCheck, LocalizedInfo {
    /**
     * Must stay unchanged, or existing serialized blocks can no longer be deserialized.
     */
    static final long serialVersionUID = 2646728338369430351L;

    private int blockSerializedDataVersion = 1;

    /** Icon des Blocks */
    private static final String BLOCK_ICON_NAME = "DefaultBlock.gif";

    /** Blockname */
    private static final String BLOCK_NAME = "UndefinedBlock";

    /**
     * Number der Geraete-Grundbloecke
     */
    private static final int BASEBLOCK_COUNT = 6;

    /**
     * Number der Geraete-Konstantenbloecke
     */
    private static final int CONSTANTBLOCK_COUNT = 5;

    /**
     * Number der Geraete-Sonstigenbloecke
     */
    private static final int SPECIALBLOCK_COUNT = 13;

    /**
     * Number der Geraete-Stromlaufplanbloecke
     */
    private static final int LADDERDIAGRMBLOCK_COUNT = 6;

    private static final int DEFAULT_IN_CONNECTOR_COUNT = 3;

    protected transient ArrayList fPropertyChangeListeners;

    /**
     * Hardware
     */
    protected Hardware fHardware;

    protected WiringDiagram fWiringDiagram;

    protected String fBlockNumberPrefix = "B";

    protected int fBlockNumber = 0;

    /**
     * Anschlusselemente fuer Eingaenge
     */
    protected InBlockConnector[] fInConnectors;

    /**
     * Anschlusselemente fuer Ausgaenge
     */
    public OutBlockConnector[] fOutConnectors;

    /**
     * ToolTipText
     */
    protected transient String fToolTipText = null;

    /**
     * Alle Listener, die auf Blockname-Aenderungen reagieren sollen.
     */
    protected transient Vector fBlockNameChangedListeners;

    /**
     * Simulationsparameter
     */
    protected SimulationParameter fSimulationParameter;

    protected String fUserDefinedName;

    /**
     * Konstruktor
     */
    public Block() {
        initInConnectors();
        initOutConnectors();
        initBlockNumber();
    }

    /**
     * Konstruktor
     *
     * @param wiringDiagram
     *            Stromlaufplan, zu dem der Block gehoert
     */
    protected Block(WiringDiagram wiringDiagram) {
        fWiringDiagram = wiringDiagram;

        if (wiringDiagram != null) {
            fHardware = wiringDiagram.getHardware();
        }

        // Connector init methods are overridable and run from the constructor, before subclass
        // field initializers. Overrides must not rely on subclass fields.
        initInConnectors();
        initOutConnectors();

        if (wiringDiagram != null) {
            HardwareChangedEvent hardwareChangedEvent = new HardwareChangedEvent(
                    this, null, wiringDiagram.getHardware());
            // Runs after the connectors exist and with fHardware already set. No name listeners
            // exist yet, so only setHardware has an effect unless a subclass overrides
            // hardwareChanged.
            hardwareChanged(hardwareChangedEvent);
        }

        // Numbering comes last so getNumberType and the diagram's free-number lookup see a fully
        // set-up block.
        initBlockNumber();
    }

    /**
     * Ruft die passende visit-Methode des Visitors per Reflection auf.
     */
    public Object acceptVisitor(Visitor visitor) {
        Object returnValue = null;

        CodeBlock c = new CodeBlock(visitor, "visit");
        c.addParameter(this);

        try {
            // A visit method missing on the visitor and an exception thrown inside one both arrive
            // as NoSuchMethodException. The internal exception tells them apart; either way null
            // is returned.
            returnValue = c.execMethod();
        } catch (NoSuchMethodException e) {
            Exception ex = c.getInternalException();
            if (ex instanceof NoSuchMethodException) {
                System.out.println("Methode visit(" + this + ") in '" + visitor
                        + "' nicht definiert");
            } else {
                System.out.println("Exception in visit(" + this + ") in "
                        + visitor);
                ex.printStackTrace();
            }
        }

        return returnValue;
    }

    /**
     * Einen Blocknamenaenderungs-Listener zur Liste der zu benachrichtigenden
     * Listener hinzufuegen.
     *
     * @param l
     *            Listener, der informiert werden will
     */
    public void addBlockNameChangedListener(BlockNameChangedListener l) {
        // Duplicates are not checked here, so a listener added twice is notified twice.
        getBlockNameChangedListeners().addElement(l);
    }

    /**
     * Einen Listener zur Liste der zu benachrichtigenden Listener
     * hinzufuegen. Gesendet werden <code>PropertyChanged</code> -Ereignisse.
     */
    public synchronized void addPropertyChangeListener(
            BlockPropertyChangeListener l) {
        // A listener already registered is not added again.
        if (!getPropertyChangeListeners().contains(l)) {
            getPropertyChangeListeners().add(l);
        }
    }

    /**
     * Testen ob der Block ein Objekt mit Block Nummer von Typ Opcode anlegen
     * kann
     *
     * @param pBlockType
     *            Block type opcode
     * @param pBlockNumber
     *            Blocknummer
     * @return True wenn der Opcode des Blocks uebereinstimmt, sonst False
     */
    public boolean canCreateInstance(int pBlockType, int pBlockNumber) {
        try {
            // Any RuntimeException from getOpcode counts as no match. That includes the
            // IllegalStateException without hardware and the RuntimeException of the base
            // implementation. pBlockNumber does not affect the result.
            if (this.getOpcode() != pBlockType) {
                return false;
            }
        } catch (RuntimeException e) {
            return false;
        }

        return true;
    }

    /**
     * Aendert die Nummer des Bloecks.
     *
     * @param newNumber
     * @throws IllegalArgumentException
     */
    public void changeNumber(int newNumber) throws IllegalArgumentException {
        if (getNumber() == newNumber) {
            return;
        }

        // The diagram is told the old and new number before the field changes, so its bookkeeping
        // sees the old number. A different number requires a wiring diagram. No name event is
        // fired here.
        getWiringDiagram().changeNumber(getNumberType(), getNumber(), newNumber);

        fBlockNumber = newNumber;
    }

    public int compareBlockNumberTo(Block otherBlock) {
        int result = this.getNumberPrefix().compareTo(
                otherBlock.getNumberPrefix());
        if (result == 0) {
            // Prefixes compare as strings, numbers numerically, so B10 sorts after B9. The
            // subtraction assumes numbers far from the int limits.
            result = getNumber() - otherBlock.getNumber();
        }
        return result;

    }

    /**
     * Vergleicht zwei Bloecke auf Inhaltliche Gleichheit.
     *
     * @param otherBlock
     *            Der Block gegen den verglichen werden soll
     * @param differences
     *            Die Menge der Unterschiede, die bisher festgestellt wurden
     *            (wird veraendert)
     * @return Die einzelnen Blocke sind inhaltlich gleich: <code>true</code>
     */
    public boolean compareTo(Block otherBlock, DifferenceTableModel differences) {
        // Stops at the first difference found: class, then number, then name. Only that one
        // difference is added to the table.
        boolean result = true;

        // check object class
        if (this.getClass() != otherBlock.getClass()) {
            // set message and context
            String[] str = { Language.getString(
                    "compare.differentBlockType", "Different Blocktype"),
                    this.getLocalizedName(true),
                    otherBlock.getLocalizedName(true) };

            Object[] o = { this, otherBlock };
            differences.add(str, o);
            return false;
        }
        // check blocknumber
        if (this.getNumber() != otherBlock.getNumber()) {
            // set message and context
            String[] str = { Language.getString("compare.differentBlockNumber",
                    "Different Blocknumber"), this.getNumberString(),
                    otherBlock.getNumberString() };

            Object[] o = { this, otherBlock };
            differences.add(str, o);
            return false;
        }

        // check block names
        String thisName = this.getUserDefinedName();
        // A null name equals an empty one, and trailing whitespace is ignored, so "Motor " equals
        // "Motor".
        if (thisName == null) {
            thisName = "";
        } else {
            thisName = Util.trimRight(thisName);
        }

        String otherName = otherBlock.getUserDefinedName();
        if (otherName == null) {
            otherName = "";
        } else {
            otherName = Util.trimRight(otherName);
        }

        if (!thisName.equals(otherName)) {
            // set message and context
            String[] str = {
                    Language.getString("global.blockname", "Blockname"),
                    thisName, otherName };
            Object[] o = { this, otherBlock };
            differences.add(str, o);

            return false;
        }

        return result;
    }

    /**
     * Prueft, ob der Block in der uebergebene Hardware verwendung werden kann.
     * Fuer Blockeingaenge und -parameter wird deren isAvailable aufgerufen.
     *
     * @param hw
     *            Hardware gegen die getestet werden soll
     * @param errorList
     *            Liste in der Fehlermeldungen abgelegt werden
     * @return true: Block kann problemlos verwendet werden, false: Es treten
     *         Fehler bei der Verwendung auf
     */
    public boolean isAvailable(Hardware hw, List errorList) {
        // Name and number checks use the substitution block for this hardware; connector,
        // parameter and name checks use this block. The hardware must be a Logo or the cast
        // throws.
        Block b = ((Logo) hw).getSubstitutionBlock(this);
        boolean result = true;
        boolean blockIsUsable = true;

        if (!hw.isBlockNameAvailable(b.getName())) {
            errorList.add(new ErrorInfo(this, "error.convert.block.unknownBlock", hw));
            return false;
        }

        // Blocknummer groesser max?
        int numberType = b.getNumberType();
        // Type -1 means no resource is bound, so there is no maximum to check.
        if ((numberType != -1) && (b.getNumber() > hw.getMaxResource(numberType))) {
            errorList.add(new ErrorInfo(this, "error.convert.block.numberTooBig", hw));
            result &= false;
        }

        // Input connectors are checked only on hardware without "4BaseBlockInputs".
        if (hw.supports("4BaseBlockInputs") == false) {
            // Block uses inputs, check
            int inConnectorCount = getInConnectorCount();
            if (inConnectorCount > 0) {
                InBlockConnector[] connectors = getInConnectors();
                for (int i = 0; i < connectors.length; i++) {
                    if (connectors[i].isAvailable(hw, errorList) == false) {
                        // error message has been added to errorList already
                        result &= false;
                        // Only the first failing input reports; later inputs are not checked. The
                        // other checks still run so their errors are collected too.
                        break;
                    }
                }
            }
        }

        if (getParameter() != null) {
            result &= getParameter().isAvailable(hw, errorList);
        }

        // block userdefined name available?
        if (!hw.supports("userBlockName")) {
            // A user name is an error only if the hardware lacks "userBlockName" and the name is
            // non-empty.
            if ((getUserDefinedName() != null) && (getUserDefinedName().length() > 0)) {
                errorList.add(new ErrorInfo(this, "error.convert.block.userDefinedName", hw));
                result &= false;
            }
        }

        return result;
    }

    /**
     * Sendet Property Changed Events
     *
     * @param evt
     *            Info zum Ereignis
     */
    public void fireBlockPropertyChangeEvent(BlockPropertyChangeEvent evt) {
        ArrayList l;

        synchronized (this) {
            // Listeners are called on a snapshot taken under the lock and outside it. A listener
            // may add or remove listeners during notification without disturbing the loop.
            l = (ArrayList) getPropertyChangeListeners().clone();
        }

        for (int i = 0; i < l.size(); i++) {
            BlockPropertyChangeListener plc = (BlockPropertyChangeListener) l.get(i);
            plc.blockPropertyChange(evt);
        }
    }

    /**
     * Erstellt einen Block einer Klasse mit dem uebergebenen Namen.
     *
     * @param className
     *            Name der Klasse, die instanziiert werden soll
     * @return Block der Klasse className
     * @throws IOException
     *             Wenn die Klasse nicht geladen werden konnte oder keinen
     *             Konstruktor mit Stromlaufplan-Parameter hat
     */
    public static Block createInstanceForName(String className,
            WiringDiagram wiringDiagram) throws IOException {
        // A name without a dot is taken as a class in the block package. The class needs a
        // constructor taking a WiringDiagram, and failures surface as IOException.
        if (!(className.indexOf(".") != -1)) {
            className = "DE.allevel.ad.logo.model.block." + className;
        }

        CodeBlock block = null;
        Exception ie;

        try {
            block = new CodeBlock(className);
            block.addParameter(wiringDiagram);

            return (Block) block.execConstructor();
        } catch (NoSuchMethodException e) {
            ie = block.getInternalException();
            ie.printStackTrace();
            if (ie instanceof java.lang.reflect.InvocationTargetException) {
                ((InvocationTargetException) ie).getTargetException().printStackTrace();
            }
            ie = block.getInternalException();
            ie.printStackTrace();
            if (ie instanceof java.lang.reflect.InvocationTargetException) {
                ((InvocationTargetException) ie).getTargetException().printStackTrace();
            }
            throw new IOException("Class " + className
                    + " does not seem to have one-arg constructor");
        }
    }



    /**
     * Erzeugt ein Muster zum Hinzufuegen in die Pattern-Palette.
     *
     * @param className
     *            Name der Klasse (muss einen parameterlosen Konstruktor
     *            bereitstellen)
     * @return Block, der ausschliesslich fuer die Pattern-Palette verwendet
     *         werden darf
     * @throws ExceptionAlreadyHandledException
     */
    public static Block createTemplate(String className)
            throws ExceptionAlreadyHandledException {
        Block result = null;

        CodeBlock code = null;
        Exception ie;

        try {
            // Needs a public no-argument constructor. Any failure is printed before
            // ExceptionAlreadyHandledException is thrown.
            result = (Block) Class.forName(className).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            if (code != null) {
                ie = code.getInternalException();
                ie.printStackTrace();
                if (ie instanceof java.lang.reflect.InvocationTargetException) {
                    ((InvocationTargetException) ie).getTargetException().printStackTrace();
                }
            }
            throw new ExceptionAlreadyHandledException();
        }

        return result;
    }

    /**
     * Liefert eine dekorrelierte Kopie des Bloeckes.
     *
     * @return Dekorrelierte Kopie des Bloeckes
     */
    public Block deepCopy() {
        Block clonedBlock = null;

        try {
            // The copy is made by writing and re-reading, so it holds only what write() stores.
            // The wiring diagram, listeners and simulation parameter are not written. Any failure
            // is printed and null is returned.
            ByteArrayOutputStream fo = new ByteArrayOutputStream(200);
            StorableOutput so = new StorableOutput(fo);

            so.writeStorable(this);
            so.close();

            byte[] clipboard = fo.toByteArray();
            ByteArrayInputStream in = new ByteArrayInputStream(clipboard);
            StorableInput si = new StorableInput(in);

            clonedBlock =  (Block) si.readStorable();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clonedBlock;
    }

    /**
     * Sends a reference to this block to every registered Listener.
     */
    public void fireBlockNameChangedEvent() {
        // The diagram is marked modified only when at least one name listener is registered. With
        // none, a name change leaves the modified flag untouched.
        if (!getBlockNameChangedListeners().isEmpty()) {
            Vector l;

            synchronized (this) {
                // The isEmpty check above went through the lazy getter, so the field is non-null
                // here.
                l = (Vector) fBlockNameChangedListeners.clone();
            }

            for (int i = 0; i < l.size(); i++) {
                BlockNameChangedListener bncl = (BlockNameChangedListener) l.elementAt(i);
                bncl.blockNameChanged(this);
            }

            if (this.getWiringDiagram() != null) {
                this.getWiringDiagram().setModified(true);
            }
        }
    }

    /**
     * Implementierung von HardwareChangedListener (Kompatibilitaetsschnittstelle)
     *
     * @param evt
     *            Nachricht ueber Hardwareaenderungen
     * @see DE.allevel.ad.logo.model.HardwareChangedListener
     */
    public void hardwareChanged(HardwareChangedEvent evt) {
        setHardware((Hardware) evt.getNewValue());
        // The number string width depends on the hardware's maximum, so name listeners are
        // notified.
        fireBlockNameChangedEvent();
    }

    /**
     * Implementierung von HardwareChangedListener (Kompatibilitaetsschnittstelle)
     *
     * @param evt
     *            Nachricht ueber Hardwareaenderungen
     * @see DE.allevel.ad.logo.model.HardwareChangedListener
     */
    public void hardwareChangeFinished(HardwareChangedEvent evt) {
    }

    /**
     * Liefert den Datentyp der Ausgangsschiene, z.B. binaer, analog,
     * Zeichenkette oder undefiniert.
     *
     * @return Signaltyp
     */
    public int getOutConnectorValueType() {
        return 0;
    }

    /**
     * Berechnet den aktuellen Wert des Bloeckes als Analogen Wert.
     *
     * @return double Der aktuelle Analoge Wert
     */
    protected double calculateAnalogValue() {
        String errorString = "calculateAnalogValue() not defined in class: " + this.getClassName();
        System.out.println("LOGOError: " + errorString);
        throw new UnsupportedOperationException(errorString);
    }

    /**
     * Liefert den aktuellen Wert des Bloeckes als Analogen Wert.
     *
     * @return double Der aktuelle Analoge Wert
     */
    public double getAnalogValue() {
        String errorString = "getAnalogValue() not defined in class: " + this.getClassName();
        System.out.println("LOGOError: " + errorString);
        throw new UnsupportedOperationException(errorString);
    }

    /**
     * Liefert den binaeren Wert des ersten Ausgangs.
     *
     * @return true/false falls Das binaere Signal den Wert 1/0 hat
     */
    public boolean getBinaryValue() {
        if (getOutConnectorCount() > 0) {
            // Assumes output 0 is a BinaryOutBlockConnector; any other type throws
            // ClassCastException. Without outputs the value is false.
            return ((BinaryOutBlockConnector) getOutConnector(0)).getBinaryValue();
        }
        return false;
    }

    /**
     * Berechnet den aktuellen Wert des Bloeckes als Binaeren Wert.
     *
     * @return Binaerer Wert fuer den naechsten Simulationsschritt
     */
    protected boolean calculateBinaryValue() {
        // Unlike the analog variants, this logs and returns false instead of throwing.
        System.out.println("LOGOError: calculateBinaryValue() not defined in class: " + this.getClassName());
        return false;
    }

    /**
     * Liefert die Bloecke, die an den Eingaengen dieses Blocks angeschlossen sind.
     *
     * @return Angeschlossene Bloecke
     */
    public Vector getViaInConnectorConnectedBlocks() {
        Vector connectedBlocks = new Vector();
        int inBlockConnectorCount = getInConnectorCount();
        InBlockConnector tempBlockC;
        OutBlockConnectorEnumeration outBlockConnectors = null;
        for (int i = 0; i < inBlockConnectorCount; i++) {
            tempBlockC = getInConnector(i);
            outBlockConnectors = tempBlockC.getLinkedConnectors();
            while (outBlockConnectors.hasMoreElements()) {
                // A block appears once per link, so duplicates are possible.
                connectedBlocks.add(outBlockConnectors.nextElement().getOwner());
            }
        }
        return connectedBlocks;
    }

    /**
     * Liefert die Bloecke, die an den Ausgaengen dieses Blocks angeschlossen sind.
     *
     * @return Angeschlossene Bloecke
     */
    public Vector getViaOutConnectorConnectedBlocks() {
        Vector connectedBlocks = new Vector();
        int outBlockConnectorCount = getOutConnectorCount();

        OutBlockConnector tempOutBlockConnector;
        InBlockConnectorEnumeration inBlockConnectors = null;

        for (int i = 0; i < outBlockConnectorCount; i++) {
            tempOutBlockConnector = getOutConnector(i);
            inBlockConnectors = tempOutBlockConnector.getLinkedConnectors();
            while (inBlockConnectors.hasMoreElements()) {
                connectedBlocks.add(inBlockConnectors.nextElement().getOwner());
            }
        }
        return connectedBlocks;
    }

    /**
     * Liefert alle ueber Ausgaenge und Eingaenge angeschlossenen Bloecke.
     *
     * @return Angeschlossene Bloecke
     */
    public Vector getConnectedBlocks() {
        // Output-side blocks come first, then input-side blocks, and duplicates are kept.
        Vector connectedBlocks = getViaOutConnectorConnectedBlocks();
        connectedBlocks.addAll(getViaInConnectorConnectedBlocks());
        return connectedBlocks;
    }

    protected Vector getBlockNameChangedListeners() {
        // The listener fields are transient, so they are null after deserialization and created on
        // first use.
        if (fBlockNameChangedListeners == null) {
            fBlockNameChangedListeners = new Vector();
        }

        return fBlockNameChangedListeners;
    }

    /**
     * Gibt den voll qualifizierten Namen der instanziierten Klasse zurueck.
     *
     * @return Name der Klasse, die den Block instanziiert hat
     */
    public String getClassName() {
        return this.getClass().getName();
    }

    /**
     * Liefert die Standard-Position des Bloeckes an
     *
     * @return Standard-Position des Bloeckes
     */
    protected abstract int getDefaultOrder();

    protected ArrayList getPropertyChangeListeners() {
        if (fPropertyChangeListeners == null) {
            fPropertyChangeListeners = new ArrayList();
        }

        return fPropertyChangeListeners;
    }

    /**
     * Liefert den Namen der Bild-Datei, die den Block darstellen kann.
     *
     * @return Bild-Datei
     */
    public String getIconName() {
        return getName() + "Icon.gif";
    }

    /**
     * Liefert den Anschlussblock fuer den Eingang mit dem uebergebenen Index.
     * Wenn kein solcher Eingang existiert, muss eine
     * <code>IndexOutOfBoundsException</code> geworfen werden.
     *
     * @param i
     *            Index des Verbindungselements
     * @return Anschlussblock
     */
    public InBlockConnector getInConnector(int i)
            throws ArrayIndexOutOfBoundsException {
        return getInConnectors()[i];
    }

    /**
     * Liefert die Anzahl der Anschlusspunkte
     *
     * @return Anzahl der Anschlusspunkte
     */
    public int getInConnectorCount() {
        if (fInConnectors == null) {
            return 0;
        }

        return fInConnectors.length;
    }

    /**
     * Liefert die Position des uebergebenen Verbindungspunktes.
     *
     * @param connector
     *            Zu suchendes Verbindungselement
     * @return Position des Verbindungselements
     */
    public int getInConnectorPosition(InBlockConnector connector) {
        int position = -1;

        // Matches by identity, not equals, and returns -1 when not found. fInConnectors must be
        // non-null.
        for (int i = 0; i < fInConnectors.length; i++) {
            if ((fInConnectors[i] != null) && (fInConnectors[i] == connector)) {
                position = i;

                break;
            }
        }

        return position;
    }

    /**
     * Liefert die Position des uebergebenen Verbindungspunktes.
     *
     * @param connector
     *            Zu suchendes Verbindungselement
     * @return Position des Verbindungselements
     */
    public int getOutConnectorPosition(OutBlockConnector connector) {
        int position = -1;
        try {
            // Only output 0 is compared. A null or empty output array is caught and gives -1, as
            // does any other connector.
            if (connector == fOutConnectors[0]) {
                position = 0;
            }
        } catch (Exception ex) {
        }
        return position;
    }

    /**
     * Liefert alle <code>Connector</code>-Objekte
     *
     * @return <code>Connector</code>s
     */
    public InBlockConnector[] getInConnectors() {
        return fInConnectors;
    }

    /**
     * Liefert den Schluessel des Bloeckes
     *
     * @return Schluessel des Bloeckes
     */
    public String getLanguageKey() {
        return "block." + getName();
    }

     /**
      * Liefert den kompletten sprachabhaengigen Namen des Bloeckes, also z.B.
      * B3 [UND-Block]
      *
      * @param withNumber
      * flag whether the Number string shall be added or not.
      * @return Sprachabhaengiger Text
      */
     public String getLocalizedName(boolean withNumber) {
         String blockType = Language.getString(getLanguageKey(), getName());
         if (withNumber) {
             // With the number, this gives e.g. "B03 [name]". A user-defined name becomes part of
             // the number string.
             StringBuffer result = new StringBuffer(getNumberString());
             result.append(" [").append(blockType).append("]");

             return result.toString();
         }

         return blockType.toString();
    }

    /**
     * Dieser Algorithmus bestimmt den laengsten Pfad im Diagramm. Es sei
     * jedoch angemerkt, dass im Diagramm keine Loops sein duerfen, da sonst
     * die Ausfuehrungszeit der Funktion unendlich wird.
     *
     * @return Als Vektor die Bloecke vom Start zum Ende
     */
    public Vector getMaxPath() {
        Vector maxPath = new Vector();
        Vector retPath = maxPath;
        int nrOfInputs = this.getInConnectorCount();
        for (int i = 0; i < nrOfInputs; i++) {
            Block block = getInConnector(i).getLinkedBlock();
            boolean firstPrevBlock = true;
            /*
             * Kontrolle, ob ueberhaupt ein Block verbunden ist
             */
            if (block != null) {
                // Kontrolle des aktuellen Blockes
                if (block.isRightTerminal()) {
                    retPath = new Vector();
                    retPath.add(block);
                } else {
                    retPath = block.getMaxPath();
                }
            }
            // The comparison is strict, so on equal lengths the earlier input's path is kept. The
            // result ends with this block.
            if (retPath.size() > maxPath.size()) {
                maxPath = retPath;
            }
        }
        maxPath.add(this); // Den aktuellen Block der Liste hinzufuegen

        return maxPath;
    }

    /**
     * Gibt die Anzahl der vom Block gebrauchten Resourcen zurueck. Das Array
     * ist ein int Array mit der Anzahl der Resourcen-Namen der HardwareFactory.
     *
     * @return Groesse der einzelnen Resourcen
     * @see DE.allevel.ad.logo.model.Hardware
     */
    public int[] getMemoryResources(Hardware hardware) {
        // The base block needs no resources. The array has one slot per resource name, with
        // indices matching getFreeResources().
        return new int[HardwareFactory.getInstance().getResourceNames().length];
    }

    /**
     * Name des Blocks
     *
     * @return Name des Blocks
     */
    public String getName() {
        // The name is the simple class name with its last five characters removed, so "XyzBlock"
        // gives "Xyz". A simple class name shorter than five characters makes substring throw.
        // Icon, language key and order property names are all derived from this.
        String name = "";
        String className = this.getClass().getName();
        StringTokenizer st = new StringTokenizer(className, ".");

        // each token is class name
        while (st.hasMoreTokens()) {
            name = st.nextToken();
        }
        // delete string "Block" - 5 values
        name = name.substring(0, name.length() - 5);
        return name;
    }

     /**
     * Get the userDefinedName of the block.
     *
     * @return the device-dependent name of the block
     */
    public String getUserDefinedName() {
        return fUserDefinedName;
    }

    public void setUserDefinedName(String newName){
        fUserDefinedName = newName;
        fireBlockNameChangedEvent();
    }

    /**
     * Liefert die Nummer der Resource, die vorzugsweise vom Block benutzt werden soll bzw. bereits benutzt wird.
     *
     * @return Nummer des Blocks innerhalb seiner Resource
     */
    public int getNumber() {
        return fBlockNumber;
    }

    /**
     * Liefert den sprachunabhaengigen Namen des Bloeckes oder den Blocknamen,
     * also z.B. B3. Falls hier nichts vorbestimmtes steht, wird B benutzt.
     *
     * @return Der Buchstabe, der als Praefix fuer die Blocknummer verwendet
     *         wird.
     */
    public String getNumberPrefix() {

        // The field starts as "B", so this lookup only happens after the prefix was set to null or
        // read as null. The "B" fallback without a diagram is not cached, so a later diagram can
        // still decide.
        if (fBlockNumberPrefix == null) {
            if (fWiringDiagram == null) {
                return "B";
            } else {
                // Praefix von der Programmiersprache des Stromlaufplans bestimmen lassen
                fBlockNumberPrefix = this.fWiringDiagram.getProgrammingLanguage().getBlockNumberPrefix(this);
                return fBlockNumberPrefix;
            }

        } else {
            return fBlockNumberPrefix;
        }
    }

    /**
     * Liefert sprachunabhaengigen Namen des Bloeckes bzw. seiner Nummer, also
     * z.B. B03. Bloecke vom Typ Konstante gehoeren auch dazu!
     *
     * @return Nummer
     */
    public String getNumberString() {
        return getNumberString(getNumber());
    }

    /**
     * Liefert den sprachunabhaengigen Namen des Bloeckes oder den Blocknamen,
     * also z.B. B3, mit angehaengter uebergebener Nummer.
     * Evtl. null und Bloeckn vom Typ Konstante gehoeren dazu!
     *
     * @param number
     *            Nummer des Blocks
     * @return Nummer
     */
    public String getNumberString(int number) {
        // Numbers are zero-padded to the digit count of the hardware's resource 0 maximum, or to
        // two digits without hardware. For example, number 7 with a maximum of 130 pads "007" to
        // width 3 and gives "B007", and without hardware it gives "B07". A number with more digits
        // than the width keeps only its last digits: 1234 at width 3 gives "234". Only two zeros
        // are prepended, so the width must not exceed the number's digit count plus two, or
        // substring throws. A number of 0 or less yields the prefix alone.
        StringBuffer buffer = new StringBuffer(getNumberPrefix());
        if (number > 0) {
            String string = "00" + Integer.toString(number);

            if (getHardware() != null) {
                // there is already a refered hardware of this block.
                int maxBlocks = getHardware().getMaxResource(0);

                // hardware defined
                buffer.append(string.substring(string.length()
                        - Integer.toString(maxBlocks).length()));
            } else {
                buffer.append(string.substring(string.length() - 2));
            }
        }

        // check for userDefinedName and append it
        if (isUserDefinedNameAvailable()) {
            buffer.append(" ").append(getUserDefinedName());
        }
        return buffer.toString();
    }

    /**
     * Gibt den Resource-Typ der Blocknummer zurueck. -1 wird zurueckgegeben
     * wenn KEINE Resource explizit belegt wird.
     *
     * @return Typ der Blocknummer
     */
    public int getNumberType() {
        // -1 means no explicit resource. It skips the maximum check in isAvailable and is passed
        // to getFreeNumber as is.
        return -1;
    }

    /**
     * Liefert den OpCode dieses Blocks.
     * @return wert des OpCodes
     * @throws RuntimeException
     */
    public int getOpcode() throws RuntimeException {
        try {
            // A NullPointerException from a missing wiring diagram or hardware becomes an
            // IllegalStateException. One raised inside an overriding getOpcode(Hardware, int) is
            // converted the same way.
            return getOpcode(getWiringDiagram().getHardware(), getNumber());
        } catch (NullPointerException e1) {
            throw new IllegalStateException(this.getLocalizedName(true)
                    + ": getOpcode() kann ohne Hardware nicht bestimmt werden.");
        }
    }

    /**
     * Liefert den OpCode dieses Blocks in Abhaengigkeit der uebergebenen
     * Hardware und Blocknummer zurueck. Wenn er nicht zu bestimmen ist, wird
     * ein IllegalArgumentexception geworfen.
     * @param hw Hardware in Dessen Referenz der OpCode bestimmt werden soll
     * @param blockNr Blocknummer
     *
     * @return Der OpCode des Bloeckes
     * @throws IllegalArgumentException
     * @throws RuntimeException
     */
    public int getOpcode(Hardware hw, int blockNr) throws IllegalArgumentException, RuntimeException {
        throw new RuntimeException(this.getClass() + ">>getOpcode() not implemented");
    }

    /**
     * Liefert die Zeichenposition des Blockes an
     * @return Zeichenposition des Blockes
     */
    protected int getOrder() {
        String name = getName() + "Order";
        // Property key is the name plus "Order", e.g. "XyzOrder"; without it the subclass default
        // applies.
        return LogoProperties.instance().getIntProperty(name, getDefaultOrder());
    }

    /**
     * Liefert den Verbindungspunkt fuer den Ausgang mit dem uebergebenen
     * Index. Wenn kein solcher Ausgang existiert, muss eine
     * <code>IndexOutOfBoundsException</code> geworfen werden.
     *
     * @param i
     *            Index des Verbindungselements
     * @return Verbindungspunkt
     */
    public OutBlockConnector getOutConnector(int i){
        return getOutConnectors()[i];
    }

        /**
         * Liefert die Anzahl der Output-Verbindungen
         *
         * @return Anzahl der Output-Verbindungen
         */
    public int getOutConnectorCount(){
        return getOutConnectors().length;
    }

    /**
     * Gets the fOutConnectors
     * @return OutBlockConnector[] fOutConnectors
     */
    public OutBlockConnector[] getOutConnectors() {
        // A null array is replaced by an empty one, so counts and lookups never see null outputs.
        if(fOutConnectors == null) {
            fOutConnectors = new OutBlockConnector[0];
        }
        return fOutConnectors;
    }

    /**
     * Liefert den Parameter des ersten Parameter-Eingangs.
     *
     * @return BlockParameter oder null
     */
    public BlockParameter getParameter() {
        InBlockConnector[] connector = this.getInConnectors();
        if (connector != null) {
            // Only the first parameter input is used, and null is returned when there is none.
            for (int i = 0; i < connector.length; i++) {
                if (connector[i] instanceof ParameterInBlockConnector) {
                    return ((ParameterInBlockConnector) connector[i]).getLinkedParameter();
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Hole Ressourcenindex
     *
     * @throw UnsupportedOperationException Methode nicht implementiert
     */
    public int getResourceIndex() {
        throw new UnsupportedOperationException();
    }

    /**
     * Gets the fSimulationParameter
     *
     * @return SimulationParameter fSimulationParameter
     */
    public SimulationParameter getSimulationParameter() {
        return fSimulationParameter;
    }

    /**
     * Liefert den ToolTipText fuer den Block
     *
     * @return ToolTip Text
     */
    public String getToolTipText() {
        if (fToolTipText == null) {
            // Computed once per instance and cached. Being transient, it is recomputed after
            // deserialization.
            fToolTipText = Language.getString(getLanguageKey(), getName());
        }

        return fToolTipText;
    }

    /**
     * Gibt den Namen der Block-Kategorie zurueck.
     *
     * @return Blockkategorie
     */
    public abstract String getType();

    /**
     * Liefert den Stromlaufplan, zu dem der Block gehoert.
     *
     * @return Stromlaufplan
     */
    public WiringDiagram getWiringDiagram() {
        return fWiringDiagram;
    }

    /**
     * Geerbte Blockklassen koennen diese Methode ueberladen und zum Beispiel
     * bestimmte Attribute in Abhaengigkeit von einem neuen Interpreter
     * setzen.
     *
     * @param interpreter
     *            Interpreter, der zur Simulation verwendet wird
     * @param forceReset
     *            Flag: Wenn dieses Flag gesetzt ist, muss init() evtl.
     *            existierende Daten verwerfen.
     */
    public void init(Interpreter interpreter, boolean forceReset) {
    }

    /**
     * Weist den Block einen gueltigen Index aus seiner Resource zu.
     */
    protected void initBlockNumber() {
        if (fWiringDiagram != null) {
        // Without a diagram the number stays 0, which getNumberString shows as the prefix alone.
        fBlockNumber = fWiringDiagram.getFreeNumber(this.getNumberType());
        }
    }

    /**
     * Eingangsanschlusspunkte initialisieren.
     */
    protected void initInConnectors() {
        fInConnectors = null;
    }

    /**
     * Ausgangseingangsanschlusspunkte initialisieren.
     */
    protected void initOutConnectors() {
        // By default every block has exactly one binary output; initInConnectors gives no inputs.
        fOutConnectors = new OutBlockConnector[1];
        fOutConnectors[0] = new BinaryOutBlockConnector(this);
    }

    /**
     * Liefert die Angabe ob der Block ein Eingabeblock ist.
     *
     * @return Der Block ist ein Eingabeblock (binaerer Eingang)
     */
    public abstract boolean isLeftTerminal();

    /**
     * Prueft, ob die vom Block benoetigten Resourcen im Stromlaufplan frei sind.
     *
     * @param wd
     *            Stromlaufplan, gegen den getestet werden soll
     * @return true: Resourcen sind verfuegbar, false: Resourcen fehlen
     */
    public boolean isResourceAvailable(WiringDiagram wd) {
        boolean result = true;

        int[] needResources = ((Logo) wd.getHardware()).getSubstitutionBlock(this).getMemoryResources(wd.getHardware());
        int[] freeResources = wd.getFreeResources();
        // Indices of needed and free resources must refer to the same resource. The free array
        // must be at least as long as the needed one.
        for (int i = 0; i < needResources.length; i++) {
            if (needResources[i] > freeResources[i]) {
                return false;
            }
        }

        return result;
    }

    /**
     * Prueft, ob die vom Block benoetigten Resourcen im Stromlaufplan frei sind.
     *
     * @param wd
     *            Stromlaufplan, gegen den getestet werden soll
     * @param errorList
     *            Liste in der Fehlermeldungen abgelegt werden
     * @return true: Resourcen sind verfuegbar, false: Resourcen fehlen
     */
    public boolean isResourceAvailable(WiringDiagram wd, ArrayList errorList) {
        boolean result = true;

        int[] needResources = ((Logo) wd.getHardware()).getSubstitutionBlock(this).getMemoryResources(wd.getHardware());
        int[] freeResources = wd.getFreeResources();
        for (int i = 0; i < needResources.length; i++) {
            if (needResources[i] > freeResources[i]) {
                // Only the first missing resource is reported before returning.
                String s = Language.getString("hardware." + LogoHardwareFactory.getInstance().getResourceNames()[i], "Resource");
                s = Language.getString("error.notAvailable", "% not available", s);
                errorList.add(new ErrorInfo(this, s, wd.getHardware()));
                return false;
            }
        }

        return result;
    }

    /**
     * Liefert, ob der Block ein Ausgabeblock ist.
     *
     * @return Der Block ist ein Ausgabeblock (binaerer Ausgang)
     */
    public boolean isRightTerminal() {
        return (this instanceof OutputBlock);
    }

    /**
     * Vergleicht den uebergebeneBlock mit diesem Block bezueglich der Gleichheit
     * der Inputs, bzw. ob zwischen den Bloecken einAnschluss moeglich ist
     *
     * @param otherBlock
     * @return True wenn die Bloecke gleich sind, sonst False
     */
     public boolean isCompatibel(Block otherBlock) {
        InBlockConnector[] inputs = this.getInConnectors();
        InBlockConnector[] otherInputs = otherBlock.getInConnectors();
        // Null input arrays match only each other. A null array and an empty one are incompatible.
        if (inputs == null && otherInputs == null) {
            return true;
        } else if (inputs != null && otherInputs != null) {
            if (inputs.length != otherInputs.length) {
                return false;
            } else {
                for (int i = 0; i < otherInputs.length; ++i) {
                    if (inputs[i].getSignalType() != otherInputs[i].getSignalType()) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Prueft zwei Bloecke auf Gleichheit (hier: Nummer und Klasse)
     *
     * @param other
     *            Der Block, mit dem dieser verglichen wird
     * @return true: Bloecke sind gleich; false: Bloecke sind nicht gleich
     */
    public boolean isEqual(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        if (getClass() != other.getClass()) {
            return false;
        }

        final Block otherBlock = (Block) other;
        // Equality covers class and number only; connectors and names are ignored.
        if (this.getNumber() != otherBlock.getNumber()) {
            return false;
        }

        return true;
    }

    /**
     * Liefert, ob der Block ein Eingabe- oder Ausgabeblock ist.
     *
     * @return Der Block ist ein Eingabeblock (binaerer Eingang) oder Ausgabeblock
     *         (binaerer Ausgang)
     */
    public boolean isTerminal() {
        return isLeftTerminal() || isRightTerminal();
    }

    /**
     * Wird nach dem Loeschen aufgerufen; hier ohne Wirkung.
     */
    public boolean postDelete(WiringDiagram wiringDiagram) {
        return false;
    }

    /**
     * Dient bisher nur dem Initialisieren von Variablen
     */
    public String preInsert(WiringDiagram wiringDiagram) {
        if (this.getOutConnectorCount() > 0) {
            // A block the diagram treats as right terminal gets its first output hidden and not
            // connectable.
            boolean visibility = wiringDiagram.isRightTerminal(this);
            this.getOutConnector(0).setVisible(!visibility);
            this.getOutConnector(0).setConnectable(!visibility);
        }

        return null;
    }

    /**
     * Liest dieses Objekt aus dem uebergebenen <code>StorableInput</code> aus.
     * Verwendet wird das fuer Copy'n'paste Anwendungen in Verbindung mit
     * <code>StorableOutput</code>.
     *
     * @param dr
     *            Datenquelle
     */
    public void read(StorableInput dr)
            throws IOException {
        // blocknumber, blocknumberprefix, outputcounter, outputs,
        // inputcounter, inputs, namedefinedbyuser, hardwarename
        fBlockNumber = dr.readInt();
        // Reads in exactly the order write() produced. Changing one side without the other
        // corrupts every later field.
        fBlockNumberPrefix = dr.readString();

        int count = dr.readInt();
        // With a count of 0 the connector array is left as the constructor created it. A block
        // written with no outputs still ends up with its default output after reading.
        if (count > 0) {
            fOutConnectors = new OutBlockConnector[count];
            for (int i = 0; i < count; i++) {
                this.fOutConnectors[i] = (OutBlockConnector) dr.readStorable();
            }
        }

        count = dr.readInt();
        if (count > 0) {
            fInConnectors = new InBlockConnector[count];
            for (int i = 0; i < count; i++) {
                this.fInConnectors[i] = (InBlockConnector) dr.readStorable();
            }
        }

        fUserDefinedName = dr.readString();
        String hwName = dr.readString();
        // The literal "null" marks a missing hardware. Otherwise a new instance is created by
        // name, so the restored hardware is a separate object from the diagram's.
        fHardware = hwName.equals("null") ? null : HardwareFactory.getInstance().createInstance(hwName);
    }

     /**
     * Wird bei der Deserialisierung durch den ObjectInputStream
     * aufgerufen, um den eigenen Zustand wiederherzustellen.
     *
     * @param s
     *            Stream, aus dem Daten gelesen werden
     * @throws IOException Fehler beim Lesen
     */
    private void readObject(ObjectInputStream s)
            throws ClassNotFoundException, IOException {
        // zuerst Versuch ueber generische Implementierung
        s.defaultReadObject();

        // Liegt ein WiringDiagram vor?
        // wenn nicht koennte der Block ins PasteBuffer gelegt
        // worden sein. Dann koennen keine weiteren Aktionen
        // vorgenommen werden.
        if (this.fWiringDiagram != null) {
            // Mirrors preInsert but applies to every output. It runs only when a diagram was
            // restored with the block.
            boolean visibility = !this.fWiringDiagram.isRightTerminal(this);
            for (int i = 0; i < this.getOutConnectorCount(); ++i) {
                this.getOutConnector(i).setVisible(visibility);
                this.getOutConnector(i).setConnectable(visibility);
            }
        }
    }

    /**
     * Removes ALL (!!!) Listeners ...
     */
    public void removeAllListener() {
        this.getPropertyChangeListeners().clear();

        getBlockNameChangedListeners().removeAllElements();
    }

    /**
     * Ein Blocknamen-Listener aus der Liste der zu benachrichtigenden
     * Listener entfernen.
     *
     * @param l
     *            Listener, der nicht mehr informiert werden soll.
     */
    public void removeBlockNameChangedListener(BlockNameChangedListener l) {
        getBlockNameChangedListeners().removeElement(l);
    }

    /**
     * Einen Listener aus der Liste der zu benachrichtigenden Listener
     * entfernen.
     *
     * @param l
     *            Listener, der nicht mehr informiert werden soll.
     */
    public synchronized void removeHardwareChangedListener(HardwareChangedListener l) {
        // This removes from the property-change list. It has an effect only if the same object was
        // added through addPropertyChangeListener.
        getPropertyChangeListeners().remove(l);
    }

    /**
     * Blocknummer setzen.
     *
     * @param number
     *            Neue Blocknummer.
     */
    public void setNumber(int number) {
        // Unlike changeNumber, this does not update the diagram's number bookkeeping.
        fBlockNumber = number;
        fireBlockNameChangedEvent();
    }

    /**
     * Blocknummer setzen.
     *
     * @param number
     *            Neue Blocknummer.
     */
    public void setNumberString(String number) throws IllegalArgumentException {
        int i = 0;
        // goto next digit
        while (!(Character.isDigit(number.charAt(i)))) {
            i++;
        }
        this.changeNumber(Integer.parseInt(number.substring(i)));
        fireBlockNameChangedEvent();
    }

    /**
     * Setzt den Stromlaufplan, zu dem der Block gehoert.
     *
     * @param newWiringDiagram
     *            Stromlaufplan, zu dem der Block gehoert.
     */
    public void setWiringDiagram(WiringDiagram newWiringDiagram) {
        WiringDiagram oldWiringDiagram = fWiringDiagram;

        fWiringDiagram = newWiringDiagram;

        // A null diagram detaches the block but keeps its current hardware.
        if (newWiringDiagram != null) {
            Hardware newHardware = newWiringDiagram.getHardware();
            this.setHardware(newHardware);

            Hardware oldHardware = null;
            if (oldWiringDiagram != null) {
                oldHardware = oldWiringDiagram.getHardware();
            }

            // The full hardware change, including the name event, runs only when there was no old
            // hardware or the name differs. Same-named hardware is just stored.
            if ((oldHardware == null)
                    || (!oldHardware.getName().equals(newHardware.getName()))) {
                this.hardwareChanged(new HardwareChangedEvent(this, oldHardware, newHardware));
            }
        }
    }

    /**
     * Liefert die uebergebenen Bloecke sortiert zurueck.
     *
     * @param array
     *            Array aus Bloecken, das sortiert werden soll
     * @return Sortiertes Array
     */
    public static Block[] sort(Block[] array) {
        int i;

        // In-place stable insertion sort by getOrder(). Each element goes after the nearest
        // earlier element whose order is not greater, so equal orders keep their input order.
        // Orders [3,1,3] become [1,3,3] with the two 3s unswapped. The same array is returned.
        for (i = 1; i < array.length; i++) {
            boolean found = false;
            int j = i - 1;

            for (; 0 <= j; j--) {
                if (!(array[i].getOrder() < array[j].getOrder())) {
                    found = true;
                    break;
                }
            }
            if (found) {
                j++;
            } else {
                j = 0;
            }

            Block o = array[i];

            for (int k = i - 1; k >= j; k--) {
                array[k + 1] = array[k];
            }
            array[j] = o;
        }

        return array;
    }

    /**
     * Sortieren eines Vektors, in dem _jeweils_ ein Eingangsbock (als blockarray[0])
     * und eine Hierarchiereihenfolge von verbundenen Bloecken drinstehen
     *
     * @param values
     *            Vektor von Vektoren von Bloecken, der sortiert werden soll
     * @return Vektor aus sortierten Vektoren
     */
     static public Vector[] sort(Vector[] values) {
        Block[] arr = null;
        Block[] srcArr = null;
        Block[] blockTypeArr = null;
        final int size = values.length;

        Vector[] result = new Vector[size];

        int src = 0;
        int dst = 0;

        blockTypeArr = new Block[size];

        // Eingangsbloecke raus
        for (src = 0; src < size; ++src) {
            // Every inner vector must be non-empty, since element 0 is taken as its head; an empty
            // one makes elementAt throw.
            blockTypeArr[src] = (Block) values[src].elementAt(0);
        }

        // Eingangsbloecke sortieren
        sort(blockTypeArr);

        for (src = 0; src < size; ++src) {
            // sort, without Term
            srcArr = new Block[values[src].size()];
            values[src].copyInto(srcArr);
            arr = new Block[values[src].size() - 1];
            System.arraycopy(srcArr, 1, arr, 0, arr.length);

            sort(arr);
            values[src].removeAllElements();
            values[src].addElement(srcArr[0]);

            // reinsert sorted
            for (dst = 0; dst < arr.length; ++dst) {
                values[src].addElement(arr[dst]);
            }
            for (dst = 0; dst < blockTypeArr.length; ++dst) {
                if(blockTypeArr[dst] == srcArr[0]) {
                    break;
                }
            }
            // Each result slot is the index of the vector's head in the sorted head array. Every
            // head must appear in only one vector, or two vectors share a slot and the other slot
            // stays null. The inner Vectors are modified in place and returned, not copied.
            result[dst] = values[src];
        }

        return result;
    }

    /**
     * Liefert die uebergebenen Bloecke sortiert zurueck.
     *
     * @param blocks
     *            Vector aus Bloecken, der sortiert werden soll
     * @return Sortierter Vektor
     */
     static final public Block[] sort(Vector blocks) {
        Block[] arr = new Block[blocks.size()];

        blocks.toArray(arr);
        return sort(arr);
    }

     /* Blocks sortieren nach ihrer Nummer statt nach der Position
      */
     static public void sortForBlockNumber(Block[] blocks) {
        int i;

        // Same stable insertion sort as sort(Block[]), keyed on compareBlockNumberTo: prefix
        // first, then number.
        for (i = 1; i < blocks.length; i++) {
            boolean found = false;
            int j = i - 1;

            for (; 0 <= j; j--) {
                if (0 <= blocks[i].compareBlockNumberTo(blocks[j])) {
                    found = true;
                    break;
                }
            }
            if (found) {
                j++;
            } else {
                j = 0;
            }
            Block b = blocks[i];
            for (int k = i - 1; k >= j; k--) {
                blocks[k + 1] = blocks[k];
            }
            blocks[j] = b;
        }
     }

       static public void sortForBlockNumberPrefix(Block[] blocks) {
        Comparator prefixComparator = new Comparator() {
                public int compare(Object b1, Object b2) {
                           return ((Block) b1).getNumberPrefix().compareTo (((Block) b2).getNumberPrefix());
                }
        };

        // Arrays.sort on objects is stable. Blocks with equal prefixes therefore keep their input
        // order, and numbers are not compared.
        Arrays.sort(blocks, prefixComparator);
    }


    public String toString() {
        return this.getLocalizedName(false);
    }

    /**
     * Schreibt dieses Objekt in den uebergebenen <code>StorableOutput</code>.
     * Verwendet wird das fuer Copy'n'paste Anwendungen in Verbindung mit
     * <code>StorableInput</code>.
     *
     * @param dw
     *            Datensenke
     */
    public void write(StorableOutput dw) {
        // blocknumber, blocknumberprefix, outputcounter, outputs,
        // inputcounter, inputs, namedefinedbyuser, hardwarename
        dw.writeInt(fBlockNumber);
        // Field order here must match read(): number, prefix, outputs, inputs, user name, hardware
        // name. getNumberPrefix() may resolve and cache the prefix as a side effect.
        dw.writeString(getNumberPrefix());

        if (fOutConnectors != null) {
            dw.writeInt(fOutConnectors.length);
            for (int i = 0; i < fOutConnectors.length; i++) {
                dw.writeStorable(fOutConnectors[i]);
            }
        } else {
            dw.writeInt(0);
        }

        if (fInConnectors != null) {
            dw.writeInt(fInConnectors.length);
            for (int i = 0; i < fInConnectors.length; i++) {
                dw.writeStorable(fInConnectors[i]);
            }
        } else {
            dw.writeInt(0);
        }

        if (fUserDefinedName == null) {
            // Writing replaces a null user name with "" on this block itself, so after a write
            // isUserDefinedNameAvailable stays false but the field is no longer null.
            fUserDefinedName = "";
        }
        dw.writeString(fUserDefinedName);
        if (fHardware != null) {
            dw.writeString(fHardware.getName());
        } else {
            dw.writeString("null");
        }
    }

       /**
     * Manually sets the number prefix
     *
     * @see DE.allevel.ad.logo.model.Block#getNumberPrefix()
     */
    public void setNumberPrefix (String NumberPrefix) {
        fBlockNumberPrefix = NumberPrefix;
        fireBlockNameChangedEvent();
    }

    public boolean supportsUserDefinedName() {
        return false;
    }

    /**
     * Liefert true, wenn der userdefinedName nicht null und nicht leer ist
     */
    public boolean isUserDefinedNameAvailable() {
        return (this.getUserDefinedName() != null && this.getUserDefinedName().length() > 0);
    }

    public Hardware getHardware() {
        // if not available, then try to get it from wiringDiagram
        if ((fHardware == null) && (fWiringDiagram != null)) {
            fHardware = fWiringDiagram.getHardware();
        }

        return fHardware;
    }

    public void setHardware(Hardware hw) {
        fHardware = hw;
    }

    public void deleteReferences(HashMap mapRes) {
    }

    public List getAllInConnectors() {
        if (fInConnectors == null) {
            return Collections.EMPTY_LIST;
        } else {
            // The list is a fixed-size view backed by the array, and EMPTY_LIST is immutable.
            // Callers must not add or remove elements.
            return Arrays.asList(fInConnectors);
        }
    }
}
