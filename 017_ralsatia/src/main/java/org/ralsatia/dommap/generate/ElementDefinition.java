package org.ralsatia.dommap.generate;

import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * An element found in a schema: its constant name (a list of upper-case name
 * parts), its qualified name and its parts, the definitions of its content.
 * Equality is identity, since equal names may stand for different elements.
 */
class ElementDefinition {
    
    private List _constant;
    private QName _name;
    private List _parts;
    private boolean _abstract = false;
    
    /**
     * @param name The element's name; null for the content parts of a type.
     * @param parts The parts, kept and not copied.
     */
    ElementDefinition (List constant, QName name, List parts) {
        _constant = constant;
        _name = name;
        _parts = parts;
    }
    
    List getConstantAsList () {
        return _constant;
    }
    
    void setConstant (List constant) {
        _constant = constant;
    }
    
    /**
     * Joins the name parts with "_", so [ORDER, ITEM] gives ORDER_ITEM. Characters
     * that may not stand in a Java name, such as "-" and ".", become "_".
     */
    String getConstantAsString () {
        StringBuffer string = new StringBuffer ();
        Iterator eachPart = _constant.iterator ();
        
        while (eachPart.hasNext ()) {
            string.append (eachPart.next ());
            if (eachPart.hasNext ()) {
                string.append ("_");
            }
        }
        for (int index = 0; index < string.length (); index++) {
            if (!Character.isJavaIdentifierPart (string.charAt (index))) {
                string.setCharAt (index, '_');
            }
        }
        return string.toString ();
    }
    
    String getNamespaceURI () {
        return _name.getNamespaceURI ();
    }
    
    String getLocalName () {
        return _name.getLocalPart ();
    }
    
    List getParts () {
        return _parts;
    }
    
    boolean isAbstract () {
        return _abstract;
    }
    
    void setAbstract (boolean isAbstract) {
        _abstract = isAbstract;
    }
    
    /**
     * The constant name, as the generated code refers to this element.
     */
    public String toString () {
        return getConstantAsString ();
    }
}
