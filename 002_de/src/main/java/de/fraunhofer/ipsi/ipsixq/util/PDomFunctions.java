package de.fraunhofer.ipsi.ipsixq.util;

import com.infonyte.pdom.collection.Index;
import com.infonyte.pdom.collection.PDOMCollection;
import com.infonyte.pdom.collection.PDOMCollectionFactory;
import com.infonyte.pdom.collection.PDOMCollectionSource;

import de.fraunhofer.ipsi.ipsixq.api.XQIQueryHandlerFactory;
import de.fraunhofer.ipsi.ipsixq.datamodel.pdom.DM_ElementNodePDom;
import de.fraunhofer.ipsi.ipsixq.datamodel.pdom.SourceRefPDomCollection;
import de.fraunhofer.ipsi.ipsixq.datatypes.AtomicType;
import de.fraunhofer.ipsi.ipsixq.datatypes.RepeatType;
import de.fraunhofer.ipsi.util.BidirectedEnvironment;
import de.fraunhofer.ipsi.xpathDatatypes.XDT_UntypedAtomic;
import de.fraunhofer.ipsi.xquery.context.EvaluationContext;
import de.fraunhofer.ipsi.xquery.context.StaticContext;
import de.fraunhofer.ipsi.xquery.datamodel.DatamodelManager;
import de.fraunhofer.ipsi.xquery.datamodel.ElementNode;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;
import de.fraunhofer.ipsi.xquery.functions.ExternalFunctions;
import de.fraunhofer.ipsi.xquery.functions.FunctionDefinition;
import de.fraunhofer.ipsi.xquery.functions.FunctionException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * This class offers extension functions on indexes of PDOM collections:
 * 1) pc:select($collection-dir, $index-name, $operator, $value)
 * 2) pc:select-between($collection-dir, $index-name, $min-value, $max-value)
 * 3) pc:keys($collection-dir, $index-name, $min-value, $max-value)
 *
 * $index-name is to be used with entry names, so e.g. 
 * "UniqueIndex" or "AttributeIndex000" for the first index or
 * "Entry@Name0001" for the index on attribute name in the first entry 
 *
 */
public class PDomFunctions {

	public static final String PCURI ="http://infonyte.com/xpath/extension-functions/pdom-collection";
	
	/**
	 * Opened collections are shared by all instances and calls. They are keyed by the directory
	 * string exactly as passed, so two spellings of one directory open it twice. Entries are never
	 * removed here.
	 */
	public static final Map<String, PDOMCollection> collections = new HashMap<String, PDOMCollection>();

	/**
	 * Registers the three functions with the global ExternalFunctions instance under the PCURI
	 * namespace. Each new instance registers them again.
	 */
	public PDomFunctions() {
		ExternalFunctions.getInstance().registerExternalFunction(new QName(PCURI, "keys"), new PCKeys());
		ExternalFunctions.getInstance().registerExternalFunction(new QName(PCURI, "select"), new PCSelect());
		ExternalFunctions.getInstance().registerExternalFunction(new QName(PCURI, "select-between"), new PCSelectBetween());
	}

	/**
	 * Implements pc:keys. The result is a single pc:keys element that wraps one pc:key element per
	 * visited key, not a plain sequence of keys.
	 */
	public class PCKeys
		implements FunctionDefinition {

		/**
		 * Returns all the keys of an index that are withing the min and max comparison values.
		 * 
		 * Signature: pc:keys($collection-dir, $index-name, $min-key?, $max-key?)
		 * 
		 * Parameter 1 -- directory of the collection archive <BR>
		 * Parameter 2 -- Name of the index in the collection <BR>
		 * Parameter 3+4 -- minimum and/or maximum keys for the index. Use the empty string
		 * 					to leave out all comparisons in this direction <BR>
		 * 
		 */
		public Sequence evaluate(Sequence[] values, StaticContext statEnv,
				EvaluationContext dynEnv) throws FunctionException {
			ElementNode result = null;

			// the collection directory and the index
			String collectionDir = UtilityFunctions.makeAnyAtomicType(values[0]).toString();
			String indexName = UtilityFunctions.makeAnyAtomicType(values[1]).toString();
			String minValue = UtilityFunctions.makeAnyAtomicType(values[2],true).toString();
			String maxValue = UtilityFunctions.makeAnyAtomicType(values[3],true).toString();
			// An empty bound becomes null, which leaves that side unbounded. So min "" and max ""
			// visit every key of the index.
			if(minValue.equals("")) minValue = null;
			if(maxValue.equals("")) maxValue = null;			
			try {
				PDOMCollection pc = collections.get(collectionDir);
				// Collections are opened lazily and then cached. A failed open is not cached, so
				// the next call tries again.
				if ( pc == null ) {
					File dir = new File(collectionDir);
					pc = new PDOMCollectionFactory().open(dir);
					collections.put(collectionDir, pc);
				}
				
				final DatamodelManager manager = XQIQueryHandlerFactory.getInstance().getDatamodelManager();
				final Sequence seq = manager.newSequence();
				
				final QName keyName = new QName(PCURI, "key");
				// The pc prefix is bound so the created elements carry their namespace prefix.
				final BidirectedEnvironment<String,String> ns = manager.newNamespaceEnvironment();
				ns.declare("pc", PCURI);
				pc.acceptKeysFromIndex(indexName, minValue, maxValue, new Index.KeyVisitor() {
					public void visit(Object key) {
						Sequence cseq = manager.newSequence();
						// Each key becomes the text of a pc:key element typed as untyped atomic;
						// for example, key 42 gives <pc:key>42</pc:key>.
						cseq.add( manager.newTextNode(key.toString()) );
						seq.add( manager.newElementNode(keyName, manager.emptySequence(),
								cseq, 
								AtomicType.getInstance( XDT_UntypedAtomic.class ).getName(),
								null, ns, statEnv)
						);
					}
				});
				
				
				result = manager.newElementNode(new QName(PCURI, "keys"), 
						manager.emptySequence(),
						seq,
						RepeatType.XS_ANYTYPE_NAME,
						null,
						ns,
						statEnv);
			} catch ( Exception e) {
				// Any failure, from opening the collection to building nodes, is rethrown as
				// FunctionException carrying only the message.
				throw new FunctionException( e.getMessage() );
			}
			
			return result;
		}


	}

	

	public class PCSelect
		implements FunctionDefinition {
		
		/**
		 * Returns the nodes of a collection with a key in a specific index that
		 * satisfies the comparison operator.
		 * 
		 * Signature: pc:select($collection-dir, $index-name, $operator, $comparison-key)
		 * 
		 * Parameter 1 -- directory of the collection archive <BR>
		 * Parameter 2 -- Name of the index in the collection <BR>
		 * Parameter 3 -- Operator to compare the keys with the comparison key,
		 * 				  one of »<«, »<=«, »=«, »>=« and »>« <BR>
		 * Parameter 4 -- comparison key to use. <BR>
		 * 
		 */
		public Sequence evaluate(Sequence[] values, StaticContext statEnv,
				EvaluationContext dynEnv) throws FunctionException {
			Sequence result = null;

			// the collection directory and the index
			String collectionDir = UtilityFunctions.makeAnyAtomicType(values[0]).toString();
			String indexName = UtilityFunctions.makeAnyAtomicType(values[1]).toString();
			String operator = UtilityFunctions.makeAnyAtomicType(values[2]).toString();
			String comparisonKey = UtilityFunctions.makeAnyAtomicType(values[3]).toString();

			// operator codes of the PDOM collection index
			int op = -1;
			// Operator strings map to the index codes 0 to 4, and code 5 is used by
			// pc:select-between. An unknown operator fails before any collection is opened.
			if(operator.equals("<"))
				op = 0;
			else if (operator.equals("<="))
				op = 1;
			else if (operator.equals("="))
				op = 2;
			else if (operator.equals(">="))
				op = 3;
			else if (operator.equals(">"))
				op = 4;
			else throw new FunctionException("Invalid operator argument for function pc:select");
			
			
			try {
				PDOMCollection pc = collections.get(collectionDir);
				if ( pc == null ) {
					File dir = new File(collectionDir);
					pc = new PDOMCollectionFactory().open(dir);
					collections.put(collectionDir, pc);
				}
				
				final DatamodelManager manager = XQIQueryHandlerFactory.getInstance().getDatamodelManager();
				final Sequence seq = manager.newSequence();
				final BidirectedEnvironment<String,String> env = manager.newNamespaceEnvironment();
				
				// The second key is null because codes 0 to 4 compare against a single key.
				pc.acceptNodesFromIndex(indexName, 
						op, 
						comparisonKey, 
						null,
						new Index.NodeVisitor() {
							public void visit(PDOMCollectionSource source,
									long nid) {		
								// Index hits are cast to Element, so an index that points at
								// non-element nodes raises ClassCastException, reported as
								// FunctionException. All result nodes share one namespace
								// environment.
								seq.add( new DM_ElementNodePDom
										( (Element) source.getNode(nid), env, new SourceRefPDomCollection(source) ));
							}
						});
				
				result = seq;
			} catch ( Exception e) {
				throw new FunctionException( e.getMessage() );
			}
			
			return result;
		}

	}

	public class PCSelectBetween
		implements FunctionDefinition {
		
		/**
		 * Returns the nodes of a collection with a key in a specific index that
		 * are between given minimum and maximum keys in that index.
		 * 
		 * Signature: pc:select-between($collection-dir, $index-name, $min-key, $max-key)
		 * 
		 * Parameter 1 -- directory of the collection archive <BR>
		 * Parameter 2 -- Name of the index in the collection <BR>
		 * Parameter 3+4 -- minimum and maximum keys for the index <BR>
		 * 
		 */
		public Sequence evaluate(Sequence[] values, StaticContext statEnv,
				EvaluationContext dynEnv) throws FunctionException {
			Sequence result = null;

			// the collection directory and the index
			String collectionDir = UtilityFunctions.makeAnyAtomicType(values[0]).toString();
			String indexName = UtilityFunctions.makeAnyAtomicType(values[1]).toString();
			String minKey = UtilityFunctions.makeAnyAtomicType(values[2]).toString();
			String maxKey = UtilityFunctions.makeAnyAtomicType(values[3]).toString();
			try {
				PDOMCollection pc = collections.get(collectionDir);
				if ( pc == null ) {
					File dir = new File(collectionDir);
					pc = new PDOMCollectionFactory().open(dir);
					collections.put(collectionDir, pc);
				}
				
				final DatamodelManager manager = XQIQueryHandlerFactory.getInstance().getDatamodelManager();
				final Sequence seq = manager.newSequence();
				final BidirectedEnvironment<String,String> env = manager.newNamespaceEnvironment();
				
				// operator code 5: between minKey and maxKey
				pc.acceptNodesFromIndex(indexName, 
						5, 
						minKey, 
						maxKey,
						new Index.NodeVisitor() {
							public void visit(PDOMCollectionSource source,
									long nid) {		
								seq.add( new DM_ElementNodePDom
										( (Element) source.getNode(nid), env, new SourceRefPDomCollection(source) ));
							}
						});
				
				result = seq;
			} catch ( Exception e) {
				throw new FunctionException( e.getMessage() );
			}
			
			return result;
		}

	}

}
