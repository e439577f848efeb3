package com.quavatec.html;

import java.util.Hashtable;

/**
 * The named character entities of HTML 4: Latin-1, the markup characters and
 * common punctuation. A non-breaking space becomes '\001', which text nodes read
 * as a space that does not break.
 */
public class EntityTable {

    static final String LATIN1 = "nbsp iexcl cent pound curren yen brvbar sect uml copy ordf laquo not shy reg macr "
        + "deg plusmn sup2 sup3 acute micro para middot cedil sup1 ordm raquo frac14 frac12 frac34 iquest "
        + "Agrave Aacute Acirc Atilde Auml Aring AElig Ccedil Egrave Eacute Ecirc Euml Igrave Iacute Icirc Iuml "
        + "ETH Ntilde Ograve Oacute Ocirc Otilde Ouml times Oslash Ugrave Uacute Ucirc Uuml Yacute THORN szlig "
        + "agrave aacute acirc atilde auml aring aelig ccedil egrave eacute ecirc euml igrave iacute icirc iuml "
        + "eth ntilde ograve oacute ocirc otilde ouml divide oslash ugrave uacute ucirc uuml yacute thorn yuml";

    static Hashtable entities = new Hashtable(160);

    static {
        String[] names = LATIN1.split(" ");
        for (int i = 0; i < names.length; i++)
            entities.put(names[i], Character.valueOf((char) (160 + i)));
        String[] other = {"quot", "\"", "amp", "&", "lt", "<", "gt", ">", "apos", "'", "nbsp", "\001",
            "ndash", "\u2013", "mdash", "\u2014", "lsquo", "\u2018", "rsquo", "\u2019", "ldquo", "\u201c",
            "rdquo", "\u201d", "bull", "\u2022", "hellip", "\u2026", "euro", "\u20ac", "trade", "\u2122"};
        for (int i = 0; i < other.length; i += 2)
            entities.put(other[i], Character.valueOf(other[i + 1].charAt(0)));
    }

    /**
     * Returns the character of an entity name such as "amp", or 0 if the name is unknown.
     */
    public static char lookupEntity(String name) {
        Character c = (Character) entities.get(name);
        return c == null ? 0 : c.charValue();
    }
}
