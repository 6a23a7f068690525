package de.fraunhofer.ipsi.xquery.context;

import de.fraunhofer.ipsi.ipsixq.datatypes.AtomicType;
import de.fraunhofer.ipsi.ipsixq.datatypes.NamedType;
import de.fraunhofer.ipsi.ipsixq.datatypes.Type;
import de.fraunhofer.ipsi.ipsixq.datatypes.TypeDerivation;
import de.fraunhofer.ipsi.ipsixq.functionsAndOperators.BuiltinFunction;
import de.fraunhofer.ipsi.ipsixq.functionsAndOperators.OverloadedFunction;
import de.fraunhofer.ipsi.util.BidirectedEnvironment;
import de.fraunhofer.ipsi.util.BidirectedEnvironmentMultiMap;
import de.fraunhofer.ipsi.util.Environment;
import de.fraunhofer.ipsi.util.EnvironmentMap;
import de.fraunhofer.ipsi.xpathDatatypes.TypeUtilities;
import de.fraunhofer.ipsi.xquery.enums.ConstructionModeEnum;
import de.fraunhofer.ipsi.xquery.enums.EmptyOrderEnum;
import de.fraunhofer.ipsi.xquery.enums.InheritModeEnum;
import de.fraunhofer.ipsi.xquery.enums.OrderingModeEnum;
import de.fraunhofer.ipsi.xquery.enums.PreserveModeEnum;
import de.fraunhofer.ipsi.xquery.functions.FunctionDeclaration;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * The static context of a query: namespaces, defaults, declared types, functions and variables.
 * The prolog fills it; a new context knows the predeclared prefixes, the built-in atomic types
 * and the built-in functions.
 */
public class StaticContext implements NamespaceConstants {

	/** prefix to namespace URI; inner declarations shadow outer ones */
	public BidirectedEnvironment<String, String> namespace = new BidirectedEnvironmentMultiMap<String, String>();

	public String base_uri = null;
	public String default_collation = FN_NS + "/collation/codepoint";
	/** null: unprefixed element names are in no namespace */
	public String default_elem_namespace = null;
	public String default_function_namespace = FN_NS;
	public String default_option_namespace = "http://ipsi.fraunhofer.de/xq";

	public ConstructionModeEnum constructionMode = ConstructionModeEnum.preserve;
	public OrderingModeEnum orderingMode = OrderingModeEnum.ordered;
	public EmptyOrderEnum emptyOrderMode = EmptyOrderEnum.least;
	public PreserveModeEnum preserveMode = PreserveModeEnum.preserve;
	public InheritModeEnum inheritMode = InheritModeEnum.inherit;

	public Environment<QName, Type> elemDecl = new EnvironmentMap<QName, Type>();
	public Environment<QName, Type> attrDecl = new EnvironmentMap<QName, Type>();
	public Environment<QName, Type> typeDefn = new EnvironmentMap<QName, Type>();
	public Environment<QName, List<FunctionDeclaration>> funcType = new EnvironmentMap<QName, List<FunctionDeclaration>>();
	public Environment<QName, Type> varType = new EnvironmentMap<QName, Type>();
	public Environment<QName, String> optionDecl = new EnvironmentMap<QName, String>();

	public StaticContext() {
		namespace.declare("xml", XML_NS);
		namespace.declare("xs", XS_NS);
		namespace.declare("xsi", XSI_NS);
		namespace.declare("fn", FN_NS);
		namespace.declare("xdt", XDT_NS);
		namespace.declare("local", LOCAL_NS);
		namespace.declare("fs", FS_NS);

		// the built-in atomic types, so that "as xs:integer" or "cast as" find them
		for (Class c : TypeUtilities.getTypes()) {
			QName name = TypeUtilities.getName(c);
			typeDefn.declare(name, new NamedType(name, new TypeDerivation(AtomicType.getInstance(c))));
		}

		OverloadedFunction.initStaticContext(this);
		BuiltinFunction.initStaticContext(this);
	}
}
