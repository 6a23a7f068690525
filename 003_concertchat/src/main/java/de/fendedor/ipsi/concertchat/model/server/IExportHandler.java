package de.fendedor.ipsi.concertchat.model.server;

import java.io.IOException;
import java.io.Writer;

/**
 * Exports a single channel, addressed by its ID, to a character stream.
 */
public interface IExportHandler {

	
	/**
	 * Exports the given channel to the given writer.
	 * @param channelID
	 * @param writer
	 * @throws IOException
	 */
	public void export(String channelID, Writer writer) throws IOException;
	
}
