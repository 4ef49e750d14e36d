/*
 * Fragment that can hold one child NestedFragment in R.id.nested_framelayout, so fragments form a
 * chain. Title, right-button and immersion queries, back presses and activity results all go down
 * to the child, so the deepest fragment decides. Adding or removing a child tells the host:
 * MainActivity refreshes back navigation and Main2Activity refreshes its tab state. A title from
 * the arguments is pushed to the host's page title, and the view slides in the first time it is
 * created.
 */
package com.sn.shome.app.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.sn.shome.R;
import com.sn.shome.app.activity.Main2Activity;
import com.sn.shome.app.activity.MainActivity;
import com.sn.shome.app.util.IntentKey;

/**
 * Description:
 * 内嵌碎片界面
 */
public abstract class NestedFragment extends BaseFragment{
    /**
     * Read and written only through isCanBack and setCanBack.
     */
    private boolean canBack = true;
    /**
     * At most one child is tracked; replaceChildFragment overwrites it.
     */
    private NestedFragment childFragment;
    /**
     * Set after the first onViewCreated, so a recreated view of the same instance does not slide
     * in again.
     */
    private boolean mIsCreated = false;
    private String mTitle;

    private void removeChildFragment() {
        // The field is nulled before onRemoveChildFragment, so the host's refresh already sees
        // hasChildFragment() as false.
        if (childFragment != null) {
            getChildFragmentManager().beginTransaction().remove(childFragment).commit();
            childFragment = null;
            onRemoveChildFragment();
        }
    }

    public boolean canBack() {
        // True exactly when a child fragment is attached.
        return hasChildFragment();
    }

    public boolean canRightBtnShow() {
        // False with no child; otherwise the question passes down the chain and the deepest
        // fragment answers.
        return childFragment != null ? childFragment.canRightBtnShow() : false;
    }

    public NestedFragment getChildFragment() {
        return childFragment;
    }

    public String getTitle() {
        // Example: A titled "Home" holds B titled "Light" with no child, so A.getTitle() returns
        // "Light".
        return hasChildFragment() ? childFragment.getTitle() : mTitle;
    }

    public boolean hasChildFragment() {
        return childFragment != null;
    }

    public boolean initImmersionModel() {
        return childFragment != null ? childFragment.initImmersionModel() : false;
    }

    public boolean isCanBack() {
        return canBack;
    }

    protected boolean isUseAnim(){
        return true;
    }

    public void onActivityResult(int i, int i1, Intent intent) {
        // The result passes down the chain only; this class does nothing else with it.
        if (getChildFragment() != null)
            getChildFragment().onActivityResult(i, i1, intent);
    }

    protected void onAddChildFragment() {
        // Called after the transaction is committed; a host that is neither activity gets no
        // notice.
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            Log.d(getLOGTAG(), "onAddChildFragment");
            ((MainActivity) activity).refreshBackNavigation();
        } else if (activity instanceof Main2Activity) {
            Log.d(getLOGTAG(), "onAddChildFragment");
            ((Main2Activity) activity).refreshTabState();
        }
    }

    public boolean onBackPressed() {
        // Returns true when this fragment consumed the press by having a child. Example: A→B→C: C
        // has no child and returns false, so B removes C and returns true, and A keeps B. One
        // level is popped per press.
        boolean result = false;
        if (hasChildFragment()) {
            result = true;
            if (!childFragment.onBackPressed()) {
                removeChildFragment();
            }
        }
        return result;
    }

    protected void onBackTop() {
        // Each call pops the deepest level; recursion ends when no child remains, so the depth
        // equals the chain length.
        if (onBackPressed())
            onBackTop();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is read under IntentKey.title and pushed to the host in onCreate, when
        // getActivity() is already set.
        if (getArguments() != null && getArguments().containsKey(IntentKey.title.getKeyName())) {
            setTitle(getArguments().getString(IntentKey.title.getKeyName()));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    protected void onRemoveChildFragment() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            Log.d(getLOGTAG(), "onRemoveChildFragment");
            ((MainActivity) activity).refreshBackNavigation();
        } else if (activity instanceof Main2Activity) {
            Log.d(getLOGTAG(), "onRemoveChildFragment");
            ((Main2Activity) activity).refreshTabState();
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(getLOGTAG(), "___in anim...isUseAnim=" + isUseAnim() +",isCreated="+mIsCreated);
        // Animates only on first creation and only while a view exists.
        if (isUseAnim() && !mIsCreated && getView() != null) {
            Log.d(getLOGTAG(), "___in anim...");
            Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.fragment_slide_right_in);
            getView().startAnimation(anim);
        }
        this.mIsCreated = true;
    }

    public void replaceChildFragment(NestedFragment _fragment) {
        // The field is set first so onAddChildFragment sees the new child. The custom animations
        // are enter, exit, popEnter and popExit. The replace is not added to the back stack, so
        // back is handled by onBackPressed. commitAllowingStateLoss lets it run even after state
        // is saved.
        this.childFragment = _fragment;
        FragmentTransaction localFragmentTransaction = getChildFragmentManager().beginTransaction();
        localFragmentTransaction.setCustomAnimations(R.anim.fragment_slide_right_in, R.anim.fragment_slide_right_out, R.anim.fragment_slide_right_in, R.anim.fragment_slide_right_out);
        localFragmentTransaction.replace(R.id.nested_framelayout, _fragment).show(_fragment);
        localFragmentTransaction.commitAllowingStateLoss();
        onAddChildFragment();
    }

    public void setCanBack(boolean canBack) {
        this.canBack = canBack;
    }

    public void setChildFragment(NestedFragment childFragment) {
        // Only sets the field: no transaction and no notice to the host.
        this.childFragment = childFragment;
    }

    public void setTitle(String title) {
        // Stored in every case, but shown only when the host is MainActivity or Main2Activity.
        this.mTitle = title;
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setPageTitle(title);
        }else if (getActivity() instanceof Main2Activity) {
            ((Main2Activity) getActivity()).setPageTitle(title);
        }
    }


}
