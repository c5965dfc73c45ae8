/*
 * Holds the generated ID of one layout resource as a public constant.
 */
package app.resids;

import com.ralrelio.rainsounds.R;

public abstract class LayoutIds {
    public static final int layoutRes = R.layout.top_banner_layout;
}
