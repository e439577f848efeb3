/*
 * Implements a SAX XMLReader as one token-driven state machine. Each parse overload refuses to
 * start while another parse is running, wraps its input in an InputReader, and hands it to
 * parseInput. parseInput switches on `state` for each token from the reader and sends elements,
 * text, CDATA and processing instructions to the ContentHandler. Entity declarations go to the
 * shared EntityDecoder, which later decodes text and attribute values. Nested constructs such as
 * name parts, quoted values, comments and literals push a return state on stateStack and resume it
 * with popState, often re-feeding the current token. Text collects in the shared char buffer
 * starting at tokenStart. Each start tag saves the enclosing element's namespace scope on two
 * stacks, and emitElement restores that scope at the matching end tag.
 */
package com.quavatec.xml;

import com.quavatec.browser.Environment;
import com.quavatec.util.TextUtils;
import com.quavatec.xml.xb.AttributeCollector;

import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

public class XMLParser implements XMLReader {

    private static final String FEATURE_BASE = "http://xml.org/sax/features/";
    
    /**
     * Feature URIs checked by getFeature and setFeature. Only the first two can be read or set;
     * the other three are recognized but make both methods throw SAXNotSupportedException.
     */
    private static final String NAMESPACES_FEATURE =
        "http://xml.org/sax/features/namespaces";
    private static final String NAMESPACE_PREFIXES_FEATURE =
        "http://xml.org/sax/features/namespace-prefixes";
    private static final String VALIDATION_FEATURE =
        "http://xml.org/sax/features/validation";
    private static final String EXTERNAL_GENERAL_ENTITIES_FEATURE =
        "http://xml.org/sax/features/external-general-entities";
    private static final String EXTERNAL_PARAMETER_ENTITIES_FEATURE =
        "http://xml.org/sax/features/external-parameter-entities";
    
    static final String CDATA = "CDATA";
    
    // Parser flags.
    boolean namespaces = true;
    boolean namespacePrefixes = false;
    /**
     * Set by every parse overload for the length of the call, and cleared in a finally block.
     * While it is true, parse rejects a second call and setFeature refuses to change the namespace
     * features.
     */
    boolean parsing = false;

    // Parser state.
    char buffer[] = new char[4096];
    /**
     * Number of chars of buffer in use. The pending text run is buffer[tokenStart, bufferLength).
     */
    int bufferLength;
    /**
     * Set only by the byte-array parse. When no encoding is passed, it falls back to the
     * default_charset environment property.
     */
    String encoding;
    /**
     * Namespace URI from the nearest xmlns attribute. emitElement applies it to unprefixed element
     * names and restores the enclosing value at each end tag.
     */
    String defaultNamespace;
    
    // Event recipients
    EntityResolver entityResolver;
    DTDHandler dtdHandler;
    ContentHandler contentHandler;
    ErrorHandler errorHandler;
    /**
     * Maps a prefix to its PrefixMapping for resolvePrefix. An entry is removed when the element
     * that declared it ends.
     */
    Hashtable prefixMappings = PrefixMapping.createTable();
    /**
     * Created lazily. One entry is pushed per start-tag name (the enclosing defaultNamespace) and
     * one is popped per end tag.
     */
    Stack savedDefaultNamespaces;
    /**
     * Holds the enclosing element's declaredPrefixes. A new start-tag name pushes the current
     * value, and emitElement pops it back at an end tag.
     */
    Stack namespaceStack = new Stack<>();
    /**
     * Prefixes declared by xmlns:... on the current element, in declaration order. It is null when
     * the element declares none.
     */
    Vector declaredPrefixes;
    
    /**
     * Set only by checkContentType. It makes decodeEntities and decodeChars use the
     * single-character decodeChar in place of decodeString.
     */
    boolean xhtml;  // true if parsing XHTML!
    /**
     * Entity declarations from a DTD are added to this decoder through storeEntity, so later text
     * and attribute values decode them. clone hands the same decoder object to the nested parser.
     */
    EntityDecoder entityDecoder = EntityDecoder.forContentType("text/xml");
    boolean attributeQuotes = true;
    
    /**
     * Parser state enumeration.
     */
    static final int 
        STATE_TEXT = 0,
        STATE_TAG_START = 1,
        STATE_TAG_END = 2,
        STATE_PI = 3,
        STATE_TAG_NAME = 4,
        STATE_TAG_ATTRS = 5,
        STATE_ATTR_VALUE_START = 6,
        STATE_ATTR_EQUALS = 7,
        STATE_DQ_VALUE = 8,
        STATE_SQ_VALUE = 9,
        STATE_TAG_CLOSE = 10,
        STATE_ATTR_DONE = 12,
        STATE_PI_DATA = 13,
        STATE_PI_END = 14,
        STATE_COMMENT = 15,
        STATE_TAG_NAME_END = 16,
        STATE_CDATA_KEYWORD = 17,
        STATE_CDATA_BRACKET = 18,
        STATE_CDATA_BODY = 19,
        STATE_CONTENT = 20,
        STATE_MARKUP_DECL = 21,     
        STATE_DTD = 50,
        STATE_DOCTYPE_NAME = 51,
        STATE_DOCTYPE_ID = 52,
        STATE_DOCTYPE_LITERAL = 53,
        STATE_DTD_END = 54,
        STATE_ENTITY_DECL = 55,
        STATE_ENTITY_ID = 56,
        STATE_NDATA = 57;
    
    /**
     * Keyword kind understood by matchesKeyword. Any other kind makes it return false.
     */
    static final int NAME_KIND = 1;
    
    /**
     * Current parseInput state, one of the STATE_ constants above.
     */
    int state;
    /**
     * Buffer index where the current text run begins. growBuffer moves the run to the front and
     * resets this to 0.
     */
    int tokenStart;
    /**
     * True for `</name>` and for a self-closing `<name/>`. It is cleared only when STATE_TEXT sees
     * '<', and emitElement reads it to decide between start and end handling.
     */
    boolean endTag;
    /**
     * Set by a '/' inside a start tag, so that emitElement sends startElement before endElement
     * for the self-closing element.
     */
    boolean startPending;
    /**
     * Return states for the nested sub-machines. The entries are boxed Integers.
     */
    Stack stateStack = new Stack<>();
    /**
     * Created fresh by openQuote to collect a quoted value. States that wait for a literal treat a
     * non-null valueBuf as "a quoted value has just closed", and they set it back to null once
     * consumed.
     */
    StringBuffer valueBuf;

    public XMLParser() {
        super();
    }
    
    /**
     * Copies configuration only: both namespace flags, all four handlers and the entity decoder,
     * which is shared rather than copied. Parse state and the xhtml flag start fresh, so
     * handleEntity can run a nested parse without disturbing this one.
     */
    protected Object clone() {
        XMLParser other = new XMLParser();
        other.namespaces = namespaces;
        other.namespacePrefixes = namespacePrefixes;
        other.entityResolver = entityResolver;
        other.dtdHandler = dtdHandler;
        other.contentHandler = contentHandler;
        other.errorHandler = errorHandler;
        other.entityDecoder = entityDecoder;
        return other;
    }
    
    /**
     * Look up the value of a feature.
     *
     * <p>The feature name is any fully-qualified URI.</p>
     *
     * @param name The feature name, which is a fully-qualified URI.
     * @return The current value of the feature (true or false).
     * @exception SAXNotRecognizedException If the feature
     *            value can't be assigned or retrieved.
     * @exception SAXNotSupportedException When the
     *            XMLReader recognizes the feature name but 
     *            cannot determine its value at this time.
     * @see #setFeature
     */
    public boolean getFeature(String name)
    throws SAXNotRecognizedException, SAXNotSupportedException {
        if (name.equals(NAMESPACES_FEATURE)) {
            return namespaces;
        } else if (name.equals(NAMESPACE_PREFIXES_FEATURE)) {
            return namespacePrefixes;
        } else if (name.equals(VALIDATION_FEATURE) ||
            name.equals(EXTERNAL_GENERAL_ENTITIES_FEATURE) ||
            name.equals(EXTERNAL_PARAMETER_ENTITIES_FEATURE)) {
            // Validation and external-entity loading are recognized names, but no value is
            // reported for them.
            throw new SAXNotSupportedException("Feature: " + name);
        } else {
            throw new SAXNotRecognizedException("Feature: " + name);
        }
    }

    /**
     * Set the value of a feature.
     *
     * <p>The feature name is any fully-qualified URI.  It is possible
     * for an XMLReader to recognize a feature name but to be unable to set
     * its value.</p>
     *
     * @param name The feature name, which is a fully-qualified URI.
     * @param value The requested value of the feature (true or false).
     * @exception SAXNotRecognizedException If the feature
     *            value can't be assigned or retrieved.
     * @exception SAXNotSupportedException When the
     *            XMLReader recognizes the feature name but 
     *            cannot set the requested value.
     * @see #getFeature
     */
    public void setFeature(String name, boolean value)
    throws SAXNotRecognizedException, SAXNotSupportedException {
        if (name.equals(NAMESPACES_FEATURE)) {
            // Throws SAXNotSupportedException while a parse is running, so the flag never changes
            // mid-document.
            checkNotParsing("feature", name);
            namespaces = value;
            // Keeps at least one of the two flags true. For example, setting namespaces to false
            // while namespacePrefixes is false turns namespacePrefixes on.
            if (!namespaces && !namespacePrefixes) {
                namespacePrefixes = true;
            }
            return;
        }
        if (name.equals(NAMESPACE_PREFIXES_FEATURE)) {
            checkNotParsing("feature", name);
            namespacePrefixes = value;
            // Mirror of the rule above. Turning prefixes off while namespaces are off turns
            // namespaces back on.
            if (!namespacePrefixes && !namespaces) {
                namespaces = true;
            }
            return;
        } 
        // These features are recognized but can't be set to any value, not even false.
        if (name.equals(VALIDATION_FEATURE) ||
            name.equals(EXTERNAL_GENERAL_ENTITIES_FEATURE) ||
            name.equals(EXTERNAL_PARAMETER_ENTITIES_FEATURE)) {
            throw new SAXNotSupportedException("Feature: " + name);
        } else {
            throw new SAXNotRecognizedException("Feature: " + name);
        }        
    }

    /**
     * Look up the value of a property. No properties are recognized.
     *
     * @param name The property name, which is a fully-qualified URI.
     * @return Never returns.
     * @exception SAXNotRecognizedException Always.
     * @exception SAXNotSupportedException Not thrown.
     * @see #setProperty
     */
    public Object getProperty(String name)
    throws SAXNotRecognizedException, SAXNotSupportedException {
        throw new SAXNotRecognizedException("Property: " + name);
    }

    /**
     * Set the value of a property. No properties are recognized.
     *
     * @param name The property name, which is a fully-qualified URI.
     * @param value The requested value for the property.
     * @exception SAXNotRecognizedException Always.
     * @exception SAXNotSupportedException Not thrown.
     * @see #getProperty
     */
    public void setProperty(String name, Object value)
    throws SAXNotRecognizedException, SAXNotSupportedException {
        throw new SAXNotRecognizedException("Property: " + name);
    }

    /**
     * Allow an application to register an entity resolver.
     *
     * @param resolver The entity resolver.
     */
    public void setEntityResolver(EntityResolver resolver) {
        // Unlike the handler setters, this accepts null. With no resolver, openExternal returns
        // null and external entities read as empty text.
        entityResolver = resolver;
    }

    /**
     * Return the current entity resolver.
     *
     * @return The current entity resolver, or null if none was set.
     * @see #setEntityResolver
     */
    public EntityResolver getEntityResolver() {
        return entityResolver;
    }

    /**
     * Allow an application to register a DTD event handler.
     *
     * @param handler The DTD event handler.
     */
    public void setDTDHandler(DTDHandler handler) {
        // A null argument is ignored and the previous handler stays. The same holds for the
        // content and error handler setters.
        if (handler!=null) {
            dtdHandler = handler;
        }
    }

    /**
     * Return the current DTD handler.
     *
     * @return The current DTD handler, or null if none was set.
     * @see #setDTDHandler
     */
    public DTDHandler getDTDHandler() {
        return dtdHandler;
    }

    /**
     * Allow an application to register a content event handler.
     *
     * @param handler The content event handler.
     */
    public void setContentHandler(ContentHandler handler) {
        if (handler!=null) {
            contentHandler = handler;
        }
    }

    /**
     * Return the current content handler.
     *
     * @return The current content handler, or null if none was set.
     * @see #setContentHandler
     */
    public ContentHandler getContentHandler() {
        return contentHandler;
    }

    /**
     * Allow an application to register an error event handler.
     *
     * @param handler The error handler.
     */
    public void setErrorHandler(ErrorHandler handler) {
        if (handler!=null) {
            errorHandler = handler;
        }
    }

    /**
     * Return the current error handler.
     *
     * @return The current error handler, or null if none was set.
     * @see #setErrorHandler
     */
    public ErrorHandler getErrorHandler() {
        return errorHandler;
    }
    
    public void parse(InputSource source) throws IOException, SAXException {
        // parsing is a plain field with no locking. It only rejects a nested call on the same
        // instance, such as a handler calling parse again.
        if (parsing) {
            throw new SAXException("Parser is already in use");
        }
        parsing = true;
        try {
            parseInput(new InputReader(source));
        } finally {
            // Cleared even when parseInput throws, so the parser can be used again after an error.
            parsing = false;
        }
    }
    
    public void parse(String systemId) throws IOException, SAXException {
        // Wraps the system id in an InputSource and uses the InputSource overload.
        parse(new InputSource(systemId));
    }
    
    public void parse(byte data[], String encoding, int offset)
    throws IOException, SAXException {
        if (parsing) {
            throw new SAXException("Parser is already in use");
        }
        // The encoding is recorded only after the in-use check passes, and it is stored in the
        // field before parsing starts.
        this.encoding = encoding != null ? encoding
            : Environment.getProperty("default_charset");
        parsing = true;
        try {
            parseInput(new InputReader(data, offset, this.encoding));
        } finally {
            parsing = false;
        }
    }
    
    public void parse(char data[], int offset) throws IOException, SAXException {
        if (parsing) {
            throw new SAXException("Parser is already in use");
        }
        parsing = true;
        try {
            // offset is where parsing starts within data.
            parseInput(new InputReader(data, offset));
        } finally {
            parsing = false;
        }
    }
    
    void checkContentType(String contentType) {
        // Only "text/xhtml" changes anything. It switches entity decoding to the XHTML decoder in
        // single-character mode. Any other type leaves the current decoder and xhtml flag as they
        // are, and nothing here switches them back.
        if ("text/xhtml".equals(contentType)) {
            entityDecoder = EntityDecoder.forContentType("text/xhtml");
            xhtml = true;
        }
    }
    
    private void checkNotParsing(String type, String name)
    throws SAXNotSupportedException {
        // Shared guard for setFeature. The message names the kind and the URI that was refused.
        if (parsing) {
        throw new SAXNotSupportedException("Cannot change "
            + type + ' ' + name + " while parsing");
        }
    }
    
    void parseInput(InputReader input) throws SAXException {
        // Locals hold the partial results of the DOCTYPE and ENTITY sub-machines. isPublic says
        // whether the next literal is a public or a system id. quotes counts the "--" seen before
        // a comment's closing '>'.
        boolean isParameter = false;
        boolean isPublic = false;
        // When a state sets this, the next nextToken call is asked to deliver the current token
        // again, so the state switched to also sees it.
        boolean reprocess = false;
        state = STATE_TEXT;
        bufferLength = 0;
        tokenStart = 0;
        int quotes = 0;
        AttributeCollector attrs = null;
        String entityName = null;
        String extId = null, sysId = null;
        StringBuffer qNameBuf = null;
        StringBuffer piBuf = null;
        valueBuf = null;
        StringBuffer attrName = null;
        StringBuffer tagBuf = null;
        InputReader.Token item;
        // startDocument is sent before any token is read. endDocument is sent only when the loop
        // reaches the end of input, so a parse error that throws skips it.
        notifyDocument(true);
        while ((item = input.nextToken(reprocess)) != null) {
            // Token type 0 is a single character.
            boolean isChar = item.getType() == 0;
            // Non-char tokens get ch == 0, which matches no character the states test for.
            char ch = isChar ? item.getChar() : (char) 0;
            reprocess = false;
            switch (state) {
                case STATE_TEXT:
                    // '<' starts markup, and tagBuf is renewed so that no earlier tag name leaks
                    // into the next one.
                    if (isChar && ch == '<') {    // markup start
                        endTag = false;
                        state = STATE_TAG_START;
                        tagBuf = new StringBuffer();
                        break;
                    }
                    if (item.getType() == 2) {    // comment start
                        // STATE_TEXT is pushed so the comment returns here. Text on either side of
                        // the comment stays separate.
                        pushState(STATE_TEXT);
                        state = STATE_COMMENT;
                        break;
                    }
                    // Any other token starts a new text run at the current buffer end, which
                    // emitCharacters later reads from tokenStart.
                    tokenStart = bufferLength;
                    if (!isChar) {
                        appendToken(item);
                    } else {
                        appendChar(ch);
                    }
                    state = STATE_CONTENT;
                    break;
                    
                case STATE_CONTENT:
                    if (item.getType() == 2) {    // comment start
                        // The comment returns to STATE_CONTENT, so text before and after a comment
                        // is emitted as one run. For example, `a<!--x-->b` gives one characters
                        // call covering "ab".
                        pushState(STATE_CONTENT);
                        state = STATE_COMMENT;
                        break;
                    }
                    if (!isChar) {
                        appendToken(item);
                    } else if (ch == '<') {
                        // The run is entity-decoded and emitted. The '<' is then re-fed to
                        // STATE_TEXT so markup starts in one place only.
                        emitCharacters(tokenStart, bufferLength - tokenStart);
                        reprocess = true;
                        state = STATE_TEXT;
                    } else {
                        appendChar(ch);
                    }
                    break;
                    
                case STATE_TAG_START:
                    // Expecting either '/', '!' '?' or a tag name:
                    if (!isChar) {       // Tag name:
                        // The first name part must start with a letter or '_'. A name that fails
                        // makes reportError throw.
                        if (!matchesKeyword(NAME_KIND, item.getChars(),
                            item.getOffset(), item.getLength())) {
                            reportError(state, input.getLine(), input.getColumn());
                            break;
                        }
                        // For a start tag only, the enclosing element's prefix list and default
                        // namespace are saved before this tag's xmlns attributes can change them.
                        // emitElement undoes this at the matching end tag.
                        if (!endTag) {
                            namespaceStack.push(declaredPrefixes);
                            declaredPrefixes = null;
                            if (savedDefaultNamespaces == null) {
                                savedDefaultNamespaces = new Stack<>();
                            }
                            savedDefaultNamespaces.push(defaultNamespace);
                        }
                        attrs = new AttributeCollector();
                        tagBuf.append(item.getChars(), item.getOffset(), item.getLength());
                        // STATE_TAG_ATTRS is the return state once the name is complete. Because
                        // qNameBuf aliases tagBuf, the parts that STATE_TAG_NAME_END adds go
                        // straight into the tag name. For example, "svg", ':', "rect" builds
                        // "svg:rect".
                        pushState(STATE_TAG_ATTRS);
                        qNameBuf = tagBuf;
                        state = STATE_TAG_NAME;
                    } else {
                        switch (ch) {
                            case '!':           // Declaration or CDATA:
                                state = STATE_MARKUP_DECL;
                                break;
                            case '?':           // Processing Instruction:
                                state = STATE_PI;
                                break;
                            case '/':           // End tag header:
                                // The state stays STATE_TAG_START so the following token is read
                                // as the end tag's name.
                                endTag = true;
                                break;
                            default:            // Illegal token:
                                reportError(state, input.getLine(), input.getColumn());
                        }
                    }
                    break;
                    
                case STATE_MARKUP_DECL:
                    // After "<!", a '[' can only begin a CDATA section.
                    if (isChar) {
                        if (ch == '[') {
                            state = STATE_CDATA_KEYWORD;
                        } else {
                            reportError(state, input.getLine(), input.getColumn());
                        }
                        break;
                    }
                    if (TextUtils.matches("DOCTYPE", item.getChars(),
                        item.getOffset(), item.getLength())) {
                        state = STATE_DOCTYPE_NAME;
                    } else if (TextUtils.matches("ENTITY", item.getChars(),
                        item.getOffset(), item.getLength())) {
                        state = STATE_ENTITY_DECL;
                    } else {
                        // Any other declaration keyword is skipped up to its closing '>' without
                        // being reported.
                        state = STATE_TAG_END;
                    }
                    break;
                    
                case STATE_CDATA_KEYWORD:
                    // The keyword after "<![" must be exactly CDATA.
                    if (!isChar &&
                        TextUtils.matches("CDATA", item.getChars(),
                        item.getOffset(), item.getLength())) {
                        state = STATE_CDATA_BRACKET;
                    } else {
                        reportError(state, input.getLine(), input.getColumn());
                        state = STATE_TEXT;
                    }
                    break;
                    
                case STATE_CDATA_BRACKET:
                    if (!isChar || ch != '[') {
                        reportError(state, input.getLine(), input.getColumn());
                        state = STATE_TEXT;
                    } else {
                        state = STATE_CDATA_BODY;
                        // The CDATA text run starts at the current buffer end.
                        tokenStart = bufferLength;
                    }
                    break;
                case STATE_CDATA_BODY:
                    // At the end of the section the collected text is emitted without entity
                    // decoding, so "&x;" stays literal. An empty section emits nothing. Whitespace
                    // is still normalized by appendChar and appendToken.
                    if (item.getType() == 3) {    // end of CDATA section
                        if (tokenStart < bufferLength) {
                            emitRaw(tokenStart, bufferLength - tokenStart);
                        }
                        state = STATE_TEXT;
                    } else {
                        if (!isChar) {
                            appendToken(item);
                        } else {
                            appendChar(ch);
                        }
                    }
                    break;
                    
                case STATE_DTD:
                    // Inside the internal subset, name tokens and other words are ignored. Only
                    // comment starts, '<' and ']' matter.
                    if (!isChar) {
                        if (item.getType() == 2) {    // comment start
                            pushState(STATE_DTD);
                            state = STATE_COMMENT;
                        }
                        break;
                    }
                    if (ch == '<') {
                        // '<' reuses the tag-start path, so "<!ENTITY" reaches STATE_MARKUP_DECL
                        // and then STATE_ENTITY_DECL.
                        state = STATE_TAG_START;
                    } else if (ch == ']') {
                        state = STATE_DTD_END;
                    }
                    break;
                    
                case STATE_DTD_END:
                    // Everything after ']' is skipped until the '>' that closes the DOCTYPE.
                    if (isChar && ch == '>') {
                        state = STATE_TEXT;
                    }
                    break;
                    
                case STATE_DOCTYPE_NAME:
                    if (!isChar) {
                        // The first name token after DOCTYPE is the root element name. Both ids
                        // are cleared for this declaration.
                        entityName = new String(item.getChars(),
                            item.getOffset(), item.getLength());
                        extId = sysId = null;
                        state = STATE_DOCTYPE_ID;
                    }
                    break;
                    
                case STATE_DOCTYPE_ID:
                    if (!isChar) {
                        // After PUBLIC or SYSTEM, STATE_DOCTYPE_LITERAL opens the next quote and
                        // returns here once the literal has been stored.
                        if (TextUtils.matches("PUBLIC", item.getChars(),
                            item.getOffset(), item.getLength())) {
                            isPublic = true;
                            pushState(STATE_DOCTYPE_ID);
                            state = STATE_DOCTYPE_LITERAL;
                        } else if (TextUtils.matches("SYSTEM", item.getChars(),
                            item.getOffset(), item.getLength())) {
                            isPublic = false;
                            pushState(STATE_DOCTYPE_ID);
                            state = STATE_DOCTYPE_LITERAL;
                        } 
                        break;
                    }
                    if (ch == '[' || ch == '>') {
                        // '[' enters the internal subset and '>' ends the DOCTYPE. In both cases
                        // an XHTML check runs if a public or system id was seen.
                        state = ch == '[' ? STATE_DTD : STATE_TEXT;
                        if (sysId != null || extId != null) {
                            checkXhtmlDoctype(entityName, extId, sysId);
                        }
                        break;
                    }
                    if (ch == '\'' || ch == '"') {
                        // A quote here is the system literal that follows a PUBLIC id. For
                        // example, in `PUBLIC "p" "s"`, the second quote lands here, and the quote
                        // is re-fed so STATE_DOCTYPE_LITERAL can open it.
                        isPublic = false;
                        reprocess = true;
                        pushState(STATE_DOCTYPE_ID);
                        state = STATE_DOCTYPE_LITERAL;
                    }
                    break;
                    
                case STATE_DOCTYPE_LITERAL:
                    // Runs on the first token after the closing quote. The value is stored as the
                    // public or system id according to isPublic, and that token is re-fed to the
                    // pushed return state.
                    if (valueBuf != null) {
                        if (isPublic) {
                            extId = valueBuf.toString();
                        } else {
                            sysId = valueBuf.toString();
                        }
                        valueBuf = null;
                        reprocess = true;
                        state = popState();
                        break;
                    }
                    if (isChar && (ch == '\'' || ch == '"')) {
                        // The return state pushed by openQuote is STATE_DOCTYPE_LITERAL itself, so
                        // the closing quote comes back here to store the value.
                        state = openQuote(ch, state);
                    }
                    break;
                    
                case STATE_ENTITY_DECL:
                    if (!isChar) {
                        // The first name token is the entity's name. A '%' seen before it marks a
                        // parameter entity.
                        qNameBuf = new StringBuffer();
                        qNameBuf.append(item.getChars(), item.getOffset(),
                            item.getLength());
                        isParameter = false;
                        extId = sysId = null;
                        state = STATE_ENTITY_ID;
                        break;
                    }
                    if (ch == '%') {
                        isParameter = true;
                    }
                    break;
                    
                case STATE_ENTITY_ID:
                    // A non-null valueBuf here means an entity value literal has just closed,
                    // because STATE_DOCTYPE_LITERAL nulls valueBuf before returning. The entity is
                    // registered at once, and its ids are cleared so the closing '>' does not
                    // register it again.
                    if (valueBuf != null) {
                        handleEntity(input, extId, sysId, qNameBuf.toString(),
                            valueBuf.toString(), isParameter);
                        valueBuf = null;
                        extId = sysId = null;
                    }
                    if (!isChar) {
                        if (TextUtils.matches("PUBLIC", item.getChars(),
                            item.getOffset(), item.getLength())) {
                            isPublic = true;
                            pushState(STATE_ENTITY_ID);
                            state = STATE_DOCTYPE_LITERAL;
                            break;
                        }
                        if (TextUtils.matches("SYSTEM", item.getChars(),
                            item.getOffset(), item.getLength())) {
                            isPublic = false;
                            pushState(STATE_ENTITY_ID);
                            state = STATE_DOCTYPE_LITERAL;
                            break;
                        }
                        if (TextUtils.matches("NDATA", item.getChars(),
                            item.getOffset(), item.getLength())) {
                            // An NDATA entity keeps no ids, so its '>' loads nothing. STATE_NDATA
                            // skips to the notation name.
                            extId = sysId = null; // an unparsed entity is not read
                            state = STATE_NDATA;
                        }
                        break;
                    }
                    if (ch == '>') {
                        // An external entity with no literal value is registered at '>' with an
                        // empty value. For example, `<!ENTITY e SYSTEM "e.txt">` reaches this
                        // point with sysId "e.txt".
                        if (extId != null || sysId != null) // an external entity with no literal value
                            handleEntity(input, extId, sysId, qNameBuf.toString(), "", isParameter);
                        state = STATE_DTD;
                    } else if ((ch == '\'' || ch == '"') && extId != null && sysId == null) {
                        isPublic = false; // the system literal after a PUBLIC id
                        reprocess = true;
                        pushState(STATE_ENTITY_ID);
                        state = STATE_DOCTYPE_LITERAL;
                    } else if (ch == '\'' || ch == '"') {
                        // Any other quote opens the entity's literal value. It returns here, where
                        // the valueBuf check above consumes it.
                        state = openQuote(ch, STATE_ENTITY_ID);
                    }
                    break;
                    
                case STATE_NDATA:
                    if (!isChar) {
                        // The notation name token ends the NDATA clause and returns to
                        // STATE_ENTITY_ID to wait for '>'.
                        state = STATE_ENTITY_ID;
                    }
                    break;
                    
                case STATE_TAG_NAME:    // After a name part; '-' or ':' continue it
                    if (isChar) {
                        // '-' and ':' join name parts. Any other char ends the name, and that char
                        // is re-fed to the pushed return state, either STATE_TAG_ATTRS or
                        // STATE_ATTR_EQUALS.
                        if (ch != '-' && ch != ':') {
                            reprocess = true;
                            state = popState();
                            break;
                        }
                        qNameBuf.append(ch);
                        state = STATE_TAG_NAME_END;
                    } else {
                        // Two name tokens in a row with no separator is an error.
                        reportError(state, input.getLine(), input.getColumn());
                    }
                    break;
                    
                case STATE_TAG_NAME_END:
                    // The part after '-' or ':' is appended, and the name may continue again.
                    if (!isChar) {       // Still on name
                        qNameBuf.append(item.getChars(), item.getOffset(),
                            item.getLength());
                        state = STATE_TAG_NAME;
                    } else if (ch == ' ' || ch == '\n' || ch == '\t') {
                        // Whitespace straight after a '-' or ':' ends the name without another
                        // part.
                        state = popState();
                    } else {
                        reportError(state, input.getLine(), input.getColumn());
                    }
                    break;
                    
                case STATE_TAG_ATTRS:
                    if (!isChar) {   // Possible attribute name start:
                        // An attribute name follows the same first-character rule as a tag name.
                        if (!matchesKeyword(NAME_KIND, item.getChars(),
                            item.getOffset(), item.getLength())) {
                            reportError(state, input.getLine(), input.getColumn());
                            break;
                        }
                        qNameBuf = new StringBuffer();
                        qNameBuf.append(item.getChars(), item.getOffset(), item.getLength());
                        // attrName aliases qNameBuf, so name parts added by STATE_TAG_NAME_END
                        // become part of the attribute name. STATE_ATTR_EQUALS is the return
                        // state.
                        attrName = qNameBuf;
                        pushState(STATE_ATTR_EQUALS);
                        state = STATE_TAG_NAME;
                        break;
                    }
                    switch (ch) {
                        case '>':
                            // The '>' is re-fed to STATE_TAG_CLOSE, which emits the element.
                            reprocess = true;
                            state = STATE_TAG_CLOSE;
                            break;
                        case ' ':
                        case '\n':
                        case '\t':
                            break;
                        case '?':
                            // A '?' sends the tag to STATE_PI_END, which reports tagBuf as a
                            // processing instruction if '>' follows.
                            state = STATE_PI_END;
                            break;
                        case '/':
                            // Marks a self-closing tag. emitElement then sends startElement and
                            // endElement together.
                            endTag = true;
                            startPending = true;
                            state = STATE_TAG_CLOSE;
                            break;
                        default:
                            reportError(state, input.getLine(), input.getColumn());
                    }
                    break;
                    
                case STATE_ATTR_EQUALS:
                    if (!isChar) {
                        // Attributes must have a value. Whitespace may come before '=', but any
                        // other token is an error.
                        reportError(state, input.getLine(), input.getColumn());
                    } else if (ch == '=') {
                        state = STATE_ATTR_VALUE_START;
                    } else if (ch != ' ' && ch != '\n' && ch != '\t') {
                        reportError(state, input.getLine(), input.getColumn());
                    }
                    break;
                    
                case STATE_ATTR_VALUE_START:
                    // When attributeQuotes is false, this state returns without looking at the
                    // token.
                    if (!attributeQuotes) {
                        break;
                    }
                    if (!isChar) {
                        reportError(state, input.getLine(), input.getColumn());
                    } else if (ch == ' ' || ch == '\n' || ch == '\t') {
                        break;
                    } else if (ch != '"' && ch != '\'') {
                        reportError(state, input.getLine(), input.getColumn());
                        break;
                    } else {
                        // The value is collected into a new valueBuf, with STATE_ATTR_DONE as the
                        // return state.
                        state = openQuote(ch, STATE_ATTR_DONE);
                    }
                    break;
                    
                case STATE_DQ_VALUE:
                    // Value text is copied as is, with no whitespace normalization and no entity
                    // decoding; addAttribute decodes it later. A single quote inside a
                    // double-quoted value is plain text.
                    if (!isChar) {
                        valueBuf.append(item.getChars(), item.getOffset(), item.getLength());
                        break;
                    }
                    if (ch == '"') {
                        state = popState();
                    } else {
                        valueBuf.append(ch);
                    }
                    break;
                    
                case STATE_SQ_VALUE:
                    if (!isChar) {
                        valueBuf.append(item.getChars(), item.getOffset(), item.getLength());
                        break;
                    }
                    // Only the matching single quote closes this value.
                    if (ch == '\'') {
                        state = popState();
                    } else {
                        valueBuf.append(ch);
                    }
                    break;
                    
                case STATE_ATTR_DONE:
                    // Runs on the token after the closing quote. The attribute is added, then that
                    // token is re-fed to STATE_TAG_ATTRS. For example, in `a="1">`, the '>'
                    // arrives here and then closes the tag.
                    addAttribute(attrs, attrName.toString(), valueBuf.toString());
                    valueBuf = null;
                    reprocess = true;
                    state = STATE_TAG_ATTRS;
                    break;
                    
                case STATE_TAG_CLOSE:
                    if (isChar && ch == '>') {
                        // Start, end and self-closing tags all finish here. emitElement reads
                        // endTag and startPending to decide which events to send.
                        emitElement(tagBuf.toString(), attrs);
                        state = STATE_TEXT;
                    } else {
                        reportError(state, input.getLine(), input.getColumn());
                    }
                    break;
                    
                case STATE_TAG_END:
                    // Skip an unhandled declaration up to its closing '>':
                    if (isChar) {
                        if (ch == '>') {
                            valueBuf = null;
                            state = STATE_TEXT;
                        } else if (ch == '"' || ch == '\'') {
                            state = openQuote(ch, STATE_TAG_END);
                        }
                    }
                    break;
                    
                case STATE_COMMENT:
                    if (isChar) {
                        // The comment ends only at a '>' that directly follows a word token ending
                        // in "--". Any other char clears that mark.
                        if (ch == '>' && quotes > 1) {
                            state = popState();
                        } else {
                            quotes = 0;
                        }
                    } else {
                        quotes = 0;
                        // quotes is set to 2 when this token's last two chars are "--", and to 0
                        // otherwise.
                        int len = item.getLength();
                        if (len >= 2) {
                            int pos = item.getOffset() + len - 2;
                            char[] chars = item.getChars();
                            if (chars[pos] == '-' && chars[pos + 1] == '-') {
                                quotes = 2;
                            }
                        }
                    }
                    break;
                    
                case STATE_PI:
                    // The target name must come directly after "<?".
                    if (isChar) {
                        reportError(state, input.getLine(), input.getColumn());
                        break;
                    }
                    // The target is appended to tagBuf, which STATE_TEXT renewed at the '<'.
                    tagBuf.append(item.getChars(), item.getOffset(), item.getLength());
                    state = STATE_PI_DATA;
                    break;
                    
                case STATE_PI_END:
                    if (isChar && ch == '>') {
                        // A processing instruction with no data is reported with "" as its data.
                        emitPI(tagBuf.toString(), piBuf == null ? ""
                            : piBuf.toString());
                        piBuf = null;
                    } else {
                        reportError(state, input.getLine(), input.getColumn());
                    }
                    // After an error or a finished instruction, parsing returns to plain text.
                    state = STATE_TEXT;
                    break;
                    
                case STATE_PI_DATA:
                    // A quoted value has just closed. Its text is added, followed by a copy of the
                    // opening quote, which is the last char of piBuf. For example, `<?xml
                    // version="1.0"?>` builds the data `version="1.0"`.
                    if (valueBuf != null && valueBuf.length() > 0) {
                        char lastCh = piBuf.charAt(piBuf.length() - 1);
                        piBuf.append(valueBuf.toString());
                        piBuf.append(lastCh);
                        valueBuf = null;
                    }
                    if (!isChar) {
                        // piBuf is created at the first data token, so whitespace between the
                        // target and the data is dropped.
                        if (piBuf == null) {
                            piBuf = new StringBuffer();
                        }
                        piBuf.append(item.getChars(), item.getOffset(), item.getLength());
                        break;
                    }
                    
                    if (ch == '?') {
                        state = STATE_PI_END;
                    } else {
                        // A quote can also start the data. Other chars before any data token are
                        // dropped.
                        if (piBuf == null && (ch == '"' || ch == '\'')) {
                            piBuf = new StringBuffer();
                        }
                        if (piBuf != null) {
                            piBuf.append(ch);
                        }
                        if (ch == '"' || ch == '\'') {
                            // The opening quote is already in piBuf. The value goes to valueBuf
                            // and is merged on the next token, as shown above.
                            state = openQuote(ch, STATE_PI_DATA);
                        }
                    }
                    break;
            }
        }
        notifyDocument(false);
    }
	
    /**
     * @param ch - the opening quote character
     * @param state - the state to return to after the quoted value
     * @return the next state
     */
    int openQuote(char ch, int state) {
        // Both branches start a new valueBuf and push the caller's return state. Only the value
        // state differs, and it decides which quote char ends the value. Any unconsumed earlier
        // value is discarded.
        int newState;
        if (ch == '"') {
            valueBuf = new StringBuffer();
            pushState(state);
            newState = STATE_DQ_VALUE;
        } else {
            valueBuf = new StringBuffer();
            pushState(state);
            newState = STATE_SQ_VALUE;
        }
        return newState;
    }
    
    void pushState(int s) {
        // Return states are kept boxed because the stack holds objects.
        stateStack.push(new Integer(s));
    }
    
    int popState() {
        // Throws EmptyStackException if there is no pushed state to return to.
        return ((Integer) stateStack.pop()).intValue();
    }
    
    void reportError(int state, int line, int column) throws SAXException {
        // Always ends by throwing through fail. Parsing therefore stops at the first error, and no
        // statement after a reportError call in parseInput runs.
        String msg = "Parse error(s) occured at line("
            + line + "), column(" + column + ")";
        if (state == STATE_ATTR_VALUE_START) {
            msg += ":: Quotation mark expected.";
        }
        fail(msg);
    }

    void fail(String msg) throws SAXException {
        throw new SAXException(msg);
    }
    
    void checkXhtmlDoctype(String name, String pub, String sys) {
        // Acts only when the content handler implements ContentTypeHandler. The system id is not
        // examined.
        if (!(contentHandler instanceof ContentTypeHandler)) {
            return;
        }
        ContentTypeHandler contentTypeHandler = (ContentTypeHandler) contentHandler;
        // With a root name, it must be "html" and the public id must start with an XHTML DTD
        // prefix. Without a name, only the 1.0 public-id prefix is accepted.
        if (name!=null) {
            if (!name.equals("html")) {
                return;
            }
            if (pub == null || !pub.startsWith("-//W3C//DTD XHTML")) {
                return;
            }
        } else {
            if (pub == null || !pub.startsWith("-//W3C//DTD XHTML 1.0")) {
                return;
            }
        }
        // The handler is told the document is XHTML. This method does not change the parser's own
        // decoder.
        contentTypeHandler.setContentType("text/xhtml");
    }
    
    void handleEntity(InputReader input, String pub, String sys, String name,
        String value, boolean isParameter) throws SAXException {
        InputSource entitySource = null;
        URL url = null;
        try {
            // If either id is present, the system id is resolved against the document's system id
            // URL, and the entity resolver is asked for a source.
            if (pub != null || sys != null) {
                InputSource inputSource = input.getSource();
                URL docBase = new URL(inputSource.getSystemId());
                url = new URL(docBase, sys);
                entitySource = openExternal(pub, url.toString());
            }
            // A null name means the external source is parsed as markup by a clone. The clone
            // shares this parser's handlers and decoder but keeps its own parse state.
            if (name == null) {
                if (entitySource != null) {
                    XMLParser thisParser = (XMLParser) clone();
                    thisParser.parseInput(new InputReader(entitySource));
                }
                return;
            }
            if (isParameter) {
                // A parameter entity is stored as rebuilt declaration text made from its ids and
                // value. The resolved source is not read.
                StringBuffer buf = new StringBuffer("<!ENTITY ");
                buf.append(name);
                if (pub != null) {
                    buf.append(" PUBLIC ");
                    buf.append(pub);
                }
                if (sys != null) {
                    buf.append(" SYSTEM ");
                    buf.append(sys);
                }
                if (value.length() > 0) {
                    buf.append(" \"");
                    buf.append(value);
                    buf.append("\">");
                }
                storeEntity(name, buf.toString());
                return;
            }
            
            StringBuffer buffer;
            if (entitySource != null) {
                // A general entity's text is the whole external content, if a source was resolved,
                // followed by the literal value.
                buffer = new StringBuffer(TextUtils.readAll(entitySource));
            } else {
                buffer = new StringBuffer();
            }
            if (value.length() > 0) {
                buffer.append(value);
            }
            storeEntity(name, buffer.toString());
        } catch (Exception e) {
            // Any failure here, such as a bad URL or a read error, is wrapped in a SAXException.
            throw new SAXException(e);
        }
    }
    
    void storeEntity(String name, String text) {
        // Later decoding of text and attributes through this decoder sees the new entity.
        entityDecoder.defineEntity(name, text);
    }
    
    void notifyDocument(boolean start) throws SAXException {
        // With no content handler, neither document event is sent.
        if (contentHandler != null) {
            if (start) {
                contentHandler.startDocument();
            } else {
                contentHandler.endDocument();
            }
        }
    }
    
    InputSource openExternal(String pub, String sysId) throws IOException,
    SAXException {
        InputSource source = null;
        // Without a resolver, external entities get no source and are not fetched by other means.
        if (entityResolver != null) {
            source = entityResolver.resolveEntity(pub, sysId);
        }
        return source;
    }
    
    void emitPI(String elem, String data) throws SAXException {
        // elem is the target name collected in tagBuf.
        if (contentHandler != null) {
            contentHandler.processingInstruction(elem, data);
        }
    }
    
    void emitCharacters(int offset, int len) throws SAXException {
        if (contentHandler != null) {
            // The run is decoded in place first, and the decoded length replaces len. The handler
            // gets the shared buffer, which later text overwrites.
            len = decodeChars(offset, len);
            contentHandler.characters(buffer, offset, len);
        }
    }
    
    void emitRaw(int offset, int len) throws SAXException {
        if (contentHandler != null) {
            // CDATA text is passed on without entity decoding.
            contentHandler.characters(buffer, offset, len);
        }
    }
    
    void emitElement(String name, Attributes attrs) throws SAXException {
        if (contentHandler == null) {
            return;
        }
        // Interned names let handlers compare them by reference.
        name = name.intern();
        String url = "";
        String local = name;
        int pos = name.indexOf(':');
        // A prefixed name resolves through prefixMappings; an unbound prefix is returned as the
        // URI itself. An unprefixed name uses defaultNamespace. For example, "svg:rect" with
        // xmlns:svg="u" gives URI "u" and local name "rect".
        if (pos != -1) {
            url = resolvePrefix(name.substring(0, pos).intern());
            local = name.substring(pos + 1).intern();
        } else if (defaultNamespace != null) {
            url = defaultNamespace;
        }
        if (!endTag) {
            contentHandler.startElement(url, local, name, attrs);
            return;
        }
        // For a self-closing tag, the start event is sent first. The end handling below then runs
        // for the same element.
        if (startPending) {
            contentHandler.startElement(url, local, name, attrs);
            startPending = false;
        }
        contentHandler.endElement(url, local, name);
        // After the end event, the default namespace that was saved at this element's start is
        // restored. The URI above has already been computed from the element's own scope.
        defaultNamespace = savedDefaultNamespaces == null
            || savedDefaultNamespaces.empty() ? null :
            (String) savedDefaultNamespaces.pop();
        // Prefix mappings declared by the ending element are ended in declaration order and
        // removed from the table.
        if (declaredPrefixes != null) {
            int count = declaredPrefixes.size();
            for (int i = 0; i < count; i++) {
                String prefix = (String) declaredPrefixes.elementAt(i);
                contentHandler.endPrefixMapping(prefix);
                prefixMappings.remove(prefix);
            }
        }
        // Restores the enclosing element's prefix list, which was pushed when this element's
        // start-tag name was read.
        declaredPrefixes = namespaceStack.size() > 0 ?
            (Vector) namespaceStack.pop() : null;
    }
    
    void addAttribute(AttributeCollector collector, String qName, String value)
    throws SAXException {
        // Entity references in the value are decoded before anything else.
        value = decodeEntities(value);
        int pos = qName.indexOf(':');
        if (pos == -1) {
            collector.addAttribute(qName, value);
        } else {
            // A prefixed attribute is stored as resolved-URI ":" local name. For example,
            // xlink:href with xlink bound to "u" is stored as "u:href". Attributes are handled in
            // source order, so a prefix declared later on the same tag is still unbound here.
            String ns = resolvePrefix(qName.substring(0, pos).intern());
            String local = qName.substring(pos + 1).intern();
            collector.addAttribute(ns + ":" + local, value);
        }
        // xmlns attributes are also added to the collector above. Only they change the namespace
        // state below.
        if (!qName.startsWith("xmlns")) {
            return;
        }
        // A bare "xmlns" sets the default namespace. The enclosing value was already saved at the
        // tag name.
        if (qName.length() == 5) {
            defaultNamespace = value.trim().intern();
        } else if (qName.charAt(5) == ':') {
            String prefix = qName.substring(6);
            String url = value.trim().intern();
            contentHandler.startPrefixMapping(prefix, url);
            prefixMappings.put(prefix, new PrefixMapping(prefix, url));
            if (declaredPrefixes == null) {
                declaredPrefixes = new Vector<>(4, 4);
            }
            declaredPrefixes.addElement(prefix);
        }
    }
    
    String resolvePrefix(String prefix) {
        PrefixMapping mapping = (PrefixMapping) prefixMappings.get(prefix);
        // A prefix with no mapping comes back unchanged.
        return mapping == null ? prefix : mapping.getUri();
    }
    
    String decodeEntities(String value) {
        int from = 0;
        StringBuffer buf = null;
        for (int pos = value.indexOf('&', from); pos >= 0;
            pos = value.indexOf('&', from)) {
            int endPos = value.indexOf(';', pos);
            // If an '&' has no later ';', the whole original string is returned undecoded,
            // including references decoded earlier in it.
            if (endPos == -1) {
                return value;
            }
            if (buf == null) {
                buf = new StringBuffer();
            }
            buf.append(value.substring(from, pos));
            String name;
            // An entity the decoder does not know (0 or null) is dropped from the output. For
            // example, "a&x;b" becomes "a" plus the decoding of "x" plus "b".
            if (xhtml) {
                char ch = entityDecoder.decodeChar(value.substring(pos + 1,
                    endPos));
                if (ch != 0) {
                    buf.append(ch);
                }
            } else {
                name = entityDecoder.decodeString(value.substring(pos + 1,
                    endPos));
                if (name != null) {
                    buf.append(name);
                }
            }
            from = endPos + 1;
        }
        // The text after the last reference is appended. A string with no '&' skips the loop and
        // is returned as is.
        if (from > 0) {
            buf.append(value.substring(from));
        }
        return buf == null ? value : buf.toString();
    }
    
    int decodeChars(int offset, int len) throws SAXException {
        // Rewrites buffer[offset, offset+len) in place with entities decoded, and returns the new
        // length. A run with no '&' is left untouched and keeps its length.
        int end = offset + len;
        int copyStart = offset;
        StringBuffer buf = null;
        for (int pos = offset; pos < end; pos += 1) {
            if (buffer[pos] == '&') {
                if (buf == null) {
                    // At the first '&', buf starts with the text before it. Later segments are
                    // copied from copyStart, which is just past the previous ';'.
                    buf = new StringBuffer(new String(buffer, offset,
                        pos - offset));
                } else {
                    buf.append(buffer, copyStart, pos - copyStart);
                }
                int ePos = pos + 1;
                for (; ePos < end; ePos += 1) {
                    if (buffer[ePos] == ';') {
                        String entityName = new String(buffer, pos + 1,
                            ePos - pos - 1);
                        if (xhtml) {
                            char ch = entityDecoder.decodeChar(entityName);
                            if (ch != 0) {
                                buf.append(ch);
                            }
                        } else {
                            String name = entityDecoder.decodeString(
                                entityName);
                            if (name != null) {
                                buf.append(name);
                            }
                        }
                        // Scanning resumes after the ';'. For example, "x&y;z" at offset 0 gives
                        // "x", the decoded "y", then "z".
                        copyStart = ePos + 1;
                        pos = ePos;
                        break;
                    }
                }
                // An '&' with no ';' before the end of the run stops the parse.
                if (ePos >= end) {
                    fail("Entity is not closed by ';'");
                }
            }
        }
        // The text after the last entity is appended, if any.
        if (copyStart > offset & copyStart < end) {
            buf.append(buffer, copyStart, end - copyStart);
        }
        if (buf != null) {
            len = buf.length();
            // If the decoded text is longer than the buffer allows, the buffer is grown. Chars up
            // to bufferLength are copied across before the decoded text is written at offset.
            if (offset + len > buffer.length) {
                char[] grown = new char[offset + len];
                System.arraycopy(buffer, 0, grown, 0, bufferLength);
                buffer = grown;
            }
            buf.getChars(0, len, buffer, offset);
        }
        return len;
    }
    
    void growBuffer(int needed) {
        char old[] = buffer;
        // Keep the pending text and leave room for at least the needed chars:
        int newSize = Math.max(4096, (bufferLength - tokenStart + needed) * 2);
        buffer = new char[newSize];
        // Chars before tokenStart are dropped and the pending run moves to index 0, so any buffer
        // index kept from before the call is no longer valid.
        bufferLength -= tokenStart;
        if (bufferLength > 0) {
            System.arraycopy(old, tokenStart, buffer, 0, bufferLength);
        }
        tokenStart = 0;
    }
    
    void appendChar(char ch) {
        // Check available space:
        if (bufferLength + 1 > buffer.length) {
            growBuffer(1);
        }
        // Space, tab and newline are each stored as a single space. Runs are not collapsed here,
        // unlike in appendToken.
        if (ch == ' ' || ch == '\t' || ch == '\n') {
            ch = ' ';
        }
        buffer[bufferLength++] = ch;
    }
    
    void appendToken(InputReader.Token item) {
        // The full token length is reserved, which is enough because collapsing only shortens the
        // text.
        if (item.getLength() + bufferLength > buffer.length) {
            growBuffer(item.getLength());
        }
        int from = item.getOffset();
        int end = from + item.getLength();
        // prev starts at 0, so a leading space in a token is kept even if the buffer already ends
        // in a space.
        char prev = 0;
        char token[] = item.getChars();
        // Newlines become spaces and runs of spaces collapse to one:
        while (from < end) {
            char ch = token[from++];
            if (ch == '\n') {
                ch = ' ';
            }
            if (prev == ' ' && ch == ' ') {
                continue;
            }
            buffer[bufferLength++] = prev = ch;
        }
    }
    
    boolean matchesKeyword(int kind, char chars[], int offset, int len) {
        // Only NAME_KIND is handled, through isName.
        boolean result = false;
        switch (kind) {
            case NAME_KIND:
                result = isName(chars, offset, len);
                break;
            default:
                break;
        }
        return result;
    }
    
    boolean isName(char chars[], int offset, int len) {
        // Reads chars[offset] even when len is 0, so callers pass tokens with at least one char.
        // For example, "a.b1" is a name and "1a" is not. ':' is not accepted, which is why
        // STATE_TAG_NAME joins prefix and local parts itself.
        char ch = chars[offset];
        boolean result = Character.isLetter(ch) || ch == '_';
        if (result) {
            int end = offset + len;
            for (int pos = offset + 1; pos < end; pos += 1) {
                ch = chars[pos];
                if (Character.isLetter(ch) || Character.isDigit(ch)
                    || isNameExtender(ch) || ch == '.' || ch == '-'
                    || ch == '_') {
                    continue;
                }
                result = false;
                break;
            }
        }
        return result;
    }
    
    boolean isNameExtender(char ch) {
        // A fixed set of name-extender characters that are accepted after the first char of a
        // name.
        return ch == '\u00b7' || ch == '\u02d0' || ch == '\u02d1'
            || ch == '\u0387' || ch == '\u0640' || ch == '\u0e46'
            || ch == '\u0ec6' || ch == '\u3005'
            || (ch >= '\u3031' && ch <= '\u3035')
            || (ch >= '\u309d' && ch <= '\u309e')
            || (ch >= '\u30fc' && ch <= '\u30fe');
    }
}
