package lessondetail

import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource

/** Where a player's media is read from: kind 1 is the network, over HTTP with redirects between protocols. */
class DataSourceFactory(private val kind: Int) : DataSource.Factory {
    override fun createDataSource(): DataSource =
        DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(kind == 1).createDataSource()
}
