package com.selnenix.beaver2.meta;

/**
 * One column of a data set: its id, type (int, bigint, decimal, string, blob, url, date), size
 * and key (normal, key, notnull).
 */
public class DataSetColumnBean {

	private ServiceGroupBean group;
	private String id = "";
	private String type = "";
	private String size = "";
	/**
	 * A new column starts as "normal", which util also maps to NORMAL.
	 */
	private String key = "normal";

	public DataSetColumnBean(ServiceGroupBean group) {
		this.group = group;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		String old = this.id;
		this.id = id;
		// The event's source is the group, not this column, so listeners cannot tell which column
		// changed.
		group.firePropertyChange("id", old, id);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		String old = this.type;
		this.type = type;
		group.firePropertyChange("type", old, type);
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		String old = this.size;
		this.size = size;
		group.firePropertyChange("size", old, size);
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		String old = this.key;
		this.key = key;
		group.firePropertyChange("key", old, key);
	}
}
