package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.visitor.build.Visitor;
import DE.allevel.ad.logo.util.CodeBlock;
import DE.allevel.ad.logo.util.DifferenceTableModel;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Logger.ErrorInfo;
import DE.allevel.ad.logo.util.Logger.LocalizedInfo;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.logo.util.ValueOrItemReference;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Ein Block-Parameter-Objekt.
 */
@SuppressWarnings( {"unused", "unchecked", "rawtypes"})
public abstract class BlockParameter extends Parameter implements Visitable, LocalizedInfo {

	protected transient String fCurrentParameterText;

	protected transient boolean fLastBinaryValue;

	static final long serialVersionUID = 136171616738026713L;

	/**
	 * Liefert die nötige Größe im REM- bzw. RAM-Bereich für die Funktion
	 *
	 * @return Größe des Funktionsblockes in Byte
	 */
	public int getNeededREMOrRAM() {
		// Starts from the stored fData. If the hardware has a "blockREMMemoryTable", that table's
		// value for the block replaces it. A block must be set; without a wiring diagram, fData is
		// used.
		int ramOrRem = fData;
			Block block = getBlock();
			WiringDiagram wiringDiagram = block.getWiringDiagram();
			if (wiringDiagram != null) {
				Hardware hardware = wiringDiagram.getHardware();
				MemoryUsageTable blockREMMemoryUsageTable =
					(MemoryUsageTable) hardware.getProperty("blockREMMemoryTable");
				if (blockREMMemoryUsageTable != null) {
					ramOrRem = blockREMMemoryUsageTable.getMemoryUsage(block);
				}
			}
		return ramOrRem;
	}

	private int blockParameterSerializedDataVersion = 1;

	/**
	 * Block zu dem dieser Parameter gehört.
	 */
	protected Block fBlock;

	/**
	 * Datenbelegung in BYTE (RAM oder REM).
	 */
	protected int fData;

	/**
	 * Anzahl der benötigten Timer.
	 */
	protected int fAllocatedTimer;

	/**
	 * Anzahl der benötigten Parameter.
	 */
	protected int fParameter;

	/**
	 * Objekt das Remanence-Daten hält, auch kann diese Referenz
	 * <code>null</code> sein
	 */
	protected Remanence fRemanence = null;

	/**
	 * Liste der Interessenten für Parameter-Updates (Änderungen, die Einfluß auf
	 * die Darstellung haben).
	 */
	protected transient Vector fParameterUpdateListeners;

	/**
	 * Parameter-Updates event (Änderungen, die Einfluß auf die Darstellung
	 * haben).
	 */
	protected transient ParameterUpdateEvent fParameterUpdateEvent;

	protected transient Interpreter fInterpreter;

	public BlockParameter() {
	}

	public BlockParameter(Block block) {
		fBlock = block;
		fData = 0;
		fAllocatedTimer = 0;
		fParameter = 0;
	}

	/**
	 * Will be called by the visited (accept) object. Uses the Visitor
	 * dispatch mechanism to find the correct visit(...) dispatcher method
	 *
	 *@param visitor
	 *            the visitor
	 */
	public Object acceptVisitor(Visitor visitor) {
		// The visit overload is chosen reflectively by the runtime class of this parameter. If no
		// matching visit method exists, the error is printed, nothing is thrown, and null is
		// returned.
		CodeBlock codeBlock = new CodeBlock(visitor, "visit");
		codeBlock.addParameter(this);
		Object returnValue = null;
		try {
			returnValue = codeBlock.execMethod();
		} catch (NoSuchMethodException e) {
			System.out.println(codeBlock.getInternalException() + " in " +
					visitor.getClass().getName() + ".visit(" + getClass().getName() + ")");
			codeBlock.getInternalException().printStackTrace();
		}
		return returnValue;
	}

	/**
	 * Listener für Parameter-Updates (Änderungen, die Einfluß auf die Darstellung
	 * haben) hinzu.
	 *
	 * @param l
	 *            zu hinzufügender Interessent
	 */
	public void addParameterUpdateListener(ParameterUpdateListener l) {
		// Duplicates are ignored, so a listener added twice is notified only once.
		if (!getParameterUpdateListeners().contains(l))
			getParameterUpdateListeners().addElement(l);
	}

	/**
	 * Berechnet den binären Wert, dieser Funktion.
	 */
	protected boolean calculateValue(double value) {
		// This fallback is used when a subclass does not override this argument variant. It only
		// logs a warning and yields false.
		System.out.println("BlockParameter.calculateValue(double)");
		System.out.println("*** Warning: Ausgangswert der Sonderfunktion: " +
				this.getClass().getName() + " nicht berechnet!");
		return false;
	}

	/**
	 * Berechnet den binären Wert, dieser Funktion.
	 */
	protected boolean calculateValue(double goal, double parameter1) {
		System.out.println("*** Warning: Sonderfunktion: " + this.getClass().getName() +
				" hat kein calulateValue(double,double)!");
		return false;
	}

	/**
	 * Berechnet den Wert, dieser Funktion.
	 */
	protected boolean calculateValue(int value) {
		System.out.println("BlockParameter.calculateValue(int)");
		System.out.println("*** Warning: Sonderfunktion: " + this.getClass().getName() +
				" hat kein calculateValue(int)!");
		return false;
	}

	/**
	 * Berechnet den Wert, dieser Funktion.
	 */
	protected boolean calculateValue(int goal, int parameter1) {
		System.out.println("*** Warning: Sonderfunktion: " + this.getClass().getName() +
				" hat kein calculateValue(int,int)!");
		return false;
	}

	/**
	 * Berechnet den Wert, dieser Funktion.
	 */
	protected boolean calculateValue(boolean value) {
		System.out.println("*** Warning: Sonderfunktion: " + this.getClass().getName() +
				" hat kein calculateValue(boolean)!");
		return false;
	}

	/**
	 * Berechnet den binären Wert, dieser Funktion.
	 */
	protected boolean calculateValue(boolean goal, boolean parameter1) {
		System.out.println("*** Warning: Sonderfunktion: " + this.getClass().getName() +
				" hat kein calulateValue(boolean,boolean)!");
		return false;
	}

	/**
	 * Benachrichtigt alle Interessenten über den Befehl Parameter zu setzen und
	 * markiert das Wiring-Diagramm (Dokument) als modifiziert.
	 */
	public void fireParameterSetEvent() {
		// Requires a block. Only a block that belongs to a diagram can mark the document as
		// modified.
		super.fireParameterSetEvent();
		// Setze Dokument als modifiziert, wenn Wert gesetzt wurde
		if (getBlock().getWiringDiagram() != null) {
			getBlock().getWiringDiagram().setModified(true);
		}
	}

	/**
	 * Benachrichtigt alle Interessenten über ein Paramter-Update (Änderungen, die
	 * Einfluß auf die Darstellung hat).
	 */
	protected void fireParameterUpdateEvent() {
		// The getter creates the list if needed, so the field is non-null when cloned below.
		if (!getParameterUpdateListeners().isEmpty()) {
			ParameterUpdateEvent event;
			ParameterUpdateListener listener;
			Vector listeners;

			// One lazily created event instance is reused for every notification and every
			// listener.
			event = getParameterUpdateEvent();
			synchronized (this) {
				// The copy is taken under the lock so listeners may register or deregister while
				// being notified.
				listeners = (Vector) fParameterUpdateListeners.clone();
			}
			for (int i = 0; i < listeners.size(); i++) {
				listener = (ParameterUpdateListener) listeners.elementAt(i);
				listener.parameterUpdated(event);
			}
		}
	}

	public int getAllocatedParameter() {
		return fParameter;
	}

	/**
	 * Liefert die allogierte Anzahl an RAM (REM nicht mit gezählt).
	 */
	public int getAllocatedRAM() {
		// fData is counted either as RAM or as REM, never both. REM applies only when remanence
		// exists and is switched on. Example: fData 12 with remanence on gives RAM 0 and REM 12;
		// with it off, RAM 12 and REM 0.
		if (getRemanenceAvailable() && getRemanenceObject().getRemanence()) {
			// Block braucht REM-Bereich
			return 0;
		} else {
			return fData;
		}
	}

	/**
	 * Liefert die allogierte Anzahl an REM Speicher.
	 */
	public int getAllocatedREM() {
		if (getRemanenceAvailable() && getRemanenceObject().getRemanence()) {
			// Block braucht REM-Bereich
			return fData;
		} else {
			return 0;
		}
	}

	/**
	 * Liefert die Anzahl an benötigten Timern.
	 */
	public int getAllocatedTimer() {
		return fAllocatedTimer;
	}

	/**
	 * Liefert den Block zu dem dieser Parameter gehört.
	 */
	public Block getBlock() {
		return fBlock;
	}

	/**
	 * Berechnet den aktuellen Parametertext.
	 */
	protected String calculateCurrentParameterText() {
		return (""); //$NON-NLS-1$
	}

	/**
	 * Implementation of LocalizedInfo interface, returning the languagespecific
	 * name of the object instance
	 */
	public String getLocalizedName(boolean withBlockNumber) {
		return getBlock().getLocalizedName(true);
	}

	/**
	 * Liefert den aktuellen Parametertext.
	 */
	public String getCurrentParameterText() {
		// The text is transient and null after deserialization; it is normalized to "" here.
		if (fCurrentParameterText == null) {
			fCurrentParameterText = ""; //$NON-NLS-1$
		}

		return fCurrentParameterText;
	}

	/**
	 * Liefert den Parametertext.
	 */
	public String getParameterText() {
		// Without a remanence object there is no parameter text, and "" is returned.
		if (!getRemanenceAvailable()) {
			return ""; //$NON-NLS-1$
		}
		else {
			return getRemanenceObject().getParameterText();
		}
	}

	/**
	 * Liefert das Parameter-Update event (Änderungen, die Einfluß auf die
	 * Darstellung haben).
	 */
	public ParameterUpdateEvent getParameterUpdateEvent() {
		if (fParameterUpdateEvent == null) {
			fParameterUpdateEvent = new ParameterUpdateEvent(this);
		}

		return fParameterUpdateEvent;
	}

	/**
	 * Liefert die Liste der Listener für Parameter-Updates (Änderungen, die
	 * Einfluß auf die Darstellung haben).
	 */
	protected Vector getParameterUpdateListeners() {
		if (fParameterUpdateListeners == null) {
			fParameterUpdateListeners = new Vector();
		}
		return fParameterUpdateListeners;
	}

	/**
	 * Liefert ob bei dieser Funktion der REM Bereich zur Auswahl steht.
	 *
	 * @return ob der REM Bereich selektiert werden kann oder nicht
	 */
	public boolean getRemanenceAvailable() {
		if (fRemanence == null)
			return false;
		return true;
	}

	/**
	 * Liefert den Remanenz-Wert.
	 */
	public Remanence getRemanenceObject() {
		return fRemanence;
	}

	public void setRemanenceObject(Remanence remanceObject) {
		fRemanence = remanceObject;
	}

	/**
	 * Berechnet den Wert, dieser Funktion.
	 */
	public boolean getValue() {
		return false;
	}

	public boolean getValue(double value) {
		// Order matters: compute the result, then rebuild the text, then notify, so listeners see
		// text that matches the new value.
		boolean result = calculateValue(value);
		fCurrentParameterText = calculateCurrentParameterText();
		fireParameterUpdateEvent();

		return result;
	}

	/**
	 * Berechnet den binären Wert, dieser Funktion und benachrichtigt die
	 * Interessenten.
	 */
	public boolean getValue(double goal, double parameter1) {
		boolean result = calculateValue(goal, parameter1);
		fCurrentParameterText = calculateCurrentParameterText();
		fireParameterUpdateEvent();

		return result;
	}

	/**
	 * Berechnet den Wert, dieser Funktion und benachrichtigt die
	 * Interessenten.
	 */
	public boolean getValue(int goal, int parameter1) {
		boolean result = calculateValue(goal, parameter1);
		fCurrentParameterText = calculateCurrentParameterText();
		fireParameterUpdateEvent();

		return result;
	}

	public boolean getValue(boolean value) {
		boolean result = calculateValue(value);
		// Only this variant stores the result on the shared event before firing.
		getParameterUpdateEvent().setBinaryValue(result);
		fCurrentParameterText = calculateCurrentParameterText();
		fireParameterUpdateEvent();

		return result;
	}

	/**
	 * Berechnet den binären Wert, dieser Funktion und benachrichtigt die
	 * Interessenten.
	 */
	public boolean getValue(boolean goal, boolean parameter1) {
		boolean result = calculateValue(goal, parameter1);
		fCurrentParameterText = calculateCurrentParameterText();
		fireParameterUpdateEvent();

		return result;
	}

	/**
	 * Initialisiert den Parameter bevor es losgeht.
	 */
	public void init(Interpreter interpreter, boolean forceReset) {
		// Resets transient runtime state that serialization does not restore.
		fInterpreter = interpreter;
		fCurrentParameterText = ""; //$NON-NLS-1$
		fLastBinaryValue = false;
	}

	// Persistence
	public void read(StorableInput dr) throws IOException {
		// The superclass fields come first. Then block, data size, timers, parameter count and
		// remanence, in the same order as write().
		super.read(dr);

		fBlock = (Block) dr.readStorable();
		fData = dr.readInt();
		fAllocatedTimer = dr.readInt();
		fParameter = dr.readInt();
		fRemanence = (Remanence) dr.readStorable();
		// The remanence object needs a link back to this parameter, and that link is not part of
		// the stored data.
		if (fRemanence != null) {
			fRemanence.setParameter(this);
		}
	}

	/**
	 * Liest das Objekt ein und verbindet die Remanenz wieder mit diesem
	 * Parameter.
	 *
	 * @param in
	 *            der Eingabestrom
	 * @throws IOException
	 *             Ein-/Ausgabe-Ausnahme
	 * @throws ClassNotFoundException
	 *             Klasse nicht gefunden
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();

		// The same back-link is restored after Java deserialization.
		if (fRemanence != null) {
			fRemanence.setParameter(this);
		}
	}

	/**
	 * Entfernt alle Listener.
	 */
	public void removeAllListener() {
		// Both lists are recreated empty by their getters on next use.
		fParameterSetListeners = null;
		fParameterUpdateListeners = null;
	}

	/**
	 * Entfernt einen Parameter-Update-Listener.
	 *
	 * @param l
	 *            zu entfernender Listener
	 */
	public void removeParameterUpdateListener(ParameterUpdateListener l) {
		getParameterUpdateListeners().removeElement(l);
	}

	/**
	 * Setzt die Blocknummer.
	 *
	 * @param newNumber -
	 *            neue Blocknummer
	 *
	 * @see Block#setNumberString
	 *
	 */
	public void setBlockNumberString(String newNumber) {
		try {
				// An IllegalArgumentException from setNumberString is swallowed. The message-line
				// reference check then does not run.
				getBlock().setNumberString(newNumber);
				if (getBlock().getWiringDiagram() != null){
					getBlock().getWiringDiagram().getMessageManager().verifyMessageLineParameterReferences();
				}
		} catch (IllegalArgumentException ex) {
			// ungültige Nummer wird ignoriert
		}
	}

	protected void setParameterNameKeys() {
	}

	/**
	 * Setzt das ParameterUpdateEvent neu.
	 *
	 * @param newFParameterUpdateEvent
	 */
	public void setParameterUpdateEvent(
			ParameterUpdateEvent newFParameterUpdateEvent) {
		fParameterUpdateEvent = newFParameterUpdateEvent;
	}

	/**
	 * Setzt den Remanenz-Verfügbarkeit, wenn wahr, wird der Remanenz-Wert neu
	 * erzeugt, ist die Remanenz nicht verfügbar, wird der Wert entsorgt.
	 *
	 * @param state
	 *            bool, ob oder nicht
	 */
	public void setRemanenceAvailable(boolean state) {
		// false discards the remanence object and its settings. true keeps an existing object and
		// only creates one if none exists, so turning it off and on again starts from a new
		// object.
		if (state == false) {
			fRemanence = null;
		} else {
			if (fRemanence == null) {
				fRemanence = new Remanence();
				fRemanence.setParameter(this);
			}
		}
	}

	/** Converts parameter to string: class name, block number and parameter text */
	public String toString() {
		String className = getClass().getName();
		// The leading dot is kept: "x.y.Foo" becomes ".Foo".
		className = className.substring(className.lastIndexOf('.'));
		calculateCurrentParameterText();
		return (new StringBuffer(className).append("-").append(
				getBlock().getNumberString()).append("\n").append(
				getParameterText())).toString();
	}

	// Persistence
	public void write(StorableOutput dw) {
		super.write(dw);

		dw.writeStorable(fBlock);
		dw.writeInt(fData);
		dw.writeInt(fAllocatedTimer);
		dw.writeInt(fParameter);
		dw.writeStorable(fRemanence);
	}

	/**
	 * Compares this parameter with the other one and adds the differences to
	 * the difference table.
	 */
	public boolean compareTo(BlockParameter other,
			DifferenceTableModel differences) {
		if (other == null) {
			return false;
		}

		boolean result = true;
		String blockID = this.getBlock().getNumberString() + " - ";
		List resultList;
		List onlyInThisList;
		List onlyInOtherList;
		List itemsInBothListsThis;
		List itemsInBothListsOther;

		// Parameters of different block classes are not compared item by item, and no rows are
		// added.
		if (this.getBlock().getClass() != other.getBlock().getClass()) {
			return false;
		}

		ParameterItemValueComparator comparator = ParameterItemValueComparator
				.getInstance();
		ParameterItemValueFormatter formatter = ParameterItemValueFormatter
				.getInstance();
		// Only the item list of type 0 is compared. instance(...) binds each list to its own
		// parameter.
		ParameterItemList thisItemList = this.getParameterItems()
				.getParameterItemListOfType(0)
				.instance(this);
		ParameterItemList otherItemList = other
				.getParameterItems().getParameterItemListOfType(
						0).instance(other);
		resultList = new ArrayList(4);
		// Fills four lists in fixed order: only in this, only in other, present in both (this
		// side), present in both (other side). The two "both" lists are walked in parallel, so
		// they must match in length and order.
		Util.getDifferences(thisItemList, otherItemList, resultList);
		onlyInThisList = (List) resultList.get(0);
		onlyInOtherList = (List) resultList.get(1);
		itemsInBothListsThis = (List) resultList.get(2);
		itemsInBothListsOther = (List) resultList.get(3);
		Iterator iteratorThis = itemsInBothListsThis.iterator();
		Iterator iteratorOther = itemsInBothListsOther.iterator();
		while (iteratorThis.hasNext()) {
			ParameterItem thisItem = (ParameterItem) iteratorThis.next();
			ParameterItem otherItem = (ParameterItem) iteratorOther.next();
			String thisString = formatter.formatLogo(thisItem, thisItem
					.getValue());
			String otherString = formatter.formatLogo(otherItem, otherItem
					.getValue());
			if (!comparator.compare(thisItem, otherItem)) {
				/*
				 * Parameters are different, save both parameter values in a new row entry
				 * of the difference table.
				 */
				if (thisItem.getValue() instanceof MessageParameter.MessageText) {
					// For message texts the comparator leaves the first differing part in a static
					// pair. That pair is read right after compare() and used only if it is set.
					if (ParameterItemValueComparator.firstDifference[0] != null) {
						thisString = ParameterItemValueComparator.firstDifference[0];
						otherString = ParameterItemValueComparator.firstDifference[1];
					}
				}
				String[] row = new String[] {
						blockID + thisItem.getLocalisedName(), thisString,
						otherString };
				Object[] rowOwners = new Object[] { this.getBlock(),
						other.getBlock() };
				differences.add(row, rowOwners);
			}
		}

		/*
		 * Save the parameter values of this parameter which are not available in
		 * the other parameter in a new row entry of the difference table.
		 */
		Iterator iterator = onlyInThisList.iterator();
		// Items missing on the other side get a row with a placeholder text.
		while (iterator.hasNext()) {
			ParameterItem thisItem = (ParameterItem) iterator.next();
			String thisString = formatter.formatLogo(thisItem, thisItem
					.getValue());
			String otherString = "Parameter not available";
			String[] row = new String[] {
					blockID + thisItem.getLocalisedName(), thisString,
					otherString };
			Object[] rowOwners = new Object[] { this.getBlock(),
					other.getBlock() };
			differences.add(row, rowOwners);
		}

		/*
		 * Save the parameter values of the other parameter which are not
		 * available in this parameter in a new row entry of the difference
		 * table.
		 */
		iterator = onlyInOtherList.iterator();
		while (iterator.hasNext()) {
			ParameterItem otherItem = (ParameterItem) iterator.next();
			String thisString = "Parameter not available";
			String otherString = formatter.formatLogo(otherItem, otherItem
					.getValue());
			String[] row = new String[] {
					blockID + otherItem.getLocalisedName(), thisString,
					otherString };
			Object[] rowOwners = new Object[] { this.getBlock(),
					other.getBlock() };
			differences.add(row, rowOwners);
		}

		/*
		 * Compare protections of both parameters. If protections are different, save
		 * a new row entry in the difference table.
		 */
		if ((this instanceof ProtectionParameter)
				&& (((ProtectionParameter) this).getProtection() != ((ProtectionParameter) other)
						.getProtection())) {
			String[] row = new String[] {
					blockID + Language.getString("compare.protection", "Protection"), //$NON-NLS-1$
					((ProtectionParameter) this).getProtectionSign(),
					((ProtectionParameter) other).getProtectionSign() };
			Object[] rowOwners = new Object[] { this.getBlock(),
					other.getBlock() };
			differences.add(row, rowOwners);
		}

		result = false;
		return result;
	}

	/**
	 * Retrieves all parameter items of this BlockParameter.
	 *
	 * @return The parameter items of this BlockParameter.
	 */
	public ParameterItemList getParameterItems() {
		ParameterItemList parameterItemList = null;
		Hardware hw = getBlock().getHardware();
		// Without hardware, or if the table has no list for this parameter, an empty list is
		// returned instead of null.
		if (hw != null) {
			ParameterItemTable exportedParameters = (ParameterItemTable) hw
					.getProperty("parameterItemTable");
			parameterItemList = exportedParameters.getParameterItems(this);
		}
		if (parameterItemList == null) {
			parameterItemList = new ParameterItemList(null,
					0);
		}
		return parameterItemList;
	}

	/**
	 * Retrieves the parameter item specified by the supplied keyid of this
	 * BlockParameter.
	 *
	 * @param keyid
	 *            The keyid of the wanted parameter item.
	 *
	 * @return The parameter item with the supplied keyid.
	 */
	public ParameterItem getParameterItem(String keyid) {
		ParameterItem abstractParameterItem = getParameterItems()
				.getParameterItem(keyid);
		if (abstractParameterItem == null) {
			return null;
		}
		return abstractParameterItem
				.getInstanceForParameter(this);
	}

	/**
	 * Retrieves the parameter item specified by the supplied number of this
	 * BlockParameter.
	 *
	 * @param number
	 *            The number/position of the wanted parameter item.
	 *
	 * @return The parameter item with the supplied number.
	 */
	public ParameterItem getParameterItem(int number) {
		ParameterItem abstractParameterItem = getParameterItems()
				.getParameterItem(number);
		if (abstractParameterItem == null) {
			return null;
		}
		return abstractParameterItem
				.getInstanceForParameter(this);
	}

	/**
	 * Prüft die Verwendung von Parametern oder Referenzen auf Hardware
	 * Kompatibilität.
	 *
	 * @param hardware
	 * @param errorList
	 * @return true, wenn alle Referenzen von der Hardware unterstützt werden
	 */
	public boolean isAvailable(Hardware hardware, List errorList) {
		ParameterItem theItem;
		Iterator sourceList;

		sourceList = getParameterItems().getValueOrReferenceItems()
				.iterator();
		while (sourceList.hasNext()) {
			// Table items are shared definitions. getInstanceForParameter() binds the item to this
			// parameter before its value is read.
			theItem = ((ParameterItem) sourceList.next()).getInstanceForParameter(this);
			ValueOrItemReference value = (ValueOrItemReference) theItem.getValue();
			// The checks run in order: references at all, then time values as a source, then a
			// Trigger block as a source, matched case-insensitively. The first unsupported case
			// adds one error and ends the check.
			if (value.isReference()) {
				if (!hardware.supports("referenceFunction")) {
					errorList.add(new ErrorInfo(this,
							"error.convert.blockParameter.referenceToParameterNotSupported",
							hardware));
					return false;
				} else {
					/* Unterabfrage Zeitwert */
					if (value.getReference().getValue() instanceof TimeUnit) {
						if (!hardware.supports("TimeValueAsReferenceSource")) {
							errorList.add(new ErrorInfo(this,
									"error.convert.blockParameter.referenceToTimeValueNotSupported",
									hardware));
							return false;
						}
					}
					/* Spezialbehandlung Trigger als Referenzquelle */
					if (value.getReference().getParameter().getBlock()
							.getName().equalsIgnoreCase("Trigger")) {
						if (!hardware.supports("supportTriggerAsParamSRC")) {
							errorList.add(new ErrorInfo(this,
									"error.hardware.referenceSRCNotSupported",
									hardware));
							return false;

						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Refreshes all <code>ParameterItem</code>s and their
	 * <code>ValueOrItemReference</code>s, because the Hardware (Type or Size) has
	 * changed and validity etc. gets recalculated for all ValueOrItemReferences
	 */
	public void hardwareChanged(HardwareChangedEvent hardwareChangedEvent) {
		ParameterItem theItem;
		Iterator itemList;
		itemList = getParameterItems().getValueOrReferenceItems()
				.iterator();
		while (itemList.hasNext()) {
			// Each bound value is told about the change so it can recompute its validity for the
			// new hardware.
			theItem = ((ParameterItem) itemList.next()).getInstanceForParameter(this);
			((ValueOrItemReference) theItem.getValue())
					.hardwareChanged(hardwareChangedEvent);
		}
	}

	public boolean isValueOrReference() {
		/* Finde ValuesOrReference Elements */
		ParameterItemList paramList = getParameterItems()
				.getValueOrReferenceItems();
		// True as soon as at least one value-or-reference item exists.
		return paramList.size() > 0;
	}

	/**
	 * @param currentParameterText
	 *            The currentParameterText to set.
	 */
	public void setCurrentParameterText(String currentParameterText) {
		fCurrentParameterText = currentParameterText;
		// inform listeners that parameter was changed
		fireParameterUpdateEvent();
	}

	/**
	 * Checks, if this BlockParameter has a parameter item, which uses
	 * a reference to another parameter item.
	 *
	 * @return <code>true</code>, if this BlockParameter contains a parameter
	 * item, which uses a reference to another parameter item. Otherwise
	 * <code>false</code> will be returned.
	 */
	public boolean hasReferenceToParameterItem() {
		return !getParameterItems().getItemsWithReference(this).isEmpty();
	}

	/**
	 * Sets all ParameterItems, which use a reference, to the corresponding default
	 * direct value.
	 */
	public void deleteReferencesToParameterItem(HashMap resultDict) {
		ParameterItem item;
		ValueOrItemReference value;
		Iterator itemList;

		itemList = getParameterItems().getItemsWithReference(this).iterator();
		// When no item uses a reference, resultDict is left untouched.
		if (itemList.hasNext()) {
			ArrayList propChanged = (ArrayList) resultDict.get("propChanged");
			ArrayList propChangedStr = (ArrayList) resultDict
					.get("propChangedString");
			// Both lists are created together, so an existing "propChanged" entry is taken to have
			// a matching "propChangedString".
			if (propChanged == null) {
				propChanged = new ArrayList();
				propChangedStr = new ArrayList();
				resultDict.put("propChanged", propChanged);
				resultDict.put("propChangedString", propChangedStr);
			}

			do {
				item = (ParameterItem) itemList.next();
				value = (ValueOrItemReference) item.getValue();
				// Each replaced reference adds one block and one message, keeping the two lists
				// parallel. The same block may appear more than once.
				item.setValue(value.setDefaultDirectValue());
				propChanged.add(item.getParameter().getBlock());
				propChangedStr.add(Language.getString(
						"msg.referenceDeleted", "Reference deleted (%)", item));
			} while (itemList.hasNext());
		}
	}

	public boolean supportsUserDefinedName() {
		return getBlock().supportsUserDefinedName();
	}

	public Interpreter getInterpreter() {
		return fInterpreter;
	}

	/**
	 * Returns a String for comparing.
	 */
	public String getCompareString() {
		// Line breaks are removed, so "a\nb" compares as "ab".
		return this.getParameterText().replaceAll("\n", "");
	}

}
