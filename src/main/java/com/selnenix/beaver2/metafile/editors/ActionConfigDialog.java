/*
 * Modal dialog that collects a service URL, a command class and method, and a forward name and
 * path for a new action. createDialogArea lays out a three-column grid prefilled from the public
 * fields. Typing a URL checks it against the top-level items of the given tree, and Browse lets
 * the user pick a class whose methods then fill the method combo. okPressed copies the widgets
 * back into the public fields and closes only when URL and class are non-empty and the URL is not
 * already in the tree, so callers read the fields after an OK return.
 */
package com.selnenix.beaver2.metafile.editors;

import com.selnenix.beaver2.metafile.Activator;
import com.selnenix.beaver2.metafile.StringManager;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.internal.ui.dialogs.FilteredTypesSelectionDialog;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class ActionConfigDialog extends Dialog{
	
	public String serviceUrl ="";
	public String cmdClass = "";
	public String cmdMethod = "";
	public String forwardName = "";
	public String forwardPath = "";
	
	public final String DEFAULT_METHOD = "execute";
	/**
	 * Items shown in the method combo; after Browse they are replaced by the chosen class's method
	 * names.
	 */
	public String[] methodNames = {DEFAULT_METHOD};
	
	/**
	 * Tree whose top-level item texts are the URLs already in use.
	 */
	public Tree tree;
	
	/**
	 * Starts true, so nothing passes before a check; set by checkNameText and okPressed.
	 */
	private boolean isFail = true;
	
	/**
	 * Prefix for message keys, e.g. classPath + ".infoLabel".
	 */
	private static final String classPath = "com.selnenix.beaver2.metafile.editors.ActionConfigDialog";
	protected static StringManager sm = StringManager.getManager(Constants.Package);
	
	public ActionConfigDialog(Shell parentShell, Tree tree) {
		super(parentShell);
		this.tree = tree;
	}
	
	/**
	 * widget
	 */
	private Label infoLabel = null;
	private Text urlText = null;
	private Text cmdClassText = null;
	private Combo cmdMethodCombo = null;
	private Button cmdBrowseButton = null;
	private Text forwardNameText = null;
	private Text forwardPathText = null;

	@Override
	protected Control createDialogArea(Composite parent) {
		
		// The parent area uses a GridLayout. Widening it to three columns lets each label sit
		// beside a field spanning two cells, or beside a text field plus the Browse button.
		Composite comp = (Composite)super.createDialogArea(parent);
		comp.getShell().setText("Add Action");
		GridLayout layout = (GridLayout)comp.getLayout();
		layout.numColumns = 3;
		Label label;
		GridData gd;
		
		gd = new GridData();
		infoLabel = new Label(comp, SWT.NONE);
		gd.horizontalAlignment = GridData.FILL;
		gd.horizontalSpan = 3;
		infoLabel.setText(sm.getString(classPath + ".infoLabel"));
		infoLabel.setLayoutData(gd);
		
		gd = new GridData();
		label = new Label(comp, SWT.NONE);
		label.setText("Service URL:");
		gd.horizontalAlignment = GridData.BEGINNING;
		label.setLayoutData(gd);
		
		gd = new GridData();
		urlText = new Text(comp, SWT.BORDER);
		gd.horizontalAlignment = GridData.FILL;
		gd.horizontalSpan = 2;
		gd.widthHint = 100;
		urlText.setLayoutData(gd);
		// Prefilled from the public fields, so a caller can set serviceUrl and cmdClass before
		// opening the dialog.
		urlText.setText(serviceUrl);
		urlText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent arg0) {
				checkNameText();
			}});
		
		gd = new GridData();
		label = new Label(comp, SWT.NONE);
		label.setText("Beaver Command class:");
		gd.horizontalAlignment = GridData.BEGINNING;
		label.setLayoutData(gd);
		
		gd = new GridData();
		cmdClassText = new Text(comp, SWT.BORDER);
		gd.horizontalAlignment = GridData.FILL;
		gd.horizontalSpan = 1;
		gd.widthHint = 200;
		cmdClassText.setLayoutData(gd);
		cmdClassText.setText(cmdClass);
		
		gd = new GridData();
		cmdBrowseButton = new Button(comp, SWT.PUSH);
		gd.horizontalAlignment = GridData.FILL;
		gd.horizontalSpan = 1;
		cmdBrowseButton.setText("Browse..");
		cmdBrowseButton.addSelectionListener(new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent arg0) {
			}
			public void widgetSelected(SelectionEvent arg0) {
				openCommandClassEvent();
			}});
		
		gd = new GridData();
		label = new Label(comp, SWT.NONE);
		label.setText("Execute Method:");
		gd.horizontalAlignment = GridData.BEGINNING;
		label.setLayoutData(gd);
		
		gd = new GridData();
		cmdMethodCombo = new Combo(comp, SWT.BORDER);
		gd.horizontalAlignment = GridData.FILL;
		gd.horizontalSpan = 2;
		gd.widthHint = 100;
		cmdMethodCombo.setLayoutData(gd);
		cmdMethodCombo.setItems(methodNames);
		// Before Browse, only "execute" is offered, and it is preselected.
		cmdMethodCombo.select(0);
		
		gd = new GridData();
		label = new Label(comp, SWT.NONE);
		label.setText("Forward Name:");
		gd.horizontalAlignment = GridData.BEGINNING;
		label.setLayoutData(gd);
		
		gd = new GridData();
		forwardNameText = new Text(comp, SWT.BORDER);
		gd.horizontalAlignment = GridData.FILL;
		gd.horizontalSpan = 2;
		gd.widthHint = 100;
		forwardNameText.setLayoutData(gd);
		
		gd = new GridData();
		label = new Label(comp, SWT.NONE);
		label.setText("Forward Path:");
		gd.horizontalAlignment = GridData.BEGINNING;
		label.setLayoutData(gd);
		
		gd = new GridData();
		forwardPathText = new Text(comp, SWT.BORDER);
		gd.horizontalAlignment = GridData.FILL;
		gd.horizontalSpan = 2;
		gd.widthHint = 100;
		forwardPathText.setLayoutData(gd);
		
		return comp;
	}

	private void checkNameText() {
		// Only top-level items are compared; child items are not searched.
		TreeItem[] items = tree.getItems();
		
		for(int i = 0; i < items.length; i ++) {
			
			// Trimmed texts are compared exactly, so URLs differing only in case count as
			// distinct. The first match sets the error and stops, while each non-match resets to
			// OK, so the result is OK only if no item matches. With an empty tree neither branch
			// runs, and isFail and the label stay as they were.
			if(items[i].getText().trim().equals(urlText.getText().trim())) {
				this.infoLabel.setImage(Activator.getDefault().getImage("ERROR"));
				this.infoLabel.setText(sm.getString(classPath + ".infoLabelNameERR"));
				isFail = true;
				break;
			}else {
				this.infoLabel.setText(sm.getString(classPath + ".infoLabelNameOK"));
				isFail = false;
			}
		}
	}
	
	private void openCommandClassEvent() {
		
		IJavaElement[] element = new IJavaElement[0];
		SearchEngine.createJavaSearchScope(element);
		// Type dialog limited to classes, with single selection.
		FilteredTypesSelectionDialog dialog = new FilteredTypesSelectionDialog(getShell(), false, null, null, IJavaSearchConstants.CLASS);
		dialog.setTitle("Command Class Selection:");
		dialog.setMessage("&Choose a type");
		dialog.open();
		
		// Cancel leaves the class text and method list untouched.
		if (dialog.getReturnCode() == FilteredTypesSelectionDialog.OK) {
			IType type = (IType) dialog.getFirstResult();
			String pack = type.getFullyQualifiedName();
			// Nested types are cut back to their outer class: "a.b.Cmd$Inner" becomes "a.b.Cmd".
			if(pack.indexOf("$") > -1) {
				pack = pack.substring(0, pack.indexOf("$"));
			}
			this.cmdClassText.setText(pack);
			
			try {
				IMethod[] methods = type.getMethods();
				int index = 0;
				methodNames = new String[methods.length];
				for(int j = 0; j < methods.length; j ++) {
					methodNames[j] = methods[j].getElementName();
					// Preselects a method named execute (the last one if it is overloaded);
					// otherwise the first entry at index 0 stays selected.
					if(methodNames[j].equals("execute")) {
						index = j;
					}
				}
				this.cmdMethodCombo.setItems(methodNames);
				this.cmdMethodCombo.select(index);
				
				
			}catch (Exception e) {
				// If reading the methods fails, the combo keeps its previous items while the class
				// text is already updated.
				e.printStackTrace();
			}
		}
	}	
	
	@Override
	protected void okPressed() {
		
		serviceUrl = this.urlText.getText().trim();
		cmdClass = this.cmdClassText.getText().trim();
		cmdMethod = this.cmdMethodCombo.getText().trim();
		// Forward name and path are kept untrimmed and may be empty.
		forwardName = this.forwardNameText.getText();
		forwardPath = this.forwardPathText.getText();
		
		// An empty URL or class leads to the generic error. Otherwise isFail is cleared so
		// checkNameText decides, which matters for an empty tree, where checkNameText changes
		// nothing.
		if(serviceUrl.equals("") || cmdClass.equals("")) {
			isFail = true;
		}else {
			isFail = false;
			// The URL is checked against the tree again; a taken URL keeps its message.
			checkNameText();
			if(isFail) {
				return;
			}
		}
		
		if(isFail) {
			infoLabel.setText(sm.getString(classPath + ".infoLabelERR"));
			return;
		}
		
		// Reached only when every check passes; closes the dialog with OK.
		super.okPressed();
	}
}
