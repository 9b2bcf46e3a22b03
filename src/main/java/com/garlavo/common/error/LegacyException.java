/*
 * Empty checked exception type, marked deprecated, that declares no members of its own.
 */
package com.garlavo.common.error;

@Deprecated
public class LegacyException extends Exception {

}
