/*
 * Drives the Swing query window end to end: each test builds a fresh SwingUI, types a query or
 * opens a file, fires the execute action, and then polls the output tabs until text appears. Every
 * read or change of a component goes through onEdt, which runs the code on the event dispatch
 * thread with invokeAndWait and hands back its result. Without a display the tests are skipped,
 * not failed.
 */
package de.fraunhofer.ipsi.ipsixq.ui.graphical;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SwingUITest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private SwingUI ui;

	@Before
	public void open() throws Exception {
		// A failed assumption skips the test before ui is assigned, which is why close checks for
		// null.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		ui = onEdt(() -> new SwingUI());
	}

	@After
	public void close() throws Exception {
		// The window is disposed on the event dispatch thread, like every other touch of it, so no
		// window outlives its test.
		if (ui != null)
			SwingUtilities.invokeAndWait(() -> ui.dispose());
	}

	@Test
	public void typedQueryRunsAndEmptyQueryShowsTheParseError() throws Exception {
		// The new tab's editor starts empty, so replaceSelection inserts the whole query at the
		// caret. editorPane finds the first JEditorPane anywhere in the window.
		onEdt(() -> { editorPane(ui).replaceSelection("for $i in (1, 2, 3) return <a>{$i * 2}</a>"); return null; });
		run();
		// The query doubles 1, 2 and 3, giving three a elements. The result is polled for because
		// it need not be there when run returns.
		assertEquals("<a>2</a> <a>4</a> <a>6</a>", waitFor("Query Result"));
		assertEquals("element a +", waitFor("Inferred Type"));

		onEdt(() -> { editorPane(ui).setText(""); return null; });
		run();
		// Clearing the text and running again must give a parse error with code XPST0003.
		assertTrue(waitFor("Errors").startsWith("err:XPST0003 Parse error"));
		// The output viewer must also have switched to the Errors tab.
		assertEquals("Errors", onEdt(() -> ((MultipleViewer)ui.getOutputViewer()).getTitleAt(((MultipleViewer)ui.getOutputViewer()).getSelectedIndex())));
	}

	@Test
	public void openedQueryGetsItsTabAndHistoryEntryAndCloseAllLeavesOneNewTab() throws Exception {
		// The file sits in the rule's temporary folder, which JUnit removes after the test.
		final File file = folder.newFile("q1.xquery");
		FileWriter out = new FileWriter(file);
		out.write("1 + 2");
		out.close();

		final MultipleEditor editor = (MultipleEditor)ui.getQueryEditor();
		onEdt(() -> { editor.openQuery(file.getPath()); return null; });
		// Two tabs: the window's initial new tab plus the opened file.
		assertEquals(2, (int)onEdt(() -> editor.getTabCount()));
		assertEquals("q1.xquery", onEdt(() -> editor.getTitleAt(editor.getSelectedIndex())));
		assertEquals("1 + 2", onEdt(() -> editor.getQuery()));
		// The recent-files submenu is taken as the third component of the first menu, so this
		// index follows the menu's layout.
		JMenu recent = (JMenu)ui.getJMenuBar().getMenu(0).getMenuComponent(2);
		assertEquals(file.getAbsolutePath(), recent.getItem(0).getText());

		// closeAll returns true here, and one fresh tab named "New" remains.
		assertTrue(onEdt(() -> editor.closeAll()));
		assertEquals(1, (int)onEdt(() -> editor.getTabCount()));
		assertEquals("New", onEdt(() -> editor.getName()));
	}

	private void run() throws Exception {
		// Calls the execute action directly, with a plain ActionEvent, on the event dispatch
		// thread.
		onEdt(() -> { ui.executeAction.actionPerformed(new ActionEvent(ui, 0, "execute")); return null; });
	}

	/**
	 * Waits until the named output tab shows text and returns it.
	 */
	private String waitFor(final String name) throws Exception {
		// Polls every 50 ms for up to 30 seconds.
		long end = System.currentTimeMillis() + 30000;
		String text;
		do {
			Thread.sleep(50);
			text = onEdt(() -> {
				MultipleViewer viewer = (MultipleViewer)ui.getOutputViewer();
				// An unknown tab name gives index -1, and getComponentAt then throws instead of
				// waiting.
				return ((PlainViewer)viewer.getComponentAt(viewer.indexOfTab(name))).output.getText().trim();
			});
		} while (text.length() == 0 && System.currentTimeMillis() < end);
		return text;
	}

	private static JEditorPane editorPane(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof JEditorPane)
				return (JEditorPane)child;
			// Depth-first: a child's subtree is searched before the child's later siblings, so the
			// first pane in component order wins.
			if (child instanceof Container && editorPane((Container)child) != null)
				return editorPane((Container)child);
		}
		return null;
	}

	private static <T> T onEdt(Callable<T> call) throws Exception {
		// The FutureTask keeps the Callable's value or exception. get returns the value, or throws
		// an ExecutionException that wraps the failure.
		FutureTask<T> task = new FutureTask<T>(call);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}
}
