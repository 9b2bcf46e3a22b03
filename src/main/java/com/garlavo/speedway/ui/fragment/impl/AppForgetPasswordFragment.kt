package com.garlavo.speedway.ui.fragment.impl

import android.a.e_2
import android.os.Bundle
import android.view.View
import com.garlavo.app.core.ui.fragment.ForgotPasswordFragment
import com.garlavo.speedway.binding.FragmentAccountForgotPasswordBinding

class AppForgetPasswordFragment : ForgotPasswordFragment() {
    companion object {
        /**
         * Arguments are set before the fragment is attached, so Android restores them on
         * recreation; null is allowed.
         */
        fun newInstance(args: Bundle?): AppForgetPasswordFragment {
            val fragment = AppForgetPasswordFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        // Runs after super so the parent finishes its view setup first.
        super.onViewCreated(view, savedInstanceState)
        // The cast throws ClassCastException if the layout's binding is a different type.
        val binding = e_2.a(view) as FragmentAccountForgotPasswordBinding
        binding.a()
    }
}
