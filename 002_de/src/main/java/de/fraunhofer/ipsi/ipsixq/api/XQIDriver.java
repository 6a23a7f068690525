/*
 * Driver that accepts every URL and opens an XQIConnection, passing the URL through as the base
 * URI for that connection's queries.
 */
package de.fraunhofer.ipsi.ipsixq.api;

import de.fraunhofer.ipsi.xquery.api.Connection;
import de.fraunhofer.ipsi.xquery.api.Driver;
import de.fraunhofer.ipsi.xquery.api.XQueryException;

import java.util.Properties;

public class XQIDriver implements Driver {

  public boolean acceptsURL(String url) 
  {
     return true;
  }
    
  public Connection connect(String url, Properties prop) throws XQueryException 
  {
      return new XQIConnection(url, prop);
  }

}
