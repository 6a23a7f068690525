/*
 * Turns a module definition XML file into ModuleDefinition objects for
 * BasicModuleRegistry.registerModules. parseModuleDefinitions hands each module element to
 * parseModule, which checks the required attributes, copies the optional ones and fills in the
 * properties.
 */
package de.fraunhofer.ipsi.agilo.common.module;

import de.fraunhofer.ipsi.agilo.common.util.SystemProperties;
import de.fraunhofer.ipsi.agilo.common.util.URLHelper;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads module definitions:
 * <pre>
 * &lt;modules&gt;
 *   &lt;module name="WebServer" className="..." configuration="modules/web.xml"
 *           startup="true" fatal="false" failureMessage="..."&gt;
 *     &lt;properties&gt;
 *       &lt;property name="port"&gt;8080&lt;/property&gt;
 *     &lt;/properties&gt;
 *   &lt;/module&gt;
 * &lt;/modules&gt;
 * </pre>
 * Only name and className are required. The configuration is relative to
 * the base directory (see {@link URLHelper}).
 */
public class ModuleXMLParser {
    private ModuleXMLParser() {
        // static only
    }
    /**
     * @return the definitions in file order
     */
    public static Vector parseModuleDefinitions(String url) throws Exception {
        // Parses with the shared document builder; parse and I/O errors propagate to the caller.
        Element root = SystemProperties.newDocumentBuilder().parse(url).getDocumentElement();
        Vector definitions = new Vector();
        // Only direct children named module count; nested or other elements, text and comments are
        // skipped, and the root's own name is not checked.
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals("module")) {
                definitions.add(parseModule((Element) n));
            }
        }
        return definitions;
    }
    private static ModuleDefinition parseModule(Element module) throws Exception {
        String name = module.getAttribute("name");
        // className is trimmed but name is not, so a name with spaces keeps them.
        String className = module.getAttribute("className").trim();
        // A missing attribute reads as an empty string, so an absent or empty attribute both fail
        // here and abort the whole parse.
        if (name.length() == 0 || className.length() == 0) {
            throw new Exception("Module definition without name or className: " + name);
        }
        ModuleDefinition definition = new ModuleDefinition(name, className);
        if (module.hasAttribute("configuration")) {
            definition.setConfigurationURL(URLHelper.getURL(module.getAttribute("configuration")));
        }
        if (module.hasAttribute("startup")) {
            // Boolean.valueOf gives true only for "true" in any case; any other text, such as
            // "yes", gives false.
            definition.setStartup(Boolean.valueOf(module.getAttribute("startup").trim()).booleanValue());
        }
        if (module.hasAttribute("fatal")) {
            definition.setFatal(Boolean.valueOf(module.getAttribute("fatal").trim()).booleanValue());
        }
        if (module.hasAttribute("failureMessage")) {
            definition.setStartupFailureMessage(module.getAttribute("failureMessage"));
        }
        // Every properties child is read into the same Properties, not just the first.
        for (Node n = module.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals("properties")) {
                SystemProperties.putProperties((Element) n, definition.getProperties());
            }
        }
        return definition;
    }
}
