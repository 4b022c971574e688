/*
 * Drives the Create DataSet wizard of the meta file editor against a real H2 database. It puts the
 * H2 driver jar into the project's WEB-INF/lib and on its Java build path, then fills an ORDERS
 * table through a driver loaded from that same jar. It then opens meta.xml on the data page and
 * finishes the wizard twice. The first finish uses a failing query and must leave the wizard open
 * with an error and change nothing. The second uses a valid query, whose result columns and rows
 * become a new data set of the first service.
 */
package com.selnenix.beaver2.metafile.tests;

import static com.selnenix.beaver2.metafile.tests.TestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Driver;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

import com.selnenix.beaver2.meta.DataSetBean;
import com.selnenix.beaver2.meta.DataSetColumnBean;
import com.selnenix.beaver2.meta.ServiceBean;
import com.selnenix.beaver2.metafile.editors.BeaverMetaDataEditorPage;
import com.selnenix.beaver2.metafile.editors.BeaverMetaFileEditor;

public class CreateDataSetTest {

	@After
	public void close() {
		closeAll();
	}

	@Test
	public void createAddsADataSetFromAQuery() throws Exception {
		// a web project keeps its JDBC driver in WEB-INF/lib
		IProject project = project(META_15);
		IFile jar = project.getFile("WEB-INF/lib/h2.jar");
		mkdirs(jar.getParent());
		// The jar is copied from the test bundle's own lib folder, so the project gets the same
		// driver the test loads below.
		try (var in = Platform.getBundle("com.selnenix.beaver2.metafile.tests").getEntry("lib/h2.jar").openStream()) {
			jar.create(in, true, null);
		}
		javaProject(project, JavaCore.newLibraryEntry(jar.getFullPath(), null, null));
		// A fresh temporary directory per run gives an empty database, so CREATE TABLE never meets
		// an existing table.
		String url = "jdbc:h2:" + Files.createTempDirectory("shop").resolve("db");
		// A URLClassLoader over the workspace jar lets the test connect without the driver on its
		// own class path; connect is called on the instance, not through DriverManager.
		Driver h2 = (Driver) new URLClassLoader(new URL[] { jar.getLocation().toFile().toURI().toURL() })
				.loadClass("org.h2.Driver").getDeclaredConstructor().newInstance();
		try (Connection con = h2.connect(url, new Properties())) {
			con.createStatement().execute("CREATE TABLE ORDERS(ID INT, PRICE DECIMAL(7,2), NAME VARCHAR(20), ORDERED DATE);"
					+ "INSERT INTO ORDERS VALUES (1, 12.50, 'pen', DATE '2024-01-02'), (2, 3.25, 'ink', DATE '2024-02-03')");
		}

		BeaverMetaFileEditor editor = open(project.getFile("meta.xml"));
		editor.setActivePage(editor.DATA_PAGE);
		BeaverMetaDataEditorPage data = (BeaverMetaDataEditorPage) editor.findPage(editor.DATA_PAGE);
		ServiceBean service = data.serviceGroupBean.getServiceBeans()[0];
		String[] refused = new String[2];
		onShell("Create DataSet", shell -> {
			List<Text> texts = controls(shell, Text.class);
			// The six text fields are filled in dialog order: driver, URL, two empty fields, query
			// and data set ID; the first query names a table that does not exist.
			String[] values = { "org.h2.Driver", url, "", "", "SELECT * FROM NOPE", "dbrows" };
			for (int i = 0; i < values.length; i++) {
				texts.get(i).setText(values[i]);
			}
			click(button(shell, "Finish"));
			refused[0] = ((WizardDialog) shell.getData()).getCurrentPage().getErrorMessage();
			// Both the unchanged data set count (1) and the still clean editor are packed into one
			// string for checking after the dialog closes.
			refused[1] = service.getDataSets().length + " " + editor.isDirty();
			// NAME is aliased to lower-case "name" yet the expected column ID is NAME, just as the
			// ID dbrows is expected back as DBROWS.
			texts.get(4).setText("SELECT ID, PRICE, NAME AS \"name\", ORDERED FROM ORDERS ORDER BY ID");
			click(button(shell, "Finish"));
		});
		click(data.datasetAddSourceButton);
		assertTrue(refused[0], refused[0].contains("NOPE"));
		assertEquals("1 false", refused[1]);

		assertEquals(2, data.dataSetTableViewer.getTable().getItemCount());
		DataSetBean created = service.getDataSets()[1];
		assertEquals("DBROWS", created.getId());
		String columns = "";
		for (DataSetColumnBean column : created.getColumns()) {
			// int columns leave their size out of the string, so DECIMAL(7,2) must map to 7.2,
			// VARCHAR(20) to 20 and DATE to 8.
			columns += column.getId() + ":" + column.getType() + ":" + (column.getType().equals("int") ? "" : column.getSize()) + " ";
		}
		assertEquals("ID:int: PRICE:decimal:7.2 NAME:string:20 ORDERED:date:8 ", columns);
		assertEquals(2, created.getSamples().size());
		// Samples follow ORDER BY ID, so the second sample row is the one with ID 2.
		assertEquals("[2, 3.25, ink, 2024-02-03]", List.of(created.getSamples().get(1).getSampleDatas()).toString());
		assertTrue(editor.isDirty());
	}
}
