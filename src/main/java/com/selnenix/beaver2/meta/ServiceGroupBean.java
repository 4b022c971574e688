package com.selnenix.beaver2.meta;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * The whole meta file: the group and its services. Every change made through the setters, adders
 * and removers of the group or of any bean made for it is reported to its listeners.
 */
public class ServiceGroupBean extends MetaTreeParent {

	/**
	 * Layout of the meta file: "1.4" for a root service, else the group's version attribute.
	 */
	public String version = "";
	/**
	 * Workspace path of the action-config.xml, e.g. "/proj/WEB-INF/action-config.xml".
	 */
	public String actionConfig = "";

	private String id = "";
	private String data = "";
	/**
	 * ListenerList ignores a listener that is already added and iterates over a snapshot, so a
	 * listener may add listeners during dispatch.
	 */
	private ListenerList<IPropertyChangeListener> listeners = new ListenerList<IPropertyChangeListener>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		String old = this.id;
		this.id = id;
		firePropertyChange("id", old, id);
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		String old = this.data;
		this.data = data;
		firePropertyChange("data", old, data);
	}

	public String getActionConfig() {
		return actionConfig;
	}

	public void setActionConfig(String actionConfig) {
		String old = this.actionConfig;
		this.actionConfig = actionConfig;
		// actionConfig is public as well; direct assignment skips this event.
		firePropertyChange("actionConfig", old, actionConfig);
	}

	public void addService(ServiceBean service) {
		// The service gets this group as its parent, which CreateBeaverWizard relies on to find
		// the group.
		addChild(service);
		firePropertyChange("service", null, service);
	}

	public ServiceBean[] getServiceBeans() {
		return getChildren(new ServiceBean[0]);
	}

	public void removeServiceBean(ServiceBean service) {
		removeChild(service);
		firePropertyChange("service", service, null);
	}

	public void addPropertyChangeListener(IPropertyChangeListener listener) {
		listeners.add(listener);
	}

	/**
	 * The event source is always the group, and names such as "id" or "data" are shared by group,
	 * service, data set and column, so the name alone does not identify the bean that changed.
	 */
	void firePropertyChange(String property, Object oldValue, Object newValue) {
		PropertyChangeEvent event = new PropertyChangeEvent(this, property, oldValue, newValue);
		for (IPropertyChangeListener listener : listeners) {
			// Listeners run synchronously in the order they were added; an exception from one
			// stops the rest and reaches the caller of the setter.
			listener.propertyChange(event);
		}
	}
}
