/*
 * Builds and runs a form page for editing a service group's metadata: its services, each service's
 * data sets, each data set's columns and sample rows, and the model classes made from a data set.
 * Three viewers are chained together. Selecting a service sets the data set table's input.
 * Selecting a data set sets the input of the column and sample tables and fills the detail fields.
 * viewerInit starts this chain by selecting the first rows. The column table's input is the data
 * set that the ID, IO, column, sample and model handlers all work on. Model actions either open a
 * wizard or render two templates into .java files inside the editor's project.
 */
package com.selnenix.beaver2.metafile.editors;

import com.selnenix.beaver2.meta.DataSetBean;
import com.selnenix.beaver2.meta.DataSetColumnBean;
import com.selnenix.beaver2.meta.DataSetSampleBean;
import com.selnenix.beaver2.meta.ServiceBean;
import com.selnenix.beaver2.meta.ServiceGroupBean;
import com.selnenix.beaver2.metafile.Activator;
import com.selnenix.beaver2.metafile.StringManager;
import com.selnenix.beaver2.util;
import com.selnenix.beaver2.wizards.BeaverGenerator;
import com.selnenix.beaver2.wizards.BeaverModelCreateWizard;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.core.JavaProject;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.wizards.IWizardDescriptor;

/**
 * Widgets and viewers are kept in public fields that the create methods fill in. All of them must
 * exist before addEventListener and viewerInit run, because those two methods touch every one.
 * serviceGroupBean, editor and metaVersion15 are inherited from the superclass.
 */
public class BeaverMetaDataEditorPage extends AbstractBeaverMetaEditorPage {

	public FormToolkit toolkit;
	public Section serviceSection;
	public Section dataSetSection;
	public Section dataSection;
	public ScrolledForm form;
	public DataSetBean currentDataSetBean;
	public TableViewer serviceTableViewer;
	public TableViewer dataSetTableViewer;
	/**
	 * Its input is the data set being edited. The ID, IO, column, model-create and model-update
	 * handlers all read the current data set from here.
	 */
	public TableViewer dataSetColumnsTableViewer;
	/**
	 * This viewer shares its input with the column table. Its table columns are rebuilt from that
	 * data set's columns each time the input is set.
	 */
	public TableViewer sampleTableViewer;

	public Button dataSetAddButton;
	public Button datasetDelButton;
	public Button modelCreateButton;
	public Button dataSetSqlButton;
	public Button dataSetModelButton;
	public Text dataSetIDText;
	public Combo dataSetIOCombo;
	public Text modelClassText;
	public Button modelUpdateButton;
	public Button sampleAddButton;
	public Button sampleEditButton;
	public Button sampleDelButton;
	public Button datasetAddSourceButton;
	public Button datasetColumnAddButton;
	public Button datasetColumnEditButton;
	public Button datasetColumnDelButton;
	public Button datasetColumnCreateButton;

	private final int MAX_RECORDSIZE = 8195;
	/**
	 * This is the largest size that modelUpdateEvent accepts for a column whose type is not
	 * decimal or date: "6143" passes and "6144" fails.
	 */
	private final int MAX_COLSIZE = 6143;
	private boolean isPageInit = false;
	/**
	 * The extension id that dataSetAddDataSourceEvent looks up in the workbench's new-wizard
	 * registry.
	 */
	private static final String SOURCE_SELECTION_WIZARD_NAME = "com.selnenix.beaver2.wizards.CreateBeaverWizard";
	private static final String classPath = "com.selnenix.beaver2.metafile.editors.BeaverMetaDataEditorPage";
	/**
	 * Looks up message texts by their full key. Each key used on this page begins with this page's
	 * class name.
	 */
	protected static StringManager sm = StringManager.getManager("com.selnenix.beaver2.metafile.editors");

	public BeaverMetaDataEditorPage(BeaverMetaFileEditor editor, String id, String title, ServiceGroupBean serviceGroupBean) {
		super(editor, id, title, serviceGroupBean);
	}

	/**
	 * Fills the page from serviceGroupBean in this order: version flag and description, IO
	 * choices, service list, then the first service and its first data set. It must run after
	 * addEventListener, because the selection steps reach the lower viewers only through those
	 * listeners. dataSetAddDataSourceEvent calls it again to reload everything.
	 */
	protected void viewerInit() {
		// This is an exact string match: "1.5" sets metaVersion15, while "1.4", "1.50" or any
		// other value clears it and shows the 1.4 description.
		if (serviceGroupBean.version.equals("1.5")) {
			metaVersion15 = true;
			serviceSection.setDescription(sm.getString("com.selnenix.beaver2.metafile.editors.BeaverMetaDataEditorPage.serviceInfo15"));
		} else {
			metaVersion15 = false;
			serviceSection.setDescription(sm.getString("com.selnenix.beaver2.metafile.editors.BeaverMetaDataEditorPage.serviceInfo14"));
		}
		dataSetIOComboSet();
		serviceTableViewer.setInput(serviceGroupBean);
		// getColumnCount counts table columns, not rows. createService gives the service table
		// three columns, so this block runs once the table has been built.
		if (serviceTableViewer.getTable().getColumnCount() > 0) {
			serviceTableViewer.getTable().select(0);
			// Reapplying the current selection makes the viewer notify its selection listeners, so
			// serviceTableViewerSelectionEvent sets the data set table's input to the first
			// service.
			serviceTableViewer.setSelection(serviceTableViewer.getSelection());
			if (dataSetTableViewer.getTable().getColumnCount() > 0) {
				// The same step one level down. Reselecting row 0 sends the first data set to
				// dataSetTableViewerSelectionEvent. If the service has no data sets, the selection
				// is empty and that handler ignores the null.
				dataSetTableViewer.getTable().select(0);
				dataSetTableViewer.setSelection(dataSetTableViewer.getSelection());			
			}
		}
		// Marks the widgets and viewers as built; refreshDataSetTree() does nothing before this
		// point.
		isPageInit = true;
	}
	
	/**
	 * Reloads the viewers from serviceGroupBean and reselects the first service and first data
	 * set, as viewerInit does, but leaves the version flag and IO choices alone. It does nothing
	 * until viewerInit has run, because the viewers may not exist before then.
	 */
	public void refreshDataSetTree() {
		if (isPageInit) {
			serviceTableViewer.setInput(serviceGroupBean);
			if (serviceTableViewer.getTable().getColumnCount() > 0) {
				serviceTableViewer.getTable().select(0);
				serviceTableViewer.setSelection(serviceTableViewer.getSelection());
				if (dataSetTableViewer.getTable().getColumnCount() > 0) {
					dataSetTableViewer.getTable().select(0);
					dataSetTableViewer.setSelection(dataSetTableViewer.getSelection());			
				}
			}
			// setInput already redraws the service table. These refreshes also redraw the data set
			// and sample tables when their inputs have not changed.
			serviceTableViewer.refresh();
			dataSetTableViewer.refresh();
			sampleTableViewer.refresh();
		}
	}
	
	/**
	 * Offers INPUT and OUTPUT when the first service's transaction flag is "TRUE" in any letter
	 * case, such as "true" or "True". Any other value, such as "FALSE" or "", offers only OUTPUT.
	 * Only the first service is read, so the group must hold at least one service bean or the
	 * index access throws.
	 */
	private void dataSetIOComboSet() {
		ServiceBean serviceBean = serviceGroupBean.getServiceBeans()[0];
		String transaction = serviceBean.getTransaction();
		String[] ioTypes;
		if (transaction.toUpperCase().equals("TRUE"))  {
			ioTypes = new String[] { "INPUT", "OUTPUT" };
		} else {
			ioTypes = new String[] { "OUTPUT" };
		}
		dataSetIOCombo.removeAll();
		dataSetIOCombo.setItems(ioTypes);
	}

	/**
	 * Builds the form in a fixed order: widgets, then their listeners, then viewerInit to load the
	 * data, and last the property-change registration on serviceGroupBean.
	 */
	@Override
	protected void createFormContent(IManagedForm managedForm) {
		try {
			this.toolkit = managedForm.getToolkit();
			this.form = managedForm.getForm();
			this.form.setExpandHorizontal(true);
			this.form.setExpandVertical(true);
			this.form.setText("Beaver Service Meta File");
			FillLayout fillLayout = new FillLayout();
			this.form.getBody().setLayout(fillLayout);

			Composite composite = toolkit.createComposite(this.form.getBody());
			toolkit.paintBordersFor(composite);
			GridLayout layout = new GridLayout();
			// Two grid columns: the service section spans both, and the data set list and the data
			// set details take one column each, side by side.
			layout.numColumns = 2;
			
			composite.setLayout(layout);
			
			// Service Information
			createService(composite, 2);			
			createDataSet(composite, 1);
			createDataSetDetail(composite, 1);
			// Event listener
			addEventListener();
			viewerInit();
			// bean Property Change 관리를 위해...  
			serviceGroupBean.addPropertyChangeListener(this);
		} catch (Exception e) {
			// Any failure above ends up here and is only logged, leaving the page partly built. If
			// the failure comes before viewerInit, isPageInit stays false and refreshDataSetTree
			// keeps doing nothing.
			Activator.log(e);
		}
	}

	/**
	 * Service Information 생성
	 * @param parent
	 * @param nColumns
	 */
	protected void createService(Composite parent, int nColumns) {
		// No description is set here; viewerInit sets it later from the meta version.
		serviceSection = toolkit.createSection(parent, Section.DESCRIPTION | ExpandableComposite.TITLE_BAR | ExpandableComposite.TWISTIE | ExpandableComposite.EXPANDED);
		serviceSection.marginWidth = 10;
		serviceSection.setText("Service Information");
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.horizontalSpan = nColumns;
		serviceSection.setLayoutData(gd);
		FillLayout fillLayout = new FillLayout();
		serviceSection.setLayout(fillLayout);
		Composite container = toolkit.createComposite(serviceSection);
		GridLayout layout = new GridLayout();
		layout.makeColumnsEqualWidth = false;
		container.setLayout(layout);

		// Service Table
		Table table = toolkit.createTable(container, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 200;
		gd.heightHint = 120;
		gd.horizontalSpan = 2;
		gd.verticalSpan = 4;
		table.setLayoutData(gd);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		String[] titles = { "Service ID", "Service URL", "Transaction" };
		// Pixel widths, matched by index to titles. ServiceTableLabelProvider uses the same index
		// order: 0 for ID, 1 for URL, 2 for transaction.
		int[] titles_size = { 200, 300, 80 };
		TableColumn[] columns = new TableColumn[titles.length];
		for (int i = 0; i < titles.length; i++) {
			columns[i] = new TableColumn(table, SWT.NONE);
			columns[i].setText(titles[i]);
			columns[i].setWidth(titles_size[i]);
		}
		// ServiceTableContentProvider expects the ServiceGroupBean that viewerInit sets as input.
		serviceTableViewer = new TableViewer(table);
		serviceTableViewer.setContentProvider(new ServiceTableContentProvider());
		serviceTableViewer.setLabelProvider(new ServiceTableLabelProvider());

		serviceSection.setClient(container);
	}

	/**
	 * DataSet 정보 생성 
	 * @param parent
	 * @param nColumns
	 */
	protected void createDataSet(Composite parent, int nColumns) {
		// Builds the data set list with the Add, Delete and Create buttons in a second grid column
		// beside it. SWT.MULTI allows several data sets to be selected, and dataSetDelEvent
		// removes them together.
		dataSetSection = toolkit.createSection(parent, Section.DESCRIPTION | ExpandableComposite.TITLE_BAR | ExpandableComposite.TWISTIE | ExpandableComposite.EXPANDED);
		dataSetSection.marginWidth = 10;
		dataSetSection.setText("DataSet List");
		dataSetSection.setDescription(sm.getString("com.selnenix.beaver2.metafile.editors.BeaverMetaDataEditorPage.dataSetInfo"));
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = nColumns;
		dataSetSection.setLayoutData(gd);
		FillLayout fillLayout = new FillLayout();
		dataSetSection.setLayout(fillLayout);
		Composite container = toolkit.createComposite(dataSetSection);
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = false;
		container.setLayout(layout);

		// DataSet Table
		Table table = toolkit.createTable(container, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		
		gd = new GridData(GridData.FILL_BOTH);
		gd.verticalSpan = 3;
		table.setLayoutData(gd);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		String[] titles = { "DataSet ID", "IO"};
		int[] titles_size = { 100, 80 };
		TableColumn[] columns = new TableColumn[titles.length];
		for (int i = 0; i < titles.length; i++) {
			columns[i] = new TableColumn(table, SWT.NONE);
			columns[i].setText(titles[i]);
			columns[i].setWidth(titles_size[i]);
		}
		dataSetTableViewer = new TableViewer(table);
		dataSetTableViewer.setContentProvider(new DataSetTableContentProvider());
		dataSetTableViewer.setLabelProvider(new DataSetTableLabelProvider());

		// add or delete button
		dataSetAddButton = toolkit.createButton(container, "Add", SWT.PUSH);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING);
		
		dataSetAddButton.setLayoutData(gd);
		datasetDelButton = toolkit.createButton(container, "Delete", SWT.PUSH);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING);	
		
		datasetDelButton.setLayoutData(gd);
		// Create opens the data set wizard through dataSetAddDataSourceEvent, while Add opens the
		// simple ID and IO dialog.
		datasetAddSourceButton = toolkit.createButton(container, "Create", SWT.PUSH);
			gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING);
			
			datasetAddSourceButton.setLayoutData(gd);
		
		dataSetSection.setClient(container);
	}

	/**
	 * DataSet Detail 정보 생성.
	 * @param parent
	 * @param nColumns
	 */
	protected void createDataSetDetail(Composite parent, int nColumns) {
		// Builds a six-column grid of icon, label and field groups for the ID, IO and model class,
		// then the Update button, then a tab folder across all six columns that holds the column
		// table and the sample table.
		Section dataSetDetailSection = toolkit.createSection(parent, Section.DESCRIPTION | ExpandableComposite.TITLE_BAR | ExpandableComposite.TWISTIE | ExpandableComposite.EXPANDED);
		dataSetDetailSection.marginWidth = 10;
		dataSetDetailSection.setText("DataSet Information");
		dataSetDetailSection.setDescription(sm.getString("com.selnenix.beaver2.metafile.editors.BeaverMetaDataEditorPage.dataSetDetailInfo"));
		GridData gd = new GridData(GridData.FILL_BOTH | GridData.VERTICAL_ALIGN_BEGINNING);
		gd.horizontalSpan = nColumns;
		dataSetDetailSection.setLayoutData(gd);
		FillLayout fillLayout = new FillLayout();
		dataSetDetailSection.setLayout(fillLayout);
		Composite container = toolkit.createComposite(dataSetDetailSection);
		GridLayout layout = new GridLayout();
		// Each row has six cells. The first row is icon, label, text for the ID, then icon, label,
		// combo for the IO. The second row is icon, label, model text, then the Update button
		// spanning three cells.
		layout.numColumns = 6;		
		container.setLayout(layout);
		gd = new GridData(GridData.FILL_VERTICAL);
		gd.grabExcessHorizontalSpace = true;
		container.setLayoutData(gd);

		// ID
		Label imagelabel = toolkit.createLabel(container, "");
		imagelabel.setImage(Activator.getDefault().getImage("PROPERTY"));
		gd = new GridData(GridData.VERTICAL_ALIGN_CENTER);
		imagelabel.setLayoutData(gd);
		
		Label idLabel = toolkit.createLabel(container, "DataSet ID:");
		gd = new GridData(GridData.VERTICAL_ALIGN_CENTER);		
		idLabel.setLayoutData(gd);
		
		dataSetIDText = toolkit.createText(container, "", SWT.BORDER);
		gd = new GridData(GridData.VERTICAL_ALIGN_CENTER);
		gd.widthHint = 200;
		dataSetIDText.setLayoutData(gd);
		
		// IO 
		Label imagelabel2 = toolkit.createLabel(container, "");
		imagelabel2.setImage(Activator.getDefault().getImage("PROPERTY"));
		gd = new GridData();
		imagelabel2.setLayoutData(gd);
		
		
		Label ioLabel = toolkit.createLabel(container, "IO:");
		gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);		
		ioLabel.setLayoutData(gd);
		// This combo is editable. Typing changes its text without firing the selection listener,
		// so only picking an item updates the bean (see dataSetIoModifyEvent).
		dataSetIOCombo = new Combo(container, SWT.NONE);
		toolkit.paintBordersFor(dataSetIOCombo);
		gd = new GridData();
		gd.widthHint = 80;
		dataSetIOCombo.setLayoutData(gd);
		

		// Model Class Name
		imagelabel2 = toolkit.createLabel(container, "");
		imagelabel2.setImage(Activator.getDefault().getImage("PROPERTY"));
		gd = new GridData();
		imagelabel2.setLayoutData(gd);
		
		Label modelLabel = toolkit.createLabel(container, "Model Class:");
		gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);		
		modelLabel.setLayoutData(gd);
		// Read-only. Its text is changed only by dataSetTableViewerSelectionEvent and
		// modelCreateEvent.
		modelClassText = toolkit.createText(container, "", SWT.READ_ONLY | SWT.BORDER);
		
		gd = new GridData(GridData.VERTICAL_ALIGN_CENTER);
		gd.widthHint = 200;
		modelClassText.setLayoutData(gd);
		
		// Model Update
		modelUpdateButton = toolkit.createButton(container, "Update", SWT.NONE);
		gd = new GridData(GridData.VERTICAL_ALIGN_CENTER);
		gd.horizontalSpan = 3;
		gd.widthHint = 85;
		modelUpdateButton.setLayoutData(gd);

		// TABFOLDER
		final TabFolder tabFolder = new TabFolder(container, SWT.BORDER);				
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 6;		
		tabFolder.setLayoutData(gd);		
		// Column Information Tab 
		TabItem columnItem = new TabItem(tabFolder, SWT.NONE);
		columnItem.setText("Column Information");		
		Composite columnComp = toolkit.createComposite(tabFolder);
		layout = new GridLayout();
		layout.numColumns = 2;
		columnComp.setLayout(layout);
		columnItem.setControl(columnComp);
		// Sample Data Tab
		TabItem sampleItem = new TabItem(tabFolder, SWT.NONE);
		sampleItem.setText("Sample Data");
		Composite sampleComp = toolkit.createComposite(tabFolder);
		layout = new GridLayout();
		layout.numColumns = 2;
		sampleComp.setLayout(layout);
		sampleItem.setControl(sampleComp);
		
		// Column TABLE
		Table columnTable = toolkit.createTable(columnComp, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		gd = new GridData(GridData.FILL_BOTH);
		gd.verticalSpan = 4;		
		columnTable.setLayoutData(gd);
		columnTable.setLinesVisible(true);
		columnTable.setHeaderVisible(true);
		String[] colTitles = { "Name", "Type", "Size", "Key"};
		int[] colTitles_size = { 180, 80, 70, 80};			
		TableColumn[] colColumns = new TableColumn[colTitles.length];
		for (int i = 0; i < colTitles.length; i++) {
			colColumns[i] = new TableColumn(columnTable, SWT.NONE);
			colColumns[i].setText(colTitles[i]);
			colColumns[i].setWidth(colTitles_size[i]);
		}

		dataSetColumnsTableViewer = new TableViewer(columnTable);
		dataSetColumnsTableViewer.setContentProvider(new DataSetColumnsTableContentProvider());
		dataSetColumnsTableViewer.setLabelProvider(new DataSetColumnsTableLabelProvider());
		
		datasetColumnAddButton = toolkit.createButton(columnComp, "&Add", SWT.PUSH);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING);
		
		datasetColumnAddButton.setLayoutData(gd);
		datasetColumnEditButton = toolkit.createButton(columnComp, "&Modify", SWT.PUSH);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING);
		
		datasetColumnEditButton.setLayoutData(gd);
		
		datasetColumnEditButton.setLayoutData(gd);
		datasetColumnDelButton = toolkit.createButton(columnComp, "&Delete", SWT.PUSH);		
		
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING);

		datasetColumnDelButton.setLayoutData(gd);
		datasetColumnDelButton.setLayoutData(gd);
		modelCreateButton = toolkit.createButton(columnComp, "Model", SWT.PUSH);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING);
	
		modelCreateButton.setLayoutData(gd);
		modelCreateButton.setLayoutData(gd);
		// Sample Data TABLE
		columnTable = toolkit.createTable(sampleComp, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		gd = new GridData(GridData.FILL_BOTH);
		gd.verticalSpan = 3;
		gd.widthHint = 200;		
		columnTable.setLayoutData(gd);
		columnTable.setLinesVisible(true);
		columnTable.setHeaderVisible(true);

		sampleTableViewer = new TableViewer(columnTable);
		sampleTableViewer.setContentProvider(new SampleTableContentProvider());
		sampleTableViewer.setLabelProvider(new SampleTableLabelProvider());

		sampleAddButton = toolkit.createButton(sampleComp, "&Add", SWT.PUSH);
		gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		gd.widthHint = 50;
		sampleAddButton.setLayoutData(gd);
		sampleEditButton = toolkit.createButton(sampleComp, "&Modify", SWT.PUSH);
		gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		gd.widthHint = 50;
		sampleEditButton.setLayoutData(gd);
		sampleDelButton = toolkit.createButton(sampleComp, "&Delete", SWT.PUSH);
		gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		gd.widthHint = 50;
		sampleDelButton.setLayoutData(gd);
		dataSetDetailSection.setClient(container);
	}

	/**
	 * Connects each widget to its handler. Most handlers read the current service or data set from
	 * a viewer's input, not from a field, so the viewers' inputs hold the page's shared selection
	 * state.
	 */
	private void addEventListener() {
		serviceTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				// getFirstElement returns null when the selection is empty;
				// serviceTableViewerSelectionEvent ignores that case.
				ServiceBean serviceBean = (ServiceBean) ((IStructuredSelection) event.getSelection()).getFirstElement();
				serviceTableViewerSelectionEvent(serviceBean);
			}
		});

		dataSetTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				DataSetBean setBean = (DataSetBean) ((IStructuredSelection) event.getSelection()).getFirstElement();
				dataSetTableViewerSelectionEvent(setBean);
			}

		});

		dataSetAddButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}

			@Override
			public void widgetSelected(SelectionEvent event) {
				ServiceBean serviceBean = (ServiceBean) dataSetTableViewer.getInput();
				// A service whose transaction flag is "FALSE" in any letter case may hold only one
				// data set. If it already has one, the user gets a message instead of the dialog.
				// A "TRUE" service, or any other flag value, has no such limit.
				if (serviceBean.transaction.toUpperCase().equals("FALSE") && serviceBean.getDataSets().length > 0) {
					MessageDialog.openInformation(getSite().getShell(), "Infomation",
							sm.getString("com.selnenix.beaver2.metafile.editors.BeaverMetaDataEditorPage.transactionDataSetInfo"));
				} else {
					dataSetAddEvent(serviceBean);
				}

			}
		});

		datasetDelButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}

			@Override
			public void widgetSelected(SelectionEvent event) {
				ServiceBean serviceBean = (ServiceBean) dataSetTableViewer.getInput();
				dataSetDelEvent(serviceBean);
			}
		});
		
		datasetAddSourceButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}

			@Override
			public void widgetSelected(SelectionEvent event) {
				ServiceBean serviceBean = (ServiceBean) dataSetTableViewer.getInput();
				// Applies the same one-data-set limit as the Add button, before the wizard opens.
				if (serviceBean.transaction.toUpperCase().equals("FALSE") && serviceBean.getDataSets().length > 0) {
					MessageDialog.openInformation(getSite().getShell(), "Infomation",
							sm.getString("com.selnenix.beaver2.metafile.editors.BeaverMetaDataEditorPage.transactionDataSetInfo"));
				} else {
				dataSetAddDataSourceEvent(serviceBean);
				}
			}
		});

		// Fires on every keystroke and also on setText calls made in code, including those made
		// when a data set is selected.
		dataSetIDText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent event) {
				dataSetIdModifyEvent();
			}
		});

		dataSetIOCombo.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}

			@Override
			public void widgetSelected(SelectionEvent event) {
				dataSetIoModifyEvent();
			}
		});
		
		modelClassText.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
			}
		});
				
		modelUpdateButton.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				modelUpdateEvent();
			}
		});
		
		// Double-clicking a column row opens the same edit dialog as the Modify button.
		dataSetColumnsTableViewer.addDoubleClickListener(new IDoubleClickListener() {
			
			@Override
			public void doubleClick(DoubleClickEvent event) {
				DataSetColumnBean columnBean = (DataSetColumnBean) ((IStructuredSelection) event.getSelection()).getFirstElement();
				columnEditEvent(columnBean);
			}

		});
		
		datasetColumnAddButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}
			@Override
			public void widgetSelected(SelectionEvent event) {
				// The input is null until a data set is selected; columnAddEvent then does
				// nothing.
				DataSetBean dataSetBean = (DataSetBean) dataSetColumnsTableViewer.getInput();
				columnAddEvent(dataSetBean);
			}
		});
		datasetColumnEditButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}
			@Override
			public void widgetSelected(SelectionEvent event) {
				// When several rows are selected, only the first one is edited.
				DataSetColumnBean columnBean = (DataSetColumnBean) ((IStructuredSelection) dataSetColumnsTableViewer.getSelection()).getFirstElement();
				columnEditEvent(columnBean);
			}
		});
		datasetColumnDelButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}
			@Override
			public void widgetSelected(SelectionEvent event) {
				DataSetBean dataSetBean = (DataSetBean) dataSetColumnsTableViewer.getInput();
				columnDelEvent(dataSetBean);
			}
		});
		sampleAddButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}
			@Override
			public void widgetSelected(SelectionEvent event) {
				// The sample table's input is the selected data set.
				DataSetBean dataSetBean = (DataSetBean) sampleTableViewer.getInput();
				sampleAddEvent(dataSetBean);
			}
		});
		sampleEditButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}
			@Override
			public void widgetSelected(SelectionEvent event) {
				DataSetSampleBean sampleBean = (DataSetSampleBean) ((IStructuredSelection) sampleTableViewer.getSelection()).getFirstElement();
				sampleEditEvent(sampleBean);
			}
		});
		sampleDelButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}
			@Override
			public void widgetSelected(SelectionEvent event) {
				DataSetBean dataSetBean = (DataSetBean) sampleTableViewer.getInput();
				sampleDelEvent(dataSetBean);
			}
		});
		modelCreateButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
			}
			@Override
			public void widgetSelected(SelectionEvent event) {
				modelCreateEvent();
			}
		});
	}

	/**
	 * Service Table 에서 선택 항목으 DataSetTable 에 출력하기 위한 Event
	 * @param bean
	 */
	private void serviceTableViewerSelectionEvent(ServiceBean bean) {
		// A null bean (empty selection) leaves the data set table showing its previous service.
		if (bean != null) {
			dataSetTableViewer.setInput(bean);		
		} 					
	}

	/**
	 * DataSetTabela에서 선택한 것에 대한 값을 각각에 맞게 설정해주기 위한 Event 
	 * @param bean
	 */
	private void dataSetTableViewerSelectionEvent(DataSetBean bean) {
		// The viewers get their input before the ID text is set, because setText fires
		// dataSetIdModifyEvent, which reads the column table's input. With the new bean already in
		// place, the text equals its ID and nothing is written back.
		if (bean != null) {
			sampleTableViewer.setInput(bean);
			dataSetColumnsTableViewer.setInput(bean);
			dataSetIDText.setText(bean.getId());
			dataSetIOCombo.setText(bean.getIo());			
			// Joins package and class name with a dot: package "com.app.model" and name "User"
			// give "com.app.model.User". A blank or whitespace-only package gives just "User".
			String modelClass = bean.modelPackage.trim();
			if (!modelClass.equals("")) modelClass += ".";
			modelClass += bean.modelName;
			modelClassText.setText(modelClass);
		}
		
	}

	/**
	 * DataSet 추가 이벤트 
	 * @param serviceBean
	 */
	private void dataSetAddEvent(ServiceBean serviceBean) {
		// A blank or whitespace-only name cancels without a message; a non-blank name is stored
		// untrimmed, as typed. The new bean is built with serviceGroupBean, as every bean created
		// on this page is.
		DataSetDialog dialog = new DataSetDialog(form.getShell());
		dialog.open();
		if (dialog.getReturnCode() == DataSetDialog.OK) {			
			if (dialog.name.trim().equals("")) return; 			
				DataSetBean dataSetBean = new DataSetBean(serviceGroupBean);
				dataSetBean.setId(dialog.name);
				dataSetBean.setIo(dialog.io);
				serviceBean.addDataSet(dataSetBean);				
				dataSetTableViewer.refresh();
		}
	}

	/**
	 * DataSet 생성 마법사를 열고, 완료되면 화면을 다시 초기화한다.
	 * @param serviceBean
	 */
	private void dataSetAddDataSourceEvent(ServiceBean serviceBean) {
		try {
			// If no wizard is registered under this id, an exception is thrown and only printed by
			// the catch below, so nothing opens.
			IWizardDescriptor wizardDescriptor = PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(SOURCE_SELECTION_WIZARD_NAME);
			if (wizardDescriptor == null) {
				throw new NullPointerException("'com.selnenix.beaver2.wizards.CreateBeaverWizard' does not exist!");
			}
			IFileEditorInput ife = (IFileEditorInput) editor.getEditorInput();
			// the whole array is passed to the wizard as a single selected element
			Object selectedObject = new Object[] { serviceBean, new JavaProject(ife.getFile().getProject(), null), "false" };
			IWorkbenchWizard wizard = wizardDescriptor.createWizard();
			wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(selectedObject));
			WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			dialog.open();

			// On the OK code, viewerInit reloads the IO choices and reselects the first service
			// and first data set, so a data set added by the wizard appears.
			if (dialog.getReturnCode() == DataSetDialog.OK) {
				viewerInit();
				dataSetTableViewer.refresh();
			}
		} catch (CoreException e) {
			e.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * Removes each selected data set from the table and from the service bean, skipping null
	 * entries, then refreshes all three lower viewers.
	 */
	private void dataSetDelEvent(ServiceBean serviceBean) {
		Iterator itr = ((IStructuredSelection) dataSetTableViewer.getSelection()).iterator();
		while (itr.hasNext()) {
			DataSetBean bean = (DataSetBean) itr.next();
			if (bean != null) {
				dataSetTableViewer.remove(bean);
				serviceBean.removeDataSet(bean);
				dataSetColumnsTableViewer.remove(bean);
				sampleTableViewer.remove(bean);
			}
		}	
		dataSetTableViewer.refresh();
		dataSetColumnsTableViewer.refresh();
		sampleTableViewer.refresh();
	}

	private void dataSetIdModifyEvent() {
		// This returns early while no data set is shown; the bean that is edited is the one shown
		// in the column table.
		if (dataSetColumnsTableViewer.getInput() == null) return;
		DataSetBean bean = (DataSetBean) dataSetColumnsTableViewer.getInput();
		// Compares the stored ID with the raw text but stores the trimmed text. After typing "ab
		// ", "ab" is stored; each later event compares "ab" with "ab " and writes "ab" again.
		if (!bean.getId().equals(dataSetIDText.getText())) { 			
			bean.setId(dataSetIDText.getText().trim());
			dataSetTableViewer.refresh();
		}
	}

	/**
	 * Runs only when a combo item is picked, so the chosen item's text becomes the bean's IO and
	 * the data set table shows it.
	 */
	private void dataSetIoModifyEvent() {
		if (dataSetColumnsTableViewer.getInput() == null) return;
		DataSetBean bean = (DataSetBean) dataSetColumnsTableViewer.getInput();
		if (!bean.getIo().equals(dataSetIOCombo.getText())) { 			
			bean.setIo(dataSetIOCombo.getText());
			dataSetTableViewer.refresh();
		}
	}

	/**
	 * Adds a column from the dialog and ignores a blank name. Existing samples are discarded,
	 * because each sample row is a value array indexed by column position. Setting the sample
	 * input again rebuilds the sample table's columns so the new column is included.
	 */
	private void columnAddEvent(DataSetBean bean) {
		
		if (bean != null) {
			DataSetColumnDialog dialog = new DataSetColumnDialog(form.getShell());
			dialog.open();
			if (dialog.getReturnCode() == DataSetDialog.OK) {
				if (dialog.name.trim().equals("")) return;			
				DataSetColumnBean columnBean = new DataSetColumnBean(serviceGroupBean);
				columnBean.setId(dialog.name);
				columnBean.setType(dialog.type);
				columnBean.setSize(dialog.size);
				columnBean.setKey(dialog.key);
				bean.addColumn(columnBean);
				dataSetColumnsTableViewer.refresh();
				dataSetColumnsTableViewer.refresh(columnBean);
				if (bean.samples.size() > 0) bean.samples.clear();
				sampleTableViewer.setInput(bean);
			}			
		} 
			
	}
	
	/**
	 * Prefills the dialog from the column and, on OK, writes all four values back unless the name
	 * is blank. Samples are kept; the sample input is set again so the headers show any new column
	 * name.
	 */
	private void columnEditEvent(DataSetColumnBean bean) {
		if (bean == null) return;
		if (bean != null) {
			DataSetColumnDialog dialog = new DataSetColumnDialog(form.getShell());
			dialog.name = bean.getId();
			dialog.type = bean.getType();
			dialog.size = bean.getSize();
			dialog.key = bean.getKey();
			dialog.open();
			if (dialog.getReturnCode() == DataSetDialog.OK) {
				if (dialog.name.trim().equals("")) return;			
				bean.setId(dialog.name);
				bean.setType(dialog.type);
				bean.setSize(dialog.size);
				bean.setKey(dialog.key);
				dataSetColumnsTableViewer.refresh(bean);
				DataSetBean dataSetBean = (DataSetBean) dataSetColumnsTableViewer.getInput();
				sampleTableViewer.setInput(dataSetBean);				
			}			
		} 
		
	}
	
	/**
	 * For each selected column, clears all samples of the data set, removes the column from the
	 * bean and the viewer, and rebuilds the sample table's columns. Deleting two columns rebuilds
	 * the sample table twice.
	 */
	private void columnDelEvent(DataSetBean bean) {
		if (bean != null) {
			Iterator itr = ((IStructuredSelection) dataSetColumnsTableViewer.getSelection()).iterator();
			while (itr.hasNext()) {
				DataSetColumnBean columnBean = (DataSetColumnBean) itr.next();
				if (columnBean != null) {
					if (bean.samples.size() > 0 ) bean.samples.clear();
					bean.removeColumn(columnBean);
					dataSetColumnsTableViewer.remove(columnBean);
					sampleTableViewer.setInput(bean);
				}
			}
		}
	}
	
	/**
	 * The column IDs of a data set, in column order, as the sample dialog labels them.
	 */
	private String[] sampleColumns(DataSetBean bean) {
		List<DataSetColumnBean> columns = bean.getColumns();
		String[] ids = new String[columns.size()];
		for (int i = 0; i < ids.length; i++) {
			// Columns with IDs "ID" and "NAME" give {"ID", "NAME"}. A data set with no columns
			// gives an empty array.
			ids[i] = columns.get(i).getId();
		}
		return ids;
	}

	/**
	 * The dialog is labelled with the data set's column IDs, and its values array becomes one new
	 * sample row whose positions match those columns. The sample input is not set again, so the
	 * table keeps its existing columns.
	 */
	private void sampleAddEvent(DataSetBean bean) {
		if (bean != null) {
			DataSetSampleDialog dialog = new DataSetSampleDialog(form.getShell());
			dialog.columns = sampleColumns(bean);
			dialog.open();
			if (dialog.getReturnCode() == DataSetDialog.OK) {
				DataSetSampleBean sampleBean = new DataSetSampleBean(serviceGroupBean);
				sampleBean.setSampleDatas(dialog.values);
				bean.addSample(sampleBean);
				sampleTableViewer.refresh();
			}
		}
	}

	/**
	 * Takes the column labels from the sample table's input, which is the data set it shows, and
	 * preloads the row's current values.
	 */
	private void sampleEditEvent(DataSetSampleBean bean) {
		if (bean == null) return;
		DataSetSampleDialog dialog = new DataSetSampleDialog(form.getShell());
		dialog.columns = sampleColumns((DataSetBean) sampleTableViewer.getInput());
		dialog.values = bean.getSampleDatas();
		dialog.open();
		if (dialog.getReturnCode() == DataSetDialog.OK) {
			// The row keeps its place; only its values are replaced.
			bean.setSampleDatas(dialog.values);
			sampleTableViewer.refresh(bean);
		}
	}

	/**
	 * Removes each selected sample row from the data set and from the table. With nothing selected
	 * it does nothing.
	 */
	private void sampleDelEvent(DataSetBean bean) {
		if (bean != null) {
			Iterator itr = ((IStructuredSelection) sampleTableViewer.getSelection()).iterator();
			while (itr.hasNext()) {
				DataSetSampleBean sampleBean = (DataSetSampleBean) itr.next();
				bean.removeSample(sampleBean);
				sampleTableViewer.remove(sampleBean);
			}
		}
	}

	/**
	 * Opens the model wizard for the data set shown in the column table. The columns are passed as
	 * four parallel arrays in column order: column i's ID, type, size and key all sit at index i.
	 */
	protected void modelCreateEvent() {
		DataSetBean dsb = (DataSetBean) dataSetColumnsTableViewer.getInput();
		if (dsb != null) {
			IFileEditorInput ife = (IFileEditorInput) editor.getEditorInput();
			BeaverModelCreateWizard wizard = new BeaverModelCreateWizard(); 
			wizard.init(getSite().getWorkbenchWindow().getWorkbench(), new StructuredSelection(new JavaProject(ife.getFile().getProject(), null)) );
			List columns = dsb.getColumns();
			String[] names = new String[columns.size()];
			String[] types = new String[columns.size()];
			String[] sizes = new String[columns.size()];
			String[] keytypes = new String[columns.size()];
			Iterator itr = columns.iterator();
			int i = 0;
			while (itr.hasNext()) {
				DataSetColumnBean dscb = (DataSetColumnBean) itr.next();
				names[i] = dscb.getId();
				types[i] = dscb.getType();
				sizes[i] = dscb.getSize();
				keytypes[i] = dscb.getKey();
				i++;
			}
			
			wizard.columns = names;
			wizard.types = types;
			wizard.sizes = sizes;
			wizard.dataSetName = dsb.getId();
			wizard.keytypes = keytypes;
			WizardDialog dialog = new WizardDialog(getSite().getWorkbenchWindow().getShell(), wizard);
			dialog.open();
			// On OK and a yes answer, the wizard's package and class become the data set's model
			// class, as "pkg.Name", or just "Name" when the package is empty, and the editor is
			// saved at once.
			if(dialog.getReturnCode() == DataSetDialog.OK) {
				String message = "생성된 Model/ModelSet Class를 DataSet에 적용 하겠습니까?";
				if(MessageDialog.openQuestion(getSite().getShell(), "Model/ ModelSet Update", message)){
					DataSetBean bean = (DataSetBean) dataSetColumnsTableViewer.getInput();
					String modelSet = wizard.modelName;
					if (!wizard.packageName.equals("")) modelSet = wizard.packageName + "." + modelSet;
					bean.setModelClassName(modelSet);
					modelClassText.setText(modelSet);
					getEditor().doSave(null);
				}
			} 
		}
	}
	
	/**
	 * Regenerates Name.java and NameSet.java for the shown data set from two templates, after
	 * checking column sizes and asking the user to confirm. The template map holds the package,
	 * data set and class names, plus a list with one map per column.
	 */
	private void modelUpdateEvent() {
		DataSetBean dsb = (DataSetBean) dataSetColumnsTableViewer.getInput();
		if (dsb != null) {
			boolean isColumnFail = false;
			// The confirmation text is built first; a failing column replaces it with the size
			// error.
			String message = "수정된 DataSet ("+dsb.getId() + ")을 \n  '"  +  modelClassText.getText() + ".java' \n  '" +
					modelClassText.getText() + "Set.java' \n에 적용시킵니다.\n\n" + "Update를 진행하시겠습니까?";
			Map modelValues = new HashMap();
			modelValues.put("modelpackagename", dsb.modelPackage);
			modelValues.put("datasetname", dsb.id);
			modelValues.put("modelclassname", dsb.modelName);
			modelValues.put("modelsetclassname", dsb.modelName + "Set");
			List modelitems = new ArrayList();			
			List columns = dsb.getColumns();
			Iterator itr = columns.iterator();
			while (itr.hasNext()) {
				DataSetColumnBean dscb = (DataSetColumnBean) itr.next();
				Map modelitem = new HashMap();
				modelitem.put("name", dscb.getId());
				modelitem.put("type", util.getNormalToBeaverType(dscb.getType()));
				modelitem.put("javatype", util.getStrJavaType(dscb.getType()));
				// Decimal and date columns skip the size check. Any other size must parse as an
				// int no larger than MAX_COLSIZE: "6143" passes, while "6144", "abc" and "" fail,
				// the last two because parsing throws.
				if (dscb.getType().equals("decimal") || dscb.getType().equals("date")) {
				} else {
					try {
						if (MAX_COLSIZE < Integer.parseInt(dscb.getSize())) {							
							message = "Column Maximum size is " + MAX_COLSIZE + ".";
							isColumnFail = true;
						}
					} catch (NumberFormatException e) {
						message = "Column Maximum size is " + MAX_COLSIZE + ".";
						isColumnFail = true;
					}
					
				}
				// The size goes into the map as the raw string, whether or not it passed the
				// check.
				modelitem.put("dsize", dscb.getSize());
				modelitem.put("keytype", util.getKeyToBeaverKeyType(dscb.getKey()));				
				modelitems.add(modelitem);				
			}
			modelValues.put("modelitems", modelitems);
			// Any failing column blocks generation entirely, and only the error is shown.
			if (isColumnFail) {
				IStatus status  = new Status(IStatus.ERROR, "com.selnenix.beaver2.metafile.editor", IStatus.OK, message, null);
				ErrorDialog.openError(getSite().getShell(), "Colum Error Info", message, status);
			} else {
			if(MessageDialog.openQuestion(getSite().getShell(), "Model/ ModelSet Update", message)){
				JavaProject javaProject = new JavaProject(((IFileEditorInput) getEditorInput()).getFile().getProject(), null);
				IPackageFragmentRoot[] roots = null;
				try {
					roots = javaProject.getPackageFragmentRoots();
				} catch (JavaModelException modelException) {
					modelException.printStackTrace();
					ErrorDialog.openError(getSite().getShell(), "Error", modelException.getMessage(), modelException.getStatus());
					return;
				}
				String packageName = "";
				IPackageFragment pack = null;
				// Uses the first package fragment root that already holds the model package;
				// packageName becomes that package's workspace path, such as
				// "/proj/src/com/app/model".
				for (int rootIndex = 0; rootIndex < roots.length; ++rootIndex) {
	                IPackageFragmentRoot root = roots[rootIndex];
	                pack = root.getPackageFragment(dsb.modelPackage);
	                if (pack.exists()) {	                
	                	packageName = pack.getPath().toString();
	                	break;
	                }
				}
				// No root holds the package yet: it is made in the project's first folder root, such
				// as src.
				for (int rootIndex = 0; packageName.equals("") && rootIndex < roots.length; ++rootIndex) {
					if (!roots[rootIndex].isArchive() && !roots[rootIndex].isExternal()) {
						packageName = roots[rootIndex].getPackageFragment(dsb.modelPackage).getPath().toString();
					}
				}
				// createFolder creates any missing folders along this workspace path before the
				// files are written.
				IPath path = new Path(packageName).makeAbsolute(); 
				IFile modelFile = createFolder(path).getFile(new Path(dsb.modelName + ".java"));				
				BeaverGenerator gen = new BeaverGenerator();
				// The template is loaded as a resource relative to this class's package.
				InputStream templateStream = this.getClass().getResourceAsStream( "BeaverModel.template");
				String contents = "";
				try {
					contents =  gen.build(new InputStreamReader(templateStream), modelValues);
				} catch (Exception e) {
					e.printStackTrace();
				}
				InputStream newContents = new ByteArrayInputStream(contents.getBytes());
				try {
					// An existing file is overwritten and its old contents are kept in local
					// history; otherwise a new file is created. A failure here is shown, but the
					// ModelSet step still runs.
					if (modelFile.exists()) {
						modelFile.setContents(newContents, true, true, null);
					} else {
						modelFile.create(newContents, true, null);
					}
				} catch (Exception e) {
	                IStatus status  = new Status(IStatus.ERROR, "com.selnenix.beaver2.metafile.editor", IStatus.OK, e.getMessage(), e);
	                ErrorDialog.openError(getSite().getShell(), "Error", status.getMessage(), status);
				}
 				IFile modelSetFile = createFolder(path).getFile(new Path(dsb.modelName + "Set.java"));
 				templateStream = this.getClass().getResourceAsStream("BeaverModelSet.template");
 				try {
					contents =  gen.build(new InputStreamReader(templateStream), modelValues);
				} catch (Exception e) {
					e.printStackTrace();
				}			
				newContents = new ByteArrayInputStream(contents.getBytes());
				try {
					if (modelSetFile.exists()) {
						modelSetFile.setContents(newContents, true, true, null);
					} else {
						modelSetFile.create(newContents, true, null);
					}
					// The editor is saved only after the ModelSet file is written without an
					// error.
					getEditor().doSave(null);
				} catch (Exception e) {
	                IStatus status  = new Status(IStatus.ERROR, "com.selnenix.beaver2.metafile.editor", IStatus.OK, e.getMessage(), e);
	                ErrorDialog.openError(getSite().getShell(), "Error", status.getMessage(), status);	                
				}

 			}
			}
		}
	}
	
	/**
	 * Walks an absolute workspace path: segment 0 names the project and each later segment names a
	 * folder, created if missing. For "/proj/src/com/app" it returns the folder app under
	 * proj/src/com. A folder that fails to be created is reported, but the walk carries on into
	 * it.
	 */
	private IContainer createFolder(IPath path) {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IContainer current = workspace.getRoot().getProject(path.segment(0));		
		int length = path.segmentCount();		
		for (int i = 1; i < length; ++i) {
			IFolder folder = current.getFolder(new Path(path.segment(i)));			
			if (!folder.exists()) {
				try {
					folder.create(true, true, null);
				} catch (Exception e) {
					Activator.log(e);
	                IStatus status  = new Status(IStatus.ERROR, "com.selnenix.beaver2.wizards", IStatus.OK, e.getMessage(), e);	                
	                ErrorDialog.openError(getSite().getShell(), "Error", status.getMessage(), status);	                	                
				}
			}
			current = folder;
		}
		return current;
	}
	
	/**
	 * Set the 'dirty' state of this editor to the given value.
	 * 
	 * @param isDirty
	 *            the new dirty state for the editor.
	 */
	@Override
	protected void setIsDirty(boolean isDirty) {
			// The dirty flag is kept in the owning editor; firing PROP_DIRTY from this page tells
			// listeners to read it again.
			editor.setDirty(isDirty);
			firePropertyChange(IEditorPart.PROP_DIRTY);
	}

	/**
	 * Sets this editor's dirty state to true, and notifies any listeners of a
	 * change to the editor's input.
	 */
	@Override
	protected void valueChanged() {
		setIsDirty(true);
	}

	protected class ServiceTableContentProvider implements IStructuredContentProvider {

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		@Override
		public Object[] getElements(Object inputElement) {
			// Lists the group's service beans; any other input gives null.
			if (inputElement instanceof ServiceGroupBean) {
				ServiceGroupBean serviceGroupBean = (ServiceGroupBean) inputElement;
				return serviceGroupBean.getServiceBeans();
			}
			return null;
		}

		@Override
		public void dispose() {
		}

	}

	protected class ServiceTableLabelProvider extends LabelProvider implements ITableLabelProvider {

		@Override
		public String getText(Object element) {
			return super.getText(element);
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			// Column indexes follow createService's titles: 0 for ID, 1 for URL, 2 for
			// transaction. Any other index or element type gives null.
			if (element instanceof ServiceBean) {
				ServiceBean service = (ServiceBean) element;
				switch (columnIndex) {
				case 0:
					return service.getId();
				case 1:
					return service.getUrl();
				case 2:
					return service.getTransaction();
				}
			}
			return null;
		}
	}

	protected class DataSetTableContentProvider implements IStructuredContentProvider {

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		@Override
		public Object[] getElements(Object inputElement) {
			// Lists the data sets of the ServiceBean selected in the service table; any other
			// input gives null.
			if (inputElement instanceof ServiceBean) {
				ServiceBean serviceBean = (ServiceBean) inputElement;
				return serviceBean.getDataSets();
			}
			return null;
		}

		@Override
		public void dispose() {
		}

	}

	protected class DataSetTableLabelProvider extends LabelProvider implements ITableLabelProvider {

		@Override
		public String getText(Object element) {
			return super.getText(element);
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			// Index 0 is the data set ID and 1 its IO, matching createDataSet's titles.
			if (element instanceof DataSetBean) {
				DataSetBean dsc = (DataSetBean) element;
				switch (columnIndex) {
				case 0:
					return dsc.getId();
				case 1:
					return dsc.getIo();
				}
			}
			return null;
		}

	}

	protected class DataSetColumnsTableContentProvider implements IStructuredContentProvider {

		@Override
		public Object[] getElements(Object inputElement) {
			// Besides listing the columns, this copies the data set's ID and IO into the detail
			// fields each time the viewer asks for elements, such as on every refresh. The ID
			// setText fires dataSetIdModifyEvent, which finds the text already equal to the ID.
			if (inputElement instanceof DataSetBean) {
				DataSetBean dscb = (DataSetBean) inputElement;
				dataSetIDText.setText(dscb.getId());
				dataSetIOCombo.setText(dscb.getIo());
				return dscb.getColumns().toArray(new DataSetColumnBean[0]);
			}
			return null;
		}

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	protected class DataSetColumnsTableLabelProvider extends LabelProvider implements ITableLabelProvider {

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			// Indexes 0 to 3 map to name, type, size and key, as in the column table's titles.
			if (element instanceof DataSetColumnBean) {
				DataSetColumnBean dscb = (DataSetColumnBean) element;
				switch (columnIndex) {
				case 0:
					return dscb.getId();
				case 1:
					return dscb.getType();
				case 2:
					return dscb.getSize();
				case 3:
					return dscb.getKey();
				}
			}
			return null;
		}
	}

	protected class SampleTableContentProvider implements IStructuredContentProvider {

		@Override
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof DataSetBean) {
				DataSetBean dsb = (DataSetBean) inputElement;
				return dsb.getSamples().toArray(new DataSetSampleBean[0]);
			}
			return null;
		}

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// Rebuilds the columns for every data set input, even when the same data set is set
			// again. Rows and old columns are removed first, then one 100-pixel column is added
			// per data set column, titled by its ID. Three data set columns give three table
			// columns; none gives an empty table.
			if (newInput instanceof DataSetBean) {
				DataSetBean dsb = (DataSetBean) newInput;
				Table table = (Table) viewer.getControl();
				table.removeAll();
				TableColumn[] tcolumns = table.getColumns();
				for (int i = 0; i < tcolumns.length; i++)
					tcolumns[i].dispose();
				int cnt = dsb.getColumns().size();

				DataSetColumnBean[] columnBeans = dsb.getColumns().toArray(new DataSetColumnBean[0]);

				for (int i = 0; i < cnt; i++) {
					TableColumn column = new TableColumn(table, SWT.NONE);
					column.setText(columnBeans[i].getId());
					column.setWidth(100);
				}
			}
		}
	}

	protected class SampleTableLabelProvider extends LabelProvider implements ITableLabelProvider {
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			// Each row is a value array indexed like the columns. A short row returns null for its
			// later cells: two values under three columns leave the third with null text.
			if (element instanceof DataSetSampleBean) {
				DataSetSampleBean dssb = (DataSetSampleBean) element;
				String[] datas = dssb.getSampleDatas();
				if (columnIndex < datas.length)
					return datas[columnIndex];
			}
			return null;
		}
	}
}
