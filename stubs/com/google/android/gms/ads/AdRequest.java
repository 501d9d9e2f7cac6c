/*
 * Stand-in for the ad SDK's AdRequest: not the real ad service. It only carries the request agent.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private final String requestAgent;

    private AdRequest(String requestAgent) {
        this.requestAgent = requestAgent;
    }

    public static class Builder {
        private String requestAgent;

        public Builder setRequestAgent(String requestAgent) {
            this.requestAgent = requestAgent;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(requestAgent);
        }
    }
}
