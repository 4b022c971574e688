package com.selnenix.beaver2.metafile;

import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The messages of a package, read from the LocalStrings.properties file in that package.
 */
public class StringManager {

	/**
	 * There is one manager per package, kept for the life of the class; getManager is synchronized
	 * because HashMap is not.
	 */
	private static Map<String, StringManager> managers = new HashMap<String, StringManager>();

	private ResourceBundle bundle;

	private StringManager(String packageName) {
		// The locale is fixed when the manager is first made. getBundle throws
		// MissingResourceException if the package has no LocalStrings file.
		bundle = ResourceBundle.getBundle(packageName + ".LocalStrings", java.util.Locale.getDefault(),
				StringManager.class.getClassLoader());
	}

	public static synchronized StringManager getManager(String packageName) {
		StringManager manager = managers.get(packageName);
		if (manager == null) {
			manager = new StringManager(packageName);
			managers.put(packageName, manager);
		}
		return manager;
	}

	/**
	 * The message of a key, or the key itself when the file has none.
	 */
	public String getString(String key) {
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			// Returning the key shows a missing message as its key instead of failing.
			return key;
		}
	}
}
