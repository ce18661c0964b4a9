/*
 * Declares an interface with no members, so implementers take on no methods.
 */
package club.daltelio.fresco.view;

public interface FrescoController {

}
