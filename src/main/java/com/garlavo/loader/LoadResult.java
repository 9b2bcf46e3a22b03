/*
 * Holds either the loaded data or a load error; each constructor sets one of the two and leaves
 * the other null.
 */
package com.garlavo.loader;

/**
 * The load result.
 */
public class LoadResult<Result> {

  public final Result data;
  public final LoadError error;

  public LoadResult(Result data) {
    this.data = data;
    this.error = null;
  }

  public LoadResult(LoadError error) {
    this.data = null;
    this.error = error;
  }
}
