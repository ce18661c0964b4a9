/*
 * Maps an environment name to a gateway base URL: exactly "TEST" gives the test host, and any
 * other string gives the live host.
 */
package com.dorlera.cashfreesdk.api;

public class BaseUrlResolver {

    protected String resolveBaseUrl(String url) {

        switch (url) {

            case "TEST":
                return "https://test.paygate.example/";

            default:
                return "https://www.paygate.example/";

        }
    }
}
