/*
 * Stand-in for the installer host's base class of custom rules (the installer itself is not
 * rebuilt). The host sets ruleProxy before it calls evaluateRule.
 */
package com.zerog.ia.api.pub;

public abstract class CustomCodeRule {

	protected InstallerProxy ruleProxy;

	public abstract boolean evaluateRule();
}
