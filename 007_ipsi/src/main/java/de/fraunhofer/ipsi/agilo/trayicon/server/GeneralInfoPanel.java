/*
 * Builds a read-only information panel with three titled SpringLayout grids. The first shows the
 * server start time, uptime and version strings; the second shows JVM version, vendor, assertion
 * state and default locale; the third shows memory limits in kilobytes. Start date, versions and
 * memory limits are filled once while the GUI is built. Uptime, locale and assertion labels start
 * empty and are filled only by updatePanel, which the owner has to call. Version strings come from
 * the VersionManager module and fall back to N/A when it is missing.
 */
package de.fraunhofer.ipsi.agilo.trayicon.server;

import de.fraunhofer.ipsi.agilo.common.debug.JVMInfo;
import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.module.NoSuchModuleException;
import de.fraunhofer.ipsi.agilo.common.version.ModuleVersionInfo;
import de.fraunhofer.ipsi.agilo.server.main.Server;
import de.fraunhofer.ipsi.agilo.server.module.ModuleRegistry;
import de.fraunhofer.ipsi.agilo.server.version.IVersionManager;

import java.awt.BorderLayout;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.border.TitledBorder;

/**
 * <p>
 * Shows general information about the server, the JVM and its memory.
 * </p>
 */
class GeneralInfoPanel extends JPanel implements IUpdatablePanel {


  private static final ILogger LOGGER
      = LogFactory.getLogger(GeneralInfoPanel.class);

  /**
   * Uses locale-dependent digit grouping; for example, 1048576 becomes 1,048,576 in an English
   * locale.
   */
  private static final NumberFormat NUMBER_FORMAT = NumberFormat.getNumberInstance();

  /**
   * Long, date-only style used for build dates inside version strings.
   */
  static final DateFormat DATE_FORMAT = DateFormat.getDateInstance(DateFormat.LONG);

  /**
   * Label fields kept so that updatePanel can rewrite their text; the start label alone is set
   * once, in setupGUI.
   */
  private JLabel serverStarted = new JLabel("");
  private JLabel serverUptime = new JLabel("");
  private JLabel locale = new JLabel("");
  private JLabel asserts = new JLabel();


  GeneralInfoPanel() {
    super(new BorderLayout(6, 6));
    setupGUI();
  }

  private void setupGUI() {
    // SERVER
    this.serverStarted.setText(getServerStartDate());
    JPanel serverInfo = new JPanel(new SpringLayout());
    serverInfo.setBorder(new TitledBorder(Res.getString("panel.general.server.title")));
    serverInfo.add(new JLabel(Res.getString("panel.general.server.started")));
    serverInfo.add(this.serverStarted);
    serverInfo.add(new JLabel(Res.getString("panel.general.server.uptime")));
    serverInfo.add(this.serverUptime);

    String versionInfoModuleClassName
        = Server.getProperties().getFenvenixLicenseModuleClassName();

    boolean showAppVersion = false;
    // The application version row appears only when the license module class lies outside the
    // fenvenix package. The grid row count below depends on this flag.
    if (!versionInfoModuleClassName.startsWith("de.fraunhofer.ipsi.agilo")) {
          // application version
          serverInfo.add(new JLabel(Res.getString("panel.general.server.version.app")));
          serverInfo.add(new JLabel(getAppVersionInfo(versionInfoModuleClassName)));
      showAppVersion = true;
    }

    serverInfo.add(new JLabel(Res.getString("panel.general.server.version.fenvenix")));
    serverInfo.add(new JLabel(getFenvenixVersionInfo()));

    // The row count must equal the number of label pairs added above: started, uptime and the core
    // version give 3, and the optional application version makes 4.
    SpringUtilities.makeCompactGrid(serverInfo, showAppVersion ? 4 : 3, 2, 6, 0, 6, 6);
    add(serverInfo, BorderLayout.NORTH);


    JPanel centerPanel = new JPanel(new BorderLayout(6, 6));

    // JVM
    JPanel javaInfo = new JPanel(new SpringLayout());
    javaInfo.setBorder(new TitledBorder(Res.getString("panel.general.jvm.title")));
    javaInfo.add(new JLabel(Res.getString("panel.general.jvm.version")));
    javaInfo.add(new JLabel(JVMInfo.getJVMVersion()));
    javaInfo.add(new JLabel(Res.getString("panel.general.jvm.vendor")));
    javaInfo.add(new JLabel(System.getProperty("java.vendor")));

    javaInfo.add(new JLabel(Res.getString("panel.general.jvm.assertions")));
    javaInfo.add(this.asserts);
    javaInfo.add(new JLabel(Res.getString("panel.general.jvm.locale")));
    javaInfo.add(this.locale);

    // Four label pairs (version, vendor, assertions, locale) match the 4 rows given here.
    SpringUtilities.makeCompactGrid(javaInfo, 4, 2, 6, 0, 6, 6);
    centerPanel.add(javaInfo, BorderLayout.NORTH);

    JPanel bottomPanel = new JPanel(new BorderLayout(6, 6));

    // MEMORY INFO
    JPanel memoryInfo = new JPanel(new SpringLayout());
    memoryInfo.setBorder(new TitledBorder(Res.getString("panel.general.memory.title")));
    memoryInfo.add(new JLabel(Res.getString("panel.general.memory.heap")));
    memoryInfo.add(new JLabel(getKBString(JVMInfo.getMaxMemory((byte) 1))));
    memoryInfo.add(new JLabel(Res.getString("panel.general.memory.direct")));
    memoryInfo.add(new JLabel(getKBString(JVMInfo.getMaxDirectMemory((byte) 1))));

    // Two rows, one each for heap and direct memory.
    SpringUtilities.makeCompactGrid(memoryInfo, 2, 2, 6, 0, 6, 6);
    bottomPanel.add(memoryInfo, BorderLayout.NORTH);

    centerPanel.add(bottomPanel, BorderLayout.CENTER);

    add(centerPanel, BorderLayout.CENTER);

  }


  /** Returns the version string of Fenvenix itself.  */
  private String getFenvenixVersionInfo() {
    // Looks up the version manager by module name; a missing module is logged and reported as N/A
    // instead of failing the panel's construction.
    try {
      IVersionManager mgr
          = (IVersionManager) ModuleRegistry.lookup("VersionManager");
      String version = mgr.getVersionName();
      int buildNumber = mgr.getBuildNumber();
      return createVersionString(mgr, version, buildNumber);
    } catch (NoSuchModuleException e) {
      LOGGER.warn("No VersionManager module found - no version info available");
      return "N/A";
    }
  }


  private String getAppVersionInfo(String moduleClassName) {
    try {
      IVersionManager mgr
          = (IVersionManager) ModuleRegistry.lookup("VersionManager");
      // Version name and build number come from the named module's info, but the date that
      // createVersionString appends is the manager's own build date.
      ModuleVersionInfo info = mgr.getVersionInfo(moduleClassName);
      
      return createVersionString(mgr,
          info.getModuleVersion(),
          info.getBuildNumber());
    } catch (NoSuchModuleException e) {
      LOGGER.info("No VersionManager module available - no version info available");
      return "N/A";
    }
  }
  
  
  private String createVersionString(IVersionManager mgr,
      String versionName,
      int buildNumber) {
    String version = versionName;
    // With name 2.1 and build 42, the result is 2.1 (<build label> #42; <date>) when a usable date
    // exists and 2.1 (<build label> #42) without one. Without a build number it is 2.1 (<date>),
    // and with neither it is plain 2.1. Whichever branch runs last closes the parenthesis.
    if (buildNumber > 0) {
      version += " (" + Res.getString("panel.general.server.build") + " #" +
          buildNumber;
    }
    
    Date buildDate = mgr.getBuildDate();
    // A null date, or a time at or before the epoch, counts as no date.
    if (buildDate != null && buildDate.getTime() > 0) {
      if (buildNumber > 0) {
        version +=
            "; " + DATE_FORMAT.format(buildDate) + ")";
      } else {
        // no build number
        version += " (" + DATE_FORMAT.format(buildDate) + ")";
      }
    } else if (buildNumber > 0) {
      version += ")";
    }
    
    return version;          
  }




  private String getKBString(long value) {
    // Appends a fixed KB suffix; the value is formatted as given, with no unit conversion here.
    return NUMBER_FORMAT.format(value) + " KB";
  }



  public void updatePanel() {
    // Recomputed on every call: uptime grows, and locale and assertion state are read again from
    // JVMInfo.
    this.serverUptime.setText(getServerUptime());
    this.locale.setText(JVMInfo.getDefaultLocale());
    String state = JVMInfo.isAssertEnabled()
        ? "panel.general.jvm.assertions.enabled"
        : "panel.general.jvm.assertions.disabled";
    this.asserts.setText(Res.getString(state));
  }

  private String getServerStartDate() {
    // Formats the startup timestamp with long date and time styles in this panel's locale.
    Date date = new Date(Server.STARTUP_TIMESTAMP);
    return java.text.DateFormat.getDateTimeInstance(
        java.text.DateFormat.LONG,
        java.text.DateFormat.LONG,
        getLocale()).format(date);
  }

  private String getServerUptime() {
    // Splits elapsed milliseconds into days and a zero-padded clock; for example, 90061001 ms
    // gives 1 day, 1 hour, 1 minute, 1 second and 1 ms, shown as 1 <days label> 01:01:01.001.
    long milliseconds = System.currentTimeMillis() - Server.STARTUP_TIMESTAMP;

    long seconds = milliseconds / 1000;
    milliseconds %= 1000;

    long minutes = seconds / 60;
    seconds %= 60;

    long hours = minutes / 60;
    minutes %= 60;

    long days = hours / 24;
    // Hours wrap at 24, while days are neither padded nor capped.
    hours %= 24;

    String hoursString;
    if (hours < 10) {
      hoursString = "0" + hours;
    } else {
      hoursString = "" + hours;
    }

    String minutesString;
    if (minutes < 10) {
      minutesString = "0" + minutes;
    } else {
      minutesString = "" + minutes;
    }

    String secondsString;
    if (seconds < 10) {
      secondsString = "0" + seconds;
    } else {
      secondsString = "" + seconds;
    }

    String millisecondsString;
    // Milliseconds are padded to three digits, so 7 becomes 007 and 45 becomes 045.
    if (milliseconds < 100) {
      if (milliseconds < 10) {
        millisecondsString = "00" + milliseconds;
      } else {
        millisecondsString = "0" + milliseconds;
      }
    } else {
      millisecondsString = "" + milliseconds;
    }


    return "" + days + " " + Res.getString("panel.general.server.uptime.days") + " " + hoursString + ":" + minutesString + ":" + secondsString + "." + millisecondsString;
  }
  
}
