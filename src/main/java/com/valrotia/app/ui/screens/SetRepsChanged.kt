/*
 * Forwards a set's reps text to vm.setReps, with blockIndex fixed at construction.
 */
package com.valrotia.app.ui.screens

internal class SetRepsChanged(
    private val vm: SessionViewModel,
    private val blockIndex: Int,
) : Function2<Int, String, Unit> {
    override fun invoke(setIndex: Int, v: String) {
        this.vm.setReps(this.blockIndex, setIndex, v)
    }
}
