/*
 * Inflates the search layout for the pre-search screen on top of SWBaseFragment; create returns a
 * new instance with no arguments set.
 */
package com.garlavo.speedway.ui.fragment.impl

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.garlavo.speedway.R
import com.garlavo.speedway.ui.fragment.SWBaseFragment

class PreSearchFragment : SWBaseFragment() {

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Passing false leaves attaching the view to the container to the fragment manager, which
        // adds it itself.
        return inflater?.inflate(R.layout.fragment_seach, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    fun onMessage(query: String) {
        if (isQueueIdle) {
        }
    }

    fun onQueryChanged(newText: String) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        fun create(): PreSearchFragment {
            return PreSearchFragment()
        }
    }
}
