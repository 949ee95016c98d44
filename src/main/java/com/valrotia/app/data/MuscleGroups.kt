/*
 * A fixed list of muscle-group labels in display order, shared as a constant.
 */
package com.valrotia.app.data

// Grupos musculares disponíveis.
object MuscleGroups {
    val all = listOf(
        "Peito", "Costas", "Ombros",
        "Bíceps", "Tríceps", "Antebraço",
        "Quadríceps", "Posterior", "Glúteos",
        "Panturrilha", "Abdômen", "Cardio",
    )
}
