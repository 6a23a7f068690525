/*
 * Base ResultHandler in which every callback throws a RuntimeException. A subclass overrides only
 * the callbacks its producer invokes, and any callback it leaves alone fails loudly when called.
 */
package de.fraunhofer.ipsi.ipsixq.api;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.datamodel.Item;
import de.fraunhofer.ipsi.xquery.datamodel.Sequence;

public abstract class AbstractResultHandler implements ResultHandler {

    /**
     * XQIQueryHandlerDefault.getQueryResult(ResultHandler) calls only this method, so a subclass
     * used there needs to override at least this one.
     */
    public void datamodelObject(Item item) throws XQueryException 
       { throw new RuntimeException("Not implemented!");   }

    public void startElement(String qname, Sequence attributes) 
       { throw new RuntimeException("Not implemented!");   }

    public void endDocument() 
       { throw new RuntimeException("Not implemented!");   }

    public void startDocument() 
       { throw new RuntimeException("Not implemented!");   }

    public void endElement(String qname) 
       { throw new RuntimeException("Not implemented!");   }

}
