/*
 * Holds the process-wide repository and builds the Room database on first access.
 */
package com.valrotia.app

import android.app.Application
import com.valrotia.app.data.AppDatabase
import com.valrotia.app.data.ValroTiaRepository

class ValroTiaApp : Application() {
    val repository: ValroTiaRepository by lazy { ValroTiaRepository(AppDatabase.build(this)) }
}
