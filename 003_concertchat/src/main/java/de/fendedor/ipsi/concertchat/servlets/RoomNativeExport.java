/*
 * Converts a chat room to and from a Java serialization stream, and wraps this in a command-line
 * tool. exportRoom writes four objects in fixed order: the channel ID, the application class name,
 * the room description and the array of all messages. importRoom reads them back in the same order
 * and casts each one to the same type. An import creates a new channel and copies every message
 * into it. The private helpers used by main map room IDs to .jno files in the working directory
 * and print their results.
 */
package de.fendedor.ipsi.concertchat.servlets;

import de.fendedor.ipsi.concertchat.model.server.IRoomDescription;
import de.fendedor.ipsi.concertchat.persistency.HistoryAnswer;
import de.fendedor.ipsi.concertchat.persistency.MessageContainer;
import de.fendedor.ipsi.concertchat.persistency.server.IChannelStorage;
import de.fendedor.ipsi.concertchat.persistency.server.PersistencyManager;
import de.fendedor.ipsi.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.List;

public class RoomNativeExport
{

	/**
	 * The filter accepts names ending in .jno. It can use NATIVE_CONTENT_EXTENSION before that
	 * field's declaration because the field is a compile-time String constant.
	 */
	public static final FilenameFilter NATIVE_CONTENT_FILESFILTER = new FilenameFilter()
		{
			public boolean accept(File dir, String name)
			{
				return name.endsWith(NATIVE_CONTENT_EXTENSION);
			}
		};
	public static final String NATIVE_CONTENT_EXTENSION = ".jno";

	public static final String FILE_PARAMETER = "NATIVE_FILE";

	public static void exportRoom(String channelID, OutputStream outputStream) throws IOException
	{
		// An unknown channel gives null here and ends in the IOException of the else branch,
		// before any byte has been written.
		IChannelStorage channelStorage = PersistencyManager.getPersistencyManager().getChannelStorage(channelID);
		if(channelStorage != null)
		{
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
			HistoryAnswer historyAnswer = channelStorage.queryCompleteHistory(null);
			MessageContainer[] channelMessages = historyAnswer.getChannelMessages();
			historyAnswer = null;

			objectOutputStream.writeObject(channelID);
			objectOutputStream.writeObject(channelStorage.getApplicationClassName());			
			objectOutputStream.writeObject(channelStorage.getDescription());
			objectOutputStream.writeObject(channelMessages);
			// Closing the object stream also closes the caller's outputStream.
			objectOutputStream.close();
			
			Log.debug("Exported room  "+channelID);
			Log.debug("  Application: "+channelStorage.getApplicationClassName());
			Log.debug("  No of msgs:  "+channelMessages.length);
		}
		else
		{
			throw new IOException("Outputstream is null");
		}
	}

	/**
	 * A null or empty channelID keeps the ID read from the stream; otherwise the room is stored
	 * under the given ID. For example, importing an export of "lobby" with channelID "copy"
	 * creates channel "copy" and moves every message to it.
	 */
	public static void importRoom(String channelID, InputStream inputStream) throws IOException
	{
		/*****************
		 * Read the input stream ***************/
		String originalChannelID = null;
		String applicationClassName = null;
		IRoomDescription roomDescription = null;
		MessageContainer[] channelMessages = null;
		try
		{
			ObjectInputStream objectInputStream = new ObjectInputStream(inputStream);
			// only the classes an export writes: strings, the description, the messages and their
			// contents, which are the program's own classes with their java.lang and java.util fields
			objectInputStream.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
				"java.lang.*;java.util.*;de.fendedor.ipsi.**;de.fraunhofer.ipsi.**;!*"));
			originalChannelID = (String) objectInputStream.readObject();
			applicationClassName = (String) objectInputStream.readObject();
			roomDescription = (IRoomDescription) objectInputStream.readObject();
			channelMessages = (MessageContainer[]) objectInputStream.readObject();

			objectInputStream.close();
		}
		catch(ClassNotFoundException e)
		{
			// Classes the filter rejects raise InvalidClassException, which is already an
			// IOException and passes through unchanged. Only ClassNotFoundException is converted
			// here, and it is converted without its cause.
			throw new IOException("Couldn't read channel content from input stream");
		}

		if(channelID == null || channelID.equals(""))
		{
			channelID = originalChannelID;
		}
		/******************** Creating a new channel and write messages into it ********************/
		// Create channel and put messages
		IChannelStorage channelStorage = PersistencyManager.getPersistencyManager().getChannelStorage(channelID);
		if(channelStorage != null)
		{
			// The check runs before createChannelStorage, so an import never adds messages to an
			// existing room.
			throw new IOException("Channel with ID " + channelID + " already exists: No input possible");
		}
		channelStorage = PersistencyManager.getPersistencyManager().getPersistencyBackend().createChannelStorage(channelID, roomDescription,
			applicationClassName);
		for(int i = 0; i < channelMessages.length; i++)
		{
			MessageContainer channelMessage = channelMessages[i];

			// After the loop, this variable holds the last message's own channel ID, or the
			// stream's ID when the array is empty. The log line below reports that value.
			originalChannelID = channelMessage.getChannelID();
			// Overwrite channel ID
			channelMessage.setChannelID(channelID);

			channelStorage.addMessage(channelMessage);
		}
		Log.debug("Room imported " + channelID + " (original name: \"" + originalChannelID + "\")");
		Log.debug("  Application: " + applicationClassName);
		Log.debug("  No of msgs:  " + channelMessages.length);
	}
	
	/**
	 * Exporting and importing rooms.
	 */
	public static void main(String[] args)
	{
		if(args.length == 0)
		{
			printUsage();
		}
		else
		{
			if(args[0].equalsIgnoreCase("-list"))
			{
				listRooms();
			}
			else if(args[0].equalsIgnoreCase("-export"))
			{
				if(args.length < 2)
				{
					printUsage();
				}
				else
				{
					String channelID = args[1];
					exportRoom(channelID);
				}
			}
			else if(args[0].equalsIgnoreCase("-exportall"))
			{
				exportAll();
			}
			else if(args[0].equalsIgnoreCase("-import"))
			{
				if(args.length < 2)
				{
					printUsage();
				}
				else
				{
					String fileName = args[1];

					String channelID = null;
					// Only exactly three arguments supply a new room name. With four or more,
					// channelID stays null and the ID stored in the file is used.
					if(args.length == 3)
					{
						channelID = args[2];
					}
					// Both arguments are Strings, so this calls the private file overload, which
					// takes (fileName, channelID). The public overload takes (channelID, stream).
					importRoom(fileName, channelID);
				}
			}
			else
			{
				printUsage();
			}
		}
	}

	private static void importRoom(String fileName, String channelID)
	{
		try
		{
			FileInputStream inputStream = new FileInputStream(fileName);
			try
			{
				importRoom(channelID, inputStream);
			}
			finally
			{
				// The file is closed whether the import succeeds or fails. A failure is printed
				// and main still returns normally.
				inputStream.close();
			}
			System.out.println("Import done");
		}
		catch(IOException e)
		{
			Log.debug(e.getMessage(), e);
			System.out.println("IMPORT FAILED: ");
			System.out.println(e.getMessage());
		}
	}

	private static void exportAll()
	{
		List allChannels = PersistencyManager.getPersistencyManager().getPersistencyBackend().getAllChannels();
		for(int i = 0; i < allChannels.size(); i++)
		{
			IChannelStorage channelStorage = (IChannelStorage) allChannels.get(i);
			// Each room is exported on its own. exportRoom catches IOException, so a failed room
			// is reported and the loop moves on to the next one.
			exportRoom(channelStorage.getChannelID());
		}
	}

	private static void exportRoom(String channelID)
	{
		try
		{
			// The raw ID becomes the file name in the working directory, so channel "lobby"
			// becomes "lobby.jno". An existing file with that name is overwritten.
			String fileName = channelID + NATIVE_CONTENT_EXTENSION;
			FileOutputStream out = new FileOutputStream(fileName);
			boolean exported = false;
			try
			{
				exportRoom(channelID, out);
				exported = true;
			}
			finally
			{
				out.close();
				// exported stays false when exportRoom throws, including for an unknown channel,
				// so the partial file is deleted before the exception propagates.
				if(!exported)
				{
					new File(fileName).delete();
				}
			}
			System.out.println(channelID + " exported to " + fileName);
		}
		catch(IOException e)
		{
			System.out.println("EXPORT FAILED: ");
			System.out.println(e.getMessage());
		}
	}

	private static void listRooms()
	{
		List allChannels = PersistencyManager.getPersistencyManager().getPersistencyBackend().getAllChannels();
		for(int i = 0; i < allChannels.size(); i++)
		{
			IChannelStorage channelStorage = (IChannelStorage) allChannels.get(i);
			System.out.println(channelStorage.getChannelID() + " (size: " + channelStorage.getSize() + ")");
		}
	}

	private static void printUsage()
	{
		System.out.println("Export and import of concertChat rooms.");
		System.out.println("Usage: ");
		System.out.println("  Listing all rooms: -list");
		System.out.println("  Exporting a room: -export ROOMNAME");
		System.out.println("  Exporting all rooms: -exportall");
		System.out.println("  Importing a room: -import file [newRoomName]");
	}
}
