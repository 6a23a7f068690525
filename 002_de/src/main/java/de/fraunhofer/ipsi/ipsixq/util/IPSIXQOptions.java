/*
 * Keeps IPSI-XQ options in one shared static environment, mapping each option name to the list of
 * value strings it allows; a static block registers them at class load.
 */
package de.fraunhofer.ipsi.ipsixq.util;

import de.fraunhofer.ipsi.util.Environment;
import de.fraunhofer.ipsi.util.EnvironmentMultiMap;
import de.fraunhofer.ipsi.xquery.context.NamespaceConstants;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * 
 * Centralization of the options possible for IPSI-XQ.
 * 
 *
 */
public class IPSIXQOptions
	implements NamespaceConstants {
	
	@SuppressWarnings("unchecked")
	public static final Environment<QName, List<String>> DEFINED_OPTIONS
		= (Environment) new EnvironmentMultiMap();
	
	public static final QName UNUSED_NS = new QName("http://ipsi.fraunhofer.de/xq", "unused_namespaces");
	
	static {
		// This block must stay below both field initializers, or DEFINED_OPTIONS and UNUSED_NS
		// would still be null here.
		init(UNUSED_NS, new String[] {"hide", "show" });
	}
	
	private static void init( QName option, String[] values ) {
		ArrayList<String> list = new ArrayList<String>();
		for ( int i = 0 ; i < values.length ; i++ )
			list.add(values[i]);

		// The allowed values are declared in the order given, so "hide" comes before "show".
		DEFINED_OPTIONS.declare(option, list);
	}
}
