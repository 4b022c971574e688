/*
 * Base for the metafile editor's form pages. It loads the edited file's XML into the shared
 * ServiceGroupBean and can also load the action-config file into a JDOM Document. editorInputInit
 * streams the editor's file through the nested SAX handler, which fills the group, its services,
 * data sets, columns and sample rows. editorActionInput then reads the action-config path that
 * this parse stored on the bean, so it must run after editorInputInit to see that path. Any
 * property change a page hears marks the whole editor dirty, and load failures are only logged,
 * keeping whatever was built so far.
 */
package com.selnenix.beaver2.metafile.editors;

import com.selnenix.beaver2.meta.DataSetBean;
import com.selnenix.beaver2.meta.DataSetColumnBean;
import com.selnenix.beaver2.meta.DataSetSampleBean;
import com.selnenix.beaver2.meta.ServiceBean;
import com.selnenix.beaver2.meta.ServiceGroupBean;
import com.selnenix.beaver2.metafile.Activator;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.forms.editor.FormPage;
import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

abstract public class AbstractBeaverMetaEditorPage extends FormPage implements IPropertyChangeListener {

	/**
	 * Owning editor, used to read the editor input and to raise its dirty state.
	 */
	public BeaverMetaFileEditor editor;

	/**
	 * Bean the parser writes into; the editor hands its own instance to each page, so pages and
	 * editor work on one model.
	 */
	public ServiceGroupBean serviceGroupBean = null;
	public Document actionDoc = null;
	/**
	 * Workspace path of the action-config file; editorActionInput overwrites it from the bean.
	 */
	public String actionPath = "";

	public boolean metaVersion15;


	public AbstractBeaverMetaEditorPage(BeaverMetaFileEditor editor, String id, String title, ServiceGroupBean serviceGroupBean) {
		super(editor, id, title);
		this.editor = editor;
		this.serviceGroupBean = serviceGroupBean;
	}
	
	public void setActionDocument(Document doc) {
		this.actionDoc = doc;
	}
	
	public void setActionFile(String path) {
		this.actionPath = path;
	}
	
	protected void editorInputInit(){
		try {
			// The cast assumes the editor was opened on a workspace file; any other input type
			// throws here and is only logged.
			IFileEditorInput ife = (IFileEditorInput) editor.getEditorInput();
			
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// no external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = factory.newSAXParser();
			// Parsing fills serviceGroupBean in place through the handler's callbacks; nothing is
			// returned.
			saxParser.parse( ife.getFile().getContents(), new MetaXmlContextLoader() );
		}catch(Exception e){
			e.printStackTrace();
			Activator.log(e);
		}
	}
	
	protected void editorActionInput() {

		try {
			// The bean holds the group element's action-config attribute, or "" when absent, so
			// this reads the value set during editorInputInit.
			actionPath = this.serviceGroupBean.getActionConfig();
			// With no action file configured, return early and keep any earlier actionDoc.
			if(actionPath.equals("")) {
				return;
			}
			
			//get File
			ResourcesPlugin.getPlugin();
			Path filePath = new Path(actionPath);
			// The path is resolved against the workspace root, so the configured value is read as
			// a workspace path, not a file-system path.
			IFile modelFile = ResourcesPlugin.getWorkspace().getRoot().getFile(filePath);
			
			//build Doc
			SAXBuilder builder =new SAXBuilder();
			// no external entities
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// A missing file or malformed XML throws; the exception is logged and actionDoc keeps
			// its earlier value.
			actionDoc = builder.build(modelFile.getContents());
		} catch (Exception e) {
			Activator.log(e);
		}
	}
	
	public void propertyChange(PropertyChangeEvent event) {
		// The event's contents are ignored; any change simply flags the editor dirty.
		editor.editorDirtyStateChanged();
	}

	
	public void setActive(boolean active) {

		super.setActive(active);
	}

	/**
	 * Sets the editor's dirty state and tells the workbench.
	 */
	protected abstract void setIsDirty(boolean isDirty);

	/**
	 * Called when a value of the page has changed: marks the editor dirty.
	 */
	protected abstract void valueChanged();
	
	/**
	 * SAX handler that tracks the open element path in current and dispatches on it, accepting
	 * both a /group root wrapping services and a bare /service root. Child elements attach to the
	 * most recently opened service, dataSet or dataSetSample, so the handler relies on document
	 * order.
	 */
	protected class MetaXmlContextLoader extends DefaultHandler {
		
		/**
		 * Slash-joined path of open elements, e.g. "/group/service/dataset"; it grows in
		 * startElement and shrinks in endElement.
		 */
		private String current = "";
		private ServiceBean service;
		private DataSetBean dataSet;
		private DataSetSampleBean dataSetSample;
		/**
		 * Group-level action-config, copied onto each service parsed after the group element; it
		 * stays "" under a bare service root.
		 */
		private String actionConfig = "";
		
		/**
		 * Collects all character data since the last column end; only the end of a row column
		 * consumes and clears it.
		 */
		private StringBuffer text=new StringBuffer();
			
		public void startElement(String uri, String localName, String qName, Attributes attributes)
		throws SAXException {
			
			current += "/" + qName;
			
			if (current.equals("/group")) {
				
				// Missing ids fall back to "default" for the group and services, but to "" for
				// data sets and columns.
				String id = attributes.getValue("id")==null?"default":attributes.getValue("id");
				serviceGroupBean.setId(id);
				serviceGroupBean.setTreeName(id);
				
				String description = attributes.getValue("description")==null?"":attributes.getValue("description");
				serviceGroupBean.setData(description);
				
				String version = attributes.getValue("version")==null?"":attributes.getValue("version");
				serviceGroupBean.version = version;
				
				actionConfig = attributes.getValue("action-config")==null?"":attributes.getValue("action-config");
				serviceGroupBean.setActionConfig(actionConfig);
				
			} else if(current.equals("/group/service") || current.equals("/service")) {
				// check version
				if(current.equals("/service")) {
					serviceGroupBean.version = "1.4";
				}
				
				service = new ServiceBean(serviceGroupBean);
				serviceGroupBean.addService(service);
				service.actionConfig = actionConfig;
				
				// url wins over path when both are given; with neither, the URL is "".
				String url = "";
				if(attributes.getValue("url") != null) {
					url = attributes.getValue("url");
				}else if (attributes.getValue("path") != null) {
					url = attributes.getValue("path");
				}
				service.setUrl(url);

				String id = attributes.getValue("id")==null?"default":attributes.getValue("id");
				service.setId(id);
				service.setTreeName(id);
				
				String description = attributes.getValue("description")==null?"":attributes.getValue("description");
				service.setData(description);
				
				String transaction = attributes.getValue("transaction")==null?"":attributes.getValue("transaction");
				service.setTransaction(transaction);
				
				String cmdClass = attributes.getValue("cmdclass")==null?"":attributes.getValue("cmdclass");
				service.setCmdClass(cmdClass);
				
			} else if(current.equals("/group/service/dataset") || current.equals("/service/dataset")) {
				dataSet = new DataSetBean(serviceGroupBean);
				
				// The new data set attaches to the service opened most recently.
				service.addDataSet(dataSet);
				
				String id = attributes.getValue("id")==null?"":attributes.getValue("id");
				dataSet.setId(id);
				dataSet.setTreeName(id);
				
				String description = attributes.getValue("description")==null?"":attributes.getValue("description");
				dataSet.setData(description);
				
				String io = attributes.getValue("io")==null?"":attributes.getValue("io");
				dataSet.setIo(io);
				
				String method = attributes.getValue("method")==null?"":attributes.getValue("method");
				dataSet.method = method;
				
				String model = attributes.getValue("model")==null?"":attributes.getValue("model");
				// Splits a qualified class name at its last dot: "com.x.Order" gives package
				// "com.x" and name "Order". With no dot, or only a leading dot at index 0, the
				// whole string becomes the name and modelPackage is left unset.
				int dotIndex = model.lastIndexOf('.');
				if(dotIndex < 1) {
					dataSet.modelName = model;
				}else {
					dataSet.modelPackage = model.substring(0, dotIndex);
					dataSet.modelName = model.substring(dotIndex + 1, model.length());
				}
				
			} else if(current.equals("/group/service/dataset/head") || current.equals("/service/dataset/head")) {
				
			} else if(current.equals("/group/service/dataset/head/columntype")
					  || current.equals("/service/dataset/head/columntype")
					  || current.equals("/group/service/dataset/head/columninfo")
					  || current.equals("/service/dataset/head/columninfo")) {
				// columntype and columninfo are read the same way, and each adds one column to the
				// current data set.
				String id = attributes.getValue("id")==null?"":attributes.getValue("id");
				String type = attributes.getValue("type")==null?"":attributes.getValue("type");
				String size = attributes.getValue("size")==null?"":attributes.getValue("size");
				String key = attributes.getValue("key")==null?"":attributes.getValue("key");
				DataSetColumnBean dsc = new DataSetColumnBean(serviceGroupBean);
				dsc.setId(id);
				dsc.setType(type);
				dsc.setSize(size);
				// The key is set only when the attribute is present.
				if (!"".equals(key)) {
					dsc.setKey(key);
				}
				dataSet.addColumn(dsc);
				
			} else if(current.equals("/group/service/dataset/data") || current.equals("/service/dataset/data")) {
				
			} else if(current.equals("/group/service/dataset/data/row") || current.equals("/service/dataset/data/row")) {
				// Each row element starts a new sample; its column values are appended in
				// endElement.
				dataSetSample = new DataSetSampleBean(serviceGroupBean);
				dataSet.addSample(dataSetSample);
				
			} else if(current.equals("/group/service/dataset/data/row/column")) {
				
			} else if(current.equals("/service/dataset/data/row/column")) {
				
			}
		}
		
		public void characters(char[] ch,int start,int length) {
			text.append(ch,start,length);    
		}

		
		public void endElement(String uri, String localName, String qName)
		throws SAXException {
			
			// Only at a column's end is the buffered text stored, trimmed, as one value of the
			// current row; the buffer is then reset.
			if(current.equals("/group/service/dataset/data/row/column")
			   || current.equals("/service/dataset/data/row/column")) {
				
				dataSetSample.addSample(text.toString().trim());
				text.setLength(0);
				
			}
			// Pops the last segment. For "/group/service" closing service, lastIndexOf gives 7 and
			// substring(0, 6) leaves "/group"; the -1 drops the separating slash.
			current = current.substring(0, current.lastIndexOf(qName) - 1);
			
		}

	}
}
