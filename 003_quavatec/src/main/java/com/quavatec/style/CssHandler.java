/*
 * Receives parser callbacks for a CSS style sheet and turns them into rules keyed by selector.
 * addSelector queues selectors, and flushSelectors then either merges or copies the parsed
 * declaration rule under each one in the selector table and style map. When no selector queue
 * exists, it merges into a single target rule instead. parseValue converts one property value
 * string into CssValue entries on a rule, and shorthand properties are split into their individual
 * side or part properties. At-rules (@import, @namespace) are honoured only until the first
 * selector arrives, and a selector's namespace can switch the sheet's media type, which replaces
 * the table and map in use.
 */
package com.quavatec.style;

import com.quavatec.util.ColorResolver;
import com.quavatec.util.SelectorTable;
import com.quavatec.xml.PrefixMapping;
import java.awt.Color;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class CssHandler implements CssContentHandler {

    //rule that receives the values when no selectors are pending
    CssRule rule;

    /**
     * Owning sheet. It is only set by the single-argument constructor, and applyMediaType reads it
     * to switch media types and to reload the table and map.
     */
    StyleSheet styleSheet;
    /**
     * Index of selectors by their last name. applyMediaType replaces it whenever it switches the
     * sheet's media type, so always read it through this field.
     */
    SelectorTable selectorTable;
    /**
     * Maps each stored selector to its accumulated CssRule. It is replaced together with
     * selectorTable when the media type changes.
     */
    Hashtable styleMap;

    /**
     * Turns colors and strings (font families, image urls) into integer indexes, which the
     * CssValues built here store instead of the objects.
     */
    ColorResolver colorResolver;

    //for storing external namespaces
    Hashtable namespaces;

    /**
     * Namespace that was applied last. flushSelectors compares each selector's namespace to it so
     * that applyMediaType only runs on a change.
     */
    String mediaType;
    /**
     * Media type the sheet had before any namespace was applied. It is captured once and restored
     * for selectors with a null namespace.
     */
    String defaultMediaType;

    /**
     * Selectors waiting for their declaration block. It stays null with the (StyleSheet, CssRule)
     * constructor, which is what makes flushSelectors merge into rule instead.
     */
    Vector pendingSelectors;

    /**
     * Gate for handleAtRule. It is cleared by addSelector, so at-rules are only accepted before
     * the first selector unless they are re-enabled.
     */
    boolean allowAtRules;

    URL baseUrl;

    /**
     * Single-rule mode: there is no selector table and no pending list, so every flushed
     * declaration block is merged straight into the given rule.
     */
    public CssHandler(StyleSheet styleSheet, CssRule rule) {
        this.rule = rule;
        colorResolver = styleSheet.getSettings();
    }

    /**
     * Collects into a caller-supplied table and map without a style sheet, so nothing here can
     * change the media type.
     */
    public CssHandler(SelectorTable selectorTable, Hashtable styleMap,
                      ColorResolver colorResolver) {
        this.selectorTable = selectorTable;
        this.styleMap = styleMap;
        this.colorResolver = colorResolver;
        // The capacity starts small, since a declaration block usually has only one or two
        // selectors.
        pendingSelectors = new Vector(2, 4);
    }

    /**
     * Full mode: the table, map and color resolver all come from the sheet, and the sheet itself
     * is kept for media-type switching.
     */
    public CssHandler(StyleSheet styleSheet) {
        this.styleSheet = styleSheet;
        selectorTable = styleSheet.getSelectorIndex();
        styleMap = styleSheet.getStyleMap();
        this.colorResolver = styleSheet.getSettings();
        pendingSelectors = new Vector(2, 4);
    }

    public void setRule(CssRule rule) {
        this.rule = rule;
    }

    public void setAllowAtRules (boolean allowAtRules) {
      this.allowAtRules = allowAtRules;
    }


    public void setBaseUrl (URL baseUrl) {
      this.baseUrl = baseUrl;
    }

    public void enableAtRules() {
      allowAtRules = true;
    }

    /**
     * Nothing is kept per block, because pending selectors are cleared by flushSelectors rather
     * than here.
     */
    public void endBlock() {
    }

    public void addSelector(Selector selection) {
        pendingSelectors.addElement(selection);
        // Once a selector has been seen, later at-rules are ignored until enableAtRules or
        // setAllowAtRules turns them back on.
        allowAtRules = false;
    }

    /**
     * Called with the rule parsed from a declaration block. The rule is applied to every selector
     * queued since the last flush, and the queue is then emptied. The first time a selector is
     * stored, the map gets its own copy of sourceRule, so later blocks merge into that copy and
     * not into the parser's rule.
     */
    public void flushSelectors (CssRule sourceRule) {
        if (pendingSelectors!=null) {
            //merge the source rule with the selectors
            Enumeration es = pendingSelectors.elements();
            while (es.hasMoreElements()) {
                Object element = es.nextElement();
                Selector sel = (Selector)element;
                //in case, apply the namespace this selector
                //has been defined with
                if (styleSheet != null && sel.getNamespace()!=mediaType) applyMediaType(sel.getNamespace());
                //get the name of the selector
                String token = sel.getLastName();
                Selector ssel;
                // The universal selector "*" is stored with flag 16 through putWithFlags, and any
                // other last name goes through the plain put.
                if (("*").equals(token)) {
                  ssel = (Selector)selectorTable.putWithFlags(token, sel, 16);
                } else {
                  // The selector returned by the table, which is not necessarily sel, is what keys
                  // the style map below.
                  ssel = (Selector)selectorTable.put(token, sel);
                }

                // This local shadows the rule field and holds the style map entry for the stored
                // selector.
                CssRule rule = (CssRule)styleMap.get(ssel);
                //if there is a rule for this selector
                if (rule!=null) {
                    //merge with existing values at the selector's specificity
                    rule.merge(sourceRule, ssel.getSpecificity());
                } else {
                    //otherwise store a copy of the source rule
                  styleMap.put(ssel, new CssRule(sourceRule));
                }
            }
            //clear all pending selectors
            pendingSelectors.removeAllElements();
        } else {
          //no pending selectors: merge into the current rule
          if (rule != null)
            rule.merge(sourceRule, 1000);
        }
    }

    /**
     * Handles an at-rule; ignored unless at-rules are currently allowed.
     */
    public void handleAtRule(String name, String value) {
      if (allowAtRules) {

        // For @import, a url(...) wrapper is removed first and then one level of double or single
        // quotes. For example, url("a.css") becomes "a.css" and then a.css.
        String val = value.trim();

        if (name.equalsIgnoreCase("import")) {

          //strip url(...)
          if (val.startsWith("url")) {
            // Keeps the text between the first '(' and the first ')'.
            val = val.substring(val.indexOf('(')+1, val.indexOf(')'));
          }

          int a = val.indexOf('\"');
          if (a != -1) {
            val = val.substring(a+1, val.indexOf('\"', a+1));
          } else {
            a = val.indexOf('\'');
            if (a != -1) {
              val = val.substring(a+1, val.indexOf('\'', a+1));
            }
          }
          // An empty target is skipped. Otherwise it is resolved against baseUrl when one is set,
          // and the imported sheet is parsed back into this same handler. Any exception thrown
          // while resolving or loading is dropped.
          if (val.length() > 0) {
            try {
            URL imported;
            //resolve against the base url if any
              if (baseUrl == null) {
                imported = new URL(val);
              } else {
                imported = new URL(baseUrl, val);
              }
              //load the imported stylesheet
              ImportLoader parser = new ImportLoader(this, false);
              parser.load(imported);
            } catch (Exception error) {
              //just ignore
            }
          }
        } else if (name.equalsIgnoreCase("media")) {
          //media rules are ignored

        } else if (name.equalsIgnoreCase("namespace")) {
          // Records the prefix to URI mapping that applyMediaType falls back on.
          parseNamespace(val);
        }
      }
    }

    /**
     * Parses "prefix url(uri)": the prefix is everything before the first space, and the URI is
     * the trimmed text between the first '(' after that space and the last ')'. For example, "p
     * url( x )" stores p -> x. Input with no space or no bracket pair is ignored, and a repeated
     * prefix overwrites the earlier one.
     */
    private void parseNamespace(String val) {
      int spaceIdx = val.indexOf(' ');
      if (spaceIdx != -1) {
        String prefix = val.substring(0, spaceIdx);
        String url;
        int quot = val.indexOf('(', spaceIdx + 1);
        int close = val.lastIndexOf(')');
        if (quot != -1 && close > quot) {
          url = val.substring(quot +1, close).trim();
          if (namespaces == null) {
            namespaces = new Hashtable(8);
          }
          namespaces.put(prefix, url);
        }
      }
    }

    private void applyMediaType(String namespace) {

      // The first call, made before any namespace has been applied, saves the sheet's starting
      // media type so that null namespaces can return to it later.
      if (((mediaType == null) && (defaultMediaType == null))) {
        defaultMediaType = styleSheet.getMediaType();
      }

      mediaType = namespace;

      String media= null;

      if (namespace == null) {
        media = defaultMediaType;
      } else {
        media = PrefixMapping.resolvePrefix(namespace);
        if ((media==null) && (namespaces != null)) {
          media = (String) namespaces.get(namespace);
        }
      }

      if (media != null) {
        styleSheet.setMediaType(media);
        // The sheet's index and map depend on its media type, so both are fetched again after the
        // switch.
        selectorTable = styleSheet.getSelectorIndex();
        styleMap = styleSheet.getStyleMap();
      }
    }


    public SelectorTable getSelectorTable() {
        return selectorTable;
    }

    public Hashtable getStyleMap() {
        return styleMap;
    }

    public ColorResolver getColorResolver() {
        return colorResolver;
    }

    final String delimiters = " .#>+*:[]";

    /**
     * Converts one declaration value into CssValues on rule. The numeric property id selects a
     * parser. Single properties return the parsed value, which is also written to rule at the
     * given precedence. Shorthand ids write their parts into rule themselves and return null. A
     * null id, or an id with no branch, returns null and sets nothing.
     */
    public CssValue parseValue(CssRule rule, Object propId, String valStr, int precedence) {

      if (propId == null) {
        return null;
      }

      CssValue prop = null;

      //values are interned so identifiers can be compared by reference
      String val = valStr.trim().toLowerCase().intern();
      int len = val.length();

      // propId must be an Integer, because any other type throws ClassCastException here.
      int propInt = ((Integer) propId).intValue();

      //FONTS
      if ((propInt >= 72) && (propInt <= 76)) {
          prop = parseFontProperty(propInt, val);
      }
      //BOX AND AREA
      else if (((propInt >= 0) && (propInt <= 3)) || (propInt >= 20 && propInt <= 24) || (propInt == 27)) {
          prop = CssValue.parse(val, len);
      } else if (propInt == 43) {
          parseBoxShorthand(rule, val, precedence);
      } else if (((propInt >= 4) && (propInt <= 7)) || (propInt == 25) || (propInt == 28)) {
          prop = CssValue.parseOrDefault(val, len);
      } else if (propInt == 44) {
          parseMarginShorthand(rule, val, precedence);
      }
      //TEXT
      else if (((propInt >= 64) && (propInt <= 71)) || (propInt == 78)) {
          prop = parseTextProperty(propInt, val);
      }
      //BACKGROUND
      else if (propInt == 42) {
          parsePositionPair(rule, val, precedence);
      } else if ((propInt == 26) || (propInt == 29)) {
          // "none" maps to NONE; otherwise a percent is tried and then a number. If neither
          // parses, DEFAULT_LENGTH is used, so this branch always yields a value.
          prop = (val=="none")?CssValue.NONE:CssValue.parsePercent(val, len);
          if (prop==null) prop = CssValue.parseNumber(val, len);
          if (prop == null) {
            prop = CssValue.DEFAULT_LENGTH;
          }
      }
      else if ((propInt >= 8) && (propInt <= 11)) {
          prop = CssValue.parseBorderWidth(val, len);
      } else if (propInt == 46) {
          parseBorderWidthShorthand(rule, val, precedence);
      }
      else if (((propInt >= 12) && (propInt <= 15)) || (propInt == 38) || (propInt == 77)) {
          Color c;
          // "transparent" is kept as its own constant. Every other value is parsed as a color and
          // stored as the resolver's color index with unit 21.
          if (val == "transparent") {
            prop = CssValue.TRANSPARENT;
          } else {
            c = CssParser.parseColor(val);
            prop = new CssValue(colorResolver.colorIndex(c), 21);
          }
      } else if (propInt == 47) {
          parseColorShorthand(rule, val, precedence);
      } else if ((propInt >= 16) && (propInt <= 19)) {
          prop = CssValue.parseBorderStyle(val);
      } else if (propInt == 48) {
          parseBorderStyleShorthand(rule, val, precedence);
      }

      //MISC
      else if ((propInt >= 32) && (propInt <= 37)) {
          prop = parseMiscProperty(propInt, val);
      } else if (propInt == 39) {
          if (val == "none") {
            prop = CssValue.NONE;
          } else if (val == "transparent") {
            prop = CssValue.TRANSPARENT;
          }  else {
            // Anything other than none or transparent is stored as a string index from the
            // resolver with unit 22.
            prop = new CssValue(colorResolver.valueIndex(val), 22);
          }
      } else if (propInt == 40) {
          prop = CssValue.parseBackgroundRepeat(val);
      } else if (propInt == 41) {
          prop = CssValue.parseBackgroundAttachment(val);
      } else if (propInt == 50) {
          prop = CssValue.parseVerticalAlign(val);
      }

      //LISTS
      else if (((propInt >= 80) && (propInt <= 82))) {
          prop = parseListProperty(propInt, val);
      } else if (propInt == 83) {
          parseListStyleShorthand(rule, val, precedence);
      }

      //SHORTHANDS
      else if ((propInt == 45) || ((propInt >= 84) && (propInt <= 87))) {
          parseBorderShorthand(rule, val, precedence, propInt);
      } else if (propInt == 79) {
          parseFontShorthand(rule, val, precedence);
      }
      //misc properties
      else if (propInt == 88) {
        prop = CssValue.parseFloatSide(val);
      }
      else if (propInt == 49) {
          parseBackgroundShorthand(rule, val, precedence);
      }
      else if (propInt == 51) {
        prop = CssValue.parseClip(colorResolver, val, precedence);
      }
      else if (propInt == 52) {
        prop = CssValue.parseOverflow(val);
      }
      // now set the value if any
      if (prop != null) rule.setValue(propInt, prop, precedence);
      return prop;
    }

    /**
     * Ids 73 to 76 go to the matching CssValue keyword parser. Id 72 keeps the raw text as a
     * resolver string index with unit 22.
     */
    CssValue parseFontProperty(int type, String val) {
      CssValue prop = null;

      switch (type) {
        case 72:
          prop = new CssValue(colorResolver.valueIndex(val), 22);
          break;
        case 73:
          prop = CssValue.parseFontStyle(val);
          break;
        case 74:
            prop = CssValue.parseFontVariant(val);
            break;
        case 75:
          prop = CssValue.parseFontWeight(val);
          break;
        case 76:
          prop = CssValue.parseFontSize(val);
          break;
    }
    return prop;
  }

  /**
   * Text ids routed here without a case (64, 69, 70, 71) return null, so parseValue sets nothing
   * for them.
   */
  CssValue parseTextProperty(int type, String val) {
      CssValue prop = null;
      switch (type) {
        case 65:
          prop = CssValue.parseTextDecoration(val);
          break;
        case 66:
          prop = CssValue.parseOrDefault(val, val.length());
          break;
        case 67:
          prop = CssValue.parseTextAlign(val);
          break;
        case 68:
          prop = CssValue.parseTextTransform(val);
          break;
        case 78:
          prop = CssValue.parseLineHeight(val);
          break;
      }
      return prop;
  }


  /**
   * In case 83 the same token is tried as a type, then as a position, and is otherwise kept as a
   * string index, as an image would be.
   */
  CssValue parseListProperty(int type, String val) {
      CssValue prop = null;
      switch (type) {
        case 80:
          prop = CssValue.parseListStyleType(val);
          break;
        case 81:
          prop = CssValue.parseListPosition(val);
          break;
        case 82:
          prop = new CssValue(colorResolver.valueIndex(val), 22);
          break;
        case 83:
      //order type, position, image
          prop = CssValue.parseListStyleType(val);
          if (prop == null) prop = CssValue.parseListPosition(val);
          if (prop == null) prop = new CssValue(colorResolver.valueIndex(val), 22);;
      }
    return prop;
  }

  /**
   * For id 35, any text other than "auto" must be an integer: something like "1.5" throws
   * NumberFormatException out of parseValue. The value is stored with unit 10.
   */
  CssValue parseMiscProperty(int type, String val) {
    CssValue prop = null;
    if (type == 32) {
        prop = CssValue.parsePosition(val);
    } else if ((type == 33) || (type == 34)) {
        prop = CssValue.parseOutlineStyle(val);
    } else if (type == 35) {
        if (val == "auto") {
          prop = CssValue.AUTO;
        } else {
          prop = new CssValue(Integer.parseInt(val), 10);
        }
    } else if (type == 36) {
    prop = CssValue.parseDisplay(val);
    } else if (type == 37) {
        prop = CssValue.parseVisibilityMode(val);
    }
    return prop;
  }

  /**
   * A value with no space sets nothing. Otherwise the text before the first space is the x
   * position and the rest is the y position. For example, "left top" gives x = left and y = top.
   * Each half is set only if parseBackgroundPosition accepts it.
   */
  void parsePositionPair(CssRule rule, String val, int precedence) {
        int space = val.indexOf(' ');
        //enforce, otherwise do nothing
        if (space != -1) {
          String x = val.substring(0, space).intern();
          CssValue prop =  CssValue.parseBackgroundPosition(x);
          if (prop != null) rule.setValue(PropertyId.BACKGROUND_POSITION_X, prop, precedence);
          String y = val.substring(space + 1).trim().intern();
          prop =  CssValue.parseBackgroundPosition(y);
          if (prop != null) rule.setValue(PropertyId.BACKGROUND_POSITION_Y, prop, precedence);
        }
  }

  /**
   * Uses the usual four-side pattern with fallthrough. With 1 value, token 0 sets all four sides.
   * With 2 values, token 0 sets top and bottom and token 1 sets right and left. With 3 values,
   * token 0 sets top, token 1 sets right and left, and token 2 sets bottom. With 4 values, each
   * token sets one side. Tokens that fail to parse are skipped, and a fifth token matches no case.
   */
  void parseBoxShorthand(CssRule rule, String val, int precedence) {

    StringTokenizer values = new StringTokenizer(val, " ");
    int sz = values.countTokens();
    for (int a = 0; a < sz; a++) {
      String str = values.nextToken();
      CssValue prop =  CssValue.parse(str, str.length());
      if (prop!=null) {
        //with fewer than four values the missing sides fall through
        switch (a) {
          case 0: //top
            rule.setValue(PropertyId.PADDING_TOP, prop, precedence);
            if (sz >= 3) break;
          case 2: //bottom
            rule.setValue(PropertyId.PADDING_BOTTOM, prop, precedence);
            if (sz >= 2) break;
          case 1: //right
            rule.setValue(PropertyId.PADDING_RIGHT, prop, precedence);
            if (sz > 3) break;
          case 3: //left
            rule.setValue(PropertyId.PADDING_LEFT, prop, precedence);
            break;
          default:

        }
      }
    }
  }

  /**
   * Same side mapping as the padding shorthand. Here there is no null check, so the result of
   * parseOrDefault is written even for unrecognised tokens.
   */
  void parseMarginShorthand(CssRule rule, String val, int precedence) {
    StringTokenizer values = new StringTokenizer(val, " ");
    int sz = values.countTokens();

    for (int a = 0; a < sz; a++) {
      String str = values.nextToken();
      CssValue prop = CssValue.parseOrDefault(str, str.length());
      //with fewer than four values the missing sides fall through
      switch (a) {
        case 0: //top
          rule.setValue(PropertyId.MARGIN_TOP, prop, precedence);
          if (sz >= 3) break;
        case 2: //bottom
          rule.setValue(PropertyId.MARGIN_BOTTOM, prop, precedence);
          if (sz >= 2) break;
        case 1: //right
          rule.setValue(PropertyId.MARGIN_RIGHT, prop, precedence);
          if (sz > 3) break;
        case 3: //left
          rule.setValue(PropertyId.MARGIN_LEFT, prop, precedence);
          break;
        default:
      }
    }
  }

  /**
   * Same side mapping as the padding shorthand, using border-width parsing. A token that does not
   * parse leaves its sides unset.
   */
  void parseBorderWidthShorthand (CssRule rule, String val, int precedence){
    StringTokenizer values = new StringTokenizer(val, " ");
    int sz = values.countTokens();

    for (int a = 0; a < sz; a++) {
      String str = values.nextToken();
      CssValue prop = CssValue.parseBorderWidth(str, str.length());
      if (prop!=null) {
        //with fewer than four values the missing sides fall through
        switch (a) {
          case 0: //top
            rule.setValue(PropertyId.BORDER_TOP_WIDTH, prop, precedence);
            if (sz >= 3) break;
          case 2: //bottom
            rule.setValue(PropertyId.BORDER_BOTTOM_WIDTH, prop, precedence);
            if (sz >= 2) break;
          case 1: //right
            rule.setValue(PropertyId.BORDER_RIGHT_WIDTH, prop, precedence);
            if (sz > 3) break;
          case 3: //left
            rule.setValue(PropertyId.BORDER_LEFT_WIDTH, prop, precedence);
            break;
          default:

        }
      }
    }
  }


  /**
   * Same side mapping as the padding shorthand. Every token is treated as a color and stored as
   * the resolver's color index with unit 21.
   */
  void parseColorShorthand(CssRule rule, String val, int precedence) {
    StringTokenizer values = new StringTokenizer(val, " ");
    int sz = values.countTokens();

    for (int a = 0; a < sz; a++) {
      String str = values.nextToken();
      Color c = CssParser.parseColor(str);
      CssValue prop = new CssValue(colorResolver.colorIndex(c), 21, precedence);
      //with fewer than four values the missing sides fall through
      switch (a) {
        case 0: //top
          rule.setValue(PropertyId.BORDER_TOP_COLOR, prop, precedence);
          if (sz >= 3) break;
        case 2: //bottom
          rule.setValue(PropertyId.BORDER_BOTTOM_COLOR, prop, precedence);
          if (sz >= 2) break;
        case 1: //right
          rule.setValue(PropertyId.BORDER_RIGHT_COLOR, prop, precedence);
          if (sz > 3) break;
        case 3: //left
          rule.setValue(PropertyId.BORDER_LEFT_COLOR, prop, precedence);
          break;
        default:

      }
    }
  }

  /**
   * Same side mapping as the padding shorthand, using border-style keywords. Tokens that are not a
   * style are skipped.
   */
  void parseBorderStyleShorthand(CssRule rule, String val, int precedence) {

    StringTokenizer values = new StringTokenizer(val, " ");
    int sz = values.countTokens();
    for (int a = 0; a < sz; a++) {
      String str = values.nextToken();

      CssValue prop = CssValue.parseBorderStyle(str);
      if (prop !=null) {
        //with fewer than four values the missing sides fall through
        switch (a) {
          case 0: //top
            rule.setValue(PropertyId.BORDER_TOP_STYLE, prop, precedence);
            if (sz >= 3) break;
          case 2: //bottom
            rule.setValue(PropertyId.BORDER_BOTTOM_STYLE, prop, precedence);
            if (sz >= 2) break;
          case 1: //right
            rule.setValue(PropertyId.BORDER_RIGHT_STYLE, prop, precedence);
            if (sz > 3) break;
          case 3: //left
            rule.setValue(PropertyId.BORDER_LEFT_STYLE, prop, precedence);
            break;
          default:
        }
      }
    }
  }


    //background shorthand: repeat, attachment, image, color
  void parseBackgroundShorthand(CssRule rule, String val, int precedence) {
      // Tokens may appear in any order. Each one is tried as a repeat keyword, then as an
      // attachment keyword, then as a url(...) image, and finally as a color. A token matching
      // none of these is ignored, and a later token of the same kind is written again at the same
      // precedence.
      Color color;
      StringTokenizer items = new StringTokenizer(val, " ");

      while (items.hasMoreTokens()) {

      // Interned so that the keyword parsers can match tokens the same way as the interned values
      // in parseValue.
      String token = items.nextToken().intern();

      CssValue prop = CssValue.parseBackgroundRepeat(token);
      if (prop!=null) {
        rule.setValue(PropertyId.BACKGROUND_REPEAT, prop, precedence);
      } else {
        if ((prop = CssValue.parseBackgroundAttachment(token)) != null) {
          rule.setValue(PropertyId.BACKGROUND_ATTACHMENT, prop, precedence);
        } else {
          if (token.startsWith("url")) {
              prop = new CssValue(colorResolver.valueIndex(token), 22, precedence);
              rule.setValue(PropertyId.BACKGROUND_IMAGE, prop, precedence);
          }
          else {
            //last, check if color
            color = CssParser.parseColor(token);
            if (color != null) {
              prop = new CssValue(colorResolver.colorIndex(color), 21, precedence);
              rule.setValue(PropertyId.BACKGROUND_COLOR, prop, precedence);
            }
          }
        }
      }
    }
  }

    /**
     * Each token is classified as a style keyword, then as a number width, and otherwise as a
     * color. Type 84 to 87 writes only the top, right, bottom or left property. Any other type, as
     * with id 45, writes all four sides. For example, "solid 2 red" under type 45 sets four
     * styles, four widths and four colors.
     */
    void parseBorderShorthand (CssRule rule, String val, int precedence, int type) {
      StringTokenizer items = new StringTokenizer(val, " ");

      while (items.hasMoreTokens()) {
        String token = items.nextToken();

        CssValue prop = CssValue.parseBorderStyle(token.toLowerCase().intern());
        if (prop!=null) {
          Integer propId = null;
          switch (type) {
            case 84:
              propId = PropertyId.BORDER_TOP_STYLE; break;
            case 85:
              propId = PropertyId.BORDER_RIGHT_STYLE; break;
            case 86:
              propId = PropertyId.BORDER_BOTTOM_STYLE; break;
            case 87:
              propId = PropertyId.BORDER_LEFT_STYLE; break;
            default:
          }
          if (propId != null) {
              rule.setValue(propId, prop, precedence);
          } else {
            //update all four border sides
            prop = CssValue.of(prop.getValue(), prop.getUnit(), precedence);
            rule.setValue(PropertyId.BORDER_TOP_STYLE, prop, precedence);
            rule.setValue(PropertyId.BORDER_RIGHT_STYLE, prop, precedence);
            rule.setValue(PropertyId.BORDER_BOTTOM_STYLE, prop, precedence);
            rule.setValue(PropertyId.BORDER_LEFT_STYLE, prop, precedence);
          }
        } else {
          prop = CssValue.parseNumber(token, token.length());
          if (prop!=null) {
            Integer propId = null;
            switch (type) {
              case 84:
                propId = PropertyId.BORDER_TOP_WIDTH; break;
              case 85:
                propId = PropertyId.BORDER_RIGHT_WIDTH; break;
              case 86:
                propId = PropertyId.BORDER_BOTTOM_WIDTH; break;
              case 87:
                propId = PropertyId.BORDER_LEFT_WIDTH; break;
              default:
            }
            if (propId != null) {
              rule.setValue(propId, prop, precedence);
            } else {
              prop = CssValue.of(prop.getValue(), prop.getUnit(), precedence);
              rule.setValue(PropertyId.BORDER_TOP_WIDTH, prop, precedence);
              rule.setValue(PropertyId.BORDER_RIGHT_WIDTH, prop, precedence);
              rule.setValue(PropertyId.BORDER_BOTTOM_WIDTH, prop, precedence);
              rule.setValue(PropertyId.BORDER_LEFT_WIDTH, prop, precedence);
            }
          } else {
            //process as color
            Color color = CssParser.parseColor(token);
            // The color path has no null check, so whatever parseColor returns is handed to the
            // resolver.
            prop = new CssValue(colorResolver.colorIndex(color), 21, precedence);
            Integer propId = null;
            switch (type) {
              case 84:
                propId = PropertyId.BORDER_TOP_COLOR; break;
              case 85:
                propId = PropertyId.BORDER_RIGHT_COLOR; break;
              case 86:
                propId = PropertyId.BORDER_BOTTOM_COLOR; break;
              case 87:
                propId = PropertyId.BORDER_LEFT_COLOR; break;
              default:
            }
            if (propId != null) rule.setValue(propId, prop, precedence); else {
              rule.setValue(PropertyId.BORDER_TOP_COLOR, prop, precedence);
              rule.setValue(PropertyId.BORDER_RIGHT_COLOR, prop, precedence);
              rule.setValue(PropertyId.BORDER_BOTTOM_COLOR, prop, precedence);
              rule.setValue(PropertyId.BORDER_LEFT_COLOR, prop, precedence);
            }
          }
        }
      }
    }

    //order type, position, image
  void parseListStyleShorthand(CssRule rule, String val, int precedence) {

    StringTokenizer items = new StringTokenizer(val, " ");

    while (items.hasMoreTokens()) {
      String token = items.nextToken();

      CssValue prop = CssValue.parseListStyleType(token);
      if (prop!=null) {
      rule.setValue(PropertyId.LIST_STYLE_TYPE, prop, precedence);
      } else {
        if ((prop = CssValue.parseListPosition(token)) != null) {
          rule.setValue(PropertyId.LIST_STYLE_POSITION, prop, precedence);
        } else {
          if (token.startsWith("url")) {
              prop = new CssValue(colorResolver.valueIndex(token), 22, precedence);
              rule.setValue(PropertyId.LIST_STYLE_IMAGE, prop, precedence);
          }
        }
      }
    }
  }

  /**
   * The value is split on spaces and double quotes. Each token is then tried in turn as a font
   * style, the keyword "small-caps" (which sets FONT_VARIANT to SMALL_CAPS), a weight, a size and a
   * line height. Any token matching none of these is written as FONT_FAMILY by its resolver string
   * index.
   */
  void parseFontShorthand(CssRule rule, String val, int precedence) {
      String token;
      StringBuffer str = null;
      boolean inQuote = false;

      StringTokenizer items = new StringTokenizer(val, " \"", true);

      while (items.hasMoreTokens()) {
        // Interned so that the reference comparisons against " ", "\"" and "small-caps" work on the
        // same string instances.
        token = items.nextToken().intern();
        if (token == " ") {
          continue;
        }
        if (token == "\"") {
          if (inQuote) {
            CssValue prop = new CssValue(colorResolver.valueIndex(str.toString().trim()), 22, precedence);
            rule.setValue(PropertyId.FONT_FAMILY, prop, precedence);
            inQuote = false;
          }
          else {
            str = new StringBuffer();
            inQuote = true;
          }
        } else if (inQuote) {
          str.append(token).append(' ');
        } else {
          CssValue prop = CssValue.parseFontStyle(token);
          if (prop!=null) {
            rule.setValue(PropertyId.FONT_STYLE, prop, precedence);
          } else {
            if (token=="small-caps") {
              rule.setValue(PropertyId.FONT_VARIANT, CssValue.SMALL_CAPS, precedence);
            } else {
              if ((prop = CssValue.parseFontWeight(token)) != null) {
                rule.setValue(PropertyId.FONT_WEIGHT, prop, precedence);
              } else if ((prop = CssValue.parseFontSize(token)) != null) {
                rule.setValue(PropertyId.FONT_SIZE, prop, precedence);
              } else if ((prop = CssValue.parseLineHeight(token)) != null) {
                rule.setValue(PropertyId.LINE_HEIGHT, prop, precedence);
              } else {
                //default: add as font family
                prop = new CssValue(colorResolver.valueIndex(token), 22, precedence);
                rule.setValue(PropertyId.FONT_FAMILY, prop, precedence);
              }
            }
          }
        }
      }
  }

}
