/*
 * Maps a list index to the content type of the item at that index.
 */
package com.valrotia.app.ui.screens

private class ItemContentTypeAt<T : Any, C>(
    private val contentType: (T) -> C,
    private val items: List<T>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
