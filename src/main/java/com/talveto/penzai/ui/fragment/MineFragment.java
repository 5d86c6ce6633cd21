/*
 * Shows one of two child fragments in a shared slot and switches between them with a two-button
 * radio group in the top bar. onCreateView fills the two slots first, then wires the group;
 * checking the right button at that point fires the listener, which shows slot 1. switchFragment
 * hides the current child and then adds or shows the target, and currentFragment tracks which
 * child is shown. changeTopBar re-checks the remembered side and, based on the session and a
 * status code, shows either the radio group or the title.
 */
package com.talveto.penzai.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talveto.penzai.R;
import com.talveto.penzai.base.BaseFragment;
import com.talveto.penzai.tools.MemberUtils;

import java.util.List;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    private View mView;
    private RadioGroup mRadioGroup;
    private RadioButton leftButton, rightButton;
    /**
     * Remembers the last side chosen. It starts true, so changeTopBar re-checks the right button
     * until the left one is picked.
     */
    private boolean isRight = true;
    private Fragment[] mFragmentList;
    /**
     * The child now shown. It stays null on a fresh create until the first switch, and the next
     * switch hides it.
     */
    private Fragment currentFragment;

    public MineFragment() {

    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_mine, container, false);
        // This must run before init, because checking the right button in init fires the listener,
        // which reads mFragmentList through switchFragment.
        initFragment(savedInstanceState);
        init(mView);

        return mView;
    }

    private void init(View view) {
        mRadioGroup = view.findViewById(R.id.id_custom_radioGroup);
        leftButton = view.findViewById(R.id.id_custom_radio_left);
        rightButton = view.findViewById(R.id.id_custom_radio_right);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == leftButton.getId()) {
                    isRight = false;
                    // Each switch goes on the child manager's back stack, so popping it reverses
                    // that switch's hide, add or show.
                    switchFragment(0).addToBackStack(null).commit();
                } else if (checkedId == rightButton.getId()) {
                    isRight = true;
                    switchFragment(1).addToBackStack(null).commit();
                }
            }
        });

        // setChecked fires onCheckedChanged only when the state actually changes, which is what
        // adds and shows slot 1 on first display.
        rightButton.setChecked(true);
    }

    /**
     * Fills the two child slots. Slot 0 is always an OnlineShopFragment and slot 1 a
     * PersonalBackgroundFragment. After a state restore, the child manager already holds restored
     * instances, so they are reused by type rather than adding a second copy, and the one still
     * shown is the current child. Any slot still null afterwards gets a fresh instance.
     */
    private void initFragment(Bundle savedInstanceState) {
        mFragmentList = new Fragment[2];
        if (savedInstanceState != null) {
            FragmentTransaction mFragmentTransaction = getChildFragmentManager().beginTransaction();
            List<Fragment> fragmentList = getChildFragmentManager().getFragments();
            if (null != fragmentList && !fragmentList.isEmpty()) {
                for (Fragment fragment : fragmentList) {
                    if (fragment instanceof OnlineShopFragment) {
                        mFragmentList[0] = fragment;
                    } else if (fragment instanceof PersonalBackgroundFragment) {
                        mFragmentList[1] = fragment;
                    }
                    // If more than one restored child is visible, the last one in the manager's
                    // list becomes current.
                    if (!fragment.isHidden()) {
                        currentFragment = fragment;
                    }
                }
            }
            mFragmentTransaction.commit();
        }
        if (null == mFragmentList[0]) {
            mFragmentList[0] = new OnlineShopFragment();
        }
        if (null == mFragmentList[1]) {
            mFragmentList[1] = new PersonalBackgroundFragment();
        }
    }

    private FragmentTransaction switchFragment(int position) {
        FragmentTransaction mFragmentTransaction = getChildFragmentManager().beginTransaction();
        // The first time a slot is shown it is added into fragment_layout, and the previous child
        // is hidden. Later visits only toggle visibility, so each child keeps its own view state.
        if (!mFragmentList[position].isAdded()) {
            if (null != currentFragment) {
                mFragmentTransaction.hide(currentFragment);
            }
            mFragmentTransaction.add(R.id.fragment_layout, mFragmentList[position]);
        } else {
            mFragmentTransaction.hide(currentFragment).show(mFragmentList[position]);
        }
        // The transaction is returned uncommitted so the caller can put it on the back stack
        // before committing.
        currentFragment = mFragmentList[position];
        return mFragmentTransaction;
    }

    /**
     *  修改顶部栏状态，
     * @param status
     * 0 - 隐藏切换按钮，显示标题
     * 其他 - 显示切换按钮，隐藏标题
     */
    public void changeTopBar(int status) {

        // Without a session the title is always shown and the radio group hidden, whatever status
        // is passed.
        String sessionId = MemberUtils.getSessionId(getActivity());

        // Re-checking a button that is already checked fires nothing. Otherwise the listener
        // switches the child to match.
        if (isRight) {
            rightButton.setChecked(true);
        } else {
            leftButton.setChecked(true);
        }

        if (null != sessionId) {
            if (status == 0) {
                mRadioGroup.setVisibility(View.GONE);
                ((TextView) mView.findViewById(R.id.head_title)).setVisibility(View.VISIBLE);
            } else {
                mRadioGroup.setVisibility(View.VISIBLE);
                ((TextView) mView.findViewById(R.id.head_title)).setVisibility(View.GONE);
            }
        } else {
            mRadioGroup.setVisibility(View.GONE);
            ((TextView) mView.findViewById(R.id.head_title)).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }

    }
}
