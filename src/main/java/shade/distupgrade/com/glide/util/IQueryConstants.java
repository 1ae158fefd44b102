/*
 * Defines operator keywords, markers and separators for query text, plus OPERATORS, an array of
 * operator tokens, and inherits the members of IConstants. Several keywords exist in two
 * spellings, with and without spaces, and many constants here are absent from OPERATORS, so a
 * check against that array does not cover every constant.
 */
package shade.distupgrade.com.glide.util;

/**
 * Constant to be used by GlideRecord and dependencies
 */
public interface IQueryConstants extends IConstants {
    /**
     * STARTSWITH and STARTS_WITH differ only by a space, as do ENDSWITH and ENDS_WITH. OPERATORS
     * lists only the unspaced form, so a lookup in that array misses "STARTS WITH" and "ENDS
     * WITH".
     */
    public static final String STARTSWITH = "STARTSWITH";
    public static final String STARTS_WITH = "STARTS WITH";
    public static final String SUBQUERY = "SUBQUERY";
    public static final String ENDSUBQUERY = "ENDSUBQUERY";

    public final static String GT_OR_EQUALS        = ">="; 
    public final static String LT_OR_EQUALS        = "<=";
    public final static String JOIN                = "JOIN";
    public final static String NOT_LIKE            = "NOT LIKE";
    public final static String ON                  = "ON";
    /**
     * NOT_ON has no space ("NOTON"), while NOT_LIKE has one ("NOT LIKE"), so match each exact
     * string rather than assume one pattern.
     */
    public final static String NOT_ON                 = "NOTON";  // there is case sensitiveness believe it or not
    public final static String BETWEEN             = "BETWEEN";
    public final static String ORDERBYDESC                = "ORDERBYDESC";
    public final static String ORDERBY             = "ORDERBY";
    public final static String GROUPBY             = "GROUPBY";
    public final static String TRENDBY             = "TRENDBY";
    public final static String DATEPART            = "DATEPART";
    public final static String RELATIVE            = "RELATIVE";
    
    public final static String ENDSWITH            = "ENDSWITH";
    public final static String ENDS_WITH           = "ENDS WITH";
    public final static String CALCULATED          = "CALCULATED";
    public final static String CONTAINS            = "CONTAINS";
    public final static String DOES_NOT_CONTAIN    = "DOES NOT CONTAIN";
    public final static String ISEMPTY             = "ISEMPTY";
    public final static String ISEMPTYSTRING       = "EMPTYSTRING";
    public final static String ISNOTEMPTY          = "ISNOTEMPTY";
    public final static String INSTANCEOF          = "INSTANCEOF";
    /**
     * IS_NULL and IS_NOT_NULL end with a trailing space, so equals("IS NULL") without it returns
     * false. Neither appears in OPERATORS.
     */
    public final static String IS_NULL               = "IS NULL ";
    public final static String IS_NOT_NULL           = "IS NOT NULL ";
    public final static String ANYTHING            = "ANYTHING";

    public final static String AND                 = "AND";
    public final static String OR                  = "OR";
    /**
     * OPERATORS lists only the literal "!="; the alias "<>" is not in it, and neither are AND and
     * OR.
     */
    public final static String NOT_EQUALS_ALIAS    = "<>";

    public final static String MATCH_PAT           = "MATCH_PAT";
    public final static String MATCHES_PATTERN     = "MATCHES PATTERN";
    public final static String MATCH_RGX           = "MATCH_RGX";
    public final static String MATCHES_REGEX       = "MATCHES REGEX";
    public final static String VALCHANGES          = "VALCHANGES";
    public final static String CHANGESTO           = "CHANGESTO";
    public final static String CHANGESFROM         = "CHANGESFROM";
    public final static String SAMEAS              = "SAMEAS";
    public final static String NSAMEAS             = "NSAMEAS";
    public final static String MORETHAN            = "MORETHAN";
    public final static String LESSTHAN            = "LESSTHAN";
    public final static String MATCHES             = "MATCHES";
    public final static String NOT_MATCHES         = "NOT MATCHES";
    public final static String DYNAMIC             = "DYNAMIC";
    public final static String EQUALTO             = "EQUALTO";
    public final static String ONE_IN              = "ONE IN";
    public final static String EXISTS              = "EXISTS";
    public final static String NOT_EXISTS          = "NOT EXISTS";
    public final static String GT_FIELD                   = "GT_FIELD";
    public final static String LT_FIELD                   = "LT_FIELD";
    public final static String GT_OR_EQUALS_FIELD         = "GT_OR_EQUALS_FIELD";
    public final static String LT_OR_EQUALS_FIELD         = "LT_OR_EQUALS_FIELD";
    public final static String VARIABLES_QUERY     = "HASVARIABLE"; 
    public final static String ITEM_VARIABLES_QUERY= "HASITEMVARIABLE"; 
    public final static String QUESTIONS_QUERY= "HASQUESTION";
    public final static String LABELS_QUERY= "HASLABEL";
    public final static String LENGTH_QUERY = "LENGTH";

    
    /**
     * Several entries come before shorter ones they contain: "!=" and ">=" before "=" and ">",
     * "NOT IN" before "IN", NOT_LIKE before "LIKE", ENDSUBQUERY before SUBQUERY, NOT_MATCHES
     * before MATCHES. A scan that stops at the first entry found in "a!=b" therefore returns "!="
     * (index 7) rather than "=" (index 10). NSAMEAS still follows SAMEAS, so the pattern does not
     * hold for every pair.
     */
    public static final String[] OPERATORS = new String[] {EQUALTO, SAMEAS, LABELS_QUERY, ITEM_VARIABLES_QUERY, VARIABLES_QUERY, QUESTIONS_QUERY, JOIN, "!=", GT_OR_EQUALS, LT_OR_EQUALS, "=", ">", "<", NSAMEAS, ISEMPTYSTRING, ISEMPTY, ISNOTEMPTY, INSTANCEOF,  CONTAINS, DOES_NOT_CONTAIN,  "NOT IN", ONE_IN, ANYTHING, "IN", NOT_LIKE, "LIKE", NOT_ON, ON, BETWEEN, ORDERBYDESC, ORDERBY, GROUPBY, TRENDBY, DATEPART, RELATIVE, STARTSWITH, ENDSWITH, ENDSUBQUERY, SUBQUERY, MATCH_PAT, MATCH_RGX, VALCHANGES, CHANGESTO, CHANGESFROM, DYNAMIC, MORETHAN, LESSTHAN, NOT_MATCHES, MATCHES, GT_FIELD, LT_FIELD, GT_OR_EQUALS_FIELD, LT_OR_EQUALS_FIELD, LENGTH_QUERY };
    
    /**
     * NEWQUERY and ENDQUERY are two-letter tokens; neither they nor GOTO is listed in OPERATORS.
     */
    public static final String NEWQUERY           = "NQ";
    public static final String ENDQUERY           = "EQ";
    public static final String GOTO                = "GOTO";

    /**
     * The caret is a regular-expression anchor, so String.split must be given "\\^" or
     * Pattern.quote("^") to split on this separator.
     */
    public final static String QUERY_TERM_SEPERATOR = "^";

    public final static String REF_DISPLAY_VALUE = "display_value";
    public final static String REF_TABLE         = "display_table";
    
    public final static String EMPTY_STRING        = "(empty string)";
    public final static String TIMEZONEMARKER      = "TZ:";
    public final static String TIMEZONE_MARKER_NEEDED = "TZMNEEDED";

    /**
     * The suffix begins with its own dot, so appending it to a name gives "name.MTM" with no extra
     * separator.
     */
    public final static String MANY_TO_MANY_SUFFIX = ".MTM";
 
}
