/*
 * Collects one dataset column's name, type, size and key in a modal JFace dialog. Callers set the
 * public fields before opening to prefill the widgets, and read them back after OK.
 * createDialogArea copies the fields into the widgets and adds three listeners: one upper-cases
 * the name, one keeps the size to digits and dots, and one fills in a default size when the type
 * changes. okPressed checks the size against MAX_COLSIZE before it writes the widgets back into
 * the fields. If that check fails, the dialog stays open and a message appears in infoLabel.
 */
package com.selnenix.beaver2.metafile.editors;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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

public class DataSetColumnDialog extends Dialog {

    public String name = ""; // 컬럼명

    public String type = ""; // 컬럼유형(int,bigint,decimal,string,blob,url,date)
    public String size = ""; // 컬럼사이즈

    public String key = ""; // normal, key, notnull
    
    private Text tname=null;
    private Combo typeCombo=null;
    private Combo keyCombo=null;
    private Text tsize=null;

    private Label infoLabel = null;

    /**
     * Upper bound for integer sizes, checked in okPressed; decimal sizes such as 7.3 and the fixed
     * date size of 8 are never compared with it.
     */
    private final int MAX_COLSIZE = 6143;

    public DataSetColumnDialog(Shell parentShell) {
	super(parentShell);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
	Composite comp = (Composite) super.createDialogArea(parent);
	comp.getShell().setText("Add Column");

	GridLayout layout = (GridLayout) comp.getLayout();
	// With three grid columns, each label takes one cell and each input spans the other two, so
	// every field sits on its own row.
	layout.numColumns = 3;

	GridData gd = new GridData();
	Label label = new Label(comp, SWT.NONE);
	label.setText("Name :");
	gd.horizontalAlignment = GridData.BEGINNING;
	label.setLayoutData(gd);

	gd = new GridData();
	tname = new Text(comp, SWT.BORDER);
	gd.horizontalAlignment = GridData.FILL;
	gd.horizontalSpan = 2;
	tname.setLayoutData(gd);
	tname.setText(name);

	// Type
	gd = new GridData();
	label = new Label(comp, SWT.NONE);
	label.setText("Type :");
	gd.horizontalAlignment = GridData.BEGINNING;
	label.setLayoutData(gd);

	gd = new GridData();
	typeCombo = new Combo(comp, SWT.READ_ONLY);
	typeCombo.setItems(new String[] { "int", "bigint", "decimal", "string",
		"blob", "url", "date" });
	gd.horizontalAlignment = GridData.FILL;
	gd.horizontalSpan = 2;
	typeCombo.setLayoutData(gd);
	typeCombo.setText(type);

	// Size
	gd = new GridData();
	label = new Label(comp, SWT.NONE);
	label.setText("Size(예:10.2) : ");
	gd.horizontalAlignment = GridData.BEGINNING;
	label.setLayoutData(gd);

	gd = new GridData();
	tsize = new Text(comp, SWT.BORDER);
	gd.horizontalAlignment = GridData.FILL;
	gd.horizontalSpan = 2;
	tsize.setLayoutData(gd);
	tsize.setText(size);

	// Key
	gd = new GridData();
	label = new Label(comp, SWT.NONE);
	label.setText("Key : ");
	gd.horizontalAlignment = GridData.BEGINNING;
	label.setLayoutData(gd);

	gd = new GridData();
	keyCombo = new Combo(comp, SWT.READ_ONLY);
	keyCombo.setItems(new String[] { "normal", "key", "notnull" });
	gd.horizontalAlignment = GridData.FILL;
	gd.horizontalSpan = 2;
	keyCombo.setLayoutData(gd);
	// An empty key is shown as normal, and the field itself is changed too, so it reads normal
	// even if the dialog is cancelled.
	if ("".equals(key)) {
	    key = "normal";
	}
	keyCombo.setText(key);
	
	// infoLabel
	gd = new GridData(GridData.FILL_HORIZONTAL);
	infoLabel = new Label(comp, SWT.NONE);
	gd.horizontalSpan = 2;
	infoLabel.setLayoutData(gd);

	// This listener is attached after setText(type) above, so prefilling the type when the dialog
	// opens does not rewrite the preset size.
	typeCombo.addModifyListener(new ModifyListener() {
	    public void modifyText(ModifyEvent e) {

		String sSize = tsize.getText();
		// If a size is already typed, only a switch to date replaces it, with 8. If the field is
		// empty, a default is filled in for the type: int and bigint get 6, decimal gets 7.3, date
		// gets 8, and string, blob and url get 255.
		if (sSize != null && sSize.length() > 0) {
		    // size value exist
		    String comboText = typeCombo.getText();
		    if ("date".equals(comboText)) {
			tsize.setText("8");
		    }
		} else {
		    String comboText = typeCombo.getText();
		    if ("int".equals(comboText)) {
			tsize.setText("6");
		    } else if ("bigint".equals(comboText)) {
			tsize.setText("6");
		    } else if ("decimal".equals(comboText)) {
			tsize.setText("7.3");
		    } else if ("date".equals(comboText)) {
			tsize.setText("8");
		    } else {
			tsize.setText("255");
		    }
		}
	    }
	});

	tname.addListener(SWT.Verify, new Listener() {
	    public void handleEvent(Event e) {
		String text = e.text;
		// Typed or pasted text is upper-cased as it is inserted; the preset name set before this
		// listener was attached keeps its case.
		e.text = text.toUpperCase();
		e.doit = true;
	    }
	});

	tsize.addListener(SWT.Verify, new Listener() {
	    public void handleEvent(Event e) {
		String text = e.text;
		char[] chars = new char[text.length()];
		text.getChars(0, chars.length, chars, 0);
		for (int i = 0; i < chars.length; i++) {
		    // One character that is not a digit or a dot rejects the whole insertion; deletions
		    // carry empty text and pass. The number and placement of dots are not checked here.
		    if (('0' <= chars[i] && chars[i] <= '9') || '.' == chars[i]) {
			continue;
		    }
		    e.doit = false;
		    return;
		}
	    }
	});

	return comp;
    }

    protected void okPressed() {
	name = tname.getText();
	type = typeCombo.getText();

	// decimal keeps whatever size text was typed and date is forced to 8. Any other type must
	// parse as an int no larger than 6143: for example, 300 passes, while 7000 or 10.2 shows the
	// maximum-size message.
	if (type.equals("decimal")) {
	    size = tsize.getText();
	} else if (type.equals("date")) {
	    size = "8";
	} else {
	    int isize = 0;
	    try {
		isize = Integer.parseInt(tsize.getText());
		if (isize > MAX_COLSIZE) {
		    infoLabel.setText("Column Maximum size is " + MAX_COLSIZE
			    + ".");
		    return;
		}
		size = tsize.getText();
	    } catch (Exception e) {
		infoLabel.setText("Column Maximum size is " + MAX_COLSIZE
			+ ".");
		return;
	    }
	}

	key = keyCombo.getText();

	super.okPressed();
    }
}
