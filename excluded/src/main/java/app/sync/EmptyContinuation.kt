/*
 * Empty class implementing the c_2 interface with no members of its own.
 */
package app.sync

import z9.c_2

internal class EmptyContinuation : c_2
