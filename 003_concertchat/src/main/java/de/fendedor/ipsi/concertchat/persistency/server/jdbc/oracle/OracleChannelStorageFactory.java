/*
 * Builds OracleChannelStorage instances and supplies Oracle column type names to the generic SQL
 * channel storage factory, which uses them when it creates channel tables.
 */
package de.fendedor.ipsi.concertchat.persistency.server.jdbc.oracle;

import de.fendedor.ipsi.concertchat.model.server.IRoomDescription;
import de.fendedor.ipsi.concertchat.persistency.server.jdbc.generic.GenericSQLChannelStorageFactory;
import de.fendedor.ipsi.concertchat.persistency.server.jdbc.generic.SQLChannelStorage;

import java.sql.Connection;
import java.sql.SQLException;

public class OracleChannelStorageFactory extends GenericSQLChannelStorageFactory
{

  /**
   * Passes itself as the factory, so the storage can read the column type names below.
   */
  protected SQLChannelStorage createChannelStorage(Connection dbConnection, String channelID, 
                                                   String application, IRoomDescription description, 
                                                   boolean createTable)
          throws SQLException
  {
    return new OracleChannelStorage(this, dbConnection, channelID, application, description, createTable);
  }

  public String getObjectFieldType()
  {
    return "BLOB";
  }

  public String getVarcharFieldType()
  {
    return "VARCHAR(200)";
  }

  public String getIntegerFieldType()
  {
    return "INTEGER";
  }

  /**
   * Returns the same type as getIntegerFieldType, because Oracle's INTEGER is a NUMBER with enough
   * digits to hold a Java long.
   */
  public String getBigIntFieldType()
  {
    return "INTEGER";
  }

  /**
   * A plain integer primary key with no identity clause. Its values come from the sequence and
   * trigger that OracleChannelStorage.createTable creates.
   */
  public String getIdentityType()
  {
    return "INTEGER PRIMARY KEY";
  }
}
