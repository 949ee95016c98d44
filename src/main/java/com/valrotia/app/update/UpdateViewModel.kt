/*
 * Runs the app-update flow through one observable state: check asks Updater for version info,
 * download fetches the APK while publishing progress, and dismiss resets to Idle. Each action
 * writes its result into _state from a coroutine in viewModelScope. Automatic checks stay silent
 * and end in Idle when there is no update or on error. Manual checks end in UpToDate or Failed
 * instead.
 */
package com.valrotia.app.update

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class UpdateViewModel : ViewModel() {
    private val _state = MutableStateFlow<UpdateState>(UpdateState.Idle)
    val state: StateFlow<UpdateState> = _state.asStateFlow()

    /**
     * Makes checkOnStart run only once per ViewModel instance; dismiss does not reset it.
     */
    private var checkedOnStart = false

    /** Checa uma vez por sessão, no lançamento do app — silencioso se não houver versão nova. */
    fun checkOnStart() {
        if (checkedOnStart) return
        checkedOnStart = true
        check(manual = false)
    }

    /** Checa agora. No disparo manual a UI mostra "Verificando…" e uma mensagem de "em dia". */
    fun check(manual: Boolean) {
        val s = _state.value
        // Skips the call while a check or download is running, so a new check cannot overwrite
        // download progress.
        if (s is UpdateState.Checking || s is UpdateState.Downloading) return
        if (manual) _state.value = UpdateState.Checking
        viewModelScope.launch {
            _state.value = try {
                val info = Updater.check()
                when {
                    info != null -> UpdateState.Available(info)
                    manual -> UpdateState.UpToDate
                    else -> UpdateState.Idle
                }
            } catch (e: CancellationException) {
                // Rethrows cancellation so the coroutine stops when the scope is cleared, instead
                // of ending in Failed or Idle.
                throw e
            } catch (e: Exception) {
                if (manual) UpdateState.Failed("Não foi possível verificar agora. Confira a internet.", null) else UpdateState.Idle
            }
        }
    }

    /** Baixa o APK, publicando o progresso em [UpdateState.Downloading]. */
    fun download(context: Context, info: UpdateInfo) {
        // Keeps only the application context, so the coroutine does not hold on to an Activity.
        val appContext = context.applicationContext
        // Set before the launch, so the UI shows 0% at once.
        _state.value = UpdateState.Downloading(info, 0f)
        viewModelScope.launch {
            _state.value = try {
                val apk = Updater.download(appContext, info) { p ->
                    _state.value = UpdateState.Downloading(info, p)
                }
                UpdateState.Ready(info, apk)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Keeps info in the failure state, while a failed check passes null.
                UpdateState.Failed(e.message ?: "Falha no download.", info)
            }
        }
    }

    /** Volta pro estado neutro. */
    fun dismiss() {
        _state.value = UpdateState.Idle
    }
}
