// Stand-in for Twitter Kit's UserTimeline (not served by any registry here): only the members this
// app calls. It names the account whose tweets would be shown; the remote service can't be had.
package com.twitter.sdk.android.tweetui;

public class UserTimeline {

    public final String cuenta;

    UserTimeline(String cuenta) {
        this.cuenta = cuenta;
    }

    public static class Builder {

        private String cuenta;

        public Builder screenName(String screenName) {
            cuenta = screenName;
            return this;
        }

        public UserTimeline build() {
            return new UserTimeline(cuenta);
        }
    }
}
