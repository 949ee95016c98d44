/*
 * Holds the states of the update flow and the version info the update server describes. A
 * negative Downloading progress means the APK's size is unknown.
 */
package com.valrotia.app.update

import java.io.File

data class UpdateInfo(val versionCode: Int, val versionName: String, val notes: String, val apkUrl: String)

sealed interface UpdateState {
    data object Idle : UpdateState
    data object Checking : UpdateState
    data object UpToDate : UpdateState
    data class Available(val info: UpdateInfo) : UpdateState
    data class Downloading(val info: UpdateInfo, val progress: Float) : UpdateState
    data class Ready(val info: UpdateInfo, val apk: File) : UpdateState
    data class Failed(val message: String, val info: UpdateInfo?) : UpdateState
}
