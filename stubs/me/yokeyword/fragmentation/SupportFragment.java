/* Stand-in for the Fragmentation library (me.yokeyword:fragmentation), which is not served here:
 * a support Fragment that reports onSupportVisible/onSupportInvisible from its resume, pause,
 * hidden and user-visible-hint changes. */
package me.yokeyword.fragmentation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

public class SupportFragment extends Fragment implements ISupportFragment {

    private boolean supportVisible;

    /**
     * The library also calls onLazyInitView before the first onSupportVisible; this stub makes no
     * such call.
     */
    @Override
    public void onSupportVisible() {
    }

    @Override
    public void onSupportInvisible() {
    }

    public boolean isSupportVisible() {
        return supportVisible;
    }

    /**
     * Back was pressed while this fragment is shown (see SupportActivity.onBackPressed): true when
     * the fragment handled it.
     */
    public boolean onBackPressedSupport() {
        return false;
    }

    /**
     * Looks a fragment up by class among the fragments of the same manager as this one; the
     * fragments are added with their class name as tag.
     */
    @SuppressWarnings("unchecked")
    public <T extends ISupportFragment> T findFragment(Class<T> fragmentClass) {
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            return null;
        }
        return (T) fm.findFragmentByTag(fragmentClass.getName());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!supportVisible && shouldBeVisible()) {
            dispatchSupportVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (supportVisible) {
            dispatchSupportVisible(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!isResumed()) {
            return;
        }
        if (hidden && supportVisible) {
            dispatchSupportVisible(false);
        } else if (!hidden && !supportVisible && shouldBeVisible()) {
            dispatchSupportVisible(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isResumed()) {
            return;
        }
        if (!isVisibleToUser && supportVisible) {
            dispatchSupportVisible(false);
        } else if (isVisibleToUser && !supportVisible && shouldBeVisible()) {
            dispatchSupportVisible(true);
        }
    }

    private boolean shouldBeVisible() {
        if (isHidden() || !getUserVisibleHint()) {
            return false;
        }
        // A child is only visible while its parent is.
        Fragment parent = getParentFragment();
        return !(parent instanceof SupportFragment) || ((SupportFragment) parent).isSupportVisible();
    }

    private void dispatchSupportVisible(boolean visible) {
        supportVisible = visible;
        if (visible) {
            onSupportVisible();
        } else {
            onSupportInvisible();
        }
        if (!isAdded()) {
            return;
        }
        // Children follow their parent, as far as their own state allows.
        List<Fragment> children = getChildFragmentManager().getFragments();
        for (Fragment child : children) {
            if (child instanceof SupportFragment && child.isResumed()) {
                SupportFragment supportChild = (SupportFragment) child;
                if (visible && !supportChild.supportVisible && supportChild.shouldBeVisible()) {
                    supportChild.dispatchSupportVisible(true);
                } else if (!visible && supportChild.supportVisible) {
                    supportChild.dispatchSupportVisible(false);
                }
            }
        }
    }
}
