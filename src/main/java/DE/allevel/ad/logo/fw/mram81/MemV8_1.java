/*
 * Registers the layout table of one image: each record type with its absolute offset, byte size
 * and element count.
 */
package DE.allevel.ad.logo.fw.mram81;

public class MemV8_1 extends Mem
{
	/**
	 * Records overlap. Tracedata and Tracetiming share the 200 slots of 28 bytes at 4122, inside
	 * TracelogArea (4122+5602=9724). EENetParameter's 64 five-byte slots start the
	 * EecpVmMappingConfig block at 51597. EeCircuitBinFile's 102890 bytes from 10521 cover every
	 * later region, up to 84511+28900=113411.
	 */
	public MemV8_1()
	{
		AddAccessableEntry("EeDatalogArea",21,4101,1);
		AddAccessableEntry("Tracedata",4122,28,200);
		AddAccessableEntry("Tracetiming",4122,28,200);
		AddAccessableEntry("TracelogArea",4122,5602,1);
		AddAccessableEntry("EeTdPowerOnScreen",9724,125,1);
		// The four 30-byte slots start 4 bytes into EeHttpUsersData and end at 9973, inside its
		// 128 bytes.
		AddAccessableEntry("EeHttpUser",9853,30,4);
		AddAccessableEntry("EeHttpUsersData",9849,128,1);
		AddAccessableEntry("EeBmSetting",9977,220,1);
		AddAccessableEntry("DynamicServerFilter",10197,33,1);
		AddAccessableEntry("EePcSetting",10197,33,1);
		AddAccessableEntry("EeCommonSetting",10230,32,1);
		AddAccessableEntry("EeRetentiveData",10262,259,1);
		AddAccessableEntry("EeBinFileHead",10521,48,1);
		AddAccessableEntry("AnalogOutputTable",10585,17,1);
		AddAccessableEntry("EeProgramSetting",10569,51,1);
		AddAccessableEntry("EeMessageConfigure",10620,14603,1);
		AddAccessableEntry("EeFbNameConfigure",25223,1802,1);
		AddAccessableEntry("EeProgramConfigure",27025,9904,1);
		AddAccessableEntry("EePrgLineUdfInst",36999,3,400);
		AddAccessableEntry("EePaUdfInst",38199,2,192);
		AddAccessableEntry("EeUdfInstDef",38583,5,64);
		AddAccessableEntry("EeUdfDescDef",38903,86,16);
		AddAccessableEntry("EeTopUdfInfo",40279,62,64);
		AddAccessableEntry("EeUdfTable",36929,7318,1);
		AddAccessableEntry("EecpConnConfig",44253,22,8);
		AddAccessableEntry("EecpTransConfig",44429,28,256);
		AddAccessableEntry("EecpNetConfig",44247,7350,1);
		AddAccessableEntry("EENetParameter",51597,5,64);
		AddAccessableEntry("EecpVmMappingConfig",51597,2784,1);
		AddAccessableEntry("EEBMDatalogConfiguredValue",54383,4,32);
		AddAccessableEntry("EeDatalogConfigure",54381,130,1);
		AddAccessableEntry("EeLayout",54511,30000,1);
		AddAccessableEntry("EeMsgUtf8",84511,28900,1);
		AddAccessableEntry("EeCircuitBinFile",10521,102890,1);
	}
}
