package com.selnenix.beaver2.metafile.tests;

import java.util.Arrays;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Started by the workbench; with the program argument -runTests it runs the tests on the UI
 * thread, prints each failure and the line "N passed, N failed", and closes the workbench.
 */
public class TestRunner implements IStartup {

	public void earlyStartup() {
		if (!Arrays.asList(Platform.getApplicationArgs()).contains("-runTests")) {
			return;
		}
		// earlyStartup runs off the UI thread, and widgets may only be touched on the UI thread.
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			// With this set, JFace error dialogs do not open and wait for a click that never
			// comes.
			ErrorDialog.AUTOMATED_MODE = true;
			// an exception in a listener reaches the test instead of the workbench's log
			PlatformUI.getWorkbench().getDisplay().setRuntimeExceptionHandler(e -> {
				throw e;
			});
			// A new test class runs only once it is added to this list.
			Result result = new JUnitCore().run(EditorOpenTest.class, SaveTest.class, InfoPageTest.class, DataSetPageTest.class,
					ModelTest.class, CreateDataSetTest.class, ProvidersTest.class);
			for (Failure failure : result.getFailures()) {
				System.out.println("FAILED " + failure.getTestHeader() + "\n" + failure.getTrace());
			}
			// For example, 40 run with 2 failures prints "38 passed, 2 failed".
			System.out.println((result.getRunCount() - result.getFailureCount()) + " passed, "
					+ result.getFailureCount() + " failed");
			// Closing the workbench ends the process once the run finishes.
			PlatformUI.getWorkbench().close();
		});
	}
}
