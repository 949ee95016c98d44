package com.valrotia.app.data

import androidx.room.Entity
import androidx.room.PrimaryKey

// Biblioteca de exercícios: fixos (seed) + customizados pelo usuário.
@Entity(tableName = "exercises")
data class Exercise(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val muscleGroup: String,
    val isCustom: Boolean = false,
    // Chave da imagem do exercício; null = exercício só com nome.
    val imageKey: String? = null,
)
