package de.fraunhofer.ipsi.xquery.tree.prolog;

import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.enums.InheritModeEnum;
import de.fraunhofer.ipsi.xquery.enums.PreserveModeEnum;
import de.fraunhofer.ipsi.xquery.tree.VisitorXQueryModulesAndProlog;
import de.fraunhofer.ipsi.xquery.tree.XQueryNodeAbstract;
import de.fraunhofer.ipsi.xquery.util.PositionInfo;

/**
 * Class for CopyNamespaceDecl
 * 
 * CopyNamespacesDecl ::= "declare" "copy-namespaces" PreserveMode ","
 * InheritMode PreserveMode ::= "preserve" | "no-preserve" InheritMode ::=
 * "inherit" | "no-inherit"
 * 
 */
public class XQueryCopyNamespacesDecl extends XQueryNodeAbstract implements XQueryPrologDecl {

	/**
	 * The mode of preservation.
	 */
	private final PreserveModeEnum preserveMode;

	/**
	 * The mode of inheritance.
	 */
	private final InheritModeEnum inheritMode;

	/**
	 * Creates instance of a {@link XQueryCopyNamespacesDecl}.
	 * 
	 * @param pos
	 * @param preserveMode
	 * @param inheritMode
	 */
	public XQueryCopyNamespacesDecl(final PositionInfo pos, final PreserveModeEnum preserveMode, final InheritModeEnum inheritMode) {
		super(pos);
		
		// Both modes are stored separately, exactly as given. The grammar always has both in one
		// declaration, but this constructor checks neither for null, so readers of getPreserveMode
		// and getInheritMode get whatever the parser passed.
		this.preserveMode = preserveMode;
		this.inheritMode = inheritMode;
	}

	/**
	 * Returns the preserve mode.
	 * 
	 * @return
	 */
	public PreserveModeEnum getPreserveMode() {
		return this.preserveMode;
	}

	/**
	 * Returns the inherit mode.
	 * 
	 * @return
	 */
	public InheritModeEnum getInheritMode() {
		return this.inheritMode;
	}

	@Override
	public void acceptVisitor(VisitorXQueryModulesAndProlog visitor) throws XQueryException {
		visitor.process(this);
	}

}
