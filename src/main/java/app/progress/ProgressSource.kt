/*
 * Wraps an okio Source and publishes the cumulative bytes read as Progress values on a conflated
 * channel, so a slow receiver sees only the latest value. A zero-progress value is sent at
 * construction, and every read sends an update. End of stream or close() closes the channel.
 */
package app.progress

import java.io.IOException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import okio.Buffer
import okio.ForwardingSource
import okio.Source

class ProgressSource(delegate: Source, val totalBytes: Long) : ForwardingSource(delegate) {

    private val progressChannel: Channel<Progress> = Channel(Channel.CONFLATED)
    private var bytesRead = 0L

    val progressFlow: ReceiveChannel<Progress> = progressChannel

    init {

        progressChannel.offer(
            Progress(
                0,
                totalBytes
            )
        )
    }

    @Throws(IOException::class)
    override fun read(sink: Buffer, byteCount: Long): Long {
        val tempBytesRead = super.read(sink, byteCount)
        val isInEndOfStream = tempBytesRead == -1L
        bytesRead += if (isInEndOfStream) 0 else tempBytesRead

        // This guard is needed because offer on a closed channel throws, which would happen on
        // reads after end of stream or close().
        if (!progressChannel.isClosedForSend) progressChannel.offer(
            Progress(
                bytesRead,
                totalBytes
            )
        )
        if (isInEndOfStream) {
            progressChannel.close()
        }
        return tempBytesRead
    }

    @Throws(IOException::class)
    override fun close() {
        super.close()
        progressChannel.close()
    }
}
