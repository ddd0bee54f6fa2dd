/*
 * Local algorithm settings: how many frames to skip between runs and a flag lifting the time
 * limit.
 */
package com.quavoria.dama.models

data class LocalAlgorithmConfig(val frame_skipping_interval : Int,
                                val no_time_limit: Boolean)
