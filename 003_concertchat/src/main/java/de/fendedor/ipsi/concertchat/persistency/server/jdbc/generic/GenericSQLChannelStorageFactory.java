/*
 * Builds the SQL schema for chat channel storage and creates one storage object per channel over a
 * shared JDBC connection. The constructor reads each column type from a system property, falling
 * back to the defaults below, and joins them into the column list that SQLChannelStorage uses
 * whenever it creates a channel table. createChannelTable sets up the metadata table with one row
 * per channel. getExistingChannels rebuilds a storage object for each of those rows without
 * creating tables, while the public createChannelStorage makes both the table and its metadata row
 * for a new channel.
 */
package de.fendedor.ipsi.concertchat.persistency.server.jdbc.generic;

import de.fendedor.ipsi.concertchat.model.server.IRoomDescription;
import de.fendedor.ipsi.concertchat.persistency.server.jdbc.IChannelStorageFactory;
import de.fendedor.ipsi.concertchat.persistency.server.jdbc.IJDBCChannelStorage;
import de.fendedor.ipsi.concertchat.persistency.server.jdbc.JDBCHistoryManager;
import de.fendedor.ipsi.utils.Log;
import de.fendedor.ipsi.utils.MySQLUtilities;
import de.fendedor.ipsi.utils.NetworkUtilities;
import de.fendedor.ipsi.utils.StringUtilities;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;

public class GenericSQLChannelStorageFactory implements IChannelStorageFactory
{
	/**
	 * Column types used when the matching ipsi.persistency system property is not set.
	 */
	protected static String DEFAULT_OBJECT_FIELD_TYPE = "LONGBLOB";
	protected static String DEFAULT_VARCHAR_FIELD_TYPE = "VARCHAR(200)";
	protected static String DEFAULT_BIGINT_FIELD_TYPE = "BIGINT";
	protected static String DEFAULT_INTEGER_FIELD_TYPE = "INTEGER";
	protected static String DEFAULT_IDENTITY_TYPE = "INTEGER AUTO_INCREMENT PRIMARY KEY";

	protected String objectFieldType;
	protected String varcharFieldType;
	protected String integerFieldType;
	protected String bigIntFieldType;
	protected String identityType;
	/**
	 * Column list for every channel table, built once in the constructor; a subclass that
	 * overrides the type getters has them called here, before the subclass's own fields are
	 * initialised.
	 */
	protected String fieldDefinition;

	public GenericSQLChannelStorageFactory()
	{
		objectFieldType = System.getProperty("ipsi.persistency.object_def", DEFAULT_OBJECT_FIELD_TYPE);
		varcharFieldType = System.getProperty("ipsi.persistency.varchar_def", DEFAULT_VARCHAR_FIELD_TYPE);
		integerFieldType = System.getProperty("ipsi.persistency.integer_def", DEFAULT_INTEGER_FIELD_TYPE);
		bigIntFieldType = System.getProperty("ipsi.persistency.bigint_def", DEFAULT_BIGINT_FIELD_TYPE);
		identityType = System.getProperty("ipsi.persistency.autincrement", DEFAULT_IDENTITY_TYPE);

		// With the defaults this yields "PRIMKEY INTEGER AUTO_INCREMENT PRIMARY KEY, TYPE
		// VARCHAR(200), TYPEINDEX INTEGER, TIME BIGINT, MESSAGEID VARCHAR(200), MESSAGE LONGBLOB".
		fieldDefinition = new StringBuffer()
		.append(SQLChannelStorage.INDEX).append(" ").append(getIdentityType()).append(", ")
		.append(SQLChannelStorage.TYPE).append(" ").append(getVarcharFieldType()).append(", ")
		.append(SQLChannelStorage.TYPE_INDEX).append(" ").append(getIntegerFieldType()).append(", ")
		.append(SQLChannelStorage.TIME).append(" ").append(getBigIntFieldType()).append(", ")
		.append(SQLChannelStorage.MESSAGE_ID).append(" ").append(getVarcharFieldType()).append(", ")
		.append(SQLChannelStorage.MESSAGE).append(" ").append(getObjectFieldType())
		.toString();
	}

	/**
	 * The metadata table holds each channel's table name, its serialized room description and its
	 * application class name. Any SQLException, such as the one raised when the table already
	 * exists, is passed to reportSQLException and is not rethrown.
	 */
	public void createChannelTable(Connection dbConnection)
	{
		StringBuffer createTable = new StringBuffer()
		.append("CREATE TABLE ").append(SQLChannelStorage.CHANNEL_TABLE).append(" (")
		.append(SQLChannelStorage.CHANNEL_ID).append(" ").append(getVarcharFieldType()).append(",")
		.append(SQLChannelStorage.DESCRIPTION).append(" ").append(getObjectFieldType()).append(",")
		.append(SQLChannelStorage.APPLICATION_CLASS).append(" ").append(getVarcharFieldType()).append(")");

		try
		{
			JDBCHistoryManager.executeUpdate(dbConnection, createTable.toString());
		}
		catch (SQLException e)
		{
			MySQLUtilities.reportSQLException(e.getMessage(), null);
		}
	}

	/**
	 * Returns one SQLChannelStorage per row of the metadata table. A SQLException from creating or
	 * running the query propagates, and the statement is closed either way.
	 */
	public List getExistingChannels(Connection dbConnection) throws SQLException
	{
		String query = "SELECT "
					 + SQLChannelStorage.CHANNEL_ID + ","
					 + SQLChannelStorage.DESCRIPTION + ","
					 + SQLChannelStorage.APPLICATION_CLASS
					 + " "
					 + " FROM " + SQLChannelStorage.CHANNEL_TABLE;
		Statement statement = dbConnection.createStatement();
		try
		{
		ResultSet resultSet = statement.executeQuery(query);
		Log.debug("Loading rooms meta data from database:");
		List channels = new LinkedList();
		while (resultSet.next())
		{
			// The channelID column actually stores the table name, because
			// SQLChannelStorage.createTable writes tableName there, so it has to be converted
			// back.
			String tableName = resultSet.getString(1);
			Object object = resultSet.getObject(2);
			String application = resultSet.getString(3);
			String channelID = SQLChannelStorage.convertToChannelID(tableName);
			IRoomDescription shortDesc;
			// if the driver doesn't return the description object, deserialize it from the raw bytes
			if (object instanceof IRoomDescription)
				shortDesc = (IRoomDescription) object;
			else
				shortDesc = (IRoomDescription) NetworkUtilities.byteArrayToObject(resultSet.getBytes(2));
			// false because the channel table already exists; the constructor only loads counters
			// from it.
			channels.add(createChannelStorage(dbConnection, channelID, application, shortDesc, false	));
			Log.debug(" --> "+channelID+" - "+StringUtilities.getClassName(application));
		}
		Log.debug(" --> DONE");
		return channels;
		}
		finally
		{
			statement.close();
		}
	}

	/**
	 * Creates the channel's table and its metadata row; a SQLException, for example when the table
	 * already exists, propagates to the caller.
	 */
	public IJDBCChannelStorage createChannelStorage(Connection dbConnection,
			String channelID,
			String applicationClassName,
			IRoomDescription description) throws SQLException
	{
		return createChannelStorage(dbConnection, channelID, applicationClassName, description, true);
	}

	/**
	 * Single place where storage objects are constructed, returning the concrete type so that
	 * subclasses can substitute their own.
	 */
	protected SQLChannelStorage createChannelStorage(Connection dbConnection,
												 String channelID,
												 String applicationClassName,
												 IRoomDescription description,
												 boolean createTable) throws SQLException

	{
		return new SQLChannelStorage(this, dbConnection, channelID, applicationClassName, description, createTable);
	}

	/**
	 * The type getters return values fixed in the constructor from system properties or defaults.
	 */
	public String getObjectFieldType()
	{
		return objectFieldType;
	}

	public String getVarcharFieldType()
	{
		return varcharFieldType;
	}

	public String getIntegerFieldType()
	{
		return integerFieldType;
	}

	public String getBigIntFieldType()
	{
		return bigIntFieldType;
	}

	public String getIdentityType()
	{
		return identityType;
	}

	public String getFieldDefinition()
	{
		return fieldDefinition;
	}
}
