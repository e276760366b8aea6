/*
 * Stand-in for ExoPlayer r1 (com.google.android.exoplayer, a version not served on Maven Central): a sample
 * source reading a URI through a data source, with its buffer allocator and size.
 */
package com.google.android.exoplayer.extractor;

import android.net.Uri;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

public final class ExtractorSampleSource implements SampleSource {
    public final Uri uri;
    public final DefaultUriDataSource dataSource;
    public final DefaultAllocator allocator;
    public final int requestedBufferSize;

    public ExtractorSampleSource(Uri uri, DefaultUriDataSource dataSource, DefaultAllocator allocator, int requestedBufferSize) {
        this.uri = uri;
        this.dataSource = dataSource;
        this.allocator = allocator;
        this.requestedBufferSize = requestedBufferSize;
    }
}
