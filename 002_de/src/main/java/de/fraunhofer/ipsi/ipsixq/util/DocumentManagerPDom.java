package de.fraunhofer.ipsi.ipsixq.util;

import com.infonyte.ds.fds.FileDataServerFactory;
import com.infonyte.pdom.PDOM;
import com.infonyte.pdom.PDOMFactory;
import com.infonyte.pdom.collection.PDOMCollection;
import com.infonyte.pdom.collection.PDOMCollectionFactory;

import de.fraunhofer.ipsi.ipsixq.datamodel.pdom.DM_DocumentNodePDom;
import de.fraunhofer.ipsi.ipsixq.datamodel.pdom.SourceRefPDom;
import de.fraunhofer.ipsi.ipsixq.datamodel.sequence.SequenceImplDefault;
import de.fraunhofer.ipsi.xquery.datamodel.DocumentNode;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;
import de.fraunhofer.ipsi.xquery.io.InputException;
import de.fraunhofer.ipsi.xquery.io.MalformedURIException;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.Set;

/**
 * A DocumentManager for PDom-files. Documents ending in ".pdom" are
 * opened as PDOMs, all other documents are loaded as plain XML files.
 * Collections are opened as PDOM collections.
 *
 */
public class DocumentManagerPDom
	extends DocumentManagerDefault {

	
	// all loaded PDOMs
	private final Set<PDOM> pdoms = new HashSet<PDOM>();
	

	/**
	 * Ids ending in ".pdom" are opened as PDOMs without validation. Any failure there raises
	 * InputException. All other ids go to the validating XML parser of
	 * the superclass.
	 */
	protected DocumentNode loadDocument(String baseUri, String documentUri)
		throws InputException {
		
		DocumentNode result = null;
		
		if ( documentUri.endsWith(".pdom") ) {
			try {
				PDOMFactory pdomFactory = new PDOMFactory(new FileDataServerFactory());
				// an absolute id is a URI (file:), any other a path
				URI uri = new URI(documentUri);
				PDOM pdom = pdomFactory.open(uri.isAbsolute() ? new File(uri) : new File(documentUri));
				// Every opened PDOM stays in this set until clearCache releases it.
				pdoms.add(pdom);
				org.w3c.dom.Document node = pdom.getDocument();
				if ( node != null ) {
					// The base URI here is the document id, not baseUri.
					result = new DM_DocumentNodePDom(documentUri, node, new SourceRefPDom(pdom));
				}
				
			} catch (Exception e) {
				throw new InputException( e.getMessage() );
			}
		}
		else { // it may be a ordinary xml file. Try it...
				result = super.loadDocument(baseUri, documentUri);
		}

		return result;
		
	}
	
	public Sequence getCollection(String systemId)
		throws InputException, MalformedURIException {
		
		Sequence result = null;
		
		Sequence ds;

		try {
			systemId = makeSystemId(systemId);
			URI uri = new URI(systemId);
			File collFile = uri.isAbsolute() ? new File(uri) : new File(systemId);
			// systemId must name a PDOM collection, not a directory of XML files as in the
			// superclass.
			PDOMCollection coll = new PDOMCollectionFactory().open(collFile);
			ds = new SequenceImplDefault();
			for ( Object o : coll.getDocumentNames() ) {
		         System.out.println("file: " + o.toString());
				PDOM pdom = coll.getPDOM(o.toString());
				pdoms.add(pdom);
				org.w3c.dom.Document node = pdom.getDocument();
				// A member without a document fails the whole collection. The RuntimeException
				// becomes InputException below.
				if ( node != null ) {
					ds.add(new DM_DocumentNodePDom(o.toString(), node, new SourceRefPDom(pdom)));
				}
				else
					throw new RuntimeException("document is null: " + o.toString());
			}
		} catch (URISyntaxException e) {
			throw new MalformedURIException( e.getMessage() );
		} catch (Exception e) {
			throw new InputException( e.getMessage() );
		}
		result = ds;
		
		return result;
		
	}

	/**
	 * Also releases every PDOM opened for a document or a collection.
	 */
	public void clearCache() {
		super.clearCache();
		for ( PDOM pdom : pdoms )
			pdom.release();
		pdoms.clear();
	}

}
