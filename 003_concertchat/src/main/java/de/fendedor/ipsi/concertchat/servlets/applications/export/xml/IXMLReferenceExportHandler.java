/*
 * Contract for writing one reference as XML; XMLExport picks the handler whose reported class the
 * reference's target document is an instance of.
 */
package de.fendedor.ipsi.concertchat.servlets.applications.export.xml;

import de.fendedor.ipsi.chatblocks2.model.IReference;

import java.io.IOException;
import java.io.Writer;

public interface IXMLReferenceExportHandler
{

	Class getDocumentClass();


	public void exportReference( IReference ref, Writer outWriter )
		throws IOException;
}
