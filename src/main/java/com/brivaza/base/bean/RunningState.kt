/*
 * Lists states of a running task; each constant fixes three flags, which default to false.
 */
package com.brivaza.base.bean

enum class RunningState(
    val running: Boolean = false,
    val complete: Boolean = false,
    val success: Boolean = false
) {
    /** 空闲 */
    IDLE,

    /** 运行中 */
    RUNNING(true),

    /** 失败 */
    FAIL(false, true),

    /** 成功 */
    SUCCESS(false, true, true);

    val isComplete: Boolean
        get() = complete

    /**
     * Compares by identity, so only FAIL counts, though SUCCESS is also complete.
     */
    val isFail: Boolean
        get() = this == FAIL

    open val isRunning: Boolean
        get() = running
}
