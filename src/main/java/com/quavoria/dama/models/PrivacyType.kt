/*
 * Fixes nine privacy categories as enum constants, from NUMBER through IMAGE_EXIF.
 */
package com.quavoria.dama.models

enum class PrivacyType {
    NUMBER, NAME, GENDER, ETHNICITY, NATIONALITY, DATE, ADDRESS, ORGANIZATION, IMAGE_EXIF
}
