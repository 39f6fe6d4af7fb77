/*
 * A public class with no members or behaviour of its own.
 */
package zalsaTix;

public class MTable {

}
