// Stand-in for the maker's HTTP request: the A/B request a failure is reported for.
package com.cs.utils.net.request;

public class THttpRequest {
    private final String url;

    public THttpRequest(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return url;
    }
}
