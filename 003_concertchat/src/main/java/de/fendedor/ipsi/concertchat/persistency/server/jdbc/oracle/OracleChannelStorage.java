/*
 * Adds Oracle auto-numbering to the generic SQL channel storage, because the key column gets no
 * value on its own. After the parent creates the channel table, createTable adds a sequence and a
 * before-insert trigger that fills the PRIMKEY column from that sequence. delete drops the
 * sequence after the parent's delete has run. The %TABLENAME% and %INDEX% placeholders in the
 * statement templates are filled with replaceAll, using the inherited tableName.
 */
package de.fendedor.ipsi.concertchat.persistency.server.jdbc.oracle;

import de.fendedor.ipsi.concertchat.model.server.IRoomDescription;
import de.fendedor.ipsi.concertchat.persistency.server.jdbc.JDBCHistoryManager;
import de.fendedor.ipsi.concertchat.persistency.server.jdbc.generic.SQLChannelStorage;
import de.fendedor.ipsi.utils.Log;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class OracleChannelStorage extends SQLChannelStorage
{
  /**
   * The sequence name is the table name plus _seq, and the trigger template uses the same pattern,
   * so both templates must get the same substitution.
   */
  protected static final String SEQUENCE_STATEMENT = 
                                         "CREATE SEQUENCE %TABLENAME%_seq START WITH 1 NOMAXVALUE";
  /**
   * Before each insert, the trigger selects the next sequence value from dual into the new row's
   * index column, so inserts need not supply a key.
   */
  protected static final String TRIGGER_STATEMENT  = 
                                         "CREATE TRIGGER %TABLENAME%_trigger BEFORE INSERT ON %TABLENAME%"+
                                           " FOR EACH ROW BEGIN SELECT %TABLENAME%_seq.nextval into :new.%INDEX%"+
                                             " FROM dual; END;";
  
  protected static final String SEQUENCE_DROP_STATEMENT = "DROP SEQUENCE %TABLENAME%_seq";

  public OracleChannelStorage(OracleChannelStorageFactory factory, Connection dbConnection, 
                              String channelID, String applicationClassName, IRoomDescription description,
                              boolean createTable) throws SQLException
  {
    super(factory, dbConnection, channelID, applicationClassName, description, createTable);
  }

  /**
   * Creates the table and additionally a sequence and an insert trigger
   * that fill the primary key column.
   */
  protected void createTable() throws SQLException
  {
    // The parent must create the table first, because the trigger is declared ON that table.
    super.createTable();
    
    String sequence = SEQUENCE_STATEMENT.replaceAll("%TABLENAME%", tableName);
    String trigger  = TRIGGER_STATEMENT.replaceAll ("%TABLENAME%", tableName).
                                        replaceAll ("%INDEX%",     "PRIMKEY");
      
    // The statement is closed in finally even if either execute fails. A trigger failure leaves
    // the sequence that was already created in place.
    Statement stmt = dbConnection.createStatement();
    try
    {
      stmt.execute(sequence);
      stmt.execute(trigger);
    }
    finally
    {
      stmt.close();
    }
  }

  public void delete()
  {
    // The table is dropped by the parent before the sequence is dropped. A failure here is only
    // logged, so delete does not throw.
    super.delete();
    
    String sequence = SEQUENCE_DROP_STATEMENT.replaceAll("%TABLENAME%", tableName);
    try
    {
      JDBCHistoryManager.executeUpdate(dbConnection, sequence);
    }
    catch (SQLException ex)
    {
      Log.error("Error deleting Channel : ", ex);
    }
  }

}
