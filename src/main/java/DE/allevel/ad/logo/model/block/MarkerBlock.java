/*
 * Models marker blocks as output blocks with the prefix M and one binary input. Each marker
 * charges one unit of the marker resource. Its parameter is a MarkerParameter, created on first
 * use and initialised together with the block for simulation. For some marker numbers it picks
 * special language keys, and those keys also drive its tooltip.
 */
package DE.allevel.ad.logo.model.block;

import DE.allevel.ad.logo.model.BinaryInBlockConnector;
import DE.allevel.ad.logo.model.BlockParameter;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.HardwareFactory;
import DE.allevel.ad.logo.model.InBlockConnector;
import DE.allevel.ad.logo.model.Interpreter;
import DE.allevel.ad.logo.model.LogoConstants;
import DE.allevel.ad.logo.model.MarkerParameter;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.util.Language;

/**
 * This represents the marker blocks
 */
public class MarkerBlock extends OutputBlock {
	static final long serialVersionUID = 1;

	public static final int FIRST_OPCODE = 224;
	public static final int LAST_OPCODE = 231;

	public MarkerBlock() {

	}

	public MarkerBlock(WiringDiagram diagram) {
		super(diagram);
	}

	@Override
	protected int getDefaultOrder() {
		return 10500;
	}

	@Override
	public int[] getMemoryResources(Hardware hardware) {
		// The array has one slot per resource name known to the hardware factory. Only the slot at
		// getNumberType, which is 10 and matches getResourceIndex, is set, and the given hardware
		// is not consulted.
		int resources[] = new int[HardwareFactory.getInstance().getResourceNames().length];
		resources[getNumberType()] = 1;
		return resources;
	}

	@Override
	public String getNumberPrefix() {
		return "M"; //$NON-NLS-1$
	}

	@Override
	public int getNumberType() {
		return 0x000A;
	}

	@Override
	public BlockParameter getParameter() {
		// Lazy creation means init and any other caller get a non-null parameter without a
		// separate setup step.
		if (fOutputParameter == null) {
			fOutputParameter = new MarkerParameter(this);
		}
		return fOutputParameter;
	}

	@Override
	public int getResourceIndex() {
		return 10;
	}

	@Override
	public String getToolTipText() {
		String key = getLanguageKey();
		// The tooltip is rebuilt on every call, so it follows number or hardware changes. The key
		// itself serves as the fallback text.
		fToolTipText = Language.getString(key, key);
		return fToolTipText;
	}

	@Override
	public void init(Interpreter simulator, boolean simulate) {
		super.init(simulator, simulate);
		// The parameter is initialised after the block, using the same simulator and mode.
		getParameter().init(simulator, simulate);
	}

	@Override
	protected void initInConnectors() {
		fInConnectors = new InBlockConnector[1];
		fInConnectors[0] = new BinaryInBlockConnector(this, false, "1");
	}

	@Override
	public String getLanguageKey() {
		Hardware hardware = getHardware();
		// Only plain MarkerBlock instances get the number-specific keys. Subclasses always use the
		// inherited key.
		if (getClass() == MarkerBlock.class) {
			int key = getNumber();
			switch (key) {
			case 8:
				return "block.Marker.startupFlag";

			case 25:
				// With no hardware, or fewer than 64 digital markers, the plain key is used. For
				// example, marker 25 on hardware with 64 markers gives the White variant.
				return (hardware == null || hardware.getMaxResource(LogoConstants.RES_DIGITAL_MARKER) < 64) ? "block.Marker.OnBoardLCD" : "block.Marker.OnBoardLCDWhite";
			case 26:
				return (hardware == null || hardware.getMaxResource(LogoConstants.RES_DIGITAL_MARKER) < 64) ? "block.Marker.TDLCD" : "block.Marker.TDLCDWhite";
			case 27:
				return "block.Marker.MsgLanguage";
			case 28:
				return "block.Marker.OnBoardLCDYellow";
			case 29:
				return "block.Marker.OnBoardLCDRed";
			case 30:
				return "block.Marker.TDLCDYellow";
			case 31:
				return "block.Marker.TDLCDRed";
			}
			// Any number without a case above falls back to the inherited key.
			return super.getLanguageKey();
		} else {
			return super.getLanguageKey();
		}

	}

}
