/*
 * Stand-in for the installer host's proxy of the same name (the installer itself is not rebuilt):
 * it keeps the installer variables in a map, resolves $NAME$ references and hands out the services
 * that the custom code asks for.
 */
package com.zerog.ia.api.pub;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InstallerProxy {

	private static final Pattern REFERENCE = Pattern.compile("\\$([^$\\s]+)\\$");
	/** The machine's registry: one for the run, shared by installer and uninstaller. */
	private static final SimpleRegistryManager REGISTRY = new SimpleRegistryManager();

	private final Map<String, Object> variables = new HashMap<String, Object>();
	private final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();
	private int abortCode = -1;

	public InstallerProxy() {
		services.put(GUIAccess.class, new GUIAccess());
		services.put(SimpleRegistryManager.class, REGISTRY);
	}

	/** A name may be given bare or as a $NAME$ reference. */
	private static String name(String name) {
		Matcher m = REFERENCE.matcher(name);
		return m.matches() ? m.group(1) : name;
	}

	public Object getVariable(String name) {
		return variables.get(name(name));
	}

	public void setVariable(String name, Object value) {
		variables.put(name(name), value);
	}

	/** Replaces each $NAME$ by the variable's value; an unset variable gives the empty string. */
	public String substitute(String text) {
		if (text == null)
			return null;
		Matcher m = REFERENCE.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			Object value = variables.get(m.group(1));
			m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value.toString()));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	public Object getService(Class<?> service) {
		return services.get(service);
	}

	public void abortInstallation(int exitCode) {
		abortCode = exitCode;
	}

	/** Host side: whether an action aborted the installation. */
	public boolean isAborted() {
		return abortCode >= 0;
	}

	/** Host side: runs an action as the installer does, with this proxy set in its installerProxy field. */
	public void install(CustomCodeAction action) throws InstallException {
		action.installerProxy = this;
		action.install(this);
	}

	/** Host side: evaluates a rule with this proxy set in its ruleProxy field. */
	public boolean evaluate(CustomCodeRule rule) {
		rule.ruleProxy = this;
		return rule.evaluateRule();
	}
}
