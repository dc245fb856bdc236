/*
 * Adapts the Logo2 hardware model to one device type: it translates symbolic address keys into
 * device addresses, maps block names and numbers to program opcodes and back, and lays out the
 * device's memory regions. It also supplies that device's compiler and linker. Before an upload or
 * download, the superclass preparation runs first and then checkPassword; checkPassword reads the
 * password flag and the stored password from the device, asks the user for the password and clears
 * the active flag on a match. Reading function parameters and summer/wintertime data shares one
 * communication buffer: block mode is turned off, a command byte is written, the buffer is read,
 * and block mode is always restored.
 */
package DE.allevel.ad.logo.model.hardware;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.SplittedDlg;
import DE.allevel.ad.logo.app.dialog.ControlPanel;
import DE.allevel.ad.logo.comm.DataTransfer;
import DE.allevel.ad.logo.comm.TransmissionFailedException;
import DE.allevel.ad.logo.dialog.comp.GetPasswordPanel;
import DE.allevel.ad.logo.model.Block;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.Hours;
import DE.allevel.ad.logo.model.Logo;
import DE.allevel.ad.logo.model.Logo2;
import DE.allevel.ad.logo.model.Minutes;
import DE.allevel.ad.logo.model.ParameterItemTableLogo3;
import DE.allevel.ad.logo.model.Seconds;
import DE.allevel.ad.logo.model.TimeUnit;
import DE.allevel.ad.logo.model.WiringDiagram;
import DE.allevel.ad.logo.model.block.InputBlock;
import DE.allevel.ad.logo.model.block.OutputBlock;
import DE.allevel.ad.logo.model.visitor.build.CompilerFromHardware;
import DE.allevel.ad.logo.model.visitor.build.CompilerFromLogo3;
import DE.allevel.ad.logo.model.visitor.build.CompilerToHardware;
import DE.allevel.ad.logo.model.visitor.build.CompilerToLogo3;
import DE.allevel.ad.logo.model.visitor.build.LinkerToLogo;
import DE.allevel.ad.logo.model.visitor.build.LinkerToLogo3;
import DE.allevel.ad.logo.util.AnchorMemory8;
import DE.allevel.ad.logo.util.ExceptionAlreadyHandledException;
import DE.allevel.ad.logo.util.Global;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.Log;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.Memory;
import DE.allevel.ad.logo.util.MessageMemory8;
import DE.allevel.ad.logo.util.ParameterMemory8;
import DE.allevel.ad.logo.util.ProgramException;
import DE.allevel.ad.logo.util.ProgramMemory8;

import java.io.ByteArrayOutputStream;
import java.util.Dictionary;
import java.util.Hashtable;

public class Modular0 extends Logo2 {

	static final long serialVersionUID = 1;
	private int serializedDataVersion = 1;

	/**
	 * Set only during an upload, and only when the password read from the device is non-blank; it
	 * is never cleared here.
	 */
	protected String uploadPsw;

	static {
		// Registers the capability dictionary under this class's name when the class is first
		// loaded.
		cSystemInfoDict.put("Modular0", getSystemInfo());
	}

	/**
	 * Symbolic keys, not device addresses; getAdress turns them into real addresses, so callers
	 * always pass these through it.
	 */
	protected static int ADR_COMMUNICATION_BUFFER = 0x3000;
	protected static int ADR_READ_FUNCTION_PARAM = 0x3001;
	protected static final int ADR_READ_SWT_PARAM = 0x3002;
	protected static final int ADR_READ_SWT_SETTING = 0x3003;
	protected static final int ADR_WRITE_SWT_PARAM = 0x3004;
	protected static final int ADR_WRITE_SWT_SETTING =0x3005;
	protected static int ADR_PASSWORD = 0x3006;
	protected static int ADR_PASSWORD_FLAG = 0x3008;
	protected static int ADR_SET_PASSWORD_ACTIVE = 0x3009;
	protected static int ADR_CLEAR_PASSWORD_ACTIVE= 0x300A;

/**
 * Inverse of getOpcodeCO, giving the one-based block number within each opcode range. Example:
 * opcode 0xea (234) falls in the 0xe8 range, so 234 - 232 + 9 = 11, which is Output 11. Opcodes
 * 0xfc to 0xfe give 0, and 0xf8 to 0xfb and 0xff throw.
 */
public int calculateBlockNumber(int opcode) throws IllegalArgumentException {
	if (opcode < 0xd8)
		return opcode - 192 + 1 ;
	else if (opcode < 0xe0)
		return opcode - 216 + 1;
	else if (opcode < 0xe8)
		return opcode - 224 + 1;
	else if (opcode < 0xf0)
		return opcode - 232 + 9;
	else if (opcode < 0xf8)
	    return opcode - 240 + 1;
	else if (opcode < 0xfc)
		throw new IllegalArgumentException() ;
	else if (opcode < 0xff)
		return 0;
	else
		throw new IllegalArgumentException();
}
public void clearPasswordOnLogo(DataTransfer dt) throws TransmissionFailedException {
	dt.writeByte(getAdress(ADR_CLEAR_PASSWORD_ACTIVE),0);
}
/**
 * Keys not handled here fall through to the superclass, so this mapping only overrides the keys
 * listed.
 */
public int getAdress(int name)
{
	if (name == ADR_COMMUNICATION_BUFFER)
		return 0xfb00;
	else if (name == ADR_READ_FUNCTION_PARAM)
		return 0x4403;
	else if (name == ADR_READ_SWT_PARAM)
		return 0x4401;
	else if (name == ADR_READ_SWT_SETTING)
		return 0x4402;
	else if (name == ADR_WRITE_SWT_PARAM)
		return 0x4301;
	else if (name == ADR_WRITE_SWT_SETTING)
		return 0x4302;
	else if (name == ADR_PASSWORD)
		return 0x0001;
	else if (name == ADR_PASSWORD_FLAG)
		return 0x48ff;
	else if (name == ADR_SET_PASSWORD_ACTIVE)
		return 0x4801;
	else if (name == ADR_CLEAR_PASSWORD_ACTIVE)
		return 0x4800;
	else
		return super.getAdress(name);
}
public void setPasswordOnLogo(DataTransfer dt) throws TransmissionFailedException {
	dt.writeByte(getAdress(ADR_SET_PASSWORD_ACTIVE),0);
}
/**
 * Sends the drawing's password as a fixed 10-byte field, encoded with the platform default charset
 * and padded with zeros; uploadPassword later reads it back up to the first zero.
 */
public void downloadPassword(DataTransfer dt)	throws TransmissionFailedException {
	String password = fDownloadedWiringDiagram.getDrawingProperties().getPassword();
	byte[] byteArr = password.getBytes();
	int[] arr = new int[10];
	for (int i = 0;i < byteArr.length; i++)
		arr[i] = byteArr[i];
	for(int i=byteArr.length;i<10;i++)
			arr[i] = 0;
	dt.writeByteArray(getAdress(ADR_PASSWORD), arr);
}
/**
 * The parameter bytes are written to the shared buffer with block mode off. Block mode is switched
 * back on before the command byte is written, which makes the device take the data from the
 * buffer.
 */
public void downloadSummerWintertime(DataTransfer dt,
	int[] param) throws UnsupportedOperationException, TransmissionFailedException {
		dt.setBlockMode(false);
		dt.writeByteArray(getAdress(ADR_COMMUNICATION_BUFFER), param);
		dt.setBlockMode(true);
		dt.writeByte(getAdress(ADR_WRITE_SWT_PARAM), 0);
}
/**
 * The setting byte is always written. The parameter transfer only happens when param is non-null,
 * so passing null changes the setting alone.
 */
public void downloadSummerWintertime(DataTransfer dt,
	int setting, int[] param) throws 	UnsupportedOperationException, TransmissionFailedException {
	dt.writeByte(getAdress(ADR_WRITE_SWT_SETTING),setting);
	if(param != null)
	{
		dt.setBlockMode(false);
		dt.writeByteArray(getAdress(ADR_COMMUNICATION_BUFFER), param);
		dt.setBlockMode(true);
		dt.writeByte(getAdress(ADR_WRITE_SWT_PARAM), 0);
	}
}
public CompilerFromHardware getCompilerFromHardware()
{
	return (new CompilerFromLogo3());
}
public CompilerToHardware getCompilerToHardware()
{
	return (new CompilerToLogo3());
}
public LinkerToLogo getLinkerToHardware()
{
	return (new LinkerToLogo3(this));
}

public int getFirmwareID() {
	return 0x52cf;
}
public int getID() {
	return 32;
}

/**
 * Built on the first call and cached in fMemories, so later calls return the same array. It holds
 * seven regions: program, parameter, four anchor areas and the message area.
 */
public Memory[] getMemories()
{
	if (fMemories == null)
	{
		fMemories = new Memory[7];
		fMemories[0] = new ProgramMemory8(0xfb38,getMaxResource(RES_PROGRAM_LINES));
		fMemories[1] = new ParameterMemory8(0xfc50,getMaxResource(RES_PARAMETER));
		fMemories[2] = new AnchorMemory8(0xfb10,2,216);
		fMemories[3] = new AnchorMemory8("Anker Q9...Qi",0xfb24,2,232);
		fMemories[4] = new AnchorMemory8("Merker",0xfb1a,2,224);
		fMemories[5] = new AnchorMemory8("Reserviert",0xfb2e,2,240);
		fMemories[6] = new MessageMemory8(0x100,20);
	}
	return fMemories;
}
/**
 * blockNr arrives one-based and is made zero-based here. For Output, numbers 1 to 8 use the range
 * starting at 0xd8 and numbers from 9 use the range starting at 0xe8. Example: Output 11 gives
 * blockNr 10, and 0xe8 + 10 - 8 = 0xea.
 */
protected int getOpcodeCO(String name, int blockNr)
	throws IllegalArgumentException
{
	blockNr--;
	if (name.equals("Input"))
		return (192 + blockNr);
	else if (name.equals("AnalogInput"))
		return (0xf0 + blockNr);
	else if (name.equals("AsiInput"))
		return (0xd4 + blockNr);
	else if (name.equals("Output"))
		if (blockNr<8)
			return (0xd8 + blockNr);
		else
			return (0xe8 + blockNr - 8);
	else if (name.equals("Marker"))
		return (0xe0 + blockNr);
	else if (name.equals("AsiOutput"))
		return (0xe8 + blockNr);
	else if (name.equals("High"))
		return 0xfd;
	else if (name.equals("Low"))
		return 0xfe;
	else
		throw new IllegalArgumentException();
}
public int getOrder(){
	return 1000;
}
/**
 * ASi blocks are swapped for plain Input or Output blocks with their number offset by 12 or 8.
 * Example: AsiOutput 2 becomes Output 10. Any other block is returned unchanged as the same
 * instance.
 */
public Block getSubstitutionBlock(Block orgBlock)
throws IllegalArgumentException {
	Block newBlock;
	if(orgBlock.getName().equals("AsiInput")){
		newBlock = new InputBlock();
		newBlock.setNumber(orgBlock.getNumber() +12);
		return newBlock;
	}
	else if(orgBlock.getName().equals("AsiOutput")){
		newBlock = new OutputBlock();
		newBlock.setNumber(orgBlock.getNumber() +8);
		return newBlock;
	}
	else {
		return orgBlock;
	}
}
protected static Dictionary getSystemInfo() {
	Hashtable dict = new Hashtable(20);
	String knownBlocks[][] = {
			{	"Constant","Input","Output","Marker","High","Low",
				"AnalogInput"},
			{	"Base", "And","Or","Not", "Xor", "Nand", "Nor",
				"PecAnd", "PecNand"},
			{ 	"Special", "OnDelay","OffDelay","PulseRelay","Clock",
				"LatchingRelay", "SymPulseGenerator",
				"RetentiveOnDelay", "Counter", "HoursCounter",
				"WipingRelay", "Trigger", "AsymPulseGenerator",
				"YearClock", "OnOffDelay", "Random", "StairsSwitch", 
				"ComfortSwitch", "WipingRelayPEC", "Message", 
				"AnalogTrigger", "AnalogComparator", 
				"Softkey"}};
		dict.put("knownBlocks", knownBlocks);
	// Resource limits indexed by the superclass's resource constants; getMemories reads
	// program-line and parameter limits through getMaxResource.
	int[] maxValues = {56, 27, 15, 48, 16, 58, 24, 16, 0, 0, 8, 8, 5};
		dict.put("maxValues", maxValues);
	TimeUnit[] availableTimeUnits = {new Hours(), new Minutes(), new Seconds()};
		dict.put("availableTimeUnits", availableTimeUnits);
	dict.put("longCounter", Boolean.TRUE);
	dict.put("blockmode", Boolean.TRUE);
	dict.put("asymPulseWithDifferentTimeUnits", Boolean.TRUE);
	dict.put("anyDayClock", Boolean.TRUE);
	dict.put("readFunctionParameter", Boolean.TRUE);
	dict.put("messageBlockWithReceipt", Boolean.TRUE);
	dict.put("parameterItemTable", new ParameterItemTableLogo3());
	dict.put("displayWidth", new Integer(10));
		dict.put("msgPrioCount", new Integer(10));
	dict.put("prgName", Boolean.TRUE);
	dict.put("password", Boolean.TRUE);
	return dict;
}
/**
 * The superclass preparation runs before the password check, so a wrong password only stops the
 * transfer after that step.
 */
public void prepareUpload(DataTransfer dt) throws 
		ProgramException, ExceptionAlreadyHandledException {
	super.prepareUpload(dt);
	checkPassword(dt, true);
}
public Hardware prepareDownload(DataTransfer dt,
	WiringDiagram wd) throws ProgramException,ExceptionAlreadyHandledException {
	Hardware result = super.prepareDownload(dt,wd);
	checkPassword(dt,false);
	return result;
}
/**
 * The loop repeats only after a transmission failure the user chooses to retry. A ProgramException
 * from a cancelled dialog or a wrong password leaves at once. If the user declines to retry,
 * ExceptionAlreadyHandledException is thrown instead.
 */
public void checkPassword(DataTransfer dt,
	boolean isUpload) throws ProgramException,ExceptionAlreadyHandledException {
	boolean tryAgain = false;
	do {
		tryAgain = false;
		try {
			if (isPWProtected(dt)) {
				if (Global.debug)
					System.out.println("Password found");
				String s = uploadPassword(dt);
				// Only uploads keep the device password, and a blank value does not overwrite one
				// already stored.
				if (isUpload) {
					if (s != null
						&& !s.trim().equals(""))
						uploadPsw = s;
				}
				GetPasswordPanel pwPanel = new GetPasswordPanel();
				SplittedDlg dlg =
					SplittedDlg.create(
						Application
							.getInstance()
							.getApplicationSurface()
							.getWindow(),
						pwPanel,
						ControlPanel.OK_CANCEL_HELP);
				dlg.show();
				if (dlg.getControlPanel().getResult() == ControlPanel.CANCEL) {
					ProgramException e = new ProgramException().setLog(
						Language.getString(
							"error.wrongPassword",
							"Upload denied. Wrong Password"));
					// The cancel path turns off the error dialog, while the mismatch path below
					// throws a plain ProgramException.
					e.setDialog(
						false);
					throw e;
				}
				else {
					if (!pwPanel.getPassword().equals(s))
						throw new ProgramException(
							Language.getString(
								"error.wrongPassword",
								"Upload denied. Wrong Password"));
					else {
						// The connection may have dropped while the modal dialog was open, so it
						// is rebuilt before the clear command is sent.
						if (!dt.isTransmissionPossible(
							Application
								.getInstance()
								.getApplicationSurface()))
							dt.rebuildConnection();
						clearPasswordOnLogo(dt);
					}
				}
			} else if (Global.debug)
				System.out.println("No Password found");
		}
		catch (TransmissionFailedException tfe) {
			tryAgain = LogoError.checkRepeatTransmission(tfe);
			if (!tryAgain) throw new ExceptionAlreadyHandledException();
		}
	} while(tryAgain);
}
/**
 * Requests a 6-byte parameter and turns the bytes before the first zero into a string with the
 * default charset. All six non-zero gives a 6-character string.
 */
public String uploadFunctionParameter(DataTransfer dt,
	int prgLine, int opcode, int parameterNr)
	throws UnsupportedOperationException, TransmissionFailedException {
	int [] arr = uploadFunctionParameter1(dt, prgLine, opcode, parameterNr, 6);
	int length;
	for(length=0;length < arr.length && arr[length] != 0; length++);
	byte[] bArr = new byte[length];
	for(int i=0;i<length;i++)
		bArr[i] = (byte)arr[i];
	return new String(bArr);
}
protected int[] uploadFunctionParameter1(DataTransfer dt,
	int prgLine, int opcode, int parameterNr, int paramLen)
	throws UnsupportedOperationException, TransmissionFailedException {
	// The three request bytes (program line, opcode, parameter number) go into the communication
	// buffer before the read command byte triggers the device.
	int [] arr = {prgLine, opcode, parameterNr};
	try {
		dt.setBlockMode(false);
		dt.writeByteArray(getAdress(ADR_COMMUNICATION_BUFFER),arr);
		dt.writeByte(getAdress(ADR_READ_FUNCTION_PARAM),0);
			try {
					// Gives the device time to fill the buffer before it is read back; an
					// interrupt is ignored and the read goes ahead.
					Thread.sleep(100);
			}catch (Exception e) {}
		arr = dt.readByteArray(getAdress(ADR_COMMUNICATION_BUFFER),paramLen);
	}
	finally {
		// Restores block mode even when a transfer throws, so later transfers still run in block
		// mode.
		dt.setBlockMode(true);
	}
	return arr;
}
protected String uploadPassword(DataTransfer dt)
	throws TransmissionFailedException {
	ByteArrayOutputStream buffer = new ByteArrayOutputStream(16);
	int[] intArray = dt.readByteArray(getAdress(ADR_PASSWORD), 10);
	// Stops at the first zero byte, which matches the zero padding written by downloadPassword.
	for (int i = 0; i < intArray.length && intArray[i] != 0; i++)
		buffer.write(intArray[i]);
	return buffer.toString();
}
private boolean isPWProtected(
	DataTransfer dt)
	throws TransmissionFailedException {
	// Any flag byte above zero counts as password-protected.
	return dt.readByte(
		getAdress(ADR_PASSWORD_FLAG))
		> 0;
}
/**
 * A single command byte makes the device put 6 bytes of summer/wintertime data into the
 * communication buffer, and these are read back in non-block mode.
 */
public int[] uploadSummerWintertime(DataTransfer dt) 
	throws UnsupportedOperationException, TransmissionFailedException {
	int[] values;
	try {
		dt.setBlockMode(false);
		dt.writeByte(getAdress(ADR_READ_SWT_PARAM),0);
		values = dt.readByteArray(getAdress(ADR_COMMUNICATION_BUFFER),6);
	}
	finally {
		dt.setBlockMode(true);
	}
	return values;
}
public void storeSummerWintertime(DataTransfer dt, int[] param) {
	boolean tryAgain = true;
	while (tryAgain) {
		try {
			dt.reset();
			((Logo)dt.getHardware()).downloadSummerWintertime(dt,param);
			Log.println(
				Language.getString(
					"msg.writeSuccessful",
					"Writing successful"));
			tryAgain = false;
		}catch (TransmissionFailedException tfe) {
			tryAgain = LogoError.checkRepeatTransmission(tfe);
		}catch (UnsupportedOperationException e) {
			Hardware hw = dt.getHardware();
			String s =
				Language.getString(
					"err.hardwareNoSummerWintertime",
					"% doesn't support Summer-/Wintertime",
					hw.getLocalizedPath() + hw.getLocalizedName());
			new LogoError(s).display();
			Log.println(s);
			tryAgain = false;
		}
	}
}
protected String getIconName()
{
	return "BasicIcon.gif";
}
}
