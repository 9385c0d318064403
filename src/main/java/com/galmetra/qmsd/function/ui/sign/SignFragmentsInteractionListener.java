/*
 * Lets sign fragments ask their host activity to act on a code.
 */
package com.galmetra.qmsd.function.ui.sign;

/**
 * Fragment 交互接口
 */

public interface SignFragmentsInteractionListener {
    void onFragmentInteraction(int actionCode);
}
