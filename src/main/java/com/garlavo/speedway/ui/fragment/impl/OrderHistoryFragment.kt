/*
 * Reuses AccountOrderHistoryFragment's order history screen, adding only a factory that sets its
 * arguments.
 */
package com.garlavo.speedway.ui.fragment.impl

import android.os.Bundle
import com.garlavo.app.core.ui.fragment.AccountOrderHistoryFragment

class OrderHistoryFragment : AccountOrderHistoryFragment() {

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        /**
         * The given bundle, null included, becomes the fragment's arguments as is.
         */
        fun newInstance(args: Bundle?): OrderHistoryFragment {
            val fragment = OrderHistoryFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
