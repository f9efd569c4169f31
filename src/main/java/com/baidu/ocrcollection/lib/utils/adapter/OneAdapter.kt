/*
 * A RecyclerView adapter whose item kinds come from OneListener objects. The index of the first
 * listener that claims an item becomes its view type, that listener builds the holder, and the
 * holder binds the raw item.
 */
package com.baidu.ocrcollection.lib.utils.adapter

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

class OneAdapter(vararg  listeners: OneListener) : RecyclerView.Adapter<OneViewHolder<*>>() {
    val data: MutableList<Any> = ArrayList()
    val listeners: MutableList<OneListener> = ArrayList()

    init {
        this.listeners.addAll(listeners)
    }

    /**
     * Only replaces the list; the RecyclerView sees the change after the caller issues a notify
     * call.
     */
    fun setData(data: List<Any>) {
        this.data.clear()
        this.data.addAll(data)
    }

    fun addData(data: List<Any>) {
        this.data.addAll(data)
    }

    override fun getItemViewType(position: Int): Int {
        val model = data[position]

        // Listener order decides ties: if listeners 0 and 1 both claim an item, it gets type 0.
        for (i in listeners.indices) {
            if (listeners[i].isMyItemViewType(position, model)) {
                return i
            }
        }
        // no listener claimed the item, fall back to the first view type
        return 0
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): OneViewHolder<*> {
        // viewType is an index into listeners, so the order of listeners must stay the same
        // between typing and creation.
        return listeners[viewType].getMyViewHolder(parent)
    }

    override fun onBindViewHolder(
        holder: OneViewHolder<*>,
        position: Int
    ) {
        holder.bindView(position, data[position])
    }

    override fun getItemCount(): Int {
        return data.size
    }


}
