/*
 * Draws the brand mark on a Canvas sized by the size parameter. Every point is a fraction of the
 * canvas width or height, so the mark scales to any size. Shapes are painted in order: saffron
 * peak, navy triangle, saffron arrow shaft and head, white nib, then a navy dot. Each later shape
 * covers the earlier ones where they overlap.
 */
package com.example.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.example.ui.theme.accentSaffron
import com.example.ui.theme.accentSaffronWarm
import com.example.ui.theme.brandNavy

/**
 * Vector brand mark: a saffron peak, a navy prism,
 * and a saffron pen-down arrow with a white nib.
 */
@Composable
fun ShikharBrandMark(modifier: Modifier = Modifier, size: Dp = 32.dp) {
    Canvas(modifier = modifier.size(size)) {
        // Inside the Canvas lambda, this.size is the DrawScope's pixel size, not the Dp parameter
        // of the same name, so w and h are in pixels.
        val w = this.size.width
        val h = this.size.height

        // The six-point outline traces a peak with a notch cut into its right side, ending back at
        // the lower-left corner.
        val saffronBoard = Path().apply {
            moveTo(w * 0.08f, h * 0.86f)
            lineTo(w * 0.45f, h * 0.16f)
            lineTo(w * 0.62f, h * 0.48f)
            lineTo(w * 0.46f, h * 0.56f)
            lineTo(w * 0.43f, h * 0.42f)
            lineTo(w * 0.24f, h * 0.86f)
            close()
        }
        drawPath(saffronBoard, accentSaffronWarm)

        val navyPrism = Path().apply {
            moveTo(w * 0.52f, h * 0.86f)
            lineTo(w * 0.72f, h * 0.46f)
            lineTo(w * 0.92f, h * 0.86f)
            close()
        }
        drawPath(navyPrism, brandNavy)

        // Arrow (pen down): saffron shaft + head, white nib
        val shaftStroke = Stroke(
            width = w * 0.09f,
            cap = StrokeCap.Round,
            join = StrokeJoin.Round
        )
        // drawLine takes width and cap as separate arguments, so only the stroke's width is read
        // here; on a 64-pixel-wide canvas the shaft is 64 × 0.09 = 5.76 px thick.
        drawLine(
            color = accentSaffron,
            start = Offset(w * 0.44f, h * 0.66f),
            end = Offset(w * 0.82f, h * 0.22f),
            strokeWidth = shaftStroke.width,
            cap = StrokeCap.Round
        )
        val head = Path().apply {
            moveTo(w * 0.68f, h * 0.22f)
            lineTo(w * 0.85f, h * 0.19f)
            lineTo(w * 0.83f, h * 0.36f)
            close()
        }
        drawPath(head, accentSaffron)
        // The nib is painted after the shaft, so its white quad covers the shaft's lower end.
        val nib = Path().apply {
            moveTo(w * 0.35f, h * 0.82f)
            lineTo(w * 0.49f, h * 0.54f)
            lineTo(w * 0.56f, h * 0.61f)
            lineTo(w * 0.44f, h * 0.85f)
            close()
        }
        drawPath(nib, Color.White)
        // The radius scales with width only; at w = 64 it is about 2 px, drawn on top of the white
        // nib.
        drawCircle(brandNavy, radius = w * 0.032f, center = Offset(w * 0.46f, h * 0.70f))
    }
}
