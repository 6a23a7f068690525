/*
 * Keeps one chat channel's message history in its own SQL table and answers history queries from
 * it. The constructor can create the table and its metadata row, then loads state from existing
 * rows: per-type counts, the latest timestamp and the last stored message with its global index.
 * After that it prepares the insert statement. addMessage gives each message the next global index
 * and, for persistent messages, writes a row with a per-type sequence number. Queries turn a
 * message ID into its PRIMKEY with getOverallIndex and select rows below that key, stamping the
 * row key as the global index on messages that lack one.
 */
package de.fendedor.ipsi.concertchat.persistency.server.jdbc.generic;

import de.fendedor.ipsi.concertchat.model.server.IRoomDescription;
import de.fendedor.ipsi.concertchat.persistency.HistoryAnswer;
import de.fendedor.ipsi.concertchat.persistency.HistorySize;
import de.fendedor.ipsi.concertchat.persistency.MessageContainer;
import de.fendedor.ipsi.concertchat.persistency.server.jdbc.IJDBCChannelStorage;
import de.fendedor.ipsi.concertchat.persistency.server.jdbc.JDBCHistoryManager;
import de.fendedor.ipsi.utils.Log;
import de.fendedor.ipsi.utils.MySQLUtilities;
import de.fendedor.ipsi.utils.NetworkUtilities;
import de.fendedor.ipsi.utils.StringUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SQLChannelStorage implements IJDBCChannelStorage
{
	/**
	 * Columns of the shared metadata table named by CHANNEL_TABLE.
	 */
	public final static String CHANNEL_ID = "channelID";
	public final static String DESCRIPTION = "description";
	public final static String APPLICATION_CLASS = "applicationClassName";

	public final static String CHANNEL_TABLE = "channelTable";

	/**
	 * Columns of each channel table; PRIMKEY orders messages and doubles as the global index.
	 */
	public final static String INDEX = "PRIMKEY";
	public final static String TYPE = "TYPE";
	public final static String TYPE_INDEX = "TYPEINDEX";
	public final static String TIME = "TIME";
	public final static String MESSAGE_ID = "MESSAGEID";
	public final static String MESSAGE = "MESSAGE";

	protected String tableName;
	protected String channelID;
	/**
	 * Maps a type name to the next TYPEINDEX to assign (as Integer), seeded with the row count per
	 * type.
	 */
	protected HashMap typeIndices;
	/**
	 * Prepared once in the constructor, reused by addMessage under this object's lock, and closed
	 * by delete.
	 */
	protected PreparedStatement insertStatement;
	protected String applicationClassName;
	protected IRoomDescription description;
	protected Connection dbConnection;
	protected GenericSQLChannelStorageFactory factory;
	/**
	 * Latest message timestamp, or -1 when the table was empty on load and nothing has been added
	 * since.
	 */
	protected long lastTimeStamp;
	protected MessageContainer lastMsg;
	/**
	 * Highest global index handed out so far; addMessage increments it before assigning.
	 */
	protected int lastIndex = 0;


	protected SQLChannelStorage(GenericSQLChannelStorageFactory factory,
							 Connection dbConnection,
							 String channelID,
							 String applicationClassName,
							 IRoomDescription description,
							 boolean createTable
							 ) throws SQLException
	{
		this.factory = factory;
		this.dbConnection = dbConnection;
		this.applicationClassName = applicationClassName;
		this.description = description;
		this.channelID = channelID;
		// "r" followed by the encoded channel ID; convertToChannelID reverses this.
		this.tableName = convertToTableName(channelID);
		if (createTable)
			createTable();
		// readLastMsg needs an existing table and sets lastIndex, which addMessage relies on, so
		// all reads must finish before messages are added.
		readTypeIndices();
		readLastTimeStamp();
		readLastMsg();

		String insert = new StringBuffer()
		.append("INSERT INTO ").append(tableName).append(" (")
		.append(TYPE).append(", ")
		.append(TYPE_INDEX).append(", ")
		.append(TIME).append(", ")
		.append(MESSAGE_ID).append(", ")
		.append(MESSAGE).append(")")
		.append(" VALUES (?,?,?,?,?)")
		.toString();
		insertStatement = this.dbConnection.prepareStatement(insert);
	}

	/**
	 * If CREATE TABLE fails, the exception propagates and no metadata row is written. The metadata
	 * row stores the table name, not the channel ID.
	 */
	protected void createTable() throws SQLException
	{
		String createTable = new StringBuffer()
		.append("CREATE TABLE ").append(tableName).append(" (")
		.append(factory.getFieldDefinition())
		.append(")")
		.toString();
		JDBCHistoryManager.executeUpdate(dbConnection, createTable);

		String insert = "INSERT INTO " + CHANNEL_TABLE + " (" + CHANNEL_ID + ", " + DESCRIPTION + ", " + APPLICATION_CLASS + ") VALUES (?,?,?)";
		PreparedStatement preparedStatement = dbConnection.prepareStatement(insert);
		try
		{
			preparedStatement.setString(1, tableName);
			preparedStatement.setBytes(2, NetworkUtilities.objectToByteArray(description));
			preparedStatement.setString(3, applicationClassName);
			preparedStatement.executeUpdate();
		}
		finally
		{
			preparedStatement.close();
		}
	}

	/**
	 * Removes the metadata row, then drops the table, and closes the insert statement, so this
	 * object must not store messages afterwards. If the DELETE fails, the DROP is skipped but both
	 * statements are still closed; errors are logged, not thrown.
	 */
	public void delete()
	{
		String deleteTable = new StringBuffer()
		.append("DROP TABLE ").append(tableName)
		.toString();
		String deleteMeta = new StringBuffer()
		.append("DELETE FROM ").append(CHANNEL_TABLE).append(" WHERE ").append(CHANNEL_ID).append("='").append(tableName).append("'")
		.toString();
		try
		{
			Statement statement = dbConnection.createStatement();
			try
			{
				statement.executeUpdate(deleteMeta);
				statement.executeUpdate(deleteTable);
			}
			finally
			{
				statement.close();
				insertStatement.close();
			}
		}
		catch (SQLException e)
		{
			Log.error("Error deleting Channel : ", e);
		}
	}

	public String getChannelID() { return channelID; }
	public IRoomDescription getDescription() { return description; }
	public String getApplicationClassName() { return applicationClassName; }

	/**
	 * Returns the type's current counter and stores counter + 1. For example, a type counted 3
	 * times on load returns 3 and leaves 4; a type never seen returns 0.
	 */
	private int getNewIndex(String type)
	{
		Integer nextIndex = (Integer) typeIndices.get(type);
		if (nextIndex == null)
			nextIndex = new Integer(0);
		Integer newIndex = new Integer(nextIndex.intValue() + 1);
		typeIndices.put(type, newIndex);
		return nextIndex.intValue();
	}

	/**
	 * A type's row count becomes its next TYPEINDEX, which matches only when earlier indices ran
	 * 0..n-1 without gaps.
	 */
	private void readTypeIndices() throws SQLException
	{
		typeIndices = new HashMap();
		String sql = new StringBuffer()
				.append("SELECT ").append(TYPE).append(", COUNT(*) FROM ").append(tableName)
				.append(" GROUP BY ").append(TYPE)
				.toString();
		Statement statement = dbConnection.createStatement();
		try
		{
			ResultSet resultSet = statement.executeQuery(sql);
			while (resultSet.next())
			{
				String typeName = resultSet.getString(1);
				// skip rows without a type
				if (null == typeName || "null".equalsIgnoreCase(typeName))
					continue;
				int size = resultSet.getInt(2);
				typeIndices.put(typeName, new Integer(size));
			}
		}
		finally
		{
			statement.close();
		}
	}

	/**
	 * MAX over an empty table is SQL NULL, which getLong reads as 0.
	 */
	private void readLastTimeStamp() throws SQLException
	{
		String sql = new StringBuffer()
					 .append("SELECT MAX(" + TIME + ") AS TIME FROM ").append(tableName)
					 .toString();
		lastTimeStamp = 0;
		Statement statement = dbConnection.createStatement();
		try
		{
			ResultSet resultSet = statement.executeQuery(sql);
			if (resultSet.next())
			{
				lastTimeStamp = resultSet.getLong(1);
			}
		}
		finally
		{
			statement.close();
		}

		// A stored maximum of exactly 0 is also turned into -1.
		lastTimeStamp = lastTimeStamp == 0 ? -1 : lastTimeStamp; // an empty table is marked with -1
	}

   /**
    * Runs only when rows exist. It finds the highest PRIMKEY, loads that row, and makes lastIndex
    * and that message's global index agree on the larger of the two. If the key query fails,
    * lastIndex becomes -1 and the row query finds nothing.
    */
   private void readLastMsg()
   {
  	 if (getSize() > 0)
  	 {
		 String sql = new StringBuffer()
						  .append("SELECT MAX(" + INDEX + ") AS PRIMKEY FROM ").append(tableName)
						  .toString();
		 int index = -1;
		 try
		 {
			 Statement statement = dbConnection.createStatement();
			 try
			 {
				 ResultSet resultSet = statement.executeQuery(sql);
				 while (resultSet.next())
				 {
					index = resultSet.getInt(1);
				 }
			 }
			 finally
			 {
				 statement.close();
			 }
		 }
		 catch (SQLException e)
		 {
			 MySQLUtilities.reportSQLException("", e);
		 }

		 Log.debug(" lastIndex = " + index);
		 lastIndex = index;

		 sql = new StringBuffer()
						  .append("SELECT ").append(MESSAGE).append("," + INDEX + " FROM ").append(tableName)
						  .append(" WHERE ").append(INDEX).append("=").append(index)
						  .toString();
		 List list = collectMessages(sql);
		 if (list.size() > 0)
		 {
			 lastMsg = (MessageContainer) list.get(list.size() - 1);
			 // Stored bytes carry the global index assigned in addMessage. If that index is above
			 // the row key, counting continues from it so new messages don't reuse it.
			 if (lastMsg.getGlobalIndex() > lastIndex)
				 lastIndex = lastMsg.getGlobalIndex();
			 else
				 lastMsg.setGlobalIndex(lastIndex);
		 }
   	}
	}

	/**
	 * Every message uses up a global index and updates the timestamp, even if it is not
	 * persistent, so stored rows can have gaps in their global indices. Only persistent messages
	 * get a type index, become lastMsg and are written. A failed insert is reported, but the
	 * counters have already advanced.
	 */
	public synchronized void addMessage(MessageContainer message)
	{
		lastTimeStamp = message.getTimeStamp();
		lastIndex++;
		message.setGlobalIndex(lastIndex);
		if (message.isPersistent())
		{
			lastMsg = message;
			String type = message.getType();
			int typeindex = getNewIndex(message.getType());
			String id = message.getMessageID();
			synchronized (this)
			{
				try
				{
					insertStatement.setString(1, type);
					insertStatement.setInt(2, typeindex);
					insertStatement.setLong(3, lastTimeStamp);
					insertStatement.setString(4, id);
					// Serialized after setGlobalIndex, so the stored bytes include the assigned
					// global index.
					insertStatement.setBytes(5, NetworkUtilities.objectToByteArray(message));
					insertStatement.executeUpdate();
				}
				catch (SQLException e)
				{
					MySQLUtilities.reportSQLException("Exception when storing a message", e);
				}
			}
		}
	}

	/**
	 * For each type, counts the messages of that type before beforeMessageID, which must not be
	 * null, as the highest TYPEINDEX with key at most (key - 1), plus 1. For example, TYPEINDEX
	 * 0..4 before the key gives 5, and no earlier row gives -1 + 1 = 0. An unknown ID makes the
	 * bound -2.
	 */
	public HistoryAnswer getHistorySize(String[] type, Object beforeMessageID)
	{
		HistorySize[] historySizes = new HistorySize[type.length];
		int overallIndex = getOverallIndex(beforeMessageID.toString()) - 1;

		for (int i = 0; i < type.length; ++i)
		{
			String messageType = type[i];
			int typeIndex = getMaxTypeIndexBefore(messageType, overallIndex) + 1;
			historySizes[i] = new HistorySize(messageType, typeIndex);
		}

		return new HistoryAnswer(null, historySizes);
	}

	public HistoryAnswer queryCompleteHistory(String[] types, Object beforeMessageID)
	{
		Log.debug("SQLChannelStorage.queryCompleteHistory " + beforeMessageID);
		// Without a reference message, the whole history of the given types is returned.
		if (beforeMessageID == null)
			return queryCompleteHistory(types);

		// An unknown ID yields -1, so only rows with keys below -1 match.
		int overallIndex = getOverallIndex(beforeMessageID.toString());

		String typesSelector;
		// With no types, the WHERE clause holds only the key bound.
		if ((types == null) || (types.length == 0))
			typesSelector = "";
		else
			typesSelector = getAllTypesSelector(types) + " AND ";

		String statement = new StringBuffer()
						   .append("SELECT ").append(MESSAGE).append(", " + INDEX + " FROM ").append(tableName)
						   .append(" WHERE (")
						   .append(typesSelector).append(INDEX).append("<").append(overallIndex)
						   .append(") ORDER BY ").append(INDEX)
						   .toString();
		List answerList = collectMessages(statement);
		return createAnswer(answerList);
	}

	public HistoryAnswer queryCompleteHistory(String[] types)
	{
		String statement;
		if ((types == null) || (types.length == 0))
		{
			statement = new StringBuffer()
						.append("SELECT ").append(MESSAGE).append(", " + INDEX + " FROM ").append(tableName)
						.append(" ORDER BY ").append(INDEX)
						.toString();
		}
		else
		{
			statement = new StringBuffer()
						.append("SELECT ").append(MESSAGE).append(", " + INDEX + " FROM ").append(tableName)
						.append(" WHERE (")
						.append(getAllTypesSelector(types))
						.append(") ORDER BY ").append(INDEX)
						.toString();
		}

		List answerList = collectMessages(statement);
		return createAnswer(answerList);
	}

	/**
	 * Rows of the given types with TIME >= timeStamp and key below the reference message; an empty
	 * types array turns the type filter into "1".
	 */
	public HistoryAnswer queryHistorySinceTime(String[] types, Object beforeMessageID, long timeStamp)
	{
		int overallIndex = getOverallIndex(beforeMessageID.toString());
		String statement = new StringBuffer()
						   .append("SELECT ").append(MESSAGE).append(", " + INDEX + " FROM ").append(tableName)
						   .append(" WHERE (")
						   .append(getAllTypesSelector(types)).append(" AND ")
						   .append(TIME).append(">=").append(timeStamp).append(" AND ")
						   .append(INDEX).append("<").append(overallIndex)
						   .append(") ORDER BY ").append(INDEX)
						   .toString();
		List answerList = collectMessages(statement);
		return createAnswer(answerList);
	}

	/**
	 * Half-open key range: it includes the row of messageID and excludes the row of
	 * beforeMessageID.
	 */
	public HistoryAnswer queryHistorySinceID(String[] types, Object beforeMessageID, Object messageID)
	{
		int overallStartIndex = getOverallIndex(messageID.toString());
		int overallEndIndex = getOverallIndex(beforeMessageID.toString());

		String statement = new StringBuffer()
						   .append("SELECT ").append(MESSAGE).append(", " + INDEX + " FROM ").append(tableName)
						   .append(" WHERE (")
						   .append(getAllTypesSelector(types)).append(" AND ")
						   .append(INDEX).append(">=").append(overallStartIndex).append(" AND ")
						   .append(INDEX).append("<").append(overallEndIndex)
						   .append(") ORDER BY ").append(INDEX)
						   .toString();
		List answerList = collectMessages(statement);
		return createAnswer(answerList);
	}

	/**
	 * First lists the keys of matching rows before the reference, then selects from the key of the
	 * N-th last onward. For example, 10 matches with N = 3 give first = 7, and the query returns
	 * the rows from the key of entry 7 on. When N is larger than the count, all matches are
	 * returned.
	 */
	public HistoryAnswer queryHistoryNMessages(String[] types, Object beforeMessageID, int noOfMessages)
	{
		int overallIndex = getOverallIndex(beforeMessageID.toString());

		List result = getOrderedIndexTypsBefore(overallIndex, types);
		int typedHistorySize = result.size();

		List list;
		if (typedHistorySize > 0 && noOfMessages > 0)
		{
			int first = Math.max(typedHistorySize - noOfMessages, 0);
			int firstIndex = ((IndexType) result.get(first)).index;

			String finalStatement = new StringBuffer()
									.append("SELECT ").append(MESSAGE).append(", " + INDEX + " FROM ").append(tableName)
									.append(" WHERE (")
									.append(INDEX).append("<").append(overallIndex).append(" AND ")
									.append(INDEX).append(">=").append(firstIndex).append(" AND ")
									.append(getAllTypesSelector(types)).append(" ) ORDER BY ").append(INDEX)
									.toString();
			list = collectMessages(finalStatement);
		}
		else
			list = Collections.EMPTY_LIST;
		return createAnswer(list);
	}

	/**
	 * Returns the key and type of matching rows in key order, or a partial or empty list on SQL
	 * error.
	 */
	private List getOrderedIndexTypsBefore(int overallIndex, String[] types)
	{
		String sql = new StringBuffer()
					 .append("SELECT ").append(INDEX).append(", " + TYPE + " FROM ").append(tableName)
					 .append(" WHERE ").append(INDEX).append("<").append(overallIndex).append(" AND ")
					 .append(getAllTypesSelector(types))
					 .append(" ORDER BY ").append(INDEX)
					 .toString();
		List result = new ArrayList();
		try
		{
			Statement statement = dbConnection.createStatement();
			try
			{
				ResultSet resultSet = statement.executeQuery(sql);
				while (resultSet.next())
				{
					int index = resultSet.getInt(1);
					String type = resultSet.getString(2);
					IndexType indexType = new IndexType(type, index);
					result.add(indexType);
				}
			}
			finally
			{
				statement.close();
			}
		}
		catch (SQLException e)
		{
			MySQLUtilities.reportSQLException("", e);
		}
		return result;
	}

	/**
	 * Looks up by MESSAGEID with a bound parameter; duplicate IDs return several messages, and an
	 * error gives an empty answer.
	 */
	public HistoryAnswer queryHistoryElement(Object messageID)
	{
		String sql = new StringBuffer()
					 .append("SELECT ").append(MESSAGE).append("," + INDEX + " FROM ").append(tableName)
					 .append(" WHERE ").append(MESSAGE_ID).append("=?")
					 .toString();
		List result = new ArrayList();
		try
		{
			PreparedStatement statement = dbConnection.prepareStatement(sql);
			try
			{
				statement.setString(1, String.valueOf(messageID));
				ResultSet resultSet = statement.executeQuery();
				readMessages(resultSet, result);
			}
			finally
			{
				statement.close();
			}
		}
		catch (SQLException e)
		{
			MySQLUtilities.reportSQLException("", e);
		}
		return createAnswer(result);
	}

	/**
	 * Column 2 must be PRIMKEY. A message whose global index is 0 takes the row key; a nonzero
	 * index is kept.
	 */
	private void updateGlobalIndex(ResultSet resultSet, MessageContainer channelMessage) throws SQLException
	{
		int globalIndex = resultSet.getInt(2);
		if (channelMessage.getGlobalIndex() == 0)
		{
			channelMessage.setGlobalIndex(globalIndex);
			Log.trace("UPDATING INDEX " + channelMessage.getMessageID() + " to " + globalIndex);
		}
		else
		{
			Log.trace("INDEX ALREADY SET: " + channelMessage.getMessageID() + "=" + channelMessage.getGlobalIndex());
		}
	}

	/**
	 * Returns the PRIMKEY of the row with this MESSAGEID, or -1 when there is none or on error; if
	 * several rows match, the last row read wins.
	 */
	private int getOverallIndex(String id)
	{
		String sql = new StringBuffer()
					 .append("SELECT " + INDEX + " FROM ").append(tableName)
					 .append(" WHERE ").append(MESSAGE_ID).append("=?")
					 .toString();
		int index = -1;
		try
		{
			PreparedStatement statement = dbConnection.prepareStatement(sql);
			try
			{
				statement.setString(1, String.valueOf(id));
				ResultSet resultSet = statement.executeQuery();
				while (resultSet.next())
				{
					index = resultSet.getInt(1);
				}
			}
			finally
			{
				statement.close();
			}
		}
		catch (SQLException e)
		{
			MySQLUtilities.reportSQLException("", e);
		}
		Log.debug(id + " --> index=" + index);
		return index;
	}

	/**
	 * Row count of the channel table, or 0 on error.
	 */
	public int getSize()
	{
		String sql = new StringBuffer()
					 .append("SELECT COUNT(*) FROM ").append(tableName)
					 .toString();
		int size = 0;
		try
		{
			Statement statement = dbConnection.createStatement();
			try
			{
				ResultSet resultSet = statement.executeQuery(sql);
				if (resultSet.next())
					size = resultSet.getInt(1);
			}
			finally
			{
				statement.close();
			}
		}
		catch (SQLException e)
		{
			MySQLUtilities.reportSQLException("", e);
		}
		return size;
	}

	/**
	 * History answers carry messages and no sizes; getHistorySize returns the reverse.
	 */
	private HistoryAnswer createAnswer(List answerList)
	{
		MessageContainer[] messages = new MessageContainer[answerList.size()];
		messages = (MessageContainer[]) answerList.toArray(messages);
		return new HistoryAnswer(messages, null);
	}

	/**
	 * Every query passed in must select MESSAGE and then PRIMKEY, because readMessages reads
	 * columns 1 and 2.
	 */
	private List collectMessages(String sql)
	{
		List result = new ArrayList();
		try
		{
			Statement statement = dbConnection.createStatement();
			try
			{
				ResultSet resultSet = statement.executeQuery(sql);
				readMessages(resultSet, result);
			}
			finally
			{
				statement.close();
			}
		}
		catch (SQLException e)
		{
			MySQLUtilities.reportSQLException("", e);
		}
		return result;
	}

	/** Reads (MESSAGE, PRIMKEY) rows into the given list. */
	private void readMessages(ResultSet resultSet, List result) throws SQLException
	{
		while (resultSet.next())
		{
			Object channelMessage = resultSet.getObject(1);
			// When the driver returns raw bytes rather than the object, they are deserialized.
			if (!(channelMessage instanceof MessageContainer))
				channelMessage = NetworkUtilities.byteArrayToObject(resultSet.getBytes(1));
			updateGlobalIndex(resultSet, (MessageContainer) channelMessage);
			result.add(channelMessage);
		}
	}

	/**
	 * ["a","b"] gives "(TYPE='a' OR TYPE='b')" and ["a"] gives "TYPE='a'"; the parentheses keep
	 * the OR group intact when callers join it with AND.
	 */
	private String getAllTypesSelector(String[] types)
	{
		StringBuffer buffer = new StringBuffer();
		if ((types == null) || (types.length == 0))
			return "1"; // TRUE
		else
		{
			int typesCount = types.length;
			if (typesCount > 1)
				buffer.append('(');
			buffer.append(getTyeSelector(types[0]));
			for (int i = 1; i < typesCount; ++i)
			{
				buffer.append(" OR ");
				String type = types[i];
				String typeSelector = getTyeSelector(type);
				buffer.append(typeSelector);
			}
			if (typesCount > 1)
				buffer.append(')');
			return buffer.toString();
		}
	}

	private String getTyeSelector(String type)
	{
		return new StringBuffer()
			   .append(TYPE).append("=").append("'").append(escapeLiteral(type)).append("'")
			   .toString();
	}

	/** Escapes a value for use inside a single-quoted SQL string literal. */
	private static String escapeLiteral(String value)
	{
		if (value == null)
			return null;
		// Doubles backslashes and single quotes, so "it's" becomes "it''s".
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Highest TYPEINDEX of the type with key <= overallIndex; MAX over no rows is NULL, detected
	 * by wasNull and returned as -1.
	 */
	private int getMaxTypeIndexBefore(String type, int overallIndex)
	{
		String sql = new StringBuffer()
					 .append("SELECT MAX(" + TYPE_INDEX + ") FROM ").append(tableName)
					 .append(" WHERE (").append(getTyeSelector(type)).append(" AND ")
					 .append(INDEX).append("<=").append(overallIndex)
					 .append(")")
					 .toString();
		int typeIndex = -1;
		try
		{
			Statement statement = dbConnection.createStatement();
			try
			{
				ResultSet resultSet = statement.executeQuery(sql);
				while (resultSet.next())
				{
					typeIndex = resultSet.getInt(1);
					if (resultSet.wasNull())
						typeIndex = -1;
				}
			}
			finally
			{
				statement.close();
			}
		}
		catch (SQLException e)
		{
			MySQLUtilities.reportSQLException("", e);
		}
		return typeIndex;
	}

	/**
	 * Timestamp of the last added message, or the maximum loaded at startup.
	 */
	public long getLastUse()
	{
		return lastTimeStamp;
	}

	public MessageContainer getLastMessage()
	{
		return lastMsg;
	}

	/**
	 * Pairs a row key with its type for queryHistoryNMessages.
	 */
	private static class IndexType
	{
		int index;
		String type;
		public IndexType(String type, int index)
		{
			this.type = type;
			this.index = index;
		}
	}

	/**
	 * getBytes() and the new String in convertToChannelID both use the platform default charset.
	 */
	public static String convertToTableName(String channelID)
	{
		return new StringBuffer().append("r").append(StringUtilities.encodeHex(channelID.getBytes())).toString();
	}

	public static String convertToChannelID(String tableName)
	{
		String encodedChannelID = tableName.substring(1);
		return new String(StringUtilities.decodeHex(encodedChannelID));
	}

}
