/*
 * Replacement for the JDK's Windows scroll bar delegate, which the JDK on other systems lacks: the
 * basic delegate stands in.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.basic.BasicScrollBarUI;

/**
 * Calling WindowsScrollBarUI.createUI gives the inherited result, a plain BasicScrollBarUI, where
 * the JDK class gives a WindowsScrollBarUI.
 */
public class WindowsScrollBarUI extends BasicScrollBarUI {
}
