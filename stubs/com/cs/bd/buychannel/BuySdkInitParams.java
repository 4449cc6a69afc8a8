// Stand-in for the maker's buy-channel SDK: init parameters.
package com.cs.bd.buychannel;

public class BuySdkInitParams {
    final IProtocal19Handler protocol19Handler;
    final boolean oldUser;
    final String oldBuyChannel;

    BuySdkInitParams(Builder b) {
        protocol19Handler = b.protocol19Handler;
        oldUser = b.oldUser;
        oldBuyChannel = b.oldBuyChannel;
    }

    public interface IProtocal19Handler {
        void uploadProtocal19();
    }

    public static class Builder {
        private final IProtocal19Handler protocol19Handler;
        private boolean oldUser;
        private String oldBuyChannel;

        public Builder(String channel, int productKey, String cid, IProtocal19Handler handler, boolean debug, String adProductKey, String adAccessKey) {
            this.protocol19Handler = handler;
        }

        public Builder isOldUserWithoutSdk(boolean oldUser) {
            this.oldUser = oldUser;
            return this;
        }

        public Builder oldBuyChannel(String channel) {
            this.oldBuyChannel = channel;
            return this;
        }

        public BuySdkInitParams build() {
            return new BuySdkInitParams(this);
        }
    }
}
