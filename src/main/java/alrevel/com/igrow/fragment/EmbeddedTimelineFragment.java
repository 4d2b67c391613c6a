/*
 * Shows a Twitter user timeline as a list. onCreate builds a UserTimeline for one fixed screen
 * name, wraps it in a TweetTimelineListAdapter and gives that adapter to the ListFragment.
 * onCreateView supplies the layout that hosts the list.
 */
package alrevel.com.igrow.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.ListFragment;

import com.twitter.sdk.android.tweetui.TweetTimelineListAdapter;
import com.twitter.sdk.android.tweetui.UserTimeline;

import alrevel.com.igrow.R;

public class EmbeddedTimelineFragment extends ListFragment {

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UserTimeline userTimeline = new UserTimeline.Builder()
				.screenName("example_account")
				.build();
		final TweetTimelineListAdapter adapter = new TweetTimelineListAdapter.Builder(getActivity())
				.setTimeline(userTimeline)
				.build();
		setListAdapter(adapter);
	}

	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.twitter_fragment,container,false);
	}

}
