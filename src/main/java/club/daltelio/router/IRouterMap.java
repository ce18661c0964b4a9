package club.daltelio.router;

import java.util.HashMap;

/**
 * current module class path:
 *
 * {pageName: {parameters[], activityClassFullName}}
 *
 */
public interface IRouterMap {

    /**
     * Returns a map keyed by page path, with a PageInfo per entry. RouterMap builds a new map on
     * every call.
     */
    HashMap<String, PageInfo> init();
}
