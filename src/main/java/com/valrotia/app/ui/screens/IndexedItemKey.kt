/*
 * Turns a key function of index and item into one of index only by looking the item up in items.
 * An index outside items throws.
 */
package com.valrotia.app.ui.screens

import kotlin.jvm.internal.Lambda

class IndexedItemKey(
    private val key: Function2<Int, Any?, Any>,
    private val items: List<*>,
) : Lambda<Any>(1),
    Function1<Int, Any>
{
    override fun invoke(index: Int): Any {
        val item = this.items[index]
        return this.key.invoke(index, item)
    }
}
