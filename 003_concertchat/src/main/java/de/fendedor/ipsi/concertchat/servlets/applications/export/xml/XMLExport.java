/*
 * Builds an XML session document from materials and chats. Each material goes to a registered
 * material handler. Each chat list becomes a chattranskript of messages with ID, date, time,
 * author, escaped text and references, and each reference is sent to a reference handler chosen by
 * its target document's type. export sets the shared outWriter field that every write helper uses.
 * exportToHTML runs export into memory and then applies the stylesheet at the static XSL_LOCATION,
 * which must be set first.
 */
package de.fendedor.ipsi.concertchat.servlets.applications.export.xml;

import de.fendedor.ipsi.chatblocks2.model.IReference;
import de.fendedor.ipsi.chatblocks2.model.IReferenceableDocument;
import de.fendedor.ipsi.chatblocks2.model.IReferencingDocument;
import de.fendedor.ipsi.chatblocks2.model.messagebased.ChatMessage;
import de.fendedor.ipsi.utils.Log;
import de.fendedor.ipsi.utils.StringUtilities;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * this class is responsible for exporting messages to xml-files
 * 
 */
public class XMLExport
{

	/**
	 * Dates are split into separate day, month, year and time parts; for example 14:05:09 is
	 * written as 14.05.09.
	 */
	private static DateFormat	DAY_FORMAT = new SimpleDateFormat( "dd" );
	private static DateFormat	MONTH_FORMAT = new SimpleDateFormat( "MM" );
	private static DateFormat	YEAR_FORMAT = new SimpleDateFormat( "yyyy" );
	private static DateFormat	TIME_FORMAT = new SimpleDateFormat( "HH.mm.ss" );

	private Writer outWriter;

	/**
	 * Keys are document classes and values are their handlers; registering a second handler for
	 * the same class replaces the first.
	 */
	private HashMap referenceExportHandlerMap = new HashMap();

	private HashMap materialExportHandlerMap = new HashMap();


	public XMLExport() {
	}


	/**
	 * writes the materials and chats as xml formated text and transforms it
	 * with the stylesheet at XSL_LOCATION into the given writer
	 */
	public void exportToHTML( List materialList, List allChats, Writer out )
		throws IOException {
		// The XML is built fully in memory because export closes its writer, and the transformer
		// then reads it back through a Reader.
		StringWriter xmlWriter = new StringWriter();
		export( materialList, allChats, xmlWriter );
		xmlWriter.close();
		StringBuffer xmlBuffer = xmlWriter.getBuffer();
		StringReader xmlReader = new StringReader( xmlBuffer.toString() );
		// transformAndSave catches TransformerException and prints it instead of throwing, so a
		// failed transform gives no exception here and out may be left partly written.
		transformAndSave(xmlReader, XSL_LOCATION, out );
	}

	/**
	 * writes the materials and chats as xml and closes the writer
	 */
	public void export( List materialList, List allChats, Writer out )
		throws IOException {
		outWriter = out;

		// The declared encoding is only a label; the bytes written depend on the Writer the caller
		// passed.
		writeln( "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>" );

		writeln( "<?xml-stylesheet type=\"text/xsl\" href=\"chattranskript.xsl\"?>" );

		writeln( "<session>\n\r" );

		Iterator materialIterator = materialList.iterator();
		while( materialIterator.hasNext() ) {
			Object doc = materialIterator.next();
			// Unmatched materials are logged and skipped, and the export carries on.
			IXMLMaterialExportHandler exportHandler = getHandlerFor( doc );
			if( exportHandler != null )
				exportHandler.exportDocument( doc, outWriter );
			else
				Log.error( "NO HANDLER DEFINED FOR MATERIAL" + doc );
		}

		Iterator chatMsgsIterator = allChats.iterator();
		while( chatMsgsIterator.hasNext() ) {
			// Each element of allChats must itself be a List of ChatMessage objects, or the casts
			// throw ClassCastException.
			List objectsList = ( List )chatMsgsIterator.next();
			writeMessagesAsXML( objectsList );
		}

		writeln( "</session>" );
		// Closes the caller's writer, so nothing can be written to it after export returns.
		out.close();
	}



	public void registerReferenceHandler( IXMLReferenceExportHandler handler ) {
		Class docClazz = handler.getDocumentClass();
		// Lookups test reference targets, which are IReferenceableDocument instances, so only that
		// type or its subtypes are accepted.
		if( IReferenceableDocument.class.isAssignableFrom( docClazz ) )
			referenceExportHandlerMap.put( docClazz, handler );
		else
			throw new IllegalArgumentException( "The document class is not IReferenceableDocument" );
	}

	public void registerMaterialHandler( IXMLMaterialExportHandler handler ) {
		Class docClazz = handler.getDocumentClass();
		// Every reference type is assignable to Object, so only primitive classes are rejected
		// here; a null class throws NullPointerException.
		if( Object.class.isAssignableFrom( docClazz ) )
			materialExportHandlerMap.put( docClazz, handler );
		else
			throw new IllegalArgumentException( "The document class is not IReferenceableDocument" );
	}

	private IXMLReferenceExportHandler getHandlerFor( IReferenceableDocument doc ) {
		// Linear scan in HashMap key order. If a document is an instance of several registered
		// classes, which handler is returned is not fixed.
		Iterator docClazzIter = referenceExportHandlerMap.keySet().iterator();
		Class docClazz;
		while( docClazzIter.hasNext() ) {
			docClazz = ( Class )docClazzIter.next();
			if( docClazz.isInstance( doc ) )
				return ( IXMLReferenceExportHandler )referenceExportHandlerMap.get( docClazz );
		}//while
		return null;
	}

	private IXMLMaterialExportHandler getHandlerFor( Object doc ) {
		Iterator docClazzIter = materialExportHandlerMap.keySet().iterator();
		Class docClazz;
		while( docClazzIter.hasNext() ) {
			docClazz = ( Class )docClazzIter.next();
			if( docClazz.isInstance( doc ) )
				return ( IXMLMaterialExportHandler )materialExportHandlerMap.get( docClazz );
		}//while
		return null;
	}

	/**
	 * writes a list of messages as one xml-chat
	 */
	private void writeMessagesAsXML( List chatMessages )
		throws IOException {
		writeln( "  <chattranskript>" );
		Iterator messageIterator = chatMessages.iterator();

		while( messageIterator.hasNext() ) {
			ChatMessage message = ( ChatMessage )messageIterator.next();
			// Messages that are not IReferenceableDocument get an empty ID attribute.
			String msgID = "";
			if( message instanceof IReferenceableDocument )
				msgID = ( ( IReferenceableDocument )message ).getDocumentID().toString();

			//write message id
			outWriter.write( "    <message ID=\""
								   + msgID + "\">\r\n" );

			//write message date
			writeDateAsXML( message.getCreationTime() );

			//write message author
			writeAuthorAsXML( message.getAuthorName() );

			//write text of message
			writeTextAsXML( message.getMessageText() );

			//write references of message
			if( message instanceof IReferencingDocument ) {
				// Each reference is written in the order referencesTo returns it.
				IReferencingDocument refMessage = ( IReferencingDocument )message;
				Iterator refIter = refMessage.referencesTo();
				while( refIter.hasNext() ) {
					IReference docRef = ( IReference )refIter.next();
					writeReferenceAsXML( docRef );
				}//while
			}
			writeln( "    </message>\r\n" );
		}//while

		writeln( "  </chattranskript>" );
	}

	/**
	 * sets the author of a message as xml formated output
	 */
	private void writeAuthorAsXML( String author )
		throws IOException {
		outWriter.write( "      <author>"
							   + this.replaceSpecialChars( author )
							   + "</author>\r\n" );
	}

	private String replaceSpecialChars( String text ) {
		// A null value becomes an empty string, so the output never shows "null". The & must be
		// replaced first. For example, a<b becomes a&lt;b, and escaping & afterwards would turn
		// that into a&amp;lt;b.
		if( text != null ) {
			text = StringUtilities.replaceAll( text, "&", "&amp;" );
			text = StringUtilities.replaceAll( text, "'", "&apos;" );
			text = StringUtilities.replaceAll( text, "<", "&lt;" );
			text = StringUtilities.replaceAll( text, ">", "&gt;" );
			text = StringUtilities.replaceAll( text, "\"", "&quot;" );
		} else
			text = "";

		return text;
	}

	/**
	 * sets the messagetext as xml formated output
	 */
	private void writeTextAsXML( String text )
		throws IOException {
		writeln( "      <text>"
					   + this.replaceSpecialChars( text )
					   + "</text>" );
	}

	/**
	 * sets the message-date as xml formated output
	 */
	private void writeDateAsXML( Date date )
		throws IOException {
		String day, month, year, time;
		// SimpleDateFormat is not thread-safe, so all four shared formats are used only while
		// holding DAY_FORMAT's lock.
		synchronized( DAY_FORMAT ) {
			day = DAY_FORMAT.format( date );
			month = MONTH_FORMAT.format( date );
			year = YEAR_FORMAT.format( date );
			time = TIME_FORMAT.format( date );
		}

		writeln( "      <date>" );
		writeln( "        <day>" + day + "</day>" );
		writeln( "        <month>" + month + "</month>" );
		writeln( "        <year>" + year + "</year>" );
		writeln( "      </date>" );
		writeln( "      <time>" + time + "</time>" );
	}

	/**
	 * writes a reference-tag as xml output
	 */
	private void writeReferenceAsXML( IReference ref )
		throws IOException {
		IReferenceableDocument doc = ref.getTarget();
		// The handler is chosen by the type of the target document, not by the message that holds
		// the reference.
		IXMLReferenceExportHandler exportHandler = getHandlerFor( doc );

		if( exportHandler != null )
			exportHandler.exportReference( ref, outWriter );
		else
			Log.error( "NO HANDLER DEFINED FOR " + ref );
	}

	private void writeln( String str )
		throws IOException {
		outWriter.write( str + "\r\n" );
	}

	/**
	 * Path of the XSL file that exportToHTML reads from disk; if it is still null, new File(null)
	 * throws NullPointerException.
	 */
	public static String XSL_LOCATION;

	private static void transformAndSave(Reader xmlReader, String xslPath,
										 Writer out) {
		try{
		StreamSource xmlSource=new StreamSource(xmlReader);

		    // Create transformer factory
		    TransformerFactory factory = TransformerFactory.newInstance();

		// Use the factory to create a transformer from the xsl file
		Transformer xformer = factory.newTransformer(new StreamSource(
		    new File(xslPath)));
			  // These output properties override the stylesheet's own indentation and encoding
			  // settings.
			  xformer.setOutputProperty ("indent", "yes");
			  xformer.setOutputProperty ("encoding", "ISO-8859-1");
			  Log.trace("XML transformer created: " + xformer);
		// Apply the xsl file to the source and write the result
		// to the output writer
		    StreamResult result = new StreamResult(out);
			Log.trace("Saving document to file: " + out);
			Log.trace("Using stylesheet: " + xslPath);

			// Reads the whole in-memory XML and writes the transformed result to out, which is not
			// closed here.
			xformer.transform(xmlSource, result);
		}
		catch (TransformerException e)
		{
		  e.printStackTrace();
		}
	}

}
