/*
 * Shows one modal dialog for each update state held by the view model, or nothing while idle. The
 * state is collected with lifecycle awareness, so each new value from the view model recomposes
 * the dialog and swaps it for the matching one. Buttons call back into the view model to dismiss,
 * re-check or download, or into Updater to install or open permission settings. The state that
 * follows decides which dialog appears next. Notes fills the text area of the available-version
 * dialog.
 */
package com.valrotia.app.update

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

/**
 * Diálogos do self-update, alimentados pelo [UpdateViewModel].
 * Cobrem o ciclo: checking → disponível → baixando → pronto
 * (instalar) → em caso de erro.
 */
@Composable
fun UpdateDialogs(vm: UpdateViewModel) {
    // Collection pauses while the lifecycle is below STARTED, so states emitted in the background
    // are applied when the screen returns.
    val state by vm.state.collectAsStateWithLifecycle()
    // The context is read here, during composition, because the click lambdas below run outside
    // composition and cannot read LocalContext themselves.
    val context = LocalContext.current
    when (val s = state) {
        UpdateState.Idle -> Unit

        // The empty confirm slot leaves no buttons while checking, but back or an outside tap
        // still calls dismiss.
        UpdateState.Checking -> AlertDialog(
            onDismissRequest = vm::dismiss,
            confirmButton = {},
            title = { Text("Verificando atualizações…") },
            text = { LinearProgressIndicator(modifier = Modifier.fillMaxWidth()) },
        )

        // Uses the running app's version name, not one from the server response.
        UpdateState.UpToDate -> AlertDialog(
            onDismissRequest = vm::dismiss,
            confirmButton = { TextButton(onClick = vm::dismiss) { Text("OK") } },
            title = { Text("Tudo em dia") },
            text = { Text("Você já está na versão mais recente (${Updater.currentVersionName}).") },
        )

        is UpdateState.Available -> AlertDialog(
            onDismissRequest = vm::dismiss,
            confirmButton = {
                Button(onClick = { vm.download(context, s.info) }) {
                    Text("Baixar e instalar")
                }
            },
            dismissButton = {
                TextButton(onClick = vm::dismiss) { Text("Agora não") }
            },
            title = { Text("Nova versão ${s.info.versionName}") },
            text = { Notes(s.info) },
        )

        is UpdateState.Downloading -> AlertDialog(
            onDismissRequest = {},
            confirmButton = {},
            title = { Text("Baixando ${s.info.versionName}…") },
            text = {
                // A negative progress means the total size is unknown.
                if (s.progress < 0f) {
                    // Dismiss requests are ignored for the whole download, so this dialog stays
                    // until the view model leaves Downloading.
                    LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                } else {
                    // The indicator reads progress as a fraction, so 0.5 draws a half-filled bar.
                    LinearProgressIndicator(
                        progress = { s.progress },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            },
        )

        is UpdateState.Ready -> {
            // Read once per composition and used only for the label and message. Granting
            // permission in settings does not itself recompose, so the click checks again.
            val allowed = Updater.canInstall(context)
            AlertDialog(
                onDismissRequest = vm::dismiss,
                confirmButton = {
                    Button(onClick = {
                        if (Updater.canInstall(context)) Updater.install(context, s.apk)
                        else Updater.openInstallPermissionSettings(context)
                    }) {
                        // The label can still say "Permitir instalação" after permission is
                        // granted, until something recomposes. Tapping it then installs directly
                        // because of the fresh check.
                        Text(if (allowed) "Instalar" else "Permitir instalação")
                    }
                },
                dismissButton = { TextButton(onClick = vm::dismiss) { Text("Depois") } },
                title = { Text("Baixado") },
                text = {
                    Text(
                        if (allowed)
                            "Toque em Instalar e confirme na tela do Android. Seus treinos são mantidos."
                        else
                            "Na primeira vez, o Android pede para permitir que o ValroTia instale " +
                                "atualizações. Ative a opção e volte aqui para tocar em Instalar.",
                    )
                },
            )
        }

        is UpdateState.Failed -> {
            // Copied to a local so the null check below narrows it inside the lambdas.
            val info = s.info
            AlertDialog(
                onDismissRequest = vm::dismiss,
                confirmButton = {
                    if (info != null) {
                        // A known version retries only the download, reusing the same info.
                        Button(onClick = { vm.download(context, info) }) { Text("Tentar de novo") }
                    } else {
                        // With no version info the failure came before an update was found, so
                        // retrying restarts the check. The dismiss button is also omitted in this
                        // case.
                        TextButton(onClick = { vm.check(manual = true) }) { Text("Tentar de novo") }
                    }
                },
                dismissButton = if (info != null) {
                    { TextButton(onClick = vm::dismiss) { Text("Agora não") } }
                } else null,
                title = { Text("Não deu certo") },
                text = { Text(s.message) },
            )
        }
    }
}

/**
 * Notes stacks the current version line and the release notes in a scrolling column, so long notes
 * stay reachable inside the dialog's text slot.
 */
@Composable
private fun Notes(info: UpdateInfo) {
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            "Você está na ${Updater.currentVersionName}.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Blank notes are skipped so no empty text adds spacing below the version line.
        if (info.notes.isNotBlank()) {
            Text(info.notes, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
