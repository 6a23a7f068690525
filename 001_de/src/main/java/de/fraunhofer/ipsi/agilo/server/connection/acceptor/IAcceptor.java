package de.fraunhofer.ipsi.agilo.server.connection.acceptor;

import de.fraunhofer.ipsi.agilo.common.util.CountDownLatch;

import java.util.Map;

import org.w3c.dom.Element;

/**
 * Accepts connections from clients on a given port.
 * 
 */
public interface IAcceptor {
    /**
     * Starts the acceptor.
     * 
     * @param latch latch passed on to the startup of the acceptor
     * @throws Exception if the startup fails
     */
    public void startup(CountDownLatch latch) throws Exception;

    /**
     * Shuts the acceptor down.
     */
    public void shutdown();

    /**
     * @return <code>true</code> if the acceptor is started (has been started
     *         before and is running),<br/>
     *         <code>false</code> otherwise
     */
    public boolean isStarted();
    
    /**
     * @return the port on which the acceptor
     * accepts new connections.
     */
    public int getPort();

    /**
     * @return the {@link Map} of properties (configuration settings)
     * of the acceptor.
     */
    public Map getProperties();

    /**
     * Sets the properties found in the passed acceptorNode
     * as acceptor properties.
     * 
     * @param acceptorNode {@link Element} (i.e. &lt;acceptor&gt;-tag from
     *                     the server configuration) to configure the acceptor
     *                     from.
     */
    public void loadConfiguration(Element acceptorNode);
}
