/*
 * Maps each XQuery token from the editor's scanner to a Swing text Style for syntax colouring. The
 * field initialisers create the named styles, each registered in this StyleContext and inheriting
 * from "default". The constructor then fills two lookup tables, one indexed by token kind and one
 * by lexical state. getStyleForToken combines them: a state that has its own style overrides the
 * token's style, except state 8, where kinds 218 and 219 get the text style and all other kinds
 * keep their token style. XQueryView draws each scanned token in the returned style's colour and
 * bold/italic flags.
 */
package de.fraunhofer.ipsi.ipsixq.ui.graphical.editor;

import java.awt.Color;

import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

/**------------------------------------------------------------------------\
|                                                                          |
| XQueryContext                                                            |
|                                                                          |
|  Beinhaltet die fuer jeden Token verwendeten Stile    			 	   |
|                                                                          |
\*------------------------------------------------------------------------*/
public class XQueryContext extends StyleContext {


    // Stile
    private final Style def =
            addNewStyle("default", Color.black, false, false);
    /**
     * Field initialisers run in textual order, so the "default" style above is registered before
     * this one; from here on getStyle("default") returns it, and every following style resolves
     * unset attributes such as font family and size through it.
     */
    private final Style paren =
            addNewStyle("parentheses", Color.black, false, false);
    private final Style xmlComment =
            addNewStyle("XML comment", new Color(0x808080), false, false);
    private final Style text =
            addNewStyle("XML text", Color.black, false, false);
    private final Style comment =
            addNewStyle("Comment", new Color(0x008000), false, true);
    private final Style string =
            addNewStyle("String literal", new Color(0x808080), false, false);
    private final Style pi =
            addNewStyle("XML processing instruction", Color.blue, false, false);
    private final Style numeric =
            addNewStyle("Numeric literal", new Color(0xFF8000), false, false);
    private final Style attribute =
            addNewStyle("XML attribute content", Color.black, true, false);
    private final Style cdata =
            addNewStyle("CDATA section", Color.blue, false, false);
    private final Style xmlOp =
            addNewStyle("XML operator", Color.blue, false, false);
    private final Style keyword =
            addNewStyle("Keyword", Color.blue, true, false);
    private final Style element =
            addNewStyle("XML tag name", new Color(0x960000), false, false);


    /**
     * Size of the token table; a token kind must lie in 0..239 or the lookup in getStyleForToken
     * throws ArrayIndexOutOfBoundsException.
     */
    private static final int TOKENCOUNT = 240;
    /**
     * Size of the state table; lexical states outside 0..23 likewise throw on lookup.
     */
    private static final int STATECOUNT = 24;
    /**
     * Entries the constructor does not assign stay null; index 24 and indices 233 to 239 are never
     * set, so those kinds yield a null style.
     */
    private Style[] tokenStyles = new Style[TOKENCOUNT];
    /**
     * Only states 6, 8, 9, 10, 18, 21 and 22 receive a style; for every other state
     * getStyleForToken falls back to the token table.
     */
    private Style[] stateStyles = new Style[STATECOUNT];

    /**
     * Creates a style named name whose parent is whatever "default" currently resolves to, and
     * sets only foreground, bold and italic; font family and size are inherited.
     */
    private Style addNewStyle(String name, Color c, boolean bold, boolean italic) {
        // addStyle stores the new style under its name in this context, replacing any earlier
        // style of that name; this is how the first call, named "default", becomes the parent of
        // all later ones.
        Style s = addStyle(name, getStyle("default"));
        StyleConstants.setForeground(s, c);
        StyleConstants.setBold(s, bold);
        StyleConstants.setItalic(s, italic);
        return s;
    }

    /**
     * Fills the token table in two passes; the two passes assign disjoint indices, so their order
     * does not change the result.
     */
    public XQueryContext() {

        // Stile je Token-Art
        tokenStyles[0]   = def;
        // Kinds 1 to 12 share the green italic comment style; 13 and 14 use the grey XML comment
        // style.
        tokenStyles[1]   = comment;
        tokenStyles[2]   = comment;
        tokenStyles[3]   = comment;
        tokenStyles[4]   = comment;
        tokenStyles[5]   = comment;
        tokenStyles[6]   = comment;
        tokenStyles[7]   = comment;
        tokenStyles[8]   = comment;
        tokenStyles[9]   = comment;
        tokenStyles[10]  = comment;
        tokenStyles[11]  = comment;
        tokenStyles[12]  = comment;
        tokenStyles[13]  = xmlComment;
        tokenStyles[14]  = xmlComment;
        tokenStyles[15]  = numeric;
        tokenStyles[16]  = numeric;
        tokenStyles[17]  = numeric;
        tokenStyles[18]  = string;
        tokenStyles[19]  = string;
        tokenStyles[20]  = keyword;
        tokenStyles[21]  = keyword;
        tokenStyles[22]  = string;
        tokenStyles[23]  = keyword;
        // Index 24 is skipped here and in the later block, so kind 24 maps to null.
        tokenStyles[25]  = def;
        tokenStyles[26]  = def;
        tokenStyles[27]  = def;
        tokenStyles[28]  = pi;
        tokenStyles[29]  = pi;
        tokenStyles[30]  = def;
        tokenStyles[31]  = def;
        tokenStyles[32]  = def;
        tokenStyles[33]  = def;
        tokenStyles[34]  = def;
        tokenStyles[35]  = def;
        tokenStyles[36]  = keyword;
        tokenStyles[37]  = keyword;
        tokenStyles[38]  = keyword;
        tokenStyles[39]  = keyword;
        tokenStyles[40]  = keyword;
        tokenStyles[41]  = keyword;
        tokenStyles[42]  = keyword;
        tokenStyles[43]  = def;
        tokenStyles[44]  = keyword;
        tokenStyles[45]  = keyword;
        tokenStyles[46]  = keyword;
        tokenStyles[47]  = def;
        tokenStyles[48]  = keyword;
        tokenStyles[49]  = def;
        tokenStyles[50]  = keyword;
        tokenStyles[51]  = def;
        tokenStyles[52]  = def;
        tokenStyles[53]  = def;
        tokenStyles[54]  = keyword;
        tokenStyles[55]  = keyword;
        tokenStyles[56]  = keyword;
        tokenStyles[57]  = keyword;
        tokenStyles[58]  = keyword;
        tokenStyles[59]  = keyword;
        tokenStyles[60]  = keyword;
        tokenStyles[61]  = keyword;
        tokenStyles[62]  = keyword;
        tokenStyles[63]  = keyword;
        tokenStyles[64]  = keyword;
        tokenStyles[65]  = keyword;
        tokenStyles[66]  = keyword;
        tokenStyles[67]  = keyword;
        tokenStyles[68]  = keyword;
        tokenStyles[69]  = keyword;
        tokenStyles[70]  = keyword;
        tokenStyles[71]  = keyword;
        tokenStyles[72]  = keyword;
        tokenStyles[73]  = keyword;
        tokenStyles[74]  = keyword;
        tokenStyles[75]  = keyword;
        tokenStyles[76]  = keyword;
        tokenStyles[77]  = keyword;
        tokenStyles[78]  = keyword;
        // Kinds 79 to 91 are not set in this pass; the bracket block below assigns them.
        tokenStyles[92]  = keyword;
        tokenStyles[93]  = keyword;
        tokenStyles[94]  = keyword;
        tokenStyles[95]  = keyword;
        tokenStyles[96]  = keyword;
        tokenStyles[97]  = keyword;
        tokenStyles[98]  = keyword;
        tokenStyles[99]  = keyword;
        tokenStyles[100] = def;
        tokenStyles[101] = def;
        tokenStyles[102] = def;
        tokenStyles[103] = def;
        tokenStyles[104] = def;
        tokenStyles[105] = def;
        tokenStyles[106] = def;
        tokenStyles[107] = def;
        tokenStyles[108] = def;
        tokenStyles[109] = def;
        tokenStyles[110] = def;
        tokenStyles[111] = def;
        tokenStyles[112] = keyword;
        tokenStyles[113] = def;
        tokenStyles[114] = keyword;
        tokenStyles[115] = def;
        tokenStyles[116] = def;
        tokenStyles[117] = def;
        tokenStyles[118] = def;
        tokenStyles[119] = keyword;
        tokenStyles[120] = keyword;
        tokenStyles[121] = keyword;
        tokenStyles[122] = keyword;
        tokenStyles[123] = keyword;
        tokenStyles[124] = keyword;
        tokenStyles[125] = def;
        tokenStyles[126] = def;
        tokenStyles[127] = def;
        tokenStyles[128] = def;
        tokenStyles[129] = def;
        tokenStyles[130] = def;
        tokenStyles[131] = def;
        tokenStyles[132] = def;
        tokenStyles[133] = def;
        tokenStyles[134] = def;
        tokenStyles[135] = def;
        tokenStyles[136] = def;
        tokenStyles[138] = def;
        tokenStyles[143] = keyword;
        tokenStyles[144] = keyword;
        tokenStyles[145] = keyword;
        tokenStyles[146] = keyword;
        tokenStyles[147] = keyword;
        tokenStyles[148] = keyword;
        tokenStyles[150] = keyword;
        tokenStyles[151] = keyword;
        tokenStyles[152] = keyword;
        tokenStyles[153] = def;
        tokenStyles[170] = def;
        tokenStyles[171] = def;
        tokenStyles[172] = def;
        tokenStyles[173] = def;
        tokenStyles[174] = def;
        tokenStyles[175] = def;
        tokenStyles[176] = def;
        tokenStyles[177] = def;
        tokenStyles[178] = keyword;
        tokenStyles[179] = keyword;
        tokenStyles[180] = keyword;
        tokenStyles[181] = keyword;
        tokenStyles[182] = keyword;
        tokenStyles[183] = keyword;
        tokenStyles[184] = pi;
        tokenStyles[185] = def;
        tokenStyles[186] = text;
        tokenStyles[187] = text;
        tokenStyles[188] = keyword;
        tokenStyles[189] = def;
        tokenStyles[190] = keyword;
        tokenStyles[191] = def;
        tokenStyles[192] = def;
        tokenStyles[193] = def;
        tokenStyles[194] = def;
        tokenStyles[195] = def;
        tokenStyles[197] = def;
        tokenStyles[198] = cdata;
        tokenStyles[199] = cdata;
        tokenStyles[200] = def;
        tokenStyles[201] = def;
        tokenStyles[202] = def;
        tokenStyles[203] = xmlOp;
        tokenStyles[204] = xmlOp;
        tokenStyles[205] = xmlOp;
        tokenStyles[206] = xmlOp;
        tokenStyles[207] = xmlOp;
        tokenStyles[208] = xmlOp;
        tokenStyles[209] = def;
        tokenStyles[210] = element;
        tokenStyles[215] = keyword;
        tokenStyles[216] = keyword;
        tokenStyles[217] = keyword;
        tokenStyles[218] = def;
        tokenStyles[219] = element;
        tokenStyles[220] = attribute;
        tokenStyles[221] = attribute;
        tokenStyles[222] = comment;
        tokenStyles[223] = pi;
        tokenStyles[224] = cdata;
        tokenStyles[226] = def;
        tokenStyles[227] = def;
        tokenStyles[228] = def;
        tokenStyles[229] = def;
        tokenStyles[230] = def;
        tokenStyles[231] = def;
        tokenStyles[232] = def;

        // Klammern und Begrenzer
        tokenStyles[137] = paren;
        // Second pass, mostly the parentheses style, filling the gaps left above (79 to 91, 137,
        // 139 to 142, 149, 154 to 169, 196, 211 to 214, 225).
        tokenStyles[154] = paren;
        tokenStyles[155] = paren;
        tokenStyles[156] = paren;
        tokenStyles[157] = paren;
        tokenStyles[158] = paren;
        tokenStyles[159] = paren;
        tokenStyles[160] = paren;
        tokenStyles[164] = paren;
        tokenStyles[165] = paren;
        tokenStyles[166] = paren;
        tokenStyles[167] = paren;
        // Kind 168 is the one entry in this block drawn as a keyword rather than with the
        // parentheses style.
        tokenStyles[168] = keyword;
        tokenStyles[169] = paren;
        tokenStyles[196] = paren;
        tokenStyles[83]  = paren;
        tokenStyles[84]  = paren;
        tokenStyles[85]  = paren;
        tokenStyles[86]  = paren;
        tokenStyles[87]  = paren;
        tokenStyles[88]  = paren;
        tokenStyles[89]  = paren;
        tokenStyles[90]  = paren;
        tokenStyles[91]  = paren;
        // Kinds 139 and 140 use the default style even though they sit in this block.
        tokenStyles[139] = def;
        tokenStyles[140] = def;
        tokenStyles[149] = paren;
        tokenStyles[211] = paren;
        tokenStyles[212] = paren;
        tokenStyles[213] = paren;
        tokenStyles[214] = paren;
        tokenStyles[79]  = paren;
        tokenStyles[141] = paren;
        tokenStyles[142] = paren;
        tokenStyles[225] = paren;

        tokenStyles[161] = paren;
        tokenStyles[162] = paren;
        tokenStyles[163] = paren;
        tokenStyles[80]  = paren;
        tokenStyles[81]  = paren;
        tokenStyles[82]  = paren;

        // Stile je Lexical State
        stateStyles [6]  = keyword;

        // getStyleForToken handles state 8 in its own branch and never reads this entry.
        stateStyles [8]  = text;
        stateStyles [9]  = comment;
        stateStyles [10] = xmlComment;
        stateStyles [18] = pi;
        stateStyles [21] = pi;
        stateStyles [22] = cdata;
    }

    /*---------------------------------------------------------*\
    |                                                           |
    | getStyleForToken                                          |
    |                                                           |
    |	Bestimmt Style fuer aktuellen Token & Lexical State		|
    |                                                           |
    \*---------------------------------------------------------*/
    public Style getStyleForToken(Token t, int state) {
        // Result is null only when the chosen table entry is null.
        Style result = null;
        // State 8 is tested first, so its entry in stateStyles is bypassed; e.g. state 8 with kind
        // 219 gives text, whereas tokenStyles[219] would give the XML tag name style.
        if (state == 8) {
            if  ((t.kind == 218) ||
                 (t.kind == 219)) {
                 result = text;
            } else {
                // In state 8 any other kind keeps its token style, e.g. kind 20 stays keyword.
                result = tokenStyles[t.kind];
            }
        } else {
          // A non-null state style wins regardless of kind, e.g. state 9 with kind 20 returns
          // comment, not keyword.
          if (stateStyles [state] != null) {
            result = stateStyles [state];
          } else {
            // States without their own style fall through to the token table, e.g. state 0 with
            // kind 15 gives the orange numeric style.
            result = tokenStyles[t.kind];
          }
        }
        return result;
    }

}
