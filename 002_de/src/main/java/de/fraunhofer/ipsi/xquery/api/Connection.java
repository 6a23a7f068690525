package de.fraunhofer.ipsi.xquery.api;

/**
 * A connection runs queries against its base URI.
 */
public interface Connection {

    public QueryResult executeQuery(String query) throws XQueryException;
}
