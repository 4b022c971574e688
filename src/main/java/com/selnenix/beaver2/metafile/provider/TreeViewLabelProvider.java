/*
 * Gives the tree viewer the label text and icon for each element. The text is the element's own
 * toString. The icon is chosen by bean type from images held by the plug-in Activator under fixed
 * keys.
 */
package com.selnenix.beaver2.metafile.provider;

import com.selnenix.beaver2.meta.DataSetBean;
import com.selnenix.beaver2.meta.ServiceBean;
import com.selnenix.beaver2.meta.ServiceGroupBean;
import com.selnenix.beaver2.metafile.Activator;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class TreeViewLabelProvider extends LabelProvider {

	@Override
	public String getText(Object obj) {
		return obj.toString();
	}

	@Override
	public Image getImage(Object obj) {
		if (obj instanceof ServiceGroupBean) {
			return Activator.getDefault().getImage("SERVICEGROUP");
		} else if (obj instanceof ServiceBean) {
			return Activator.getDefault().getImage("SERVICE");
		} else if (obj instanceof DataSetBean) {
			return Activator.getDefault().getImage("DATASET");
		}
		// Any other element type gets no icon.
		return null;
	}
}
