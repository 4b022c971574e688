/*
 * Exercises the data page of the meta file editor on the META_15 sample, where the first service
 * holds one data set, ORDER, with columns ORDER_ID and AMOUNT and one sample row. Each test opens
 * a fresh copy through openMeta and works the page's widgets and dialogs. It checks the table
 * viewers and the beans reached through serviceGroupBean, the editor's dirty flag and, where it
 * saves, the written file. Dialogs are answered by handlers registered with onShell before the
 * click that opens them, and the values they record are read only after that click returns.
 */
package com.selnenix.beaver2.metafile.tests;

import static com.selnenix.beaver2.metafile.tests.TestSupport.*;
import static org.junit.Assert.*;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.selnenix.beaver2.meta.DataSetBean;
import com.selnenix.beaver2.metafile.editors.BeaverMetaDataEditorPage;
import com.selnenix.beaver2.metafile.editors.BeaverMetaFileEditor;

public class DataSetPageTest {

	private IFile file;
	private BeaverMetaFileEditor editor;
	private BeaverMetaDataEditorPage data;

	@Before
	public void open15() throws Exception {
		openMeta(META_15);
	}

	/**
	 * Closes all editors first, so a second call within one test, as in the META_14 test, starts
	 * from a fresh editor on the new project; the data page is made active before its page object
	 * is fetched.
	 */
	private void openMeta(String meta) throws Exception {
		closeAll();
		file = project(meta).getFile("meta.xml");
		editor = open(file);
		editor.setActivePage(editor.DATA_PAGE);
		data = (BeaverMetaDataEditorPage) editor.findPage(editor.DATA_PAGE);
	}

	@After
	public void close() {
		closeAll();
	}

	/**
	 * The first data set of the first service, fetched anew on each call so renames and deletions
	 * show up.
	 */
	private DataSetBean order() {
		return data.serviceGroupBean.getServiceBeans()[0].getDataSets()[0];
	}

	/**
	 * Joins header texts with single spaces; trim drops the trailing one, and a table with no
	 * columns gives an empty string.
	 */
	private static String headers(Table table) {
		String text = "";
		for (int i = 0; i < table.getColumnCount(); i++) {
			text += table.getColumn(i).getText() + " ";
		}
		return text.trim();
	}

	/**
	 * Same joining for the cells of one row; index must name an existing row.
	 */
	private static String row(Table table, int index) {
		String text = "";
		for (int i = 0; i < table.getColumnCount(); i++) {
			text += table.getItem(index).getText(i) + " ";
		}
		return text.trim();
	}

	@Test
	public void selectingAServiceAndADataSetShowsThem() throws Exception {
		// The second service has no data sets, so selecting it empties the data set table;
		// reselecting the first brings ORDER back.
		select(data.serviceTableViewer, 1);
		assertEquals(0, data.dataSetTableViewer.getTable().getItemCount());
		select(data.serviceTableViewer, 0);
		select(data.dataSetTableViewer, 0);
		assertEquals("ORDER OUTPUT", row(data.dataSetTableViewer.getTable(), 0));
		assertEquals("ORDER", data.dataSetIDText.getText());
		assertEquals("OUTPUT", data.dataSetIOCombo.getText());
		assertEquals("INPUT,OUTPUT", String.join(",", data.dataSetIOCombo.getItems()));
		assertEquals("shop.model.Order", data.modelClassText.getText());
		// A column row reads ID, type, size and then key or normal.
		assertEquals("ORDER_ID int 6 key", row(data.dataSetColumnsTableViewer.getTable(), 0));
		assertEquals("ORDER_ID AMOUNT", headers(data.sampleTableViewer.getTable()));
		assertEquals(1, data.sampleTableViewer.getTable().getItemCount());
		// Sample headers are the data set's column IDs, and the AMOUNT cell keeps its three
		// decimals as text.
		assertEquals("1 12.500", row(data.sampleTableViewer.getTable(), 0));
	}

	@Test
	public void addAddsADataSetToTheService() throws Exception {
		onShell("Add DataSet", shell -> {
			controls(shell, Text.class).get(0).setText("items");
			controls(shell, Combo.class).get(0).select(0);
			click(button(shell, "OK"));
		});
		click(data.dataSetAddButton);
		// The ID typed as items is stored upper-cased, and combo item 0 is INPUT.
		assertEquals("ITEMS INPUT", row(data.dataSetTableViewer.getTable(), 1));
		assertEquals("ITEMS", data.serviceGroupBean.getServiceBeans()[0].getDataSets()[1].getId());
		assertTrue(editor.isDirty());

		// a blank ID adds nothing
		onShell("Add DataSet", shell -> click(button(shell, "OK")));
		click(data.dataSetAddButton);
		assertEquals(2, data.serviceGroupBean.getServiceBeans()[0].getDataSets().length);
	}

	@Test
	public void addIsRefusedForAFalseTransactionServiceWithADataSet() throws Exception {
		openMeta(META_14);
		// With META_14 the only IO choice is OUTPUT.
		assertEquals("OUTPUT", String.join(",", data.dataSetIOCombo.getItems()));
		String[] box = new String[1];
		// The title is matched exactly as the editor spells it; the message is read from the
		// second label.
		onShell("Infomation", shell -> {
			box[0] = controls(shell, Label.class).get(1).getText();
			click(button(shell, "OK"));
		});
		click(data.dataSetAddButton);
		assertEquals("A service whose transaction is FALSE holds only one data set.", box[0]);
		assertEquals(1, data.serviceGroupBean.getServiceBeans()[0].getDataSets().length);
		// The refused add leaves one data set and a clean editor.
		assertFalse(editor.isDirty());
	}

	@Test
	public void editAndDeleteADataSet() throws Exception {
		// setText on a Text fires its Modify listeners, so the new ID reaches the bean without an
		// extra event.
		data.dataSetIDText.setText("ORDERS");
		data.dataSetIOCombo.select(0);
		// An SWT select call sends no event, so the Selection event is fired by hand for the page
		// to copy the IO into the bean.
		data.dataSetIOCombo.notifyListeners(SWT.Selection, new Event());
		assertEquals("ORDERS", order().getId());
		assertEquals("INPUT", order().getIo());
		assertEquals("ORDERS INPUT", row(data.dataSetTableViewer.getTable(), 0));
		assertTrue(editor.isDirty());

		// Kept to check afterwards that edits made after the deletion never reach the removed
		// bean.
		DataSetBean deleted = order();
		select(data.dataSetTableViewer, 0);
		click(data.datasetDelButton);
		assertEquals(0, data.dataSetTableViewer.getTable().getItemCount());
		assertEquals(0, data.serviceGroupBean.getServiceBeans()[0].getDataSets().length);
		// the service has no data set now: the ID and IO fields change none
		data.dataSetIDText.setText("GONE");
		data.dataSetIOCombo.select(1);
		data.dataSetIOCombo.notifyListeners(SWT.Selection, new Event());
		assertEquals("ORDERS INPUT", deleted.getId() + " " + deleted.getIo());
	}

	@Test
	public void columnDialogSizeRules() throws Exception {
		String[] result = new String[6];
		onShell("Add Column", shell -> {
			Text size = controls(shell, Text.class).get(1);
			Combo type = controls(shell, Combo.class).get(0);
			// Picking a type fills the size field with its default: 6 for int, 8 for date.
			type.setText("int");
			result[0] = size.getText();
			type.setText("date");
			result[1] = size.getText();
			// Each column call reports the dialog's message or closed; string with 6144 is one
			// above the limit, and int with 10.2 gets the same message.
			result[2] = column(shell, "note", "string", "6144");
			result[3] = column(shell, "note", "int", "10.2");
			result[4] = column(shell, "price", "decimal", "10.2");
		});
		click(data.datasetColumnAddButton);
		assertEquals("6", result[0]);
		assertEquals("8", result[1]);
		assertEquals("Column Maximum size is 6143.", result[2]);
		assertEquals("Column Maximum size is 6143.", result[3]);
		assertEquals("closed", result[4]);
		// The accepted column lands at row 2 after ORDER_ID and AMOUNT, upper-cased and marked
		// normal.
		assertEquals("PRICE decimal 10.2 normal", row(data.dataSetColumnsTableViewer.getTable(), 2));
	}

	@Test
	public void columnAddClearsTheSamples() throws Exception {
		// A null size keeps the type's default, 6 for bigint.
		onShell("Add Column", shell -> column(shell, "qty", "bigint", null));
		click(data.datasetColumnAddButton);
		assertEquals("QTY bigint 6 normal", row(data.dataSetColumnsTableViewer.getTable(), 2));
		assertEquals(3, order().getColumns().size());
		// Adding a column drops all samples and rebuilds the sample headers with the new column.
		assertEquals(0, order().getSamples().size());
		assertEquals("ORDER_ID AMOUNT QTY", headers(data.sampleTableViewer.getTable()));
		assertEquals(0, data.sampleTableViewer.getTable().getItemCount());
		assertTrue(editor.isDirty());
	}

	@Test
	public void columnModifyByButtonAndDoubleClick() throws Exception {
		// Row 1, AMOUNT, is selected so the edit button opens the column dialog on it; that dialog
		// keeps the Add Column title.
		select(data.dataSetColumnsTableViewer, 1);
		onShell("Add Column", shell -> column(shell, "total", "date", null));
		click(data.datasetColumnEditButton);
		assertEquals("TOTAL date 8 normal", row(data.dataSetColumnsTableViewer.getTable(), 1));
		assertEquals("ORDER_ID TOTAL", headers(data.sampleTableViewer.getTable()));

		Table table = data.dataSetColumnsTableViewer.getTable();
		Event event = new Event();
		event.item = table.getItem(0);
		onShell("Add Column", shell -> column(shell, "id", "string", "20"));
		// A DefaultSelection event carrying the item is what a double-click sends; it opens the
		// dialog for row 0.
		table.notifyListeners(SWT.DefaultSelection, event);
		// Editing through the dialog keeps row 0's key flag.
		assertEquals("ID string 20 key", row(table, 0));
		assertEquals("ID", order().getColumns().get(0).getId());
	}

	@Test
	public void columnDeleteClearsTheSamplesAndSaves() throws Exception {
		select(data.dataSetColumnsTableViewer, 0);
		click(data.datasetColumnDelButton);
		assertEquals(1, data.dataSetColumnsTableViewer.getTable().getItemCount());
		assertEquals("AMOUNT", headers(data.sampleTableViewer.getTable()));
		assertEquals(0, order().getSamples().size());
		assertTrue(editor.isDirty());
		// doSave with a null monitor writes meta.xml, which is then read back from the file
		// itself.
		editor.doSave(null);
		String saved = read(file);
		assertFalse(saved, saved.contains("ORDER_ID"));
		// No row element remains because deleting the column dropped every sample.
		assertFalse(saved, saved.contains("<row>"));
	}

	@Test
	public void sampleAddModifyDeleteAndSave() throws Exception {
		// Cancel adds nothing and leaves the editor clean.
		onShell("Add Sample", shell -> click(button(shell, "Cancel")));
		click(data.sampleAddButton);
		assertEquals(1, order().getSamples().size());
		assertFalse(editor.isDirty());
		// Each pass registers its own handler before clicking, giving three rows in all.
		for (String[] values : new String[][] { { "2", "3.000" }, { "3", "4.000" } }) {
			onShell("Add Sample", shell -> {
				controls(shell, Text.class).get(0).setText(values[0]);
				controls(shell, Text.class).get(1).setText(values[1]);
				click(button(shell, "OK"));
			});
			click(data.sampleAddButton);
		}
		assertEquals("3 4.000", row(data.sampleTableViewer.getTable(), 2));
		assertTrue(editor.isDirty());

		String[] seen = new String[1];
		select(data.sampleTableViewer, 1);
		onShell("Add Sample", shell -> {
			// The second label shows the column ID with " :", and the value field is prefilled
			// from the selected row, hence AMOUNT :3.000.
			seen[0] = controls(shell, Label.class).get(1).getText() + controls(shell, Text.class).get(1).getText();
			controls(shell, Text.class).get(1).setText("9.900");
			click(button(shell, "OK"));
		});
		click(data.sampleEditButton);
		assertEquals("AMOUNT :3.000", seen[0]);
		assertEquals("2 9.900", row(data.sampleTableViewer.getTable(), 1));

		// Rows 0 and 2 are selected together and deleted in one click, leaving only the edited
		// row.
		select(data.sampleTableViewer, 0, 2);
		click(data.sampleDelButton);
		assertEquals(1, data.sampleTableViewer.getTable().getItemCount());
		editor.doSave(null);
		// All whitespace is stripped so the check does not depend on how the file is laid out.
		String saved = read(file).replaceAll("\\s", "");
		assertTrue(saved, saved.contains("<data><row><column>2</column><column>9.900</column></row></data>"));
	}
}
