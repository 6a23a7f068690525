/*
 * Contract for writing one material document, of the class the handler reports, as XML to a
 * writer.
 */
package de.fendedor.ipsi.concertchat.servlets.applications.export.xml;

import java.io.IOException;
import java.io.Writer;

public interface IXMLMaterialExportHandler
{

	Class getDocumentClass();


	void exportDocument( Object doc, Writer outWriter ) throws IOException;
}
