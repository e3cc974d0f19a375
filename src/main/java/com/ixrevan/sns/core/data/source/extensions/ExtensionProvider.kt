package com.ixrevan.sns.core.data.source.extensions

/**
 * The host's optional processing add-ons for captured images. The SDK ships none, so the camera
 * and face steps send their images as taken.
 */
class ExtensionProvider
