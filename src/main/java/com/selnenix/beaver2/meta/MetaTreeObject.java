package com.selnenix.beaver2.meta;

/**
 * A node of the meta tree (group -> services -> data sets). The label shown for it is its tree
 * name.
 */
public class MetaTreeObject {

	private String treeName = "";
	private MetaTreeParent parent = null;

	public void setTreeName(String treeName) {
		this.treeName = treeName;
	}

	/**
	 * The node this one was added to, or null for the group at the top.
	 */
	public MetaTreeObject getParent() {
		return parent;
	}

	/**
	 * This is package-private, so only addChild and removeChild set it, which keeps parent and
	 * children in step.
	 */
	void setParent(MetaTreeParent parent) {
		this.parent = parent;
	}

	/**
	 * The tree shows "" until setTreeName is called.
	 */
	public String toString() {
		return treeName;
	}
}
