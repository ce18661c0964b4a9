/*
 * Annotation whose nested member-less annotations name groups of the JavaScript API, such as page,
 * app, cache, payment and network.
 */
package club.daltelio.ui.web;

public @interface JSApi {
    @interface Page {

    }

    @interface App {

    }

    @interface Cache {

    }

    @interface Cookie {

    }

    @interface Share {

    }

    @interface Tracker {

    }

    @interface Pay {

    }

    @interface Network {

    }

    @interface Device {

    }

    @interface Media {

    }
}
