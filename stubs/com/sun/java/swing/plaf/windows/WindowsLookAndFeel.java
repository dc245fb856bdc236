/*
 * Replacement for the JDK's Windows look and feel, which the JDK on other systems lacks: the Metal
 * look and feel stands in, so that the program's own look and feel built on it runs here.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Inherits Metal's name, ID and support check, so it reports "Metal" and is supported on every
 * system, unlike the JDK class, which reports "Windows" and is supported only on Windows.
 */
public class WindowsLookAndFeel extends MetalLookAndFeel {
}
