package com.quavatec.browser.exceptions;

/** Thrown when data of an unknown kind is put into a cache entry. */
public class InvalidCacheDataException extends Exception {
  public InvalidCacheDataException(String message) {
    super(message);
  }
}
