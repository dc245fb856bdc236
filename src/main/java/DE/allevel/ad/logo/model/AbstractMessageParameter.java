/*
 * Drives a message block. Each simulation step feeds the enable input into calculateValue, which
 * decides whether the message is shown. When acknowledgement is switched on, the message stays
 * shown after the input falls until messageReceipt marks it acknowledged. getValue wraps that
 * decision and publishes changes as parameter update events with a refreshed parameter text.
 * Transient edge and timing fields carry state between steps, and init resets the input edge
 * state.
 */
package DE.allevel.ad.logo.model;

import DE.allevel.ad.logo.dialog.comp.MessageDisplay;
import DE.allevel.ad.logo.dialog.comp.MessageReceiptListener;
import DE.allevel.ad.logo.util.MessageGlobalInfo;

import java.sql.Time;
import java.util.Date;

public class AbstractMessageParameter extends ProtectionParameter implements MessageReceiptListener {

	/**
	 * serialVersionUID is used to identify each version of this class for Java's deserialization.
	 */
	static final long   serialVersionUID       = 1;

	private int         serializedDataVersion  = 2;

	/**
	 * Stays null until getPriority first asks the message manager for a free priority; setting it
	 * back to null makes the next getPriority call fetch a new one.
	 */
	protected Integer	fPriority			   = null;
	private boolean 	fReceipt			   = false;
	private boolean 	fReceiptDone		   = true;
	private boolean 	fShowDetailInParamText;

	protected int fMsgNumber = -1;

	/**
	 * Transient fields are skipped by Java serialization, so after deserializing they start at
	 * false and zero.
	 */
	private transient boolean fOldInput1 = false;
	private transient long fEnableTime = 0;
	private transient long fLastUpdateTime;
	private transient boolean fLastValue;

	public AbstractMessageParameter(Block block) {
		super(block);
		fParameter = 1;
	}

	public MessageManager getMessageManager() {
		return getBlock().getWiringDiagram().getMessageManager();
	}

	public MessageGlobalInfo getMessageGlobalInfo() {
		return getBlock().getWiringDiagram().getMessageGlobalInfo();
	}

	/*
	 * Wird von getValue(boolean) aufgerufen
	 */
	@Override
	protected boolean calculateValue(boolean input1) {
		final boolean result;
		if (input1) {	// Meldung soll angezeigt werden
			result = true;

			// The enable time is captured only when the previous result was false, so it marks the
			// start of a display period rather than each step.
			if (!this.fLastValue) {
				this.fEnableTime = fInterpreter.getCurrentSimulationClockTime();
			}

			this.setReceiptDone(true);
		} else {
			// Falling edge of the input: the message now needs an acknowledgement. Without receipt
			// mode, isReceiptDone still returns true, so the result turns false at once. With it,
			// inputs true, true, false give results true, true, true, and the result stays true
			// until messageReceipt is called.
			if (this.fOldInput1) { // flanke
				this.setReceiptDone(false);
			}

			if (this.isReceiptDone()) {
				result = false;
			} else {
				result = true;
			}
		}

		if (this.fOldInput1 != input1) {
			getParameterUpdateEvent().setBinaryValue("I0", input1);
			this.fOldInput1 = input1;

			fCurrentParameterText = calculateCurrentParameterText();
			fireParameterUpdateEvent();

		}
		final long currentTime = fInterpreter.getCurrentSimulationClockTime();
		// Apart from input changes, the text is recomputed only when more than 1000 clock units
		// have passed since the last refresh.
		if (currentTime - fLastUpdateTime > 1000) { // hoechstens einmal pro Sekunde aktualisieren
			fLastUpdateTime = currentTime;
			fCurrentParameterText = calculateCurrentParameterText();
		}

		fLastValue = result;

		return result;
	}

	public boolean getEnableInput() {
		return this.fOldInput1;
	}

	public int getMsgNumber() {
		return this.fMsgNumber;
	}

	// Ohne gesetzte Prioritaet wird eine freie Prioritaet vergeben
	public Integer getPriority() {
		if (this.fPriority == null) {
			this.fPriority = getMessageManager().getFreePriority();
		}

		return this.fPriority;
	}

	@Override
	public boolean getValue(boolean input1) {
		final boolean result;
		result = calculateValue(input1);
		getParameterUpdateEvent().setBinaryValue(result);
		// The binary value on the event is updated on every call, but the event is fired only when
		// the result changes.
		if (fLastBinaryValue != result) {
			fCurrentParameterText = calculateCurrentParameterText();
			fireParameterUpdateEvent();
			fLastBinaryValue = result;
		}

		return result;
	}

	@Override
	public void init(Interpreter interpreter, boolean forceReset) {
		super.init(interpreter, forceReset);

		this.fOldInput1 = false;

		this.setReceiptDone(true);
		getParameterUpdateEvent().setBinaryValue("I0", false);
		fCurrentParameterText = calculateCurrentParameterText();
		fireParameterUpdateEvent();
	}

	public boolean isReceipt() {
		return this.fReceipt;
	}

	public boolean isReceiptDone() {
		// When receipt mode is off, the message counts as acknowledged regardless of fReceiptDone.
		return this.isReceipt() ? this.fReceiptDone : true;
	}

	@Override
	public void messageReceipt(MessageDisplay messageDisplay) {
		this.setReceiptDone(true);
	}

	public void setMsgNumber(int newMsgNumber) {
		this.fMsgNumber = newMsgNumber;
	}

	public void setPriority(Integer newPriority) {
		this.fPriority = newPriority;
	}

	public void setReceipt(boolean newReceipt) {
		this.fReceipt = newReceipt;

		// Both branches end the same way: an acknowledgement is pending exactly when the enable
		// input is currently high.
		if (newReceipt) {
			if (!this.fOldInput1) {	// Meldung nicht angezeigt
				this.setReceiptDone(true);
			} else {				// Meldung angezeigt
				this.setReceiptDone(false);
			}

		} else {
			if (this.fOldInput1) {	// Meldung soll angezeigt werden
				this.setReceiptDone(false);
			} else {
				this.setReceiptDone(true);
			}

		}
	}

	public void setReceiptDone(boolean newReceiptDone) {
		this.fReceiptDone = newReceiptDone;
	}

	public Time getEnableTime() {
		return new Time(this.fEnableTime);
	}

	public void setEnableTime(Time newTime) {
		this.fEnableTime = newTime.getTime();
	}

	public Date getEnableDate() {
		return new Date(this.fEnableTime);
	}

	public void setEnableDate(Date newDate) {
		this.fEnableTime = newDate.getTime();
	}

	public Time getCurrentTime() {
		if (fInterpreter != null) {
			return new Time(this.fInterpreter.getCurrentSimulationClockTime());
		} else {
			// Without an interpreter, the wall clock is used instead of the simulation clock.
			return new Time(System.currentTimeMillis());
		}
	}

	public void setCurrentTime(Time value) {
		// Always throws; the current time is only ever derived from a clock.
		throw new IllegalStateException("The method " + getClass().getName() + ".setCurrentTime(Time) is not supported");
	}

	public void setCurrentDate(Date value) {
		throw new IllegalStateException("The method " + getClass().getName() + ".setCurrentDate(Date) is not supported");
	}

	public Date getCurrentDate() {
		if (fInterpreter != null) {
			return new Date(this.fInterpreter.getCurrentSimulationClockTime());
		} else {
			return new Date(System.currentTimeMillis());
		}
	}
	
	/**
	 * Liefert den ParametertextModus (true, wenn Details im Parametertext anzuzeigen sind)
	 */
	public boolean getParameterTextMode() {
		return fShowDetailInParamText;
	}

	/**
	 * Setzt den ParametertextModus (true, wenn Details im Parametertext anzuzeigen sind)
	 */	
	public void setParameterTextMode(boolean printDetail) {
		fShowDetailInParamText = printDetail;
	}
	
	public int getNrOfMessageLines() {
		Hardware hd = getBlock().getHardware();
		// Hardware that offers the six-line message feature gets six lines; any other hardware
		// gets four.
		if (hd.supports("supportSixLinesMessage")) {
			return 6;	
		} else {
			return 4;
		}
			
	}
}
