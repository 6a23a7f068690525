/*
 * Reads one or more XML schemas and writes two Java sources. The first is an interface of int
 * constants, one per element definition. The second is a MappedDocument subclass whose constructor
 * registers each definition with its namespace, local name and list of child parts. parse walks
 * each top-level element depth first, building ElementDefinition objects named by the uppercase
 * path of element names, then rationalise merges or drops colliding names and shortens each to its
 * shortest unique suffix. The instance state (_elements, _elementPath and the constant counter)
 * persists across calls, so every parse must come before generate for its elements to appear in
 * the output.
 */
package org.ralsatia.dommap.generate;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;
import org.ixnoza.XSDAny;
import org.ixnoza.XSDChoice;
import org.ixnoza.XSDComplexContent;
import org.ixnoza.XSDComplexType;
import org.ixnoza.XSDElement;
import org.ixnoza.XSDExtension;
import org.ixnoza.XSDLoader;
import org.ixnoza.XSDSchema;
import org.ixnoza.XSDSequence;
import org.ixnoza.XSDSimpleContent;
import org.ixnoza.XSDSimpleType;
import org.ixnoza.XSDStructure;
import org.ixnoza.XSDType;

public class MapGenerator {
    
    public static void main (String[] arguments) throws Exception {
        
        // Arguments in order are: schema files separated by ";", the source root directory, the
        // dotted package name, the map class name and the constants class name. Fewer than five
        // arguments ends in an ArrayIndexOutOfBoundsException.
        String[] schemaFiles = arguments[0].split (";");
        String source = arguments[1];
        // The dot is escaped because split takes a regular expression, so "org.ralsatia.gen" gives
        // three parts.
        String[] packageName = arguments[2].split ("\\.");
        
        String mapClass = arguments[3];
        String constClass = arguments[4];
            
        MapGenerator generator = new MapGenerator ();
        // Each schema adds to the same generator, and rationalise runs after every file over
        // everything gathered so far.
        for (int index = 0; index < schemaFiles.length; index++) {
            generator.parse (new File (schemaFiles[index]));
        }
        generator.generate (new File (source), packageName, mapClass, constClass);
        
    }
    
    /**
     * Single-entry constant paths shared by every wildcard part and every text-content part; parts
     * built from them are never added to _elements, so rationalise never renames them.
     */
    private List _anyConstant = new LinkedList ();
    private List _dataConstant;
    
    /**
     * Definitions in depth-first order, a parent before its children; generate numbers the
     * constants in this order.
     */
    private Collection _elements = new LinkedList ();
    /**
     * Next value to emit; it is not reset, so a second generate call continues numbering from
     * where the first stopped.
     */
    private int _constValue = 0;
    /**
     * Holds only the elements on the current descent path, from the XSDElement to its definition,
     * so recursion can be detected.
     */
    private Map _elementPath = new HashMap ();
    
    public MapGenerator () {
        _anyConstant.add ("XMLCONTENT");
        _dataConstant = new LinkedList ();
        _dataConstant.add ("DATACONTENT");
    }
    
    private List concatenate (List start, List end) {
        List shortened = new LinkedList (start);
        shortened.addAll (end);
        return shortened;
    }

    /**
     * Copies the parent path rather than extending it, so siblings never see each other's names;
     * parent [ORDER] with element "item" gives [ORDER, ITEM], and a null parent gives [ITEM].
     */
    private List constantName (List parent, XSDElement element) {
        List constant;
        
        if (parent != null) {
            constant = new LinkedList (parent);
        } else {
            constant = new LinkedList ();
        }
        constant.add (element.getName ().getLocalPart ().toUpperCase ());
        
        return constant;
    }

    private void constantsFooter (PrintWriter constantsFile) {
        constantsFile.println ("}");
    }
    
    private void constantsHeader (PrintWriter constantsFile, String[] packageName, String constantsClass) {
        header (constantsFile, packageName);
        constantsFile.println ("public interface " + constantsClass + " {");
    }
    
    /**
     * Creates the package directory under sourceBase, then writes both files in step: headers, one
     * constant and one registerType line per element, then footers.
     */
    public void generate (File sourceBase, String[] packageName, String mapClass, String constantsClass) throws IOException {
        File generateDir = makeDirectory (sourceBase, packageName);
        PrintWriter mapFile = new PrintWriter (new FileWriter (new File (generateDir, mapClass + ".java")));
        PrintWriter constantsFile = new PrintWriter (new FileWriter (new File (generateDir, constantsClass + ".java")));
        
        Iterator eachElement = _elements.iterator ();
        
        // mapHeader leaves the generated constructor open; the registerType lines and mapFooter
        // complete its body.
        mapHeader (mapFile, packageName, mapClass, constantsClass);
        constantsHeader (constantsFile, packageName, constantsClass);
        
        while (eachElement.hasNext ()) {
            generateElement ((ElementDefinition)eachElement.next (), mapFile, constantsFile);
        }
        
        mapFooter (mapFile);
        constantsFooter (constantsFile);
        
        mapFile.close ();
        constantsFile.close ();
    }
    
    /**
     * Emits one constant declaration, then a registerType call carrying the same name, the
     * element's namespace and local name, and its parts. The counter advances between them, so
     * names get values 0, 1, 2 in _elements order.
     */
    private void generateElement (ElementDefinition element, PrintWriter mapFile, PrintWriter constantsFile) {
        constantsFile.print ("    public static final int ");
        constantsFile.print (element.getConstantAsString ());
        constantsFile.print (" = ");
        constantsFile.print (_constValue);
        constantsFile.println (";");
        
        _constValue++;
        
        mapFile.print ("        registerType (");
        mapFile.print (element.getConstantAsString ());
        mapFile.print (", \"");
        mapFile.print (element.getNamespaceURI ());
        mapFile.print ("\", \"");
        mapFile.print (element.getLocalName ());
        mapFile.print ("\", new int[] {");
        
        // Each part is printed through its string form, separated by ", " with none after the
        // last; an element with no parts gives "new int[] {}".
        Iterator eachPart = element.getParts ().iterator ();
        
        while (eachPart.hasNext ()) {
            mapFile.print (eachPart.next ());
            if (eachPart.hasNext ()) {
                mapFile.print (", ");
            }
        }
        
        mapFile.print ("}");
        // Abstract definitions get an extra argument that maps the xsi:type attribute to
        // DATACONTENT.
        if (element.isAbstract ()) {
            mapFile.print (", new String[] {\"xsi:type\"}, new int[] {DATACONTENT}");
        }
        mapFile.println (");");
    }

    /**
     * Returns every element whose constant path begins with start and ends with end. With start []
     * and end [ITEM], both [ORDER, ITEM] and [INVOICE, ITEM] match.
     */
    private List getElementsByPattern (List start, List end) {
        Iterator eachElement = _elements.iterator ();
        List matches = new LinkedList ();
        while (eachElement.hasNext ()) {
            ElementDefinition element = (ElementDefinition)eachElement.next ();
            List name = element.getConstantAsList ();
            
            // The length check keeps subList in range and stops start and end from overlapping:
            // [ITEM] cannot match start [ITEM] with end [ITEM].
            if (name.size () >= start.size () + end.size ()) {
                if (name.subList (0, start.size ()).equals (start)) {
                    if (name.subList (name.size () - end.size (), name.size ()).equals (end)) {
                        matches.add (element);
                    }
                }
            }
            
        }
        return matches;
    }

    /**
     * Writes the fixed licence block and the package statement that both generated files open
     * with.
     */
    private void header (PrintWriter out, String[] packageName) {
        out.println ("/********************************************************************************");
        out.println (" * Created on 2006 May 23");
        out.println (" *");
        out.println (" * Copyright (c) 2006 Example Organisation");
        out.println (" *");
        out.println (" * Permission is hereby granted, free of charge, to any person obtaining a copy");
        out.println (" * of this software and associated documentation files (the \"Software\"), to deal");
        out.println (" * in the Software without restriction, including without limitation the rights");
        out.println (" * to use, copy, modify, merge, publish, distribute, sublicense, and/or sell");
        out.println (" * copies of the Software, and to permit persons to whom the Software is");
        out.println (" * furnished to do so, subject to the following conditions:");
        out.println (" *");
        out.println (" * The above copyright notice and this permission notice shall be included in");
        out.println (" * all copies or substantial portions of the Software.");
        out.println (" *");
        out.println (" * THE SOFTWARE IS PROVIDED \"AS IS\", WITHOUT WARRANTY OF ANY KIND, EXPRESS");
        out.println (" * OR IMPLIED, INCLUDING BUT NOT LIMITED TO THE WARRANTIES OF MERCHANTABILITY,");
        out.println (" * FITNESS FOR A PARTICULAR PURPOSE AND NONINFRINGEMENT. IN NO EVENT SHALL THE");
        out.println (" * AUTHORS OR COPYRIGHT HOLDERS BE LIABLE FOR ANY CLAIM, DAMAGES OR OTHER");
        out.println (" * LIABILITY, WHETHER IN AN ACTION OF CONTRACT, TORT OR OTHERWISE, ARISING FROM,");
        out.println (" * OUT OF OR IN CONNECTION WITH THE SOFTWARE OR THE USE OR OTHER DEALINGS IN THE");
        out.println (" * SOFTWARE.");
        out.println (" *******************************************************************************/");
        out.println ("package " + packageString (packageName, ".") + ";");
        out.println ();
    }

    private File makeDirectory (File sourceBase, String[] packageName) {
        // Joins the package parts with the platform separator; mkdirs leaves an existing directory
        // as it is.
        File newDir = new File (sourceBase.getPath () + File.separator + packageString (packageName, File.separator));
        newDir.mkdirs ();
        return newDir;
    }

    private void mapFooter (PrintWriter mapFile) {
        mapFile.println ("        initialise (initialContext);");
        mapFile.println ("    }");
        mapFile.println ("}");
    }

    private void mapHeader (PrintWriter mapFile, String[] packageName, String mapClass, String constantsClass) {
        header (mapFile, packageName);
        mapFile.println ("import org.ralsatia.dommap.ContextItem;");
        mapFile.println ("import org.ralsatia.dommap.MappedDocument;");
        mapFile.println ("import org.ralsatia.dommap.UnderlyingModelAccessor;");
        mapFile.println ("import org.ralsatia.dommap.UnderlyingModelException;");
        mapFile.println ();
        // Implementing the constants interface lets the registerType lines use constant names
        // unqualified.
        mapFile.println ("class " + mapClass + " extends MappedDocument implements " + constantsClass + " {");
    
        mapFile.println ("    " + mapClass + " (UnderlyingModelAccessor access, int rootType, ContextItem[] initialContext) throws UnderlyingModelException {");
        mapFile.println ("        super (access, rootType);");
    }

    /**
     * Joins the parts without a trailing delimiter, so ["org", "ralsatia", "gen"] with "." gives
     * "org.ralsatia.gen".
     */
    private String packageString (String[] packageName, String delimiter) {
        StringBuffer string = new StringBuffer ();
        
        for (int index = 0; index < packageName.length; index++) {
            string.append (packageName[index]);
            
            if (index < packageName.length - 1) {
                string.append (delimiter);
            }
        }
        return string.toString ();
    }
    
    /**
     * Top-level elements start with a null parent, so their constants are a single name.
     */
    public void parse (File schemaFile) throws ParserConfigurationException, SAXException, IOException {
        XSDSchema schema = XSDLoader.loadSchema (schemaFile);
        
        Iterator eachElement = schema.getElements ().iterator ();
        
        while (eachElement.hasNext ()) {
            parseElement (null, (XSDElement)eachElement.next ());
        }
    
        rationalise ();
    }

    /**
     * Builds the definition for one element, recursing into child elements with this element's
     * path as their parent. Text content and wildcards become leaf parts named DATACONTENT and
     * XMLCONTENT.
     */
    private ElementDefinition parseElement (List parent, XSDElement element) {
        
        // An element met again below itself (a recursive type) is the definition already made.
        if (_elementPath.containsKey (element)) {
            return (ElementDefinition)_elementPath.get (element);
        }
        XSDType type = element.getType ();
        
        List constant = constantName (parent, element);
        List parts = new LinkedList ();
        
        ElementDefinition definition = new ElementDefinition (constant, element.getName (), parts);
        
        // Registered before the children are parsed, so a recursive reference below finds this
        // same definition and the parent precedes its children in _elements.
        _elements.add (definition);
        _elementPath.put (element, definition);
        
        // Abstract if either the element or its complex type says so.
        if (element.getAbstract ()) {
            definition.setAbstract (true);
        }
        
        if (type instanceof XSDComplexType) {
            if (((XSDComplexType)type).getAbstract ()) {
                definition.setAbstract (true);
            }            
            
            XSDStructure structure = ((XSDComplexType)type).getStructure ();
            
            // Simple content yields a single DATACONTENT part and no child elements.
            if (structure instanceof XSDSimpleContent) {
                parts.add (new ElementDefinition (_dataConstant, ((XSDComplexType)type).getName (), new LinkedList ()));
            } else {
            
                // Sequences, choices and extensions are flattened into one ordered list of
                // elements and wildcards; other kinds of structure are ignored.
                List children = parseElementChildren (structure);
                
                Iterator eachItem = children.iterator ();
                
                while (eachItem.hasNext ()) {
            
                    structure = (XSDStructure)eachItem.next ();
            
                    if (structure instanceof XSDElement) {
                        parts.add (parseElement (constant, (XSDElement)structure));
                    }
                    
                    if (structure instanceof XSDAny) {
                        parts.add (new ElementDefinition (_anyConstant, ((XSDAny)structure).getName (), new LinkedList ()));
                    }
                }
            }
        }
        
        // A simple-typed element has exactly one part, its text content; a type that is neither
        // simple nor complex leaves parts empty.
        if (type instanceof XSDSimpleType) {
            parts.add (new ElementDefinition (_dataConstant, ((XSDSimpleType)type).getName (), new LinkedList ()));
        }
        
        // Removed on the way back up, so the same element reached again by another path gets a
        // fresh definition with a different constant.
        _elementPath.remove (element);
        return definition;
    }

    /**
     * Flattens a content model into its elements and wildcards in document order. Every branch of
     * a choice is kept, since all of them may occur.
     */
    private List parseElementChildren (XSDStructure structure) {
        List children = new LinkedList ();
        
        if (structure instanceof XSDElement || structure instanceof XSDAny) {
            children.add (structure);
        }
        
        if (structure instanceof XSDSequence) {
            Iterator eachItem = ((XSDSequence)structure).getItems ().iterator ();
            while (eachItem.hasNext ()) {
                children.addAll (parseElementChildren ((XSDStructure)eachItem.next ()));
            }
        }
        
        if (structure instanceof XSDChoice) {
            Iterator eachItem = ((XSDChoice)structure).getItems ().iterator ();
            while (eachItem.hasNext ()) {
                children.addAll (parseElementChildren ((XSDStructure)eachItem.next ()));
            }
        }
        
        // Complex content is only a wrapper, so the result is that of its single item.
        if (structure instanceof XSDComplexContent) {
            return parseElementChildren (((XSDComplexContent)structure).getItem ());           
        }
        
        // An extension lists the base type's children first, then its own additions, matching
        // their document order.
        if (structure instanceof XSDExtension) {
            XSDComplexType extended = (XSDComplexType)((XSDExtension)structure).getBaseType ();
            children.addAll (parseElementChildren (extended.getStructure ()));
            Iterator eachItem = ((XSDExtension)structure).getExtensions ().iterator ();
            while (eachItem.hasNext ()) {
                children.addAll (parseElementChildren ((XSDStructure)eachItem.next ()));
            }
        }
        
        return children;
    }

    // Merges or drops elements sharing a constant name, then shortens each constant
    // to the shortest suffix that still identifies it uniquely.
    private void rationalise () {
        // Phase one finds, for each element, all elements whose constant ends with its whole name,
        // itself included.
        Iterator eachElement = _elements.iterator ();
        List toRemove = new LinkedList ();
        Map toReplace = new HashMap ();
        List empty = new LinkedList ();
        
        while (eachElement.hasNext ()) {
            ElementDefinition element = (ElementDefinition)eachElement.next ();
            
            List name = element.getConstantAsList ();
            
            List found = getElementsByPattern (empty, name);
            
            // Exactly two matches means one other clash: that other element is queued to be
            // replaced by this one. The key check keeps the pair from queuing each other, so for A
            // before B with the same name, B maps to A and A survives.
            if (found.size () == 2) {
                found.remove (element);
                if (!toReplace.containsKey (element)) {
                    toReplace.put (found.get (0), element);
                }
            }
            
            // Three or more matches: this element itself is dropped, and any references to it in
            // parts are left as they are.
            if (found.size () > 2) {
                toRemove.add (element);
            }
        }
        
        // Each replaced element's references in parts are redirected to its replacement before it
        // leaves _elements.
        eachElement = toReplace.keySet ().iterator ();
        while (eachElement.hasNext ()) {
            ElementDefinition element = (ElementDefinition)eachElement.next ();
            replaceElement (element, (ElementDefinition)toReplace.get (element));
            toRemove.add (element);
        }
        
        eachElement = toRemove.iterator ();
        while (eachElement.hasNext ()) {
            _elements.remove (eachElement.next ());
        }
        
        // Phase three tries suffixes from shortest to longest. For [ORDER, ITEM, PRICE] it tries
        // [PRICE], then [ITEM, PRICE], and keeps the first one no other element ends with.
        // Single-name constants, or constants with no unique suffix, stay unchanged.
        eachElement = _elements.iterator ();
        while (eachElement.hasNext ()) {
            ElementDefinition element = (ElementDefinition)eachElement.next ();
            
            List name = element.getConstantAsList ();  
            
            boolean cleaned = false;
            int pos = 0;
            
            // pos stays 0, so start is always empty and only suffix length varies; earlier
            // elements are already shortened when later ones are checked.
            for (int size = name.size () - 1; !cleaned && size >= 1; size--) {
                List start = name.subList (0, pos);
                List end = name.subList (pos + size, name.size ());
                
                if (unambiguous (start, end)) {
                    // concatenate copies into a new list, which is needed because start and end
                    // are subList views backed by the old constant.
                    element.setConstant (concatenate (start, end));
                    cleaned = true;
                }
            }
        }
    }

    /**
     * Swaps each part equal to original for replacement, in place, across every element's parts
     * list.
     */
    private void replaceElement (ElementDefinition original, ElementDefinition replacement) {
        Iterator eachElement = _elements.iterator ();
        
        while (eachElement.hasNext ()) {
            
            ElementDefinition element = (ElementDefinition)eachElement.next ();
            
            List parts = element.getParts ();
            
            for (int index = 0; index < parts.size (); index++) {
                if (parts.get (index).equals (original)) {
                    parts.set (index, replacement);
                }
            }
        } 
    }
    
    /**
     * The element being shortened always matches its own suffix, so fewer than two matches means
     * no other element shares it.
     */
    private boolean unambiguous (List start, List end) {
        return getElementsByPattern (start, end).size () < 2;
    }
}
