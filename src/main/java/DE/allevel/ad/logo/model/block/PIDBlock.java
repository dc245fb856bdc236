/*
 * Analog block with four inputs (two binary, one analog, one parameter) and one analog output. The
 * output is computed by the PIDParameter from the A/M, R and PV inputs on every read. The block
 * also keeps transient AQ, PV and SP samples that are set from outside during an online test. The
 * trend-view getters return these samples for online-test requests and otherwise read the
 * parameter's own measurements. The SP sample counts as valid only while its source block is
 * watched by the active drawing view's online test tool.
 */
package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.View;
import DE.allevel.ad.logo.model.Analog;
import DE.allevel.ad.logo.model.AnalogBlock;
import DE.allevel.ad.logo.model.AnalogInBlockConnector;
import DE.allevel.ad.logo.model.AnalogOutBlockConnector;
import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.IntegerOrBlockReference;
import DE.allevel.ad.logo.model.OutBlockConnector;
import DE.allevel.ad.logo.model.PIDParameter;
import DE.allevel.ad.logo.model.ParameterInBlockConnector;
import DE.allevel.ad.logo.model.ParameterSetListener;
import DE.allevel.ad.logo.model.SpecialBlock;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.pdraw.simulation.OnlineTestTool;
import DE.allevel.ad.pdraw.standard.LogoDrawingView;

import java.util.List;

public class PIDBlock extends SpecialBlock implements AnalogBlock {
	static final long serialVersionUID = 0;

	private int serializedDataVersion = 1;

	public PIDBlock() {}

	public PIDBlock(WiringDiagram wiringDiagram) {
		super(wiringDiagram);
	}

	protected void initInConnectors() {
		// Connector order matters: calculateAnalogValue reads indexes 0, 1 and 2 by position, and
		// the parameter sits at index 3.
		fInConnectors = new InBlockConnector[4];

		fInConnectors[0] = new BinaryInBlockConnector(this, false, "A/M");
		fInConnectors[1] = new BinaryInBlockConnector(this, false, "R");

		fInConnectors[2] = new AnalogInBlockConnector(this, 0.0, "PV");

		String name = "DE.allevel.ad.logo.model.PIDParameter";

		fInConnectors[3] = new ParameterInBlockConnector(this, name, "Par");
	}

	protected void initOutConnectors() {
		fOutConnectors = new OutBlockConnector[1];

		fOutConnectors[0] = new AnalogOutBlockConnector(this);
	}

	public void addMeasurementBoundsChangedListener(ParameterSetListener listener) {
		getParameter().addParameterSetListener(listener);
	}

	public void removeMeasurementBoundsChangedListener(ParameterSetListener listener) {
		getParameter().removeParameterSetListener(listener);
	}

	public void collectSensors(List sensorContainer) {
		// Assumes the parameter implements Analog; the sensor of its measurement is appended to
		// the caller's list.
		Analog analogParameter = (Analog) getParameter();
		sensorContainer.add(analogParameter.getMeasurement().getSensor());
	}

	public double getAnalogValue() {
		// Nothing is cached: each read recomputes through the parameter.
		return calculateAnalogValue();
	}

	public double calculateAnalogValue() {
		boolean input1 = ((BinaryInBlockConnector) getInConnector(0))
		        .calculateBinaryValue();

		boolean input2 = ((BinaryInBlockConnector) getInConnector(1))
		        .calculateBinaryValue();

		double input3 = ((AnalogInBlockConnector) getInConnector(2))
		        .calculateAnalogValue();

		return ((PIDParameter) getParameter()).calculateAnalogValue(input1, input2,
		        input3);
	}

	/**
	 * Online-test samples are transient, so they are not serialized and read 0 after
	 * deserialization until set again.
	 */
	private transient int fCurAQ;

	private transient int fCurPV;

	private transient int fCurSP;

	private transient boolean fObserved = false;

	/** a invalid sample value, when the value is observed but not avaliable */
	public final static int INVALID_SAMPLE_VALUE = -1;

	/**
	 * @param newValue
	 *            the newValue to set
	 */
	public void setOnlineTestAQ(int newValue) {
		fCurAQ = newValue;
	}

	/**
	 * @param newValue
	 *            the newValue to set
	 */
	public void setOnlineTestPV(int newValue) {
		fCurPV = newValue;
	}

	/**
	 * @param newValue
	 *            the newValue to set
	 */
	public void setOnlineTestSP(int newValue) {
		fCurSP = newValue;
	}

	public void setOnlineTestObserved(boolean observed) {
		fObserved = observed;
	}

	public boolean isOnlineTestObserved() {
		return fObserved;
	}

	/**
	 * @return the amplifiedAQMeasurement
	 */
	public int getTrendviewAQ(boolean isOnlineTest) {
		if (isOnlineTest) {
			return fCurAQ;
		}
		else {
			return ((PIDParameter) getParameter()).getAmplifiedAQ().getCurrentValue();
		}
	}

	/**
	 * @return the amplifiedPVMeasurement
	 */
	public int getTrendviewPV(boolean isOnlineTest) {
		if (isOnlineTest) {
			return fCurPV;
		}
		else {
			return ((PIDParameter) getParameter()).getAmplifiedXProperties()
			        .getCurrentValue();
		}
	}

	/**
	 * @return the amplifiedSPMeasurement
	 */
	public int getTrendviewSP(boolean isOnlineTest) {

		// Outside an online test, the setpoint's own value is used. During one, a referenced
		// setpoint returns the last sampled SP and a fixed one returns its value. Either case
		// gives INVALID_SAMPLE_VALUE (-1) when isSPAvailable is false.
		IntegerOrBlockReference ref = ((PIDParameter) getParameter()).getSetpoint();

		if (!isOnlineTest) {
			return ref.getValue();
		}
		else {

			if (isSPAvailable(isOnlineTest)) {

				if (ref.isReference()) {
					return fCurSP;
				}
				else {
					return ref.getValue();
				}
			}
			else {
				return INVALID_SAMPLE_VALUE;
			}
		}
	}

	public boolean isSPAvailable(boolean isOnlineTest) {

		IntegerOrBlockReference ref = ((PIDParameter) getParameter()).getSetpoint();

		// Always true outside an online test or when the setpoint has no reference. With a
		// reference, it is true only if the active top-level view is a LogoDrawingView whose tool,
		// cast to OnlineTestTool, is watching the referenced block.
		if (isOnlineTest) {
			if (ref.getReference() != null) {

				View view = Application.getInstance()
				        .getActiveMDIManager().getActiveTopLevelView();

				if (view instanceof LogoDrawingView) {
					if (((OnlineTestTool) ((LogoDrawingView) view).tool())
					        .isBlockWatched(ref.getReferenceToBlock())) {
						return true;
					}
					else {
						return false;
					}
				}
				else {
					return false;
				}
			}
			else {
				return true;
			}
		}
		else {
			return true;
		}
	}

}
