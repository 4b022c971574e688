package com.selnenix.beaver2.metafile;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in: its shared images and its log.
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.selnenix.beaver2.metafile";

	/**
	 * Image keys; each one's icon is icons/&lt;key in lower case&gt;.png.
	 */
	private static final String[] IMAGE_KEYS = { "SERVICEGROUP", "SERVICE", "DATASET", "PROPERTY", "ERROR" };

	private static Activator plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		// plugin is set only after super.start succeeds, so getDefault is null before start and
		// after stop.
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}

	protected void initializeImageRegistry(ImageRegistry reg) {
		for (int i = 0; i < IMAGE_KEYS.length; i++) {
			// For example, "SERVICEGROUP" loads icons/servicegroup.png.
			reg.put(IMAGE_KEYS[i], imageDescriptorFromPlugin(PLUGIN_ID, "icons/" + IMAGE_KEYS[i].toLowerCase() + ".png"));
		}
	}

	/**
	 * The shared image of a key, or null for a key that has none.
	 */
	public Image getImage(String key) {
		// The registry owns these images, so callers must not dispose them.
		return getImageRegistry().get(key);
	}

	public static void log(Throwable e) {
		// A null message becomes the text "null". This works only while the plug-in is started,
		// since getDefault is null otherwise.
		getDefault().getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.OK, String.valueOf(e.getMessage()), e));
	}
}
