/*
 * Supplies the default castas for atomic values. It returns the value itself when it already has
 * the target type. Otherwise it goes through the value's lexical form as an XS_String or
 * XDT_UntypedAtomic, and it throws ClassCastException for any other target.
 */
package de.fraunhofer.ipsi.xpathDatatypes;

public abstract class XDT_AnyAtomicType extends XS_AnySimpleType {

    @SuppressWarnings("unchecked")
    public <T extends XDT_AnyAtomicType> T castas(Class<T> type)
            throws ClassCastException, XPathDTException {
        // Returns this unchanged when type is this class or one of its supertypes.
        if (type.isAssignableFrom(getClass())) {
            return (T) this;
        } else if (XS_String.class.isAssignableFrom(type)) {
            return new XS_String(toString()).castas(type);
        } else if (XDT_UntypedAtomic.class.isAssignableFrom(type)) {
            return new XDT_UntypedAtomic(toString()).castas(type);
        } else {
            StringBuffer buf = new StringBuffer();
            buf.append("Castas failed for: ");
            buf.append(this.getClass());
            buf.append(" -> ");
            buf.append(type);
            throw new ClassCastException(buf.toString());
        }
    }
}
