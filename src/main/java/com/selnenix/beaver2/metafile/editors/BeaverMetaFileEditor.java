/*
 * Two-page form editor for Beaver metafiles, in which an info page and a data-set page share one
 * ServiceGroupBean that they fill from the file and edit. Saving regenerates the whole file from
 * that bean through MetaFileGenerator and a template chosen by the bean's version, rather than
 * patching the existing XML. Save As first asks for a new .xml workspace file, writes it, and only
 * then retargets the editor. The editor keeps its own dirty flag, raised by
 * editorDirtyStateChanged and cleared only after a successful save or Save As.
 */
package com.selnenix.beaver2.metafile.editors;

import com.selnenix.beaver2.meta.MetaFileGenerator;
import com.selnenix.beaver2.meta.ServiceGroupBean;
import com.selnenix.beaver2.metafile.Activator;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dialogs.SaveAsDialog;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.part.FileEditorInput;
import org.jdom.Document;

public class BeaverMetaFileEditor extends FormEditor {
	
	private BeaverMetaInfoEditorPage infoPage=null;
	private BeaverMetaDataEditorPage dataPage=null;
	
	public final String INFO_PAGE = "Info_Page";
	public final String DATA_PAGE = "Data_Page";
	
	private final String META1_4_TEMPLATE = "MetaFile1.4.template";
	private final String META1_5_TEMPLATE = "MetaFile1.5.template";
	
	/**
	 * 脏页标记
	 */
	private boolean isDirty;
	
	/**
	 * Single model shared by reference with both pages; each save serializes it.
	 */
	public ServiceGroupBean serviceGroupBean = new ServiceGroupBean();
	public Document actionDoc;
	
	/**
	 *  Init
	 */
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		super.init(site, input);
	}
	
	/**
	 * 添加页
	 */
	protected void addPages() {
		try {
			// 1. add InfoPage
			infoPage = new BeaverMetaInfoEditorPage(this, INFO_PAGE, "Beaver MetaFile", this.serviceGroupBean);
			// Passes the current actionDoc reference; assigning the editor's field later does not
			// reach the page.
			infoPage.setActionDocument(this.actionDoc);
			addPage(infoPage);
			
			// 2. add DataSetPage
			dataPage = new BeaverMetaDataEditorPage(this, DATA_PAGE, "DataSet", this.serviceGroupBean );
			// Added second, so it is page index 1, the index that pageChange tests.
			addPage(dataPage);
			
		}catch(Exception e){
			Activator.log(e);
		}
	}
	
	/**
	 * 编辑器脏标记事件
	 */
	public void editorDirtyStateChanged(){
		// Set before notifying, so isDirty() already returns true when the workbench asks.
		isDirty = true;
		super.editorDirtyStateChanged();
	}
	
	/**
	 * save
	 */
	public void doSave(IProgressMonitor monitor) {
		try {
			doSaveMeta(monitor);
			// Cleared only after the write succeeds; on failure the editor stays dirty.
			isDirty = false;
			firePropertyChange(PROP_DIRTY);
			
		} catch (CoreException e) {
			Activator.log(e);
			saveFailed(monitor, e);
		} catch(Exception e) {
			Activator.log(e);
			saveFailed(monitor, e);
		}
		
	}
	
	/**
	 * Shows why the save failed and cancels the monitor, so the workbench keeps the editor open.
	 */
	private void saveFailed(IProgressMonitor monitor, Exception e) {
		MessageDialog.openError(getSite().getShell(), "Unable to Save Changes", e.getLocalizedMessage());
		if(monitor != null) {
			monitor.setCanceled(true);
		}
	}
	
	/**
	 * do save
	 * @param monitor
	 * @throws CoreException
	 * @throws Exception
	 */
	private void doSaveMeta(IProgressMonitor monitor) throws CoreException, Exception {
		
		// File Template
		InputStream is = this.getMetaResourceStream(this.serviceGroupBean.version);
		
		// The generator fills the version-selected template from the bean to produce the full file
		// text.
		MetaFileGenerator gen = new MetaFileGenerator();
		String contents = gen.build(new InputStreamReader(is), this.serviceGroupBean);
			
		FileEditorInput fei = (FileEditorInput) getEditorInput();
		IFile modelFile = fei.getFile();
		
		// Encoded as the templates declare (UTF-8), as Save As does.
		InputStream newContents = new ByteArrayInputStream(contents.getBytes("UTF-8"));
		// create covers a file deleted since it was opened. Both calls force the write, and
		// setContents also keeps local history.
		if(! modelFile.exists()) {
			modelFile.create(newContents, true, null);
		}else {
			modelFile.setContents(newContents, true, true, null);
		}
	}
	
	/**
	 * saveas方法
	 */
	public void doSaveAs() {
		// A non-null message makes the dialog show it as a warning.
		doSaveAs("Save As");
	}
	
	public IEditorInput createNewInput(String msg) throws CoreException {
		
		IFile file = createNewFile(msg);
		
		// A null file means the user cancelled the Save As dialog.
		if(file != null) {
			return new FileEditorInput(file);
		}
		return null;
	}

	
	/**
	 * do saveAs
	 * @param msg the message displayed in a dialog
	 */
	private void doSaveAs(String msg){
		try {
			
			IEditorInput input = createNewInput(msg);
			
			if(input != null) {
				// The input is switched only after the write, so a failed write leaves the editor on
				// its file.
				FileEditorInput fei = (FileEditorInput) input;
				IFile modelFile = fei.getFile();
				
				InputStream is = this.getMetaResourceStream(this.serviceGroupBean.version);
				
				// create xml
				MetaFileGenerator gen = new MetaFileGenerator();
				String contents = gen.build(new InputStreamReader(is), this.serviceGroupBean);
				
				InputStream newContents = new ByteArrayInputStream(contents.getBytes("UTF-8"));
				// createNewFile already creates a missing file as empty, so this branch usually
				// overwrites it.
				if (modelFile.exists()) {
					modelFile.setContents(newContents, true, true, null);
				} else {
					modelFile.create(newContents, true, null);
				}
				
				// Retargets the editor to the new file, then fires input and dirty changes so the
				// title and save state refresh.
				setInput(input);
				isDirty = false;
				setPartName(input.getName());
				firePropertyChange(PROP_INPUT);
				firePropertyChange(PROP_DIRTY);
			}
		}catch (CoreException e) {
			// Errors, including a wrong extension from createNewFile, only show a dialog; the
			// editor keeps its input and dirty state.
			MessageDialog.openError(null, "Unable to Save Changes", e.getLocalizedMessage());
		}catch (Exception e) {
			MessageDialog.openError(null, "Unable to Save Changes", e.getLocalizedMessage());			
		}
	}
	
	private IFile createNewFile(String msg) throws CoreException {
		
		SaveAsDialog dialog = new SaveAsDialog(getEditorSite().getShell());
		dialog.setTitle("Save Beaver MetaFile As");
		if (getEditorInput() instanceof FileEditorInput) {
			// Preselects the current file so the dialog starts from its location.
			dialog.setOriginalFile(((FileEditorInput) getEditorInput()).getFile());
		}
		dialog.create();
		if (msg != null) {
			dialog.setMessage(msg, IMessageProvider.WARNING);
		} else {
			dialog.setMessage("Save file to another location.");
		}
		
		dialog.open();
		IPath path = dialog.getResult();
		if (path == null) {
			return null;
		}
		
		String ext = path.getFileExtension();
		// The extension check ignores case: "a.XML" passes, while "a.txt" or a name with no
		// extension throws.
		if(ext == null || !ext.equalsIgnoreCase("xml")) {
			throw new CoreException(new Status(Status.ERROR, "com.selnenix.beaver2.metafile", Status.OK, "File extension must be 'xml'." , null));
		}else {
			IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
			if (!file.exists()) {
				// An empty file is created up front, so doSaveAs can write it with setContents.
				file.create(new ByteArrayInputStream(new byte[0]), false, null);
			}
			return file;
		}
	}
	
	public InputStream getMetaResourceStream(String metaVersion) {
		InputStream is = null;
		
		// Only exactly "1.4" selects the older template; "" and "1.5" both get the 1.5 one.
		if(metaVersion.equals("1.4")) {
			is = getClass().getResourceAsStream(META1_4_TEMPLATE);
		}else {
			is = getClass().getResourceAsStream(META1_5_TEMPLATE);
		}
		
		return is;
	}
	
	public boolean isSaveAsAllowed() {
	    return true;
	  }
	
	public void pageChange(int newPageIndex) {
		// Index 1 is the data-set page; its tree is refreshed before the switch, so bean changes
		// made elsewhere show there.
		if(newPageIndex == 1) {
			dataPage.refreshDataSetTree(); // refresh DataSetTree
		}
		super.pageChange(newPageIndex);
	}
	
	/**
	 * 是否为脏
	 * @return
	 */
	public boolean isDirty() {
		// Reports the editor's own flag, not any page state.
		return isDirty;
	}

	public void setDirty(boolean isDirty) {
		this.isDirty = isDirty;
	}
}
