// Stand-in for the ConvenientBanner library's page holder (not served by any registry).
package aq;

import android.content.Context;
import android.view.View;

/**
 * One banner page: makes its view, then fills it with the data at a position.
 */
public interface b_2<T> {
    View a(Context context);

    void a(Context context, int position, T data);
}
