// Stand-in for the SegmentedControl library (not served by any registry here): only the members
// this app calls. It holds the view of one segment; the app calls none of its members.
package segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column;

import android.view.View;

public class SegmentViewHolder<D> {

    public final View vista;

    public SegmentViewHolder(View vista) {
        this.vista = vista;
    }
}
