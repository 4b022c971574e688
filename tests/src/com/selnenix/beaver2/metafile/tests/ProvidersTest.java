/*
 * Tests the tree content and label providers and the service add dialog outside the editor. The
 * first test feeds the META_15 service group into a TreeViewer on a private shell. It checks that
 * services appear as roots and their data sets as children, each with the plugin image for its
 * kind. The second test opens ServiceAddDialog over a hand-built action tree and walks its
 * validation messages up to a successful OK.
 */
package com.selnenix.beaver2.metafile.tests;

import static com.selnenix.beaver2.metafile.tests.TestSupport.*;
import static org.junit.Assert.*;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Test;

import com.selnenix.beaver2.meta.ServiceGroupBean;
import com.selnenix.beaver2.metafile.Activator;
import com.selnenix.beaver2.metafile.editors.BeaverMetaFileEditor;
import com.selnenix.beaver2.metafile.editors.ServiceAddDialog;
import com.selnenix.beaver2.metafile.provider.TreeViewContentProvider;
import com.selnenix.beaver2.metafile.provider.TreeViewLabelProvider;

public class ProvidersTest {

	/**
	 * A new shell per test instance, disposed after each test along with the widgets built on it.
	 */
	private Shell shell = new Shell();

	@After
	public void close() {
		shell.dispose();
		closeAll();
	}

	@Test
	public void treeShowsServicesAndTheirDataSets() throws Exception {
		BeaverMetaFileEditor editor = open(project(META_15).getFile("meta.xml"));
		ServiceGroupBean group = editor.serviceGroupBean;
		TreeViewer viewer = new TreeViewer(shell);
		TreeViewLabelProvider labels = new TreeViewLabelProvider();
		viewer.setContentProvider(new TreeViewContentProvider());
		viewer.setLabelProvider(labels);
		viewer.setInput(group);
		// expandAll creates the child items so their counts and texts can be read.
		viewer.expandAll();

		TreeItem[] services = viewer.getTree().getItems();
		assertEquals(2, services.length);
		assertEquals("orderList", services[0].getText());
		assertEquals("orderSave", services[1].getText());
		assertEquals(1, services[0].getItemCount());
		assertEquals("ORDER", services[0].getItem(0).getText());
		assertEquals(0, services[1].getItemCount());
		// Images come from the plugin's shared registry, hence assertSame; assertNotNull checks
		// that the SERVICE image exists.
		assertSame(Activator.getDefault().getImage("SERVICE"), services[0].getImage());
		assertNotNull(services[0].getImage());
		assertSame(Activator.getDefault().getImage("DATASET"), services[0].getItem(0).getImage());
		assertSame(Activator.getDefault().getImage("SERVICEGROUP"), labels.getImage(group));
		// getParent of a service returns the group it belongs to.
		assertSame(group, new TreeViewContentProvider().getParent(group.getServiceBeans()[0]));
	}

	@Test
	public void serviceAddDialogRefusesAndReturns() throws Exception {
		Tree actions = new Tree(shell, SWT.NONE);
		// The dialog checks URLs against this tree, so /order/list.do counts as taken.
		new TreeItem(actions, SWT.NONE).setText("/order/list.do");
		ServiceAddDialog dialog = new ServiceAddDialog(shell, actions);
		String[] seen = new String[4];
		onShell("Add Action", dialogShell -> {
			Label info = controls(dialogShell, Label.class).get(0);
			Text url = controls(dialogShell, Text.class).get(0);
			click(button(dialogShell, "OK"));
			seen[0] = info.getText();
			controls(dialogShell, Text.class).get(1).setText("shop.NewCommand");
			url.setText("/order/list.do");
			seen[1] = info.getText();
			click(button(dialogShell, "OK"));
			seen[1] += dialogShell.isDisposed() ? " closed" : " open";
			// Blanks around the URL are trimmed, as the final serviceUrl shows.
			url.setText(" /order/new.do ");
			seen[2] = info.getText();
			controls(dialogShell, Text.class).get(1).setText("");
			// Clearing the class brings back the required-fields message.
			click(button(dialogShell, "OK"));
			seen[3] = info.getText();
			controls(dialogShell, Text.class).get(1).setText("shop.NewCommand");
			click(button(dialogShell, "OK"));
			if (!dialogShell.isDisposed()) {
				click(button(dialogShell, "Cancel"));
			}
		});
		// open returns once the handler closes the dialog; the last OK yields OK, with trimmed
		// URL, class and the default method execute.
		assertEquals(ServiceAddDialog.OK, dialog.open());
		assertEquals("The service URL, the command class and the method are required.", seen[0]);
		assertEquals("An action with this service URL already exists. open", seen[1]);
		assertEquals("This service URL is not used yet.", seen[2]);
		assertEquals("The service URL, the command class and the method are required.", seen[3]);
		assertEquals("/order/new.do shop.NewCommand execute", dialog.serviceUrl + " " + dialog.cmdClass + " " + dialog.cmdMethod);
	}
}
