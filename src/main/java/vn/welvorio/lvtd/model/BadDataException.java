/*
 * Checked exception thrown when entry data breaks the parser's format.
 */
package vn.welvorio.lvtd.model;

public class BadDataException extends Exception {
}
