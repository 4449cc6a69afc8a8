// Stand-in for the maker's keep-alive SDK: the service and receiver of each process.
package com.cs.bd.daemon;

public class DaemonConfigurations {
    final DaemonConfiguration[] configurations;

    public DaemonConfigurations(DaemonConfiguration main, DaemonConfiguration child) {
        configurations = new DaemonConfiguration[]{main, child};
    }

    public static class DaemonConfiguration {
        final String processName;
        final String receiverName;

        public DaemonConfiguration(String processName, String serviceName, String receiverName) {
            this.processName = processName;
            this.receiverName = receiverName;
        }
    }
}
