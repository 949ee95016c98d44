/*
 * Removes a set from the fixed block by calling vm.removeSet.
 */
package com.valrotia.app.ui.screens

internal class RemoveSetAction(
    private val vm: SessionViewModel,
    private val blockIndex: Int,
) : Function0<Unit> {
    override fun invoke() {
        this.vm.removeSet(this.blockIndex)
    }
}
