/*
 * Router constants class that declares no fields or methods.
 */
package club.daltelio.baselibrary.router;

public class RouterConstants {
}
