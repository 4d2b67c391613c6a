// Stand-in for Twitter Kit's TweetTimelineListAdapter (not served by any registry here): only the
// members this app calls. The tweets would come from a remote service that can't be had here, so
// the list it gives stays empty.
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class TweetTimelineListAdapter extends BaseAdapter {

    public final Context contexto;
    public final UserTimeline linea;

    TweetTimelineListAdapter(Context contexto, UserTimeline linea) {
        this.contexto = contexto;
        this.linea = linea;
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Returns the recycled view unchanged, possibly null, where Twitter Kit builds a tweet
        // view; with a count of zero the list never asks.
        return convertView;
    }

    public static class Builder {

        private final Context contexto;
        private UserTimeline linea;

        public Builder(Context context) {
            contexto = context;
        }

        public Builder setTimeline(UserTimeline timeline) {
            linea = timeline;
            return this;
        }

        public TweetTimelineListAdapter build() {
            return new TweetTimelineListAdapter(contexto, linea);
        }
    }
}
