/*
 * Adds a set to the fixed block by calling vm.addSet.
 */
package com.valrotia.app.ui.screens

internal class AddSetAction(
    private val vm: SessionViewModel,
    private val blockIndex: Int,
) : Function0<Unit> {
    override fun invoke() {
        this.vm.addSet(this.blockIndex)
    }
}
