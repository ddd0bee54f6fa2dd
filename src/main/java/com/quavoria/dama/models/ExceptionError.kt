/*
 * Holds an error string that may be null; plain class, so equality is by reference.
 */
package com.quavoria.dama.models

class ExceptionError(val error: String?)
