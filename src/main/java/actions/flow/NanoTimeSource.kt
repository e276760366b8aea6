/*
 * Returns System.nanoTime on each call, usable wherever a () -> Long fits.
 */
package actions.flow

object NanoTimeSource: () -> Long {

    private fun readNanoTime(): Long = System.nanoTime()

    override operator fun invoke(): Long {
        return readNanoTime()
    }
}
