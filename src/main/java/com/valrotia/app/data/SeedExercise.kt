package com.valrotia.app.data

/**
 * Exercício do catálogo padrão.
 */
data class SeedExercise(
    val name: String,
    val muscleGroup: String,
    val imageKey: String
)
