/*
 * Gives bind screens one shared static presenter, and whichever screen sets it last wins.
 */
package com.obmevio.android.home.bind;

import com.obmevio.android.home.BaseFragment;

public abstract class BindFragmentBase extends BaseFragment {

    public static BindContract.BindPresenter presenter;
}
