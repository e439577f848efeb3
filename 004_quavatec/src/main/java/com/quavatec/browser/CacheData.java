/*
 * Holds a cached value as a byte array tagged as either raw bytes or a string. The Object
 * constructor copies a byte array or encodes a String with the platform default charset, while the
 * other constructors keep the given array as it is after checking the type code. getByteArray and
 * getString return a fresh copy or a decoded String only when the stored type matches, and null
 * otherwise.
 */
package com.quavatec.browser;

import com.quavatec.browser.exceptions.InvalidCacheDataException;

public class CacheData {

  private byte[] data;

  private int size;

  private int type;

  public static final int TYPE_BYTE_ARRAY = 0;
  public static final int TYPE_STRING = 1;


  public CacheData(Object data) throws InvalidCacheDataException {

    if (data == null) {

      throw new InvalidCacheDataException("null object");

    } else if (data instanceof byte[]) {

      byte[] array = (byte[])data;
      this.data = new byte[array.length];

      // Copies, so that later changes to the caller's array do not change the cached value.
      System.arraycopy(array, 0, this.data, 0, array.length);

      this.type = TYPE_BYTE_ARRAY;
      this.size = array.length;

    } else if (data instanceof String) {

      String s = (String)data;
      this.data = s.getBytes();

      this.type = TYPE_STRING;
      this.size = this.data.length;

    } else {
      throw new InvalidCacheDataException("unrecognized object");
    }

  }


  public CacheData(byte[] data, int type) throws InvalidCacheDataException {

    // A null array throws NullPointerException here, before the type check runs.
    this(data, data.length, type);

  }


  /**
   * size is stored as given and not checked against data.length; getSize reports it, while
   * decoding always uses the whole array.
   */
  public CacheData(byte[] data, int size, int type) throws InvalidCacheDataException {

    switch (type) {

      case TYPE_BYTE_ARRAY:
      case TYPE_STRING:
        break;

      default:
        throw new InvalidCacheDataException("unrecognized type");

    }

    this.data = data;
    this.type = type;
    this.size = size;

  }


  public byte[] getByteArray() {

    return (byte[])((this.type == TYPE_BYTE_ARRAY) ? decodeData() : null);

  }


  public String getString() {

    return (String)((this.type == TYPE_STRING) ? decodeData() : null);

  }


  public int getSize() {

    return size;

  }


  public int getType() {

    return type;

  }


  /**
   * setData and setType leave size untouched, so getSize keeps reporting the earlier value.
   */
  public void setData(byte[] data) {

    this.data = data;

  }


  public void setType(int type) {

    this.type = type;

  }


  private Object decodeData() {

    Object decodedData = null;

    switch (type) {

      case TYPE_BYTE_ARRAY:
        decodedData = new byte[data.length];
        System.arraycopy(data, 0, decodedData, 0, data.length);
        break;

      case TYPE_STRING:
        decodedData = new String(data);
        break;

    }

    return decodedData;

  }


  /**
   * String data prints its decoded text, and byte data prints a fixed marker instead of the bytes.
   */
  public String toString() {

    switch (type) {

      case TYPE_BYTE_ARRAY:
        return "*** byte array data ***";

      case TYPE_STRING:
        return getString();

      default:
        return "*** unknown data ***";

    }

  }

}
