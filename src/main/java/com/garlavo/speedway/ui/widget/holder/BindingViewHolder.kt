/*
 * Wraps a row view in its data binding, setting the listener once at creation and the item on each
 * bind.
 */
package com.garlavo.speedway.ui.widget.holder

import android.databinding.DataBindingUtil
import android.databinding.ViewDataBinding
import android.support.v7.widget.RecyclerView
import android.view.View
import com.garlavo.speedway.ui.callback.Callback

class BindingViewHolder<T>(itemView: View, listener: Callback<T>?) : RecyclerView.ViewHolder(itemView) {
    private val binding: ViewDataBinding = DataBindingUtil.bind(itemView)

    init {
        // binding variable 4 holds the listener, 2 the bound item
        binding.setVariable(4, listener)
    }

    fun bind(item: T?) {
        binding.setVariable(2, item)
        // Applies the new item immediately, so the row shows it before it is next drawn.
        binding.executePendingBindings()
    }
}
