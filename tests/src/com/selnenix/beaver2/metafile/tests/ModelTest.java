/*
 * Checks that the data page's model buttons write Java model classes for the ORDER data set into a
 * Java version of the META_15 project. Create asks for a package and class name through the Beaver
 * Model/ModelSet wizard, while Update writes the class that the data set already names as its
 * model. Both answer a Model/ ModelSet Update question with Yes, write the class and its Set
 * class, store the model in meta.xml and leave the editor clean. assertCompiles then builds the
 * project and fails on any error marker.
 */
package com.selnenix.beaver2.metafile.tests;

import static com.selnenix.beaver2.metafile.tests.TestSupport.*;
import static org.junit.Assert.*;

import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

import com.selnenix.beaver2.metafile.editors.BeaverMetaDataEditorPage;
import com.selnenix.beaver2.metafile.editors.BeaverMetaFileEditor;

public class ModelTest {

	private IProject project;
	private BeaverMetaFileEditor editor;
	private BeaverMetaDataEditorPage data;

	/**
	 * Makes the project a Java project before opening, so generated sources under src can be
	 * built.
	 */
	private void openJava(String meta) throws Exception {
		project = project(meta);
		javaProject(project);
		editor = open(project.getFile("meta.xml"));
		editor.setActivePage(editor.DATA_PAGE);
		data = (BeaverMetaDataEditorPage) editor.findPage(editor.DATA_PAGE);
	}

	@After
	public void close() {
		closeAll();
	}

	/**
	 * A full build, then every problem marker in the project is checked, with the marker message
	 * as the failure text.
	 */
	private void assertCompiles() throws Exception {
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		for (IMarker marker : project.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE)) {
			// Only error severity fails; a marker with no severity reads as 0 and passes.
			assertNotEquals(marker.getAttribute(IMarker.MESSAGE, ""), IMarker.SEVERITY_ERROR,
					marker.getAttribute(IMarker.SEVERITY, 0));
		}
	}

	@Test
	public void modelCreatesClassesAndSetsTheModelClass() throws Exception {
		openJava(META_15);
		onShell("Beaver Model/ModelSet", shell -> {
			List<Text> texts = controls(shell, Text.class);
			texts.get(0).setText("shop.beans");
			texts.get(1).setText("OrderRow");
			// The nested question handler is set up before Finish, which raises the question.
			onShell("Model/ ModelSet Update", question -> click(button(question, "Yes")));
			click(button(shell, "Finish"));
		});
		click(data.modelCreateButton);
		String model = read(project.getFile("src/shop/beans/OrderRow.java"));
		assertTrue(model, model.contains("private java.math.BigDecimal AMOUNT;"));
		// The model class carries a column table with ID, type, size and key in upper case.
		assertTrue(model, model.contains("{ \"ORDER_ID\", \"INT\", \"6\", \"KEY\" },"));
		assertTrue(read(project.getFile("src/shop/beans/OrderRowSet.java")).contains("public OrderRow get(int index)"));
		assertCompiles();
		assertEquals("shop.beans.OrderRow", data.modelClassText.getText());
		assertTrue(read(project.getFile("meta.xml")).contains("model=\"shop.beans.OrderRow\""));
		assertFalse(editor.isDirty());
	}

	@Test
	public void updateRewritesTheClassesFromTheColumns() throws Exception {
		openJava(META_15);
		mkdirs(project.getFolder("src/shop/model"));
		// A new string column is added before Update, so the rewritten class gains getQTY.
		onShell("Add Column", shell -> column(shell, "qty", "string", "20"));
		click(data.datasetColumnAddButton);
		onShell("Model/ ModelSet Update", question -> click(button(question, "Yes")));
		click(data.modelUpdateButton);
		String model = read(project.getFile("src/shop/model/Order.java"));
		assertTrue(model, model.contains("public String getQTY()"));
		assertTrue(read(project.getFile("src/shop/model/OrderSet.java")).contains("class OrderSet"));
		assertCompiles();
		assertTrue(read(project.getFile("meta.xml")).contains("<columninfo id=\"QTY\""));
		assertFalse(editor.isDirty());
	}

	@Test
	public void updateMakesAMissingModelPackageInTheSourceFolder() throws Exception {
		openJava(META_15);
		// Unlike the other update tests, no src/shop/model folder is made here, so Update must
		// create it.
		onShell("Model/ ModelSet Update", question -> click(button(question, "Yes")));
		click(data.modelUpdateButton);
		assertTrue(read(project.getFile("src/shop/model/Order.java")).contains("class Order"));
		assertTrue(read(project.getFile("src/shop/model/OrderSet.java")).contains("class OrderSet"));
	}

	@Test
	public void updateIsBlockedByAnOversizedColumn() throws Exception {
		// Making AMOUNT a string of size 9000 breaks the 6143 limit.
		openJava(META_15.replace("type=\"decimal\" size=\"7.3\"", "type=\"string\" size=\"9000\""));
		mkdirs(project.getFolder("src/shop/model"));
		String[] message = new String[1];
		// AUTOMATED_MODE off lets the error dialog open for the handler; finally turns it back on.
		ErrorDialog.AUTOMATED_MODE = false;
		try {
			onShell("Colum Error Info", shell -> {
				message[0] = controls(shell, Label.class).get(1).getText();
				click(button(shell, "OK"));
			});
			click(data.modelUpdateButton);
		} finally {
			ErrorDialog.AUTOMATED_MODE = true;
		}
		assertTrue(message[0], message[0].startsWith("Column Maximum size is 6143."));
		// When a column is refused, neither class is written.
		assertFalse(project.getFile("src/shop/model/Order.java").exists());
		assertFalse(project.getFile("src/shop/model/OrderSet.java").exists());
	}
}
