/*
 * Builds one light Material 3 colour scheme from the palette constants and installs it, together
 * with ShikharTypography, around the content lambda through Shikhar12Theme. The theme always
 * applies this single scheme, since nothing here reads the system dark-mode setting.
 */
package com.example.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Each on-container colour reuses its role's strong colour over the soft tint, for example
 * BrandNavy text on BrandNavySoft; any role not named here keeps lightColorScheme's default value.
 */
private val ShikharLightColorScheme = lightColorScheme(
    /* primary */
    primary             = BrandNavy,
    onPrimary           = Color.White,
    primaryContainer    = BrandNavySoft,
    onPrimaryContainer  = BrandNavy,
    /* secondary */
    secondary           = AccentSaffron,
    onSecondary         = Color.White,
    secondaryContainer  = AccentSaffronSoft,
    onSecondaryContainer = AccentSaffron,
    /* tertiary */
    tertiary            = SuccessEmerald,
    onTertiary          = Color.White,
    tertiaryContainer   = SuccessTint,
    onTertiaryContainer = SuccessEmerald,
    /* background */
    background          = CanvasOffWhite,
    onBackground        = TextPrimary,
    /* surface */
    surface             = SurfaceWhite,
    onSurface           = TextPrimary,
    surfaceVariant      = SurfaceMuted,
    onSurfaceVariant    = TextMuted,
    /* error */
    error               = ErrorRed,
    onError             = Color.White,
    errorContainer      = ErrorRedTint,
    onErrorContainer    = ErrorRed,
    /* outline */
    outline             = BorderHairline,
    outlineVariant      = BorderHairline,
)

/**
 * Descendants that read MaterialTheme.colorScheme or MaterialTheme.typography inside content
 * receive the scheme above and ShikharTypography.
 */
@Composable
fun Shikhar12Theme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = ShikharLightColorScheme,
        typography  = ShikharTypography,
        content     = content,
    )
}
