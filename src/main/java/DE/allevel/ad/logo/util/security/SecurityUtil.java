/*
 * Sorts hardware models and Ethernet devices by their concrete type, and asks the user for a
 * password until the entry matches or the dialog is cancelled. Both password methods open an
 * LSCPasswordPanel, can uppercase the entry, and then compare it: verifyPassword against a SHA-256
 * digest, verify82Password against a plain string. A mismatch raises code 20000 inside the method,
 * which is caught, shown in an error dialog on the application window and answered by calling the
 * same method again. A cancel raises code 20001, which is passed on to the caller.
 */
package DE.allevel.ad.logo.util.security;

import DE.allevel.ad.logo.app.Application;
import DE.allevel.ad.logo.app.comp.LSCPasswordPanel;
import DE.allevel.ad.logo.model.Hardware;
import DE.allevel.ad.logo.model.hardware.Logo7UDF;
import DE.allevel.ad.logo.model.hardware.Logo8UDF;
import DE.allevel.ad.logo.model.hardware.Logo8Update1UDF;
import DE.allevel.ad.logo.model.hardware.Logo8Update2;
import DE.allevel.ad.logo.model.hardware.Logo8Update2UDF;
import DE.allevel.ad.logo.model.visitor.build.object.LogoPasswordException;
import DE.allevel.ad.logo.util.Language;
import DE.allevel.ad.logo.util.LogoError;
import DE.allevel.ad.logo.util.Util;
import DE.allevel.ad.net.model.device.IEthernetDevice;
import DE.allevel.ad.net.model.device.Logo8Update2Device;
import DE.allevel.ad.net.model.device.LogoDevice;

import com.siemens.logo.security.LogoSecurityUtil;
import javax.swing.JOptionPane;

/**
 * <PRE>
 * Some utilities that help security 
 * <PRE>
 */
public class SecurityUtil
{
	/**
	 * <PRE>
	 * Check if support security strategy with Logo8U2
	 * </PRE>
	 */
	public static boolean isSecurityHardware(Hardware mHardware)
	{
		// instanceof is false for null, so a null hardware yields false, while subclasses of
		// Logo8Update2 also count.
		if (mHardware instanceof Logo8Update2)
		{
			return true;
		}
		return false;
	}
	
	public static boolean isSecurityUDFHardware(Hardware mHardware)
	{
		if (mHardware instanceof Logo8Update2UDF)
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Any of the four UDF variants matches; Logo8Update2UDF is also the one type that
	 * isSecurityUDFHardware accepts.
	 */
	public static boolean isUDFHardware(Hardware userHardware)
	{
		if (userHardware instanceof Logo7UDF)
		{
			return true;
		}
		
		if (userHardware instanceof Logo8UDF)
		{
			return true;
		}
		
		if (userHardware instanceof Logo8Update1UDF)
		{
			return true;
		}
		
		if (userHardware instanceof Logo8Update2UDF)
		{
			return true;
		}
		
		return false;
	}
	
	private static boolean isLogoDevice(IEthernetDevice device)
	{
		if (device instanceof LogoDevice)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * If support security strategy with Logo8U2
	 * 
	 * @param device
	 * @return true if the device is a LOGO! device supporting the security strategy
	 */
	public static boolean isSecurityDevice(IEthernetDevice device)
	{
		// if not Logo device
		if (!isLogoDevice(device))
		{
			return false;
		}
		
		// isLogoDevice guards the cast, so only LogoDevice instances reach the overload below, and
		// null stops at the check above.
		return isSecurityDevice((LogoDevice)device);
	}
	
	public static boolean isSecurityDevice(LogoDevice logoDevice)
	{
		if (logoDevice instanceof Logo8Update2Device)
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Enter/verify password; asks again after a wrong password
	 * 
	 * @param titleKey
	 * @param infoKey
	 * @param additionalInfo
	 * @param decryptedPwdKey SHA-256 hash of the expected password
	 * @param isNeedUpperPW 
	 */
	public static String verifyPassword(String titleKey, String infoKey, String additionalInfo, byte[] decryptedPwdKey, boolean isNeedUpperPW) throws LogoPasswordException
	{
		String password = "";
		try
		{
			String infoMsg = Language.getString(infoKey, "Enter password to open the circuit diagram");
			
			LSCPasswordPanel lscPasswordPanel = new LSCPasswordPanel(
					titleKey,
					infoMsg,
					additionalInfo);
			
			String inputPassword = lscPasswordPanel.getInputPassword();
			// A null entry is treated as a cancel and becomes code 20001.
			if (null == inputPassword)
			{
				throw new LogoPasswordException(20001);
			}
			else
			{
				// Uppercasing happens before hashing, so with isNeedUpperPW set an entry of "abc"
				// is hashed and returned as "ABC".
				if (isNeedUpperPW)
				{
					inputPassword = inputPassword.toUpperCase();
				}
				
				// The digest of the entry is compared with the expected digest through
				// Util.compareByteArray.
				byte[] inputPasswordBytes = LogoSecurityUtil.calculateSHA256Hash(inputPassword);

				if (!Util.compareByteArray(decryptedPwdKey, inputPasswordBytes))
				{
					throw new LogoPasswordException(20000);
				}
			}
			
			// Reached only when the digests match; the text returned is the entry, uppercased if
			// isNeedUpperPW is set.
			password = inputPassword;
		}
		catch (LogoPasswordException exp)
		{
			if (20000 == exp.getErrorCode())
			{
				new LogoError(
						Application.getInstance().getWindow(), 
						"error.diagram.security.password",
						"The password is incorrect. LOGO!Soft Comfort can not open the circuit diagram.",
						JOptionPane.ERROR_MESSAGE, LogoError.OK)
				.display();
				
				// The retry's result replaces password, so a correct entry on a later attempt is
				// what the outer call returns.
				password = verifyPassword(titleKey, infoKey, additionalInfo, decryptedPwdKey, isNeedUpperPW);
			}
			else if (20001 == exp.getErrorCode())
			{
				// A new 20001 is thrown so that the cancel reaches the caller.
				throw new LogoPasswordException(20001);
			}
		}
		
		return password;
	}
	
	public static void verify82Password(String titleKey, String infoKey, String additionalInfo, String password, boolean isNeedUpperPW) throws LogoPasswordException 
	{
		try
		{
			String infoMsg = Language.getString(infoKey, "Enter password to open the circuit diagram");
			
			LSCPasswordPanel lscPasswordPanel = new LSCPasswordPanel(
					titleKey,
					infoMsg,
					additionalInfo);
			
			String inputPassword = lscPasswordPanel.getInputPassword();
			if (null == inputPassword)
			{
				throw new LogoPasswordException(20001);
			}
			else
			{
				if (isNeedUpperPW)
				{
					inputPassword = inputPassword.toUpperCase();
				}

				// The strings must match exactly; only the entry is uppercased, not the stored
				// password.
				if (!password.equals(inputPassword))
				{
					throw new LogoPasswordException(20000);
				}
			}
		}
		catch (LogoPasswordException exp)
		{
			if (20000 == exp.getErrorCode())
			{
				new LogoError(
						Application.getInstance().getWindow(), 
						"error.diagram.security.password",
						"The password is incorrect. LOGO!Soft Comfort can not open the circuit diagram.",
						JOptionPane.ERROR_MESSAGE, LogoError.OK)
				.display();
				
				// Each wrong entry leads to another prompt with the same arguments.
				verify82Password(titleKey, infoKey, additionalInfo, password, isNeedUpperPW);
			}
			else if (20001 == exp.getErrorCode())
			{
				throw new LogoPasswordException(20001);
			}
		}
	}
}
