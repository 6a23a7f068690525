package de.fraunhofer.ipsi.xquery.tree;

import de.fraunhofer.ipsi.ipsixq.api.LibraryRegistry;
import de.fraunhofer.ipsi.ipsixq.datatypes.AttributeType;
import de.fraunhofer.ipsi.ipsixq.datatypes.ElementType;
import de.fraunhofer.ipsi.ipsixq.datatypes.NamedType;
import de.fraunhofer.ipsi.ipsixq.datatypes.RepeatType;
import de.fraunhofer.ipsi.ipsixq.datatypes.Type;
import de.fraunhofer.ipsi.ipsixq.parser.XQueryParser;
import de.fraunhofer.ipsi.ipsixq.util.IPSIXQOptions;
import de.fraunhofer.ipsi.ipsixq.util.SchemaManager;
import de.fraunhofer.ipsi.xquery.api.XQueryException;
import de.fraunhofer.ipsi.xquery.context.NamespaceConstants;
import de.fraunhofer.ipsi.xquery.context.StaticContext;
import de.fraunhofer.ipsi.xquery.enums.NamespaceEnum;
import de.fraunhofer.ipsi.xquery.errors.StaticError;
import de.fraunhofer.ipsi.xquery.errors.TypeError;
import de.fraunhofer.ipsi.xquery.functions.FunctionDeclaration;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryBaseURIDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryConstructionDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryCopyNamespacesDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryDefaultCollationDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryDefaultNamespaceDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryDefaultOrderingDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryEmptyOrderDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryFunctionDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryModuleDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryModuleImport;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryNamespaceDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryOptionDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryParameter;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryProlog;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryPrologDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQuerySchemaImport;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryVarDecl;
import de.fraunhofer.ipsi.xquery.tree.prolog.XQueryVersionDecl;
import de.fraunhofer.ipsi.xquery.util.QNameExpr;
import de.fraunhofer.ipsi.xquery.util.UtilityFunctions;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

/**
 * This visitor iterates over the syntax tree of the
 * modules, i.e. Module-Decl, Prolog, Import. These syntax
 * tree must be completely producuced to fill the environment
 * with the relevant informations.
 *
 */
public class VisitorXQueryInitStaticContext implements VisitorXQueryModulesAndProlog,NamespaceConstants {

    /**
     * This is the environment, which will be filled and used
     * by this class.
     */
    private final StaticContext context;
    /**
     * Built on the same context, so declared types resolve against the schema types imported into
     * this context.
     */
    private final VisitorXQuerySequenceTypeMatching typeConverter;
    //target namespace of the library module, null for a main module
    private String moduleNS;

    /**
     * Initialize the converter for TreeDatatype to core-Types.
     *
     * @param context
     */
    public VisitorXQueryInitStaticContext(StaticContext context){
        this.context = context;
        this.typeConverter = new VisitorXQuerySequenceTypeMatching(context); 
    }

    /**
     * Process the XQuery query, means process the prolog declaration.
     *
     * @param op XQuery
     * @throws XQueryException Exception in case of an STATIC error.
     */
    public void process(XQuery op) throws XQueryException {
        try{
            // A main module has no module declaration, so moduleNS stays null and functions and
            // variables may use any namespace that is not reserved.
            op.getProlog().acceptVisitor(this);
        }
        catch(XQueryException e){
            throw e;
        }
    }

    /**
     * Process the XQueryLibraryModule modul, means process the prolog
     * and the module ns declaration of the libray module.
     *
     * @param op XQueryLibraryModule
     * @throws XQueryException Exception in case of an STATIC error.
     */

    public void process(XQueryLibraryModule op) throws XQueryException {
        try{
            // The module declaration must be visited before the prolog because it sets moduleNS.
            // Function and variable declarations are checked against that namespace.
            op.getDeclaration().acceptVisitor(this);
            op.getProlog().acceptVisitor(this);
        }
        catch(XQueryException e){
            throw e;
        }
    }

    /**
     * Declare the namespace prefix in the static context.
     *
     * @param op XQueryModuleDecl
     */
    public void process(XQueryModuleDecl op) {
        context.namespace.declare(op.getName().toString(), op.getTargetNamespace());
        // From here on, a non-null value marks a library module.
        moduleNS = op.getTargetNamespace();
    }

    /**
     * Check wether the used XQuery version is supported.
     *
     * @param op XQueryVesionDecl
     * @throws XQueryException Exception in case of an STATIC error.
     */

    public void process(XQueryVersionDecl op) throws XQueryException {
        // The version is compared with its surrounding double quotes, as the literal appears in
        // the query text. Any other value is rejected, including 1.0 without quotes.
        if (!op.getVersion().equals("\"1.0\"")){
            System.out.println("---VERSION: " + op.getVersion());
				throw new XQueryException(op.getPosition(), StaticError.UNSUPPORTED_VERSION);
        }
    }

    /**
     * Processes all declarations in the prolog, moveprimary declarations
     * are first processed that latter declarations are able to use them.
     *
     * @param op XQueryProlog
     * @throws XQueryException Exception in case of an STATIC error.
     */
    
    public void process(XQueryProlog op) throws XQueryException {
        // Declarations are visited by kind in a fixed order, not in source order. The order is:
        // single-valued settings, namespace declarations, schema imports, module imports,
        // variables, functions, then options. Later kinds rely on what earlier kinds put into the
        // context.
        if (op.getVersion() != null)
            op.getVersion().acceptVisitor(this);

        //all changes to the context are triggered by the semantics of the rules
        
        if (op.getDefaultElementNamespace().size() > 1){
            throw new XQueryException(op.getPosition(), StaticError.MORE_THAN_ONE_DEFAULT_NS);
        }
        for(XQueryPrologDecl node: op.getDefaultElementNamespace()){
            node.acceptVisitor(this);
        }

        if (op.getDefaultFunctionNamespace().size() > 1){
            throw new XQueryException(op.getPosition(), StaticError.MORE_THAN_ONE_DEFAULT_NS);
        }
        for(XQueryPrologDecl node: op.getDefaultFunctionNamespace()){
            node.acceptVisitor(this);
        }

        // A default collation declaration always fails, so when one is present nothing after this
        // point is processed.
        if (op.getDefaultCollation().size() > 1){
            throw new XQueryException(op.getPosition(), StaticError.MORE_THAN_ONE_DEFAULT_COLLATION);
        }
        for(XQueryPrologDecl node: op.getDefaultCollation()){
            node.acceptVisitor(this);
        }

        if (op.getBaseURI().size() > 1){
            throw new XQueryException(op.getPosition(), StaticError.MORE_THAN_ONE_BASE_URI);
        }
        for(XQueryPrologDecl node: op.getBaseURI()){
            node.acceptVisitor(this);
        }

        if (op.getConstructionMode().size() > 1){
            throw new XQueryException(op.getPosition(), StaticError.MORE_THAN_ONE_DEFAULT_CONSTRUCTION);
        }
        for(XQueryPrologDecl node: op.getConstructionMode()){
            node.acceptVisitor(this);
        }

        if (op.getOrderingMode().size() > 1){
            throw new XQueryException(op.getPosition(), StaticError.MORE_THAN_ONE_DEFAULT_ORDERING);
        }
        for(XQueryPrologDecl node: op.getOrderingMode()){
            node.acceptVisitor(this);
        }

        if (op.getEmptyOrderDecl().size() > 1){
            throw new XQueryException(op.getPosition(), StaticError.MORE_THAN_ONE_EMPTY_ORDER_DECL);
        }
        for(XQueryPrologDecl node: op.getEmptyOrderDecl()){
            node.acceptVisitor(this);
        }

        if (op.getCopyNamespacesDecl().size() > 1){
            throw new XQueryException(op.getPosition(), StaticError.MORE_THAN_ONE_COPY_NS_DECL);
        }
        for(XQueryPrologDecl node: op.getCopyNamespacesDecl()){
            node.acceptVisitor(this);
        }


        // Namespace prefixes must be bound before any QName in imports, variables, functions or
        // options is expanded.
        for(XQueryPrologDecl node: op.getNamespaceDecls()){
            node.acceptVisitor(this);
        }

        // Schema imports come before module imports because checkType needs the types used by
        // imported signatures to be in typeDefn already.
        for(XQueryPrologDecl node: op.getSchemaImports()){
            node.acceptVisitor(this);
        }

        for(XQueryPrologDecl node: op.getModuleImports()){
            node.acceptVisitor(this);
        }
        // Imported variables are declared before local ones, so a local variable with an imported
        // name fails as already declared.
        for(XQueryPrologDecl node: op.getVarDefns()){
            node.acceptVisitor(this);
        }
        for(XQueryPrologDecl node: op.getFunctionDefns()){
            node.acceptVisitor(this);
        }
        // Options come last so that option names can use every prefix bound above.
        for(XQueryPrologDecl node: op.getOptionDecl()){
            node.acceptVisitor(this);
        }
    }


    /**
     * assigns the new base-uri declaration to be used in this context.
     *
     * @param op XQueryBaseURIDecl
     */
    public void process(XQueryBaseURIDecl op) {
        context.base_uri = op.getLiteral();
    }


    /**
     * The mode is assigned to the static context.
     *
     * @param op XQueryConstructionDecl
     */
    public void process(XQueryConstructionDecl op) {
        context.constructionMode = op.getMode();
    }


    /**
     * processes the XQueryDefaultCollationDecl. The collation is stored in the
     * context, but since default collation declarations are not supported an
     * exception is always raised.
     *
     * @param op XQueryDefaultCollationDecl
     * @throws XQueryException Exception in case of an STATIC error.
     */
    public void process(XQueryDefaultCollationDecl op) throws XQueryException {
        //TODO: problem: evaluate left-side an preserve side-effects
        //and then raise an exception
        
        context.default_collation = op.getLiteral();
        // The collation is stored before the throw, so the context keeps it even though the prolog
        // fails.
        throw new XQueryException(op.getPosition(), StaticError.UNKNOWN_COLLATION);
    }

    /**
     * processes elements and function namespace declarations.
     * If the defaultFunctionDecl is set to the empty namespace
     * then there is no default function namespace.
     *
     * @param op XQueryDefaultNamespaceDecl
     * @throws XQueryException Exception in case of an STATIC error.
     */
    public void process(XQueryDefaultNamespaceDecl op) throws XQueryException {

        if (op.getKind() == NamespaceEnum.element){
            // An empty literal means no namespace, which the context holds as null.
            context.default_elem_namespace = op.getLiteral().equals("") ? null : op.getLiteral();
        }
        else{
            if (op.getLiteral().toString().equals("")){
                // Null means unprefixed function names get no namespace, which
                // process(XQueryFunctionDecl) rejects.
                context.default_function_namespace = null;
            }
            else{
                context.default_function_namespace = op.getLiteral();
            }
        }
    }

    /**
     * set the default ordering modulen in the context.
     *
     * @param op XQueryDefaultOrderingDecl
     */
    public void process(XQueryDefaultOrderingDecl op) {
        context.orderingMode = op.getMode();
    }


    //marks all targetnamespaces for namespace import. Is used to check
    //wether a namespace is imported twice.
    private final Set<String> schemaTargetNSs = new HashSet<String>();
    /**
     * declare a schema namespace and if a prefix is associated with this
     * namespace, then bind it to the prefix. If the schema does not exits
     * an exception is raised. Definded simple and complex type are
     * set up as types to the context.
     * Further element and attribute declarations are checked and make sure
     * that the name was not beeing used before.
     *
     * @param op XQuerySchemaImport
     * @throws XQueryException Exception in case of an STATIC error.
     */
    
    public void process(XQuerySchemaImport op) throws XQueryException {
        //throw an exception in case of declaring more than one schema for a given NS
        if (schemaTargetNSs.contains(op.getLiteral())){
            // The namespace is recorded before the import is attempted, so a failed import still
            // blocks a second import of the same namespace. Duplicates are tracked per visitor,
            // that is, per prolog.
            throw new XQueryException(op.getPosition(), StaticError.MORE_THAN_ONE_SCHEMA_IMPORT);        
        }
        else{
            schemaTargetNSs.add(op.getLiteral());
        }

        if (op.getPrefix() != null){
            if (op.getLiteral().equals("")){
                // A prefix cannot be bound to the empty namespace.
                throw new XQueryException(op.getPosition(), StaticError.PREFIX_TO_EMPTY_NS);                            
            }
            context.namespace.declare(op.getPrefix(), op.getLiteral());
        }
        else if (op.isDefaultNS()){
            // Default element namespace declarations are visited earlier, so this setting
            // overrides them.
            context.default_elem_namespace = op.getLiteral().equals("") ? null : op.getLiteral();
        }


        String location = null;

        if (op.getAtLiterals() == null)
            location = System.getProperty(op.getLiteral());
        else{
            List<String> atLiterals = op.getAtLiterals();
            if (atLiterals.size() == 0){
                location = System.getProperty(op.getLiteral());
            }
            else{
                location = op.getAtLiterals().get(0);
            }

        }
        // Every failure in this block is reported as COULD_NOT_IMPORT_SCHEMA with the original
        // message. This includes the XQueryExceptions thrown inside it.
        try{
			    SchemaManager manager = SchemaManager.getInstance();
			    manager.importSchema(location);
			    // The imported schema's target namespace must equal the import's namespace. A
			    // schema without a target namespace matches only the empty namespace.
			    if ((manager.getTargetNS() != null && !op.getLiteral().equals("")
                   && manager.getTargetNS().equals(op.getLiteral())) || (manager.getTargetNS() == null && op.getLiteral().equals("")))
          		{
	            for (Type type: manager.getImportedTypes())
	            {
                if (type instanceof ElementType){
                    // Element and attribute names must be new, also across separate schema
                    // imports.
                    if (context.elemDecl.contains(((ElementType)type).getName())){
                        throw new XQueryException(op.getPosition(), StaticError.TYPE_ALREADY_DECLARED);                        
                    }
                    else{
	                    context.elemDecl.declare(((ElementType)type).getName(), type);
                    }
	               }
                else if (type instanceof AttributeType){
                                        if (context.attrDecl.contains(((AttributeType)type).getName())){
                        throw new XQueryException(op.getPosition(), StaticError.TYPE_ALREADY_DECLARED);                        
                    }
                    else{
	                    context.attrDecl.declare(((AttributeType)type).getName(), type);
                    }
               }
               else if (type instanceof NamedType){
                   // types of the XML Schema namespace may be declared again
                   if (context.typeDefn.contains(((NamedType)type).getName()) && !op.getLiteral().equals("http://www.w3.org/2001/XMLSchema")){
                       throw new XQueryException(op.getPosition(), StaticError.TYPE_ALREADY_DECLARED);
                   }
                   context.typeDefn.declare(((NamedType)type).getName(), (NamedType)type);
	               }
              }
			    }
			    else{
                    throw new XQueryException(op.getPosition(), StaticError.SCHEMA_NOT_FOUND);
			    }
        }
        catch(Exception e){
            e.printStackTrace();
            throw new XQueryException(op.getPosition(), StaticError.COULD_NOT_IMPORT_SCHEMA,new String[]{e.getMessage()});
        }
    }



    //marks all targetnamespaces for module import. Is used to check
    //wether a namespace is imported twice.
    private final Set<String> moduleTargetNSs = new HashSet<String>();
    /**
     * declare a module namespace and if a prefix is associated
     * with this namespace, then bind it to the prefix.
     *
     * @param op XQueryModuleImport
     * @throws XQueryException Exception in case of an STATIC error.
     */
    public void process(XQueryModuleImport op) throws XQueryException {
        // Same bookkeeping as for schema imports: the namespace is marked before the lookup, so a
        // failed import still counts.
        if (moduleTargetNSs.contains(op.getLiteral())){
            throw new XQueryException(op.getPosition(), StaticError.MORE_THAN_ONE_MODULE_IMPORT);
        }
        else{
            moduleTargetNSs.add(op.getLiteral());
        }

        XQueryLibraryModule module = null;

        // The registry takes precedence. A file is parsed only if the namespace is not registered,
        // and then only the first location hint is read.
        module = LibraryRegistry.getRegistry().lookupLibrary(op.getLiteral());
        if (module == null){
            // not found in the registry
            // now we try to import the module
            if (op.getAtLiterals() == null)
                throw new XQueryException(op.getPosition(), StaticError.MODULE_NOT_FOUND);

            try{
                FileReader reader = new FileReader(op.getAtLiterals().get(0));
                try{
                    XQueryParser parser = new XQueryParser(reader);
                    parser.disable_tracing();
                    module = parser.LibraryModule();
                }
                finally{
                    reader.close();
                }

            }
            catch(Exception e){
                e.printStackTrace();
                // Parse failures and I/O failures are both reported as MODULE_NOT_FOUND.
                throw new XQueryException(op.getPosition(), StaticError.MODULE_NOT_FOUND);
            }

        }

        // This check applies to registered modules as well as parsed ones.
        if (!module.getDeclaration().getTargetNamespace().equals(op.getLiteral()))
            throw new XQueryException(op.getPosition(), StaticError.MODULE_NOT_FOUND);
        
        // First analyse the module with a new context
        module.acceptVisitor(new VisitorXQueryInitStaticContext(new StaticContext()));
        //now copy the interesting parts into our context

        //QUESTION:
        //TODO: will module imports will be imported in the imported module

        op.setModule(module);

        //import functions
        for(XQueryFunctionDecl func: module.getProlog().getFunctionDefns()){
            // The imported module has just been analysed. That analysis sets each function's
            // signature and each variable's static context, which are read here. Functions are
            // overloaded by arity: f with 1 parameter and f with 2 can coexist, but a second f
            // with 2 conflicts.
            List<FunctionDeclaration> functions = context.funcType.lookup(func.getFunctionSignature().getName());
            if (functions == null){
                functions = new ArrayList<FunctionDeclaration> ();
            }
            else{
                for(FunctionDeclaration funcDecl: functions){
                    if (funcDecl.getParameterTypes().length == func.getFunctionSignature().getParameterTypes().length){
                        throw new XQueryException(op.getPosition(), StaticError.IMPORTED_FUNCTION_ALREADY_DECLARED);
                    }
                }
            }

            // Named types in imported signatures must be known here, that is, imported by this
            // prolog's own schema imports.
            checkType(func.getFunctionSignature().getReturnType(), op);
            for(int i=0; i < func.getFunctionSignature().getParameterTypes().length; i++) {
                checkType(func.getFunctionSignature().getParameterTypes()[i], op);
            }
           
            functions.add(func.getFunctionSignature());
            context.funcType.declare(func.getFunctionSignature().getName(), functions) ;
        }

        //import variables
        for(XQueryVarDecl var: module.getProlog().getVarDefns()){
            if (context.varType.lookup(var.getSignature().getQName()) != null){
                throw new XQueryException(op.getPosition(), StaticError.IMPORTED_VARIABLE_ALREADY_DECLARED);
            }
            if (var.getDatatype() != null){
                checkType(var.getDatatype().getCoreType(this.typeConverter), op);
            }



            // The type comes from the module's own context, as declared by the nested visit.
            context.varType.declare(var.getSignature().getQName(), var.getStaticContext().varType.lookup(var.getSignature().getQName()));
        }

        // The prefix is bound only after all functions and variables were imported without error.
        if (op.getPrefix() != null){
            context.namespace.declare(op.getPrefix(), op.getLiteral());
        }
    }

    /**
     * Only named types are looked up. Any other Type passes without a check.
     */
    private void checkType(Type t, XQueryNode op) throws XQueryException{

        if (t instanceof NamedType && !context.typeDefn.contains(((NamedType)t).getName())){
              throw new XQueryException(op.getPosition(), TypeError.UNKNOWN_TYPES_IN_MODULE);
        }
    }

    //marks all prefixes for namespace declaration. Is used to check
    //wether a prefix is declared twice.
    private final Set<String> namespacePrefixes = new HashSet<String>();
    /**
     * declare a namespace and assigns prefix to the namespace.
     * If a prefix is declared twice and exception is raised.
     *
     * @param op XQueryNamespaceDecl
     * @throws XQueryException Exception in case of an STATIC error.
     */

    public void process(XQueryNamespaceDecl op) throws XQueryException{
        // xml and xmlns are rejected in any letter case, so XML and Xmlns fail as well.
        String decl_prefix = op.getName().toString();
        // Prefixes bound by schema or module imports are not in this set.
        if(namespacePrefixes.contains(decl_prefix)){

            throw new XQueryException(op.getPosition(), StaticError.MORE_THAN_ONE_NSDECL_FOR_PREFIX);
        }
        else if (decl_prefix.equalsIgnoreCase("xml") || decl_prefix.equalsIgnoreCase("xmlns"))
            throw new XQueryException(op.getPosition(), StaticError.PROTECTED_PREFIX_REDECLARED);

        else {
            context.namespace.declare(op.getName(), op.getLiteral());
            namespacePrefixes.add(op.getName());
        }

    }

    
    /**
     * declare a function in the static context of this visitor. Make some checks before
     * adding the function. The namespace prefix has to be existed in the context and
     * the same function can not be added twice. Further all paramternames must be
     * different. If all checks are fulfilled the new function is added to the context.
     *
     * @param op XQueryFunctionDecl
     * @throws XQueryException Exception in case of an STATIC error.
     */
    public void process(XQueryFunctionDecl op) throws XQueryException {
        QName functionName = UtilityFunctions.expand(op.getName(), op.getPosition(), context,NamespaceEnum.function);
        // Every declared function needs a namespace. Unprefixed names fail here when there is no
        // default function namespace.
        if (functionName.getNamespaceURI() ==  null || functionName.getNamespaceURI().equals("")){
            throw new XQueryException(op.getPosition(), StaticError.EMPTY_NAMESPACE);        
        }
        // Reserved namespaces are matched as exact strings.
        if (functionName.getNamespaceURI().equals("http://www.w3.org/XML/1998/namespace")
            || functionName.getNamespaceURI().equals("http://www.w3.org/2001/XMLSchema")
            || functionName.getNamespaceURI().equals("http://www.w3.org/2001/XMLSchema-instance")
            || functionName.getNamespaceURI().equals("http://www.w3.org/2004/07/xpath-functions")
            || functionName.getNamespaceURI().equals("http://www.w3.org/2004/07/xpath-datatypes")) {
            
            throw new XQueryException(op.getPosition(), StaticError.WRONG_NAMESPACE);        
        }

        // In a library module, all functions belong to its target namespace.
        if (moduleNS != null && !functionName.getNamespaceURI().equals(moduleNS)){
            throw new XQueryException(op.getPosition(), StaticError.WRONG_NAMESPACE_FOR_MODULE);
        }
        
        Type returnType = null;

        // A missing return type or parameter type defaults to XS_ANYTYPE.
        if (op.hasReturnDatatype())
            returnType = op.getReturnDatatype().getCoreType(this.typeConverter);
        else
            returnType = RepeatType.XS_ANYTYPE;
        
        Set<QName> parNames =  new HashSet<QName>();
        Type[] paramType = new Type[op.getParams().size()];
        int i=0;
        for(XQueryParameter par: op.getParams()){
            // Names are compared after expansion, so $a:x and $b:x clash when a and b are bound to
            // the same URI.
            QName parName = UtilityFunctions.expand(par.getVariable().getName(), par.getPosition(), context,NamespaceEnum.variable);

            if (parNames.contains(parName)){
                throw new XQueryException(par.getPosition(), StaticError.PARAMETER_NAME_ALREADY_USED);
            }
            else{
                parNames.add(parName);
            }

            
            Type datatype = null;
            if (par.getDatatype() == null)
                datatype = RepeatType.XS_ANYTYPE;
            else
                datatype = par.getDatatype().getCoreType(this.typeConverter);
            
            paramType[i++] = datatype;
        }
        
        FunctionDeclaration decl = new FunctionDeclaration(functionName, paramType, returnType);

        // A function with the same name is allowed only with a different number of parameters.
        List<FunctionDeclaration> functions = context.funcType.lookup(functionName);
        if (functions == null){
            functions = new ArrayList<FunctionDeclaration> ();
        }
        else{
            for(FunctionDeclaration func: functions){
               if (func.getParameterTypes().length == decl.getParameterTypes().length){
                   throw new XQueryException(op.getPosition(), StaticError.FUNCTION_ALREADY_DECLARED);
               }
            }
            if (context.typeDefn.lookup(functionName) != null){
                throw new XQueryException(op.getPosition(), StaticError.FUNCTION_ALREADY_DECLARED);
            }
        }
        
        functions.add(decl);
        // Module import reads the signature and context stored here from the imported module's
        // nodes.
        op.setFunctionSignature(decl);
        op.setStaticContext(context);
        context.funcType.declare(functionName, functions);
            
    }
        

    /**
     * adds the global variable to the context, and if the variable is already
     * known by the context, then an exception is thrown.
     *
     * @param op XQueryVarDecl
     * @throws XQueryException Exception in case of an STATIC error.
     */
    public void process(XQueryVarDecl op) throws XQueryException {
        QName name = UtilityFunctions.expand(op.getVariable().getName(), op.getPosition(), context,NamespaceEnum.variable);
        // In a library module, a variable must be in the target namespace. A variable without a
        // namespace fails as well.
        if (moduleNS != null && (name.getNamespaceURI() == null || !name.getNamespaceURI().equals(moduleNS ))){
            throw new XQueryException(op.getPosition(), StaticError.WRONG_NAMESPACE_FOR_MODULE);
        }
        if (context.varType.contains(name) ){
            throw new XQueryException(op.getPosition(), StaticError.VARIABLE_ALREADY_DECLARED);
        }

        Type type = null;
        if (op.getDatatype() != null)
            type = op.getDatatype().getCoreType(this.typeConverter);
        else
            type = RepeatType.XS_ANYTYPE;

        // Module import uses this signature as the key to look the variable up in its context.
        QNameExpr qnExpr = new QNameExpr(name.getNamespaceURI(), name.getPrefix(), name.getLocalPart());
        op.setSignature(qnExpr);
        op.setStaticContext(context);

        context.varType.declare(name, type);

    }

    /**
     * expand the option depending on the namespace mapping and
     * the default namespace for options.
     *
     * @param op XQueryOptionDecl
     * @throws XQueryException Exception in case of an STATIC error.
     */
    public void process(XQueryOptionDecl op) throws XQueryException {

        QName optionName = null;

        optionName = UtilityFunctions.expand(op.getOption(), op.getPosition(), context, NamespaceEnum.option);

        // Known options accept only their listed values. Unknown option names are stored with any
        // value.
        if (IPSIXQOptions.DEFINED_OPTIONS.contains(optionName)){
            if (!IPSIXQOptions.DEFINED_OPTIONS.lookup(optionName).contains(op.getLiteral())){
                throw new XQueryException(op.getPosition(), StaticError.INVALID_OPTION_VALUE);
            }
        }
        context.optionDecl.declare(optionName, op.getLiteral());

   }

    /**
     * Set the copy nodes and inherit modype
     *
     * @param op XQueryCopyNamespacesDecl
     * @throws XQueryException Exception in case of an STATIC error.
     */

   public void process(XQueryCopyNamespacesDecl op) throws XQueryException {
       context.preserveMode = op.getPreserveMode();
       context.inheritMode = op.getInheritMode();
   }

    /**
     * The empty order declaration will be set in the context.
     *
     * @param op XQueryEmptyOrderDecl
     * @throws XQueryException Exception in case of an STATIC error.
     */
    public void process(XQueryEmptyOrderDecl op) throws XQueryException {
        context.emptyOrderMode = op.getMode();
    }
}
