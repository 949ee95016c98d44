/*
 * Enumerates fifteen body parts, listed from head down to calves.
 */
package com.valrotia.app.ui.components

/** Partes do corpo. */
enum class Part {
    Head, Neck, Delts, Chest, UpperBack, Abs, LowerBack,
    Biceps, Triceps, Forearms, Hips, Glutes, Quads, Hamstrings, Calves
}
