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
 * Blöcke besitzen einen oder mehrere BlockParameter, die die Eigenschaften des Blockes steuern.
 */

public abstract class BlockParameter extends Parameter implements Visitable, LocalizedInfo{

	protected transient String			fCurrentParameterText;
	protected transient boolean			fLastBinaryValue; //die letzte Ausgangsabfrage
	static final long serialVersionUID = 136171616738026713L;
	
	/**
	 * @return Anzahl REM-Bytes, die der Parameter benötigt
	 */
	public int getNeededREMOrRAM(){
		// fData is the fallback. It holds when the block has no wiring diagram or the hardware has
		// no "blockREMMemoryTable"; otherwise the table's figure for the block replaces it.
		int ramOrRem = fData;
		Block block = getBlock();
		WiringDiagram wiringDiagram = block.getWiringDiagram();
		if (wiringDiagram !=null){
			Hardware hardware = wiringDiagram.getHardware();
			MemoryUsageTable blockREMMemoryUsageTable = 
									(MemoryUsageTable) hardware.getProperty("blockREMMemoryTable");
			if (blockREMMemoryUsageTable!=null){
				ramOrRem = blockREMMemoryUsageTable.getMemoryUsage(block);
			}
		}
		return ramOrRem; 
	}

	/**
	 * Modell-ID, für Kompatibilität mit serialisierten Modellen.
	 */
	private int blockParameterSerializedDataVersion = 1;

	protected Block					fBlock;
		
	/**
	 * Angabe des verwendeten Speicherplatzes in RAM bzw. REM.
	 */
	protected int					fData;
	
	/**
	 * Eindeutige Zeitgeber-Nummer.
	 */
	protected int					fAllocatedTimer;
	
	/**
	 * Abgespeicherter Parameter (d.h. Anzahl Impulse, Aus-Verzögerung etc.)	 
	 */
	protected int					fParameter;	
	
	/** Set, wenn eine Remanenz auf diesen Parameter angewendet werden darf. */
	protected Remanence fRemanence = null;
	
	/**
	 * Liste von Parameter-Event-Listenern (für Anzeige)
	 */
	protected transient Vector		fParameterUpdateListeners;
	
	/**
	 * Wiederverwendbares Event für Parameter-Änderungen.
	 */
	protected transient ParameterUpdateEvent	fParameterUpdateEvent;
	
	/**
	 * Referenz auf den aktuellen Interpreter.
	 */
	protected transient Interpreter	fInterpreter;
	
	/**
	 * Initialisierung der Parameter.
	 */
	public BlockParameter() {
	}
	
	/**
	 * Initialisierung der Parameter mit Block fB.
	 * 
	 * @param fB vaterblock
	 */
	public BlockParameter(Block fB) {
		fBlock			= fB;
		fData			= 0;
		fAllocatedTimer	= 0;
		fParameter		= 0;
	}
	
	/**
	 * Läßt einen Vistior diesen Parameter besuchen
	 */
	public Object acceptVisitor(Visitor visitor) {
		// The visitor is called through a method named "visit" looked up for this parameter. If
		// none matches, the error is only printed and null is returned.
		CodeBlock c = new CodeBlock(visitor, "visit");
		c.addParameter(this);
		Object returnValue = null;
		try {
			returnValue = c.execMethod();
		} catch (NoSuchMethodException e) {
			System.out.println(c.getInternalException() + " in " + visitor.getClass().getName() + ".visit(" + this.getClass().getName() + ")");
			c.getInternalException().printStackTrace();
		}
		return returnValue;
	}
	
	/**
	 * Registriert einen ParameterUpdateEventListener.
	 * 
	 * @param l Listener
	 */
	public void addParameterUpdateListener(ParameterUpdateListener l) {
		// Duplicates are ignored, so a listener added twice is notified once.
		if (!getParameterUpdateListeners().contains(l)) {
			getParameterUpdateListeners().addElement(l);
		}
	}
	
	/**
	 * Berechnungsfunktionen für jeden Parametertyp.
	 * Diese Funktionen müssen von ihren abgeleiteten Klassen
	 * implementiert werden, falls sie verwendet werden sollen
	 */
	protected boolean calculateValue(double input) {
		// The base overloads only print a warning and return false; a subclass overrides the ones
		// its block uses.
		System.out.println("BlockParameter.calculateValue(double)");
		System.out.println("*** Warning: Ausgangswert der Sonderfunktion: " + 
							this.getClass().getName() + " nicht berechnet!");
		return false;
	}
	protected boolean calculateValue(double input , double otherInput) {
		System.out.println("*** Warning: Sonderfunktion: " + 
				getClass().getName() + " hat kein calulateValue(double,double)!");		
		return false;
	}
	protected boolean calculateValue(int input) {
		System.out.println("BlockParameter.calculateValue(int)");
		System.out.println("*** Warning: Sonderfunktion: " + 
				getClass().getName() + " hat kein calculateValue(int)!");
		return false;
	}
	protected boolean calculateValue(int input, int otherInput) {
		System.out.println("*** Warning: Sonderfunktion: " + 
				this.getClass().getName() + " hat kein calculateValue(int,int)!");
		return false;		
	}
	protected boolean calculateValue(boolean input) {
		System.out.println("*** Warning: Sonderfunktion: " + 
				this.getClass().getName() + " hat kein calculateValue(boolean)!");
		return false;
	}	
	protected boolean calculateValue(boolean input , boolean otherInput) {
		System.out.println("*** Warning: Sonderfunktion: " + 
				this.getClass().getName() + " hat kein calulateValue(boolean,boolean)!");
		return false;
	}
	
	/**
	 * Benachrichtt alle Parameter-Listener über geänderte Parameter.
	 */
	public void fireParameterSetEvent() {
		super.fireParameterSetEvent();
		// Requires the block to belong to a wiring diagram; the diagram is marked modified on
		// every parameter set.
		getBlock().getWiringDiagram().setModified(true);
	} 
	
	/**
	 * Benachrichtt alle Parameter-Listener über andere geänderte Parameter.
	 */
	protected void fireParameterUpdateEvent() {
		// The vector is cloned under the lock, so a listener may add or remove listeners while
		// being notified without disturbing this loop. The same cached event object goes to every
		// listener on every update.
		if (!getParameterUpdateListeners().isEmpty()) {
			ParameterUpdateEvent	pue = getParameterUpdateEvent();			
			Vector l;
			synchronized (this) {
				l = (Vector)fParameterUpdateListeners.clone();
			}
			for (int i = 0; i < l.size(); i++) {
				ParameterUpdateListener pul = (ParameterUpdateListener) l.elementAt(i);
				pul.parameterUpdated(pue);
			}
		}
	}	
	
	/**
	 * Liefert den Inhalt des Parameters.
	 * 
	 * @return the parameter value
	 */
	public int getAllocatedParameter() {
		return fParameter;
	}
	
	/**
	 * Wenn die Remanenz aktiviert ist, gibt getAllocatedRAM 0 zurück,
	 * ansonsten den Wert fData
	 * 
	 * @return the reserved ram for this parameter
	 */
	public int getAllocatedRAM() {
		// fData counts toward RAM or REM, never both. With fData = 4 and remanence present and
		// switched on, RAM is 0 and REM is 4; otherwise RAM is 4 and REM is 0.
		if (getRemanenceAvailable() && getRemanenceObject().getRemanence()) {
			return 0;
		}
		return fData;
	}
	
	/**
	 * Wenn die Remanenz aktiviert ist, gibt getAllocatedREM den Wert fData zurück,
	 * ansonsten 0.
	 * 
	 * @return the reserved rem for this parameter
	 */
	public int getAllocatedREM() {
		if (getRemanenceAvailable() && getRemanenceObject().getRemanence()) {
			return fData;
		}
		return 0;
	}
	
	/**
	 * Liefert die Anzahl belegter Zeitgeber zurück.
	 * 
	 * @return the reserved timer
	 */
	public int getAllocatedTimer() {
		return fAllocatedTimer;
	}
	
	/**
	 * Liefert die zugehörige Block-Instanz.
	 * 
	 * @return the associated block or null
	 */
	public Block getBlock() {
		return fBlock;
	}
	
	/**
	 * Ermittelt die industrieübliche Schreibweise des Parameters.
	 * Kann von abgeleiteten Klassen überladen werden
	 * 
	 * @return parameterText
	 */
	protected String calculateCurrentParameterText() {
		return "";
	}
	
	/**
	 * The block name is always requested with its number, whatever withBlockNumber says.
	 */
	public String getLocalizedName(boolean withBlockNumber) {
		return getBlock().getLocalizedName(true);
	}	
	
	/**
	 * @return currentParameterText
	 */
	public String getCurrentParameterText() {
		// This field is transient and null after deserialization, so it is normalised to "".
		if (fCurrentParameterText == null) {
			fCurrentParameterText = "";
		}
		return fCurrentParameterText;
	}
	
	/**
	 * Liefert die industrieübliche Schreibweise des Parameters.
	 * 
	 * @return parameterText
	 */
	public String getParameterText() {
		// In this class the text comes only from the remanence object; without one it is empty.
		if ( getRemanenceAvailable() == false ) {
			return "";
		}
		return getRemanenceObject().getParameterText();
	}
	
	/**
	 * Liefert das mit dem Parameter verknüpfte Event oder erzeugt es neu, falls noch nicht vorhanden.
	 * 
	 * @return parameterUpdateEvent
	 */
	public ParameterUpdateEvent getParameterUpdateEvent() {
		if (fParameterUpdateEvent == null) {
			fParameterUpdateEvent = new ParameterUpdateEvent(this);
		}
		return fParameterUpdateEvent;
	}
	
	/**
	 * Liefert Liste, in der Parameter-Update-Listener abgelegt werden.
	 * 
	 * @return parameterUpdateListeners
	 */
	protected Vector getParameterUpdateListeners() {
		// Transient, so it is null after deserialization or removeAllListener and is recreated on
		// demand.
		if (fParameterUpdateListeners == null) {
			fParameterUpdateListeners = new Vector<Object>();
		}
		return fParameterUpdateListeners;
	}	
	
	/**
	 * Test, ob Remanenz aktiv ist.
	 */
	public boolean getRemanenceAvailable() {
		if ( fRemanence == null ) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Liefert Remanence-Objekt der Blockinstanz.
	 * 
	 * @return remanenceObject (kann null sein, wenn Blockinstanz diese Funktion nicht unterstützt)
	 */
	public Remanence getRemanenceObject() {
		return fRemanence;
	}
	
	/**
	 * Liefert Boolschen Wert des Parameters zurück.
	 */
	public boolean getValue() {
		return false;
	}	
	
	/**
	 * Liefert den Ausgangswert für einen Block mit einem Eingang.
	 * 
	 * @param input value
	 * 
	 * @return result
	 */
	public boolean getValue(double input) {
		// The result is computed before the text and the notification, so listeners see the text
		// of the new state.
		boolean result = calculateValue(input);
		fCurrentParameterText = calculateCurrentParameterText();
		fireParameterUpdateEvent();
		return result;
	}
	
	/**
	 * Liefert den Ausgangswert für einen Block mit zwei Eingängen.
	 * 
	 * @param input value
	 * @param otherInput other input
	 * 
	 * @return result
	 */
	public boolean getValue(double input, double otherInput) {
		boolean result = calculateValue(input, otherInput);
		fCurrentParameterText = calculateCurrentParameterText();
		fireParameterUpdateEvent();
		return result;
	}	
	
	/**
	 * Liefert den Ausgangswert für einen Block mit zwei Eingängen.
	 * 
	 * @param input value
	 * @param otherInput other input
	 * 
	 * @return result
	 */
	public boolean getValue(int input, int otherInput) {
		boolean result = calculateValue(input, otherInput);
		fCurrentParameterText = calculateCurrentParameterText();
		fireParameterUpdateEvent();
		return result;
	}	
	
	/**
	 * Liefert Eingangswert zurück.
	 * 
	 * @param input value
	 * 
	 * @return result
	 */
	public boolean getValue(boolean input) {
		boolean result = calculateValue(input);
		// Only this overload stores the binary result in the shared event before listeners are
		// told.
		getParameterUpdateEvent().setBinaryValue(result);
		fCurrentParameterText = calculateCurrentParameterText();
		fireParameterUpdateEvent();
		return result;
	}	
	
	/**
	 * Liefert Eingangswert zurück.
	 * 
	 * @param input value
	 * @param otherInput other input
	 * 
	 * @return result
	 */
	public boolean getValue(boolean input, boolean otherInput) {
		boolean result = calculateValue(input, otherInput);
		fCurrentParameterText = calculateCurrentParameterText();
		fireParameterUpdateEvent();
		return result;
	}
	
	/**
	 * Interpreter-Initialisierung.
	 * 
	 * @param interpreter Instanz für alle folgenden Operationen
	 */
	public void init(Interpreter interpreter, boolean forceReset) {
		// Resets the transient simulation state. forceReset is not used here.
		fInterpreter = interpreter;
		fCurrentParameterText = "";
		fLastBinaryValue = false;
	}

	/**
	 * liest die Daten des parameters aus.
	 * 
	 * @param dr the interface (StorableInput) from which the parameter are read
	 */
	public void read(StorableInput dr) throws IOException {
		// The read order must match write() exactly: superclass data, block, fData,
		// fAllocatedTimer, fParameter, remanence.
		super.read(dr);
		fBlock			=(Block)dr.readStorable();

		// fData
		fData = dr.readInt();
		// fAllocatedTimer
		fAllocatedTimer = dr.readInt();
		// fParameter
		fParameter = dr.readInt();
		// fRemanence
		fRemanence = (Remanence)dr.readStorable();
		// The remanence object is read on its own, so its link back to this parameter is set again
		// here.
		if ( fRemanence != null ) {
			fRemanence.setParameter( this );
		}
	}
	
	/**
	 * Stellt nach der Deserialisierung die Verknüpfung der Remanenz zum Parameter her.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Lese das Objekt normal ein
		in.defaultReadObject();
		// Java deserialization restores fRemanence but not its link to this parameter, so it is
		// set here too.
		if ( fRemanence != null ) {
			fRemanence.setParameter( this );
		}
	}
	
	/**
	 * Entferne alle Parameter- und Parameter-Update-Listener.
	 */
	public void removeAllListener() {
		fParameterSetListeners	= null;
		fParameterUpdateListeners	= null;
	}
	
	/**
	 * Entfernt einen Parameter-Update-Listener.
	 * 
	 * @param l parameterUpdateListener
	 */
	public void removeParameterUpdateListener(ParameterUpdateListener l) {
		getParameterUpdateListeners().removeElement(l);
	}
	
	/**
	 * Weise Block die Kennziffer newNumber zu.
	 * Ungültige Namen werden verworfen.
	 * 
	 * @param newNumber neue Blocknummer
	 */	
	public void setBlockNumberString(String newNumber) {
		try {
			getBlock().setNumberString(newNumber);
			// Message line references are rechecked only when the block sits in a wiring diagram.
			// A rejected number throws before this check, so the check is skipped as well.
			if (getBlock().getWiringDiagram() != null) {
				getBlock().getWiringDiagram().getMessageManager().verifyMessageLineParameterReferences();
			}
		}
		catch (IllegalArgumentException e) {
			//verwerfe jegliche Änderungsversuche des Blocknamens
		}
	}
	
	/**
	 * Sucht alle von diesem Parameter verwalteten Keys, ersetzt sie
	 * mit aktuellen Language-Daten und markiert sie zur Übersetzung
	 */
	protected void setParameterNameKeys() {
	}
	
	public void setParameterUpdateEvent(ParameterUpdateEvent newFParameterUpdateEvent) {
		fParameterUpdateEvent = newFParameterUpdateEvent;
	}
	
	/**
	 * Aktiviert den Remanenz Parameter.
	 * Remanenz erzeugen, wenn diese
	 * nicht vorhanden ist und vorhanden sein soll
	 */
	public void setRemanenceAvailable( boolean state ) {
		// false discards any existing Remanence with its settings. true keeps an existing one and
		// creates a new one only when none exists.
		if ( state == false ) {
			fRemanence = null;
		} else if ( fRemanence == null ) {
			fRemanence = new Remanence();
			fRemanence.setParameter( this );
		}
	}
	
	/**
	 * Liefert die Instanzvariablen des Objekts in einer lesbaren Form zurück.
	 * 
	 * @return Klassenname, Blocknummer, Parametertext
	 */
	public String toString() {
		String className = getClass().getName();
		// This keeps the leading dot, e.g. "a.b.CamParameter" becomes ".CamParameter".
		className = className.substring(className.lastIndexOf('.'));
		calculateCurrentParameterText();
		return new StringBuffer(className).append("-").append(getBlock().getNumberString())
					.append("\n").append(getParameterText()).toString();
	}
	
	/**
	 * Schreibt Parameter-Daten.
	 * 
	 * @param dw the interface (StorableOutput) in which the parameters are stored
	 */
	public void write(StorableOutput dw) {
		// The write order must match read().
		super.write(dw);
		dw.writeStorable(fBlock);
		dw.writeInt(fData);
		dw.writeInt(fAllocatedTimer);
		dw.writeInt(fParameter);
		dw.writeStorable(fRemanence);		
	}
	
	public boolean compareTo(BlockParameter other, DifferenceTableModel differences){
		if (other == null){
			return false;
		}
		boolean result = true;	
		// Every difference row starts with "<block number> - ".
		String blockID = getBlock().getNumberString() + " - ";
		//Vergleich ohne Attribut:
		//- fData
		//- fBlock  (Das ist im Blockvergleich übergeordnet enthalten)
		if (getBlock().getClass() != other.getBlock().getClass()) {
			return false;
		}
		ParameterItemValueComparator comparator  = ParameterItemValueComparator.getInstance();
		ParameterItemValueFormatter formatter = ParameterItemValueFormatter.getInstance();
		
		ParameterItemList thisItemList = getParameterItems().getParameterItemListOfType(0).instance(this);
		ParameterItemList otherItemList = other.getParameterItems().getParameterItemListOfType(0).instance(other);
		
		List resultList = new ArrayList(4);
		// Util.getDifferences fills resultList with four lists in this order: items only in this
		// parameter, items only in other, then the shared items as this parameter's and as
		// other's. The last two are walked in step, so they must have equal length and matching
		// order.
		Util.getDifferences(thisItemList, otherItemList,resultList);
		List onlyInThisList = (List)resultList.get(0);
		List onlyInOtherList = (List)resultList.get(1);
		List itemsInBothListsThis = (List)resultList.get(2);
		List itemsInBothListsOther = (List)resultList.get(3);
		Iterator iteratorThis = itemsInBothListsThis.iterator();
		Iterator iteratorOther = itemsInBothListsOther.iterator();
		ParameterItem thisItem,otherItem;
		String thisString,otherString;
		//===================================================================
		//Vergleiche alle Elemente, die in beiden Listen enthalten sind
		while (iteratorThis.hasNext() ) {
			//\u00dcber diese beiden Iteratoren wird gleichzeitig iteriert
			thisItem = (ParameterItem)iteratorThis.next();
			otherItem = (ParameterItem)iteratorOther.next();
			thisString = formatter.formatLogo(thisItem, thisItem.getValue());
			otherString = formatter.formatLogo(otherItem, otherItem.getValue());
			//Pr\u00fcfe, ob der Value \u00fcbereinstimmt
			if (!comparator.compare(thisItem,otherItem)){
				// Each row gives the name, this value and the other value, with both blocks as
				// sources.
				String[] values = {blockID + thisItem.getLocalisedName(),thisString,otherString};
				Object[] sources ={getBlock(),other.getBlock()};
				differences.add(values,sources);
			}	
		}
		
		//===================================================================
		//Liste aller nur im ersten(dieser) Parameter vorhandenen Elemente
		Iterator iterator = onlyInThisList.iterator();
		while (iterator.hasNext() ) {
			thisItem = (ParameterItem)iterator.next();
			thisString = formatter.formatLogo(thisItem, thisItem.getValue());
			otherString = "Parameter not available";
			String[] values = {blockID + thisItem.getLocalisedName(),thisString,otherString};
			Object[] sources ={getBlock(),other.getBlock()};
			differences.add(values,sources);
		}
		
		//===================================================================
		//Liste aller nur im zweiten(other) Parameter vorhandenen Elemente
		iterator = onlyInOtherList.iterator();
		while (iterator.hasNext() ) {
			otherItem = (ParameterItem)iterator.next();
			thisString =  "Parameter not available";
			otherString = formatter.formatLogo(otherItem, otherItem.getValue());
			String[] values = {blockID + otherItem.getLocalisedName(),thisString,otherString};
			Object[] sources ={getBlock(),other.getBlock()};
			differences.add(values,sources);
		}
		
		// This cast assumes other is a ProtectionParameter whenever this one is. Protection is
		// compared apart from the parameter items.
		if (this instanceof ProtectionParameter){
			if ( ((ProtectionParameter)this).getProtection() != ((ProtectionParameter)other).getProtection() ){
				String[] values = {blockID +Language.getString("compare.protection","Protection"),
										((ProtectionParameter)this).getProtectionSign(),
										((ProtectionParameter)other).getProtectionSign()};
				Object[] sources = {getBlock(),other.getBlock()};
				differences.add(values, sources);
			}
		}
	// The result is always false, even with no differences, so callers have to read the
	// differences table instead of the return value.
	return false;
	}
	
	public ParameterItemList getParameterItems(){
		ParameterItemList parameterItemList = null;		
		//		get the type of hardware
		Hardware hw = getBlock().getHardware();
		// Without hardware an empty list is returned, so callers never receive null from this
		// method.
		if (hw != null){
			ParameterItemTable exportedParameters = 
				(ParameterItemTable) hw.getProperty("parameterItemTable");
			parameterItemList = exportedParameters.getParameterItems(this);
		}
		if (parameterItemList == null){
			parameterItemList = new ParameterItemList(null,0);
		}
		return parameterItemList; 						
	}
	
	public ParameterItem getParameterItem(String parameterItemIdentifier){
		ParameterItem abstractParameterItem = getParameterItems().getParameterItem(parameterItemIdentifier);
		// The hardware table holds items per parameter type; the returned instance is bound to
		// this parameter.
		if (abstractParameterItem == null) return null;
		return (abstractParameterItem.getInstanceForParameter(this));
	}
	
	/**
	 * Asks the parameter, if it can be used in a given hardware.
	 * If there is some critical setting to the parameter which is not
	 * supported by the given hardware, this method should fill in a localised
	 * error info.
	 * @param hardware new hardware type to check for
	 * @param errorList error list for (a series of) ErrorInfos
	 * @return true, if hardware supports all paramter features, false otherwise
	 */
	public boolean isAvailable(Hardware hardware, List errorList){
		 // Fails, adding one ErrorInfo, only when an item references another parameter item and
		 // the hardware lacks "referenceFunction".
		 if (hasReferenceToParameterItem() && (!hardware.supports("referenceFunction"))){
			errorList.add(new ErrorInfo(this,"error.convert.blockParameter.referenceToParameterNotSupported",hardware));
			return false;
		}
		return true;
	}
	
	/**
	 * Gets informed, that the hardware of its block is going to be replaced, and
	 * should therefore adjust its internal settings
	 * @param hardwareChangedEvent parameter describing how the hardware will be changed
	 */
	public void hardwareChanged(HardwareChangedEvent hardwareChangedEvent){
		ParameterItemList itemList = getParameterItems().getValueOrReferenceItems();
		Iterator i = itemList.iterator();
		ParameterItem item;
		while (i.hasNext()){
			// Every value-or-reference item must hold a ValueOrItemReference.
			item = ((ParameterItem)i.next()).getInstanceForParameter(this);
			((ValueOrItemReference)item.getValue()).hardwareChanged(hardwareChangedEvent);
		}
	}
	
	public boolean isValueOrReference(){
		ParameterItemList paramList = getParameterItems().getValueOrReferenceItems();
		return paramList.size() > 0;
	}
	
	public void setCurrentParameterText(String currentParameterText){
		fCurrentParameterText = currentParameterText;
		fireParameterUpdateEvent();
	}
	
	public boolean hasReferenceToParameterItem(){
		return ! getParameterItems().getItemsWithReference(this).isEmpty();
	}
	
	/**
	 * Replaces all references of this parameter's items by their default direct values
	 * and records the changed blocks in resultDict
	 */
	public void deleteReferencesToParameterItem(HashMap resultDict){
		Iterator i = getParameterItems().getItemsWithReference(this).iterator();
		if (i.hasNext()){
			ParameterItem item;
			ValueOrItemReference value; 
			// "propChanged" holds changed blocks and "propChangedString" a message per block at
			// the same index. Both lists are created together, and only when at least one
			// reference exists, so resultDict stays untouched otherwise.
			ArrayList propChanged = (ArrayList)resultDict.get("propChanged");
			ArrayList propChangedStr = (ArrayList)resultDict.get("propChangedString");
			if (propChanged == null){
				propChanged = new ArrayList();
				propChangedStr = new ArrayList();
				resultDict.put("propChanged",propChanged);
				resultDict.put("propChangedString", propChangedStr);
			}
			while (i.hasNext()){
				item = (ParameterItem)i.next();
				value = (ValueOrItemReference)item.getValue();
				// The item takes the value returned by setDefaultDirectValue.
				item.setValue(value.setDefaultDirectValue());
				propChanged.add(item.getParameter().getBlock());
				propChangedStr.add(Language.getString("msg.referenceDeleted","Reference deleted (%)",item));
			}
		}
	}
	
	/**
	 * Flags, whether the user can define custom block names.
	 * @return the setting of the associated block
	 */
	public boolean supportsUserDefinedName(){
		return getBlock().supportsUserDefinedName();
	}

}
