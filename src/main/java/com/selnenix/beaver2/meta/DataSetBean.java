package com.selnenix.beaver2.meta;

import java.util.ArrayList;
import java.util.List;

/**
 * One data set of a service: its columns, its sample rows and the model class made for it.
 */
public class DataSetBean extends MetaTreeObject {

	public String id = "";
	public String method = "";
	public String modelName = "";
	public String modelPackage = "";
	public List<DataSetSampleBean> samples = new ArrayList<DataSetSampleBean>();

	private ServiceGroupBean group;
	private String io = "";
	private String data = "";
	private List<DataSetColumnBean> columns = new ArrayList<DataSetColumnBean>();

	public DataSetBean(ServiceGroupBean group) {
		// Every event of this data set goes to this group, so a null group makes each setter and
		// adder throw a NullPointerException.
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

	public String getIo() {
		return io;
	}

	public void setIo(String io) {
		String old = this.io;
		this.io = io;
		group.firePropertyChange("io", old, io);
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		String old = this.data;
		this.data = data;
		group.firePropertyChange("data", old, data);
	}

	public void addColumn(DataSetColumnBean column) {
		columns.add(column);
		group.firePropertyChange("column", null, column);
	}

	public List<DataSetColumnBean> getColumns() {
		// This is the live list, so adding or removing through it fires no event.
		return columns;
	}

	public void removeColumn(DataSetColumnBean column) {
		columns.remove(column);
		group.firePropertyChange("column", column, null);
	}

	public void addSample(DataSetSampleBean sample) {
		samples.add(sample);
		group.firePropertyChange("sample", null, sample);
	}

	public void removeSample(DataSetSampleBean sample) {
		samples.remove(sample);
		group.firePropertyChange("sample", sample, null);
	}

	public List<DataSetSampleBean> getSamples() {
		return samples;
	}

	/**
	 * The model class as "package.Name", or the name alone when there is no package.
	 */
	public String getModelClassName() {
		return modelPackage.equals("") ? modelName : modelPackage + "." + modelName;
	}

	/**
	 * Splits "a.b.Model" into package "a.b" and name "Model", as the meta file loader does; a
	 * name without a dot has no package.
	 */
	public void setModelClassName(String modelClassName) {
		// The old name is read before the split so the event carries the whole previous
		// "package.Name".
		String old = getModelClassName();
		int dotIndex = modelClassName.lastIndexOf('.');
		// No dot (-1) and a leading dot (0) both keep the whole text as the name, e.g. ".Model"
		// gives package "" and name ".Model".
		if (dotIndex < 1) {
			modelPackage = "";
			modelName = modelClassName;
		} else {
			modelPackage = modelClassName.substring(0, dotIndex);
			modelName = modelClassName.substring(dotIndex + 1);
		}
		// Assigning the public modelPackage and modelName fields directly fires no event.
		group.firePropertyChange("model", old, modelClassName);
	}
}
