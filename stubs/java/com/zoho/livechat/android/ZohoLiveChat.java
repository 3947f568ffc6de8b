/*
 * Stand-in for the Zoho SalesIQ SDK's legacy ZohoLiveChat entry class (com.zoho.livechat.android), written
 * for this project: the two calls Account makes. No chat service is reachable here, so there is no chat
 * window to open and no conversation list to show: both calls do nothing.
 */
package com.zoho.livechat.android;

public final class ZohoLiveChat {

    private ZohoLiveChat() {
    }

    public static final class Chat {

        private Chat() {
        }

        public static void show() {
        }
    }

    public static final class Conversation {

        private Conversation() {
        }

        public static void setVisibility(boolean visible) {
        }
    }
}
