package de.fraunhofer.ipsi.agilo.server.main;

import de.fraunhofer.ipsi.agilo.common.debug.Assert;
import de.fraunhofer.ipsi.agilo.common.debug.JVMInfo;
import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.main.AbstractLifeCycle;
import de.fraunhofer.ipsi.agilo.common.main.Main;
import de.fraunhofer.ipsi.agilo.common.message.IMessage;
import de.fraunhofer.ipsi.agilo.common.message.IMessageListener;
import de.fraunhofer.ipsi.agilo.common.message.filter.Filters;
import de.fraunhofer.ipsi.agilo.common.message.filter.IMessageFilter;
import de.fraunhofer.ipsi.agilo.common.module.BasicModuleRegistry;
import de.fraunhofer.ipsi.agilo.common.module.IFenvenixModule;
import de.fraunhofer.ipsi.agilo.common.module.IModuleRegistrationListener;
import de.fraunhofer.ipsi.agilo.common.module.ModuleDefinition;
import de.fraunhofer.ipsi.agilo.common.module.ModuleRegistrationAdapter;
import de.fraunhofer.ipsi.agilo.common.module.ModuleXMLParser;
import de.fraunhofer.ipsi.agilo.common.module.NoSuchModuleException;
import de.fraunhofer.ipsi.agilo.common.module.StartFailedException;
import de.fraunhofer.ipsi.agilo.common.startup.IStartupFeedback;
import de.fraunhofer.ipsi.agilo.common.util.CommandLineParser;
import de.fraunhofer.ipsi.agilo.common.util.CountDownLatch;
import de.fraunhofer.ipsi.agilo.common.util.SystemHelper;
import de.fraunhofer.ipsi.agilo.common.util.SystemProperties;
import de.fraunhofer.ipsi.agilo.common.util.URLHelper;
import de.fraunhofer.ipsi.agilo.server.connection.DefaultConnectionHandler;
import de.fraunhofer.ipsi.agilo.server.connection.IConnectionHandler;
import de.fraunhofer.ipsi.agilo.server.license.ILicenseManager;
import de.fraunhofer.ipsi.agilo.server.license.NullLicenseManager;
import de.fraunhofer.ipsi.agilo.server.message.DefaultServerMessageHandler;
import de.fraunhofer.ipsi.agilo.server.message.IServerMessageHandler;
import de.fraunhofer.ipsi.agilo.server.module.IMessageModule;
import de.fraunhofer.ipsi.agilo.server.module.IServerModule;
import de.fraunhofer.ipsi.agilo.server.module.ModuleRegistry;
import de.fraunhofer.ipsi.agilo.server.modules.LogoutHandler;
import de.fraunhofer.ipsi.agilo.server.modules.RegistrationHandler;
import de.fraunhofer.ipsi.agilo.server.sender.DefaultClientRegistry;
import de.fraunhofer.ipsi.agilo.server.sender.IClientRegistry;
import de.fraunhofer.ipsi.agilo.server.startup.LogStartupPlugin;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * fenvenix (Server-)main class.    <br/>
 *
 * Boots the server and manages its lifecycle.
 */
public class Server extends AbstractLifeCycle
    implements IExitCodes {
  // ************************************************************************
  // Variables
  // ************************************************************************
  /** The start time of this server */
  public static final long STARTUP_TIMESTAMP =
      System.currentTimeMillis();

  /** Default properties of the server - Used for startup configuration */
  private static ServerProperties globalServerProperties =
      new ServerProperties();

  /** Set of listeners of the actual server that want to be notified when the server will shutdown */
  private static HashSet shutdownListeners = new HashSet();

  /**
   * Reference to active server - used for creating the server only once
   */
  private static Server instance;

  protected static ILogger log;

  // ************************************************************************
  // Methods
  // ************************************************************************
  /**
   * Starts the server and its modules.
   */
  public void doStartup() throws Exception {
    if (getInstance() == null) {
      // Keeps an instance already set by startServer; a server started directly through doStartup
      // registers itself here.
      instance = this;
    }

    //this plugin is only there for giving feedback about the current status of startup
    ModuleRegistry.registerModule("StartupFeedback", createStartupFeedback(), true);

    //show the splashscreen
    setStartupMessage(0, loadResString("splash.start"));

    //ensure that log exists AFTER splashscreen is ready
    initLoggerIfNecessary();

    log.info("====== Starting " + this + " (Assertions are " +
        (getClass().desiredAssertionStatus() ? "enabled" : "DISABLED!") +
        ") ======");

    log.info("====== Maximum JVM Heap Size: " + JVMInfo.getMaxMemory((byte) 2) + " MB ======");

    log.info("====== Maximum Direct Memory: " + JVMInfo.getMaxDirectMemory((byte) 2) + " MB ======");

    log.info("====== Using locale: " + Locale.getDefault().getDisplayName() + " ======");

    setStartupMessage(5, loadResString("splash.modules"));
    registerDefaultModules();

    setStartupMessage(2, loadResString("splash.initModules"));
    // Subclass hook that runs after the built-in modules exist and before the modules from
    // modules.xml are registered.
    preRegisterModules();
    registerModules();

    // Must run before recoverSession, which looks up the PersistenceManager and uses it for
    // recovery.
    startPersistenceManager();

    // check for recovery
    // Initialize with current time for statistics message
    long recoveryStart = System.currentTimeMillis();
    // Recovery runs only when this system property is set; without it startup skips both recovery
    // steps.
    String sessionID = System.getProperty("recover.session.id", null);

    if (sessionID != null) {
      setStartupMessage(5, loadResString("splash.recoveringSession"));
      recoverSession(sessionID);
    }

    setStartupMessage(10, loadResString("splash.messageHandler"));

    // subscribe to get information about how many messages have been sent to which module
    RecoveryMessageListener recoveryFeedback = new RecoveryMessageListener();
    // Must come after registerDefaultModules because start() looks up MessageHandler, and before
    // startMessageHandler so that messages delivered while the handler starts are counted.
    recoveryFeedback.start();

    startMessageHandler();

    // Waits only after the message handler has started, since the modules finish recovery from the
    // messages it delivers.
    if (sessionID != null) {
      setStartupMessage(2, loadResString("splash.recover"));
      // Now wait until all required modules have finished recovery
      waitUntilRecovered(sessionID);
      log.trace("--- Recovery took " + (System.currentTimeMillis() - recoveryStart) + " ms");
      // In the recovery branch the progress adds up to the 35 given in the other branch: 5 before
      // recovery, 2 here, at most 25 ticks of 1 from RecoveryMessageListener (one per 4 percent up
      // to 100), and 3 here.
      setStartupMessage(3, loadResString("splash.connectionHandler"));
    } else {
        setStartupMessage(35, loadResString("splash.connectionHandler"));
    }

    // No more listener needed
    recoveryFeedback.stop();

    // Started only after recovery and the message handler, so connections are accepted once module
    // state has been rebuilt.
    startConnectionHandler();

    setStartupMessage(5, loadResString("splash.finishStartup"));
    finishStartup();

    // log the finish of the startup process
    long startupDuration = System.currentTimeMillis() - STARTUP_TIMESTAMP;
    String message = "Heureka - Server startup finished (" + startupDuration + " ms)";
    log.info(message);
    // Also printed to standard output, which is not covered by the logger.
    System.out.println(message);
  }

  /**
   * createLogger - instantiate the logger when needed
   */
  private static void initLoggerIfNecessary() {
    // Creates the logger once.
    if (log == null) {
      log =
          LogFactory.getLogger(Server.class);
    }

    Assert.isTrue(log != null);
  }

  /**
   * Registers the additional modules defined in the "modules.xml" module definition file.
   */
  private void registerModules() {
    String modulesFile = URLHelper.getURL("modules.xml");

    try {
      setStartupMessage(5, loadResString("splash.additionalModules"));
      Vector moduleDefinitions = ModuleXMLParser.parseModuleDefinitions(modulesFile);
      HashSet moduleNames = createModuleNamesFromDefinitions(moduleDefinitions);
      int moduleCount = moduleDefinitions.size();
      // Passed to the listener as the last module number shown in the progress text.
      Integer modCountInt = new Integer(moduleCount);

      // 100 / (4 + 4) is 12 in integer arithmetic, so more than 12 modules get 1 percent each and
      // up to 12 get 2 percent each.
      int increment = (moduleCount > 100 / (4 + 4) ?  // How many percent for each module? Add 1 percent
          1 :                  // if there are many modules to be started (-> finer grained animation)
          2);
      IModuleRegistrationListener listener =
          new StartupModuleRegistrationListener(moduleNames, modCountInt, increment);
      ModuleRegistry.addModuleRegistrationListener(listener);
      ModuleRegistry.registerModules(moduleDefinitions);
      ModuleRegistry.removeModuleRegistrationListener(listener);

      // Simulate the remaining progress
      setStartupMessage(26 - (increment * moduleCount), loadResString("splash.allModulesRegisterd"));
    } catch (StartFailedException e) {
      // Shuts the modules down, hands STARTUP_FAILED to the shutdown listeners and exits.
      doShutdownServer(STARTUP_FAILED);

      System.exit(STARTUP_FAILED);
    } catch (Exception e) {
      // Parse and other failures are only logged, and startup continues without the additional
      // modules.
      log.error("Failed to parse server modules from file " + modulesFile, e);
    }
  }

  /**
   * Creates a set of all module names that are defined by the given definitions.
   */
  private HashSet createModuleNamesFromDefinitions(Vector moduleDefinitions) {
    HashSet set = new HashSet();

    for (int i = 0; i < moduleDefinitions.size(); i++) {
      ModuleDefinition definition = (ModuleDefinition) moduleDefinitions.elementAt(i);
      set.add(definition.getName());
    }

    return set;
  }

  /**
   * Registers and starts the modules that are selected by default. The modules are registered and
   * started using some generic factory methods. If these core modules cannot be started, the server
   * must bail out immediately.
   */
  private void registerDefaultModules() {
    String pattern = loadResString("splash.module");
    Integer builtInModuleCount = new Integer(6);
    String msg = MessageFormat.format(pattern, new Integer(1), builtInModuleCount, "MessageHandler");

    setStartupMessage(2, msg);

    IServerMessageHandler messageHandler = createMessageHandler();

    Assert.isTrue(messageHandler != null);
    // MessageHandler and ConnectionHandler are registered without starting; they are started later
    // by startMessageHandler and startConnectionHandler.
    ModuleRegistry.registerModule("MessageHandler", messageHandler, false);

    msg = MessageFormat.format(pattern, new Integer(2), builtInModuleCount, "ConnectionHandler");
    setStartupMessage(2, msg);

    IConnectionHandler connectionHandler = createConnectionHandler();

    Assert.isTrue(connectionHandler != null);
    ModuleRegistry.registerModule("ConnectionHandler", connectionHandler, false);
    msg = MessageFormat.format(pattern, new Integer(3), builtInModuleCount, "ClientRegistry");
    setStartupMessage(2, msg);

    IClientRegistry clientRegistry = createClientRegistry();

    Assert.isTrue(clientRegistry != null);
    registerAndStartDefaultModule("ClientRegistry", clientRegistry);
    msg = MessageFormat.format(pattern, new Integer(4), builtInModuleCount, "LicenseManager");
    setStartupMessage(2, msg);

    ILicenseManager licenseManager = createLicenseManager();
    Assert.isTrue(licenseManager != null);
    registerAndStartDefaultModule("LicenseManager", licenseManager);
    msg = MessageFormat.format(pattern, new Integer(5), builtInModuleCount, "RegistrationHandler");
    setStartupMessage(2, msg);

    RegistrationHandler registrationHandler = createRegistrationHandler();
    Assert.isTrue(registrationHandler != null);
    registerAndStartDefaultModule("RegistrationHandler", registrationHandler);
    // The last built-in module, so the count is used as its position: "6 of 6".
    msg = MessageFormat.format(pattern, builtInModuleCount, builtInModuleCount, "LogoutHandler");
    setStartupMessage(2, msg);
    registerAndStartDefaultModule("LogoutHandler", new LogoutHandler());
  }

  /**
   * registerAndStartDefaultModule - convenience method to register and start a required module;
   * shuts down the server if the module cannot be started
   */
  private void registerAndStartDefaultModule(String moduleName, IServerModule module) {
    try {
      ModuleRegistry.registerModule(moduleName, module, true);
    } catch (StartFailedException e) {
      log.fatal("Could not start required module " + moduleName, e.getCause());

      String failureMsg = ModuleDefinition.getDefaultStartupFailureMessage(moduleName);

      try {
        BasicModuleRegistry.showErrorMessage(moduleName, true,
            failureMsg, e);
      } catch (StartFailedException e1) {
        // showErrorMessage is expected to rethrow the same exception it was given.
        Assert.isTrue(e == e1);
      }

      // doShutdownServer does not exit the JVM, so System.exit follows to end the process.
      doShutdownServer(STARTUP_FAILED);

      System.exit(STARTUP_FAILED);
    }
  }

  /**
   * Starts the persistence manager if it is registered.
   */
  private void startPersistenceManager() {
    String moduleName = "PersistenceManager";

    try {
      // The lookup only tests whether the module exists; when it does not, startup continues
      // without persistence or recovery.
      ModuleRegistry.lookup(moduleName);
      setStartupMessage(5, loadResString("splash.persistenceManager"));
      log.debug("Starting PersistenceManager");
      ModuleRegistry.startModule(moduleName);
    } catch (NoSuchModuleException e) {
      log.warn(
          "### Could not start the persistence manager module - no persistency/recovery available");
    } catch (StartFailedException e) {
      showRequiredModuleFailedFeedback(moduleName, e, STARTUP_FAILED);
    } catch (Exception e) {
      // Other failures are wrapped so the module can be reported; if it cannot be found either,
      // the failure is dropped.
      try {
        IServerModule persMgr = ModuleRegistry.lookup(moduleName);

        showRequiredModuleFailedFeedback(moduleName, new StartFailedException(e, persMgr),
            STARTUP_FAILED);
      } catch (NoSuchModuleException e1) {
        // do nothing
      }
    }
  }

  /**
   * recoverSession - recovers the given session using the persistence manager
   *
   * @param sessionID the previous session ID (may not be <code>null</code>)
   */
  private void recoverSession(String sessionID) {
    Assert.isTrue(sessionID != null);

    try {
      IServerRecovery mgr = (IServerRecovery) ModuleRegistry.lookup("PersistenceManager");

      // A disabled manager means no recovery; waitUntilRecovered makes the same check and returns
      // early.
      if (!mgr.isEnabled()) {
        log.debug("PersistenceManager is disabled");

        return;
      }

      mgr.recover(sessionID);
    } catch (NoSuchModuleException e) {
      log.error("Weird - PersistenceManager module vanished");
    } catch (Exception e) {
      // Prefers the cause's message, since the reported exception may only wrap the real failure.
      String message =
          (e.getCause() != null ? e.getCause().getLocalizedMessage() : e.getLocalizedMessage());

      log.error("Recovery of session " + sessionID + " failed: " + message, e);
    }
  }

  /**
   * Starts the message handler.
   */
  private void startMessageHandler() {
    String moduleName = "MessageHandler";

    try {
      log.debug("Starting MessageHandler");
      ModuleRegistry.startModule(moduleName);
    } catch (StartFailedException e) {
      showRequiredModuleFailedFeedback(moduleName, e, STARTUP_MESSAGEHANDLER_FAILED);
    } catch (Exception e) {
      try {
        IServerModule msgHandler = ModuleRegistry.lookup(moduleName);

        showRequiredModuleFailedFeedback(moduleName, new StartFailedException(e, msgHandler),
            STARTUP_MESSAGEHANDLER_FAILED);
      } catch (NoSuchModuleException e1) {
        // do nothing
      }
    }
  }

  /**
   * wait until all modules have finished the recovery of their internal state from the recovered
   * messages from the persistence store
   *
   * @param sessionID the session ID which is recovered
   *
   * @throws InterruptedException if the thread is interrupted while it is waiting
   */
  private void waitUntilRecovered(String sessionID)
      throws InterruptedException {
    try {
      IServerRecovery mgr = (IServerRecovery) ModuleRegistry.lookup("PersistenceManager");

      if (mgr != null) {
        if (!mgr.isEnabled()) {
          log.debug("PersistenceManager is disabled");

          return;
        }

        CountDownLatch recoveryLatch = mgr.getLatch();

        if (recoveryLatch != null) {
          log.debug("Waiting for recoveryLatch to be released");
          // Blocks until the persistence manager releases the latch; an InterruptedException
          // propagates out of doStartup.
          recoveryLatch.acquire();
        }
      }

      // Also reached when the manager has no latch; only a disabled manager or a missing module
      // skips the notification.
      notifyModulesAboutRecoveredMessages(sessionID);
    } catch (NoSuchModuleException e) {
      log.debug("No PersistenceManager registered - No recovery in progress");
    }
  }

  /**
   * notify all registered modules about the recovered messages of the specified session ID
   *
   * @param sessionID the session ID used for message recovery
   */
  private void notifyModulesAboutRecoveredMessages(String sessionID) {
    log.debug("Notifying modules about recovered session '" + sessionID + "'");

    Iterator moduleNameIterator = ModuleRegistry.getModuleNames().iterator();

    while (moduleNameIterator.hasNext()) {
      String moduleName = (String) moduleNameIterator.next();

      try {
        IServerModule module = ModuleRegistry.lookup(moduleName);

        // Only message modules are told that recovery has finished; other modules are looked up
        // and ignored.
        if (module instanceof IMessageModule) {
          ((IMessageModule) module).recoveryFinished(sessionID);
        }
      } catch (NoSuchModuleException e) {
        log.error("Weird - Module vanished: " + moduleName);
      }
    }
  }

  /**
   * Starts the connection handler.
   */
  private void startConnectionHandler() {
    String moduleName = "ConnectionHandler";

    try {
      log.debug("Starting ConnectionHandler");
      ModuleRegistry.startModule(moduleName);

      IConnectionHandler handler = ((IConnectionHandler) ModuleRegistry.lookup(moduleName));

      // A connection handler without acceptors is removed at once; a later shutdown then only logs
      // that it is already deregistered.
      if (handler.getAcceptors().isEmpty()) {
        log.info("No acceptors specified - Removing ConnectionHandler");
        ModuleRegistry.deregisterModule(moduleName);
      }
    } catch (StartFailedException e) {
      showRequiredModuleFailedFeedback(moduleName, e, STARTUP_CONNECTIONHANDLER_FAILED);
    } catch (Exception e) {
      try {
        IServerModule connHandler = ModuleRegistry.lookup(moduleName);

        showRequiredModuleFailedFeedback(moduleName, new StartFailedException(e, connHandler),
            STARTUP_CONNECTIONHANDLER_FAILED);
      } catch (NoSuchModuleException e1) {
        // do nothing
      }
    }
  }

  /**
   * showRequiredModuleFailedFeedback - show feedback about the failed status of start of
   * a required module using the default message text string
   *
   * @param moduleName the name of the module
   * @param e the exception containing the module that failed to start (and possibly the initial root cause)
   * @param exitCode the exit code to use when exiting
   */
  private void showRequiredModuleFailedFeedback(String moduleName, StartFailedException e, int exitCode) {
    log.fatal("###### Could not start the " + moduleName + " module", e.getCause());

    String failureMsg = ModuleDefinition.getDefaultStartupFailureMessage(moduleName);

    try {
      BasicModuleRegistry.showErrorMessage(moduleName, true,
          failureMsg, e);
    } catch (StartFailedException e1) {
      Assert.isTrue(e == e1);
    }

    System.exit(exitCode);
  }

  /**
   * Factory method to create a message handler for the server
   *
   * @return a suitable message handler for the server
   */
  protected IServerMessageHandler createMessageHandler() {
    DefaultServerMessageHandler handler = new DefaultServerMessageHandler();

    handler.setConfigurationURL(URLHelper.getURL("modules/message-handler.xml"));

    return handler;
  }

  /**
   * Factory method to create a connection handler for the server
   *
   * @return a suitable connection handler for the server
   */
  protected IConnectionHandler createConnectionHandler() {
    IConnectionHandler handler = new DefaultConnectionHandler();

    handler.setConfigurationURL(URLHelper.getURL("modules/connection-handler.xml"));

    return handler;
  }

  /**
   * Factory method to create a client registry for the server
   *
   * @return a suitable client registry for the server
   */
  protected IClientRegistry createClientRegistry() {
    IClientRegistry registry = new DefaultClientRegistry();

    registry.setConfigurationURL(URLHelper.getURL("modules/client-registry.xml"));

    return registry;
  }

  /**
   * Factory method to create a license manager for the server
   *
   * @return a suitable license manager for the server
   */
  protected ILicenseManager createLicenseManager() {
    return new NullLicenseManager();
  }

  /**
   * Factory method to create a registration handler for the server
   *
   * @return a suitable registration handler for the server
   */
  protected RegistrationHandler createRegistrationHandler() {
      return new RegistrationHandler();
  }

  /**
   * Method that can be overridden by subclasses that should do something between
   * registering the default modules and registerModules
   *
   * @throws NoSuchModuleException if lookup of a required module failed
   */
  protected void preRegisterModules()
      throws NoSuchModuleException {
  }

  /**
   * Do finish the Startup of the Server.
   */
  private void finishStartup() {
    try {
      // The tray icon is optional and reached through reflection, so the server needs no trayicon
      // classes at compile time; a missing class ends in the warning below.
      IServerModule trayIcon = ModuleRegistry.lookup("TrayIcon");
      Class c = Class.forName("de.fraunhofer.ipsi.agilo.trayicon.server" +
          ".ITrayIcon");
      Method m = c.getMethod("showInfoMessage",
          new Class[] {String.class, String.class});
      m.invoke(trayIcon, new Object[] {loadResString(
          "trayicon.serverStarted.text"),
                                       toString()});

      Method m2 = c.getMethod("setToolTipText", new Class[] {String.class});
      String tooltip = MessageFormat.format(loadResString("trayicon.tooltip.text"), new Object[] { toString()});
      m2.invoke(trayIcon, new Object[] {tooltip});
    } catch (NoSuchModuleException e) {
      log.warn("TrayIcon module not available");
    } catch (Exception e) {
      log.warn("Failed to invoke methods on trayicon module", e);
    }

    // shut down the startup plugin if means given:
    deregisterStartupPlugin();
  }

  /** Returns a short human-readable name only. */
  public String toString() {
    return "Fenvenix Server";
  }

  /**
   * Shutdown the ServerModules and exit the Server
   */
  protected void doShutdown() {
    // A regular shutdown uses exit code 0; shutdownServer sets its own.
    doShutdownServer(shutdownExitCode);
  }

  /** Exit code handed to the shutdown listeners by doShutdown */
  private static int shutdownExitCode = 0;

  /** Shuts down the server lifecycle and exits the JVM with the given exit code. */
  static public void shutdownServer(int exitCode) {
    shutdownExitCode = exitCode;
    // halt the lifecycle
    Main.shutdownLifeCycle(getInstance());
    // make sure that System.exit is definitely called
    System.exit(exitCode);
  }

  /** Returns the running server instance or <code>null</code> if no server is running in this instance. */
  private static Server getInstance() {
    return instance;
  }

  /** Checks if the server is running in this VM. */
  public static boolean isRunning() {
    return getInstance() != null;
  }

  /**
   * Shuts down the server - especially the registered ServerModules
   */
  private static void doShutdownServer(int exitCode) {
    // notify listeners
    notifyListeners(exitCode);

    // Shutdown can happen before doStartup created the logger.
    initLoggerIfNecessary();

    log.info("====== Starting server shutdown sequence ======");

    // first of all remove the connection handler to stop accepting
    // connections
    log.info("SHUTTING DOWN ConnectionHandler");

    try {
      // Removed first so that no new connections arrive while the other modules shut down.
      ModuleRegistry.deregisterModule("ConnectionHandler");
    } catch (NoSuchModuleException e) {
      log.warn("ConnectionHandler module already deregistered");
    }

    // now shutdown all remaining modules
    log.info("SHUTTING DOWN ModuleRegistry");
    ModuleRegistry.shutdown();
    log.info("====== Finished server shutdown sequence ======");

    // reset static variable:
    instance = null;
  }

  /**
   * Adds the given listener. The listener will be notified before the server shuts down.
   */
  static public void addServerWillShutdownListener(IServerWillShutdownListener listener) {
    shutdownListeners.add(listener);
  }

  /**
   * Removes the given listener.
   */
  static public void removeServerWillShutdownListener(IServerWillShutdownListener listener) {
    shutdownListeners.remove(listener);
  }

  /**
   * Notifies all listeners about the shutdown
   *
   * @param exitCode the exit code that is used to exit from the JVM
   */
  private static void notifyListeners(int exitCode) {
    // Iterates over a copy so that a listener can add or remove listeners while being notified.
    HashSet clonedShutdownListeners = (HashSet) shutdownListeners.clone();
    Iterator listenerIt = clonedShutdownListeners.iterator();

    while (listenerIt.hasNext()) {
      IServerWillShutdownListener listener = (IServerWillShutdownListener) listenerIt.next();

      listener.serverWillShutdown(exitCode);
    }
  }

  /**
   * Properties used for startup configuration
   *
   * @return server properties used for startup configuration
   */
  public static ServerProperties getProperties() {
    return globalServerProperties;
  }

  public static void startServer(String[] args, Server server) {
    // other system props could influence how the server is running
    Properties cmdLineProps = CommandLineParser.parseProperties(args);

    // the command line value takes precedence over the system property
    String serverProps = cmdLineProps.getProperty("fenvenix.server.properties");

    if (serverProps == null) {
      serverProps = System.getProperty("fenvenix.server.properties");
    }

    // Either source can enable enforceStartup: the command line is consulted only when the system
    // property is false or absent.
    boolean enforceStartup = SystemProperties.getBooleanProperty("fenvenix.server.enforceStartup", false);

    if (!enforceStartup) {
      // fall back to the command line value
      enforceStartup =
          SystemProperties.getBooleanProperty(cmdLineProps, "fenvenix.server.enforceStartup", false);
    }

    if (isRunning() && !enforceStartup) {
      System.out.println("Aborting server start - server already running in this JVM: " +
          getInstance());

      return;
    }

    // Set before the lifecycle starts, so a second call to startServer in this JVM is refused
    // unless enforceStartup is set, in which case this server replaces the instance.
    instance = server; // must set this here, so that isRunning() returns true from now on

    // Initialize the global server properties used for startup configuration
    globalServerProperties.loadProperties(serverProps);
    // also copy command line properties into system properties
    CommandLineParser.setAsSystemProperties(cmdLineProps);
    // expand System properties
    SystemProperties.expandProperties(System.getProperties());
    // add system properties to log file
    SystemHelper.appendPropertiesToLogger();
    SystemHelper.setDefaultLocale();
    try {
      Main.startLifeCycle(server);
    }
    catch (Exception e) {
      // With a security manager the failure goes to its thread group's uncaught exception handler;
      // otherwise it is only logged.
      SecurityManager securityManager = System.getSecurityManager();
      if (securityManager != null) {
        ThreadGroup threadGroup = securityManager.getThreadGroup();
        threadGroup.uncaughtException(Thread.currentThread(), e);
      }
      else {
        initLoggerIfNecessary();
        log.fatal("### An uncaught exception occurred during server startup", e);
      }
    }
    catch (Throwable t) {
      SecurityManager securityManager = System.getSecurityManager();
      if (securityManager != null) {
        ThreadGroup threadGroup = securityManager.getThreadGroup();
        threadGroup.uncaughtException(Thread.currentThread(), t);
      }
      else {
        initLoggerIfNecessary();
        log.fatal("### An uncaught error occurred during server startup", t);
      }
    }
  }

  public static void main(String[] args) {
    startServer(args, new Server());
  }

  /**
   * Subscribes to get information about how many messages have been sent to
   * which module in order to be able to make a good progress indication
   * during recovery.
   */
  private class RecoveryMessageListener implements IMessageListener {
    private double factor;
    private int count;
    private int oldPercent;

    public void start()
        throws NoSuchModuleException {
      IServerMessageHandler mh = (IServerMessageHandler) ModuleRegistry.lookup(
          "MessageHandler");

      // Percent per received message; a queue length of 200 gives 0.5, so the 8th message reaches
      // 4 percent.
      factor = 100 / (double) mh.getQueueLength();
      mh.subscribe(this);
    }

    public void stop()
        throws NoSuchModuleException {
      IServerMessageHandler mh = (IServerMessageHandler) ModuleRegistry.lookup(
          "MessageHandler");

      mh.unsubscribe(this);
    }

    /**
     * Counts the received message and updates the recovery progress
     * every four percent.
     *
     * @param message
     *            the received message
     */
    public void messageReceived(IMessage message) {
      count++;

      int percent = (int) Math.round(count * factor);

      // Updates only on a new multiple of 4, so several messages that round to the same percent
      // show it once; oldPercent starts at 0, so 0 percent is never shown.
      if ((percent != oldPercent) && (percent % 4 == 0)) {
        setStartupMessage(1, loadResString("splash.recover") + ": " + percent + "%");
        oldPercent = percent;
      }
    }

    /**
     * Method defining the message filter used to filter
     * the messages which are to be received.
     *
     * @return the filter used to filter the message which should
     *         be received
     */
    public IMessageFilter getMessageFilter() {
      return Filters.ALL_FILTER;
    }
  }

  /**
   * StartupModuleRegistrationListener - private class used to provide some feedback about
   * the status of module registration during startup
   */
  private class StartupModuleRegistrationListener extends ModuleRegistrationAdapter {
    private final String msgPattern;
    private final char[] addOn = new char[] {
            '|', '/', '-', '\\' };
    private int addOnIndex;
    private int moduleNo;
    private String lastMessage;
    private final HashSet moduleNames;
    private final Integer modCountInt;
    private final int increment;

    /**
     * Creates a new instance.
     */
    public StartupModuleRegistrationListener(HashSet moduleNames, Integer lastModuleNumber, int increment) {
      super();
      this.msgPattern = loadResString("splash.module.app");
      this.moduleNo = 1;
      this.moduleNames = moduleNames;
      this.modCountInt = lastModuleNumber;
      this.increment = increment;
    }

    /**
     * The module is about to be started
     */
    public void moduleStarting(String name, IFenvenixModule module) {
      // Only modules named in modules.xml get a numbered message and the full increment; any other
      // module started during registration only advances a spinner by 1 percent.
      if (moduleNames.contains(name)) {
        Integer moduleNoInt = new Integer(moduleNo++);

        lastMessage = MessageFormat.format(msgPattern, new Object[] {moduleNoInt, modCountInt, name});
        setStartupMessage(increment, lastMessage);
      } else {
        // The module is not one of the defined modules - show some
        // animation with a minimal increment
        addOnIndex = (addOnIndex < addOn.length - 1 ? addOnIndex + 1 : 0);
        String message = lastMessage + " " + addOn[addOnIndex];

        setStartupMessage(1, message);
      }
    }
  }

  /**
   * Creates the startup feedback module.
   *
   * @return the startup feedback module to use
   */
  protected IServerModule createStartupFeedback() {
    return new LogStartupPlugin();
  }

  /** Deregisters the startup-module. */
  final protected void deregisterStartupPlugin() {
    try {
      ModuleRegistry.deregisterModule("StartupFeedback");
    } catch (NoSuchModuleException e) {
      // Deregistering a non existent plugin does not cause harm - but we inform: ignore it!
      log.debug("No startup module to deregister - Ignoring");
    }
  }

  /**
   * Sends progress and message to the startup feedback module, if one
   * is registered.
   *
   * @param progress how much to increase the current progress bar
   * @param message the new message to display
   */
  final protected void setStartupMessage(int progress, String message) {
    // do every time lookup to
    // ensure that only complete fully initialized module is used
    try {
      // Looked up on every call, so the feedback module is used only once it is registered, and
      // progress is silently dropped when it is absent.
      IStartupFeedback feedback = (IStartupFeedback) ModuleRegistry.lookup("StartupFeedback");
      feedback.setProgressAndMessage(progress, message);
    } catch (NoSuchModuleException e) {
      // Ignore it because the StartupFeedback module is an optional one
    }
  }

  private String loadResString(String key) {
    // The bundle is the package name plus ".res.gui"; ResourceBundle.getString throws
    // MissingResourceException for an unknown key.
    return ResourceBundle.getBundle(
        Server.class.getPackage().
        getName() + ".res.gui").getString(key);
  }

}
