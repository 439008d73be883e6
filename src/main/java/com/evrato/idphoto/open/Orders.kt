package com.evrato.idphoto.open

import java.io.Serializable

/**
 * An order named for a repay (PayVm.repayOrder): only its id is sent.
 */
data class Orders(
    val id: Long = 0
) : Serializable
