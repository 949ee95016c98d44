/*
 * Renders exercise pictures and the drawn fallback that stands in for them. ExerciseImage loads
 * remote JPEG frames by key through Coil and, when asked, flips between frame 0 and frame 1 after
 * the first successful load. While an image loads, when it fails, or when there is no key, it
 * shows MuscleArt, which places MuscleFigure over a tinted gradient. MuscleFigure maps a group
 * string to a set of Part values and draws every part on a fixed 100x160 grid, lit or dim, from
 * the front or the back. MuscleTag is a separate small uppercase label.
 */
package com.valrotia.app.ui.components

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.SubcomposeAsyncImage
import coil.request.ImageRequest
import kotlinx.coroutines.delay
import kotlin.math.min

private const val IMAGE_BASE =
    "https://raw.githubusercontent.com/yuhonas/free-exercise-db/main/exercises"

private val Accent = Color(0xFF3D7BFF)

/** Uniform accent: the muscles lit on the figure carry the colour information. */
fun muscleColor(group: String): Color = Accent

/**
 * Builds the path from the base, the exercise key and the frame number, so key "x" with frame 1
 * ends in "/x/1.jpg".
 */
fun exerciseImageUrl(key: String, frame: Int = 0): String =
    "$IMAGE_BASE/$key/$frame.jpg"

/**
 * Shows the exercise's image, optionally alternating between its two frames once
 * loaded, with a muscle drawing as fallback while loading, on error, or when there
 * is no image key.
 */
@Composable
fun ExerciseImage(
    imageKey: String?,
    muscleGroup: String,
    modifier: Modifier = Modifier,
    animate: Boolean = false,
    shape: RoundedCornerShape = RoundedCornerShape(16.dp),
) {
    Box(
        modifier
            .clip(shape)
            .background(Color(0xFF111216)),
        contentAlignment = Alignment.TopStart,
    ) {
        // With no key nothing is requested, so the frame state and the animation loop are never
        // set up.
        if (imageKey == null) {
            MuscleArt(muscleGroup, Modifier.fillMaxSize())
            return@Box
        }
        // Both values are keyed on imageKey, so a new key starts again at frame 0 and not loaded.
        var frame by remember(imageKey) { mutableIntStateOf(0) }
        var loaded by remember(imageKey) { mutableStateOf(false) }
        if (animate) {
            // Keying on loaded restarts the effect when the first image succeeds. Before that it
            // returns at once, so frames never flip until something has been shown.
            LaunchedEffect(imageKey, loaded) {
                if (!loaded) return@LaunchedEffect
                while (true) {
                    delay(1100)
                    // 1 - frame switches between 0 and 1, so every 1100 ms the target moves to the
                    // other frame.
                    frame = 1 - frame
                }
            }
        }

        val context = LocalContext.current
        // Crossfade keeps the outgoing frame composed during the 350 ms fade. Each frame gets its
        // own request and image, and the lambda must use f, not frame.
        Crossfade(targetState = frame, animationSpec = tween(350), label = "frame") { f ->
            val request = remember(imageKey, f) {
                // The request is remembered per key and frame, so flipping back to a frame reuses
                // its request instead of building a new one each time.
                ImageRequest.Builder(context)
                    .data(exerciseImageUrl(imageKey, f))
                    .crossfade(true)
                    .build()
            }
            // onSuccess fires for whichever frame loads. Since only frame 0 is shown before
            // animation starts, that frame's success is what starts the loop.
            SubcomposeAsyncImage(
                model = request,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                loading = { MuscleArt(muscleGroup, Modifier.fillMaxSize()) },
                error = { MuscleArt(muscleGroup, Modifier.fillMaxSize()) },
                onSuccess = { loaded = true },
                contentScale = ContentScale.Crop,
            )
        }
    }
}

/** Small square exercise icon for rows and cards. */
@Composable
fun ExerciseThumb(imageKey: String?, muscleGroup: String, size: Dp = 56.dp) {
    ExerciseImage(imageKey, muscleGroup, Modifier.size(size), shape = RoundedCornerShape(14.dp))
}

/** Background drawing fallback — anatomical figure with the targeted muscles highlighted. */
@Composable
fun MuscleArt(muscleGroup: String, modifier: Modifier = Modifier) {
    val color = muscleColor(muscleGroup)
    Box(
        modifier.background(
            Brush.linearGradient(
                listOf(color.copy(alpha = 0.14f), Color(0xFF0B0C0F)),
            ),
        ),
        contentAlignment = Alignment.Center,
    ) {
        // The padding keeps the figure off the clipped, rounded edges of the box.
        MuscleFigure(muscleGroup, Modifier.fillMaxSize().padding(6.dp))
    }
}

/**
 * Groups not listed here light nothing, and so does Hips, which is in no set and is always drawn
 * dim. "Cardio" lights three parts and also gets the heart overlay.
 */
private fun highlightedParts(group: String): Set<Part> = when (group) {
    "Peito" -> setOf(Part.Chest)
    "Costas" -> setOf(Part.UpperBack, Part.LowerBack)
    "Ombros" -> setOf(Part.Delts)
    "Bíceps" -> setOf(Part.Biceps)
    "Tríceps" -> setOf(Part.Triceps)
    "Antebraço" -> setOf(Part.Forearms)
    "Glúteos" -> setOf(Part.Glutes)
    "Quadríceps" -> setOf(Part.Quads)
    "Posterior" -> setOf(Part.Hamstrings)
    "Panturrilha" -> setOf(Part.Calves)
    "Abdômen" -> setOf(Part.Abs)
    "Cardio" -> setOf(Part.Quads, Part.Calves, Part.Chest)
    else -> emptySet()
}

// Groups drawn from behind: back, triceps, glutes and hamstrings instead of
// chest, abs, biceps, hips and quads.
private val backViewGroups = setOf("Costas", "Tríceps", "Posterior", "Glúteos", "Panturrilha")

/** Simple anatomical figure; the exercise's muscles are drawn in the accent colour. */
@Composable
fun MuscleFigure(muscleGroup: String, modifier: Modifier = Modifier) {
    val glow = muscleColor(muscleGroup)
    val highlighted = highlightedParts(muscleGroup)
    // Back view swaps the torso, upper arms and hips for their rear parts. Calves are drawn the
    // same way in both views.
    val back = muscleGroup in backViewGroups
    val dim = Color(0xFF2A2D34)
    val heart = muscleGroup == "Cardio"

    Canvas(modifier) {
        // Fits the 100x160 grid inside the canvas and keeps its proportions. For a 200x200 canvas,
        // scale = min(2, 1.25) = 1.25, so ox = (200 - 125) / 2 = 37.5 and oy = 0.
        val scale = min(size.width / 100f, size.height / 160f)
        val ox = (size.width - 100f * scale) / 2f
        val oy = (size.height - 160f * scale) / 2f
        // Turns grid coordinates into pixels. Every shape must use these helpers so it stays
        // centred and scaled.
        fun Float.x() = ox + this * scale
        fun Float.y() = oy + this * scale

        // The arguments are grid edges (left, top, right, bottom). Width, height and corner radius
        // are scaled by the same factor, and the colour depends only on whether p is in the
        // highlighted set.
        fun part(p: Part, l: Float, t: Float, r: Float, b: Float, radius: Float = 5f) {
            val on = p in highlighted
            drawRoundRect(
                color = if (on) glow else dim,
                topLeft = Offset(l.x(), t.y()),
                size = Size((r - l) * scale, (b - t) * scale),
                cornerRadius = CornerRadius(radius * scale),
            )
        }

        // Head
        drawCircle(color = dim, radius = 10f * scale, center = Offset(50f.x(), 13f.y()))
        // Neck
        part(Part.Neck, 45f, 21f, 55f, 30f, 3f)

        // Shoulders, then torso and upper arms as seen from behind or from the front.
        part(Part.Delts, 24f, 29f, 37f, 45f, 7f)
        part(Part.Delts, 63f, 29f, 76f, 45f, 7f)
        // In both branches the two arm parts take the same rectangles, so only their Part, and
        // therefore their highlight, differs.
        if (back) {
            part(Part.UpperBack, 37f, 29f, 63f, 60f, 7f)
            part(Part.LowerBack, 40f, 61f, 60f, 76f, 5f)
            part(Part.Triceps, 21f, 46f, 31f, 70f, 5f)
            part(Part.Triceps, 69f, 46f, 79f, 70f, 5f)
        } else {
            part(Part.Chest, 37f, 30f, 49.5f, 47f, 6f)
            part(Part.Chest, 50.5f, 30f, 63f, 47f, 6f)
            // The three rows of abs start at 49, 58 and 67 and are each 8 tall, which leaves a
            // 1-unit gap and ends at 75, just above the hips at 77.
            repeat(3) { row ->
                val t = 49f + row * 9f
                part(Part.Abs, 40f, t, 49.5f, t + 8f, 3f)
                part(Part.Abs, 50.5f, t, 60f, t + 8f, 3f)
            }
            part(Part.Biceps, 21f, 46f, 31f, 70f, 5f)
            part(Part.Biceps, 69f, 46f, 79f, 70f, 5f)
        }

        // Forearms, then hips or glutes, thighs and calves.
        part(Part.Forearms, 17f, 71f, 27f, 96f, 5f)
        part(Part.Forearms, 73f, 71f, 83f, 96f, 5f)

        if (back) {
            part(Part.Glutes, 37f, 77f, 49.5f, 95f, 8f)
            part(Part.Glutes, 50.5f, 77f, 63f, 95f, 8f)
        } else {
            part(Part.Hips, 38f, 77f, 62f, 88f, 5f)
        }

        // The thighs start just below whatever was drawn above them: at 96 under the glutes, which
        // end at 95, or at 89 under the hips, which end at 88.
        val leg = if (back) Part.Hamstrings else Part.Quads
        val legTop = if (back) 96f else 89f
        part(leg, 37f, legTop, 49f, 125f, 6f)
        part(leg, 51f, legTop, 63f, 125f, 6f)

        part(Part.Calves, 38f, 127f, 48f, 152f, 5f)
        part(Part.Calves, 52f, 127f, 62f, 152f, 5f)

        // The heart is drawn last so it sits on top of the chest region (grid 41..59 by 32..48).
        if (heart) {
            drawHeart(
                Rect(41f.x(), 32f.y(), 59f.x(), 48f.y()),
                Color.White,
            )
        }
    }
}

/**
 * Draws a filled heart that fits inside r, made of four cubic curves: from the top notch 30% down,
 * over the left lobe to the bottom point, then up the right lobe and back to the notch.
 */
private fun DrawScope.drawHeart(r: Rect, color: Color) {
    val w = r.width
    val h = r.height
    val path = Path().apply {
        moveTo(r.left + w / 2f, r.top + h * 0.30f)
        cubicTo(r.left + w / 2f, r.top, r.left, r.top, r.left, r.top + h * 0.35f)
        cubicTo(r.left, r.top + h * 0.65f, r.left + w / 2f, r.top + h * 0.80f, r.left + w / 2f, r.bottom)
        cubicTo(r.left + w / 2f, r.top + h * 0.80f, r.right, r.top + h * 0.65f, r.right, r.top + h * 0.35f)
        cubicTo(r.right, r.top, r.left + w / 2f, r.top, r.left + w / 2f, r.top + h * 0.30f)
        close()
    }
    drawPath(path, color)
}

/**
 * Shows the group text uppercased, on a small rounded dark chip.
 */
@Composable
fun MuscleTag(group: String, modifier: Modifier = Modifier) {
    Text(
        group.uppercase(),
        modifier = modifier
            .clip(RoundedCornerShape(6.dp))
            .background(Color(0xFF1C1E23))
            .padding(horizontal = 6.dp, vertical = 2.dp),
        color = Color(0xFFAEB4BF),
        style = MaterialTheme.typography.labelSmall,
    )
}
