package com.quavatec.xml.dom;

/**
 * Text node referring to a range of a character array. The character
 * '\001' in the range is read as a space.
 */
public class TextNode extends Node {

    char[] characters;

    int offset;

    int length;

    static final String TYPE_CDATA = "CDATA";

    /**
     * @param _characters the character array
     * @param _offset start of the text in the array
     * @param _length length of the text
     */
    public TextNode(char[] _characters, int _offset, int _length) {
        super();
        this.characters = _characters;
        this.offset = _offset;
        this.length = _length;
        this.tagName = TYPE_CDATA;
    }

    /**
     * Detach simple
     */
    @Override
    public void detach() {
        parent = null;
        characters = null;
    }

    /**
     * Text nodes take no children.
     */
    public void addChild(Node child) {
    }

    @Override
    public int getChildCount() {
        return 0;
    }

    @Override
    public String getAttribute(String name) {
        return null;
    }

    @Override
    public String getAttributeNS(String namespaceUri, String localName) {
        return null;
    }

    public int getLength() {
        return this.length;
    }

    /**
     * Shortens the text from its end.
     *
     * @param truncate amount to truncate
     */
    public void truncateEnd(int truncate) {
        if (truncate < this.length) {
            this.length -= truncate;
        }
    }

    public int getOffset() {
        return this.offset;
    }

    public void skip(int offset) {
        if (offset > 0 && offset < this.length) {
            this.offset += offset;
            this.length -= offset;
        }
    }

    public char[] getChars() {
        return this.characters;
    }

    public char charAt(int i) {
        return this.characters[i+offset];
    }

    /**
     * @param offset starting from the offset
     * @return a copy from the offset
     */
    public char[] copyFrom(int offset) { // relative to this element
        char[] result = new char[this.length - offset];
        System.arraycopy(this.characters, offset + this.offset, result, 0, result.length);
        return result;
    }

    /**
     * @return the normalized {@link String} equivalent of the text
     */
    public String getText() {
        return (normalizeRange(offset, this.length));
    }

    /**
     * @return the normalized {@link String} equivalent of part of the text
     */
    public String getSubstring(int offset, int length) {
        return (normalizeRange(this.offset + offset, length));
    }

    public void setText(String text) {
        this.characters = text.toCharArray();
        this.offset = 0;
        this.length = text.length();
    }

    private String normalizeRange(int offset, int length) {
        int limit = offset + length;
        int index;
        for (index = offset; index < limit && characters[index] != '\001'; index++) {
        }
        // Fast path: nothing to replace, no array copy
        if (index >= limit) {
            return (new String(characters, offset, length));
        }

        char scratchInMode = '\001';
        char[] newBuffer = new char[length];
        int newOffset = index - offset;
        if (newOffset > 0) {
            System.arraycopy(characters, offset, newBuffer, 0, newOffset);
        }
        while (index < limit) {
            newBuffer[newOffset++] = (characters[index] == scratchInMode) ? ' ' : characters[index];
            index++;
        }
        return (new String(newBuffer));
    }

    public String toString() {
        return (getText());
    }
    
}
