package com.selnenix.beaver2.meta;

import java.util.ArrayList;
import java.util.List;

/**
 * A meta tree node that holds child nodes, in the order they were added.
 */
public class MetaTreeParent extends MetaTreeObject {

	private List<MetaTreeObject> children = new ArrayList<MetaTreeObject>();

	public MetaTreeObject[] getChildren() {
		// This returns a copy, so changing it does not change the children.
		return children.toArray(new MetaTreeObject[0]);
	}

	public boolean hasChildren() {
		return children.size() > 0;
	}

	protected void addChild(MetaTreeObject child) {
		children.add(child);
		child.setParent(this);
	}

	protected void removeChild(MetaTreeObject child) {
		children.remove(child);
		// The parent is cleared even when the child was not in the list.
		child.setParent(null);
	}

	/**
	 * The children as an array of the given type, e.g. new ServiceBean[0].
	 */
	protected <T> T[] getChildren(T[] type) {
		// This throws an ArrayStoreException if any child is not a T, since all kinds of children
		// share one list.
		return children.toArray(type);
	}
}
