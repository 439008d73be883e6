package config

/** Settings of [startup.StartupManager.start]: whether the start is logged. */
class StartupConfig(val logStart: Boolean = true)
