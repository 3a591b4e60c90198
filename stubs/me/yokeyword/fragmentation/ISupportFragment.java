/* Stand-in for the Fragmentation library (me.yokeyword:fragmentation), which is not served here:
 * the fragment side of the support-visibility callbacks. */
package me.yokeyword.fragmentation;

public interface ISupportFragment {

    /**
     * Called when the fragment becomes visible to the user: resumed, not hidden, visible hint set.
     */
    void onSupportVisible();

    /**
     * Called when a visible fragment stops being visible: hidden, paused or hint cleared.
     */
    void onSupportInvisible();
}
