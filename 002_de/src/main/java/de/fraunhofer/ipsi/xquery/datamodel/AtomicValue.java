package de.fraunhofer.ipsi.xquery.datamodel;

import de.fraunhofer.ipsi.xpathDatatypes.XDT_AnyAtomicType;
import de.fraunhofer.ipsi.xpathDatatypes.XPathDTException;

import javax.xml.namespace.QName;

// man koennte evtl den returntype noch genauer spezifizieren, aber wie waere das sinnvoll und moeglich ?
public interface AtomicValue extends Item {
    public XDT_AnyAtomicType value();
    /**
     * Casts this value to the type named by the QName; failure is reported through either of the
     * two declared exceptions.
     */
    public AtomicValue castas(QName type) throws ClassCastException, XPathDTException;
    //evtl methods for subtype hier noch hinzufuegen !!!
}
