/*
 * Acts as a no-argument function returning r_2, but every call throws NullPointerException.
 */
package com.brivaza.base.net

import ab.r_2
import repo.BaseNetRepo

class BaseNetRepoClient(private val outer: BaseNetRepo<Any?>) :
    () -> r_2 {

    override fun invoke(): r_2 {
        throw NullPointerException()
    }
}
