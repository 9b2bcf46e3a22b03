/*
 * Attaches data binding for the forgot-password layout to the view that ForgotPasswordFragment has
 * already built, then applies pending bindings at once.
 */
package com.garlavo.speedway.ui.fragment.impl

import android.databinding.DataBindingUtil
import android.databinding.ViewDataBinding
import android.os.Bundle
import android.view.View
import com.garlavo.app.core.ui.fragment.ForgotPasswordFragment
import com.garlavo.speedway.binding.FragmentAccountForgotPasswordBinding

class AppForgetPasswordFragment : ForgotPasswordFragment() {
    companion object {
        /**
         * Arguments pass through unchanged, so the parent fragment reads the same bundle.
         */
        fun newInstance(args: Bundle?): AppForgetPasswordFragment {
            val fragment = AppForgetPasswordFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws if the inflated layout is not the forgot-password binding.
        val binding = DataBindingUtil.bind<ViewDataBinding>(view) as FragmentAccountForgotPasswordBinding
        binding.executePendingBindings()
    }
}
