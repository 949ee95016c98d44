package com.valrotia.app.ui.screens

/** Bloco de exercício com suas séries. */
data class ExerciseBlock(
    val exerciseId: Long,
    val name: String,
    val muscleGroup: String,
    val imageKey: String?,
    val target: String,
    val restSeconds: Int,
    val notes: String,
    val sets: List<SetRow>
)
