/*
 * Declares an empty interface in the log package that has no methods.
 */
package club.daltelio.baselibrary.log;

public interface LogAction {

}
