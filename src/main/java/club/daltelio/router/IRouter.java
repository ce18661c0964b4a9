/*
 * Contract that applies values from a Bundle to a target of type T.
 */
package club.daltelio.router;

import android.os.Bundle;

public interface IRouter<T> {

    void bind(T target, Bundle bundle);
}
