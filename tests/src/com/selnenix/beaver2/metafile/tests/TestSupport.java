package com.selnenix.beaver2.metafile.tests;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

import com.selnenix.beaver2.metafile.editors.BeaverMetaFileEditor;

/**
 * Projects, files and widget helpers for the tests, which run on the UI thread of the workbench.
 */
public class TestSupport {

	static final String EDITOR_ID = "com.selnenix.beaver2.metafile.editors.BeaverMetaFileEditor";

	/** A 1.5 meta file; %1$s is the project name. */
	static final String META_15 = """
			<?xml version="1.0" encoding="UTF-8"?>
			<group id="shop" description="Shop services" version="1.5" action-config="/%1$s/WEB-INF/action-config.xml">
				<service id="orderList" url="/order/list.do" description="Lists orders" transaction="TRUE" cmdclass="shop.OrderCommand">
					<dataset id="ORDER" description="Orders" io="OUTPUT" method="list" model="shop.model.Order">
						<head>
							<columninfo id="ORDER_ID" type="int" size="6" key="key"/>
							<columninfo id="AMOUNT" type="decimal" size="7.3" key="normal"/>
						</head>
						<data>
							<row>
								<column>1</column>
								<column>12.500</column>
							</row>
						</data>
					</dataset>
				</service>
				<service id="orderSave" url="/order/save.do" description="Saves an order" transaction="FALSE" cmdclass="shop.OrderCommand"/>
			</group>
			""";

	/** A 1.4 meta file: a root service. */
	static final String META_14 = """
			<?xml version="1.0" encoding="UTF-8"?>
			<service id="memberInfo" path="/member/info.do" description="Member" transaction="FALSE" cmdclass="shop.MemberCommand">
				<dataset id="MEMBER" io="OUTPUT">
					<head>
						<columntype id="NAME" type="string" size="40"/>
					</head>
					<data/>
				</dataset>
			</service>
			""";

	static final String ACTIONS = """
			<?xml version="1.0" encoding="UTF-8"?>
			<action-config>
				<action name="/order/list.do" type="shop.OrderCommand">
					<method name="list"/>
					<forward name="success" path="/order/list.jsp"/>
				</action>
				<action name="/order/save.do" type="shop.OrderCommand">
					<method name="save"/>
				</action>
			</action-config>
			""";

	/**
	 * Each test gets a fresh project, p1, p2 and so on, because projects are never deleted between
	 * tests.
	 */
	private static int projects = 0;

	/**
	 * A new project with meta.xml (the given text) and WEB-INF/action-config.xml.
	 */
	static IProject project(String meta) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("p" + (++projects));
		project.create(null);
		project.open(null);
		write(project.getFile("WEB-INF/action-config.xml"), ACTIONS);
		// Any % in a fixture other than %1$s would be taken as a format specifier.
		write(project.getFile("meta.xml"), String.format(meta, project.getName()));
		return project;
	}

	/**
	 * Makes the project a Java project with the source folder src and the JRE.
	 */
	static void javaProject(IProject project, IClasspathEntry... libraries) throws Exception {
		IProjectDescription description = project.getDescription();
		// This replaces any existing natures with the Java nature alone.
		description.setNatureIds(new String[] { JavaCore.NATURE_ID });
		project.setDescription(description, null);
		project.getFolder("src").create(true, true, null);
		List<IClasspathEntry> entries = new ArrayList<>(List.of(JavaCore.newSourceEntry(project.getFullPath().append("src")),
				JavaRuntime.getDefaultJREContainerEntry()));
		entries.addAll(List.of(libraries));
		JavaCore.create(project).setRawClasspath(entries.toArray(new IClasspathEntry[0]), project.getFullPath().append("bin"), null);
	}

	/**
	 * Creates the folder and its missing parents.
	 */
	static void mkdirs(IContainer container) throws Exception {
		// The recursion stops at the project or at an existing folder; a project is never created
		// here.
		if (container instanceof IFolder && !container.exists()) {
			mkdirs(container.getParent());
			((IFolder) container).create(true, true, null);
		}
	}

	static void write(IFile file, String text) throws Exception {
		mkdirs(file.getParent());
		// Always UTF-8, whatever the text declares; a test needing other bytes writes them itself.
		ByteArrayInputStream in = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
		if (file.exists()) {
			file.setContents(in, true, false, null);
		} else {
			file.create(in, true, null);
		}
	}

	/** Marks the file read-only, so the workspace refuses to write it. */
	static void readOnly(IFile file) throws Exception {
		ResourceAttributes attributes = file.getResourceAttributes();
		attributes.setReadOnly(true);
		file.setResourceAttributes(attributes);
	}

	static String read(IFile file) throws Exception {
		// Depth 0 refreshes only this file, so a write made outside the workspace is seen instead
		// of reported out of sync.
		file.refreshLocal(0, null);
		try (var in = file.getContents()) {
			// Decoded as UTF-8 whatever the file declares.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	static BeaverMetaFileEditor open(IFile file) throws Exception {
		return (BeaverMetaFileEditor) IDE.openEditor(page(), file, EDITOR_ID);
	}

	/** Counts the calls of closeAll, which each test makes at its end; a wait begun before the last call stops. */
	private static int ended = 0;

	static void closeAll() {
		ended++;
		// false closes without prompting, so unsaved edits are discarded.
		page().closeAllEditors(false);
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) throws Exception {
		// Only fields declared by the runtime class itself are found, not inherited ones.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}

	static void click(Button button) {
		// This fires the listeners without changing the button's state, much as a click does.
		button.notifyListeners(SWT.Selection, new Event());
	}

	static void select(TableViewer viewer, int... rows) {
		List<Object> elements = new ArrayList<>();
		for (int row : rows) {
			// Rows are indexes in the viewer's displayed order.
			elements.add(viewer.getElementAt(row));
		}
		viewer.setSelection(new StructuredSelection(elements));
	}

	/**
	 * The controls of a type under a composite, in creation order.
	 */
	static <T extends Control> List<T> controls(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		// Depth first: a composite comes before its children, and it counts itself if it matches
		// the type.
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				found.addAll(controls((Composite) child, type));
			}
		}
		return found;
	}

	static Button button(Composite parent, String label) {
		for (Button b : controls(parent, Button.class)) {
			// Mnemonic markers are stripped, so "&OK" matches "OK".
			if (b.getText().replace("&", "").equals(label)) {
				return b;
			}
		}
		throw new AssertionError("no button " + label);
	}

	/** Fills the column dialog; a null size keeps the one the type gave. Returns its message. */
	static String column(Shell shell, String name, String type, String size) {
		List<Text> texts = controls(shell, Text.class);
		texts.get(0).setText(name);
		controls(shell, Combo.class).get(0).setText(type);
		if (size != null) {
			texts.get(1).setText(size);
		}
		click(button(shell, "OK"));
		// A dialog that accepts the input closes; otherwise the fifth label holds its message.
		return shell.isDisposed() ? "closed" : controls(shell, Label.class).get(4).getText();
	}

	/**
	 * Runs then once the condition holds, polling from timers for up to twenty seconds. A modal
	 * dialog blocks its opener, so what is done inside it runs from the dialog's event loop.
	 */
	static void when(BooleanSupplier condition, Runnable then) {
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 20000;
		// A closeAll after this point changes ended, so a poll left over from a finished test
		// stops instead of acting in the next one.
		int test = ended;
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			if (test != ended) {
				return;
			} else if (condition.getAsBoolean()) {
				then.run();
			} else if (System.currentTimeMillis() < end) {
				// At 50 ms per poll, the twenty seconds allow about 400 checks.
				display.timerExec(50, poll[0]);
			} else {
				// On timeout, then never runs; the open shells are printed to show what was
				// showing instead.
				for (Shell shell : display.getShells()) {
					System.out.println("timed out beside the shell " + shell.getText() + " " + controls(shell, Control.class));
				}
			}
		};
		// The first check is always deferred, so the caller can open the dialog right after this
		// call.
		display.timerExec(50, poll[0]);
	}

	static Shell shell(String title) {
		for (Shell shell : Display.getCurrent().getShells()) {
			// Hidden shells with the same title are skipped.
			if (shell.isVisible() && title.equals(shell.getText())) {
				return shell;
			}
		}
		return null;
	}

	/**
	 * Runs the action on the shell titled title once it shows.
	 */
	static void onShell(String title, Consumer<Shell> action) {
		when(() -> shell(title) != null, () -> action.accept(shell(title)));
	}
}
