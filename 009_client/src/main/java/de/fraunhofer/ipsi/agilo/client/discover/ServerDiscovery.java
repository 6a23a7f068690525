/*
 * Finds the server a client should connect to and loads its properties before start-up continues.
 * discoverServers ticks a progress animation while a locator class is looked up reflectively, then
 * branches on how many URLs came back: none opens NotAvailableDialog, several open
 * MultipleServersDialog, and one is used directly. The dialog paths loop, probing each entered
 * address with an HTTP request and re-showing the dialog with the error until one answers or the
 * user cancels, which ends the JVM. A reachable or single discovered address is turned into a
 * services.jsp URL whose properties are loaded through SystemProperties.
 */
package de.fraunhofer.ipsi.agilo.client.discover;

import de.fraunhofer.ipsi.agilo.common.logging.ILogger;
import de.fraunhofer.ipsi.agilo.common.logging.LogFactory;
import de.fraunhofer.ipsi.agilo.common.startup.FrameAccessor;
import de.fraunhofer.ipsi.agilo.common.startup.IStartupFeedback;
import de.fraunhofer.ipsi.agilo.common.util.DefaultTimer;
import de.fraunhofer.ipsi.agilo.common.util.SystemProperties;

import java.awt.HeadlessException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TimerTask;

public class ServerDiscovery implements IServerDiscovery {

    private static final ILogger log = LogFactory.getLogger(ServerDiscovery.class);
    
	/**
	 * Set at the start of discoverServers and used by oneServerFound, so the other private methods
	 * only work after that call.
	 */
	private IStartupFeedback feedback;

	public void discoverServers(final IStartupFeedback startupFeedback) {
		this.feedback = startupFeedback;

		// progress incrementer task
		final TimerTask progressInc = new TimerTask() {
			public void run() {
				String msg = startupFeedback.getMessage() + ".";				
				startupFeedback.setProgressAndMessage(1, msg);
			}
		};

		// start task
		DefaultTimer.getDefaultTimer().scheduleAtFixedRate(progressInc, 100,
				400);

		List serviceURLs = lookupService();

		// cancel progress task
		progressInc.cancel();

		// No GUI is available in a headless environment, so those branches log and return without
		// loading any properties.
		if (serviceURLs.isEmpty()) {
			// no service detected - ask user where to connect to
		    log.info("+++ No service detected - Asking user where to connect to");
			try {
				this.serverNotAvailable();
			} catch (HeadlessException e) {
			    log.fatal("Can't query for user input - no GUI available",e);
			}
		} else if (serviceURLs.size() > 1) {
			// multiple services detected - Allow user to choose a service
		    log.info("+++ Multiple services detected - Asking user what to do");
			try {
				this.multipleServersFound(serviceURLs);
			} catch (HeadlessException e) {
			    log.fatal("Can't query for user input - no GUI available",e);
			}
		} else {
			// only one service detected - continue
		    log.info("+++ Service detected - Loading properties from " 
		            + serviceURLs.get(0));
			oneServerFound(serviceURLs);
		}

	}

	/*
	 * Looks up the service URLs through the optional SLP locator, loaded
	 * reflectively; returns an empty list if it is unavailable.
	 */
	private List lookupService() {
		// Loading by name keeps the locator optional: if its class or static lookup(String) method
		// is absent, discovery falls through to the empty list.
		try {
			Class clazz = Class
					.forName("de.fraunhofer.ipsi.agilo.slp.client.JSLPLocator");
			Method method = clazz.getMethod("lookup",
					new Class[] { String.class });
			return (List) method.invoke(null, new Object[] { getServiceName() });
		} catch (NoClassDefFoundError e) {
		    log.error("No SLP locator available - returning empty properties");
		} catch (ClassNotFoundException e) {
		    log.error("No SLP locator available - returning empty properties");
		} catch (NoSuchMethodException e) {	
		    log.error("No SLP locator lookup method found - returning empty properties");
		} catch (IllegalAccessException e) {
		    log.error("No access to SLP locator lookup method - returning empty properties");
		} catch (InvocationTargetException e) {
		    log.error("Failed to invoke SLP locator lookup method - returning empty properties");
		}

		// An empty result leads discoverServers to ask the user for an address.
		return Collections.EMPTY_LIST;
	}

	/**
	 * Allows you to override this method to change the service id.
	 * 
	 * @return the service id for this client.
	 */
	protected String getServiceName() {
		return "fenvenix";
	}

	private void serverNotAvailable() {
		NotAvailableDialog dlg = new NotAvailableDialog(FrameAccessor
				.getSplashFrame(), capitalize(getServiceName()));
		int result = dlg.showDialog(null);

		// Each OK is probed; a failure re-shows the same dialog with the error, so the loop ends
		// only on a reachable URL or a cancel.
		while (result == NotAvailableDialog.OK) {
			String webserverURL = makeURL(dlg.getServerName());
			try {
				// check the URL
				urlExists(webserverURL);
				// no exceptions thrown - the URL is reachable
				oneServerFound(Collections.singletonList(webserverURL));
				return;
			} catch (Throwable t) {
			    log.debug("Problem accessing URL: " + webserverURL);
				result = dlg.showDialog(t);
			}
		}

		// exit the program
	    log.info("User canceled input of server homepage - Exiting...");
		// Cancelling terminates the whole JVM because the client cannot continue without a server.
		System.exit(0);
	}

	private void multipleServersFound(List serviceURLs) {
		MultipleServersDialog dlg = new MultipleServersDialog(FrameAccessor
				.getSplashFrame(), capitalize(getServiceName()), serviceURLs);
		int result = dlg.showDialog(null);

		// Same probe-and-retry loop as for manual entry, but the user can pick from the discovered
		// URLs or type another.
		while (result == MultipleServersDialog.OK) {
			String webserverURL = makeURL(dlg.getServerName());
			try {
				// check the URL
				urlExists(webserverURL);
				// no exceptions thrown - the URL is reachable
				oneServerFound(Collections.singletonList(webserverURL));
				return;
			} catch (Throwable t) {
			    log.debug("Problem accessing URL: " + webserverURL);
				result = dlg.showDialog(t);
			}
		}
		// exit the program
	    log.info("User canceled input of server homepage - Exiting...");
		System.exit(0);
	}

	private void oneServerFound(List serviceURLs) {
		// Advances the splash progress and shows the loading message before fetching properties.
		this.feedback.setProgressAndMessage(1, loadString("splash.loadProps"));
		String servicePropsURL = makeURL((String) serviceURLs.get(0));
		SystemProperties.loadProperties(servicePropsURL, log);
	}

	/**
	 * Upper-cases the first letter of each space-separated word, e.g. "my service" becomes "My
	 * Service"; runs of spaces collapse to one.
	 */
	private String capitalize(String serviceName) {
		StringBuffer buf = new StringBuffer();
		StringTokenizer st = new StringTokenizer(serviceName, " ");
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			// StringTokenizer never returns empty tokens, so substring(0, 1) always has a
			// character to take.
			buf.append(token.substring(0, 1).toUpperCase()).append(
					token.substring(1));
			if (st.hasMoreTokens()) {
				buf.append(" ");
			}
		}
		return buf.toString();
	}

	/**
	 * Succeeds silently if the URL answers, otherwise throws, e.g. MalformedURLException or
	 * UnknownHostException, which the dialogs turn into an error message.
	 */
	private void urlExists(String webserverURL) throws IOException {
	    log.trace("Checking URL: " + webserverURL);
		URL url = new URL(webserverURL);
		URLConnection conn = url.openConnection();
		// Opening the input stream is what actually sends the request; it is closed at once
		// because only reachability matters.
		conn.getInputStream().close();
	}

	private String makeURL(String hostName) {
		String url = hostName;
		if (url.startsWith("http://")) {
			return url;
		}
		if (!url.endsWith("/")) {
			url = url + "/";
		}
		url += "services.jsp";
		if (!url.startsWith("http://")) {
			url = "http://" + url;
		}

		return url;
	}

	private String loadString(String key) {
		String resourceBundleName = ServerDiscovery.class.getPackage().getName()
				+ ".res.gui";
		return ResourceBundle.getBundle(resourceBundleName).getString(key);
	}

}
