/*
 * Items are sequences themselves and add a string value and a type name.
 */
package de.fraunhofer.ipsi.xquery.datamodel;

import javax.xml.namespace.QName;

public interface Item extends Sequence
{
	public String stringValue();
	public QName typeName();
	
}
