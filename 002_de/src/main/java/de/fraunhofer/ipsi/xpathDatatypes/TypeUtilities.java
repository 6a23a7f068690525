/*
 * Keeps a two-way registry between datatype classes and their XML Schema or XPath datatype names,
 * built once when the class loads. The static block passes every pair to init, which fills a
 * class-to-QName map and a local-name-to-class map. getType resolves a QName by local name first
 * and then checks its namespace against the registered one. getName and getTypes read the
 * class-to-QName map directly.
 */
package de.fraunhofer.ipsi.xpathDatatypes;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

public class TypeUtilities {

    static final String XS = "http://www.w3.org/2001/XMLSchema";
    static final String XSD = "http://www.w3.org/2001/XMLSchema-datatypes";
    static final String XDT = "http://www.w3.org/2004/07/xpath-datatypes";

    /**
     * Keyed by local part only, so two registrations sharing a local name in different namespaces
     * leave just the later class here.
     */
    private static Map<String, Class> nameMap = new HashMap<String, Class>();
    private static Map<Class, QName> typeMap = new HashMap<Class, QName>();

    static {
        // This runs after the two map fields above are initialised because they are declared
        // first; moving the block above them would make init write into null maps.
        init(XS_AnySimpleType.class, new QName(XS, "anySimpleType"));
        // Registered without a namespace, so getType finds Numeric only for a query that has no
        // namespace URI either.
        init(Numeric.class, new QName("numeric"));

        init(XDT_AnyAtomicType.class, new QName(XDT, "anyAtomicType"));
        init(XDT_UntypedAtomic.class, new QName(XDT, "untypedAtomic"));
        init(XDT_DayTimeDuration.class, new QName(XDT, "dayTimeDuration"));
        init(XDT_YearMonthDuration.class, new QName(XDT, "yearMonthDuration"));
        init(XS_AnyURI.class, new QName(XS, "anyURI"));
        init(XS_Base64Binary.class, new QName(XS, "base64Binary"));
        init(XS_Boolean.class, new QName(XS, "boolean"));
        init(XS_Byte.class, new QName(XS, "byte"));
        init(XS_Date.class, new QName(XS, "date"));
        init(XS_DateTime.class, new QName(XS, "dateTime"));
        init(XS_Decimal.class, new QName(XS, "decimal"));
        init(XS_Double.class, new QName(XS, "double"));
        init(XS_Duration.class, new QName(XS, "duration"));
        init(XS_ENTITY.class, new QName(XS, "ENTITY"));
        init(XS_Float.class, new QName(XS, "float"));
        init(XS_GDay.class, new QName(XS, "gDay"));
        init(XS_GMonth.class, new QName(XS, "gMonth"));
        init(XS_GMonthDay.class, new QName(XS, "gMonthDay"));
        init(XS_GYear.class, new QName(XS, "gYear"));
        init(XS_GYearMonth.class, new QName(XS, "gYearMonth"));
        init(XS_HexBinary.class, new QName(XS, "hexBinary"));
        init(XS_ID.class, new QName(XS, "ID"));
        init(XS_IDREF.class, new QName(XS, "IDREF"));
        init(XS_Int.class, new QName(XS, "int"));
        init(XS_Integer.class, new QName(XS, "integer"));
        init(XS_Language.class, new QName(XS, "language"));
        init(XS_Long.class, new QName(XS, "long"));
        init(XS_Name.class, new QName(XS, "Name"));
        // XS_String is registered again under "string" below, so nameMap answers both "String" and
        // "string", while getName(XS_String) returns the later "string" name.
        init(XS_String.class, new QName(XS, "String"));
        init(XS_NegativeInteger.class, new QName(XS, "negativeInteger"));
        init(XS_NMTOKEN.class, new QName(XS, "NMTOKEN"));
        init(XS_NonNegativeInteger.class, new QName(XS, "nonNegativeInteger"));
        init(XS_NonPositiveInteger.class, new QName(XS, "nonPositiveInteger"));
        init(XS_NormalizedString.class, new QName(XS, "normalizedString"));
        init(XS_NOTATION.class, new QName(XS, "NOTATION"));
        init(XS_PositiveInteger.class, new QName(XS, "positiveInteger"));
        init(XS_QName.class, new QName(XS, "QName"));
        init(XS_Short.class, new QName(XS, "short"));
        init(XS_String.class, new QName(XS, "string"));
        init(XS_Time.class, new QName(XS, "time"));
        init(XS_Token.class, new QName(XS, "token"));
        init(XS_UnsignedByte.class, new QName(XS, "unsignedByte"));
        init(XS_UnsignedInt.class, new QName(XS, "unsignedInt"));
        init(XS_UnsignedLong.class, new QName(XS, "unsignedLong"));
        init(XS_UnsignedShort.class, new QName(XS, "unsignedShort"));

        init(XS_ENTITIES.class, new QName(XS, "ENTITIES"));
        init(XS_IDREFS.class, new QName(XS, "IDREFS"));
        init(XS_NMTOKENS.class, new QName(XS, "NMTOKENS"));
    }

    private static void init(Class type, QName name) {
        typeMap.put(type, name);
        nameMap.put(name.getLocalPart(), type);
    }

    /**
     * Looks the type up by local name; XML Schema types also accept the
     * datatypes namespace, all others need an exact namespace match.
     */
    public static Class getType(QName name) {
        // An unregistered local name gives null here, and typeMap.get(null) then also yields null,
        // which the check below covers.
        Class result = nameMap.get(name.getLocalPart());
        QName rName = typeMap.get(result);

        if (result != null) {
            // Types registered under XS accept a query in either the XS or the XSD namespace:
            // {XSD}int resolves to XS_Int, while {XDT}int gives null.
            if (rName.getNamespaceURI() == XS) {
                if (!(name.getNamespaceURI().equals(XS) || name.getNamespaceURI().equals(XSD))) {
                    result = null;
                }
            } else {
                // All other types, including the unnamespaced numeric entry, need an exact
                // namespace match.
                if (!rName.getNamespaceURI().equals(name.getNamespaceURI())) {
                    result = null;
                }
            }
        }

        return result;
    }

    /**
     * Returns null for a class never passed to init.
     */
    public static QName getName(Class<?> type) {
        return typeMap.get(type);
    }

    /**
     * HashMap.keySet is a live view of typeMap, so removing through it drops registrations; its
     * iteration order is unspecified.
     */
    public static Collection<Class> getTypes() {
        return typeMap.keySet();
    }
}
