/*
 * Extends d1_2 and d_2, adding abstract c, a Boolean-returning e, and f.
 */
package ta

interface z0_2<T> : d1_2<T>, d_2<T> {

    fun c()

    fun e(value: T): Boolean

    fun f(): j1_2<Int>
}
