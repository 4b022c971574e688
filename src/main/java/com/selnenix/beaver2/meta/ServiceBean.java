/*
 * Holds one service's fields and its data sets, which are kept as tree children. Each setter,
 * adder and remover reports its change through the group given to the constructor, so that group's
 * listeners see edits made to any of its services.
 */
package com.selnenix.beaver2.meta;

/**
 * One service of the group and its data sets.
 */
public class ServiceBean extends MetaTreeParent {

	public String actionConfig = "";
	public String transaction = "";
	/**
	 * The description.
	 */
	public String data = "";

	/**
	 * The group that hears every change made here. It is set once by the constructor; with a null
	 * group, every setter and adder throws a NullPointerException.
	 */
	private ServiceGroupBean group;
	private String id = "";
	private String url = "";
	private String cmdClass = "";

	public ServiceBean(ServiceGroupBean group) {
		this.group = group;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		String old = this.id;
		this.id = id;
		group.firePropertyChange("id", old, id);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		String old = this.url;
		this.url = url;
		group.firePropertyChange("url", old, url);
	}

	public String getTransaction() {
		return transaction;
	}

	public void setTransaction(String transaction) {
		String old = this.transaction;
		this.transaction = transaction;
		group.firePropertyChange("transaction", old, transaction);
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		String old = this.data;
		this.data = data;
		group.firePropertyChange("data", old, data);
	}

	public String getCmdClass() {
		return cmdClass;
	}

	public void setCmdClass(String cmdClass) {
		String old = this.cmdClass;
		this.cmdClass = cmdClass;
		group.firePropertyChange("cmdClass", old, cmdClass);
	}

	/**
	 * addChild also makes this service the data set's parent, and removeDataSet clears it again,
	 * so getParent() on a data set tells which service holds it.
	 */
	public void addDataSet(DataSetBean dataSet) {
		addChild(dataSet);
		group.firePropertyChange("dataSet", null, dataSet);
	}

	public DataSetBean[] getDataSets() {
		return getChildren(new DataSetBean[0]);
	}

	public void removeDataSet(DataSetBean dataSet) {
		removeChild(dataSet);
		group.firePropertyChange("dataSet", dataSet, null);
	}
}
