/*
 * Base RecyclerView adapter that holds a list of items and routes creation and binding through
 * BindingViewHolder. onCreateViewHolder calls createHolder, which calls the subclass's
 * inflateHolder with the cached inflater. onBindViewHolder hands the item at each position to the
 * holder's bind.
 */
package com.garlavo.speedway.ui.widget.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.garlavo.speedway.ui.widget.holder.BindingViewHolder

abstract class ItemAdapter<T>(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Stays null until setItems is first called, and getItemCount reports 0 until then.
     */
    private var items: List<T>? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        bindHolder(holder as BindingViewHolder<T>?, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    /**
     * Replaces the list reference and signals a full data change, so every visible row is rebound.
     */
    open fun setItems(list: List<T>) {
        this.items = list
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    abstract fun inflateHolder(layoutInflater: LayoutInflater,
                               parent: ViewGroup?,
                               viewType: Int): BindingViewHolder<T>

    open fun createHolder(parent: ViewGroup?,
                          viewType: Int): BindingViewHolder<T> = inflateHolder(inflater, parent, viewType)

    open fun bindHolder(holder: BindingViewHolder<T>?, position: Int) {
        holder?.bind(getItem(position))
    }

    fun getItem(position: Int): T? = items?.get(position)
}
