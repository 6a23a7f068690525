/*
 * Assigns a fixed int to each token kind of an XQuery grammar and to a second, separately numbered
 * set of names from 0 to 23. The tokenImage array then maps each token kind to its display string.
 * The array is indexed by kind, so tokenImage[Lpar], with Lpar = 137, gives the quoted text "(".
 * The kind numbers, the array order and the array length must stay in step: inserting or
 * renumbering a constant without editing the array entry at the same index shifts every later
 * lookup.
 */
package de.fraunhofer.ipsi.ipsixq.ui.graphical.editor;

/**
 * Fields of an interface are implicitly public, static and final, so any class that implements
 * this interface can use these names without qualification.
 */
public interface XQueryConstants {
	/**
	 * Kind 0 marks the end of input, and it shares the value 0 with DEFAULT in the second set
	 * below.
	 */
	int EOF = 0;
	int Pragma = 1;
	int MustUnderstandExtension = 2;
	int ExtensionStart = 3;
	int ExprComment = 4;
	int ExprCommentStart = 5;
	int ExprCommentContent = 6;
	int PragmaContents = 7;
	int ExtensionContents = 8;
	int ExtensionEnd = 9;
	int ExprCommentEnd = 10;
	int PragmaKeyword = 11;
	int Extension = 12;
	int XmlCommentStart = 13;
	int XmlCommentEnd = 14;
	/**
	 * Literal kinds have no fixed spelling, so their tokenImage entries are names in angle
	 * brackets rather than quoted text.
	 */
	int IntegerLiteral = 15;
	int DecimalLiteral = 16;
	int DoubleLiteral = 17;
	int StringLiteral = 18;
	int StringLiteralForKindTest = 19;
	int VersionStringLiteral = 20;
	int AtStringLiteral = 21;
	int URLLiteral = 22;
	int ModuleNamespace = 23;
	/**
	 * No constant has the value 24, yet tokenImage holds a placeholder entry at index 24, so skip_
	 * and every later kind still land on their own index.
	 */
	int skip_ = 25;
	int NotOccurrenceIndicator = 26;
	int S = 27;
	int ProcessingInstructionStart = 28;
	int ProcessingInstructionEnd = 29;
	int AxisChild = 30;
	int AxisDescendant = 31;
	int AxisParent = 32;
	int AxisAttribute = 33;
	int AxisSelf = 34;
	int AxisDescendantOrSelf = 35;
	int DefineFunction = 36;
	int External = 37;
	/**
	 * From here on, keyword operators appear in tokenImage under their literal spelling; for
	 * example, Or = 38 maps to "or".
	 */
	int Or = 38;
	int And = 39;
	int Div = 40;
	int Idiv = 41;
	int Mod = 42;
	int Multiply = 43;
	int In = 44;
	int SchemaMode = 45;
	int SchemaModeForDeclareValidate = 46;
	int Nillable = 47;
	int DeclareValidation = 48;
	int SchemaGlobalContextSlash = 49;
	int SchemaGlobalTypeName = 50;
	int SchemaGlobalContext = 51;
	int SchemaContextStepSlash = 52;
	int SchemaContextStep = 53;
	/**
	 * InContext and InContextForKindTest are different kinds with the same image "context", so
	 * only the kind number tells them apart.
	 */
	int InContext = 54;
	int InContextForKindTest = 55;
	int Global = 56;
	int Satisfies = 57;
	int Return = 58;
	int Then = 59;
	int Else = 60;
	int Default = 61;
	int DeclareXMLSpace = 62;
	int DeclareBaseURI = 63;
	int XMLSpacePreserve = 64;
	int XMLSpaceStrip = 65;
	int Namespace = 66;
	int DeclareNamespace = 67;
	int To = 68;
	int Where = 69;
	int Collation = 70;
	int Intersect = 71;
	int Union = 72;
	int Except = 73;
	int As = 74;
	int AtWord = 75;
	int Case = 76;
	int Instanceof = 77;
	int Castable = 78;
	int RparAs = 79;
	int Item = 80;
	int ElementType = 81;
	int AttributeType = 82;
	int ElementQNameLbrace = 83;
	int AttributeQNameLbrace = 84;
	int NamespaceNCNameLbrace = 85;
	int PINCNameLbrace = 86;
	int PILbrace = 87;
	int CommentLbrace = 88;
	int ElementLbrace = 89;
	int AttributeLbrace = 90;
	int TextLbrace = 91;
	int DeclareCollation = 92;
	int DefaultElement = 93;
	int DeclareDefaultElement = 94;
	int DeclareDefaultFunction = 95;
	int OfType = 96;
	int Empty = 97;
	int ImportSchemaToken = 98;
	int ImportModuleToken = 99;
	int Nmstart = 100;
	int Nmchar = 101;
	/**
	 * Star and AnyName both display as "*", as do Multiply and OccurrenceZeroOrMore, so turning an
	 * image back into a kind is ambiguous.
	 */
	int Star = 102;
	int AnyName = 103;
	int NCNameColonStar = 104;
	int StarColonNCName = 105;
	/**
	 * Root and Slash both show "/", and RootDescendants and SlashSlash both show "//"; they differ
	 * only in kind number.
	 */
	int Root = 106;
	int RootDescendants = 107;
	int Slash = 108;
	int SlashSlash = 109;
	int Equals = 110;
	int AssignEquals = 111;
	int Is = 112;
	int NotEquals = 113;
	int IsNot = 114;
	int LtEquals = 115;
	int LtLt = 116;
	int GtEquals = 117;
	int GtGt = 118;
	/**
	 * These kinds display as the word comparisons eq, ne, gt, ge, lt and le, and they are distinct
	 * from the symbol kinds such as Equals, NotEquals and Gt.
	 */
	int FortranEq = 119;
	int FortranNe = 120;
	int FortranGt = 121;
	int FortranGe = 122;
	int FortranLt = 123;
	int FortranLe = 124;
	int ColonEquals = 125;
	int Lt = 126;
	int Gt = 127;
	/**
	 * Minus and UnaryMinus share the image "-", and Plus and UnaryPlus share "+", but each has its
	 * own kind number.
	 */
	int Minus = 128;
	int Plus = 129;
	int UnaryMinus = 130;
	int UnaryPlus = 131;
	int QMark = 132;
	int OccurrenceZeroOrOne = 133;
	int OccurrenceZeroOrMore = 134;
	int OccurrenceOneOrMore = 135;
	int Vbar = 136;
	int Lpar = 137;
	int At = 138;
	int Lbrack = 139;
	int Rbrack = 140;
	int Rpar = 141;
	/**
	 * Several kinds have a ForKindTest twin with the same or a similar image; Rpar and
	 * RparForKindTest, for example, are both shown as ")".
	 */
	int RparForKindTest = 142;
	int Some = 143;
	int Every = 144;
	int ForVariable = 145;
	int LetVariable = 146;
	int CastAs = 147;
	int TreatAs = 148;
	int ValidateLbrace = 149;
	int ValidateContext = 150;
	int ValidateGlobal = 151;
	int ValidateSchemaMode = 152;
	int Digits = 153;
	int DocumentLpar = 154;
	int DocumentLparForKindTest = 155;
	int DocumentLbrace = 156;
	int NodeLpar = 157;
	int CommentLpar = 158;
	int TextLpar = 159;
	int ProcessingInstructionLpar = 160;
	int ElementTypeForKindTest = 161;
	int ElementTypeForDocumentTest = 162;
	int AttributeTypeForKindTest = 163;
	int ProcessingInstructionLparForKindTest = 164;
	int TextLparForKindTest = 165;
	int CommentLparForKindTest = 166;
	int NodeLparForKindTest = 167;
	int IfLpar = 168;
	int TypeswitchLpar = 169;
	int Comma = 170;
	int CommaForKindTest = 171;
	int SemiColon = 172;
	/**
	 * OpenQuot and CloseQuot both display as a double quote character, while EscapeQuot is shown
	 * by a bracketed name.
	 */
	int EscapeQuot = 173;
	int OpenQuot = 174;
	int CloseQuot = 175;
	int Dot = 176;
	int DotDot = 177;
	int OrderBy = 178;
	int OrderByStable = 179;
	int Ascending = 180;
	int Descending = 181;
	int EmptyGreatest = 182;
	int EmptyLeast = 183;
	int PITarget = 184;
	int NCName = 185;
	int Prefix = 186;
	int LocalPart = 187;
	int VariableIndicator = 188;
	int VarName = 189;
	int DefineVariable = 190;
	int QNameForSequenceType = 191;
	int QNameForItemType = 192;
	int ExtensionQName = 193;
	int PragmaQName = 194;
	int QName = 195;
	int QNameLpar = 196;
	int NCNameForPrefix = 197;
	int CdataSectionStart = 198;
	int CdataSectionEnd = 199;
	int PredefinedEntityRef = 200;
	int HexDigits = 201;
	int CharRef = 202;
	int StartTagOpen = 203;
	int StartTagOpenRoot = 204;
	int StartTagClose = 205;
	int EmptyTagClose = 206;
	int EndTagOpen = 207;
	int EndTagClose = 208;
	int ValueIndicator = 209;
	int TagQName = 210;
	int Lbrace = 211;
	int LbraceExprEnclosure = 212;
	int LCurlyBraceEscape = 213;
	int RCurlyBraceEscape = 214;
	int EscapeApos = 215;
	int OpenApos = 216;
	int CloseApos = 217;
	/**
	 * The character-class kinds from Char to Extender appear in tokenImage only as bracketed
	 * names.
	 */
	int Char = 218;
	int ElementContentChar = 219;
	int QuotAttContentChar = 220;
	int AposAttContentChar = 221;
	int CommentContentChar = 222;
	int PIContentChar = 223;
	int CDataSectionChar = 224;
	int Rbrace = 225;
	int WhitespaceChar = 226;
	int Letter = 227;
	int BaseChar = 228;
	int Ideographic = 229;
	int CombiningChar = 230;
	int Digit = 231;
	/**
	 * Extender, at 232, is the highest kind, so tokenImage needs 233 entries, with indices 0 to
	 * 232.
	 */
	int Extender = 232;

	/**
	 * A second series of names, numbered 0 to 23 and unrelated to the token kinds above. Its
	 * values overlap theirs, so an int must be read knowing which series it belongs to, and these
	 * values must not be used to index tokenImage.
	 */
	int DEFAULT = 0;
	int OPERATOR = 1;
	int QNAME = 2;
	int NAMESPACEDECL = 3;
	int NAMESPACEKEYWORD = 4;
	int XMLSPACE_DECL = 5;
	int ITEMTYPE = 6;
	int VARNAME = 7;
	int ELEMENT_CONTENT = 8;
	int EXPR_COMMENT = 9;
	int XML_COMMENT = 10;
	int EXT_KEY = 11;
	int KINDTEST = 12;
	int OCCURRENCEINDICATOR = 13;
	int CLOSEKINDTEST = 14;
	int SCHEMACONTEXTSTEP = 15;
	int START_TAG = 16;
	int END_TAG = 17;
	int PROCESSING_INSTRUCTION_CONTENT = 18;
	int DUMMY = 19;
	int QUOT_ATTRIBUTE_CONTENT = 20;
	int PROCESSING_INSTRUCTION = 21;
	int CDATA_SECTION = 22;
	/**
	 * APOS_ATTRIBUTE_CONTENT, at 23, is the last name in this series.
	 */
	int APOS_ATTRIBUTE_CONTENT = 23;

	/**
	 * Entries are ordered by kind number, so the element at index k is the image for the constant
	 * whose value is k. Quoted entries hold the exact source text, with its quotes and backslashes
	 * escaped for Java, while angle-bracketed entries name kinds that have no single spelling. The
	 * trailing comma before the closing brace is allowed in Java array initializers and adds no
	 * element.
	 */
	String[] tokenImage = { "<EOF>", "<Pragma>", "<MustUnderstandExtension>", "\"(::\"", "<ExprComment>", "\"(:\"", "<ExprCommentContent>",
			"<PragmaContents>", "<ExtensionContents>", "\"::)\"", "\":)\"", "\"pragma\"", "\"extension\"", "\"<!--\"", "\"-->\"", "<IntegerLiteral>",
			"<DecimalLiteral>", "<DoubleLiteral>", "<StringLiteral>", "<StringLiteralForKindTest>", "<VersionStringLiteral>", "<AtStringLiteral>",
			"<URLLiteral>", "<ModuleNamespace>", "<token of kind 24>", "<skip_>", "<NotOccurrenceIndicator>", "<S>", "\"<?\"", "\"?>\"", "<AxisChild>",
			"<AxisDescendant>", "<AxisParent>", "<AxisAttribute>", "<AxisSelf>", "<AxisDescendantOrSelf>", "<DefineFunction>", "\"external\"", "\"or\"",
			"\"and\"", "\"div\"", "\"idiv\"", "\"mod\"", "\"*\"", "\"in\"", "<SchemaMode>", "<SchemaModeForDeclareValidate>", "\"nillable\"",
			"<DeclareValidation>", "<SchemaGlobalContextSlash>", "<SchemaGlobalTypeName>", "<SchemaGlobalContext>", "<SchemaContextStepSlash>",
			"<SchemaContextStep>", "\"context\"", "\"context\"", "\"global\"", "\"satisfies\"", "\"return\"", "\"then\"", "\"else\"", "\"default\"",
			"<DeclareXMLSpace>", "<DeclareBaseURI>", "\"preserve\"", "\"strip\"", "\"namespace\"", "<DeclareNamespace>", "\"to\"", "\"where\"",
			"\"collation\"", "\"intersect\"", "\"union\"", "\"except\"", "\"as\"", "\"at\"", "\"case\"", "<Instanceof>", "<Castable>", "<RparAs>",
			"<Item>", "<ElementType>", "<AttributeType>", "<ElementQNameLbrace>", "<AttributeQNameLbrace>", "<NamespaceNCNameLbrace>",
			"<PINCNameLbrace>", "<PILbrace>", "<CommentLbrace>", "<ElementLbrace>", "<AttributeLbrace>", "<TextLbrace>", "<DeclareCollation>",
			"<DefaultElement>", "<DeclareDefaultElement>", "<DeclareDefaultFunction>", "<OfType>", "<Empty>", "<ImportSchemaToken>", "<ImportModuleToken>",
			"<Nmstart>", "<Nmchar>", "\"*\"", "\"*\"", "<NCNameColonStar>", "<StarColonNCName>", "\"/\"", "\"//\"", "\"/\"", "\"//\"", "\"=\"", "\"=\"",
			"\"is\"", "\"!=\"", "\"isnot\"", "\"<=\"", "\"<<\"", "\">=\"", "\">>\"", "\"eq\"", "\"ne\"", "\"gt\"", "\"ge\"", "\"lt\"", "\"le\"", "\":=\"",
			"\"<\"", "\">\"", "\"-\"", "\"+\"", "\"-\"", "\"+\"", "\"?\"", "\"?\"", "\"*\"", "\"+\"", "\"|\"", "\"(\"", "\"@\"", "\"[\"", "\"]\"", "\")\"",
			"\")\"", "<Some>", "<Every>", "<ForVariable>", "<LetVariable>", "<CastAs>", "<TreatAs>", "<ValidateLbrace>", "<ValidateContext>",
			"<ValidateGlobal>", "<ValidateSchemaMode>", "<Digits>", "<DocumentLpar>", "<DocumentLparForKindTest>", "<DocumentLbrace>", "<NodeLpar>",
			"<CommentLpar>", "<TextLpar>", "<ProcessingInstructionLpar>", "<ElementTypeForKindTest>", "<ElementTypeForDocumentTest>",
			"<AttributeTypeForKindTest>", "<ProcessingInstructionLparForKindTest>", "<TextLparForKindTest>", "<CommentLparForKindTest>",
			"<NodeLparForKindTest>", "<IfLpar>", "<TypeswitchLpar>", "\",\"", "\",\"", "\";\"", "<EscapeQuot>", "\"\\\"\"", "\"\\\"\"", "\".\"", "\"..\"",
			"<OrderBy>", "<OrderByStable>", "\"ascending\"", "\"descending\"", "<EmptyGreatest>", "<EmptyLeast>", "<PITarget>", "<NCName>", "<Prefix>",
			"<LocalPart>", "\"$\"", "<VarName>", "<DefineVariable>", "<QNameForSequenceType>", "<QNameForItemType>", "<ExtensionQName>", "<PragmaQName>",
			"<QName>", "<QNameLpar>", "<NCNameForPrefix>", "\"<![CDATA[\"", "<CdataSectionEnd>", "<PredefinedEntityRef>", "<HexDigits>", "<CharRef>",
			"\"<\"", "\"<\"", "\">\"", "\"/>\"", "\"</\"", "\">\"", "\"=\"", "<TagQName>", "\"{\"", "\"{\"", "\"{{\"", "\"}}\"", "\"\\'\\'\"", "\"\\'\"",
			"\"\\'\"", "<Char>", "<ElementContentChar>", "<QuotAttContentChar>", "<AposAttContentChar>", "<CommentContentChar>", "<PIContentChar>",
			"<CDataSectionChar>", "\"}\"", "<WhitespaceChar>", "<Letter>", "<BaseChar>", "<Ideographic>", "<CombiningChar>", "<Digit>", "<Extender>", };

}
