/*
 * Wraps a single placard_url string as a read-only data-class value.
 */
package com.quavoria.dama.models

data class ParamsBean(val placard_url: String)
