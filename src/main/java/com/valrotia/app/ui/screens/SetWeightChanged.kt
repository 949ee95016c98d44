/*
 * Forwards a set's weight text to vm.setWeight, with blockIndex fixed at construction.
 */
package com.valrotia.app.ui.screens

internal class SetWeightChanged(
    private val vm: SessionViewModel,
    private val blockIndex: Int,
) : Function2<Int, String, Unit> {
    override fun invoke(setIndex: Int, v: String) {
        this.vm.setWeight(this.blockIndex, setIndex, v)
    }
}
