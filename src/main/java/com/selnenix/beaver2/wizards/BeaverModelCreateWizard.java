/*
 * Builds the Model and ModelSet sources for a data set. init resolves the selected Java project,
 * and the single ModelPage collects a package and a class name. performFinish turns the caller's
 * column arrays into a value map, renders both templates through BeaverGenerator and writes the
 * two compilation units. The arrays must be filled before Finish. If any step throws, the
 * exception's message is shown on the page and the wizard stays open.
 */
package com.selnenix.beaver2.wizards;

import com.selnenix.beaver2.util;
import com.selnenix.beaver2.metafile.editors.BeaverMetaDataEditorPage;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaConventions;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Creates the Model and ModelSet classes of a data set in the first source folder of the selected
 * Java project. The caller fills the column arrays (parallel, in column order) before opening it;
 * after Finish, packageName and modelName hold what was chosen.
 */
public class BeaverModelCreateWizard extends Wizard implements INewWizard {

	/**
	 * These arrays are read at the same index. If types, sizes or keytypes is shorter than
	 * columns, performFinish fails with an index error, and that error becomes the page message.
	 */
	public String[] columns = new String[0];
	public String[] types = new String[0];
	public String[] sizes = new String[0];
	public String[] keytypes = new String[0];
	public String dataSetName = "";
	public String modelName = "";
	public String packageName = "";

	private IJavaProject javaProject;
	private ModelPage page;

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// The selection's first element must be an IJavaProject; a JavaCore handle is made again
		// from its underlying project.
		javaProject = JavaCore.create(((IJavaProject) selection.getFirstElement()).getProject());
		setWindowTitle("Beaver Model/ModelSet");
	}

	public void addPages() {
		page = new ModelPage();
		addPage(page);
	}

	public boolean performFinish() {
		try {
			IPackageFragmentRoot root = null;
			IPackageFragmentRoot[] roots = javaProject.getPackageFragmentRoots();
			// The loop stops at the first source root in classpath order. Library roots are
			// skipped, and a project with none of these ends in the exception below.
			for (int i = 0; i < roots.length && root == null; i++) {
				if (roots[i].getKind() == IPackageFragmentRoot.K_SOURCE) {
					root = roots[i];
				}
			}
			if (root == null) {
				throw new Exception("The project " + javaProject.getElementName() + " has no source folder.");
			}
			// The trimmed texts are the ones validate() checked, so spaces typed around them never
			// reach the generated files or the file names.
			String newPackage = page.packageText.getText().trim();
			String newModel = page.modelText.getText().trim();
			// the same values as the DataSet page's Update
			Map values = new HashMap();
			values.put("modelpackagename", newPackage);
			values.put("datasetname", dataSetName);
			values.put("modelclassname", newModel);
			// The ModelSet class is the model name plus Set, e.g. Customer gives CustomerSet, the
			// same name used for the second file below.
			values.put("modelsetclassname", newModel + "Set");
			List modelitems = new ArrayList();
			for (int i = 0; i < columns.length; i++) {
				Map modelitem = new HashMap();
				modelitem.put("name", columns[i]);
				// Each column type is mapped twice, once to the Beaver constant and once to the
				// field's Java type, e.g. bigint gives BIGINT and long.
				modelitem.put("type", util.getNormalToBeaverType(types[i]));
				modelitem.put("javatype", util.getStrJavaType(types[i]));
				modelitem.put("dsize", sizes[i]);
				modelitem.put("keytype", util.getKeyToBeaverKeyType(keytypes[i]));
				modelitems.add(modelitem);
			}
			values.put("modelitems", modelitems);

			// An empty package name gives the default package, which the page allows.
			IPackageFragment pack = root.createPackageFragment(newPackage, true, null);
			BeaverGenerator gen = new BeaverGenerator();
			String model = gen.build(new InputStreamReader(
					BeaverMetaDataEditorPage.class.getResourceAsStream("BeaverModel.template")), values);
			String modelSet = gen.build(new InputStreamReader(
					BeaverMetaDataEditorPage.class.getResourceAsStream("BeaverModelSet.template")), values);
			// With force set to true, an existing file of the same name is overwritten.
			pack.createCompilationUnit(newModel + ".java", model, true, null);
			pack.createCompilationUnit(newModel + "Set.java", modelSet, true, null);
			// These fields are set only after both files are written, so a failed finish leaves
			// them as they were before.
			packageName = newPackage;
			modelName = newModel;
			return true;
		} catch (Exception e) {
			// String.valueOf turns a null message into the text "null". Passing null to
			// setErrorMessage would clear the message instead of showing one.
			page.setErrorMessage(String.valueOf(e.getMessage()));
			return false;
		}
	}

	/**
	 * Asks for the package (empty for the default package) and the model class name.
	 */
	private class ModelPage extends WizardPage {

		private Text packageText;
		private Text modelText;

		ModelPage() {
			super("model");
			setTitle("Model/ModelSet Class");
			setDescription("Creates <Model>.java and <Model>Set.java from the columns of the data set " + dataSetName + ".");
			// Finish stays disabled until the first edit runs validate().
			setPageComplete(false);
		}

		public void createControl(Composite parent) {
			Composite comp = new Composite(parent, SWT.NONE);
			comp.setLayout(new GridLayout(2, false));
			new Label(comp, SWT.NONE).setText("Package:");
			packageText = new Text(comp, SWT.BORDER);
			packageText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			new Label(comp, SWT.NONE).setText("Model Name:");
			modelText = new Text(comp, SWT.BORDER);
			modelText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			ModifyListener validator = new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					validate();
				}
			};
			packageText.addModifyListener(validator);
			modelText.addModifyListener(validator);
			setControl(comp);
		}

		/**
		 * The model name is checked first. The package is checked only when it is not empty and
		 * the name has no error, so only one error is shown at a time. A warning status sets no
		 * message and does not block Finish.
		 */
		private void validate() {
			String newPackage = packageText.getText().trim();
			IStatus status = JavaConventions.validateJavaTypeName(modelText.getText().trim(),
					JavaCore.VERSION_17, JavaCore.VERSION_17);
			if (status.getSeverity() != IStatus.ERROR && !newPackage.equals("")) {
				status = JavaConventions.validatePackageName(newPackage, JavaCore.VERSION_17, JavaCore.VERSION_17);
			}
			setErrorMessage(status.getSeverity() == IStatus.ERROR ? status.getMessage() : null);
			setPageComplete(status.getSeverity() != IStatus.ERROR);
		}
	}
}
