/*
 * Writes one reference as a ref element whose IDREF is the target document's ID, holding a marker
 * element that describes the referenced part. A text marker gives its offset and length. An empty
 * marker gives an empty marker element. The writer passed in is kept in a field so the private
 * helpers can write to it.
 */
package de.fendedor.ipsi.concertchat.servlets.applications.export.xml;

import de.fendedor.ipsi.chatblocks2.model.EmptyMarker;
import de.fendedor.ipsi.chatblocks2.model.IMarker;
import de.fendedor.ipsi.chatblocks2.model.IReference;
import de.fendedor.ipsi.chatblocks2.model.IReferenceableDocument;
import de.fendedor.ipsi.chatblocks2.model.IReferencingMessage;
import de.fendedor.ipsi.chatblocks2.model.TextMarker;

import java.io.IOException;
import java.io.Writer;

class RefMessageHandler implements IXMLReferenceExportHandler
{
	private Writer outWriter;


	/**
	 * XMLExport matches this class against a reference's target document, so this handler serves
	 * references that point at IReferencingMessage instances.
	 */
	public Class getDocumentClass() {
		return IReferencingMessage.class;
	}


	public void exportReference( IReference ref, Writer outWriter )
		throws IOException {

		// The helpers below write through this field, so it must be assigned before they run; it
		// holds the writer of the latest call.
		this.outWriter = outWriter;

		IReferenceableDocument doc = ref.getTarget();
		String refDocID = doc.getDocumentID().toString();
		IMarker marker = ref.getMarker();

		writeln( "      <ref IDREF=\"" + refDocID + "\">" );
		writeMarkerAsXML( marker );
		writeln( "      </ref>" );
	}


	private void writeMarkerAsXML( IMarker marker ) throws IOException {
		// Markers of any other type, and a null marker, fall through both branches and write
		// nothing, leaving the ref element empty.
		if( marker instanceof TextMarker ) {
			writeln( "        <marker type=\"text\"> " );
			writeln( "            <offset>" +
					 ( ( TextMarker )marker ).getOffset() +
					 "</offset>" );
			writeln( "            <length>" +
					 ( ( TextMarker )marker ).getLength() +
					 "</length>" );
			writeln( "        </marker>" );
		} else if( marker instanceof EmptyMarker )
			writeln( "        <marker type=\"empty\"></marker>" );
	}


	/**
	 * Ends each line with CR LF, the same line ending XMLExport uses.
	 */
	private void writeln( String str )
		throws IOException {
		outWriter.write( str + "\r\n" );
	}

}
