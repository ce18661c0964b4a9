/*
 * Declares a public class that has no fields, constructors or methods.
 */
package club.daltelio.utils.config;

public class HMACSHA256 {

}
