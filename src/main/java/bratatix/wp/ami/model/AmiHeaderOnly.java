/*
 * An empty class with no fields or methods and no superclass.
 */
package bratatix.wp.ami.model;

public class AmiHeaderOnly {
}
