/*
 * Binary output connector that caches its owner's computed value. calculateBinaryValue computes
 * once and then returns the cached value until setDataInvalid clears the validity flag. Outputs
 * wired in parallel are OR-combined with it, and listeners are notified only when the value
 * changes.
 */
package DE.allevel.ad.logo.model;

import CH.ifa.draw.util.StorableInput;
import CH.ifa.draw.util.StorableOutput;

import java.io.IOException;
import java.util.List;

public class BinaryOutBlockConnector extends OutBlockConnector {
	static final long serialVersionUID = 7895753665629280024L;
	private int serializedDataVersion = 1;
	transient boolean fValue = false;

	public BinaryOutBlockConnector() {
	}

	public BinaryOutBlockConnector(Block aggregat) {
		super(aggregat);
	}

	public synchronized boolean calculateBinaryValue() {
		// The flag is set before the owner is evaluated, so a re-entrant call during evaluation
		// returns the previous fValue instead of recursing. Example: owner false and a parallel
		// output true give true.
		if (!fValidData) { // Wert noch nicht berechnet?
			fValidData = true;
			boolean newValue = getOwner().calculateBinaryValue();
			// parallel geschaltete Ausgänge werden ODER-verknüpft
			List parallelConnectorsVector = findParallelOutBlockConnectors();
			for (int i = 0; i < parallelConnectorsVector.size(); i++) {
			   	newValue = newValue || 
					((BinaryOutBlockConnector)parallelConnectorsVector
					.get(i)).getOwner().calculateBinaryValue();
			}
			if (newValue != fValue) {
				fValue = newValue;
				fireValueChanged();
			}
		}
		return fValue;
	}

	public boolean getBinaryValue() {
		return fValue;
	}

	public void read(StorableInput dr) throws IOException {
		super.read(dr);
	}

	public void write(StorableOutput dw) {
		super.write(dw);
	}

	public int getSignalType() {
		return 0;
	}

	public boolean isNegatable() {
		return true;
	}

	/**
	 * Resets the cache to false without firing an event, so a later true result counts as a change
	 * and notifies listeners.
	 */
	public void setDataInvalid() {
		super.setDataInvalid();
		this.fValue = false;
	}

	/**
	 * Sets the value directly, without firing an event or touching the validity flag.
	 */
	public void setBinaryValue(boolean binaryValue) {
		this.fValue = binaryValue;
	}
}
