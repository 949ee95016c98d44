package com.valrotia.app.ui.screens

/** Métrica da série evolutiva. */
enum class Metric(val label: String) { MaxWeight("Carga máxima"), Volume("Volume") }
