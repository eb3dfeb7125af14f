package p.haeg.ads

/**
 * Interface to define the behavior of a schedulable task.
 */
interface Schedulable {

    /**
     * Executes the actual work logic of the task.
     */
    suspend fun runAsync()

    /**
     * Indicates whether the task is currently running or not.
     *
     * @return `true` if the task is running, `false` otherwise.
     */
    fun isRunning(): Boolean

    /**
     * Starts the scheduling of the task.
     */
    fun start()

    /**
     * Returns the time interval between scheduled executions.
     *
     * @return The interval in milliseconds.
     */
    fun getIntervalMs(): Long

    /**
     * Cancels the scheduled task and any ongoing operations.
     */
    fun cancel()

}
