/*
 * Receives parser events for a style sheet and turns them into stored rules. onSelector queues
 * selectors, onDeclaration parses each property value into CssValue entries of a PropertyMap, and
 * onRuleEnd files that map under every queued selector. Colours and strings are appended to
 * valueFactory, and the CssValue keeps the returned index instead of the value. Shorthand
 * properties are split here into per-edge or per-part keys. When built without selector tables,
 * onRuleEnd instead merges each rule into a single target map.
 */
package com.quavatec.css;

import com.quavatec.util.GrowableArray;
import com.quavatec.util.MultiHashtable;
import java.awt.Color;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Implements the CSS parser event handler and tracks the
 * various selector sequences and style sheet declarations.
 *
 */
public class CssParser implements ParserHandler {

  final String selectorDelimiters = " .#>+*:[]";

  StyleSheet context;
  /**
   * Maps a selector's last tag to selectors; onRuleEnd puts every queued selector here.
   */
  MultiHashtable declarationsByName;
  /**
   * Maps a stored Selector to the PropertyMap of declarations gathered for it.
   */
  Hashtable rulesByDeclaration;
  /**
   * Receives Color and string values. CssValue objects of types 21 and 22 hold the index it
   * returns, which BorderSpec reads back with properties.get.
   */
  GrowableArray valueFactory;

  PropertyMap target;

  // state

  boolean allowImports;
  URL baseUrl;
  /**
   * Selectors seen since the last onRuleEnd. It is null when the target-map constructor is used,
   * which makes onRuleEnd use target instead.
   */
  Vector pendingDeclarations;

  /**
   * Leaves pendingDeclarations and both selector tables null, so every rule this parser ends is
   * merged into target.
   */
  public CssParser(StyleSheet context, PropertyMap target) {
    this.target = target;
    this.valueFactory = context.getProperties();
  }

  /**
   * Writes into tables the caller supplies instead of a StyleSheet's, starting with no target.
   */
  public CssParser(MultiHashtable declarationsByName, Hashtable rulesByDeclaration, GrowableArray valueFactory) {
    this.declarationsByName = declarationsByName;
    this.rulesByDeclaration = rulesByDeclaration;
    this.valueFactory = valueFactory;
    this.pendingDeclarations = new Vector();
  }
  
  /**
   * Shares the StyleSheet's selector index, style map and property store, so parsed rules land
   * directly in that sheet.
   */
  public CssParser(StyleSheet context) {
    this.context = context;
    this.declarationsByName = context.getSelectorIndex();
    this.rulesByDeclaration = context.getStyleMap();
    this.valueFactory = context.getProperties();
    this.pendingDeclarations = new Vector();
  }

  public void setTarget(PropertyMap target) {
    this.target = target;
  }

  public void setAllowImports(boolean imports) {
    this.allowImports = imports;
  }

  public void onUrl(URL context) {
    this.baseUrl = context;
  }

  /**
   * Imports are accepted from the start of a sheet until the first onSelector turns them off.
   */
  public void onStylesheetStart() {
    this.allowImports = true;
  }

  public void onStylesheetEnd() {
  }

  public void onSelector(Selector selector) {
    pendingDeclarations.addElement(selector);
    allowImports = false;
  }

  /**
   * Files props under each queued selector, then clears the queue, so each selector gets only its
   * own rule's declarations.
   */
  public void onRuleEnd(PropertyMap props) {
    if (pendingDeclarations != null) {
      Enumeration selectors = pendingDeclarations.elements();
      while (selectors.hasMoreElements()) {
        Selector selector = (Selector)selectors.nextElement();
        String key = selector.getLastTag();
        Selector old = (Selector)declarationsByName.put(key, selector);
        // The Selector returned by put is the key here. If rules already exist for it, props are
        // merged in with that selector's specificity; otherwise a new PropertyMap built from props
        // is stored for it.
        PropertyMap rules = (PropertyMap)rulesByDeclaration.get(old);
        if (rules != null) {
          // the selector is already stored, add the new rules
          rules.assignFrom(props, old.getSpecificity());
        } else {
          rulesByDeclaration.put(old, new PropertyMap(props));
        }
      }
      pendingDeclarations.removeAllElements();
    } else if (target != null) {
      // In target mode the rule is merged with a fixed specificity of 1000.
      target.assignFrom(props, 1000);
    }
  }

  /**
   * Handles at-rules; only import acts, and only while allowImports is true.
   */
  public void onProperty(String type, String spec) {
    if (allowImports) {
      spec = spec.trim();
      if (type.equalsIgnoreCase("import")) {
        // Strips a url(...) wrapper, then one pair of double or single quotes: url("a.css")
        // becomes "a.css" and then a.css. A missing closing mark keeps the rest of the string.
        if (spec.startsWith("url")) {
          int e = spec.indexOf(')');
          spec = spec.substring(spec.indexOf('(') + 1, e == -1 ? spec.length() : e);
        }
        int m = spec.indexOf('"');
        if (m != -1) {
          int e = spec.indexOf('"', m + 1);
          spec = spec.substring(m + 1, e == -1 ? spec.length() : e);
        } else {
          m = spec.indexOf('\'');
          if (m != -1) {
            int e = spec.indexOf('\'', m + 1);
            spec = spec.substring(m + 1, e == -1 ? spec.length() : e);
          }
        }
        // An exception from building the URL or fetching it is caught here, so that import is
        // dropped and parsing continues.
        if (spec.length() > 0) {
          try {
            URL url = (baseUrl == null) 
            ? new URL(spec) : new URL(baseUrl, spec);
            ImportFetcher imp = new ImportFetcher(this, false);
            imp.parseUrl(url);
          } catch (Exception e) {
          }
        }
      } else if (type.equalsIgnoreCase("media")) {
      }
    }
  }

  public MultiHashtable getDeclarationsByName() {
    return declarationsByName;
  }

  public Hashtable getRulesByDeclaration() {
    return rulesByDeclaration;
  }

  public GrowableArray getValueFactory() {
    return valueFactory;
  }

  /**
   * Parses the value of the given property and stores the result
   * in the property map.
   */
  public CssValue onDeclaration(PropertyMap pmap, Object key, String v, int depth) {
    // key is expected to be an Integer; null stores nothing and returns null.
    if (key == null) {
      return null;
    }
    CssValue css = null;
    // Trimming, lower-casing and interning let the branches below compare against literals with
    // ==, as in v == "none".
    v = v.trim().toLowerCase().intern();
    int len = v.length();
    int ikey = ((Integer)key).intValue();
    // Dispatches on the numeric key. Single-value keys build one CssValue that is stored at the
    // end. Shorthand keys 42 to 49, 79, 83 and 84 to 87 write several keys through helpers and
    // leave css null.
    if (ikey >= 72 && ikey <= 76) {
      css = parseSpecialValue(ikey, v);
    }
    else
    if ((ikey >= 0 && ikey <= 3)
    || (ikey >= 20 && ikey <= 24) || ikey == 27) {
      css = CssValue.parseValue(v, len);
    }
    else
    if (ikey == 43) {
      parseEdgeLengths(pmap, v, depth);
    }
    else
    if ((ikey >= 4 && ikey <= 7) || ikey == 25 || ikey == 28) {
      css = CssValue.parseOrZero(v, len);
    }
    else
    if (ikey == 44) {
      parseEdgeStyles(pmap, v, depth);
    }
    else
    if ((ikey >= 64 && ikey <= 71) || ikey == 78) {
      css = parseMiscValue(ikey, v);
    }
    else
    if (ikey == 42) {
      parsePairValue(pmap, v, depth);
    }
    else
    if (ikey == 26 || ikey == 29) {
      if (v == "none") {
        css = CssValue.none;
      } else {
        // Tries a percentage, then a length, and falls back to CssValue.zero when neither parses.
        css = CssValue.parsePercent(v, len);
        if (css == null) {
          css = CssValue.parseLength(v, len);
        }
        if (css == null) {
          css = CssValue.zero;
        }
      }
    }
    else
    if (ikey >= 8 && ikey <= 11) {
      css = CssValue.parseBorderWidth(v, len);
    }
    else
    if (ikey == 46) {
      parseEdgeWidths(pmap, v, depth);
    }
    else
    if ((ikey >= 12 && ikey <= 15) || ikey == 38 || ikey == 77) {
      if (v == "transparent") {
        // transparent maps to the shared CssValue.ruby instead of a stored Color.
        css = CssValue.ruby;
      } else {
        Color c = CssValues.parseColor(v);
        // The Color is added to valueFactory, and the CssValue keeps its index with type 21.
        css = new CssValue(valueFactory.add(c), 21);
      }
    }
    else
    if (ikey == 47) {
      parseEdgeColors(pmap, v, depth);
    }
    else
    if (ikey >= 16 && ikey <= 19) {
      css = CssValue.parseBorderStyle(v);
    }
    else
    if (ikey == 48) {
      parseEdgeFlags(pmap, v, depth);
    }
    else
    if (ikey >= 32 && ikey <= 37) {
      css = parseNumericValue(ikey, v);
    }
    else
    if (ikey == 39) {
      if (v == "none") {
        css = CssValue.none;
      } else
      if (v == "transparent") {
        css = CssValue.ruby;
      } else {
        css = new CssValue(valueFactory.add(v), 22);
      }
    }
    else
    if (ikey == 40) {
      css = CssValue.parseBackgroundRepeat(v);
    }
    else
    if (ikey == 41) {
      css = CssValue.parseBackgroundAttachment(v);
    }
    else
    if (ikey == 50) {
      css = CssValue.parseVerticalAlign(v);
    }
    else
    if (ikey >= 80 && ikey <= 82) {
      css = parseListValue(ikey, v);
    }
    else
    if (ikey == 83) {
      parseListStyle(pmap, v, depth);
    }
    else
    if ((ikey == 45)
    || (ikey >= 84 && ikey <= 87)) {
      parseEdgeKeywords(pmap, v, depth, ikey);
    }
    else
    if (ikey == 79) {
      parseFontTokens(pmap, v, depth);
    }
    else
    if (ikey == 88) {
      css = CssValue.parseVerticalSide(v);
    }
    else
    if (ikey == 49) {
      parseBorderTokens(pmap, v, depth);
    }
    // A null from a parser, or from a shorthand branch, stores nothing.
    if (css != null) {
      pmap.setEntry(ikey, css, depth);
    }
    // Shorthand keys always return null, because their branches never assign css.
    return css;
  }

  /**
   * Font keys 72 to 76: key 72 stores the raw string by index with type 22, and the others use the
   * matching CssValue parser; a value that fails to parse gives null.
   */
  CssValue parseSpecialValue(int ikey, String v) {
    CssValue css = null;
    switch (ikey) {
    case 72:
      css = new CssValue(valueFactory.add(v), 22);
      break;
    case 73:
      css = CssValue.parseFontStyle(v);
      break;
    case 74:
      css = CssValue.parseFontVariant(v);
      break;
    case 75:
      css = CssValue.parseFontWeight(v);
      break;
    case 76:
      css = CssValue.parseFontSize(v);
      break;
    }
    return css;
  }

  /**
   * Only keys 65, 66, 67 and 78 have a parser here; any other key returns null, so nothing is
   * stored.
   */
  CssValue parseMiscValue(int ikey, String v) {
    CssValue css = null;
    switch (ikey) {
    case 67:
      css = CssValue.parseTextAlign(v);
      break;
    case 66:
      css = CssValue.parseOrZero(v, v.length());
      break;
    case 65:
      css = CssValue.parseTextDecoration(v);
      break;
    case 78:
      css = CssValue.parseLineHeight(v);
      break;
    }
    return css;
  }

  /**
   * Key 82 stores the raw string by index; keys 81 and 80 use the position and style parsers.
   */
  CssValue parseListValue(int ikey, String v) {
    CssValue css = null;
    switch (ikey) {
    case 82:
      css = new CssValue(valueFactory.add(v), 22);
      break;
    case 81:
      css = CssValue.parseListPosition(v);
      break;
    case 80:
      css = CssValue.parseListStyle(v);
      break;
    case 83:
      css = CssValue.parseListStyle(v);
      if (css == null) {
        css = CssValue.parseListPosition(v);
      }
      if (css == null) {
        css = new CssValue(valueFactory.add(v), 22);
      }
      break;
    }
    return css;
  }

  CssValue parseNumericValue(int ikey, String v) {
    CssValue css = null;
    if (ikey == 32) {
      css = CssValue.parsePosition(v);
    } else
    if (ikey == 33
    || ikey == 34) {
      css = CssValue.parseClear(v);
    }
    else
    if (ikey == 35) {
      // auto maps to CssValue.auto. Otherwise the value must be a plain integer, stored with type
      // 10; anything else, such as 2.5, leaves null and sets no entry.
      if (v == "auto") {
        css = CssValue.auto;
      } else {
        try {
          css = new CssValue(Integer.parseInt(v), 10);
        } catch (NumberFormatException e) {
        }
      }
    }
    else
    if (ikey == 36) {
      css = CssValue.parseDisplay(v);
    }
    else
    if (ikey == 37) {
      css = CssValue.parseVisibility(v);
    }
    return css;
  }

  /**
   * Splits at the first space: left top sets KEY_BG_POS_X from left and KEY_BG_POS_Y from top,
   * while a one-word value sets neither key.
   */
  void parsePairValue(PropertyMap pmap, String v, int depth) {
    // splits the value into its horizontal and vertical position
    int i = v.indexOf(' ');
    if (i != -1) {
      String v1 = v.substring(0, i).intern();
      CssValue css = CssValue.parseBackgroundPosition(v1);
      if (css != null) {
        pmap.setEntry(CssConstants.KEY_BG_POS_X, css, depth);
      }
      v1 = v.substring(i + 1).trim().intern();
      css = CssValue.parseBackgroundPosition(v1);
      if (css != null) {
        pmap.setEntry(CssConstants.KEY_BG_POS_Y, css, depth);
      }
    }
  }

  /**
   * Expands one to four space-separated lengths into the four margin keys; a fifth token or later
   * matches no case and is ignored.
   */
  void parseEdgeLengths(PropertyMap pmap, String v, int depth) {
    StringTokenizer st = new StringTokenizer(v, " ");
    int t = st.countTokens();
    for (int i = 0; i < t; i++) {
      String v1 = st.nextToken();
      CssValue css = CssValue.parseValue(v1, v1.length());
      // edges without a value of their own take the value of the
      // opposite or the first edge
      switch (i) {
      // Cases fall through. With two tokens, i = 0 writes top and bottom and stops at t >= 2, then
      // i = 1 writes right and left. With three tokens, top and bottom are separate and the second
      // token also fills left.
      case 0: // top
        pmap.setEntry(CssConstants.KEY_MARGIN_TOP, css, depth);
        if (t >= 3) {
          break;
        }
      case 2: // bottom
        pmap.setEntry(CssConstants.KEY_MARGIN_BOTTOM, css, depth);
        if (t >= 2) {
          break;
        }
      case 1: // right
        pmap.setEntry(CssConstants.KEY_MARGIN_RIGHT, css, depth);
        if (t > 3) {
          break;
        }
      case 3: // left
        pmap.setEntry(CssConstants.KEY_MARGIN_LEFT, css, depth);
        break;
      }
    }
  }

  /**
   * Same expansion as parseEdgeLengths, but into the four padding keys, using parseOrZero for each
   * token.
   */
  void parseEdgeStyles(PropertyMap pmap, String v, int depth) {
    StringTokenizer st = new StringTokenizer(v, " ");
    int t = st.countTokens();
    for (int i = 0; i < t; i++) {
      String v1 = st.nextToken();
      CssValue css = CssValue.parseOrZero(v1, v1.length());
      switch (i) {
      case 0: // top
        pmap.setEntry(CssConstants.KEY_PADDING_TOP, css, depth);
        if (t >= 3) {
          break;
        }
      case 2: // bottom
        pmap.setEntry(CssConstants.KEY_PADDING_BOTTOM, css, depth);
        if (t >= 2) {
          break;
        }
      case 1: // right
        pmap.setEntry(CssConstants.KEY_PADDING_RIGHT, css, depth);
        if (t > 3) {
          break;
        }
      case 3: // left
        pmap.setEntry(CssConstants.KEY_PADDING_LEFT, css, depth);
        break;
      }
    }
  }

  /**
   * Same expansion into the four border width keys via parseBorderWidth.
   */
  void parseEdgeWidths(PropertyMap pmap, String v, int depth) {
    StringTokenizer st = new StringTokenizer(v, " ");
    int t = st.countTokens();
    for (int i = 0; i < t; i++) {
      String v1 = st.nextToken();
      CssValue css = CssValue.parseBorderWidth(v1, v1.length());
      switch (i) {
      case 0: // top
        pmap.setEntry(CssConstants.KEY_BORDER_TOP_WIDTH, css, depth);
        if (t >= 3) {
          break;
        }
      case 2: // bottom
        pmap.setEntry(CssConstants.KEY_BORDER_BOTTOM_WIDTH, css, depth);
        if (t >= 2) {
          break;
        }
      case 1: // right
        pmap.setEntry(CssConstants.KEY_BORDER_RIGHT_WIDTH, css, depth);
        if (t > 3) {
          break;
        }
      case 3: // left
        pmap.setEntry(CssConstants.KEY_BORDER_LEFT_WIDTH, css, depth);
        break;
      }
    }
  }

  /**
   * Same expansion into the four border colour keys; every token's Color is added to valueFactory,
   * so a four-token value adds four entries.
   */
  void parseEdgeColors(PropertyMap pmap, String v, int depth) {
    StringTokenizer st = new StringTokenizer(v, " ");
    int t = st.countTokens();
    for (int i = 0; i < t; i++) {
      String v1 = st.nextToken();
      Color c = CssValues.parseColor(v1);
      CssValue css = new CssValue(valueFactory.add(c), 21, depth);
      switch (i) {
      case 0: // top
        pmap.setEntry(CssConstants.KEY_BORDER_TOP_COLOR, css, depth);
        if (t >= 3) {
          break;
        }
      case 2: // bottom
        pmap.setEntry(CssConstants.KEY_BORDER_BOTTOM_COLOR, css, depth);
        if (t >= 2) {
          break;
        }
      case 1: // right
        pmap.setEntry(CssConstants.KEY_BORDER_RIGHT_COLOR, css, depth);
        if (t > 3) {
          break;
        }
      case 3: // left
        pmap.setEntry(CssConstants.KEY_BORDER_LEFT_COLOR, css, depth);
        break;
      }
    }
  }

  /**
   * Same expansion into the four border style keys via parseBorderStyle.
   */
  void parseEdgeFlags(PropertyMap pmap, String v, int depth) {
    StringTokenizer st = new StringTokenizer(v, " ");
    int t = st.countTokens();
    for (int i = 0; i < t; i++) {
      String v1 = st.nextToken();
      CssValue css = CssValue.parseBorderStyle(v1);
      switch (i) {
      case 0: // top
        pmap.setEntry(CssConstants.KEY_BORDER_TOP_STYLE, css, depth);
        if (t >= 3) {
          break;
        }
      case 2: // bottom
        pmap.setEntry(CssConstants.KEY_BORDER_BOTTOM_STYLE, css, depth);
        if (t >= 2) {
          break;
        }
      case 1: // right
        pmap.setEntry(CssConstants.KEY_BORDER_RIGHT_STYLE, css, depth);
        if (t > 3) {
          break;
        }
      case 3: // left
        pmap.setEntry(CssConstants.KEY_BORDER_LEFT_STYLE, css, depth);
        break;
      }
    }
  }

  /**
   * Sorts each token into a background key by trying, in order, repeat, attachment, a url prefix
   * and a colour. A token that matches an earlier test is never tried as a later one, and a token
   * whose colour parses to null is dropped.
   */
  void parseBorderTokens(PropertyMap pmap, String v, int depth) {
    CssValue css;
    StringTokenizer st = new StringTokenizer(v, " ");
    while (st.hasMoreTokens()) {
      v = st.nextToken();
      css = CssValue.parseBackgroundRepeat(v);
      if (css != null) {
        pmap.setEntry(CssConstants.KEY_BACKGROUND_REPEAT, css, depth);
        continue;
      }
      css = CssValue.parseBackgroundAttachment(v);
      if (css != null) {
        pmap.setEntry(CssConstants.KEY_BACKGROUND_ATTACHMENT, css, depth);
        continue;
      }
      if (v.startsWith("url")) {
        css = new CssValue(valueFactory.add(v), 22, depth);
        pmap.setEntry(CssConstants.KEY_BACKGROUND_IMAGE, css, depth);
        continue;
      }
      Color c = CssValues.parseColor(v);
      if (c != null) {
        css = new CssValue(valueFactory.add(c), 21, depth);
        pmap.setEntry(CssConstants.KEY_BACKGROUND_COLOR, css, depth);
      }
    }
  }

  /**
   * Each token is tried as a style, then as a length or thin, medium or thick, then as a colour.
   * Keys 84 to 87 choose one edge; any other key, such as 45, writes the value to all four edges.
   */
  void parseEdgeKeywords(PropertyMap pmap, String v, int depth, int ikey) {
    CssValue css;
    StringTokenizer st = new StringTokenizer(v, " ");
    while (st.hasMoreTokens()) {
      v = st.nextToken();
      css = CssValue.parseBorderStyle(v.toLowerCase().intern());
      if (css != null) {
        Integer key = null;
        switch (ikey) {
        case 84:
          key = CssConstants.KEY_BORDER_TOP_STYLE;
          break;
        case 85:
          key = CssConstants.KEY_BORDER_RIGHT_STYLE;
          break;
        case 86:
          key = CssConstants.KEY_BORDER_BOTTOM_STYLE;
          break;
        case 87:
          key = CssConstants.KEY_BORDER_LEFT_STYLE;
          break;
        }
        if (key != null) {
          pmap.setEntry(key, css, depth);
        } else {
          // One copy made with CssValue.create at this depth is shared by all four edges.
          CssValue ccv = CssValue.create(css.getValue(), css.getType(), depth);
          pmap.setEntry(CssConstants.KEY_BORDER_TOP_STYLE, ccv, depth);
          pmap.setEntry(CssConstants.KEY_BORDER_RIGHT_STYLE, ccv, depth);
          pmap.setEntry(CssConstants.KEY_BORDER_BOTTOM_STYLE, ccv, depth);
          pmap.setEntry(CssConstants.KEY_BORDER_LEFT_STYLE, ccv, depth);
        }
        continue;
      }
      css = CssValue.parseLength(v, v.length());
      // The keywords are checked only after parseLength fails, so a numeric width never reaches
      // parseBorderWidth here.
      if (css == null && (v.equals("thin") || v.equals("medium") || v.equals("thick"))) {
        css = CssValue.parseBorderWidth(v.intern(), v.length());
      }
      if (css != null) {
        Integer key = null;
        switch (ikey) {
        case 84:
          key = CssConstants.KEY_BORDER_TOP_WIDTH;
          break;
        case 85:
          key = CssConstants.KEY_BORDER_RIGHT_WIDTH;
          break;
        case 86:
          key = CssConstants.KEY_BORDER_BOTTOM_WIDTH;
          break;
        case 87:
          key = CssConstants.KEY_BORDER_LEFT_WIDTH;
          break;
        default:
        }
        if (key != null) {
          pmap.setEntry(key, css, depth);
        } else {
          CssValue ccv = CssValue.create(css.getValue(), css.getType(), depth);
          pmap.setEntry(CssConstants.KEY_BORDER_TOP_WIDTH, ccv, depth);
          pmap.setEntry(CssConstants.KEY_BORDER_RIGHT_WIDTH, ccv, depth);
          pmap.setEntry(CssConstants.KEY_BORDER_BOTTOM_WIDTH, ccv, depth);
          pmap.setEntry(CssConstants.KEY_BORDER_LEFT_WIDTH, ccv, depth);
        }
        continue;
      }
      // A token that is neither a style nor a width is treated as a colour.
      Color c = CssValues.parseColor(v);
      css = new CssValue(valueFactory.add(c), 21, depth);
      Integer key = null;
      switch (ikey) {
      case 84:
        key = CssConstants.KEY_BORDER_TOP_COLOR;
        break;
      case 85:
        key = CssConstants.KEY_BORDER_RIGHT_COLOR;
        break;
      case 86:
        key = CssConstants.KEY_BORDER_BOTTOM_COLOR;
        break;
      case 87:
        key = CssConstants.KEY_BORDER_LEFT_COLOR;
        break;
      default:
        break;
      }
      if (key != null) {
        pmap.setEntry(key, css, depth);
      } else {
        pmap.setEntry(CssConstants.KEY_BORDER_TOP_COLOR, css, depth);
        pmap.setEntry(CssConstants.KEY_BORDER_RIGHT_COLOR, css, depth);
        pmap.setEntry(CssConstants.KEY_BORDER_BOTTOM_COLOR, css, depth);
        pmap.setEntry(CssConstants.KEY_BORDER_LEFT_COLOR, css, depth);
      }
    }
  }

  /**
   * Sorts tokens into list style type, position or image, trying them in that order; a token
   * matching none is skipped.
   */
  void parseListStyle(PropertyMap pmap, String v, int depth) {
    CssValue css;
    StringTokenizer st = new StringTokenizer(v, " ");
    while (st.hasMoreTokens()) {
      v = st.nextToken();
      css = CssValue.parseListStyle(v);
      if (css != null) {
        pmap.setEntry(CssConstants.KEY_LIST_STYLE_TYPE, css, depth);
        continue;
      }
      css = CssValue.parseListPosition(v);
      if (css != null) {
        pmap.setEntry(CssConstants.KEY_LIST_STYLE_POSITION, css, depth);
        continue;
      }
      if (v.startsWith("url")) {
        css = new CssValue(valueFactory.add(v), 22, depth);
        pmap.setEntry(CssConstants.KEY_LIST_STYLE_IMAGE, css, depth);
        continue;
      }
    }
  }

  /**
   * Sorts font shorthand tokens into style, variant, weight, size, line height or family, trying
   * them in that order; a quoted run becomes one family name.
   */
  void parseFontTokens(PropertyMap pmap, String v, int depth) {
    CssValue css;
    boolean dq = false;
    StringBuffer sb = null;
    // Spaces and double quotes come back as tokens of their own so quoted names can be tracked,
    // and space tokens are skipped at once.
    StringTokenizer st = new StringTokenizer(v, " \"", true);
    while (st.hasMoreTokens()) {
      v = st.nextToken().intern();
      if (v == " ") {
        continue;
      }
      if (v == "\"") {
        // A closing quote stores the gathered name. Each word was followed by a space, so "times
        // new roman" is stored as times new roman with a trailing space.
        if (dq) {
          css = new CssValue(valueFactory.add(sb.toString()), 22, depth);
          pmap.setEntry(CssConstants.KEY_FONT_FAMILY, css, depth);
          dq = false;
        } else {
          dq = true;
          sb = new StringBuffer();
        }
      }
      else
      if (dq) {
        sb.append(v);
        sb.append(' ');
      }
      else
      if ((css = CssValue.parseFontStyle(v)) != null) {
        pmap.setEntry(CssConstants.KEY_FONT_STYLE, css, depth);
      }
      else
      if (v == "small-caps") {
        pmap.setEntry(CssConstants.KEY_FONT_VARIANT, CssValue.smallCaps, depth);
      }
      else
      if ((css = CssValue.parseFontWeight(v)) != null) {
        pmap.setEntry(CssConstants.KEY_FONT_WEIGHT, css, depth);
      }
      else
      if ((css = CssValue.parseFontSize(v)) != null) {
        pmap.setEntry(CssConstants.KEY_FONT_SIZE, css, depth);
      }
      else
      if ((css = CssValue.parseLineHeight(v)) != null) {
        pmap.setEntry(CssConstants.KEY_LINE_HEIGHT, css, depth);
      }
      else {
        // Any unquoted token that no parser accepts is stored as a font family, and each such
        // token writes KEY_FONT_FAMILY again.
        css = new CssValue(valueFactory.add(v), 22, depth);
        pmap.setEntry(CssConstants.KEY_FONT_FAMILY, css, depth);
      }
    }
  }
}
