/*
 * Backend that keeps every channel's history in a relational database over one shared JDBC
 * connection. init reads connection settings and creates the database if needed. It then loads a
 * channel storage factory by class name, opens the connection and builds a ChannelMap. The
 * ChannelMap creates the channel table and registers a storage for each channel already stored.
 * Later lookups, creation and deletion of channels go through that in-memory map, which indexes
 * storages by channel ID and in insertion order. shutDown drops the map and closes the connection.
 */
package de.fendedor.ipsi.concertchat.persistency.server.jdbc;

import de.fendedor.ipsi.concertchat.model.server.IRoomDescription;
import de.fendedor.ipsi.concertchat.persistency.server.IChannelStorage;
import de.fendedor.ipsi.concertchat.persistency.server.IPersistencyBackend;
import de.fendedor.ipsi.concertchat.usermanagement.server.MemoryUserManager;
import de.fendedor.ipsi.utils.Log;
import de.fendedor.ipsi.utils.MySQLUtilities;
import de.fendedor.ipsi.utils.SQLKeepAliveHandler;
import de.fraunhofer.ipsi.agilo.common.util.SystemProperties;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/*******************************************************************************
 * This class implements an interface for history storing into an SQL database.
 * Differenciation between different channelHistories is done via the
 * channelID.
 */
public class JDBCHistoryManager implements IPersistencyBackend {

  /**
   * The single connection used for all channels; ChannelMap and the storage factory receive this
   * same object.
   */
  protected Connection dbConnection = null;

  /**
   * Set by init only after prepareDatabase has returned without an SQLException.
   */
  private ChannelMap channelMap = null;

  private IChannelStorageFactory storageFactory = null;

  /**
   * Loads configuration properties and prepares database
   */

  public void init() {
    try {
      prepareDatabase();
      // Must follow prepareDatabase, because the ChannelMap constructor needs both dbConnection
      // and storageFactory.
      channelMap = new ChannelMap(dbConnection, storageFactory);
    } catch (SQLException e) {
      MySQLUtilities.reportSQLException("", e);
    }
  }

  // close the database connection
  public void shutDown() {
    Log.debug("Shutting down JDBCHistoryManager " + this); //$NON-NLS-1$
    channelMap = null;
    try {
      dbConnection.close();
    } catch (SQLException e) {
      MySQLUtilities.reportSQLException(
          "Could not close connection when shutting down:", // $NON-NLS-1$
          e);
    }
  }

  /***************************************************************************
   * prepareDatabase loads the properties for the database, creates the
   * database if necessary, instantiates the channel storage factory and
   * connects to the database.
   */
  private void prepareDatabase() throws SQLException {

    Log.debug("----- Creating SQL HistoryManager ----"); //$NON-NLS-1$

    // The returned flag is used only in the log line below. Each setting read afterwards falls
    // back to its default when the property is absent.
    boolean loaded = SystemProperties.loadProperties( //
        "concertchat-persistency.properties"); //$NON-NLS-1$

    String jdbcDriver = //
    System.getProperty(
    "ipsi.persistency.jdbcDriver", "org.gjt.mm.mysql.Driver"); //$NON-NLS-1$ //$NON-NLS-2$

    String dbURL = //
    System.getProperty(
    "ipsi.persistency.dbURL", "jdbc:mysql://localhost/concertchat"); //$NON-NLS-1$ //$NON-NLS-2$

    // read/write user
    String rwUser = // $JL-BUNDLE0001$ $JL-I18N$
    System.getProperty("ipsi.persistency.rwUser", "sa"); // $NON-NLS-1$ //$NON-NLS-2$

    // password for the rw-user
    String rwPass = // $JL-BUNDLE0001$ $JL-I18N$
    System.getProperty("ipsi.persistency.rwPass", "sa"); // $NON-NLS-1$ //$NON-NLS-2$

    String storageFactoryClass = System
        .getProperty(
            "ipsi.persistency.channelStorageFactory",
            "de.fendedor.ipsi.concertchat.persistency.server.jdbc.generic.GenericSQLChannelStorageFactory");

    boolean autoReconnect = SystemProperties.getBooleanProperty(
        "ipsi.persistency.autoreconnect", true);

    Log.debug("DATABASE INIT: concertchat-persistency.properties " //$NON-NLS-1$
        + (loaded ? "LOADED" : " COULDN'T BE LOADED --> USING DEFAULT MYSQL SETTINGS")); //$NON-NLS-1$ //$NON-NLS-2$
    Log.debug("  DB URL: " + dbURL); //$NON-NLS-1$
    Log.debug("  DRIVER: " + jdbcDriver); //$NON-NLS-1$
    Log.debug("  user: \"" + rwUser + '\"'); //$NON-NLS-1$
    Log.debug("  password: \"***\""); //$NON-NLS-1$
    Log.debug("  autoreconnect: " + autoReconnect); //$NON-NLS-1$

    Log.debug("  storage factory: " + storageFactoryClass); //$NON-NLS-1$   
    Log.debug("\n"); //$NON-NLS-1$

    MySQLUtilities.setDriverClassName(jdbcDriver);
    // The database is checked and created if necessary before the connection below is opened.
    MySQLUtilities.checkAndCreateDBIfNecessary(dbURL, rwUser, rwPass);

    try {
      // The class needs an accessible no-argument constructor. Any of the three reflective
      // failures is logged and rethrown as RuntimeException, which init does not catch.
      storageFactory = (IChannelStorageFactory) Class
          .forName(storageFactoryClass)
          .newInstance();
    } catch (ClassNotFoundException e) {
      Log.error("Failed to load ChannelStorageFactory : " + storageFactoryClass, e); //$NON-NLS-1$
      throw new RuntimeException(e);
    } catch (IllegalAccessException e) {
      Log.error(
          "Could not create ChannelStorageFactory : " + storageFactoryClass, e); //$NON-NLS-1$
      throw new RuntimeException(e);
    } catch (InstantiationException e) {
      Log.error(
          "Could not create ChannelStorageFactory : " + storageFactoryClass, e); //$NON-NLS-1$
      throw new RuntimeException(e);
    }

    // loads driver and gets connection to DB
    try {
      // Loading the driver class lets DriverManager find it for the URL.
      Class.forName(jdbcDriver);

      dbURL = autoReconnect ? dbURL + "?autoReconnect=true" : dbURL;
      dbConnection = DriverManager.getConnection(dbURL, rwUser, rwPass);

      SQLKeepAliveHandler.getHandler().keepAlive(dbConnection);
    } catch (ClassNotFoundException e) {
      Log.error(
          "Failed to load JDBC driver : " + jdbcDriver, e); //$NON-NLS-1$
      throw new RuntimeException(e);
    }

    Log.debug("----- SQL HistoryManager CREATED ----"); //$NON-NLS-1$
  }

  public List getAllChannels() {
    return channelMap.getAllChannels();
  }

  public List getAllChannels(String applicationClassName) {
    ArrayList list = new ArrayList();
    // Locks the same monitor as ChannelMap's synchronized create and delete, so the filter does
    // not run while those methods change the channel list.
    synchronized (channelMap) {
      List allChannels = getAllChannels();
      for (int i = 0; i < allChannels.size(); i++) {
        IChannelStorage channelStorage = (IChannelStorage) allChannels.get(i);
        if (channelStorage.getApplicationClassName().equals(applicationClassName))
          list.add(channelStorage);
      }
    }
    // The sort applies to a new list, never to the shared channel list.
    Collections.sort(list, CHANNELNAME_COMPARATOR);
    return list;
  }

  /**
   * Plain String.compareTo on channel IDs, so "Room10" sorts before "Room2".
   */
  public static Comparator CHANNELNAME_COMPARATOR = new Comparator() {
    public int compare(Object o1, Object o2) {
      IChannelStorage channelStorage1 = (IChannelStorage) o1;
      IChannelStorage channelStorage2 = (IChannelStorage) o2;
      return channelStorage1.getChannelID().compareTo(
          channelStorage2.getChannelID());
    }
  };

  public IChannelStorage createChannelStorage(String channelID,
      IRoomDescription description, String applicationClassName) {
    // May return null, either when the ID exists under another application class name or when the
    // factory throws SQLException.
    return channelMap.createChannelStorage(channelID, description,
        applicationClassName);
  }

  public IChannelStorage getChannelStorage(String channelID) {
    return channelMap.getChannelStorage(channelID);
  }

  public void deleteChannel(String channelID) throws IllegalStateException {
    // An unknown ID is ignored. A channel that still has users causes an IllegalStateException,
    // and nothing is deleted.
    channelMap.delete(channelID);
  }

  /**
   * Keeps two indexes of the same storages: an insertion-ordered list and a map keyed by channel
   * ID. putChannel and delete always update both together.
   */
  private static class ChannelMap {

    private ArrayList existingChannels = new ArrayList(); // <channelStorage>

    /**
     * Created once on first use. It is a view over existingChannels, so later additions and
     * removals show through it.
     */
    private List unmodifyableExistingChannelsList = null; // <channelStorage>

    private HashMap channelStorages = new HashMap(); // String
    // ->
    // channelStorage

    private Connection dbConnection; // shared

    private IChannelStorageFactory storageFactory = null;

    public ChannelMap(Connection dbConnection,
        IChannelStorageFactory storageFactory) {
      this.dbConnection = dbConnection;
      this.channelStorages = new HashMap();
      this.storageFactory = storageFactory;

      // The table is created before existing channels are read from it.
      storageFactory.createChannelTable(this.dbConnection);
      try {
        List existing = storageFactory.getExistingChannels(dbConnection);
        for (int i = 0; i < existing.size(); i++) {
          // If two loaded storages share a channel ID, the map keeps the later one, while the list
          // holds both.
          putChannel((IJDBCChannelStorage) existing.get(i));
        }
      } catch (SQLException e) {
        // Channels registered before the SQLException stay in the map.
        MySQLUtilities.reportSQLException("", e);
      }
    }

    synchronized void delete(String channelID) throws IllegalStateException {
      IJDBCChannelStorage channelStorage = (IJDBCChannelStorage) channelStorages
          .get(channelID);
      if (channelStorage == null)
        return;
      // Checked before the storage is touched, so the data of a channel that is in use is left
      // intact.
      if (!MemoryUserManager.getUserManager().isEmpty(channelID))
        throw new IllegalStateException("Channel is used: " + channelID);
      channelStorage.delete();
      existingChannels.remove(channelStorage);
      channelStorages.remove(channelID);
    }

    public List getAllChannels() {
      if (unmodifyableExistingChannelsList == null)
        unmodifyableExistingChannelsList = Collections
            .unmodifiableList(existingChannels);
      return unmodifyableExistingChannelsList;
    }

    public IJDBCChannelStorage getChannelStorage(String channelID) {
      return (IJDBCChannelStorage) channelStorages.get(channelID);
    }

    public synchronized IChannelStorage createChannelStorage(String channelID,
        IRoomDescription description, String applicationClassName) {
      Log.debug("Creating channelStorage " + channelID + " type=" + applicationClassName);
      IJDBCChannelStorage channelStorage = getChannelStorage(channelID);
      // Repeated creation with the same application class name returns the existing storage; a
      // different class name returns null and changes nothing.
      if (channelStorage != null) {
        Log.debug(" --> Channel already exists");
        if (channelStorage.getApplicationClassName().equals(
            applicationClassName)) {
          Log.debug(" --> and has same application type");
          return channelStorage;
        } else {
          Log.debug(" --> BUT HAS DIFFERENT TYPE");
          return null;
        }
      } else {
        try {
          // If this throws, channelStorage stays null, nothing is registered, and null is
          // returned.
          channelStorage = storageFactory.createChannelStorage(dbConnection,
              channelID, applicationClassName, description);
          putChannel(channelStorage);
          Log.debug(" --> Channel created: ");
          Log.debug("           channelID = " + channelID);
          Log.debug("         description = "
              + (description == null ? "not set" : description
                  .getShortDescription()));
          Log.debug("applicationClassName = " // $JL-NLS$
              + applicationClassName);
        } catch (SQLException e) {
          MySQLUtilities.reportSQLException("", e);
        }
        return channelStorage;
      }
    }

    /**
     * Unsynchronized; it is called only from the constructor and from the synchronized
     * createChannelStorage.
     */
    private void putChannel(IJDBCChannelStorage channelStorage) {
      channelStorages.put(channelStorage.getChannelID(), channelStorage);
      existingChannels.add(channelStorage);
    }
  }

  /*****************************************************************************
   * main shall only be used for testing !
   */
  public static void main(String[] args) {

    JDBCHistoryManager historyManager = new JDBCHistoryManager();
    historyManager.init();
  }

  /**
   * The statement is closed in the finally block even when executeUpdate throws.
   */
  public static void executeUpdate( Connection dbConnection, String sql )
      throws SQLException {
    Statement s = dbConnection.createStatement();
    try {
      s.executeUpdate( sql );
    } finally {
      s.close();
    }
  }

}
