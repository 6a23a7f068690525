package de.fraunhofer.ipsi.ipsixq.ui.graphical.event;

import java.io.File;

/**
 * Callbacks for open and save-as; each receives only the affected file.
 */
public interface OpenSaveListener
{
	/**
	 * A file was opened
	 * 
	 * @param file
	 *        The file
	 */
	public void fileOpened(File file);

	/**
	 * A file was saved to another place
	 */
	public void fileSavedAs(File file);
}
