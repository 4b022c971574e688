package com.selnenix.beaver2.metafile.editors;

/**
 * Holds the package name used as the message source for StringManager.
 */
public class Constants {
	
	//Message source for this package
	public static final String Package = "com.selnenix.beaver2.metafile.editors";
}
