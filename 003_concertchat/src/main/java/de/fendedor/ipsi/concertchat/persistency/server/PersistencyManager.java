/*
 * Lazily created, process-wide singleton that wraps the storage backend named by a system
 * property; the private constructor creates and initializes that backend. queryHistory turns a
 * HistoryRequest into one call on the matching channel storage. It chooses the call by comparing
 * the request type string case-insensitively and stamps the answer with the request's type and ID.
 * getSortedChannels groups channels by application class name. shutDown shuts the backend down and
 * drops the singleton, so the next getPersistencyManager call builds a fresh manager and backend.
 */
package de.fendedor.ipsi.concertchat.persistency.server;

import de.fendedor.ipsi.concertchat.model.server.ApplicationManager;
import de.fendedor.ipsi.concertchat.persistency.HistoryAnswer;
import de.fendedor.ipsi.concertchat.persistency.HistoryRequest;
import de.fendedor.ipsi.framework.ImplementationsFactory;
import de.fendedor.ipsi.utils.Log;
import de.fraunhofer.ipsi.agilo.common.util.SystemProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*******************************************************************************
 * The PersistencyManager handles all communications with the persistency
 * backend.
 */
public class PersistencyManager {

  private static PersistencyManager singleton = null;

  private IPersistencyBackend persistencyBackend = null;

  /**
   * Synchronized on the class, like getPersistencyManager, so a shutdown cannot interleave with
   * creation of the singleton. Calling it when no singleton exists only logs.
   */
  public static synchronized void shutDown() {
    Log.debug("Shutting down PersistencyManager " // $JL-SYS_OUT_ERR$
        + singleton);
    if (singleton != null) {
      singleton.persistencyBackend.shutDown();
      singleton = null;
    }
  }

  public static synchronized PersistencyManager getPersistencyManager() {
    if (singleton == null)
      singleton = new PersistencyManager();
    return singleton;
  }

  public IPersistencyBackend getPersistencyBackend() {
    return persistencyBackend;
  }

  // create singleton
  private PersistencyManager() {
    // Falls back to JDBCHistoryManager when the property is not set.
    String historyManagerClassname = SystemProperties.getProperty(
        "ipsi.historyManager.classname",
        "de.fendedor.ipsi.concertchat.persistency.server."
            + "jdbc.JDBCHistoryManager");
    this.persistencyBackend = (IPersistencyBackend) ImplementationsFactory
        .createObject(historyManagerClassname);
    // The backend is initialized here, before the constructor returns, so any storage lookup
    // through this manager sees an initialized backend.
    persistencyBackend.init();
  }

  public IChannelStorage getChannelStorage(String channelID) {
    return persistencyBackend.getChannelStorage(channelID);
  }

  public HistoryAnswer queryHistory(HistoryRequest historyRequest) {

    String channelID = historyRequest.getChannelID();
    String requestType = historyRequest.getRequestType();
    String beforeMessageID = historyRequest.getBeforeMessageID();
    String[] messageTypes = historyRequest.getMessageTypes();
    String optParameter = historyRequest.getOptParameter();

    // An unknown channel yields null before the request type is examined.
    IChannelStorage sts = getChannelStorage(channelID);
    if ( sts == null ) {
      return null;
    }

    // result of the history query
    HistoryAnswer historyAnswer = null;

    if ( "HistoryComplete".equalsIgnoreCase( requestType ) ) {

      // beforeMessageID is passed as the context argument to every storage query except
      // HistoryElement.
      historyAnswer = sts.queryCompleteHistory( messageTypes, beforeMessageID );

    } else if ( "HistoryLastNMessages"
        .equalsIgnoreCase( requestType ) ) {

      try {
        // For example, optParameter "20" asks for the last 20 messages. A value such as "abc" is
        // logged, and historyAnswer stays null.
        int n = Integer.parseInt( optParameter );
        historyAnswer = sts.queryHistoryNMessages( messageTypes,
            beforeMessageID, n );
      } catch ( NumberFormatException e ) {
        // $JL-EXC$
        Log.error( "Could not parse n number for history request : " //$NON-NLS-1$
            + optParameter, e );
      }

    } else if ( "HistorySinceMessageID"
        .equalsIgnoreCase( requestType ) ) {

      // Here optParameter is used unparsed as the message ID after which messages are returned.
      historyAnswer = sts.queryHistorySinceID( messageTypes,
          beforeMessageID, optParameter );

    } else if ( "HistorySinceTime"
        .equalsIgnoreCase( requestType ) ) {

      try {
        // optParameter must be a decimal long; a value that does not parse is only logged, so null
        // is returned.
        long timeStamp = Long.parseLong( optParameter );
        historyAnswer = sts.queryHistorySinceTime( messageTypes,
            beforeMessageID, timeStamp );
      } catch ( NumberFormatException e ) {
        // $JL-EXC$
        Log.error( "Could not parse timestamp for history request : " //$NON-NLS-1$
            + optParameter, e );
      }

    } else if ( "HistorySize"
        .equalsIgnoreCase( requestType ) ) {

      historyAnswer = sts.getHistorySize( messageTypes, beforeMessageID );

    } else if ( "HistoryElement"
        .equalsIgnoreCase( requestType ) ) {

      // For this type beforeMessageID is the ID of the element to fetch, not a context.
      historyAnswer = sts.queryHistoryElement( beforeMessageID );
    }

    // in case no error occurred...
    if ( historyAnswer != null ) {

      // and set the correct requestType
      historyAnswer.setRequestType( requestType );
      // and set the request ID
      historyAnswer.setRequestID( historyRequest.getRequestID() );
    }

    // Null means an unknown type or channel, an unparsable parameter, or a null answer from the storage.
    return historyAnswer;
  } // queryHistory

  /**
   * The result is a HashMap, so key order is unspecified; any ordering exists only inside each
   * list, as the backend supplies it.
   */
  public Map getSortedChannels() {

    List applicationNames = ApplicationManager
        .getManager()
        .getAllApplicationNames();

    // map holding the channel lists keyed by application class name
    HashMap typedChannelsMap = new HashMap();

    // Every application name gets an entry, even when the backend returns an empty list for it.
    for ( int i = 0; i < applicationNames.size(); i++ ) {
      String applicationClassName = (String) applicationNames
          .get( i );

      List applicationChannels = getPersistencyBackend()
          .getAllChannels(
              applicationClassName );

      typedChannelsMap.put( applicationClassName, applicationChannels );

    }

    return typedChannelsMap;
  }

}
