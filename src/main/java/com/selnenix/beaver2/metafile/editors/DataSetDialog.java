/*
 * Asks for a dataset ID and whether the set is an INPUT or an OUTPUT, in a modal JFace dialog. The
 * caller may preset name to prefill the ID field, while io is only read back. createDialogArea
 * builds a three-column grid in which the ID is upper-cased as it is typed. okPressed copies the
 * field and the combo text into name and io, then closes with OK.
 */
package com.selnenix.beaver2.metafile.editors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DataSetDialog extends Dialog {

    public String name = "";

    /**
     * Holds INPUT or OUTPUT, or an empty string when OK is pressed without a choice, because the
     * combo starts with nothing selected.
     */
    public String io = "";

    public DataSetDialog(Shell parentShell) {
	super(parentShell);
    }

    private Text nameText = null;
    private Combo ioCombo = null;

    @Override
    protected Control createDialogArea(Composite parent) {
	Composite container = (Composite) super.createDialogArea(parent);
	container.getShell().setText("Add DataSet");
	
	GridLayout layout = (GridLayout) container.getLayout();
	layout.numColumns = 3;

	GridData gd = new GridData();

	Label nameLabel = new Label(container, SWT.NONE);
	nameLabel.setText("ID :");
	gd.horizontalAlignment = GridData.BEGINNING;
	nameLabel.setLayoutData(gd);

	nameText = new Text(container, SWT.BORDER);
	gd = new GridData();
	gd.horizontalAlignment = GridData.FILL;
	gd.horizontalSpan = 2;
	gd.widthHint = 100;
	nameText.setLayoutData(gd);
	nameText.setText(name);

	nameText.addListener(SWT.Verify, new Listener() {
	    public void handleEvent(Event e) {
		String text = e.text;
		// Only text inserted after this listener is attached is upper-cased; the preset name set
		// just above keeps its case.
		e.text = text.toUpperCase();
		e.doit = true;
	    }
	});
	
	Label ioLabel = new Label(container, SWT.NONE);
	ioLabel.setText("IO :");
	gd = new GridData();
	gd.horizontalAlignment = GridData.BEGINNING;
	ioLabel.setLayoutData(gd);

	ioCombo = new Combo(container, SWT.READ_ONLY);
	gd = new GridData();
	gd.horizontalAlignment = GridData.FILL;
	gd.horizontalSpan = 2;
	gd.widthHint = 100;
	ioCombo.setItems(new String[]{"INPUT", "OUTPUT"});
	ioCombo.setLayoutData(gd);

	return container;
    }

    protected void okPressed() {
	name = nameText.getText();
	io = ioCombo.getText();
	super.okPressed();
    }
}
