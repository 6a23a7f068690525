package de.fraunhofer.ipsi.xquery.api;

import java.util.Properties;

/**
 * Entry point of the API: hands out connections for a base URI.
 */
public interface Driver {

    public boolean acceptsURL(String url);

    public Connection connect(String url, Properties prop) throws XQueryException;
}
