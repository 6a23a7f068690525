/*
 * Callback interface for receiving query results as document and element start and end events plus
 * single data-model items; XQIQueryHandlerDefault delivers results only through datamodelObject.
 */
package de.fraunhofer.ipsi.ipsixq.api;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.datamodel.Item;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;

public interface ResultHandler {

    public void startDocument();
    public void endDocument();
    public void startElement(String qname, Sequence attributes);
    public void endElement(String qname);
    public void datamodelObject(Item item) throws XQueryException;
}
