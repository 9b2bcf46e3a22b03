/*
 * Attaches data binding for the sign-in layout to the view that SignInFragment has already built,
 * then applies pending bindings at once.
 */
package com.garlavo.speedway.ui.fragment.impl

import android.databinding.DataBindingUtil
import android.databinding.ViewDataBinding
import android.os.Bundle
import android.view.View
import com.garlavo.app.core.ui.fragment.SignInFragment
import com.garlavo.speedway.binding.FragmentAccountSigninBinding

class AppSignFragment : SignInFragment() {
    companion object {
        /**
         * Arguments pass through unchanged, so the parent fragment reads the same bundle.
         */
        fun newInstance(args: Bundle?): AppSignFragment {
            val fragment = AppSignFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws if the inflated layout is not the sign-in binding.
        val binding = DataBindingUtil.bind<ViewDataBinding>(view) as FragmentAccountSigninBinding
        binding.executePendingBindings()
    }
}
