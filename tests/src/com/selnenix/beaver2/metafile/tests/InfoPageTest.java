/*
 * Exercises the info page of the meta file editor. It covers the service table with its URL,
 * transaction, ID and description fields, the service and action add dialogs, and the tree of
 * actions read from WEB-INF/action-config.xml. Each test starts from a fresh META_15 project,
 * whose services are orderList and orderSave and whose action file holds /order/list.do and
 * /order/save.do. Private widgets of the page are reached by name through field. Results are
 * checked in the page's widgets, the service beans, the action file on disk and the editor's dirty
 * flag.
 */
package com.selnenix.beaver2.metafile.tests;

import static com.selnenix.beaver2.metafile.tests.TestSupport.*;
import static org.junit.Assert.*;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.selnenix.beaver2.meta.ServiceBean;
import com.selnenix.beaver2.metafile.editors.BeaverMetaDataEditorPage;
import com.selnenix.beaver2.metafile.editors.BeaverMetaFileEditor;
import com.selnenix.beaver2.metafile.editors.BeaverMetaInfoEditorPage;

public class InfoPageTest {

	private IProject project;
	private BeaverMetaFileEditor editor;
	private BeaverMetaInfoEditorPage info;
	private Tree actions;

	@Before
	public void open15() throws Exception {
		openMeta(META_15);
	}

	/**
	 * Closes any open editor before opening, so the reopen inside addServiceRefusals starts clean;
	 * actions is the page's private action tree.
	 */
	private void openMeta(String meta) throws Exception {
		closeAll();
		project = project(meta);
		editor = open(project.getFile("meta.xml"));
		info = (BeaverMetaInfoEditorPage) editor.findPage(editor.INFO_PAGE);
		actions = field(info, "actionFileTree");
	}

	@After
	public void close() {
		closeAll();
	}

	/**
	 * Reads the action file from disk, so it shows what the page has actually written.
	 */
	private String actionFile() throws Exception {
		return read(project.getFile("WEB-INF/action-config.xml"));
	}

	/**
	 * Tree.setSelection sends no event, so a Selection event carrying the item is sent by hand for
	 * the page's listener.
	 */
	private static void selectItem(Tree tree, int index) {
		TreeItem item = tree.getItem(index);
		tree.setSelection(item);
		Event event = new Event();
		event.item = item;
		tree.notifyListeners(SWT.Selection, event);
	}

	/** Fills the Add Action dialog (URL, class, forward name and path) and presses OK. */
	private static void addAction(Shell shell, String... values) {
		// Only as many fields as values are filled; the rest keep what the dialog put in them.
		List<Text> texts = controls(shell, Text.class);
		for (int i = 0; i < values.length; i++) {
			texts.get(i).setText(values[i]);
		}
		click(button(shell, "OK"));
	}

	@Test
	public void selectingAndEditingAServiceChangesIt() throws Exception {
		editor.setActivePage(editor.DATA_PAGE);
		editor.setActivePage(editor.INFO_PAGE);
		select(info.serviceTableViewer, 1);
		assertEquals("/order/save.do", info.servicePathText.getText());
		assertEquals("FALSE", info.serviceTrCombo.getText());
		assertEquals("orderSave", info.serviceIdText.getText());
		assertEquals("Saves an order", info.serviceDescriptionText.getText());

		// Each edit goes straight into the second service bean; index 0 of the transaction combo
		// is TRUE, and its Selection event is sent by hand because select fires none.
		info.servicePathText.setText("/order/store.do");
		info.serviceTrCombo.select(0);
		info.serviceTrCombo.notifyListeners(SWT.Selection, new Event());
		info.serviceIdText.setText("orderStore");
		// Changing the ID updates the first cell of the service row at once.
		assertEquals("orderStore", info.serviceTableViewer.getTable().getItem(1).getText(0));
		info.serviceDescriptionText.setText("Stores an order");
		ServiceBean service = info.serviceGroupBean.getServiceBeans()[1];
		assertEquals("/order/store.do", service.getUrl());
		assertEquals("TRUE", service.getTransaction());
		assertEquals("orderStore", service.getId());
		assertEquals("Stores an order", service.getData());
		assertTrue(editor.isDirty());

		// The data page's service table shows the same edits in its ID, URL and transaction
		// columns.
		editor.setActivePage(editor.DATA_PAGE);
		BeaverMetaDataEditorPage data = (BeaverMetaDataEditorPage) editor.findPage(editor.DATA_PAGE);
		org.eclipse.swt.widgets.TableItem row = data.serviceTableViewer.getTable().getItem(1);
		assertEquals("orderStore /order/store.do TRUE", row.getText(0) + " " + row.getText(1) + " " + row.getText(2));
	}

	@Test
	public void addServiceRefusals() throws Exception {
		String[] label = new String[4];
		// The dialog validates as fields change: an empty OK asks for the required fields, a URL
		// already in the action tree is flagged, and a new one is reported as unused.
		onShell("Add Action", shell -> {
			Label info = controls(shell, Label.class).get(0);
			click(button(shell, "OK"));
			label[0] = info.getText();
			List<Text> texts = controls(shell, Text.class);
			texts.get(0).setText("/order/list.do");
			label[1] = info.getText();
			texts.get(0).setText("/order/new.do");
			label[2] = info.getText();
			// OK with a new URL but no command class keeps the dialog open with the
			// required-fields message.
			click(button(shell, "OK"));
			label[3] = info.getText() + (shell.isDisposed() ? " closed" : " open");
			texts.get(0).setText("/order/list.do");
			texts.get(1).setText("shop.NewCommand");
			// A duplicate URL with a class also keeps the dialog open, so Cancel closes it
			// afterwards.
			click(button(shell, "OK"));
			label[3] += ", " + info.getText() + (shell.isDisposed() ? " closed" : " open");
			if (!shell.isDisposed()) {
				click(button(shell, "Cancel"));
			}
		});
		click(info.serviceAddButton);
		assertEquals("The service URL, the command class and the method are required.", label[0]);
		assertEquals("An action with this service URL already exists.", label[1]);
		assertEquals("This service URL is not used yet.", label[2]);
		assertEquals("The service URL, the command class and the method are required. open, "
				+ "An action with this service URL already exists. open", label[3]);
		assertEquals(2, info.serviceTableViewer.getTable().getItemCount());

		// no action-config.xml: only an information box
		openMeta(META_15.replace(" action-config=\"/%1$s/WEB-INF/action-config.xml\"", ""));
		String[] box = new String[1];
		onShell("Infomation", shell -> {
			box[0] = controls(shell, Label.class).get(1).getText();
			click(button(shell, "OK"));
		});
		click(info.serviceAddButton);
		assertEquals("Choose an action-config.xml with Change.. before adding a service.", box[0]);
		assertEquals(2, info.serviceTableViewer.getTable().getItemCount());
	}

	@Test
	public void addServiceAddsItsAction() throws Exception {
		// The values fill URL, class, forward name and forward path; the method keeps the dialog's
		// default, execute, as the saved XML shows.
		onShell("Add Action", shell -> addAction(shell, "/order/new.do", "shop.NewCommand", "success", "/order/new.jsp"));
		click(info.serviceAddButton);
		assertEquals(3, info.serviceTableViewer.getTable().getItemCount());
		ServiceBean service = info.serviceGroupBean.getServiceBeans()[2];
		// The new service takes its URL as ID, and its transaction defaults to FALSE.
		assertEquals("/order/new.do", service.getId());
		assertEquals("/order/new.do", service.getUrl());
		assertEquals("FALSE", service.getTransaction());
		assertEquals(3, actions.getItemCount());
		assertEquals("/order/new.do", actions.getItem(2).getText());
		// Whitespace runs are collapsed to one space so the check ignores indentation.
		assertTrue(actionFile(), actionFile().replaceAll("\\s+", " ").contains("<action name=\"/order/new.do\" type=\"shop.NewCommand\">"
				+ " <method name=\"execute\" /> <forward name=\"success\" path=\"/order/new.jsp\" /> </action>"));
		assertTrue(editor.isDirty());
	}

	@Test
	public void deleteRemovesTheSelectedService() throws Exception {
		// Deleting orderList leaves orderSave as the only service.
		select(info.serviceTableViewer, 0);
		click(info.serviceDelButton);
		assertEquals(1, info.serviceTableViewer.getTable().getItemCount());
		assertEquals("orderSave", info.serviceGroupBean.getServiceBeans()[0].getId());
		assertEquals(1, info.serviceGroupBean.getServiceBeans().length);
	}

	@Test
	public void selectingAnActionShowsIt() throws Exception {
		// Selecting an action fills five private text fields with its name, type, method, forward
		// name and forward path.
		selectItem(actions, 0);
		String shown = "";
		for (String name : new String[] { "actionNameText", "actionTypeText", "actionMethodText", "actionForwardNameText",
				"actionForwardPathText" }) {
			shown += ((Text) field(info, name)).getText() + " ";
		}
		assertEquals("/order/list.do shop.OrderCommand list success /order/list.jsp ", shown);
	}

	@Test
	public void actionAddAndDeleteChangeTheFile() throws Exception {
		onShell("Add Action", shell -> addAction(shell, "/order/cancel.do", "shop.CancelCommand"));
		click(field(info, "actionAddButton"));
		assertEquals(3, actions.getItemCount());
		assertTrue(actionFile().contains("<action name=\"/order/cancel.do\" type=\"shop.CancelCommand\">"));
		// Adding an action through the action tree adds no service.
		assertEquals(2, info.serviceTableViewer.getTable().getItemCount());

		selectItem(actions, 0);
		click(field(info, "actionDelButton"));
		assertEquals(2, actions.getItemCount());
		// Deleting action 0 removes /order/list.do from the file and leaves /order/save.do first.
		assertEquals("/order/save.do", actions.getItem(0).getText());
		assertFalse(actionFile().contains("/order/list.do"));
	}

	@Test
	public void actionSaveErrorsAreShown() throws Exception {
		// With the action file read-only, both the add and the delete below fail to save.
		readOnly(project.getFile("WEB-INF/action-config.xml"));
		String[] shown = new String[2];
		// AUTOMATED_MODE is turned off so ErrorDialog really opens for the handler; finally turns
		// it back on for later tests.
		ErrorDialog.AUTOMATED_MODE = false;
		try {
			for (int i = 0; i < 2; i++) {
				// An effectively final copy of i for the lambda.
				int index = i;
				onShell("action-config.xml Save Error", error -> {
					shown[index] = controls(error, Label.class).get(1).getText();
					click(button(error, "OK"));
				});
				if (i == 0) {
					onShell("Add Action", shell -> addAction(shell, "/order/cancel.do", "shop.CancelCommand"));
					click(field(info, "actionAddButton"));
				} else {
					selectItem(actions, 0);
					click(field(info, "actionDelButton"));
				}
				assertTrue(shown[i], shown[i].contains("action-config.xml"));
			}
		} finally {
			ErrorDialog.AUTOMATED_MODE = true;
		}
		// Neither failed change stays in the tree, and the file still equals the ACTIONS text
		// exactly.
		assertEquals(2, actions.getItemCount());
		assertEquals(ACTIONS, actionFile());
	}

	@Test
	public void changePicksAnotherActionConfig() throws Exception {
		// A second action file at the project root keeps only /order/list.do; a dot-all,
		// non-greedy regex cuts the save action.
		write(project.getFile("action-config.xml"), ACTIONS.replaceAll("(?s)\t<action name=\"/order/save.do\".*?</action>\n", ""));
		onShell("Selection Resource", shell -> {
			Tree tree = controls(shell, Tree.class).get(0);
			// The resource tree fills in later, so selection and OK wait until it has items.
			when(() -> tree.getItemCount() > 0, () -> {
				for (int i = 0; i < tree.getItemCount(); i++) {
					if (tree.getItem(i).getText().equals("action-config.xml")) {
						selectItem(tree, i);
					}
				}
				click(button(shell, "OK"));
			});
		});
		click(field(info, "actionChangeButton"));
		String path = "/" + project.getName() + "/action-config.xml";
		assertEquals(path, ((Text) field(info, "actionFileText")).getText());
		// The chosen path goes both to the text field and to the service group bean, in the form
		// /project/action-config.xml.
		assertEquals(path, info.serviceGroupBean.getActionConfig());
		// The action tree is reloaded from the new file, which has one action.
		assertEquals(1, actions.getItemCount());
		assertTrue(editor.isDirty());
	}

	@Test
	public void browseFillsTheClassAndItsMethods() throws Exception {
		// The project becomes a Java project and OrderCommand is built so the type search can find
		// it.
		javaProject(project);
		write(project.getFile("src/shop/OrderCommand.java"),
				"package shop;\npublic class OrderCommand {\n\tpublic void list() {}\n\tpublic void execute() {}\n}\n");
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		String[] chosen = new String[3];
		onShell("Add Action", shell -> {
			// The type dialog's handler is registered inside the Add Action handler, before
			// Browse.. opens it.
			onShell("Command Class Selection:", types -> {
				controls(types, Text.class).get(0).setText("OrderCommand");
				Table found = controls(types, Table.class).get(0);
				// OK is pressed only once the search has selected a match.
				when(() -> found.getSelectionCount() > 0, () -> click(button(types, "OK")));
			});
			click(button(shell, "Browse.."));
			Combo methods = controls(shell, Combo.class).get(0);
			chosen[0] = controls(shell, Text.class).get(1).getText();
			chosen[1] = String.join(",", methods.getItems());
			chosen[2] = methods.getText();
			click(button(shell, "Cancel"));
		});
		click(info.serviceAddButton);
		assertEquals("shop.OrderCommand", chosen[0]);
		assertEquals("list,execute", chosen[1]);
		// Methods come back in source order, and execute is preselected.
		assertEquals("execute", chosen[2]);
	}
}
