/*
 * Reads acceptor definitions from the XML document at the module's configuration URL each time
 * that URL is set, builds each acceptor by reflection from its class name and port, and keeps the
 * built ones in a set. doStartup hands every acceptor one shared latch sized to the set and blocks
 * until all have released it, while doShutdown removes and shuts down each acceptor in turn. An
 * acceptor that fails to build is logged and left out, so the set holds only acceptors that were
 * created.
 */
package de.fraunhofer.ipsi.agilo.server.connection;

import de.fraunhofer.ipsi.agilo.common.debug.Assert;
import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.util.CountDownLatch;
import de.fraunhofer.ipsi.agilo.server.connection.acceptor.IAcceptor;
import de.fraunhofer.ipsi.agilo.server.module.AbstractServerModule;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Default implementation of <code>IConnectionHandler</code> which reads a set of acceptors from a
 * configuration file.
 * The implementation of the acceptor is specified by its class name in the configuration file.
 */
public class DefaultConnectionHandler extends AbstractServerModule implements IConnectionHandler {

	private static final ILogger log = LogFactory.getLogger(DefaultConnectionHandler.class);

	private final Set acceptors = new HashSet();

	/**
	 * Overriden from superclass. Parses the acceptor XML file.
	 */
	public void setConfigurationURL(String configurationURL) {
		// The superclass call must come first, because parseAcceptors reads the document location
		// back through getConfigurationURL.
		super.setConfigurationURL(configurationURL);
		try {
			parseAcceptors();
		} catch (Exception e) {
			// Parse errors are logged, not rethrown; since the set is cleared before parsing, a
			// failed parse leaves no acceptors and startup then only logs that none exist.
			log.fatal("Failed to parse acceptors", e);
		}
	}

	private void parseAcceptors() throws Exception {
		// Clearing makes a second call replace the acceptors instead of adding to them.
		acceptors.clear();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// Entity references stay as nodes in the tree instead of being replaced by their content.
		factory.setExpandEntityReferences(false);
		Document doc =
			factory
				.newDocumentBuilder()
				.parse(getConfigurationURL());

		// Matches acceptor elements at any depth, in document order.
		NodeList children = doc.getElementsByTagName("acceptor");
		for (int i = 0; i < children.getLength(); i++) {
			Element acceptorNode = (Element)children.item(i);
			IAcceptor acceptor = createAcceptorFromElement(acceptorNode);
			if (acceptor != null) {
				acceptors.add(acceptor);
			}
		}
	}

	private IAcceptor createAcceptorFromElement(Element acceptorNode) {
		try {
			// Only the first class element counts; if it or its text is missing, the resulting
			// NullPointerException is caught below and the acceptor is skipped.
			Element node = (Element)acceptorNode.getElementsByTagName("class").item(0);
			String className = node.getFirstChild().getNodeValue().trim();

			node = (Element)acceptorNode.getElementsByTagName("port").item(0);
			String portString = node.getFirstChild().getNodeValue().trim();
			// A port that is not a number throws NumberFormatException, which is caught below, so
			// the acceptor is skipped.
			int port = Integer.parseInt(portString);

			Class acceptorClass = Class.forName(className);
			// The acceptor class needs a public constructor taking a primitive int; for port text
			// "8080" the boxed Integer 8080 is unboxed into that argument.
			Constructor con = acceptorClass.getConstructor(new Class[] { Integer.TYPE });
			IAcceptor acceptor = (IAcceptor)(con.newInstance(new Object[] { new Integer(port)}));
			// The whole acceptor element is passed on so the acceptor can read further settings of
			// its own from it.
			acceptor.loadConfiguration(acceptorNode);
			return acceptor;
		} catch (Exception e) {
			log.error("Failed to create acceptor instance", e);
			return null;
		}
	}

	/** 
	 * Starts all acceptors and waits until they are up.
	 */
	public void doStartup() {
		if (acceptors.isEmpty()) {
			log.info("No Acceptors specified - Only HTTP connections available (hopefully...)");
			return;
		}

		// The count equals the number of acceptors, so with three acceptors it starts at three and
		// drops by one per release.
		CountDownLatch latch = new CountDownLatch(acceptors.size());
		log.debug("~~~~ Waiting for acceptors to come up");
		for (Iterator it = acceptors.iterator(); it.hasNext();) {
			IAcceptor acceptor = (IAcceptor)it.next();
			try {
				acceptor.startup(latch);
			} catch (Exception e) {
				log.error("Failed to start acceptor: " + acceptor, e);
				// We need to release the latch, otherwise the current thread will block permanently
				latch.release();
			}
		}
		// acquire blocks until every acceptor has released the latch; on interrupt the module
		// shuts down and the finish message below is still logged.
		try {
			// Wait until every acceptor has released the latch
			latch.acquire();
		} catch (InterruptedException e) {
			// Current thread was interrupted
			log.info("Thread interrupted while starting acceptors - Shutting down");
			shutdown();
		}
		log.debug("~~~~ Finished startup of ConnectionHandler");
	}

	/**
	 * Implementation of <code>AbstractServerModule</code>
	 */
	protected void doShutdown() {
		if (acceptors.isEmpty()) {
			return;
		}
		synchronized (acceptors) {
			CountDownLatch shutdownLatch = new CountDownLatch(acceptors.size());
			for (Iterator it = acceptors.iterator(); it.hasNext();) {
				IAcceptor acceptor = (IAcceptor)it.next();
				// Removing through the iterator lets the set be emptied while it is being walked.
				it.remove();
				acceptor.shutdown();
				// Each release comes right after the matching acceptor's shutdown returns, so the
				// count reaches zero by the end of the loop.
				shutdownLatch.release();
			}
			try {
				shutdownLatch.acquire();
				Assert.isTrue(acceptors.isEmpty());
			} catch (InterruptedException e) {
				log.warn("Interrupted while shutting down ConnectionHandler: " + this);
			}
		}
	}

	/**
	 * @return an unmodifiable set of the registered acceptors
	 */
	public Set getAcceptors() {
		// The view is backed by the live set, so later clearing or removal shows through it.
		return Collections.unmodifiableSet(acceptors);
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return super.toString() + " " + acceptors;
	}
}
