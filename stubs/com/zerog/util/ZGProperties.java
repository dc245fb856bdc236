/*
 * Stand-in for the installer's property table (the installer itself is not rebuilt): the callers
 * use it as a plain java.util.Properties.
 */
package com.zerog.util;

import java.util.Properties;

public class ZGProperties extends Properties {
}
