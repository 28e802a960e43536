/*
 * Sends a sync request as gzip-compressed JSON over a certificate-pinned HTTPS connection and
 * parses the reply. sendSync builds a streaming body that calls the request's own writeJson, runs
 * the call synchronously, and hands the response text to SyncResponse.parse.
 */
package software.pelterel.kindersicherung.sync

import android.util.JsonReader
import android.util.JsonWriter
import okhttp3.CertificatePinner
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor
import okio.BufferedSink
import okio.GzipSink
import okio.Okio
import software.pelterel.kindersicherung.codec.SyncRequest
import software.pelterel.kindersicherung.codec.SyncResponse
import java.io.OutputStreamWriter

object SyncClient {
	private val jsonMediaType = MediaType.parse("application/json; charset=utf-8")

	/**
	 * The sync server; the system property points runs and tests at a stand-in.
	 */
	private val syncUrl: String
		get() = System.getProperty("kindersicherung.sync.url", "https://sync.server.example/sync")
	/**
	 * Connections succeed only if the server's certificate chain matches one of the pinned keys.
	 * The logging interceptor is set to log nothing.
	 */
	val client = OkHttpClient.Builder()
		.certificatePinner(
			CertificatePinner.Builder()
				// Pin the two accepted certificate keys of the sync server
				.add(
					"sync.server.example",
					"sha256/YLh1dUR9y6Kja30RrAn7JKnbQG/uEtLMkBgFF2Fuihg=",
					"sha256/sRHdihwgkaib1P1gxX8HFszlD+7/gTfNvuAybgLPNis="
				)
				.build()
		)
		.addInterceptor(HttpLoggingInterceptor().also { it.level = HttpLoggingInterceptor.Level.NONE })
		.build()

	private fun createBody(block: (JsonWriter) -> Unit) = object : RequestBody() {
		override fun writeTo(sink: BufferedSink) {
			// Output passes through a gzip sink, which matches the Content-Encoding header set in
			// sendSync.
			val writer = JsonWriter(OutputStreamWriter(Okio.buffer(GzipSink(sink)).outputStream()))

			block(writer)

			writer.flush()
			// Closing finishes the gzip stream and writes its trailer; flushing alone would leave
			// the compressed body incomplete.
			writer.close()
		}

		override fun contentType() = jsonMediaType
	}

	fun sendSync(request: SyncRequest): SyncResponse {
		// execute blocks until the reply arrives, so this must run off Android's main thread.
		val response = client.newCall(
			Request.Builder()
				.url(syncUrl)
				.post(
					createBody { writer ->
						request.writeJson(writer)
					}
				)
				.header("Content-Encoding", "gzip")
				.build()
		).execute()

		// use closes the character stream, and with it the response body, once parsing ends.
		return response.body()!!.charStream().use { reader ->
			SyncResponse.parse(JsonReader(reader))
		}
	}
}
