/*
 * Splits the document's text into XQuery tokens through the inner Scanner, one token per
 * getNextToken call. A caller runs setRange, then calls getNextToken and reads getCurrentToken,
 * getCurrentLexicalState and getEndOffset after each call until the kind is EOF. The scanner keeps
 * a current lexical state plus a stack of states to resume. That lets direct element constructors,
 * enclosed expressions, comments, processing instructions and CDATA sections nest and still return
 * to the right mode when they close. Keyword kinds come from the static keywords map, filled once
 * from two parallel arrays.
 */
package de.fraunhofer.ipsi.ipsixq.ui.graphical.editor;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**------------------------------------------------------------------------\
|                                                                          |
| XQueryDocument                                                           |
|                                                                          |
|  Dokument mit Scanner fuer die syntaxgefaerbte Anzeige                   |
|                                                                          |
\*------------------------------------------------------------------------*/
public class XQueryDocument extends PlainDocument implements XQueryConstants {

    /**
     * Words scanned as keywords in expressions, with their kinds.
     */
    private static final Map keywords = new HashMap();

    static {
        // words and kinds are parallel: the loop pairs entry i of one with entry i of the other
        // and runs over words. Adding or removing a word without its kind therefore shifts every
        // later pairing, and a shorter kinds array throws during class initialisation. Several
        // words share a kind, e.g. "order" and "by" both give OrderBy.
        String[] words = { "or", "and", "div", "idiv", "mod", "in", "satisfies", "return", "then",
            "else", "default", "to", "where", "collation", "intersect", "union", "except", "as",
            "at", "case", "external", "namespace", "preserve", "strip", "is", "isnot", "eq", "ne",
            "gt", "ge", "lt", "le", "ascending", "descending", "for", "let", "some", "every", "if",
            "typeswitch", "instance", "of", "cast", "castable", "treat", "order", "by", "stable",
            "empty", "greatest", "least", "declare", "function", "variable", "import", "schema",
            "module", "validate", "lax", "strict", "context", "global" };
        int[] kinds = { Or, And, Div, Idiv, Mod, In, Satisfies, Return, Then,
            Else, Default, To, Where, Collation, Intersect, Union, Except, As,
            AtWord, Case, External, Namespace, XMLSpacePreserve, XMLSpaceStrip, Is, IsNot, FortranEq, FortranNe,
            FortranGt, FortranGe, FortranLt, FortranLe, Ascending, Descending, ForVariable, LetVariable, Some, Every, IfLpar,
            TypeswitchLpar, Instanceof, OfType, CastAs, Castable, TreatAs, OrderBy, OrderBy, OrderByStable,
            Empty, EmptyGreatest, EmptyLeast, DefineFunction, DefineFunction, DefineVariable, ImportSchemaToken, ImportSchemaToken,
            ImportModuleToken, ValidateContext, SchemaMode, SchemaMode, InContext, Global };
        for (int i = 0; i < words.length; i++) {
            keywords.put(words[i], new Integer(kinds[i]));
        }
    }

    public Scanner createScanner() {
        return new Scanner();
    }

    /**
     * The scanner always starts at the beginning of the document, where the lexical state is
     * known.
     */
    public int getScannerStart(int pos) {
        // pos is not used, so every rescan begins at offset 0 with an empty state stack.
        return 0;
    }

    /**
     * Splits the text of the document into tokens of the XQueryConstants kinds. The lexical state
     * of a token is the state it was scanned in; direct XML constructors, comments, processing
     * instructions and CDATA sections have their own states.
     */
    public class Scanner {

        private String text = "";
        /**
         * Document position of text's first character, added back in getEndOffset.
         */
        private int offset;
        private int pos;
        private Token token = newToken(EOF);
        /**
         * State in effect when the current token began; by the time the token is read, state may
         * already have moved on.
         */
        private int tokenState;
        private int state;
        /**
         * States to resume when a construct closes: each opener pushes the state it interrupted,
         * and each closer pops it.
         */
        private final Stack states = new Stack();
        // An operand was scanned last, so "<" is a comparison, "*" a multiplication.
        private boolean operator;
        // "$" was scanned last, so a name is a variable name.
        private boolean variable;

        /**
         * Scans the document from start to end; the first token follows at getNextToken.
         */
        public void setRange(int start, int end) {
            // A range the document rejects scans as empty text, so the first getNextToken gives
            // EOF.
            try {
                text = getText(start, end - start);
            } catch (BadLocationException e) {
                text = "";
            }
            offset = start;
            pos = 0;
            // Everything is reset so that constructs left open by an earlier scan don't carry into
            // this one.
            token = newToken(EOF);
            tokenState = DEFAULT;
            state = DEFAULT;
            states.clear();
            operator = false;
            variable = false;
        }

        public void getNextToken() {
            // tokenState is taken before scanning because a token's last characters can switch
            // state. For "-->" the kind is XmlCommentEnd and the token's state is XML_COMMENT,
            // while state is already the popped one.
            tokenState = state;
            // Once at the end, every further call gives EOF and pos stays put.
            if (pos >= text.length()) {
                token = newToken(EOF);
            } else {
                token = newToken(scan());
            }
        }

        public Token getCurrentToken() {
            return token;
        }

        public int getCurrentLexicalState() {
            return tokenState;
        }

        public int getEndOffset() {
            // Converts back to document coordinates, e.g. offset 10 with pos 3 gives 13.
            return offset + pos;
        }

        private Token newToken(int kind) {
            Token t = new Token();
            t.kind = kind;
            return t;
        }

        private int scan() {
            switch (state) {
            case EXPR_COMMENT:
                // Expression comments nest: an inner "(:" pushes EXPR_COMMENT so that its ":)"
                // pops back into the comment. For "(: a (: b :) c :)" DEFAULT is pushed first,
                // then EXPR_COMMENT; the inner end pops back to EXPR_COMMENT and the outer end
                // pops to DEFAULT.
                if (lookingAt(":)")) {
                    pos += 2;
                    state = pop();
                    return ExprCommentEnd;
                }
                if (lookingAt("(:")) {
                    pos += 2;
                    states.push(new Integer(EXPR_COMMENT));
                    return ExprCommentStart;
                }
                // The do-while consumes at least one character, so each call makes progress. It
                // stops before the next delimiter, which then gets its own token.
                do pos++; while (pos < text.length() && !lookingAt(":)") && !lookingAt("(:"));
                return ExprCommentContent;
            case XML_COMMENT:
                if (lookingAt("-->")) {
                    pos += 3;
                    state = pop();
                    return XmlCommentEnd;
                }
                return until("-->", CommentContentChar);
            case PROCESSING_INSTRUCTION:
                if (lookingAt("?>")) {
                    pos += 2;
                    state = pop();
                    return ProcessingInstructionEnd;
                }
                // The target name comes first, and whitespace after it switches to
                // PROCESSING_INSTRUCTION_CONTENT, where everything up to "?>" is content. Other
                // characters give Char one at a time.
                if (isNameStart(text.charAt(pos))) {
                    name();
                    return PITarget;
                }
                if (Character.isWhitespace(text.charAt(pos))) {
                    whitespace();
                    state = PROCESSING_INSTRUCTION_CONTENT;
                    return S;
                }
                pos++;
                return Char;
            case PROCESSING_INSTRUCTION_CONTENT:
                if (lookingAt("?>")) {
                    pos += 2;
                    state = pop();
                    return ProcessingInstructionEnd;
                }
                return until("?>", PIContentChar);
            case CDATA_SECTION:
                if (lookingAt("]]>")) {
                    pos += 3;
                    state = pop();
                    return CdataSectionEnd;
                }
                return until("]]>", CDataSectionChar);
            case START_TAG:
                return startTag();
            case END_TAG:
                if (Character.isWhitespace(text.charAt(pos))) {
                    whitespace();
                    return S;
                }
                if (isNameStart(text.charAt(pos))) {
                    name();
                    return TagQName;
                }
                pos++;
                if (text.charAt(pos - 1) == '>') {
                    // Pops back to the state pushed when the start tag opened. operator is set so
                    // that a "<" after the element compares, as in "<a></a> < $x".
                    state = pop();
                    operator = true;
                    return EndTagClose;
                }
                return Char;
            case QUOT_ATTRIBUTE_CONTENT:
                return attributeContent('"', EscapeQuot, CloseQuot, QuotAttContentChar);
            case APOS_ATTRIBUTE_CONTENT:
                return attributeContent('\'', EscapeApos, CloseApos, AposAttContentChar);
            case ELEMENT_CONTENT:
                return elementContent();
            default:
                return expression();
            }
        }

        private int startTag() {
            char c = text.charAt(pos);
            if (Character.isWhitespace(c)) {
                whitespace();
                return S;
            }
            if (isNameStart(c)) {
                name();
                return TagQName;
            }
            // An empty-element tag pops directly and never enters ELEMENT_CONTENT.
            if (lookingAt("/>")) {
                pos += 2;
                state = pop();
                operator = true;
                return EmptyTagClose;
            }
            pos++;
            switch (c) {
            case '=':
                return ValueIndicator;
            case '"':
                state = QUOT_ATTRIBUTE_CONTENT;
                return OpenQuot;
            case '\'':
                state = APOS_ATTRIBUTE_CONTENT;
                return OpenApos;
            // '>' moves on to content without a push, and the state pushed at StartTagOpen stays
            // on the stack until the end tag's '>' pops it. For "<a>x</a>" read in DEFAULT:
            // StartTagOpen pushes DEFAULT, then come TagQName, StartTagClose, ElementContentChar,
            // EndTagOpen and TagQName, and EndTagClose pops DEFAULT.
            case '>':
                state = ELEMENT_CONTENT;
                return StartTagClose;
            default:
                return Char;
            }
        }

        private int attributeContent(char quote, int escape, int close, int content) {
            // A doubled quote is an escaped quote and leaves the attribute open; a single quote
            // returns to START_TAG.
            if (lookingAt("" + quote + quote)) {
                pos += 2;
                return escape;
            }
            if (text.charAt(pos) == quote) {
                pos++;
                state = START_TAG;
                return close;
            }
            int kind = enclosure();
            if (kind != EOF) {
                return kind;
            }
            // A lone "}" is not matched by enclosure, so it falls through and is taken as the
            // first character of a content run. The run stops before "{", "}", "&" or the quote.
            do pos++; while (pos < text.length() && "{}&".indexOf(text.charAt(pos)) < 0 && text.charAt(pos) != quote);
            return content;
        }

        private int elementContent() {
            if (lookingAt("</")) {
                pos += 2;
                state = END_TAG;
                return EndTagOpen;
            }
            // The marker is nine characters long, and ELEMENT_CONTENT is pushed so that "]]>"
            // returns to it.
            if (lookingAt("<![CDATA[")) {
                pos += 9;
                states.push(new Integer(state));
                state = CDATA_SECTION;
                return CdataSectionStart;
            }
            if (text.charAt(pos) == '<') {
                return markup();
            }
            int kind = enclosure();
            if (kind != EOF) {
                return kind;
            }
            do pos++; while (pos < text.length() && "<{}&".indexOf(text.charAt(pos)) < 0);
            return ElementContentChar;
        }

        /**
         * "{{", "}}", an enclosed expression or a reference in element or attribute content;
         * EOF for anything else.
         */
        private int enclosure() {
            if (lookingAt("{{")) {
                pos += 2;
                return LCurlyBraceEscape;
            }
            if (lookingAt("}}")) {
                pos += 2;
                return RCurlyBraceEscape;
            }
            // A single "{" opens an enclosed expression: the content state is pushed, scanning
            // switches to DEFAULT, and the matching "}" in expression pops back. For "<a>{1}</a>"
            // the 1 is an IntegerLiteral and the "}" returns to ELEMENT_CONTENT. operator is
            // cleared so that a "<" at the start of the expression is read as markup.
            if (text.charAt(pos) == '{') {
                pos++;
                states.push(new Integer(state));
                state = DEFAULT;
                operator = false;
                return LbraceExprEnclosure;
            }
            if (text.charAt(pos) == '&') {
                // A reference runs over letters, digits and '#' plus an optional ';': "&#10;"
                // gives CharRef, "&lt;" gives PredefinedEntityRef.
                boolean charRef = lookingAt("&#");
                do pos++; while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '#'));
                if (lookingAt(";")) {
                    pos++;
                }
                return charRef ? CharRef : PredefinedEntityRef;
            }
            return EOF;
        }

        /**
         * An XML comment, processing instruction or start tag at "<"; a plain "<" gives Char.
         */
        private int markup() {
            if (lookingAt("<!--")) {
                pos += 4;
                states.push(new Integer(state));
                state = XML_COMMENT;
                return XmlCommentStart;
            }
            // "<?" starts a processing instruction only when a name start follows it.
            if (lookingAt("<?") && pos + 2 < text.length() && isNameStart(text.charAt(pos + 2))) {
                pos += 2;
                states.push(new Integer(state));
                state = PROCESSING_INSTRUCTION;
                return ProcessingInstructionStart;
            }
            if (pos + 1 < text.length() && isNameStart(text.charAt(pos + 1))) {
                pos++;
                states.push(new Integer(state));
                state = START_TAG;
                return StartTagOpen;
            }
            pos++;
            return Char;
        }

        private int expression() {
            char c = text.charAt(pos);
            if (Character.isWhitespace(c)) {
                whitespace();
                return S;
            }
            // The variable flag covers only the next non-whitespace token; whitespace returns
            // before this reset, so "$ x" still gives VarName.
            boolean var = variable;
            variable = false;
            if (lookingAt("(:")) {
                pos += 2;
                states.push(new Integer(DEFAULT));
                state = EXPR_COMMENT;
                return ExprCommentStart;
            }
            if (lookingAt("(#")) {
                until("#)", Pragma);
                pos = Math.min(pos + 2, text.length());
                return Pragma;
            }
            if (c == '"' || c == '\'') {
                // Doubled quotes are skipped as escapes, so "'it''s'" scans as one seven-character
                // StringLiteral. An unterminated literal runs to the end, and Math.min keeps pos
                // within the text.
                do {
                    pos++;
                    if (lookingAt("" + c + c)) {
                        pos += 2;
                    }
                } while (pos < text.length() && text.charAt(pos) != c);
                pos = Math.min(pos + 1, text.length());
                operator = true;
                return StringLiteral;
            }
            // A number can start with '.', so ".5" is a DecimalLiteral, while a lone "." falls
            // through to Dot.
            if (Character.isDigit(c) || (c == '.' && pos + 1 < text.length() && Character.isDigit(text.charAt(pos + 1)))) {
                operator = true;
                return number();
            }
            if (isNameStart(c)) {
                int start = pos;
                name();
                // Any name followed by "::" is an axis: "child::" and "attribute::" both give
                // AxisChild, and an operand is expected next.
                if (lookingAt("::")) {
                    pos += 2;
                    operator = false;
                    return AxisChild;
                }
                // After "$" even a keyword is a variable name, so "$for" gives VarName.
                if (var) {
                    operator = true;
                    return VarName;
                }
                // The lookup uses the whole scanned name, so a prefixed "p:for" is a QName. A
                // keyword clears operator so that "return <a/>" opens a tag; a QName sets it so
                // that "a < b" compares.
                Integer keyword = (Integer)keywords.get(text.substring(start, pos));
                if (keyword != null) {
                    operator = false;
                    return keyword.intValue();
                }
                operator = true;
                return QName;
            }
            // Where an operand is expected, "<" may open markup. If markup only found Char, as in
            // "< 3", pos moves back one so the switch below reads '<' as Lt.
            if (c == '<' && !operator) {
                int kind = markup();
                if (kind != Char) {
                    return kind;
                }
                pos--;
            }
            // operator is cleared here and set again only by tokens that end an operand;
            // wasOperator keeps the old value for '*'.
            boolean wasOperator = operator;
            operator = false;
            pos++;
            switch (c) {
            case '$':
                variable = true;
                return VariableIndicator;
            case '<':
                if (skip('=')) return LtEquals;
                if (skip('<')) return LtLt;
                return Lt;
            case '>':
                if (skip('=')) return GtEquals;
                if (skip('>')) return GtGt;
                return Gt;
            case '=':
                return Equals;
            case '!':
                return skip('=') ? NotEquals : Char;
            case ':':
                return skip('=') ? ColonEquals : Char;
            case '(':
                return Lpar;
            case ')':
                operator = true;
                return Rpar;
            case '[':
                return Lbrack;
            case ']':
                operator = true;
                return Rbrack;
            case ',':
                return Comma;
            case ';':
                return SemiColon;
            case '{':
                // A brace inside an expression pushes DEFAULT, so its "}" returns to expression
                // scanning. A "}" that closes an enclosed expression instead pops the content
                // state pushed by enclosure.
                states.push(new Integer(DEFAULT));
                return Lbrace;
            case '}':
                state = pop();
                operator = true;
                return Rbrace;
            case '/':
                return skip('/') ? SlashSlash : Slash;
            case '@':
                return At;
            case '|':
                return Vbar;
            case '+':
                return Plus;
            case '-':
                return Minus;
            case '?':
                return QMark;
            case '*':
                // After an operand "*" multiplies, as in "2 * 3"; otherwise it is a wildcard, and
                // "*:b" is taken as one StarColonNCName.
                if (wasOperator) return Multiply;
                operator = true;
                if (lookingAt(":") && pos + 1 < text.length() && isNameStart(text.charAt(pos + 1))) {
                    pos++;
                    name();
                    return StarColonNCName;
                }
                return Star;
            case '.':
                operator = true;
                return skip('.') ? DotDot : Dot;
            default:
                return Char;
            }
        }

        private int number() {
            // Examples: "1" is IntegerLiteral, "1." and "1.5" are DecimalLiteral, "1.5E-2" is
            // DoubleLiteral. The exponent letter alone makes the kind DoubleLiteral, even with no
            // digits after it.
            int kind = IntegerLiteral;
            digits();
            if (lookingAt(".")) {
                pos++;
                digits();
                kind = DecimalLiteral;
            }
            if (lookingAt("e") || lookingAt("E")) {
                pos++;
                if (lookingAt("+") || lookingAt("-")) {
                    pos++;
                }
                digits();
                kind = DoubleLiteral;
            }
            return kind;
        }

        private void digits() {
            while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                pos++;
            }
        }

        /**
         * A name with an optional prefix or local wildcard, e.g. "a", "p:a", "p:*".
         */
        private void name() {
            ncName();
            // A ':' followed by neither a name start nor '*' is left unconsumed, and so is a ':'
            // at the very end.
            if (lookingAt(":") && pos + 1 < text.length()) {
                if (isNameStart(text.charAt(pos + 1))) {
                    pos++;
                    ncName();
                } else if (text.charAt(pos + 1) == '*') {
                    pos += 2;
                }
            }
        }

        private void ncName() {
            do pos++; while (pos < text.length() && isNameChar(text.charAt(pos)));
        }

        private void whitespace() {
            do pos++; while (pos < text.length() && Character.isWhitespace(text.charAt(pos)));
        }

        /**
         * Content up to the given end, which is left for the next token.
         */
        private int until(String end, int kind) {
            do pos++; while (pos < text.length() && !lookingAt(end));
            return kind;
        }

        private boolean skip(char c) {
            if (pos < text.length() && text.charAt(pos) == c) {
                pos++;
                return true;
            }
            return false;
        }

        private boolean lookingAt(String s) {
            return text.startsWith(s, pos);
        }

        private int pop() {
            // An empty stack gives DEFAULT, so a closer with no matching opener, such as a stray
            // "}", never throws EmptyStackException.
            return states.isEmpty() ? DEFAULT : ((Integer)states.pop()).intValue();
        }

        private boolean isNameStart(char c) {
            return Character.isLetter(c) || c == '_';
        }

        private boolean isNameChar(char c) {
            // '-' and '.' count as name characters, so "x-1" scans as a single name; subtraction
            // needs a space before the minus.
            return Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.';
        }
    }
}
