package com.symetia.ceibaii.common

/**
 * Placeholder: the video screen's frame layouts; its other members come with the video screen.
 */
enum class VideoFrameType { GROUP }
