/*
 * Text rules shared by the screens: search keys, numbers typed in forms, and how weights, rest
 * times, clocks and dates are shown.
 */
package com.valrotia.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import java.text.Normalizer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay

val Danger = Color(0xFFFF5A5F)

/** Lower case without accents, so "Bíceps" and "biceps" give the same key. */
fun String.searchKey(): String =
    Normalizer.normalize(this, Normalizer.Form.NFD).replace(Regex("\\p{Mn}+"), "").lowercase(Locale.ROOT)

/** The first number in a plan's reps text: "8-12" gives 8, "AMRAP" gives null. */
fun firstNumber(reps: String): Int? = Regex("\\d+").find(reps)?.value?.toIntOrNull()

/** 80.0 shows as "80" and 22.5 as "22.5". */
fun formatWeight(x: Double): String =
    String.format(Locale.US, "%.2f", x).trimEnd('0').trimEnd('.')

/** Accepts a decimal comma ("22,5" = 22.5); null for anything that isn't a number. */
fun parseDecimal(s: String): Double? = s.trim().replace(',', '.').toDoubleOrNull()?.takeIf { it.isFinite() }

/** 30 gives "30s", 60 "1min" and 90 "1min30s". */
fun formatRest(seconds: Int): String {
    val m = seconds / 60
    val s = seconds % 60
    return when {
        m == 0 -> "${s}s"
        s == 0 -> "${m}min"
        else -> "${m}min${s}s"
    }
}

/** Seconds as m:ss, or h:mm:ss from an hour on: 90 gives "1:30". */
fun formatClock(seconds: Long): String {
    val t = seconds.coerceAtLeast(0)
    val h = t / 3600
    return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, t % 3600 / 60, t % 60)
    else String.format(Locale.US, "%d:%02d", t / 60, t % 60)
}

/** The current time in milliseconds, recomposing every [periodMs]. */
@Composable
fun rememberNow(periodMs: Long): Long {
    var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
    LaunchedEffect(periodMs) {
        while (true) {
            now = System.currentTimeMillis()
            delay(periodMs)
        }
    }
    return now
}

private fun format(pattern: String, millis: Long): String =
    SimpleDateFormat(pattern, Locale("pt", "BR")).format(Date(millis))

fun formatDayMonth(millis: Long): String = format("dd/MM", millis)

fun formatTime(millis: Long): String = format("HH:mm", millis)

fun formatDateTime(millis: Long): String = format("dd/MM/yyyy HH:mm", millis)
