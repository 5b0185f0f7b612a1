/*
 * Pairs a function that picks one LensPosition from the available ones with a Fotoapparat
 * CameraConfiguration.
 */
package com.garmevex.dictate.ui.dialog

import io.fotoapparat.characteristic.LensPosition
import io.fotoapparat.configuration.CameraConfiguration

internal class CameraLensSelector(
    val lensPosition: (Iterable<LensPosition>) -> LensPosition,
    val configuration: CameraConfiguration
)
