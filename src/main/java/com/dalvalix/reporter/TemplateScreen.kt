/*
 * Draws a cropped full-screen wallpaper behind the caller's content, which sits in a padded column
 * kept clear of the system bars. Before that, it switches the hosting window to edge-to-edge
 * drawing. findActivity walks the context wrapper chain to reach the Activity whose window is
 * changed.
 */
package com.dalvalix.reporter

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat

@Composable
fun TemplateScreen(modifier: Modifier = Modifier,
                   topSpaceDp: Int = 20,
                   bottomSpaceDp:Int = 30,
                   content: @Composable () -> Unit) {
    val view = LocalView.current
    // Keyed on Unit, so it runs once when the screen enters composition, letting the window draw
    // under the system bars.
    LaunchedEffect(Unit) {
        val window = view.context.findActivity().window
        WindowCompat.setDecorFitsSystemWindows(window, false)
    }

    Box(
        modifier = modifier
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Image(
            painter = painterResource(id = R.drawable.dalvalix_wallpaper),
            contentDescription = null,
            modifier = Modifier.matchParentSize(),
            contentScale = ContentScale.Crop
        )

        // Fixed padding is applied before the system bar insets, so the two add up: with
        // topSpaceDp 20 and a 24 dp status bar, content starts 44 dp down.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 10.dp, top = topSpaceDp.dp, end = 20.dp, bottom = bottomSpaceDp.dp)
                .windowInsetsPadding(WindowInsets.systemBars),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            content()
        }
    }
}

fun Context.findActivity(): Activity {
    var context = this
    // Unwraps baseContext one level at a time and returns the first Activity found; reaching a
    // context that is not a wrapper ends the loop and throws.
    while (context is ContextWrapper) {
        if (context is Activity) return context
        context = context.baseContext
    }
    throw IllegalStateException("View is not attached to an Activity")
}
