/*
 * Adapts the MetaTreeParent/MetaTreeObject model to a JFace tree viewer, where the viewer asks for
 * each node's children and parents through these methods. Children come only from MetaTreeParent
 * nodes, and parents only from MetaTreeObject nodes. Objects of any other type are shown as leaves
 * with no parent.
 */
package com.selnenix.beaver2.metafile.provider;

import com.selnenix.beaver2.meta.MetaTreeObject;
import com.selnenix.beaver2.meta.MetaTreeParent;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class TreeViewContentProvider implements IStructuredContentProvider,
		ITreeContentProvider {

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

	}

	@Override
	public void dispose() {

	}

	@Override
	public Object[] getElements(Object parent) {
		// Top-level items use the same lookup as children, so the input object itself is never
		// shown, only what it contains.
		return getChildren(parent);
	}

	@Override
	public Object getParent(Object child) {
		if (child instanceof MetaTreeObject) {
			return ((MetaTreeObject) child).getParent();
		}
		return null;
	}

	@Override
	public Object[] getChildren(Object parent) {
		if (parent instanceof MetaTreeParent) {
			return ((MetaTreeParent) parent).getChildren();
		}
		// Non-parent objects return an empty array rather than null, so the viewer treats them as
		// leaves.
		return new Object[0];
	}

	@Override
	public boolean hasChildren(Object parent) {
		if (parent instanceof MetaTreeParent) {
			return ((MetaTreeParent) parent).hasChildren();
		}

		return false;
	}

}
