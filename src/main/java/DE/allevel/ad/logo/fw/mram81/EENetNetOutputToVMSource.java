/*
 * Packs three one-bit flags and a five-bit Reserved value into the single byte that GetSize
 * reports, and unpacks that byte back into the four fields.
 */
package DE.allevel.ad.logo.fw.mram81;

public class EENetNetOutputToVMSource extends Entry {
	public EENetNetOutputToVMSource() {super();}
	private int VmFlag;
	public void SetVmFlag(int VmFlag) {this.VmFlag = VmFlag;}
	public int GetVmFlag() {return VmFlag;}
	private int RemoteDeviceFlag;
	public void SetRemoteDeviceFlag(int RemoteDeviceFlag) {this.RemoteDeviceFlag = RemoteDeviceFlag;}
	public int GetRemoteDeviceFlag() {return RemoteDeviceFlag;}
	private int SlaverFlag;
	public void SetSlaverFlag(int SlaverFlag) {this.SlaverFlag = SlaverFlag;}
	public int GetSlaverFlag() {return SlaverFlag;}
	private int Reserved;
	public void SetReserved(int Reserved) {this.Reserved = Reserved;}
	public int GetReserved() {return Reserved;}
	static Class<?> GetClass() {try{return Class.forName("DE.allevel.ad.logo.fw.mram81.EENetNetOutputToVMSource");} catch (ClassNotFoundException e) {} return null;}
	public static int GetSize() {return 1;}
	public static int GetCount(Mem TheMem) {return TheMem.GetCount(GetClass());}

	@Override
	void CompileIntoMemory(int ptr, Mem TheMem) {
		// Each field is masked before shifting, so only its low bits survive: VmFlag=1,
		// RemoteDeviceFlag=0, SlaverFlag=1, Reserved=2 gives 1|0|4|16 = 21, while a VmFlag of 3 is
		// stored as 1.
		int Composition =
					  (VmFlag & 1) << 0
					| (RemoteDeviceFlag & 1) << 1
					| (SlaverFlag & 1) << 2
					| (Reserved & 31) << 3;
		TheMem.PutByte(ptr + 0, Composition);
	}
	@Override
	void DeCompileFromMemory(int ptr, Mem TheMem) {
		int Decomposition = TheMem.LoadByte(ptr + 0);
		VmFlag = ((Decomposition >> 0) & 1);
		RemoteDeviceFlag = ((Decomposition >> 1) & 1);
		SlaverFlag = ((Decomposition >> 2) & 1);
		// Reserved takes bits 3 to 7; for 21, 21 >> 3 is 2.
		Reserved = ((Decomposition >> 3) & 31);
	}
}
