package com.garlavo.loader;

/**
 * Why an AsyncLoader delivered no data.
 */
public enum LoadError {
  /** The load gave null or a result that isValidResult refused. */
  DATA_NOT_FOUND,
  /** The load failed with a LegacyException. */
  CONNECTION_ERROR,
  /** The load failed with a ParseException2. */
  DATA_PARSE_ERROR,
}
