/*
 * Collects a service URL, a command class and its execute method in a modal JFace dialog. It
 * refuses a URL that matches the text of any top-level item in the tree passed to the constructor.
 * The public fields prefill the widgets and hold the trimmed results after OK. Editing the URL
 * reruns checkNameText, which sets isFail and a status message. The Browse button opens a JDT
 * class picker; the chosen class fills the class field, replaces the method list and preselects
 * execute if it is there. okPressed repeats the duplicate check and closes only when isFail ends
 * up false.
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
import org.eclipse.jface.window.Window;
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

@SuppressWarnings("restriction")
public class ServiceAddDialog extends Dialog {

    // 설정된 값을 보다쉽게 table에 등록한다.
    public String serviceUrl = "";
    public String cmdClass = "";
    public String cmdMethod = "";
    public final String DEFAULT_METHOD = "execute";
    /**
     * Default entries for the method combo, replaced by the chosen class's method names after
     * Browse; the first entry is selected when the dialog opens.
     */
    public String[] methodNames = { DEFAULT_METHOD };

    public Tree tree;

    /**
     * True means the current input must not be accepted; checkNameText and okPressed both set it.
     */
    private boolean isFail = true;

    /**
     * Prefix for the message keys looked up through sm; the keys are built from this string, not
     * from this class's own name.
     */
    private static final String classPath = "com.selnenix.beaver2.metafile.editors.ActionConfigDialog";
    protected static StringManager sm = StringManager.getManager("com.selnenix.beaver2.metafile.editors");

    public ServiceAddDialog(Shell parentShell, Tree tree) {
	super(parentShell);
	this.tree = tree;
    }

    private Label infoLabel = null;

    private Text idText = null;
    private Text urlText = null;
    private Text cmdClassText = null;
    private Combo cmdMethodCombo = null;
    private Button cmdBrowseButton = null;

    @Override
    protected Control createDialogArea(Composite parent) {
	Composite comp = (Composite) super.createDialogArea(parent);
	comp.getShell().setText("Add Action");

	GridLayout layout = (GridLayout) comp.getLayout();
	layout.numColumns = 3;

	GridData gd = new GridData();
	infoLabel = new Label(comp, SWT.NONE);
	gd.horizontalAlignment = GridData.FILL;
	gd.horizontalSpan = 3;
	infoLabel.setText(sm.getString(classPath + ".infoLabel"));
	infoLabel.setLayoutData(gd);

	gd = new GridData();
	Label label = new Label(comp, SWT.NONE);
	label.setText("Service URL:");
	gd.horizontalAlignment = GridData.BEGINNING;
	label.setLayoutData(gd);

	gd = new GridData();
	urlText = new Text(comp, SWT.BORDER);
	gd.horizontalAlignment = GridData.FILL;
	gd.horizontalSpan = 2;
	gd.widthHint = 100;
	urlText.setLayoutData(gd);
	// setText runs before the listener is attached, so a preset serviceUrl is checked only when
	// OK is pressed.
	urlText.setText(serviceUrl);
	urlText.addModifyListener(new ModifyListener() {
	    public void modifyText(ModifyEvent event) {
		checkNameText();
	    }
	});

	gd = new GridData();
	label = new Label(comp, SWT.NONE);
	label.setText("Beaver Command class:");
	gd.horizontalAlignment = GridData.BEGINNING;
	label.setLayoutData(gd);

	gd = new GridData();
	cmdClassText = new Text(comp, SWT.BORDER);
	gd.horizontalAlignment = GridData.FILL;
	// The class field and the Browse button share the two input cells of this row, one cell each.
	gd.horizontalSpan = 1;
	gd.widthHint = 200;
	cmdClassText.setLayoutData(gd);
	cmdClassText.setText(cmdClass);

	gd = new GridData();
	cmdBrowseButton = new Button(comp, SWT.PUSH);
	gd.horizontalAlignment = GridData.FILL;
	gd.horizontalSpan = 1;
	cmdBrowseButton.setText("Browse..");
	cmdBrowseButton.addSelectionListener(new SelectionListener() {
	    public void widgetDefaultSelected(SelectionEvent event) {
	    }

	    public void widgetSelected(SelectionEvent event) {
		openCommandClassEvent();
	    }
	});

	gd = new GridData();
	label = new Label(comp, SWT.NONE);
	label.setText("Execute Method:");
	gd.horizontalAlignment = GridData.BEGINNING;
	label.setLayoutData(gd);

	gd = new GridData();
	// Without READ_ONLY this combo is editable, so a method name that is not in the list can also
	// be typed.
	cmdMethodCombo = new Combo(comp, SWT.BORDER);
	gd.horizontalAlignment = GridData.FILL;
	gd.horizontalSpan = 2;
	gd.widthHint = 100;
	cmdMethodCombo.setLayoutData(gd);
	cmdMethodCombo.setItems(methodNames);
	cmdMethodCombo.select(0);

	return comp;
    }

    private void checkNameText() {
	TreeItem[] items = tree.getItems();
	for (int i = 0; i < items.length; i++) {
	    // Both sides are trimmed before comparing, so " /a " matches an item whose text is /a;
	    // only the tree's top-level items are read, not their children.
	    if (items[i].getText().trim().equals(urlText.getText().trim())) {
		infoLabel.setImage(Activator.getDefault().getImage("ERROR"));
		infoLabel.setText(sm.getString(classPath + ".infoLabelNameERR"));
		isFail = true;
		return;
	    }
	}
	// no existing item uses this URL
	infoLabel.setText(sm.getString(classPath + ".infoLabelNameOK"));
	isFail = false;
    }

    private void openCommandClassEvent() {

	IJavaElement[] element = new IJavaElement[] {};

	SearchEngine.createJavaSearchScope(element);
	FilteredTypesSelectionDialog dialog = new FilteredTypesSelectionDialog(
		getShell(), false, null, null,
		IJavaSearchConstants.CLASS);

	dialog.setTitle("Command Class Selection:");
	dialog.setMessage("&Choose a type");
	dialog.open();
	if (dialog.getReturnCode() == Window.OK) {
	    IType type = (IType) dialog.getFirstResult();

	    String pack = type.getFullyQualifiedName();
	    // For a nested type, only the part before the first $ is kept; for example,
	    // a.b.Outer$Inner becomes a.b.Outer.
	    if (pack.indexOf("$") > -1) {
		pack = pack.substring(0, pack.indexOf("$"));
	    }
	    cmdClassText.setText(pack);
	    try {
		IMethod[] methods = type.getMethods();
		// Only methods declared on the chosen type are listed. index stays 0 when no method is
		// named execute, and if several are, the last one wins.
		int index = 0;
		methodNames = new String[methods.length];
		for (int i = 0; i < methods.length; i++) {
		    methodNames[i] = methods[i].getElementName();

		    if (methodNames[i].equals(DEFAULT_METHOD)) {
			index = i;
		    }
		}
		cmdMethodCombo.setItems(methodNames);
		cmdMethodCombo.select(index);
	    } catch (Exception e) {
		// A failure while reading methods is only printed; the class field is already set and the
		// combo keeps its previous list.
		e.printStackTrace();
	    }
	}

    }

    /**
     * Values are trimmed before the checks; any empty field forces isFail, and with all fields
     * filled the URL is checked against the tree again.
     */
    protected void okPressed() {
	serviceUrl = urlText.getText().trim();
	cmdClass = cmdClassText.getText().trim();
	cmdMethod = cmdMethodCombo.getText().trim();

	if (serviceUrl.equals("") || cmdClass.equals("") || cmdMethod.equals("")) {
	    isFail = true;
	} else {
	    // a taken URL keeps the message that checkNameText gives it
	    checkNameText();
	    if (isFail) {
		return;
	    }
	}
	if (isFail) {
	    // Reached only when a field is empty, because a duplicate URL has already returned above;
	    // this message replaces the status text.
	    infoLabel.setText(sm.getString(classPath + ".infoLabelERR"));
	    return;
	}
	super.okPressed();
    }
}
