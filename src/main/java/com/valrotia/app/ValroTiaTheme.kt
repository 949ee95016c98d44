/*
 * The app's Material 3 theme: the dark scheme the screens' colours assume, with the accent of the
 * exercise art as primary. dynamicLight asks for the system's light colours where Android has them.
 */
package com.valrotia.app

import android.os.Build
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

private val DarkColors = darkColorScheme(
    primary = Color(0xFF3D7BFF),
    onPrimary = Color.White,
    primaryContainer = Color(0xFF1A2A4D),
    onPrimaryContainer = Color(0xFFD8E2FF),
    tertiary = Color(0xFFFFB74D),
    background = Color(0xFF0B0C0F),
    onBackground = Color(0xFFE6E8EC),
    surface = Color(0xFF0B0C0F),
    onSurface = Color(0xFFE6E8EC),
    onSurfaceVariant = Color(0xFFAEB4BF),
    surfaceContainer = Color(0xFF15171B),
    surfaceContainerHigh = Color(0xFF1C1E23),
    surfaceContainerHighest = Color(0xFF24272D),
    surfaceBright = Color(0xFF2C3038),
    outlineVariant = Color(0xFF2A2D34),
)

@Composable
fun ValroTiaTheme(dynamicLight: Boolean, content: @Composable () -> Unit) {
    val colors = if (dynamicLight && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        dynamicLightColorScheme(LocalContext.current)
    } else {
        DarkColors
    }
    MaterialTheme(colorScheme = colors, content = content)
}
