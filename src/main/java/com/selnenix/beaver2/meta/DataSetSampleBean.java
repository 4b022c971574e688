package com.selnenix.beaver2.meta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One sample row of a data set: its values in column order.
 */
public class DataSetSampleBean {

	private ServiceGroupBean group;
	private List<String> sampleDatas = new ArrayList<String>();

	public DataSetSampleBean(ServiceGroupBean group) {
		this.group = group;
	}

	public void addSample(String value) {
		sampleDatas.add(value);
		group.firePropertyChange("sampleData", null, value);
	}

	/**
	 * Replaces all values of the row, in column order.
	 */
	public void setSampleDatas(String[] values) {
		// This is a copy taken before the list is replaced, so listeners get the previous values.
		String[] old = getSampleDatas();
		// The values are copied into a new ArrayList because Arrays.asList is fixed-size, and
		// addSample must still be able to add to it.
		sampleDatas = new ArrayList<String>(Arrays.asList(values));
		group.firePropertyChange("sampleData", old, values);
	}

	public String[] getSampleDatas() {
		// This returns a copy, so changing the array does not change the row.
		return sampleDatas.toArray(new String[0]);
	}
}
