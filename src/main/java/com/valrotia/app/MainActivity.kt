/*
 * Starts the Compose UI. The window draws behind transparent system bars with light icons, and the
 * theme wraps the navigation graph, which receives the application-wide repository.
 */
package com.valrotia.app

import android.graphics.Color
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge(
            statusBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
            navigationBarStyle = SystemBarStyle.dark(Color.TRANSPARENT),
        )
        setContent {
            ValroTiaTheme(dynamicLight = false) {
                // This cast throws unless the running Application is ValroTiaApp.
                val app = application as ValroTiaApp
                AppNavigation(app.repository)
            }
        }
    }
}
