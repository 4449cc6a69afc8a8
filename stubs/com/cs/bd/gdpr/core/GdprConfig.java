// Stand-in for the maker's GDPR SDK: its settings.
package com.cs.bd.gdpr.core;

public class GdprConfig {
    private Integer cid;
    private boolean debug;
    private boolean enabled;
    private boolean testServer;

    public void setCid(Integer cid) {
        this.cid = cid;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTestServer(boolean testServer) {
        this.testServer = testServer;
    }
}
