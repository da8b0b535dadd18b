// Stand-in for the Facebook SDK (sign-in and sharing service): only what FacebookWrapper calls.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class GameRequestContent {
    public enum ActionType {
        SEND
    }

    private final List<String> recipients;

    private GameRequestContent(List<String> recipients) {
        this.recipients = recipients;
    }

    public List<String> getRecipients() {
        return recipients;
    }

    public static class Builder {
        private String to;

        public Builder setTo(String to) {
            this.to = to;
            return this;
        }

        /**
         * setTitle, setMessage, setActionType and setObjectId drop their argument here, so the
         * built content keeps only the recipients.
         */
        public Builder setTitle(String title) {
            return this;
        }

        public Builder setMessage(String message) {
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            return this;
        }

        public Builder setObjectId(String objectId) {
            return this;
        }

        public GameRequestContent build() {
            List<String> recipients = new ArrayList<>();
            if (to != null && !to.isEmpty()) {
                recipients.addAll(Arrays.asList(to.split(",")));
            }
            return new GameRequestContent(recipients);
        }
    }
}
