/*
 * Builds an Eclipse form page for a Beaver service meta file and keeps two data sources in step
 * with it: the ServiceGroupBean and the JDOM action-config document (actionDoc). createFormContent
 * creates the three sections, wires every listener, and only then loads data (viewerInit,
 * editorActionInput, actionInit). From then on, edits in the service fields are written straight
 * into the ServiceBean selected in the table. Adding a service or an action appends an action
 * element to actionDoc and rewrites the action-config file in the workspace. Each action tree item
 * keeps its Element under a data key equal to its own text, and every lookup relies on that
 * pairing.
 */
package com.selnenix.beaver2.metafile.editors;

import com.selnenix.beaver2.meta.ServiceBean;
import com.selnenix.beaver2.meta.ServiceGroupBean;
import com.selnenix.beaver2.metafile.Activator;
import com.selnenix.beaver2.metafile.StringManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.internal.ui.wizards.buildpaths.JARFileSelectionDialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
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
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Form Editor
 */
@SuppressWarnings("unchecked")
public class BeaverMetaInfoEditorPage extends AbstractBeaverMetaEditorPage {

	/**
	 * Set by createFormContent before any create*Section call, because every section method draws
	 * its widgets through this toolkit.
	 */
	public FormToolkit toolkit;
	/**
	 * Its description is replaced in viewerInit with a text that depends on the meta file version.
	 */
	public Section serviceSection;
	public Section dataSection;
	public ScrolledForm form;
	
	/* Action Section */
	private Text actionFileText = null;
	/**
	 * Each item stores its action Element with setData(key, value), using the item's text as the
	 * key. actionSelectEvent and actionDelEvent read it back with getData(getText()).
	 */
	private Tree actionFileTree = null;
	private Button actionChangeButton = null;
	private Button actionAddButton = null;
	private Button actionDelButton = null;
	/**
	 * The five action detail fields are read-only and are filled only by setMetaDetailData.
	 */
	private Text actionNameText = null;
	private Text actionTypeText = null;
	private Text actionMethodText = null;
	private Text actionForwardNameText = null;
	private Text actionForwardPathText = null;
	/* Service Section */
	public TableViewer serviceTableViewer;
	public Text servicePathText;
	/**
	 * Read-only, with the items TRUE and FALSE, so the user can only pick one of those two values.
	 */
	public Combo serviceTrCombo;
	public Text serviceIdText; 
	public Text serviceDescriptionText;
	public Button serviceAddButton;
	public Button serviceEditButton;
	public Button serviceDelButton;
	
	private static final String classPath ="com.selnenix.beaver2.metafile.editors.BeaverMetaInfoEditorPage"; 
    /**
     * Resolves the message keys used for section descriptions and information dialogs.
     */
    protected static StringManager sm = StringManager.getManager("com.selnenix.beaver2.metafile.editors");
    
	public BeaverMetaInfoEditorPage(BeaverMetaFileEditor editor, String id,
		String title, ServiceGroupBean serviceGroupBean) {
		super(editor, id, title, serviceGroupBean);
	}

	/**
	 * Loads the service table and sets which service widgets are enabled, based on the meta file
	 * version.
	 */
	protected void viewerInit() {
		editorInputInit();
		
		String serviceInfo = sm.getString("com.selnenix.beaver2.metafile.editors.BeaverMetaInfoEditorPage.serviceAddInfo");
		// Only the exact string "1.5" selects version 1.5 behaviour. Any other version value gets
		// the 1.4 text and a read-only service list.
		if(serviceGroupBean.version.equals("1.5")) {
			metaVersion15 = true;
			serviceInfo = sm.getString("com.selnenix.beaver2.metafile.editors.BeaverMetaInfoEditorPage.serviceInfo15") + "\n" + serviceInfo;
		}
		else {
			metaVersion15 = false;
			serviceInfo = sm.getString("com.selnenix.beaver2.metafile.editors.BeaverMetaInfoEditorPage.serviceInfo14") + "\n" + serviceInfo;
		}

		serviceSection.setDescription(serviceInfo);
		serviceTableViewer.setInput(serviceGroupBean);
		// createServiceSection always creates one column, so this branch runs. On an empty table
		// select(0) selects nothing. Re-setting the viewer's own selection makes it fire
		// selectionChanged, and the listener then copies the first service into the detail fields.
		if(serviceTableViewer.getTable().getColumnCount()> 0) {
			serviceTableViewer.getTable().select(0);
			serviceTableViewer.setSelection(serviceTableViewer.getSelection());
		}
		// For a non-1.5 file, Add, Delete, ID and Description are disabled, but Path and
		// Transaction stay editable.
		serviceAddButton.setEnabled(metaVersion15);
		serviceDelButton.setEnabled(metaVersion15);
		serviceIdText.setEnabled(metaVersion15);
		serviceDescriptionText.setEnabled(metaVersion15);
		
	}
	
	/**
	 * Rebuilds the action tree from actionDoc. It is called after loading the document and again
	 * after each delete.
	 */
	protected void actionInit() {
		
		// setText fires the modify listener on actionFileText, so the path field is set before the
		// tree is rebuilt.
		actionFileText.setText(actionPath);
		this.actionFileTree.removeAll();
		this.actionFileTree.clearAll(true);
		// With no document loaded the tree stays empty, and the path text is still shown.
		if(actionDoc == null) {
			return;
		}

		Element root = actionDoc.getRootElement();
		List actionList = root.getChildren();
		// Each direct child of the root becomes one item, in document order. Every child is
		// expected to carry a name attribute, because that value becomes both the item text and
		// the data key.
		for(int i = 0; i < actionList.size(); i++) {
			Element action = (Element)actionList.get(i);
			String name = action.getAttributeValue("name");
			TreeItem item = new TreeItem(actionFileTree, SWT.NONE);
			item.setText(name);
			item.setData(name, action);
		}
	}

	/**
	 * Create Form Content
	 */
	protected void createFormContent(IManagedForm managedForm) {
		// Widgets are created first and listeners are added before any data is loaded. That order
		// lets the selection fired in viewerInit reach its listener and fill the service fields.
		try {
			toolkit = managedForm.getToolkit();
			form = managedForm.getForm();
			form.setExpandHorizontal(true);
			form.setExpandVertical(true);

			// Title of Form
			form.setText("Beaver Service Meta File");
			// Form Body Layout
			FillLayout layout = new FillLayout();
			// FillLayout lets the single body composite take up the whole form body.
			form.getBody().setLayout(layout);

			// Form Body Area
			Composite composite = toolkit.createComposite(form.getBody());
			toolkit.paintBordersFor(composite);
			GridLayout glayout = new GridLayout();
			// The service section spans both columns, so the action list and the action detail
			// sections sit side by side beneath it.
			glayout.numColumns = 2;
			composite.setLayout(glayout);

			// Service Section
			createServiceSection(composite, 2);
			// Action Section
			createActionSection(composite, 1);
			// Action Detail Section
			createActionDetailSection(composite,1);
			// Listener
			addEventListener();
			// Data
			viewerInit();
			// editorActionInput runs before actionInit because actionInit reads the actionPath and
			// actionDoc state that the tree is built from.
			editorActionInput();
			actionInit();
			serviceGroupBean.addPropertyChangeListener(this);
		} catch (Exception e) {
			// Any exception here stops the build and is only logged, so the page can remain partly
			// constructed.
			Activator.log(e); // ログに出力
		}
	}

	protected void createServiceSection(Composite parent, int nColumns) {
		/* Service URL Section */
		serviceSection = toolkit.createSection(parent,
				Section.TITLE_BAR | Section.DESCRIPTION | Section.TWISTIE | Section.EXPANDED);
		serviceSection.marginWidth = 10;
		serviceSection.setText("MetaFile Information");
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		serviceSection.setLayoutData(gd);
		// The span is set after setLayoutData. It still takes effect because the section keeps a
		// reference to this same GridData object.
		gd.horizontalSpan = nColumns;
		FillLayout fillLayout = new FillLayout();
		serviceSection.setLayout(fillLayout);

		// Creating the Desktop Composite to hold the widgets
		Composite container = toolkit.createComposite(serviceSection);
		GridLayout layout = new GridLayout();
		// Seven columns give this layout. Row one holds the table (columns 0–1), Add (2), the
		// spacer (3), and the icon, label and ID text (4–6). Delete fills column 2 for rows two to
		// four. Those rows hold Path, Transaction and Description in columns 4–6.
		layout.numColumns = 7;
		layout.makeColumnsEqualWidth = false;
		container.setLayout(layout);

		// Create Table
		Table table = toolkit.createTable(container, SWT.BORDER
				| SWT.H_SCROLL | SWT.V_SCROLL);
		gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 200;
		gd.horizontalSpan = 2;
		// Spanning four rows keeps columns 0–1 occupied for every row of the grid, so the later
		// widgets flow into the columns to its right.
		gd.verticalSpan = 4;
		table.setLayoutData(gd);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		// Create table columns
		String[] titles = { "Service ID" };
		// 195 pixels fits the single column inside the table's 200-pixel width hint.
		int[] titles_size = { 195 };
		TableColumn[] columns = new TableColumn[titles.length];
		for (int i = 0; i < titles.length; i++) {
			columns[i] = new TableColumn(table, SWT.NONE);
			columns[i].setText(titles[i]);
			columns[i].setWidth(titles_size[i]);
		}

		// The input for the viewer is the ServiceGroupBean
		serviceTableViewer = new TableViewer(table);
		serviceTableViewer
				.setContentProvider(new ServiceTableContentProvider());
		serviceTableViewer.setLabelProvider(new ServiceTableLabelProvider());

		// Serviceの追加ボタン
		serviceAddButton = toolkit.createButton(container, "Add",SWT.PUSH);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_END
				| GridData.VERTICAL_ALIGN_CENTER);
		gd.widthHint = 70;
		serviceAddButton.setLayoutData(gd);

		// スペース
		Label spaceLabel = toolkit.createLabel(container, "   ");
		gd = new GridData(GridData.FILL_BOTH);
		// The spacer also spans four rows so that column 3 stays filled, and the property rows
		// line up in columns 4–6.
		gd.verticalSpan = 4;
		spaceLabel.setLayoutData(gd);

		// 　service id
		Label imagelabel = toolkit.createLabel(container, "");
		imagelabel.setImage(Activator.getDefault().getImage("PROPERTY"));
		gd = new GridData(GridData.VERTICAL_ALIGN_CENTER);
		imagelabel.setLayoutData(gd);

		Label serviceIdlabel = toolkit.createLabel(container, "Service ID:");
		gd = new GridData(GridData.VERTICAL_ALIGN_CENTER);
		serviceIdlabel.setLayoutData(gd);
		serviceIdText = toolkit.createText(container, "", SWT.BORDER);
		gd = new GridData(GridData.VERTICAL_ALIGN_CENTER);
		gd.widthHint = 200;
		serviceIdText.setLayoutData(gd);

		// 　Serviceの削除ボタン
		serviceDelButton = toolkit.createButton(container, "&Delete",
				SWT.PUSH);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING
				| GridData.VERTICAL_ALIGN_BEGINNING);
		gd.widthHint = 70;
		// Spanning three rows places Delete beside the Path, Transaction and Description rows,
		// under Add.
		gd.verticalSpan = 3;

		serviceDelButton.setLayoutData(gd);

		// 　service URL
		imagelabel = toolkit.createLabel(container, "");
		imagelabel.setImage(Activator.getDefault().getImage("PROPERTY"));
		gd = new GridData(GridData.VERTICAL_ALIGN_CENTER);
		imagelabel.setLayoutData(gd);
		Label servicePathlabel = toolkit.createLabel(container, "Path:");
		gd = new GridData(GridData.VERTICAL_ALIGN_CENTER);
		servicePathlabel.setLayoutData(gd);
		servicePathText = toolkit.createText(container, "", SWT.BORDER);
		gd = new GridData(GridData.VERTICAL_ALIGN_CENTER);
		gd.widthHint = 200;
		servicePathText.setLayoutData(gd);

		imagelabel = toolkit.createLabel(container, "");
		imagelabel.setImage(Activator.getDefault().getImage("PROPERTY"));
		gd = new GridData(GridData.VERTICAL_ALIGN_CENTER);
		imagelabel.setLayoutData(gd);
		Label serviceTrlabel = toolkit.createLabel(container, "Tracsaction:");
		gd = new GridData(GridData.VERTICAL_ALIGN_CENTER);
		serviceTrlabel.setLayoutData(gd);
		serviceTrCombo = new Combo(container, SWT.READ_ONLY);
		toolkit.paintBordersFor(serviceTrCombo);
		gd = new GridData();
		// These upper-case items match serviceTableViewerSelectionEvent, which upper-cases the
		// bean's transaction value before selecting it.
		serviceTrCombo.setItems(new String[] { "TRUE", "FALSE" });
		serviceTrCombo.setLayoutData(gd);

		imagelabel = toolkit.createLabel(container, "");
		imagelabel.setImage(Activator.getDefault().getImage("PROPERTY"));
		gd = new GridData(GridData.VERTICAL_ALIGN_CENTER);
		imagelabel.setLayoutData(gd);
		Label serviceDescriptionlabel = toolkit.createLabel(container, "Description:");
		gd = new GridData(GridData.VERTICAL_ALIGN_CENTER);
		serviceDescriptionlabel.setLayoutData(gd);
		serviceDescriptionText = toolkit.createText(container, "", SWT.BORDER);
		gd = new GridData(GridData.VERTICAL_ALIGN_CENTER);
		gd.widthHint = 300;
		serviceDescriptionText.setLayoutData(gd);

		serviceSection.setClient(container);
	}

	protected void createActionSection(Composite parent, int nColumn) {
		// Data Section
		Section actionConfigSection = toolkit.createSection(parent,
				Section.TITLE_BAR | Section.DESCRIPTION | Section.TWISTIE | Section.EXPANDED);
		actionConfigSection.marginWidth = 10;
		actionConfigSection.setText("Beaver Action List");
		actionConfigSection.setDescription(sm.getString("com.selnenix.beaver2.metafile.editors.BeaverMetaInfoEditorPage.actionFileInfo"));
		GridData gd = new GridData(GridData.FILL_BOTH);
		actionConfigSection.setLayoutData(gd);
		FillLayout fillLayout = new FillLayout();
		actionConfigSection.setLayout(fillLayout);

		Composite container = toolkit.createComposite(actionConfigSection);
		GridLayout glayout = new GridLayout();
		// Three columns: the path text spans two with Change in the third. The tree spans two
		// columns and three rows, and Add and Delete stack in the third column.
		glayout.numColumns = 3;
		container.setLayout(glayout);

		// Label
		Label label = toolkit.createLabel(container, "action-config.xml");
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		label.setLayoutData(gd);

		actionFileText = toolkit.createText(container, "", SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		gd.widthHint = 200;
		actionFileText.setLayoutData(gd);

		actionChangeButton = toolkit.createButton(container, "Change..",SWT.PUSH);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gd.horizontalSpan = 1;
		actionChangeButton.setEnabled(true);
		actionChangeButton.setLayoutData(gd);

		actionFileTree = toolkit.createTree(container, SWT.BORDER
				| SWT.H_SCROLL | SWT.V_SCROLL);
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		gd.verticalSpan = 3;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		actionFileTree.setLayoutData(gd);

		actionAddButton = toolkit.createButton(container, "Add", SWT.PUSH);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL
					| GridData.VERTICAL_ALIGN_BEGINNING);
		gd.horizontalSpan = 1;
		actionAddButton.setLayoutData(gd);

		actionDelButton = toolkit.createButton(container, "&Delete", SWT.PUSH);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL
				| GridData.VERTICAL_ALIGN_BEGINNING);
		gd.horizontalSpan = 1;
		actionDelButton.setLayoutData(gd);

		actionConfigSection.setClient(container);
	}

	protected void createActionDetailSection(Composite parent, int nColumn) {
		// Data Section
		Section actionConfigSection = toolkit.createSection(parent, Section.TITLE_BAR | Section.DESCRIPTION | Section.TWISTIE | Section.EXPANDED);
		actionConfigSection.marginWidth = 10;
		actionConfigSection.setText("Action Information");
		actionConfigSection.setDescription(sm.getString("com.selnenix.beaver2.metafile.editors.BeaverMetaInfoEditorPage.actionDetailInfo"));
		GridData gd = new GridData(GridData.FILL_BOTH);
		actionConfigSection.setLayoutData(gd);
		FillLayout fillLayout = new FillLayout();
		actionConfigSection.setLayout(fillLayout);

		Composite container = toolkit.createComposite(actionConfigSection);
		GridLayout glayout = new GridLayout();
		glayout.numColumns = 3;
		container.setLayout(glayout);

		Label nameLabel = toolkit.createLabel(container, "Service URL: ");
		gd = new GridData(SWT.BEGINNING);
		gd.horizontalSpan = 1;
		nameLabel.setLayoutData(gd);
		// Read-only, so the user cannot type here and the text changes only through
		// setMetaDetailData.
		actionNameText = toolkit.createText(container, "", SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.horizontalSpan = 2;
		gd.widthHint = 250;
		gd.grabExcessHorizontalSpace = false;
		gd.grabExcessVerticalSpace = false;
		actionNameText.setLayoutData(gd);

		Label typeLabel = toolkit.createLabel(container, "Beaver Command class: ");
		gd = new GridData(SWT.BEGINNING);
		gd.horizontalSpan = 1;
		typeLabel.setLayoutData(gd);
		actionTypeText = toolkit.createText(container, "", SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData(SWT.FILL);
		gd.horizontalSpan = 2;
		gd.widthHint = 250;
		gd.grabExcessHorizontalSpace = false;
		gd.grabExcessVerticalSpace = false;
		actionTypeText.setLayoutData(gd);
		
		Label methodLabel = toolkit.createLabel(container, "Execute Method: ");
		gd = new GridData(SWT.BEGINNING);
		gd.horizontalSpan = 1;
		methodLabel.setLayoutData(gd);
		actionMethodText = toolkit.createText(container, "", SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData(SWT.FILL);
		gd.horizontalSpan = 2;
		gd.widthHint = 250;
		gd.grabExcessHorizontalSpace = false;
		gd.grabExcessVerticalSpace = false;
		actionMethodText.setLayoutData(gd);

		Label forwardNameLabel = toolkit.createLabel(container, "Forward Name: ");
		gd = new GridData(SWT.BEGINNING);
		gd.horizontalSpan = 1;
		forwardNameLabel.setLayoutData(gd);
		actionForwardNameText = toolkit.createText(container, "", SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData(SWT.FILL);
		gd.horizontalSpan = 2;
		gd.widthHint= 250;
		gd.grabExcessHorizontalSpace = false;
		gd.grabExcessVerticalSpace = false;
		actionForwardNameText.setLayoutData(gd);

		Label forwardPathLabel = toolkit.createLabel(container, "Forward Path: ");
		gd = new GridData(SWT.BEGINNING);
		gd.horizontalSpan = 1;
		forwardPathLabel.setLayoutData(gd);
		actionForwardPathText = toolkit.createText(container, "", SWT.BORDER | SWT.READ_ONLY);
		gd = new GridData(SWT.FILL);
		gd.horizontalSpan = 2;
		gd.widthHint = 250;
		gd.grabExcessHorizontalSpace = false;
		gd.grabExcessVerticalSpace = false;
		actionForwardPathText.setLayoutData(gd);

		actionConfigSection.setClient(container);
	}

	// フォームボタンのリスナー登録
	private void addEventListener() {

		// **Service Section **
		// Selection Changed
		serviceTableViewer.addSelectionChangedListener(
			new ISelectionChangedListener() {
				// getFirstElement returns null for an empty selection.
				// serviceTableViewerSelectionEvent ignores null, so the fields keep their previous
				// values.
				public void selectionChanged(SelectionChangedEvent event) {
					// get the selection
					ISelection selection = event.getSelection();
					// cast to a structured selection
					IStructuredSelection sSel = (IStructuredSelection) selection;
					ServiceBean serviceBean = (ServiceBean) sSel.getFirstElement();

					serviceTableViewerSelectionEvent(serviceBean);
				}
			});

		// 追加ボタン
		serviceAddButton.addSelectionListener(new SelectionListener() {
			
			public void widgetDefaultSelected(SelectionEvent e) { }
			
			
			public void widgetSelected(SelectionEvent e) {
				serviceAddEvent();
			}
		});

		// service id
		serviceIdText.addModifyListener(new ModifyListener() {
			// SWT fires modify events for programmatic setText as well as for typing. Filling the
			// fields from a newly selected bean therefore also runs these handlers, and their
			// equality checks keep the bean from being rewritten.
			public void modifyText(ModifyEvent e) {
					serviceIdModifyEvent();
				}
			});
		
		// 削除ボタン
		serviceDelButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {}

			public void widgetSelected(SelectionEvent e) {
				serviceDelEvent();
			}
		});

		// Service URL
		servicePathText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
					serviceUrlModifyEvent();
				}
			});
		
		// Transaction
		serviceTrCombo.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {}
			public void widgetSelected(SelectionEvent e) {
				serviceTrModifyEvent();
			}
		});
		
		// description
		serviceDescriptionText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
					serviceDescriptionModifyEvent();
				}
			});
	
		// action-config.xml path
		actionFileText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
					// The path text is also set by actionInit and actionChangeFile, so this
					// listener runs on those programmatic changes too.
					actionConfigEditEvent();
				}
			});
		
		// Change Button
		actionChangeButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {}

			public void widgetSelected(SelectionEvent e) {
				actionChangeFile();
			}
		});
		
		// Action Tree
		actionFileTree.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {}


			public void widgetSelected(SelectionEvent e) {
				actionSelectEvent();
			}
		});
		
		// Add ボタン
		actionAddButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {}

			public void widgetSelected(SelectionEvent e) {
				actionAddEvent();
			}
		});

		// Del ボタン
		actionDelButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {}
			public void widgetSelected(SelectionEvent e) {
				actionDelEvent();
			}
		});
		
		// Action Name
		actionNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
					actionNameChangeEvent();
				}
			});
		
		// Action Type
		actionTypeText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
					actionTypeChangeEvent();
				}
			});

		// Action Method
		actionMethodText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
					actionMethodChangeEvent();
				}
			});

		// Action ForwardName
		actionForwardNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
					actionForwardNameChangeEvent();
				}
			});

		// Action ForwardPath
		actionForwardPathText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
					actionForwardPathChangeEvent();
				}
			});

		
	}//End addEventListener()

	/**
	 * Returns false when any existing service ID equals id, ignoring case, and true otherwise. For
	 * example, "Foo" clashes with an existing "foo".
	 */
	private boolean serviceIdCheck(String id) {
		ServiceBean [] services = serviceGroupBean.getServiceBeans();
		for(int i = 0; i < services.length; i++) {
			if(services[i].getId().toLowerCase().equals(id.toLowerCase())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The viewer has already switched its selection when this runs. Modify events from the setText
	 * calls therefore compare against the new bean, find equal values, and write nothing.
	 */
	private void serviceTableViewerSelectionEvent(ServiceBean bean) {
		if(bean != null) {
			servicePathText.setText(bean.getUrl());
			// Upper-casing lets a stored "true" select the combo item "TRUE". A read-only combo
			// ignores text that matches no item.
			serviceTrCombo.setText(bean.getTransaction().toUpperCase());
			serviceIdText.setText(bean.getId());
			serviceDescriptionText.setText(bean.data);
		}
	}
	
	private void serviceAddEvent() {
		// A service can only be added once an action-config file is chosen, because adding also
		// writes an action entry into that file.
		if(actionPath.equals("")) {
			MessageDialog.openInformation(getSite().getShell()
					, "Infomation"
					, sm.getString("com.selnenix.beaver2.metafile.editors.BeaverMetaInfoEditorPage.serviceAddInfomation"));
			return;
		}
		
		ActionConfigDialog dialog = new ActionConfigDialog(form.getShell(), actionFileTree);
		dialog.open();
		// A cancelled dialog adds nothing.
		if(dialog.getReturnCode() == Window.OK) {
			// ServiceBeanにサービスを追加
			ServiceBean serviceBean = new ServiceBean(serviceGroupBean);
			serviceBean.setId(dialog.serviceUrl);
			serviceBean.setUrl(dialog.serviceUrl);
			serviceBean.setCmdClass(dialog.cmdClass);
			serviceBean.setTransaction("FALSE");
			serviceGroupBean.addService(serviceBean);
			// The bean is added and shown before the action is written. If actionAdd fails to
			// save, the service stays in the group.
			serviceTableViewer.refresh();
			// Actionの追加
			actionAdd(dialog.serviceUrl
					, dialog.cmdClass
					, dialog.cmdMethod
					, dialog.forwardName
					, dialog.forwardPath);
		}
	}
	
	private void serviceDelEvent() {
		// With the table's single selection this loop handles at most one bean. It removes the
		// bean from the viewer and from the group, but leaves its action entry in actionDoc.
		for (Iterator itr = ((IStructuredSelection)serviceTableViewer.getSelection()).iterator(); itr.hasNext(); ) {
			ServiceBean bean = (ServiceBean)itr.next();
			if(bean != null) {
				this.serviceTableViewer.remove(bean);
				serviceGroupBean.removeServiceBean(bean);
			}
		}
		serviceTableViewer.refresh();
		
	}
	
	private ServiceBean getServiceBean() {
		// Returns the selected ServiceBean, or null when nothing is selected. Each field handler
		// uses this null return to ignore edits made while no row is selected.
		for (Iterator itr = ((IStructuredSelection)serviceTableViewer.getSelection()).iterator(); itr.hasNext(); ) {
			ServiceBean bean = (ServiceBean)itr.next();
			if(bean != null) {
				return bean;
			}
		}
		return null;
	}

	private void serviceUrlModifyEvent() {
		ServiceBean service = getServiceBean();
		if(service == null) {
			return;
		}
		// The trimmed text is both compared and stored. Typing "/a " therefore leaves the URL as
		// "/a" and makes no further change while only spaces are added.
		if(!service.getUrl().equals(servicePathText.getText().trim())) {
			service.setUrl(servicePathText.getText().trim());
		}
	}

	private void serviceTrModifyEvent() {
		ServiceBean service = getServiceBean();
		if(service == null) {
			return;
		}
		if(!service.getTransaction().equals(serviceTrCombo.getText())) {
			service.setTransaction(serviceTrCombo.getText());
		}
	}
	
	private void serviceIdModifyEvent() {
		ServiceBean service = getServiceBean();
		if(service == null) {
			return;
		}
		// The untrimmed text is compared but the trimmed text is stored, so "abc " sets the ID to
		// "abc". The refresh is needed because the ID is the only text shown in the table.
		if(!service.getId().equals(serviceIdText.getText())) {
			service.setId(serviceIdText.getText().trim());
			serviceTableViewer.refresh();
		}
	}
	
	private void serviceDescriptionModifyEvent() {
		ServiceBean service = getServiceBean();
		if(service == null) {
			return;
		}
		// Like the ID handler, it compares the raw text and stores the trimmed text.
		if(!service.getData().equals(serviceDescriptionText.getText())) {
			service.setData(serviceDescriptionText.getText().trim());
		}
	}

	private void actionConfigEditEvent() {
	}

	private void actionAddEvent() {
		// Without an action-config path this returns silently, unlike serviceAddEvent, which shows
		// an information dialog.
		if(actionPath.equals("")) {
			return;
		}
			
		ActionConfigDialog dialog = new ActionConfigDialog(form.getShell(), actionFileTree);
		dialog.open();
		if(dialog.getReturnCode() == Window.OK) {
			actionAdd(dialog.serviceUrl
					, dialog.cmdClass
					, dialog.cmdMethod
					, dialog.forwardName
					, dialog.forwardPath);
		}
	}
	

	/**
	 * Appends one action element to the end of actionDoc's root, saves the file, and only then
	 * adds and selects a matching tree item.
	 */
	private void actionAdd(String serviceUrl, String type, String method, String forwardName, String forwardPath) {
		// ActionをJDOMの形でXMLへ追加
		Element root = actionDoc.getRootElement();
		Element actionElement = new Element("action");
		actionElement.setAttribute("name", serviceUrl);
		actionElement.setAttribute("type", type);
		// An empty method leaves out the method child. An empty forward name leaves out the
		// forward child, and forwardPath is used only together with forwardName.
		if(!method.equals("")) {
			Element methodElement = new Element("method");
			methodElement.setAttribute("name", method);
			// The whitespace text nodes do the indenting, because actionSave writes without
			// pretty-printing. The result is a tab-indented action element with each child on its
			// own line, followed by a blank line.
			actionElement.addContent("\n\t\t");
			actionElement.addContent(methodElement);
		}
		if(!forwardName.equals("")) {
			Element forwardElement = new Element("forward");
			forwardElement.setAttribute("name", forwardName);
			forwardElement.setAttribute("path", forwardPath);
			actionElement.addContent("\n\t\t");
			actionElement.addContent(forwardElement);
		}
		actionElement.addContent("\n\t");
		// rootの最後に追加
		root.addContent("\t");
		root.addContent(actionElement);
		root.addContent("\n\n");
	
		try {
			// ファイルへ保存
			actionSave();
			// The tree item is created only after a successful save. If saving throws, the element
			// stays in actionDoc but has no item until actionInit rebuilds the tree.
			TreeItem item = new TreeItem(actionFileTree, SWT.NONE);
			item.setText(serviceUrl);
			// Keying the data by serviceUrl, which is also the item text, is what lets
			// getData(getText()) find the element later.
			item.setData(serviceUrl, actionElement);
			actionFileTree.setSelection(item);
			actionFileTree.redraw();
		}
		catch(Exception e) {
			ErrorDialog.openError(getSite().getShell(), "action-config.xml Save Error", e.getMessage(),
					new Status(IStatus.ERROR, Activator.PLUGIN_ID, IStatus.OK, e.getMessage(), e));
		}
	}
	
	/**
	 * Writes actionDoc to the workspace file named by serviceGroupBean.actionConfig, which is
	 * taken as a full workspace path such as "/proj/WEB-INF/action-config.xml".
	 */
	private void actionSave() throws Exception {
		String actionName = serviceGroupBean.actionConfig.trim();
		ResourcesPlugin.getPlugin();
		IFile actionFile = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(actionName));
		// If the file does not exist, nothing is written and no error is raised.
		if(actionFile == null || !actionFile.exists()) {
			return;
		}
		XMLOutputter outputter = new XMLOutputter();
		// JDOM's getFormat returns a copy, so the changed encoding only applies once it is passed
		// back with setFormat.
		Format format = outputter.getFormat();
		format.setEncoding(actionFile.getCharset());
		outputter.setFormat(format);
		// The file's charset is used both in the XML declaration and to encode the bytes, so the
		// two always agree.
		InputStream newContents = new ByteArrayInputStream(
				outputter.outputString(actionDoc).getBytes(actionFile.getCharset())
		);
		if(actionFile.exists()) {
			// force=true writes even if the workspace copy is out of sync with disk, and
			// keepHistory=true records the old contents in local history.
			actionFile.setContents(newContents, true, true,	null);
		}
		else {
			actionFile.create(newContents, true, null);
		}
	}
	
	private void actionDelEvent() {
		TreeItem[] items = actionFileTree.getSelection();
		if(items.length == 0) {
			return;
		}
		// Only the first selected item is used. Its element is found under the key equal to its
		// text.
		Object o = items[0].getData(items[0].getText());
		
		Element root = actionDoc.getRootElement();
		List actionList = root.getChildren();
		// getChildren returns JDOM's live child list, so removing from it detaches the element
		// from the document. The whitespace text around it is left in place.
		actionList.remove(o);
		try {
			// ファイルへ保存
			actionSave();
			// The tree is rebuilt from the document instead of removing the one item, so it always
			// matches what was saved.
			actionInit();
			actionFileTree.redraw();
		}
		catch(Exception e) {
			ErrorDialog.openError(getSite().getShell(), "action-config.xml Save Error", e.getMessage(),
					new Status(IStatus.ERROR, Activator.PLUGIN_ID, IStatus.OK, e.getMessage(), e));
		}
	}
	
	/**
	 * Sets the owning editor's dirty flag and fires PROP_DIRTY so the workbench updates its save
	 * state.
	 */
	protected void setIsDirty(boolean isDirty){
		editor.setDirty(isDirty);
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}
	
	protected void valueChanged() {
		setIsDirty(true);
	}
	
	
	/* ********************** *
	 *     Action Section     * 
	 * ********************** */
	private void actionChangeFile() {
		// The dialog browses the project's folder on disk, and the selected file is converted back
		// into a workspace path.
		IFileEditorInput ife = (IFileEditorInput)editor.getEditorInput();
		IProject project = ife.getFile().getProject();
		try {
			File file = project.getLocation().toFile();
			if(file.exists()) {
				JARFileSelectionDialog dialog
					= new JARFileSelectionDialog(getSite().getShell(), false, true, true);
				dialog.setInput(file);
				dialog.setInitialFilter("action-config.xml");
				dialog.setTitle("Selection Resource");
				dialog.setMessage("Choose the action-config.xml");
				if(dialog.open() == Window.OK) {
					Object [] selected = dialog.getResult();
					IPath path = new Path(((File)selected[0]).getPath());
					String strPath = path.toString();
					// strip the project location to get a project-relative path
					int startIndex =  project.getLocation().toString().length();
					strPath = strPath.substring(startIndex , strPath.length());
					actionFileText.setText("/" + project.getName() + strPath);

					// The new path is stored in the bean before editorActionInput runs, so the
					// reload reads the newly chosen file. actionInit then rebuilds the tree.
					serviceGroupBean.setActionConfig(actionFileText.getText());
					editorActionInput();
					actionInit();
				}
			}
		}
		catch(Exception e) {
			IStatus status = new Status(IStatus.ERROR ,"com.selnenix.beaver2.metafile.editor", IStatus.OK, e.getMessage(), e);
			ErrorDialog.openError(getSite().getShell(), "Error Message", e.getMessage() + "\n [" + project.getName(), status);
		}
		
	}
	
	/**
	 * Opens a native file dialog filtered to *.xml and returns the chosen path, or null if the
	 * dialog is cancelled. mustExist selects an Open dialog; otherwise a Save dialog is shown.
	 */
	private IPath browse(IPath path, boolean mustExist) {
		FileDialog fileDialog = new FileDialog(getSite().getShell(), mustExist ? SWT.OPEN : SWT.SAVE);
		fileDialog.setFilterExtensions(new String [] {"*.xml"});
		if (path != null) {
			// For "a/b/c.xml" the dialog starts in "a/b", in OS form, with "c.xml" filled in. A
			// one-segment path only sets the file name.
			if (path.segmentCount() > 1) {
				fileDialog.setFilterPath(path.removeLastSegments(1).toOSString());
			}
			if (path.segmentCount() > 0) {
				fileDialog.setFileName(path.lastSegment());
			}
		}
		String result = fileDialog.open();
		if (result == null)
			return null;
		return new Path(result);
	}
	
	/**
	 * Returns null for blank text. A relative path is resolved against the workspace root's
	 * location, so "proj/x.xml" becomes that location plus "/proj/x.xml". A path with a leading
	 * slash is absolute and is returned unchanged.
	 */
	private IPath getSourceLocation() {
		String text = actionFileText.getText().trim();
		if (text.length() == 0)
			return null;
		IPath path = new Path(text);
		if (!path.isAbsolute())
			return ResourcesPlugin.getWorkspace().getRoot().getLocation().append(path);
		return path;
	}
		
	
	private void actionNameChangeEvent() {

	}
	
	private void actionTypeChangeEvent() {

	}
	
	private void actionMethodChangeEvent() {

	}
	
	private void actionForwardNameChangeEvent() {

	}
	
	private void actionForwardPathChangeEvent() {
		
	}
	
	private void actionSelectEvent() {
		TreeItem[] items = actionFileTree.getSelection();
		// The element is fetched under the key equal to the item's text, the same pairing that
		// actionInit and actionAdd store.
		Object o = items[0].getData(items[0].getText());
		if(o != null) {
			Element action = (Element)o;
			setMetaDetailData(action);
		}
	}
	
	private void setMetaDetailData(Element action) {
		actionNameText.setText(action.getAttributeValue("name"));
		actionTypeText.setText(action.getAttributeValue("type"));
		//get method attribute
		actionMethodText.setText("");
		actionForwardNameText.setText("");
		actionForwardPathText.setText("");
		Element child = action.getChild("method");
		if(child != null) {
			actionMethodText.setText(child.getAttributeValue("name"));
		}
		
		child = action.getChild("forward");
		if(child != null) {
			actionForwardNameText.setText(child.getAttributeValue("name"));
			actionForwardPathText.setText(child.getAttributeValue("path"));
		}
	}
	
	private void setMetaDetailEnabled(boolean isEnabled) {
		actionTypeText.setEnabled(isEnabled);
		actionNameText.setEnabled(isEnabled);
		actionMethodText.setEnabled(isEnabled);
		actionForwardNameText.setEnabled(isEnabled);		
	}
	/**
	 * Supplies the service beans of a ServiceGroupBean to the service table.
	 */
	protected class ServiceTableContentProvider implements
		IStructuredContentProvider {
		
		//マスターデータに変更があった場合の処理
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}

		/**
		 * Returns the group's service beans for a ServiceGroupBean input, and null for any other
		 * input.
		 */
		public Object[] getElements(Object parent) {
			if (parent instanceof ServiceGroupBean) {
				ServiceGroupBean serviceGroupBean = (ServiceGroupBean) parent;
				return serviceGroupBean.getServiceBeans();
			}
			return null;
		}

		public void dispose() {
		}
	}

	/**
	 * Provides the column texts of the service table.
	 */
	protected class ServiceTableLabelProvider extends LabelProvider implements
		ITableLabelProvider {
		
		@Override
		public String getText(Object element) {
			return super.getText(element);
		}
		// Image not implements
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		/**
		 * Only column 0 exists, and it shows the service ID. Any other column or element gets
		 * null.
		 */
		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof ServiceBean) {
				ServiceBean service = (ServiceBean) element;
				switch (columnIndex) {
				case 0: // Service ID
					return service.getId();

				default:
					return null;
				}
			}
			return null;
		}
	}

}
