/*
 * Bound, zero-argument function reference that calls skipRest on the SessionViewModel it was built
 * with.
 */
package com.valrotia.app.ui.screens

import kotlin.jvm.internal.FunctionReferenceImpl

internal class SkipRestFunction(receiver: SessionViewModel) : FunctionReferenceImpl(
    0,
    receiver,
    SessionViewModel::class.java,
    "skipRest",
    "skipRest()V",
    0,
),
    Function0<Any?>
{
    override fun invoke(): Any? = (this.receiver as SessionViewModel).skipRest()
}
