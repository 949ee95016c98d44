/*
 * Gives every index a null content type. The items lookup still throws for an index outside the
 * list.
 */
package com.valrotia.app.ui.screens

import kotlin.jvm.internal.Lambda

class IndexedItemContentType(
    private val items: List<*>,
) : Lambda<Any?>(1),
    Function1<Int, Any?>
{
    override fun invoke(index: Int): Any? {
        this.items[index]
        return null
    }
}
