/*
 * Popup stages; a successful unlock resets to NONE, and some wrong keys set ASK_OWNERSHIP.
 */
package com.example.ui.screens

internal enum class WrongKeyPopupStage {
    NONE,
    ASK_OWNERSHIP,
    OFFER_PURCHASE
}
