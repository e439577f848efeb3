package com.quavatec.browser.exceptions;

/** Thrown when a cache is given a size, block size or directory it cannot work with. */
public class InvalidCacheDimensionException extends Exception {
  public InvalidCacheDimensionException(String message) {
    super(message);
  }
}
