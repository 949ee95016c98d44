/*
 * Ignores its argument, so every item shares a null content type.
 */
package com.valrotia.app.ui.screens

// Default content type for list items: none.
private object NullContentType : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? = null
}
