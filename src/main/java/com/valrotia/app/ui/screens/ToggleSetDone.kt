/*
 * Toggles a set's done state through vm.toggleDone for the fixed block.
 */
package com.valrotia.app.ui.screens

internal class ToggleSetDone(
    private val vm: SessionViewModel,
    private val blockIndex: Int,
) : Function1<Int, Unit> {
    override fun invoke(setIndex: Int) {
        this.vm.toggleDone(this.blockIndex, setIndex)
    }
}
