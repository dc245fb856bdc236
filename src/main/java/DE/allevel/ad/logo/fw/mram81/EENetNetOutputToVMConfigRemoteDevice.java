/*
 * Holds one 13-element int array and copies it into a Mem buffer at a given pointer, or replaces
 * it with the 13 values loaded from there.
 */
package DE.allevel.ad.logo.fw.mram81;

public class EENetNetOutputToVMConfigRemoteDevice extends EENetNetOutputToVMConfig {
	public EENetNetOutputToVMConfigRemoteDevice() {super();}
	private int[] RemoteDeviceConfig = new int[13];
	/**
	 * Stores the caller's array itself, not a copy, so later changes made through either reference
	 * show up here.
	 */
	public void SetRemoteDeviceConfig(int[] ArrayValue) {RemoteDeviceConfig=ArrayValue;}
	public int[] GetRemoteDeviceConfig() {return RemoteDeviceConfig;}
	static Class<?> GetClass() {try{return Class.forName("DE.allevel.ad.logo.fw.mram81.EENetNetOutputToVMConfigRemoteDevice");} catch (ClassNotFoundException e) {} return null;}
	public static int GetSize() {return 13;}
	public static int GetCount(Mem TheMem) {return TheMem.GetCount(GetClass());}

	@Override
	void CompileIntoMemory(int ptr, Mem TheMem) {
		TheMem.PutIntegers(ptr + 0, RemoteDeviceConfig, 1, 13);
	}
	@Override
	void DeCompileFromMemory(int ptr, Mem TheMem) {
		RemoteDeviceConfig= TheMem.LoadIntegers(ptr + 0, 1, 13);
	}
}
