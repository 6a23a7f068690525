package de.fraunhofer.ipsi.agilo.server.connection.acceptor;

import de.fraunhofer.ipsi.agilo.common.debug.Assert;
import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.util.CountDownLatch;
import de.fraunhofer.ipsi.agilo.common.util.StringHelper;

import java.util.Collections;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base class (and framework) for acceptors. <br/>
 * Provides functionality for passing configuration parameters to the concrete
 * {@link IAcceptor} implementations and their startup.
 * 
 */
public abstract class AbstractAcceptor implements IAcceptor {
    private static ILogger log = LogFactory.getLogger(AbstractAcceptor.class);

    protected Properties properties;
    
    private int port;
    
    private boolean started = false;

    
    protected AbstractAcceptor(int port) {
        this.port = port;
        properties = new Properties();
    }
    

    public boolean isStarted() {
        return started;
    }

    
    public final void startup(CountDownLatch latch) throws Exception {
        doStartup(latch);
        started = true;
        log.info("Connection Acceptor started: " + this);
    }
    
    /**
     * Template method for immediate subclasses. Override it to implement
     * the actual startup instead of overriding
     * {@link #startup(CountDownLatch)}.
     * 
     * @throws Exception [in case of error]
     */
    protected void doStartup(CountDownLatch latch) throws Exception {}

    
    /**
     * Copies the parameters that are specified for the given acceptor
     * (aka. Connector) XML into the acceptors {@link #properties}.
     * 
     * @param acceptorNode the Element containing the acceptor
     *                     XML configuration
     */
    public void loadConfiguration(Element acceptorNode) {
        Assert.isTrue(acceptorNode != null);
        Assert.isTrue(properties != null);
        
        NodeList propertyNodes = acceptorNode.getElementsByTagName("property");
        for (int i = 0; i < propertyNodes.getLength(); i++) {
            Element node = (Element) propertyNodes.item(i);
            String key = node.getAttribute("name");
            String value = "";
            Node firstChild = node.getFirstChild();
            if (firstChild != null) {
                value = firstChild.getNodeValue();
            }
            if (value != null) {
                value = value.trim();
            }
            properties.setProperty(key, value);
        }
    }


    public int getPort() {
        return port;
    }
    
    
    public Map getProperties() {
        return Collections.unmodifiableMap(properties);
    }
    
    /**
     * Delegates to {@link #doShutdown()} and then marks the acceptor
     * as stopped.
     */
    public final void shutdown() {
        log.debug("Stopping acceptor: " + this);
        doShutdown();
        started = false;
        log.info("Acceptor stopped: " + this);
    }
    
    
    /**
     * Template method allowing for the implementation details of 
     * the {@link #shutdown()} of an acceptor being extracted from
     * the actual framework logic.
     */
    protected void doShutdown() {}
    
    public String toString() {
        return StringHelper.getClassName(getClass()) + " [Port " 
            + getPort() + "]";
    }
}
