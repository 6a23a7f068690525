package de.fraunhofer.ipsi.xquery.api;

/**
 * The result of one query as text.
 */
public interface QueryResult {

    public String getRawString();
}
