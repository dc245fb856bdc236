/*
 * Translates FUP block names into KOP block names using a fixed table that each instance builds
 * once, when its field initializer runs. createMapping fills a Hashtable keyed by FUP name whose
 * values are Lists of KOP names, using one addMappingEntry overload for several targets and
 * another for a single target. The public getKopBlocks walks a list of FUP names, looks each one
 * up through the private single-name getKopBlocks, and joins the results into one list.
 */
package DE.allevel.ad.kop.model;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class FupKopBlockMapping
{
	
	/**
	 * Filled during field initialization, so an override of createMapping in a subclass runs
	 * before that subclass's own fields are initialized and must not rely on them.
	 */
	protected Hashtable fFupKopBlockMapping = createMapping();
	

	
	protected Hashtable createMapping()
	{
		Hashtable mapping = new Hashtable();
		
		String name;
		
		// Only these four FUP names map to differently named KOP blocks. Input and Output each
		// yield two KOP names, in array order, and getKopBlocks returns them in that same order.
		addMappingEntry(mapping, "Input", new String[]{"Contact", "NegativContact"});		
		addMappingEntry(mapping, "AnalogInput", "AnalogContact");
		addMappingEntry(mapping, "Output", new String[]{"Coil", "NegativCoil"});		
		addMappingEntry(mapping, "AnalogOutput", new String[]{"AnalogCoil"});
		
		
		// Every remaining entry maps a FUP name to a one-element list holding the same name, and
		// name is only a reused scratch variable. Adding the same key twice would replace the
		// earlier list, since Hashtable.put overwrites.
		name = "PecAnd";
		addMappingEntry(mapping, name, name);
		name = "PecNand";
		addMappingEntry(mapping, name, name);
		name = "AnalogComparator";
		addMappingEntry(mapping, name, name);
		name = "AnalogTrigger";
		addMappingEntry(mapping, name, name);
		name = "AsymPulseGenerator";
		addMappingEntry(mapping, name, name);
		name = "Clock";
		addMappingEntry(mapping, name, name);
		name = "ComfortSwitch";
		addMappingEntry(mapping, name, name);
		name = "Counter";
		addMappingEntry(mapping, name, name);
		name = "HoursCounter";
		addMappingEntry(mapping, name, name);		
		name = "LatchingRelay";
		addMappingEntry(mapping, name, name);
		name = "Message";
		addMappingEntry(mapping, name, name);
		name = "OffDelay";
		addMappingEntry(mapping, name, name);
		name = "OnDelay";
		addMappingEntry(mapping, name, name);		
		name = "OnOffDelay";
		addMappingEntry(mapping, name, name);
		name = "PulseRelay";
		addMappingEntry(mapping, name, name);
		name = "Random";
		addMappingEntry(mapping, name, name);
		name = "RetentiveOnDelay";
		addMappingEntry(mapping, name, name);		
		name = "StairsSwitch";
		addMappingEntry(mapping, name, name);		
		name = "SymPulseGenerator";
		addMappingEntry(mapping, name, name);
		name = "Trigger";
		addMappingEntry(mapping, name, name);
		name = "WipingRelay";
		addMappingEntry(mapping, name, name);
		name = "WipingRelayPEC";
		addMappingEntry(mapping, name, name);
		name = "YearClock";
		addMappingEntry(mapping, name, name);
		name = "Softkey";
		addMappingEntry(mapping, name, name);
		name = "ShiftRegister";
		addMappingEntry(mapping, name, name);		
		name = "Amplifier";
		addMappingEntry(mapping, name, name);
		name = "AnalogWatchdog";
		addMappingEntry(mapping, name, name);
		name = "AnalogDeltaTrigger";
		addMappingEntry(mapping, name, name);
		name = "AnalogMux";
		addMappingEntry(mapping, name, name);
		name = "RampControl";
		addMappingEntry(mapping, name, name);
		name = "PID";
		addMappingEntry(mapping, name, name);
		name = "AnalogMaths";
		addMappingEntry(mapping, name, name);
		name = "PWM";
		addMappingEntry(mapping, name, name);		
		name = "MathDetection";				
		addMappingEntry(mapping, name, name);
		name = "AverageValue";				
		addMappingEntry(mapping, name, name);
		name = "AnalogFilter";				
		addMappingEntry(mapping, name, name);
		name = "MaxMin";				
		addMappingEntry(mapping, name, name);
		name = "DataLog";				
		addMappingEntry(mapping, name, name);
		name = "AstronomicalClock";				
		addMappingEntry(mapping, name, name);
		name = "NetworkNode";				
		addMappingEntry(mapping, name, name);
		name = "AnalogNetworkNode";				
		addMappingEntry(mapping, name, name);
		name = "SOutput";				
		addMappingEntry(mapping, name, name);
		name = "SAnalogOutput";				
		addMappingEntry(mapping, name, name);
		name = "StopWatch";				
		addMappingEntry(mapping, name, name);
		name = "Float2Integer";				
		addMappingEntry(mapping, name, name);
		name = "Integer2Float";				
		addMappingEntry(mapping, name, name);

		return mapping;		
	}
	
	
	private void addMappingEntry(Hashtable mapping, String fupBlockName, String[] kopBlockNames)
	{
		// Copies the array into a new list sized to its length, so later changes to the caller's
		// array do not reach the table.
		List kopBlockList = new ArrayList( kopBlockNames.length );
				
		for (int i=0; i < kopBlockNames.length; i++)
		{
			String kopBlockName = kopBlockNames[i];
			kopBlockList.add(kopBlockName);			
		}		
		mapping.put(fupBlockName, kopBlockList);				
	}
	
	
	private void addMappingEntry(Hashtable mapping, String fupBlockName, String kopBlockName)
	{
		List kopBlockList = new ArrayList( 1 );		
		kopBlockList.add(kopBlockName);		
		mapping.put(fupBlockName, kopBlockList);				
	} 
	
	
	/**
	 * Returns null for a name that is not a key, and a null name makes Hashtable.get throw
	 * NullPointerException.
	 */
	private List getKopBlocks(String fupBlockName)
	{
		return (List) fFupKopBlockMapping.get( fupBlockName );		
	}
	
	
	/**
	 * The result keeps input order and duplicates: ["Input", "Counter", "Foo"] gives ["Contact",
	 * "NegativContact", "Counter"]. Every element must be a String or the cast throws
	 * ClassCastException, and an empty list gives an empty result.
	 */
	public List getKopBlocks(List fupBlocks)
	{
		List kopBlocks = new ArrayList();
		
		Iterator fupBlockIterator = fupBlocks.iterator();
		while (fupBlockIterator.hasNext())
		{
			String fupBlockName = (String) fupBlockIterator.next();
			
			// unknown FUP blocks are skipped
			List kopBlockNames = getKopBlocks(fupBlockName);
			if (kopBlockNames != null)
			{
				// addAll copies the stored names into the new result list, so a caller editing the
				// returned list does not change the table.
				kopBlocks.addAll( kopBlockNames );
			}
		}
		
		return kopBlocks;
	}
	

}
