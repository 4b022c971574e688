/*
 * Checks that the meta file editor saves edits and reloads them. Each test edits a text field on
 * the info page, saves, reopens the file and compares the widgets. A second save must write the
 * same text again. The cases are a 1.5 group file with an action-config, a 1.4 root service, an
 * EUC-KR file, a read-only file whose save fails, and Save As. Dialogs are answered by onShell
 * handlers registered before the call that opens them, because a modal dialog blocks that call
 * until it closes.
 */
package com.selnenix.beaver2.metafile.tests;

import static com.selnenix.beaver2.metafile.tests.TestSupport.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.internal.PartSite;
import org.junit.After;
import org.junit.Test;

import com.selnenix.beaver2.metafile.editors.BeaverMetaDataEditorPage;
import com.selnenix.beaver2.metafile.editors.BeaverMetaFileEditor;
import com.selnenix.beaver2.metafile.editors.BeaverMetaInfoEditorPage;

@SuppressWarnings("restriction")
public class SaveTest {

	/**
	 * closeAll also bumps the counter that stops a dialog wait left pending when its dialog never
	 * showed.
	 */
	@After
	public void close() {
		closeAll();
	}

	private static BeaverMetaInfoEditorPage info(BeaverMetaFileEditor editor) {
		return (BeaverMetaInfoEditorPage) editor.findPage(editor.INFO_PAGE);
	}

	/** Saves as Ctrl+S does; the editor and its tab are clean afterwards. */
	private static void save(BeaverMetaFileEditor editor) {
		page().saveEditor(editor, false);
		assertFalse(editor.isDirty());
		assertFalse(((PartSite) editor.getSite()).getModel().isDirty());
	}

	@Test
	public void roundTrip15() throws Exception {
		IFile file = project(META_15).getFile("meta.xml");
		BeaverMetaFileEditor editor = open(file);
		// The angle brackets, ampersand and quotes check that saving escapes XML special
		// characters and that loading restores them.
		info(editor).serviceDescriptionText.setText("Lists <all> & \"open\" orders");
		assertTrue(editor.isDirty());
		save(editor);
		String saved = read(file);
		// The editor is closed so that the next open reads the saved file from disk instead of
		// reusing the open editor.
		closeAll();

		editor = open(file);
		assertEquals("Lists <all> & \"open\" orders", info(editor).serviceDescriptionText.getText());
		editor.setActivePage(editor.DATA_PAGE);
		BeaverMetaDataEditorPage data = (BeaverMetaDataEditorPage) editor.findPage(editor.DATA_PAGE);
		assertEquals("shop.model.Order", data.modelClassText.getText());
		// Item 1, column 1 is the type of the AMOUNT column in META_15, and sample row 0, column 1
		// is its value 12.500.
		assertEquals("decimal", data.dataSetColumnsTableViewer.getTable().getItem(1).getText(1));
		assertEquals("12.500", data.sampleTableViewer.getTable().getItem(0).getText(1));
		// what was loaded from the saved file is saved again unchanged
		editor.doSave(null);
		assertEquals(saved, read(file));
		// Projects are named p1, p2 and so on per test, so the expected action-config path is
		// built from this project's name.
		assertTrue(saved, saved.contains("<group id=\"shop\" description=\"Shop services\" version=\"1.5\" action-config=\"/"
				+ file.getProject().getName() + "/WEB-INF/action-config.xml\">"));
		assertTrue(saved, saved.contains("method=\"list\""));
	}

	@Test
	public void roundTrip14WithoutActionConfig() throws Exception {
		IFile file = project(META_14).getFile("meta.xml");
		BeaverMetaFileEditor editor = open(file);
		info(editor).servicePathText.setText("/member/detail.do");
		assertTrue(editor.isDirty());
		save(editor);
		String saved = read(file);
		// The 1.4 file's path attribute is written back as url, with no wrapping group element.
		assertTrue(saved, saved.contains("<service id=\"memberInfo\" url=\"/member/detail.do\""));
		assertFalse(saved, saved.contains("<group"));
		closeAll();

		editor = open(file);
		assertEquals("/member/detail.do", info(editor).servicePathText.getText());
		assertFalse(info(editor).serviceAddButton.isEnabled());
		editor.doSave(null);
		assertEquals(saved, read(file));
	}

	@Test
	public void eucKrFileIsSavedAsTheTemplatesDeclare() throws Exception {
		IProject project = project(META_15);
		IFile file = project.getFile("meta.xml");
		String korean = "\uC8FC\uBB38 \uBAA9\uB85D";
		// Both the encoding declaration and the bytes change to EUC-KR, so reading the description
		// back depends on the declared encoding being honoured.
		file.setContents(new ByteArrayInputStream(read(file).replace("UTF-8", "EUC-KR").replace("Lists orders", korean)
				.getBytes("EUC-KR")), true, false, null);
		BeaverMetaFileEditor editor = open(file);
		info(editor).servicePathText.setText("/order/all.do");
		save(editor);
		// A null entry means no error box appeared during Save As.
		assertNull(saveAs(editor, "copy.xml")[0]);
		for (String name : new String[] { "meta.xml", "copy.xml" }) {
			closeAll();
			editor = open(project.getFile(name));
			assertEquals(name, korean, info(editor).serviceDescriptionText.getText());
			assertEquals(name, "/order/all.do", info(editor).servicePathText.getText());
		}
	}

	@Test
	public void aFailedSaveIsShownAndCancelled() throws Exception {
		IFile file = project(META_15).getFile("meta.xml");
		BeaverMetaFileEditor editor = open(file);
		info(editor).serviceDescriptionText.setText("Unsaved");
		// The workspace then refuses the write, so doSave shows the error box.
		readOnly(file);
		String[] error = { null };
		// Label 1 of the box holds the message, and pressing OK closes the box so that doSave can
		// return.
		onShell("Unable to Save Changes", box -> {
			error[0] = controls(box, org.eclipse.swt.widgets.Label.class).get(1).getText();
			click(button(box, "OK"));
		});
		NullProgressMonitor monitor = new NullProgressMonitor();
		editor.doSave(monitor);
		assertTrue(error[0], error[0].contains("meta.xml"));
		// A failed save cancels the monitor and leaves the edits unsaved.
		assertTrue(monitor.isCanceled());
		assertTrue(editor.isDirty());
	}

	/** Types name into the Save As dialog and presses OK; returns the error box's message, if any. */
	private static String[] saveAs(BeaverMetaFileEditor editor, String name) {
		// A one-element array lets the dialog handler hand back the message.
		String[] error = { null };
		onShell("Save As", shell -> {
			for (Text text : controls(shell, Text.class)) {
				// The name field is found by its current text, which is the name of the file being
				// edited.
				if (text.getText().equals("meta.xml")) {
					text.setText(name);
				}
			}
			// This handler is registered only once Save As shows, so it polls from that dialog's
			// event loop and catches a box raised by its OK.
			onShell("Unable to Save Changes", box -> {
				error[0] = controls(box, org.eclipse.swt.widgets.Label.class).get(1).getText();
				click(button(box, "OK"));
			});
			click(button(shell, "OK"));
		});
		editor.doSaveAs();
		return error;
	}

	@Test
	public void saveAsRefusesOtherExtensionsAndWritesCopy() throws Exception {
		IProject project = project(META_15);
		BeaverMetaFileEditor editor = open(project.getFile("meta.xml"));
		info(editor).serviceDescriptionText.setText("Copied");

		assertEquals("File extension must be 'xml'.", saveAs(editor, "copy.txt")[0]);
		assertFalse(project.getFile("copy.txt").exists());

		assertNull(saveAs(editor, "copy.xml")[0]);
		String copy = read(project.getFile("copy.xml"));
		assertTrue(copy, copy.contains("description=\"Copied\""));
		// Save As writes only the copy and leaves the original's text as it was.
		assertFalse(read(project.getFile("meta.xml")).contains("Copied"));
		assertEquals("copy.xml", ((IFileEditorInput) editor.getEditorInput()).getFile().getName());
		assertEquals("copy.xml", editor.getPartName());
		assertFalse(((PartSite) editor.getSite()).getModel().isDirty());
		// Save writes the same text to the new file
		save(editor);
		assertEquals(copy, read(project.getFile("copy.xml")));
	}
}
