package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.Storable;
import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import DE.allevel.ad.logo.model.block.DeputyBlock;
import DE.allevel.ad.logo.util.Logger.LocalizedInfo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * Ein Block-Anschluss-Objekt.
 */
public abstract class BlockConnector implements Serializable, Storable, EqualsCheck,
		LocalizedInfo {

	/** Für <tt>Serializable</tt> notwendig. */
	final static long serialVersionUID = 2673797346620109943L;

	/**
	 * Serialisierungs-Version des Objektes.
	 */
	private int onDelayBlockSerializedDataVersion = 1;

	/* Einheitliche Konstanten für Connector. */
	/**
	 * Interne ID für Eingang
	 */
	public final static int INPUT = 0;

	/**
	 * Interne ID für Ausgang
	 */
	public final static int OUTPUT = 1;

	/**
	 * Interne ID für Binäre Anschlüsse
	 */
	public final static int BINARY = 0;

	/**
	 * Interne ID für Analoge Anschlüsse
	 */
	public final static int ANALOG = 1;

	/**
	 * Konstante für Parameter, wobei kein Eingang existiert
	 */
	public final static int PARAMETER = 2;

	/**
	 * Interne ID für Netzwerk
	 */
	public final static int NETWORK = 3;

	/**
	 * Interne ID für Binäre Parameter
	 */
	public final static int PARAMETER_BINARY = 4;

	/**
	 * Interne ID für Analoge Parameter
	 */
	public final static int PARAMETER_ANALOG = 5;

	/**
	 * Interne ID for Virtual connectors with invisible links (i.e. LoopBack
	 * connectors)
	 */
	public final static int VIRTUAL = 9;

	/**
	 * Der Block zu dem dieser Anschluss gehört.
	 */
	protected Block fOwner = null;

	/**
	 * Der dem Anschluss zugeordnete Name.
	 */
	protected String fConnectorName = ""; //$NON-NLS-1$

	/**
	 * Die Liste der Interessenten für Wertänderungen.
	 */
	private transient Vector fValueChangedListener;

	/**
	 * Ist der Connector sichtbar, normalerweise <code>true</code>
	 */
	protected boolean fVisible = true;

	/**
	 * Ist der Connector connectierbar.
	 */
	protected boolean fConnectable = true;

	/**
	 * Ist der Signal-Wert negiert bzw. invertiert.
	 */
	protected boolean fNegated = false;

	/**
	 * Fügt dem Objekt einen Listener für Wertänderungen hinzu.
	 *
	 * @param listener
	 *            BlockConnectorListener
	 */
	@SuppressWarnings("unchecked")
	public void addValueChangedListener(BlockConnectorListener listener) {
		getValueChangedListener().add(listener);
	}

	/**
	 * Vergleicht ein Objekt mit diesem.
	 *
	 * @param aBlockConnector
	 *            der Connector, mit dem verglichen wird.
	 * @return ist gleich oder nicht
	 */
	public boolean isEqual(Object aBlockConnector) {
		// Schnelle Vergleiche zuerst
		if (this == aBlockConnector)
			return true;
		if (aBlockConnector == null)
			return false;
		if (getClass() != aBlockConnector.getClass())
			return false;
		BlockConnector connectorToCompare = (BlockConnector) aBlockConnector;

		// Connectors with two owners are equal only if the owners match and the connectors sit at
		// the same position. Owners match if they are the same block or the same class. For two
		// DeputyBlocks that means the same parent GUID and UDF index. For other classes it means
		// the same block number. If either owner is null, both must be null.
		Block ownThis = this.getOwner();
		Block ownThat = connectorToCompare.getOwner();
		if (ownThis != null && ownThat != null) {
			if (ownThis != ownThat) {
				if (ownThis.getClass() != ownThat.getClass())
					return false;
				// Blöcke sind vom gleichen Typ, können trotzdem nicht gleich
				// sein
				if (ownThis.getClass() == DeputyBlock.class && ownThat.getClass() == DeputyBlock.class) {
					// Sonderbehandlung für Stellvertreterblöcke
					if (((DeputyBlock) ownThis).getParent().getGuid() != ((DeputyBlock) ownThat).getParent().getGuid())
						return false;
					else {

						/*
						 * Gleiche Parents sind nur gleich, wenn auch der UDF
						 * Index gleich ist
						 */
						if (((DeputyBlock) ownThis).getParent().getGuid() == ((DeputyBlock) ownThat).getParent().getGuid()) {
							if (((DeputyBlock) ownThis).getIndexOfParentUDF() != ((DeputyBlock) ownThat).getIndexOfParentUDF()) {
								return false;
							}
						}
					}
				} else {
					if (ownThis.getNumber() != ownThat.getNumber())
						return false;
				}
			}
			// Any connector that is not an InBlockConnector is cast to OutBlockConnector, so this
			// assumes those are the only two kinds.
			if (this instanceof InBlockConnector) {
				if (ownThis.getInConnectorPosition((InBlockConnector) this) != ownThat
						.getInConnectorPosition((InBlockConnector) connectorToCompare))
					return false;
			} else {
				if (ownThis.getOutConnectorPosition((OutBlockConnector) this) != ownThat
						.getOutConnectorPosition((OutBlockConnector) connectorToCompare))
					return false;
			}
		} else
			return ownThis == ownThat;
		/*
		 * Der Name wird nicht verglichen.
		 */
		return true;
	}

	/**
	 * Benachrichtigt alle Interessenten über eine Wertänderung des Connectors.
	 */
	protected void fireValueChanged() {
		// The listener list is transient and created on first registration, so it may be null
		// here. Then there is no one to notify.
		if (fValueChangedListener != null) {
			Vector listeners;
			synchronized (this) {
				// Notification runs on a copy taken under the lock. A listener can then add or
				// remove listeners while it is being called without disturbing this loop.
				listeners = (Vector) fValueChangedListener.clone();
			}
			for (int i = 0; i < listeners.size(); i++)
				((BlockConnectorListener) listeners.elementAt(i))
						.connectorValueChanged(this);
		}
	}

	/**
	 * Liefert das Objekt, zu dem der Connector gehört, wenn dies zutrifft. Der
	 * Connector kann auch ohne Objekt existieren.
	 * @return Owner des Connectors
	 */
	public Block getOwner() {
		return fOwner;
	}

	/**
	 * Setzt das Objekt, zu dem der Connector gehört.
	 * @param block auf den neu gesetzt wird
	 */
	public void setOwner(Block block) {
		fOwner = block;
	}

	/**
	 * Liefert den Namen des Anschlusses.
	 * @return Logo Name
	 */
	public String getName() {
		// A non-empty own name always wins. An empty or null name falls back to the owner's number
		// string. Without an owner, the raw name is returned even if it is empty or null.
		if ((fConnectorName != null && !fConnectorName.equals("")) ||  //$NON-NLS-1$
		fOwner == null
		/* Ohne Besitzer nur den Namen liefern */
		) {
			return fConnectorName;
		}

		return fOwner.getNumberString();
	}

	/**
	 * Liefert die Liste der Listener für Wertänderungen.
	 */
	private Vector getValueChangedListener() {
		// Created lazily because the field is transient. After deserialization no listeners
		// remain, and the list is rebuilt on the next registration.
		if (fValueChangedListener == null)
			fValueChangedListener = new Vector();

		return fValueChangedListener;
	}

	public boolean isConnectable() {
		return fConnectable;
	}

	/**
	 * Setzt den Negationszustand des Signals.
	 *
	 * @param negate
	 *            Negation an oder aus
	 * @throws UnsupportedOperationException
	 *             wenn der Connector keine Negation unterstützt
	 */
	public void setNegated(boolean negate) throws UnsupportedOperationException {
		// The base class stores the flag regardless of isNegatable().
		fNegated = negate;
	}

	/**
	 * Ermittelt ob das Signal, das am Connector abgegriffen wird, negiert sein
	 * kann. Diese Methode überprüft nicht, ob das Signal tatsächlich negiert
	 * ist.
	 *
	 * @return true Blockanschluß/Connector wäre negierbar, false Connector
	 *         unterstützt Negation nicht.
	 */
	public boolean isNegatable() {
		// Base connectors report that negation is unsupported, even though setNegated() still
		// records the flag.
		return false;
	}

	/**
	 * Ermittelt ob das Signal, das am Connector abgegriffen wird, negiert ist.
	 *
	 * @return true Signal ist negiert, false Signal unterstützt Negation nicht
	 *         oder ist nicht negiert.
	 * @throws UnsupportedOperationException
	 *             Signal dieses Connectors ist nicht negierbar.
	 */
	public boolean isNegated() throws UnsupportedOperationException {
		return fNegated;
	}

	public boolean isVisible() {
		return this.fVisible;
	}

	// Persistence

	/**
	 * Daten laden
	 */
	public void read(StorableInput dr) throws IOException {
		// The order must stay identical to write(): name, owner, connectable, visible, negated.
		// Changing one side alone breaks reading stored files.
		fConnectorName = dr.readString();
		fOwner = (Block) dr.readStorable();
		fConnectable = dr.readBoolean();
		fVisible = dr.readBoolean();
		fNegated = dr.readBoolean();
	}

	/**
	 * Setzt das Connectable-Flag des Connectors.
	 *
	 * @param newConnectable
	 *            das neue Flag true setzt auf connectierbar, false auf nicht
	 *            verbindbar
	 */

	public void setConnectable(boolean newConnectable) {
		fConnectable = newConnectable;
	}

	/**
	 * Modiziert den Namen des Anschlusses.
	 *
	 * @param name
	 *            der neue Name
	 */
	public void setName(String name) {
		fConnectorName = name;
	}

	/**
	 * Setzt den Sichtbarkeits-Modus des Connectors.
	 *
	 * @param newVisible
	 * <br>
	 * true Connector wird angezeigt, false Anschluß wird versteckt obwohl er
	 * existiert
	 */

	public void setVisible(boolean newVisible) {
		fVisible = newVisible;
	}

	/**
	 * Markiert das Wiring-Diagramm des Owners als modifiziert, sofern
	 * vorhanden.
	 */
	protected void setWiringDiagramModified() {
		// Either the owner or its wiring diagram may be absent; in that case nothing is marked.
		if ((this.getOwner() != null) && (this.getOwner().getWiringDiagram() != null)) {
			this.getOwner().getWiringDiagram().setModified(true);
		}
	}

	/** Gibt den Connector als String ohne Umbruch aus */
	public String toString() {
		String name = getName();
		String className = getClass().getName();
		// The leading dot is kept: "x.y.OutFoo" becomes ".OutFoo".
		className = className.substring(className.lastIndexOf('.'));
		Block owner = getOwner();

		StringBuffer blockContent = new StringBuffer();
		// The owner's number string is read here, so an owner must be set.
		blockContent.append(className).append(" ").append(name).append(" an ").append(owner).append(" - ").append(
				owner.getNumberString());
		return blockContent.toString();
	}

	// Persistence

	/**
	 * Daten Speichern
	 */
	public void write(StorableOutput dw) {
		// Field order is mirrored by read(); keep both in step.
		dw.writeString(this.fConnectorName);
		dw.writeStorable(this.fOwner);
		dw.writeBoolean(this.fConnectable);
		dw.writeBoolean(this.fVisible);
		dw.writeBoolean(this.fNegated);
	}

	/**
	 * Das entsprechende Signal für die Dokumentation
	 *
	 * @return Die Art des Signals
	 */
	public abstract int getSignalType();

	/**
	 * Ob es sich um einen Eingang oder Ausgang handelt
	 *
	 * @return Die Art der Arbeitsrichtung
	 */
	public abstract int getInputOutputType();

	/** Wie viele Connectoren sind mit diesem Verbunden */
	public abstract int getLinkedConnectorsCount();

	/**
	 * Liest das Objekt ein und setzt einen fehlenden Namen auf einen leeren
	 * String.
	 *
	 * @param in
	 *            der Eingabestrom
	 * @throws IOException
	 *             Ein-/Ausgabe-Ausnahme
	 * @throws ClassNotFoundException
	 *             Klasse nicht gefunden
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Default fields are restored first. A null name from the stream is then normalized to ""
		// so getName() can fall back to the owner's number.
		in.defaultReadObject();

		/* name defaulting */
		if (fConnectorName == null) {
			fConnectorName = ""; //$NON-NLS-1$
		}
	}

	/**
	 * Je nach Connector kann dies verschieden sein. Falls vom Connector aus ein
	 * Test auf die Hardware gewünscht ist, wird diese Methode verwendet. Der
	 * Aufrufer erhält das Ergebnis und eine Liste mit den Gründen der Ablehnung.
	 *
	 * @param hardware
	 * @param errorList
	 * @return true, wenn Test ohne Fehler durchläuft
	 */
	public boolean isAvailable(Hardware hardware, List errorList) {
		// The base connector accepts every hardware and adds nothing to errorList.
		return true;
	}

	/**
	 * Implementation of LocalizedInfo interface, returning the languagespecific
	 * name of the object instance
	 */
	public String getLocalizedName(boolean longDescription) {
		if (longDescription) {
			String name = getName();
			// The long form needs an owner. With block number "B1" and connector name "Trg" it
			// yields "B1/Trg". A connector without its own name already returns "B1" from
			// getName(), so the number is not repeated.
			String blockName = getOwner().getNumberString();
			if (!name.equals(blockName)) {
				return blockName+"/"+name;
			} else {
				return blockName;
			}
		} else {
			return getName();
		}
	}

	/**
	 * Returns the optimized localized name of the connector.
	 * An optimized localized name consists of a combination of the block name and
	 * the connector name.
	 */
	public String getLocalizedNameOptimized() {
		// For inputs, the connector name is appended only if the block has more than one input. A
		// single-input block yields just its number. Outputs use the long localized name.
		if (this instanceof InBlockConnector) {
			String name = getName();
			String blockName = getOwner().getNumberString();
			if (!name.equals(blockName)) {
				if (getOwner().getInConnectorCount() > 1) {
					return blockName + "/" + name;
				} else {
					return blockName;
				}
			} else {
				return blockName;
			}
		} else {
			return getLocalizedName(true);
		}
	}

	/**
	 * Liefert die Position des Connectors an der zugehörigen BlockFigure.
	 * Voraussetzung ist, dass der Owner des Connectors gesetzt ist.
	 *
	 * @return index innerhalb der vorhandenen connectoren des Types, 0 besitzt
	 *         den Index der Position 0.
	 */
	public abstract int getConnectorPosition();

}
