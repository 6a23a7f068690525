/*
 * Builds the main window of a graphical XQuery interpreter and runs queries from it. The
 * constructor places a query editor and a plugin option panel above a tabbed output viewer, with a
 * status bar below and a toolbar above. Shared Action objects feed the menus, popups and toolbar,
 * and XQIAction dispatches them by command string to the editor, the viewer or the frame. A worker
 * thread reads the editor's query and fills viewer tabs according to the plugin panel's check
 * boxes. The frame and that thread share the enabled state of the execute, stop and pause actions,
 * while the editor's undo state drives save, undo and redo.
 */
package de.fraunhofer.ipsi.ipsixq.ui.graphical;

import de.fraunhofer.ipsi.ipsixq.api.AbstractResultHandler;
import de.fraunhofer.ipsi.ipsixq.api.ResultHandler;
import de.fraunhofer.ipsi.ipsixq.api.XQIQueryHandler;
import de.fraunhofer.ipsi.ipsixq.api.XQIQueryHandlerFactory;
import de.fraunhofer.ipsi.ipsixq.ui.graphical.event.UndoStateListener;
import de.fraunhofer.ipsi.xquery.datamodel.Item;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Registered with the editor as its undo listener, so changes in undo and redo availability switch
 * the matching actions on or off.
 */
public class SwingUI extends JFrame implements UndoStateListener {

  /**
   * Used both for the initial window size and for centring the window on screen.
   */
  private final static int defaultWidth = 800;
  private final static int defaultHeight = 600;

  private final static Icon icon = new ImageIcon(ClassLoader.getSystemResource("images/icon.gif"));
  private final static Icon newIcon = new ImageIcon(ClassLoader.getSystemResource("images/new.gif"));
  private final static Icon openIcon = new ImageIcon(ClassLoader.getSystemResource("images/open.gif"));
  private final static Icon closeIcon = new ImageIcon(ClassLoader.getSystemResource("images/close.gif"));
  private final static Icon saveIcon = new ImageIcon(ClassLoader.getSystemResource("images/save.gif"));
  private final static Icon undoIcon = new ImageIcon(ClassLoader.getSystemResource("images/undo.gif"));
  private final static Icon redoIcon = new ImageIcon(ClassLoader.getSystemResource("images/redo.gif"));
  private final static Icon cutIcon = new ImageIcon(ClassLoader.getSystemResource("images/cut.gif"));
  private final static Icon copyIcon = new ImageIcon(ClassLoader.getSystemResource("images/copy.gif"));
  private final static Icon pasteIcon = new ImageIcon(ClassLoader.getSystemResource("images/paste.gif"));
  private final static Icon deleteIcon = new ImageIcon(ClassLoader.getSystemResource("images/delete.gif"));
  private final static Icon executeIcon = new ImageIcon(ClassLoader.getSystemResource("images/execute.gif"));
  private final static Icon stopIcon = new ImageIcon(ClassLoader.getSystemResource("images/stop.gif"));
  private final static Icon pauseIcon = new ImageIcon(ClassLoader.getSystemResource("images/pause.gif"));

  /**
   * Arguments are label, dispatch command, tooltip, icon, mnemonic and accelerator; a null leaves
   * that property unset. One Action instance is shared by its menu item, popup item and toolbar
   * button, so enabling or disabling it changes all of them together.
   */
  protected final Action newAction = new XQIAction(this, "New...", "new", "New query", newIcon, new Integer('n'), null);
  protected final Action openAction = new XQIAction(this, "Open...", "open", "Open query", openIcon, new Integer('o'), null);
  protected final Action closeAction = new XQIAction(this, "Close", "close", null, closeIcon, new Integer('c'), KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_MASK));
  protected final Action closeAllAction = new XQIAction(this, "Close all", "closeall", null, null, new Integer('a'), null);
  protected final Action saveAction = new XQIAction(this, "Save", "save", "Save query", saveIcon, new Integer('s'), KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
  protected final Action saveAllAction = new XQIAction(this, "Save all", "saveall", null, null, new Integer('l'), null);
  protected final Action saveAsAction = new XQIAction(this, "Save as...", "saveas", null, null, new Integer('v'), null);
  protected final Action exitAction = new XQIAction(this, "Exit", "exit", null, null, new Integer('x'), null);

  protected final Action undoAction = new XQIAction(this, "Undo", "undo", "Undo", undoIcon, new Integer('u'), KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK));
  protected final Action redoAction = new XQIAction(this, "Redo", "redo", "Redo", redoIcon, new Integer('r'), KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK));
  protected final Action cutAction = new XQIAction(this, "Cut", "cut", "Cut", cutIcon, new Integer('c'), KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));
  protected final Action copyAction = new XQIAction(this, "Copy", "copy", "Copy", copyIcon, new Integer('o'), KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
  protected final Action pasteAction = new XQIAction(this, "Paste", "paste", "Paste", pasteIcon, new Integer('p'), KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
  protected final Action deleteAction = new XQIAction(this, "Delete", "delete", null, deleteIcon, new Integer('d'), KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
  protected final Action selectAllAction = new XQIAction(this, "Select all", "selectall", null, null, new Integer('s'), KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK));

  /**
   * Also resumes a paused run: execute() continues a live thread instead of starting a new one.
   */
  protected final Action executeAction = new XQIAction(this, "Run/Continue", "execute", "Run/Continue execution", executeIcon, new Integer('x'), KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK));
  protected final Action stopAction = new XQIAction(this, "Stop", "stop", "Stop execution", stopIcon, new Integer('s'), KeyStroke.getKeyStroke(KeyEvent.VK_F10, 0));
  protected final Action pauseAction = new XQIAction(this, "Pause", "pause", "Pause execution", pauseIcon, new Integer('p'), KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0));

  protected final Action prefsAction = new XQIAction(this, "Preferences...", "prefs", null, null, new Integer('p'), null);

  protected final Action aboutAction = new XQIAction(this, "About...", "about", null, null, new Integer('a'), null);

  /**
   * These three dispatch to the output viewer, not to the editor.
   */
  protected final Action clearOutputAction = new XQIAction(this, "Clear", "clearoutput", null, null, new Integer('l'), null);
  protected final Action copyOutputAction = new XQIAction(this, "Copy", "copyoutput", null, copyIcon, new Integer('c'), null);
  protected final Action saveOutputAction = new XQIAction(this, "Save", "saveoutput", null, saveIcon, new Integer('s'), null);

  private QueryEditor editor;
  private PluginPanel pluginPanel;
  private MultipleViewer viewer;

  private final StatusBar statusBar;

  private final ResourceManager resources = new ResourceManager("de.fraunhofer.ipsi.ipsixq.ui.graphical.resource");

  private final History history;

  private final String aboutText;

  private OptionsDialog optionsDialog;
  /**
   * Null until the first run; each run started while no thread is alive replaces it.
   */
  private ExecutionThread executionThread;

  /**
   * Layout assembly and listener wiring happen in a fixed order, and the window is shown before
   * the split divider is placed.
   */
  public SwingUI() {
    setTitle(resources.getString("SwingUI.title", "IPSI - XQuery Interpreter"));
    setIconImage(((ImageIcon)icon).getImage());
    aboutText = resources.getString("SwingUI.aboutText", null);

    JPanel upperPanel = new JPanel(new BorderLayout());
    // The editor is assigned inside the expression and cast to JComponent, so the MultipleEditor
    // must be a Swing component to be added.
    upperPanel.add("Center", (JComponent)(editor = new MultipleEditor()));
    upperPanel.add("East", pluginPanel = new PluginPanel(this));
    
    JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, upperPanel, (JComponent)(viewer =  new MultipleViewer()));
    getContentPane().add("Center", splitPane);

    getContentPane().add("South", statusBar = new StatusBar());

    // Must come before createMenubar, which hands the "Open recent" submenu to history.setMenu and
    // would fail on a null history.
    history = new History(editor, History.loadHistory());

    initActions();

    createMenubar();
    createToolbar();

    editor.addLineNumberListener(statusBar);
    editor.addUndoStateListener(this);
    // History hears about opens and saves, which lets it keep the recent-file list current.
    editor.addOpenSaveListener(history);

    final JPopupMenu editorPopup = createEditorPopupMenu();
    editor.addExtraMouseListener(new MouseAdapter() {
      // The popup trigger comes on press or on release, depending on the platform.
      public void mousePressed(MouseEvent e) { mouseReleased(e); }
      public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger())
          editorPopup.show(e.getComponent(), e.getX(), e.getY());
      }
    });

    final JPopupMenu outputPopup = createOutputPopupMenu();
    viewer.addExtraMouseListener(new MouseAdapter() {
      // Same press/release forwarding as the editor popup, since platforms differ in which event
      // is the popup trigger.
      public void mousePressed(MouseEvent e) { mouseReleased(e); }
      public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger())
          outputPopup.show(e.getComponent(), e.getX(), e.getY());
      }
    });

    // Closing the window goes through exit(), so open queries are handled by editor.closeAll()
    // before the process ends.
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) { exit(); }
    });

    // Centres the frame: on a 1920x1080 screen the location is ((1920-800)/2, (1080-600)/2) =
    // (560, 240).
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    setLocation((int)(screenSize.getWidth() - defaultWidth) / 2, 
                (int)(screenSize.getHeight() - defaultHeight) / 2);
    setSize(defaultWidth, defaultHeight);
    show();

    // A proportional divider location only takes effect once the split pane has been realized and
    // sized, which is why it follows show().
    splitPane.setDividerLocation(0.5);
  }

  /**
   * Nothing is modified, undoable or running at startup, so these actions start disabled until
   * undo state or execution enables them.
   */
  private void initActions() {
    saveAction.setEnabled(false);
    undoAction.setEnabled(false);
    redoAction.setEnabled(false);
    stopAction.setEnabled(false);
    pauseAction.setEnabled(false);
  }

  private JPopupMenu createEditorPopupMenu() {
    JPopupMenu popup = new JPopupMenu();

    addPopUpItem(popup, closeAction);
    popup.addSeparator();
    addPopUpItem(popup, saveAction);
    addPopUpItem(popup, saveAsAction);
    popup.addSeparator();
    addPopUpItem(popup, cutAction);
    addPopUpItem(popup, copyAction);
    addPopUpItem(popup, pasteAction);

    return popup;
  }

  private JPopupMenu createOutputPopupMenu() {
    JPopupMenu popup = new JPopupMenu();

    addPopUpItem(popup, clearOutputAction);
    addPopUpItem(popup, copyOutputAction);
    popup.addSeparator();
    addPopUpItem(popup, saveOutputAction);

    return popup;
  }

  /**
   * The item is built from the action; its command is set explicitly because XQIAction dispatches
   * on the event's action command, and a button without one reports its label text, which matches
   * no branch.
   */
  private void addPopUpItem(JPopupMenu menu, Action action) {
    JMenuItem item = menu.add(action);
    item.setActionCommand((String)action.getValue(Action.ACTION_COMMAND_KEY));
    item.setAccelerator((KeyStroke)action.getValue(Action.ACCELERATOR_KEY));
  }

  /**
   * Builds the File, Edit, Tools, Options and Help menus from the shared actions.
   */
  private void createMenubar() {
    JMenuBar menubar = new JMenuBar();

    JMenu file;
    file = new JMenu("File");
    file.setMnemonic('f');
    addMenuItem(file, newAction);
    addMenuItem(file, openAction);
    {
      JMenu recent = new JMenu("Open recent");
      recent.setMnemonic('r');
      history.setMenu(recent);
      file.add(recent);
    }
    addMenuItem(file, closeAction);
    addMenuItem(file, closeAllAction);
    file.addSeparator();
    addMenuItem(file, saveAction);
    addMenuItem(file, saveAllAction);
    addMenuItem(file, saveAsAction);
    file.addSeparator();
    addMenuItem(file, exitAction);
    menubar.add(file);

    JMenu edit;
    edit = new JMenu("Edit");
    edit.setMnemonic('e');
    addMenuItem(edit, undoAction);
    addMenuItem(edit, redoAction);
    edit.addSeparator();
    addMenuItem(edit, cutAction);
    addMenuItem(edit, copyAction);
    addMenuItem(edit, pasteAction);
    addMenuItem(edit, deleteAction);
    edit.addSeparator();
    addMenuItem(edit, selectAllAction);
    menubar.add(edit);

    JMenu tools;
    tools = new JMenu("Tools");
    tools.setMnemonic('t');
    addMenuItem(tools, executeAction);
    addMenuItem(tools, stopAction);
    addMenuItem(tools, pauseAction);
    menubar.add(tools);

    JMenu options;
    options = new JMenu("Options");
    options.setMnemonic('o');
    addMenuItem(options, prefsAction);
    menubar.add(options);

    JMenu help;
    help = new JMenu("Help");
    help.setMnemonic('h');
    addMenuItem(help, aboutAction);
    menubar.add(help);

    setJMenuBar(menubar);
  }
  
  private void addMenuItem(JMenu menu, Action action) {
    JMenuItem item = menu.add(action);
    item.setActionCommand((String)action.getValue(Action.ACTION_COMMAND_KEY));
    item.setAccelerator((KeyStroke)action.getValue(Action.ACCELERATOR_KEY));
  }

  /**
   * The one-column grid lets further toolbars stack vertically under the standard one.
   */
  private void createToolbar() {
    JPanel panel = new JPanel(new GridLayout(0, 1));
    panel.add(createStandardToolbar());
    getContentPane().add("North", panel);
  }

  private JToolBar createStandardToolbar() {
    JToolBar toolbar = new JToolBar("Standard");
    toolbar.setRollover(true);
    addButton(toolbar, newAction);
    addButton(toolbar, openAction);
    addButton(toolbar, saveAction);
    toolbar.addSeparator();
    addButton(toolbar, cutAction);
    addButton(toolbar, copyAction);
    addButton(toolbar, pasteAction);
    toolbar.addSeparator();
    addButton(toolbar, undoAction);
    addButton(toolbar, redoAction);
    toolbar.addSeparator();
    addButton(toolbar, executeAction);
    addButton(toolbar, stopAction);
    addButton(toolbar, pauseAction);

    return toolbar;
  }

  /**
   * Toolbar buttons get the dispatch command and zero margins but no accelerator, since keyboard
   * shortcuts already come from the menu items.
   */
  private void addButton(JToolBar toolbar, Action action) {
    JButton button = toolbar.add(action);
    button.setActionCommand((String)action.getValue(Action.ACTION_COMMAND_KEY));
    button.setMargin(new Insets(0, 0, 0, 0));
  }

  public QueryEditor getQueryEditor() { return editor; }
  public OutputViewer getOutputViewer() { return viewer; }

  /**
   * Holds the frame so that its private editor, viewer and control methods can be reached from the
   * nested class.
   */
  private static class XQIAction extends AbstractAction {
    private final SwingUI ui;
    XQIAction(SwingUI ui, String name,  String command, String tooltip, Icon icon, Integer mnemonic, KeyStroke accel) {
      super(name);
      this.ui = ui;
      putValue(Action.ACTION_COMMAND_KEY, command);
      putValue(Action.SHORT_DESCRIPTION, tooltip);
      putValue(Action.SMALL_ICON, icon);
      putValue(Action.MNEMONIC_KEY, mnemonic);
      putValue(Action.ACCELERATOR_KEY, accel);
    }

    public void actionPerformed(ActionEvent e) {
      // Dispatches on the command string stored with ACTION_COMMAND_KEY; any command without a
      // branch here is reported as an internal error, so a new action needs both a command and a
      // matching branch.
      if (e.getActionCommand().equals("new"))
        ui.editor.newQuery();
      else if (e.getActionCommand().equals("open"))
        ui.editor.openQuery();
      else if (e.getActionCommand().equals("close"))
        ui.editor.closeQuery();
      else if (e.getActionCommand().equals("closeall"))
        ui.editor.closeAll();
      else if (e.getActionCommand().equals("save"))
        ui.editor.saveQuery();
      else if (e.getActionCommand().equals("saveall"))
        ui.editor.saveAll();
      else if (e.getActionCommand().equals("saveas"))
        ui.editor.saveQueryAs();
      else if (e.getActionCommand().equals("exit"))
        ui.exit();
      else if (e.getActionCommand().equals("cut"))
        ui.editor.cut();
      else if (e.getActionCommand().equals("copy"))
        ui.editor.copy();
      else if (e.getActionCommand().equals("paste"))
        ui.editor.paste();
      else if (e.getActionCommand().equals("delete"))
        ui.editor.delete();
      else if (e.getActionCommand().equals("undo"))
        ui.editor.undo();
      else if (e.getActionCommand().equals("redo"))
        ui.editor.redo();
      else if (e.getActionCommand().equals("selectall"))
        ui.editor.selectAll();
      else if (e.getActionCommand().equals("execute"))
        ui.execute();
      else if (e.getActionCommand().equals("stop"))
        ui.stopExecution();
      else if (e.getActionCommand().equals("pause"))
        ui.pauseExecution();
      else if (e.getActionCommand().equals("prefs"))
        ui.showPrefs();
      else if (e.getActionCommand().equals("about"))
        ui.showAbout();
      else if (e.getActionCommand().equals("clearoutput"))
        ui.viewer.clear();
      else if (e.getActionCommand().equals("copyoutput"))
        ui.viewer.copy();
      else if (e.getActionCommand().equals("saveoutput"))
        ui.viewer.saveOutput();
      else ErrorReporter.reportInternalError(ui, new RuntimeException("Not implemented: "+e.getActionCommand()));
    }
  }

  /**
   * A live thread can only be reached here while paused, since executeAction is disabled during a
   * run and re-enabled by pauseExecution; this branch restores the busy state and wakes the
   * thread.
   */
  private void execute() {
    if (executionThread != null && executionThread.isAlive()) {
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      pauseAction.setEnabled(true);
      executeAction.setEnabled(false);
      executionThread.continu();
    }
    else {
      // Otherwise a fresh thread is started for the current editor contents; a finished thread is
      // never restarted.
      executionThread = new ExecutionThread(this);
      executionThread.start();
    }
  }

  /**
   * Runs one query off the event thread and posts each output to the viewer through
   * SwingUtilities; the paused flag is set by the frame and checked per result item.
   */
  private static class ExecutionThread extends Thread {
    private boolean paused;
    private final SwingUI ui;
    /**
     * Only sets the flag; the run stops at the next streamed result item, not at once.
     */
    public void pause() { paused = true; }
    /**
     * Synchronized because notify() requires holding this thread's monitor, the same one the
     * result handler waits on.
     */
    public synchronized void continu() { paused = false; notify(); }
    public void run() {
      // The busy state is set from the worker thread as soon as the run starts.
      ui.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      ui.executeAction.setEnabled(false);
      ui.stopAction.setEnabled(true);

      try {
        String query = ui.editor.getQuery();

        // A new query handler is obtained for each run from the text read just above.
        XQIQueryHandler handler = XQIQueryHandlerFactory.getInstance().getQueryHandler(query);
        // Optimization is set before any of the getters below use the handler.
        handler.setOptimize(ui.pluginPanel.isOptimizeSelected());
        if (ui.pluginPanel.isShowCorePrettyPrintSelected()) {
          // Computed on the worker thread; the final local is captured by the Runnable, which only
          // displays it.
          final String coreQuery = handler.getCoreQuery();
          SwingUtilities.invokeLater(new Runnable() { public void run() {
            ui.viewer.selectViewer("Core Query");
            ui.viewer.setOutput(coreQuery, "Core Query");
          }});
        }
        if (ui.pluginPanel.isInferSelected()) {
          final String inferredType = handler.getInferredType();
          SwingUtilities.invokeLater(new Runnable() { public void run() {
            ui.viewer.selectViewer("Inferred Type");
            ui.viewer.setOutput(inferredType, "Inferred Type");
          }});
        }
        if (ui.pluginPanel.isImportedTypesSelected()) {
          // Collects the imported element, attribute and type declarations under headings into one
          // text for the Imported Types tab.
          final StringBuffer imported = new StringBuffer();
          imported.append("Imported Elements: \n");
          imported.append(handler.getImportedElementDecls());
          imported.append("\nImported Attributes: \n");
          imported.append(handler.getImportedAttributeDecls());
          imported.append("\nImported Types: \n");
          imported.append(handler.getImportedTypeDefns());
          SwingUtilities.invokeLater(new Runnable() { public void run() {
            ui.viewer.selectViewer("Imported Types");
            ui.viewer.setOutput(imported.toString(), "Imported Types");
          }});
        }
        // Clearing is queued before any results are posted, so the event queue's order keeps it
        // ahead of them.
        if (ui.pluginPanel.isEvalSelected()) {
          SwingUtilities.invokeLater(new Runnable() { public void run() {
            ui.viewer.selectViewer("Query Result");
            ui.viewer.clear("Query Result");
          }});
          // The "evaluate" system property picks the mode case-insensitively: "event" streams
          // items one by one, "default" (also used when unset) gets the whole result, and any
          // other value throws, which the catch below shows in the Errors tab.
          String evaluate = System.getProperty("evaluate", "default");
          if (evaluate.equalsIgnoreCase("event")) {
            // Pause is offered only in streaming mode, because the paused flag is checked only
            // between streamed items.
            ui.pauseAction.setEnabled(true);
            ResultHandler content = new AbstractResultHandler() {
              // Called once per result item on the worker thread; it first blocks while paused,
              // then hands the item's text plus a space to the viewer.
              public void datamodelObject(final Item item) {
                // Block while paused; continu() notifies the execution thread
                if (paused) {
                  synchronized (ExecutionThread.this) {
                    try {
                      while (paused) ExecutionThread.this.wait();
                    }
                    catch (InterruptedException e) {
                      // After an interrupt the wait loop is left even if still paused, so
                      // streaming carries on.
                      System.out.println("Interrupted!");
                    }
                  }
                }
                // invokeAndWait holds the worker until the viewer has taken the item, so
                // production keeps pace with display; it throws if interrupted or if the viewer
                // call fails.
                try {
                  SwingUtilities.invokeAndWait(new Runnable() { public void run() {
                    String s = item.toString()+" ";
                    ui.viewer.setOutput(s, "Query Result");
                  } });
                }
                catch (Exception e) {
                  e.printStackTrace();
                  // Wraps the failure with a description of its cause. This ends evaluation, and the
                  // outer handler shows the message in the Errors tab.
                  throw new RuntimeException(e.getCause() != null ? e.getCause().toString() : e.toString(), e);
                }
              }
            };
            // The handler invokes datamodelObject synchronously on this thread for each item.
            handler.getQueryResult(content);
          }
          else if (evaluate.equalsIgnoreCase("default")) {
            // The whole result is turned into one string on the worker before a single post to the
            // viewer.
            final String result = handler.getQueryResult().toString();
            SwingUtilities.invokeLater(new Runnable() { public void run() {
              ui.viewer.setOutput(result, "Query Result");
            }});
          }
          else {
            throw new IllegalArgumentException("Unsupported evaluate option: "+evaluate);
          }
        }

      }
      catch (ThreadDeath e) {
      }
      catch (Throwable e) {
        // ThreadDeath from stopExecution is caught separately above and produces no error output;
        // any other failure prints its stack trace and is shown in the Errors tab.
        e.printStackTrace();
        // Some throwables have no message, in which case toString() supplies at least the class
        // name.
        final String message = e.getMessage()!=null?e.getMessage():e.toString();
        SwingUtilities.invokeLater(new Runnable() { public void run() {
          ui.viewer.selectViewer("Errors");
          ui.viewer.setOutput(message, "Errors");
        }});
      }
      finally {
        // Runs after success, failure and stop alike, putting back the idle cursor and the idle
        // set of enabled actions on the event thread.
        SwingUtilities.invokeLater(new Runnable() { public void run() {
          ui.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
          ui.executeAction.setEnabled(true);
          ui.stopAction.setEnabled(false);
          ui.pauseAction.setEnabled(false);
        }});
      }
    }
    public ExecutionThread(SwingUI ui) { this.ui = ui; }
  }

  /**
   * Stop is enabled only during a run, so the thread exists here. Thread.stop() raises ThreadDeath
   * in the worker, and the idle state is restored right away as well as by the worker's finally
   * block.
   */
  private void stopExecution() {
    if (executionThread.isAlive()) {
      executionThread.stop();
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      executeAction.setEnabled(true);
      stopAction.setEnabled(false);
      pauseAction.setEnabled(false);
    }
  }

  /**
   * Pause is enabled only while streaming, and re-enabling execute lets the same button resume the
   * run.
   */
  private void pauseExecution() {
    if (executionThread.isAlive()) {
      executionThread.pause();
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      pauseAction.setEnabled(false);
      executeAction.setEnabled(true);
    }
  }

  private void showAbout() {
    JOptionPane.showMessageDialog(this, aboutText, "About", JOptionPane.PLAIN_MESSAGE);
  }

  /**
   * The dialog is created on first use and kept, so later calls show the same instance with its
   * state.
   */
  private void showPrefs() {
    if (optionsDialog == null)
      optionsDialog = new OptionsDialog(this);
    optionsDialog.show();
  }

  /**
   * The history is saved and the VM ended only when editor.closeAll() returns true; otherwise the
   * method returns and the application keeps running.
   */
  private void exit() {
    if (editor.closeAll()) {
      history.saveHistory();
      System.exit(0);
    }
  }

  /**
   * Save follows undo availability, treating "something to undo" as "something to save": after
   * undoing every edit canUndo is false and save is disabled again.
   */
  public void undoStateChanged(boolean canUndo, boolean canRedo) {
    if (canUndo) {
      saveAction.setEnabled(true);
      undoAction.setEnabled(true);
    }
    else {
      saveAction.setEnabled(false);
      undoAction.setEnabled(false);
    }

    if (canRedo)
      redoAction.setEnabled(true);
    else
      redoAction.setEnabled(false);
  }

  /**
   * Any failure to set the system look and feel is ignored, leaving Swing's default; constructing
   * the frame shows it.
   */
  public static void main(String[] args) {
    try { UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName()); } catch (Exception e) {}
    new SwingUI();
  }
}
