/*
 * Declares an empty class with no members and no behavior of its own.
 */
package com.quavoria.dama.utils

class AppUtilExternalSyntheticBackportWithForwarding0 {
}
