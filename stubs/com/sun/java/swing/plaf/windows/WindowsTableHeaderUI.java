/*
 * Replacement for the JDK's Windows table header delegate, which the JDK on other systems lacks:
 * the basic delegate stands in.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicTableHeaderUI;

/**
 * Calling WindowsTableHeaderUI.createUI gives the inherited result, a plain BasicTableHeaderUI,
 * where the JDK class gives a WindowsTableHeaderUI.
 */
public class WindowsTableHeaderUI extends BasicTableHeaderUI {
}
