/*
 * Element nodes add setters for the namespace bindings and for the referenced and copy flags,
 * which Node exposes only through getters.
 */
package de.fraunhofer.ipsi.xquery.datamodel;

import de.fraunhofer.ipsi.util.BidirectedEnvironment;

public interface ElementNode extends Node {
    
    public void setNamespaceBindings(BidirectedEnvironment<String, String> new_namespaceBindings);
    
    public void setIsReferenced(Boolean _isReferenced);
    
    public void setIsCopy(Boolean _isCopy);

}
