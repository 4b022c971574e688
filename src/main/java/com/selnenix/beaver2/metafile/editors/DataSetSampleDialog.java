package com.selnenix.beaver2.metafile.editors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog that edits one sample row: a text per column, in column order. The public fields seed
 * the widgets before open and values holds the accepted texts after OK.
 */
public class DataSetSampleDialog extends Dialog {

    public String[] columns = new String[0]; // 컬럼 ID

    public String[] values = new String[0]; // 컬럼별 값

    private Text[] texts = null;

    public DataSetSampleDialog(Shell parentShell) {
	super(parentShell);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
	Composite comp = (Composite) super.createDialogArea(parent);
	comp.getShell().setText("Add Sample");

	// The cast relies on Dialog.createDialogArea using a GridLayout. Two columns put each label
	// beside its text.
	GridLayout layout = (GridLayout) comp.getLayout();
	layout.numColumns = 2;

	// The texts exist only once the dialog area is created, so okPressed works only on an open
	// dialog.
	texts = new Text[columns.length];
	for (int i = 0; i < columns.length; i++) {
	    GridData gd = new GridData();
	    Label label = new Label(comp, SWT.NONE);
	    label.setText(columns[i] + " :");
	    gd.horizontalAlignment = GridData.BEGINNING;
	    label.setLayoutData(gd);

	    gd = new GridData();
	    texts[i] = new Text(comp, SWT.BORDER);
	    gd.horizontalAlignment = GridData.FILL;
	    gd.widthHint = 150;
	    texts[i].setLayoutData(gd);
	    // A row with fewer values than columns shows the missing ones empty.
	    texts[i].setText(i < values.length ? values[i] : "");
	}

	return comp;
    }

    protected void okPressed() {
	// This makes a new array with one value per column, so old values beyond the column count are
	// dropped (3 values with 2 columns keep 2).
	values = new String[texts.length];
	for (int i = 0; i < texts.length; i++) {
	    values[i] = texts[i].getText();
	}
	// The texts are read before super.okPressed closes the dialog and disposes them.
	super.okPressed();
    }
}
