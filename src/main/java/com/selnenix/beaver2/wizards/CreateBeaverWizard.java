/*
 * Builds a new data set from a live query. init takes the service and the project from an Object[]
 * selection, and DataSourcePage collects the driver, the connection settings, the statement and
 * the id. performFinish loads the driver through a class loader over the project's library jars
 * and runs the query. It turns the result metadata into columns and the first rows into samples,
 * then adds the data set to the service. If any step fails, the error is shown on the page and the
 * service gets no data set.
 */
package com.selnenix.beaver2.wizards;

import com.selnenix.beaver2.meta.DataSetBean;
import com.selnenix.beaver2.meta.DataSetColumnBean;
import com.selnenix.beaver2.meta.DataSetSampleBean;
import com.selnenix.beaver2.meta.ServiceBean;
import com.selnenix.beaver2.meta.ServiceGroupBean;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Creates a data set from a database: runs a SELECT statement through a JDBC driver found on the
 * Java project's classpath and adds a data set with its result columns and its first rows as
 * samples to the service. It is opened by the DataSet page's Create button, whose selection is
 * Object[]{ServiceBean, JavaProject, "false"}.
 */
public class CreateBeaverWizard extends Wizard implements INewWizard {

	/**
	 * The most rows kept as sample rows.
	 */
	private static final int MAX_SAMPLES = 10;

	/**
	 * These fields stay null until init receives an Object[] selection; performFinish refuses to
	 * finish without a service.
	 */
	private ServiceBean serviceBean;
	private IJavaProject javaProject;
	private DataSourcePage page;

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// With any other selection both fields stay null, so the page opens but cannot finish.
		if (selection.getFirstElement() instanceof Object[]) {
			Object[] args = (Object[]) selection.getFirstElement();
			serviceBean = (ServiceBean) args[0];
			javaProject = JavaCore.create(((IJavaProject) args[1]).getProject());
		}
		setWindowTitle("Create DataSet");
	}

	public void addPages() {
		page = new DataSourcePage();
		addPage(page);
	}

	public boolean performFinish() {
		if (serviceBean == null) {
			page.setErrorMessage("Open this wizard with the Create button of a meta file's DataSet page.");
			return false;
		}
		try {
			serviceBean.addDataSet(createDataSet());
			return true;
		} catch (Throwable e) {
			// Throwable is caught so that errors raised while loading the driver jar, not only
			// exceptions, end up as the page message.
			page.setErrorMessage(e.getClass().getSimpleName() + ": " + e.getMessage());
			return false;
		}
	}

	private DataSetBean createDataSet() throws Exception {
		// The driver instance is called directly through connect, so it does not need to be
		// registered with DriverManager. The new URLClassLoader first asks this plug-in's loader
		// and then searches the project jars.
		Driver driver = (Driver) Class.forName(page.driverText.getText().trim(), true,
				new URLClassLoader(libraries(), getClass().getClassLoader())).getDeclaredConstructor().newInstance();
		Properties info = new Properties();
		info.put("user", page.userText.getText());
		info.put("password", page.passwordText.getText());
		String url = page.urlText.getText().trim();
		Connection connection = driver.connect(url, info);
		// Driver.connect returns null, not an exception, when the driver does not handle the URL.
		if (connection == null) {
			throw new SQLException("The driver does not accept the URL " + url);
		}
		Statement statement = null;
		ResultSet rs = null;
		try {
			statement = connection.createStatement();
			rs = statement.executeQuery(page.sqlText.getText());
			ResultSetMetaData meta = rs.getMetaData();
			List<String[]> rows = new ArrayList<String[]>();
			// The size check comes before rs.next(), so no row after the tenth is fetched. A query
			// that returns no rows still yields columns, but no samples.
			while (rows.size() < MAX_SAMPLES && rs.next()) {
				String[] row = new String[meta.getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					String value = rs.getString(i + 1);
					// SQL NULL becomes an empty string, so the sample values built here are never
					// null.
					row[i] = value == null ? "" : value;
				}
				rows.add(row);
			}

			// The service must already belong to a group, because every new bean reports its
			// changes through it. A service with no parent ends in a NullPointerException in the
			// first setter.
			ServiceGroupBean group = (ServiceGroupBean) serviceBean.getParent();
			DataSetBean dataSet = new DataSetBean(group);
			String id = page.idText.getText().trim();
			dataSet.setId(id);
			dataSet.setTreeName(id);
			// The combo is read-only with OUTPUT preselected, so io is INPUT or OUTPUT.
			dataSet.setIo(page.ioCombo.getText());
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				DataSetColumnBean column = new DataSetColumnBean(group);
				String type = columnType(meta.getColumnType(i));
				// upper-cased as in DataSetColumnDialog
				column.setId(meta.getColumnLabel(i).toUpperCase());
				column.setType(type);
				// The size depends on the type. Dates get a fixed 8, decimals get precision.scale
				// (a NUMERIC(10,2) gives 10.2), and every other type gets its precision alone.
				if (type.equals("date")) {
					column.setSize("8");
				} else if (type.equals("decimal")) {
					column.setSize(meta.getPrecision(i) + "." + meta.getScale(i));
				} else {
					column.setSize(String.valueOf(meta.getPrecision(i)));
				}
				dataSet.addColumn(column);
			}
			// Each row array was sized by the column count, so every sample holds exactly one
			// value per column, in column order.
			for (String[] row : rows) {
				DataSetSampleBean sample = new DataSetSampleBean(group);
				for (int i = 0; i < row.length; i++) {
					sample.addSample(row[i]);
				}
				dataSet.addSample(sample);
			}
			return dataSet;
		} finally {
			// Resources are closed in reverse order of opening. The connection is opened before
			// this try, so it is closed even when the query fails.
			if (rs != null) {
				rs.close();
			}
			if (statement != null) {
				statement.close();
			}
			connection.close();
		}
	}

	/**
	 * The library jars of the project's resolved classpath, where a web project keeps its JDBC
	 * driver.
	 */
	private URL[] libraries() throws Exception {
		List<URL> urls = new ArrayList<URL>();
		// The flag true skips entries that cannot be resolved, so a missing variable or container
		// does not stop the search.
		IClasspathEntry[] entries = javaProject.getResolvedClasspath(true);
		for (int i = 0; i < entries.length; i++) {
			if (entries[i].getEntryKind() == IClasspathEntry.CPE_LIBRARY) {
				IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(entries[i].getPath());
				// A jar inside the workspace is turned into its file-system location; any other
				// path is used as a file path as it stands.
				File file = resource != null ? resource.getLocation().toFile() : entries[i].getPath().toFile();
				urls.add(file.toURI().toURL());
			}
		}
		return urls.toArray(new URL[0]);
	}

	/**
	 * The column type of DataSetColumnDialog for a JDBC type.
	 */
	private static String columnType(int sqlType) {
		// REAL, FLOAT and DOUBLE become decimal and TIME becomes date. Any type not listed, such
		// as CHAR or CLOB, falls back to string, and no type maps to url.
		switch (sqlType) {
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			return "int";
		case Types.BIGINT:
			return "bigint";
		case Types.DECIMAL:
		case Types.NUMERIC:
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
			return "decimal";
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			return "blob";
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
		case Types.TIME_WITH_TIMEZONE:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return "date";
		default:
			return "string";
		}
	}

	private class DataSourcePage extends WizardPage {

		private Text driverText;
		private Text urlText;
		private Text userText;
		private Text passwordText;
		private Text sqlText;
		private Text idText;
		private Combo ioCombo;

		DataSourcePage() {
			super("dataSource");
			setTitle("DataSet from a Database");
			setDescription("The JDBC driver is loaded from the project's classpath; the SELECT statement is run as given.");
			setPageComplete(false);
		}

		public void createControl(Composite parent) {
			Composite comp = new Composite(parent, SWT.NONE);
			comp.setLayout(new GridLayout(2, false));
			driverText = field(comp, "JDBC Driver:", SWT.BORDER);
			urlText = field(comp, "URL:", SWT.BORDER);
			userText = field(comp, "User:", SWT.BORDER);
			passwordText = field(comp, "Password:", SWT.BORDER | SWT.PASSWORD);
			// field() gives every text a GridData, which the next line casts in order to set the
			// statement box's height.
			sqlText = field(comp, "SELECT:", SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
			((GridData) sqlText.getLayoutData()).heightHint = 60;
			idText = field(comp, "DataSet ID:", SWT.BORDER);
			// IDs are upper-cased as in DataSetDialog
			idText.addListener(SWT.Verify, new Listener() {
				// The typed or pasted text is upper-cased before it enters the field, so the id is
				// already in capitals when it is read.
				public void handleEvent(Event e) {
					e.text = e.text.toUpperCase();
				}
			});
			new Label(comp, SWT.NONE).setText("IO:");
			ioCombo = new Combo(comp, SWT.READ_ONLY);
			ioCombo.setItems(new String[] { "INPUT", "OUTPUT" });
			// Index 1 preselects OUTPUT.
			ioCombo.select(1);
			setControl(comp);
		}

		private Text field(Composite comp, String label, int style) {
			new Label(comp, SWT.NONE).setText(label);
			Text text = new Text(comp, style);
			text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// Every field shares the same completeness check. User and password may stay empty,
			// but the driver, URL, statement and id must each hold more than spaces.
			text.addModifyListener(new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					setPageComplete(!driverText.getText().trim().equals("")
							&& !urlText.getText().trim().equals("") && !sqlText.getText().trim().equals("")
							&& !idText.getText().trim().equals(""));
				}
			});
			return text;
		}
	}
}
