package de.fraunhofer.ipsi.ipsixq.parser;

/** Token literal values and constants. */
public interface XQueryParserConstants {

  /** End of File. */
  int EOF = 0;
  /** RegularExpression Id. */
  int FTContainsIndicator = 1;
  /** RegularExpression Id. */
  int FTAndIndicator = 2;
  /** RegularExpression Id. */
  int FTOrIndicator = 3;
  /** RegularExpression Id. */
  int FTUnaryNotIndicator = 4;
  /** RegularExpression Id. */
  int FTMildnotIndicator = 5;
  /** RegularExpression Id. */
  int FTAnyIndicator = 6;
  /** RegularExpression Id. */
  int FTAllIndicator = 7;
  /** RegularExpression Id. */
  int FTPhraseIndicator = 8;
  /** RegularExpression Id. */
  int FTAnywordIndicator = 9;
  /** RegularExpression Id. */
  int FTAllwordIndicator = 10;
  /** RegularExpression Id. */
  int FTLowercaseIndicator = 11;
  /** RegularExpression Id. */
  int FTUppercaseIndicator = 12;
  /** RegularExpression Id. */
  int FTCasesensitiveIndicator = 13;
  /** RegularExpression Id. */
  int FTCaseinsensitiveIndicator = 14;
  /** RegularExpression Id. */
  int FTWithdiacriticsIndicator = 15;
  /** RegularExpression Id. */
  int FTWithoutdiacriticsIndicator = 16;
  /** RegularExpression Id. */
  int FTDiacriticsensitiveIndicator = 17;
  /** RegularExpression Id. */
  int FTDiacriticinsensitiveIndicator = 18;
  /** RegularExpression Id. */
  int FTWithstemIndicator = 19;
  /** RegularExpression Id. */
  int FTWithoutstemIndicator = 20;
  /** RegularExpression Id. */
  int FTWithThesaurusIndicator = 21;
  /** RegularExpression Id. */
  int FTWithDefaultThesaurusIndicator = 22;
  /** RegularExpression Id. */
  int FTWithoutThesaurusIndicator = 23;
  /** RegularExpression Id. */
  int FTWithstopwordsIndicator = 24;
  /** RegularExpression Id. */
  int FTWithDefaultstopwordsIndicator = 25;
  /** RegularExpression Id. */
  int FTWithoutstopwordsIndicator = 26;
  /** RegularExpression Id. */
  int FTLanguageIndicator = 27;
  /** RegularExpression Id. */
  int FTWithWildcardIndicator = 28;
  /** RegularExpression Id. */
  int FTWithoutWildcardIndicator = 29;
  /** RegularExpression Id. */
  int FTOrderedIndicator = 30;
  /** RegularExpression Id. */
  int FTDistanceIndicator = 31;
  /** RegularExpression Id. */
  int FTWindowIndicator = 32;
  /** RegularExpression Id. */
  int FTOccurrencesIndicator = 33;
  /** RegularExpression Id. */
  int FTTimesIndicator = 34;
  /** RegularExpression Id. */
  int FTIgnoreIndicator = 35;
  /** RegularExpression Id. */
  int FTExactlyIndicator = 36;
  /** RegularExpression Id. */
  int FTWithoutIndicator = 37;
  /** RegularExpression Id. */
  int FTAtleastIndicator = 38;
  /** RegularExpression Id. */
  int FTAtmostIndicator = 39;
  /** RegularExpression Id. */
  int FTFromIndicator = 40;
  /** RegularExpression Id. */
  int FTWordsIndicator = 41;
  /** RegularExpression Id. */
  int FTSentencesIndicator = 42;
  /** RegularExpression Id. */
  int FTParagraphsIndicator = 43;
  /** RegularExpression Id. */
  int FTSentenceIndicator = 44;
  /** RegularExpression Id. */
  int FTParagraphIndicator = 45;
  /** RegularExpression Id. */
  int FTSameIndicator = 46;
  /** RegularExpression Id. */
  int FTDifferentIndicator = 47;
  /** RegularExpression Id. */
  int FTScoreVariable = 48;
  /** RegularExpression Id. */
  int FTWeightIndicator = 49;
  /** RegularExpression Id. */
  int FTStartIndicator = 50;
  /** RegularExpression Id. */
  int FTEndIndicator = 51;
  /** RegularExpression Id. */
  int FTEntireIndicator = 52;
  /** RegularExpression Id. */
  int FTAtStringLiteralIndicator = 53;
  /** RegularExpression Id. */
  int FTLevelsIndicator = 54;
  /** RegularExpression Id. */
  int FTRelationshipIndicator = 55;
  /** RegularExpression Id. */
  int IntegerLiteral = 56;
  /** RegularExpression Id. */
  int DecimalLiteral = 57;
  /** RegularExpression Id. */
  int DoubleLiteral = 58;
  /** RegularExpression Id. */
  int URILiteral = 59;
  /** RegularExpression Id. */
  int URILiteralToOperator = 60;
  /** RegularExpression Id. */
  int StringLiteral = 61;
  /** RegularExpression Id. */
  int StringLiteralForKindTest = 62;
  /** RegularExpression Id. */
  int XQueryVersion = 63;
  /** RegularExpression Id. */
  int StringLiteralForVersion = 64;
  /** RegularExpression Id. */
  int XQueryEncoding = 65;
  /** RegularExpression Id. */
  int AtURILiteral = 66;
  /** RegularExpression Id. */
  int ModuleNamespace = 67;
  /** RegularExpression Id. */
  int skip_ = 69;
  /** RegularExpression Id. */
  int NotOccurrenceIndicator = 71;
  /** RegularExpression Id. */
  int ProcessingInstructionStart = 73;
  /** RegularExpression Id. */
  int ProcessingInstructionStartForElementContent = 74;
  /** RegularExpression Id. */
  int ProcessingInstructionEnd = 75;
  /** RegularExpression Id. */
  int AxisChild = 76;
  /** RegularExpression Id. */
  int AxisDescendant = 77;
  /** RegularExpression Id. */
  int AxisParent = 78;
  /** RegularExpression Id. */
  int AxisAttribute = 79;
  /** RegularExpression Id. */
  int AxisSelf = 80;
  /** RegularExpression Id. */
  int AxisDescendantOrSelf = 81;
  /** RegularExpression Id. */
  int AxisAncestor = 82;
  /** RegularExpression Id. */
  int AxisFollowingSibling = 83;
  /** RegularExpression Id. */
  int AxisPrecedingSibling = 84;
  /** RegularExpression Id. */
  int AxisFollowing = 85;
  /** RegularExpression Id. */
  int AxisPreceding = 86;
  /** RegularExpression Id. */
  int AxisNamespace = 87;
  /** RegularExpression Id. */
  int AxisAncestorOrSelf = 88;
  /** RegularExpression Id. */
  int DefineFunction = 89;
  /** RegularExpression Id. */
  int DeclareOption = 90;
  /** RegularExpression Id. */
  int DeclareOrdering = 91;
  /** RegularExpression Id. */
  int Ordered = 92;
  /** RegularExpression Id. */
  int Unordered = 93;
  /** RegularExpression Id. */
  int DeclareDefaultOrder = 94;
  /** RegularExpression Id. */
  int External = 95;
  /** RegularExpression Id. */
  int Or = 96;
  /** RegularExpression Id. */
  int And = 97;
  /** RegularExpression Id. */
  int Div = 98;
  /** RegularExpression Id. */
  int Idiv = 99;
  /** RegularExpression Id. */
  int Mod = 100;
  /** RegularExpression Id. */
  int Multiply = 101;
  /** RegularExpression Id. */
  int In = 102;
  /** RegularExpression Id. */
  int PITarget = 103;
  /** RegularExpression Id. */
  int Prefix = 104;
  /** RegularExpression Id. */
  int LocalPart = 105;
  /** RegularExpression Id. */
  int VariableIndicator = 106;
  /** RegularExpression Id. */
  int VarName = 107;
  /** RegularExpression Id. */
  int ValidationMode = 108;
  /** RegularExpression Id. */
  int SchemaModeForDeclareConstruction = 109;
  /** RegularExpression Id. */
  int Nillable = 110;
  /** RegularExpression Id. */
  int DeclareConstruction = 111;
  /** RegularExpression Id. */
  int Satisfies = 112;
  /** RegularExpression Id. */
  int Return = 113;
  /** RegularExpression Id. */
  int Then = 114;
  /** RegularExpression Id. */
  int Else = 115;
  /** RegularExpression Id. */
  int Default = 116;
  /** RegularExpression Id. */
  int DeclareXMLSpace = 117;
  /** RegularExpression Id. */
  int DeclareBaseURI = 118;
  /** RegularExpression Id. */
  int XMLSpacePreserve = 119;
  /** RegularExpression Id. */
  int XMLSpaceStrip = 120;
  /** RegularExpression Id. */
  int Namespace = 121;
  /** RegularExpression Id. */
  int DeclareNamespace = 122;
  /** RegularExpression Id. */
  int DeclareCopyNamespace = 123;
  /** RegularExpression Id. */
  int Preserve = 124;
  /** RegularExpression Id. */
  int NoPreserve = 125;
  /** RegularExpression Id. */
  int Inherit = 126;
  /** RegularExpression Id. */
  int NoInherit = 127;
  /** RegularExpression Id. */
  int CommaForCopyNamespace = 128;
  /** RegularExpression Id. */
  int CommaForURITransition = 129;
  /** RegularExpression Id. */
  int To = 130;
  /** RegularExpression Id. */
  int Where = 131;
  /** RegularExpression Id. */
  int Collation = 132;
  /** RegularExpression Id. */
  int Intersect = 133;
  /** RegularExpression Id. */
  int Union = 134;
  /** RegularExpression Id. */
  int Except = 135;
  /** RegularExpression Id. */
  int As = 136;
  /** RegularExpression Id. */
  int AtWord = 137;
  /** RegularExpression Id. */
  int Case = 138;
  /** RegularExpression Id. */
  int Instanceof = 139;
  /** RegularExpression Id. */
  int Castable = 140;
  /** RegularExpression Id. */
  int RparAs = 141;
  /** RegularExpression Id. */
  int Item = 142;
  /** RegularExpression Id. */
  int ElementType = 143;
  /** RegularExpression Id. */
  int AttributeType = 144;
  /** RegularExpression Id. */
  int SchemaElementType = 145;
  /** RegularExpression Id. */
  int SchemaAttributeType = 146;
  /** RegularExpression Id. */
  int OrderedOpen = 147;
  /** RegularExpression Id. */
  int UnorderedOpen = 148;
  /** RegularExpression Id. */
  int ElementQNameLbrace = 149;
  /** RegularExpression Id. */
  int AttributeQNameLbrace = 150;
  /** RegularExpression Id. */
  int PINCNameLbrace = 151;
  /** RegularExpression Id. */
  int PILbrace = 152;
  /** RegularExpression Id. */
  int CommentLbrace = 153;
  /** RegularExpression Id. */
  int ElementLbrace = 154;
  /** RegularExpression Id. */
  int AttributeLbrace = 155;
  /** RegularExpression Id. */
  int TextLbrace = 156;
  /** RegularExpression Id. */
  int DeclareCollation = 157;
  /** RegularExpression Id. */
  int DefaultElement = 158;
  /** RegularExpression Id. */
  int DeclareDefaultElement = 159;
  /** RegularExpression Id. */
  int DeclareDefaultFunction = 160;
  /** RegularExpression Id. */
  int Type = 161;
  /** RegularExpression Id. */
  int VoidTok = 162;
  /** RegularExpression Id. */
  int ImportSchemaToken = 163;
  /** RegularExpression Id. */
  int ImportModuleToken = 164;
  /** RegularExpression Id. */
  int Nmstart = 165;
  /** RegularExpression Id. */
  int Nmchar = 166;
  /** RegularExpression Id. */
  int Star = 167;
  /** RegularExpression Id. */
  int AnyName = 168;
  /** RegularExpression Id. */
  int NCNameColonStar = 169;
  /** RegularExpression Id. */
  int StarColonNCName = 170;
  /** RegularExpression Id. */
  int Root = 171;
  /** RegularExpression Id. */
  int RootDescendants = 172;
  /** RegularExpression Id. */
  int Slash = 173;
  /** RegularExpression Id. */
  int SlashSlash = 174;
  /** RegularExpression Id. */
  int Equals = 175;
  /** RegularExpression Id. */
  int AssignEquals = 176;
  /** RegularExpression Id. */
  int Is = 177;
  /** RegularExpression Id. */
  int NotEquals = 178;
  /** RegularExpression Id. */
  int LtEquals = 179;
  /** RegularExpression Id. */
  int LtLt = 180;
  /** RegularExpression Id. */
  int GtEquals = 181;
  /** RegularExpression Id. */
  int GtGt = 182;
  /** RegularExpression Id. */
  int FortranEq = 183;
  /** RegularExpression Id. */
  int FortranNe = 184;
  /** RegularExpression Id. */
  int FortranGt = 185;
  /** RegularExpression Id. */
  int FortranGe = 186;
  /** RegularExpression Id. */
  int FortranLt = 187;
  /** RegularExpression Id. */
  int FortranLe = 188;
  /** RegularExpression Id. */
  int ColonEquals = 189;
  /** RegularExpression Id. */
  int Lt = 190;
  /** RegularExpression Id. */
  int Gt = 191;
  /** RegularExpression Id. */
  int Minus = 192;
  /** RegularExpression Id. */
  int Plus = 193;
  /** RegularExpression Id. */
  int UnaryMinus = 194;
  /** RegularExpression Id. */
  int UnaryPlus = 195;
  /** RegularExpression Id. */
  int OccurrenceZeroOrOne = 196;
  /** RegularExpression Id. */
  int OccurrenceZeroOrMore = 197;
  /** RegularExpression Id. */
  int OccurrenceOneOrMore = 198;
  /** RegularExpression Id. */
  int Vbar = 199;
  /** RegularExpression Id. */
  int Lpar = 200;
  /** RegularExpression Id. */
  int At = 201;
  /** RegularExpression Id. */
  int Lbrack = 202;
  /** RegularExpression Id. */
  int Rbrack = 203;
  /** RegularExpression Id. */
  int Rpar = 204;
  /** RegularExpression Id. */
  int RparForKindTest = 205;
  /** RegularExpression Id. */
  int Some = 206;
  /** RegularExpression Id. */
  int Every = 207;
  /** RegularExpression Id. */
  int ForVariable = 208;
  /** RegularExpression Id. */
  int LetVariable = 209;
  /** RegularExpression Id. */
  int CastAs = 210;
  /** RegularExpression Id. */
  int TreatAs = 211;
  /** RegularExpression Id. */
  int UpdateTok = 212;
  /** RegularExpression Id. */
  int UpdateListOpen = 213;
  /** RegularExpression Id. */
  int UpdateListClose = 214;
  /** RegularExpression Id. */
  int UpdateListSep = 215;
  /** RegularExpression Id. */
  int InsertTok = 216;
  /** RegularExpression Id. */
  int DeleteTok = 217;
  /** RegularExpression Id. */
  int ReplaceTok = 218;
  /** RegularExpression Id. */
  int ValueOf = 219;
  /** RegularExpression Id. */
  int With = 220;
  /** RegularExpression Id. */
  int Do = 221;
  /** RegularExpression Id. */
  int AsLast = 222;
  /** RegularExpression Id. */
  int AsFirst = 223;
  /** RegularExpression Id. */
  int Into = 224;
  /** RegularExpression Id. */
  int After = 225;
  /** RegularExpression Id. */
  int Before = 226;
  /** RegularExpression Id. */
  int UpdateOpenUpdateList = 227;
  /** RegularExpression Id. */
  int UpdateLookaheadFor = 228;
  /** RegularExpression Id. */
  int UpdateLookaheadLet = 229;
  /** RegularExpression Id. */
  int UpdateLookaheadIf = 230;
  /** RegularExpression Id. */
  int UpdateLookaheadInsert = 231;
  /** RegularExpression Id. */
  int UpdateLookaheadReplace = 232;
  /** RegularExpression Id. */
  int UpdateLookaheadDelete = 233;
  /** RegularExpression Id. */
  int ValidateLbrace = 234;
  /** RegularExpression Id. */
  int ValidateSchemaMode = 235;
  /** RegularExpression Id. */
  int Digits = 236;
  /** RegularExpression Id. */
  int DocumentLpar = 237;
  /** RegularExpression Id. */
  int DocumentLparForKindTest = 238;
  /** RegularExpression Id. */
  int DocumentLbrace = 239;
  /** RegularExpression Id. */
  int NodeLpar = 240;
  /** RegularExpression Id. */
  int CommentLpar = 241;
  /** RegularExpression Id. */
  int TextLpar = 242;
  /** RegularExpression Id. */
  int ProcessingInstructionLpar = 243;
  /** RegularExpression Id. */
  int ElementTypeForKindTest = 244;
  /** RegularExpression Id. */
  int ElementTypeForDocumentTest = 245;
  /** RegularExpression Id. */
  int AttributeTypeForKindTest = 246;
  /** RegularExpression Id. */
  int SchemaElementTypeForKindTest = 247;
  /** RegularExpression Id. */
  int SchemaElementTypeForDocumentTest = 248;
  /** RegularExpression Id. */
  int SchemaAttributeTypeForKindTest = 249;
  /** RegularExpression Id. */
  int ProcessingInstructionLparForKindTest = 250;
  /** RegularExpression Id. */
  int TextLparForKindTest = 251;
  /** RegularExpression Id. */
  int CommentLparForKindTest = 252;
  /** RegularExpression Id. */
  int NodeLparForKindTest = 253;
  /** RegularExpression Id. */
  int IfLpar = 254;
  /** RegularExpression Id. */
  int TypeswitchLpar = 255;
  /** RegularExpression Id. */
  int Comma = 256;
  /** RegularExpression Id. */
  int CommaForKindTest = 257;
  /** RegularExpression Id. */
  int SemiColon = 258;
  /** RegularExpression Id. */
  int QuerySeparator = 259;
  /** RegularExpression Id. */
  int OpenQuot = 260;
  /** RegularExpression Id. */
  int CloseQuot = 261;
  /** RegularExpression Id. */
  int OpenApos = 262;
  /** RegularExpression Id. */
  int CloseApos = 263;
  /** RegularExpression Id. */
  int Dot = 264;
  /** RegularExpression Id. */
  int DotDot = 265;
  /** RegularExpression Id. */
  int OrderBy = 266;
  /** RegularExpression Id. */
  int OrderByStable = 267;
  /** RegularExpression Id. */
  int Ascending = 268;
  /** RegularExpression Id. */
  int Descending = 269;
  /** RegularExpression Id. */
  int EmptyGreatest = 270;
  /** RegularExpression Id. */
  int EmptyLeast = 271;
  /** RegularExpression Id. */
  int DefineVariable = 272;
  /** RegularExpression Id. */
  int QNameForSequenceType = 273;
  /** RegularExpression Id. */
  int QNameForAtomicType = 274;
  /** RegularExpression Id. */
  int QNameForItemType = 275;
  /** RegularExpression Id. */
  int QNameForPragma = 276;
  /** RegularExpression Id. */
  int QNameForOption = 277;
  /** RegularExpression Id. */
  int IDLpar = 278;
  /** RegularExpression Id. */
  int KeyLpar = 279;
  /** RegularExpression Id. */
  int QNameLpar = 280;
  /** RegularExpression Id. */
  int NCNameForPrefix = 281;
  /** RegularExpression Id. */
  int NCNameForPI = 282;
  /** RegularExpression Id. */
  int CdataSectionStart = 283;
  /** RegularExpression Id. */
  int CdataSectionStartForElementContent = 284;
  /** RegularExpression Id. */
  int CdataSectionEnd = 285;
  /** RegularExpression Id. */
  int PredefinedEntityRef = 286;
  /** RegularExpression Id. */
  int CharRef = 287;
  /** RegularExpression Id. */
  int HexDigits = 288;
  /** RegularExpression Id. */
  int StartTagOpen = 289;
  /** RegularExpression Id. */
  int StartTagOpenRoot = 290;
  /** RegularExpression Id. */
  int StartTagClose = 291;
  /** RegularExpression Id. */
  int EmptyTagClose = 292;
  /** RegularExpression Id. */
  int EndTagOpen = 293;
  /** RegularExpression Id. */
  int EndTagClose = 294;
  /** RegularExpression Id. */
  int ValueIndicator = 295;
  /** RegularExpression Id. */
  int TagQName = 296;
  /** RegularExpression Id. */
  int Lbrace = 297;
  /** RegularExpression Id. */
  int LbraceExprEnclosure = 298;
  /** RegularExpression Id. */
  int LCurlyBraceEscape = 299;
  /** RegularExpression Id. */
  int RCurlyBraceEscape = 300;
  /** RegularExpression Id. */
  int EscapeQuot = 301;
  /** RegularExpression Id. */
  int EscapeApos = 302;
  /** RegularExpression Id. */
  int ExtensionContentChar = 303;
  /** RegularExpression Id. */
  int ElementContentChar = 304;
  /** RegularExpression Id. */
  int QuotAttrContentChar = 305;
  /** RegularExpression Id. */
  int AposAttrContentChar = 306;
  /** RegularExpression Id. */
  int CommentContentChar = 307;
  /** RegularExpression Id. */
  int CommentContentCharDash = 308;
  /** RegularExpression Id. */
  int PIContentChar = 309;
  /** RegularExpression Id. */
  int CDataSectionChar = 310;
  /** RegularExpression Id. */
  int Comment = 311;
  /** RegularExpression Id. */
  int CommentContents = 312;
  /** RegularExpression Id. */
  int PragmaOpen = 313;
  /** RegularExpression Id. */
  int PragmaClose = 314;
  /** RegularExpression Id. */
  int CommentStart = 315;
  /** RegularExpression Id. */
  int CommentContent = 316;
  /** RegularExpression Id. */
  int CommentEnd = 317;
  /** RegularExpression Id. */
  int XmlCommentStart = 318;
  /** RegularExpression Id. */
  int XmlCommentStartForElementContent = 319;
  /** RegularExpression Id. */
  int XmlCommentEnd = 320;
  /** RegularExpression Id. */
  int QName = 321;
  /** RegularExpression Id. */
  int NCName = 322;
  /** RegularExpression Id. */
  int S = 323;
  /** RegularExpression Id. */
  int SForPI = 324;
  /** RegularExpression Id. */
  int Char = 325;
  /** RegularExpression Id. */
  int Rbrace = 326;
  /** RegularExpression Id. */
  int WhitespaceChar = 327;
  /** RegularExpression Id. */
  int Letter = 328;
  /** RegularExpression Id. */
  int BaseChar = 329;
  /** RegularExpression Id. */
  int Ideographic = 330;
  /** RegularExpression Id. */
  int CombiningChar = 331;
  /** RegularExpression Id. */
  int Digit = 332;
  /** RegularExpression Id. */
  int Extender = 333;
  /** RegularExpression Id. */
  int NotOperatorKeyword = 334;
  /** RegularExpression Id. */
  int NotNumber = 335;

  /** Lexical state. */
  int OPERATOR = 0;
  /** Lexical state. */
  int DEFAULT = 1;
  /** Lexical state. */
  int FTPROXIMITY = 2;
  /** Lexical state. */
  int FTMATCHOPTION = 3;
  /** Lexical state. */
  int NAMESPACEDECL = 4;
  /** Lexical state. */
  int NAMESPACEKEYWORD = 5;
  /** Lexical state. */
  int URITOOPERATOR = 6;
  /** Lexical state. */
  int KINDTESTFORPI = 7;
  /** Lexical state. */
  int XQUERYVERSION = 8;
  /** Lexical state. */
  int ITEMTYPE = 9;
  /** Lexical state. */
  int DECLAREORDERING = 10;
  /** Lexical state. */
  int KINDTEST = 11;
  /** Lexical state. */
  int XMLSPACE_DECL = 12;
  /** Lexical state. */
  int SINGLETYPE = 13;
  /** Lexical state. */
  int VARNAME = 14;
  /** Lexical state. */
  int OCCURRENCEINDICATOR = 15;
  /** Lexical state. */
  int CLOSEKINDTEST = 16;
  /** Lexical state. */
  int PRAGMA = 17;
  /** Lexical state. */
  int OPTION = 18;
  /** Lexical state. */
  int QNAME = 19;
  /** Lexical state. */
  int ELEMENT_CONTENT = 20;
  /** Lexical state. */
  int PROCESSING_INSTRUCTION = 21;
  /** Lexical state. */
  int PROCESSING_INSTRUCTION_CONTENT = 22;
  /** Lexical state. */
  int UPDATE = 23;
  /** Lexical state. */
  int START_TAG = 24;
  /** Lexical state. */
  int QUOT_ATTRIBUTE_CONTENT = 25;
  /** Lexical state. */
  int APOS_ATTRIBUTE_CONTENT = 26;
  /** Lexical state. */
  int CDATA_SECTION = 27;
  /** Lexical state. */
  int END_TAG = 28;
  /** Lexical state. */
  int PRAGMACONTENTS = 29;
  /** Lexical state. */
  int XML_COMMENT = 30;
  /** Lexical state. */
  int EXPR_COMMENT = 31;

  /** Literal token values. */
  String[] tokenImage = {
    "<EOF>",
    "\"ftcontains\"",
    "\"&&\"",
    "\"||\"",
    "\"!\"",
    "<FTMildnotIndicator>",
    "\"any\"",
    "\"all\"",
    "\"phrase\"",
    "<FTAnywordIndicator>",
    "<FTAllwordIndicator>",
    "\"lowercase\"",
    "\"uppercase\"",
    "<FTCasesensitiveIndicator>",
    "<FTCaseinsensitiveIndicator>",
    "<FTWithdiacriticsIndicator>",
    "<FTWithoutdiacriticsIndicator>",
    "<FTDiacriticsensitiveIndicator>",
    "<FTDiacriticinsensitiveIndicator>",
    "<FTWithstemIndicator>",
    "<FTWithoutstemIndicator>",
    "<FTWithThesaurusIndicator>",
    "<FTWithDefaultThesaurusIndicator>",
    "<FTWithoutThesaurusIndicator>",
    "<FTWithstopwordsIndicator>",
    "<FTWithDefaultstopwordsIndicator>",
    "<FTWithoutstopwordsIndicator>",
    "\"language\"",
    "<FTWithWildcardIndicator>",
    "<FTWithoutWildcardIndicator>",
    "\"ordered\"",
    "\"distance\"",
    "\"window\"",
    "\"occurs\"",
    "\"times\"",
    "<FTIgnoreIndicator>",
    "\"exactly\"",
    "\"without\"",
    "<FTAtleastIndicator>",
    "<FTAtmostIndicator>",
    "\"from\"",
    "\"words\"",
    "\"sentences\"",
    "\"paragraphs\"",
    "\"sentence\"",
    "\"paragraph\"",
    "\"same\"",
    "\"different\"",
    "<FTScoreVariable>",
    "\"weight\"",
    "<FTStartIndicator>",
    "<FTEndIndicator>",
    "<FTEntireIndicator>",
    "<FTAtStringLiteralIndicator>",
    "\"levels\"",
    "<FTRelationshipIndicator>",
    "<IntegerLiteral>",
    "<DecimalLiteral>",
    "<DoubleLiteral>",
    "<URILiteral>",
    "<URILiteralToOperator>",
    "<StringLiteral>",
    "<StringLiteralForKindTest>",
    "<XQueryVersion>",
    "<StringLiteralForVersion>",
    "\"encoding\"",
    "<AtURILiteral>",
    "<ModuleNamespace>",
    "<token of kind 68>",
    "<skip_>",
    "<token of kind 70>",
    "<NotOccurrenceIndicator>",
    "<token of kind 72>",
    "\"<?\"",
    "\"<?\"",
    "\"?>\"",
    "<AxisChild>",
    "<AxisDescendant>",
    "<AxisParent>",
    "<AxisAttribute>",
    "<AxisSelf>",
    "<AxisDescendantOrSelf>",
    "<AxisAncestor>",
    "<AxisFollowingSibling>",
    "<AxisPrecedingSibling>",
    "<AxisFollowing>",
    "<AxisPreceding>",
    "<AxisNamespace>",
    "<AxisAncestorOrSelf>",
    "<DefineFunction>",
    "<DeclareOption>",
    "<DeclareOrdering>",
    "\"ordered\"",
    "\"unordered\"",
    "<DeclareDefaultOrder>",
    "\"external\"",
    "\"or\"",
    "\"and\"",
    "\"div\"",
    "\"idiv\"",
    "\"mod\"",
    "\"*\"",
    "\"in\"",
    "<PITarget>",
    "<Prefix>",
    "<LocalPart>",
    "\"$\"",
    "<VarName>",
    "<ValidationMode>",
    "<SchemaModeForDeclareConstruction>",
    "\"?\"",
    "<DeclareConstruction>",
    "\"satisfies\"",
    "\"return\"",
    "\"then\"",
    "\"else\"",
    "\"default\"",
    "<DeclareXMLSpace>",
    "<DeclareBaseURI>",
    "\"preserve\"",
    "\"strip\"",
    "\"namespace\"",
    "<DeclareNamespace>",
    "<DeclareCopyNamespace>",
    "\"preserve\"",
    "\"no-preserve\"",
    "\"inherit\"",
    "\"no-inherit\"",
    "\",\"",
    "\",\"",
    "\"to\"",
    "\"where\"",
    "\"collation\"",
    "\"intersect\"",
    "\"union\"",
    "\"except\"",
    "\"as\"",
    "\"at\"",
    "\"case\"",
    "<Instanceof>",
    "<Castable>",
    "<RparAs>",
    "<Item>",
    "<ElementType>",
    "<AttributeType>",
    "<SchemaElementType>",
    "<SchemaAttributeType>",
    "<OrderedOpen>",
    "<UnorderedOpen>",
    "<ElementQNameLbrace>",
    "<AttributeQNameLbrace>",
    "<PINCNameLbrace>",
    "<PILbrace>",
    "<CommentLbrace>",
    "<ElementLbrace>",
    "<AttributeLbrace>",
    "<TextLbrace>",
    "<DeclareCollation>",
    "<DefaultElement>",
    "<DeclareDefaultElement>",
    "<DeclareDefaultFunction>",
    "\"type\"",
    "<VoidTok>",
    "<ImportSchemaToken>",
    "<ImportModuleToken>",
    "<Nmstart>",
    "<Nmchar>",
    "\"*\"",
    "\"*\"",
    "<NCNameColonStar>",
    "<StarColonNCName>",
    "\"/\"",
    "\"//\"",
    "\"/\"",
    "\"//\"",
    "\"=\"",
    "\"=\"",
    "\"is\"",
    "\"!=\"",
    "\"<=\"",
    "\"<<\"",
    "\">=\"",
    "\">>\"",
    "\"eq\"",
    "\"ne\"",
    "\"gt\"",
    "\"ge\"",
    "\"lt\"",
    "\"le\"",
    "\":=\"",
    "\"<\"",
    "\">\"",
    "\"-\"",
    "\"+\"",
    "\"-\"",
    "\"+\"",
    "\"?\"",
    "\"*\"",
    "\"+\"",
    "\"|\"",
    "\"(\"",
    "\"@\"",
    "\"[\"",
    "\"]\"",
    "\")\"",
    "\")\"",
    "<Some>",
    "<Every>",
    "<ForVariable>",
    "<LetVariable>",
    "<CastAs>",
    "<TreatAs>",
    "\"update\"",
    "\"{\"",
    "\"}\"",
    "\";\"",
    "\"insert\"",
    "\"delete\"",
    "\"replace\"",
    "<ValueOf>",
    "\"with\"",
    "\"do\"",
    "<AsLast>",
    "<AsFirst>",
    "\"into\"",
    "\"after\"",
    "\"before\"",
    "<UpdateOpenUpdateList>",
    "<UpdateLookaheadFor>",
    "<UpdateLookaheadLet>",
    "<UpdateLookaheadIf>",
    "<UpdateLookaheadInsert>",
    "<UpdateLookaheadReplace>",
    "<UpdateLookaheadDelete>",
    "<ValidateLbrace>",
    "<ValidateSchemaMode>",
    "<Digits>",
    "<DocumentLpar>",
    "<DocumentLparForKindTest>",
    "<DocumentLbrace>",
    "<NodeLpar>",
    "<CommentLpar>",
    "<TextLpar>",
    "<ProcessingInstructionLpar>",
    "<ElementTypeForKindTest>",
    "<ElementTypeForDocumentTest>",
    "<AttributeTypeForKindTest>",
    "<SchemaElementTypeForKindTest>",
    "<SchemaElementTypeForDocumentTest>",
    "<SchemaAttributeTypeForKindTest>",
    "<ProcessingInstructionLparForKindTest>",
    "<TextLparForKindTest>",
    "<CommentLparForKindTest>",
    "<NodeLparForKindTest>",
    "<IfLpar>",
    "<TypeswitchLpar>",
    "\",\"",
    "\",\"",
    "\";\"",
    "\"%%%\"",
    "\"\\\"\"",
    "\"\\\"\"",
    "\"\\\'\"",
    "\"\\\'\"",
    "\".\"",
    "\"..\"",
    "<OrderBy>",
    "<OrderByStable>",
    "\"ascending\"",
    "\"descending\"",
    "<EmptyGreatest>",
    "<EmptyLeast>",
    "<DefineVariable>",
    "<QNameForSequenceType>",
    "<QNameForAtomicType>",
    "<QNameForItemType>",
    "<QNameForPragma>",
    "<QNameForOption>",
    "<IDLpar>",
    "<KeyLpar>",
    "<QNameLpar>",
    "<NCNameForPrefix>",
    "<NCNameForPI>",
    "\"<![CDATA[\"",
    "\"<![CDATA[\"",
    "<CdataSectionEnd>",
    "<PredefinedEntityRef>",
    "<CharRef>",
    "<HexDigits>",
    "\"<\"",
    "\"<\"",
    "\">\"",
    "\"/>\"",
    "\"</\"",
    "\">\"",
    "\"=\"",
    "<TagQName>",
    "\"{\"",
    "\"{\"",
    "\"{{\"",
    "\"}}\"",
    "\"\\\"\\\"\"",
    "\"\\\'\\\'\"",
    "<ExtensionContentChar>",
    "<ElementContentChar>",
    "<QuotAttrContentChar>",
    "<AposAttrContentChar>",
    "<CommentContentChar>",
    "<CommentContentCharDash>",
    "<PIContentChar>",
    "<CDataSectionChar>",
    "<Comment>",
    "<CommentContents>",
    "\"(#\"",
    "\"#)\"",
    "\"(:\"",
    "<CommentContent>",
    "\":)\"",
    "\"<!--\"",
    "\"<!--\"",
    "\"-->\"",
    "<QName>",
    "<NCName>",
    "<S>",
    "<SForPI>",
    "<Char>",
    "\"}\"",
    "<WhitespaceChar>",
    "<Letter>",
    "<BaseChar>",
    "<Ideographic>",
    "<CombiningChar>",
    "<Digit>",
    "<Extender>",
    "<NotOperatorKeyword>",
    "<NotNumber>",
  };

}
