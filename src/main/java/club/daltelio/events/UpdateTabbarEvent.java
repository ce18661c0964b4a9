/*
 * An empty class with no fields or methods; only its type carries meaning.
 */
package club.daltelio.events;

public class UpdateTabbarEvent {
}
