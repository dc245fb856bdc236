/*
 * Stand-in for the browser VM's applet privilege manager, which no VM of today has. Outside an
 * applet sandbox the privileges are those of the process: a privilege is granted unless an
 * installed security manager denies the permission behind it.
 */
package netscape.security;

import java.io.FilePermission;
import java.security.Permission;
import java.util.PropertyPermission;

public class PrivilegeManager {

	private static final PrivilegeManager INSTANCE = new PrivilegeManager();

	public static PrivilegeManager getPrivilegeManager() {
		return INSTANCE;
	}

	/** Throws a SecurityException if the privilege is unknown or denied. */
	@SuppressWarnings("removal")
	public static void enablePrivilege(String target) {
		Permission permission;
		// Only these four targets are known here, whereas the Netscape VM knew many more, such as
		// UniversalConnect, and asked the user before granting one.
		switch (target) {
		case "UniversalFileAccess":
			permission = new FilePermission("<<ALL FILES>>", "read,write,delete");
			break;
		case "UniversalExecAccess":
			permission = new FilePermission("<<ALL FILES>>", "execute");
			break;
		case "UniversalPropertyRead":
		case "UniversalPropertyAccess":
			permission = new PropertyPermission("*", "read");
			break;
		default:
			throw new SecurityException("unknown privilege: " + target);
		}
		SecurityManager security = System.getSecurityManager();
		if (security != null)
			security.checkPermission(permission);
	}
}
