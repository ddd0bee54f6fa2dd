package com.quavoria.dama.models

/**
 * Generated equals and hashCode cover only scenes, not inherited BaseResponse state.
 */
data class HomeSceneRespone(val scenes:List<FeatureCard>):BaseResponse()
