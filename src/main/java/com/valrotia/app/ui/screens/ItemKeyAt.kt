/*
 * Maps a list index to the key of the item at that index.
 */
package com.valrotia.app.ui.screens

private class ItemKeyAt<T : Any, K : Any>(
    private val key: (T) -> K,
    private val items: List<T>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
